/*
 * Gives typed access to the content_main layout: a ConstraintLayout root holding a ViewSwitcher
 * and two BreviaryWebView instances, all required. inflate builds the tree from the layout
 * resource and hands it to bind. bind looks up the three ids in order and throws a
 * NullPointerException naming the first one that is absent. BarAndContentBinding also calls bind
 * on the content_main view nested in its own layout.
 */
package ru.zaltanix.breviary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewSwitcher;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import ru.zaltanix.breviary.R;
import ru.zaltanix.breviary.util.BreviaryWebView;

public final class ContentMainBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ViewSwitcher viewSwitcher;

  @NonNull
  public final BreviaryWebView webView1;

  @NonNull
  public final BreviaryWebView webView2;

  private ContentMainBinding(@NonNull ConstraintLayout rootView,
      @NonNull ViewSwitcher viewSwitcher, @NonNull BreviaryWebView webView1,
      @NonNull BreviaryWebView webView2) {
    this.rootView = rootView;
    this.viewSwitcher = viewSwitcher;
    this.webView1 = webView1;
    this.webView2 = webView2;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the returned view is this layout's root; the parent only lends
    // layout params.
    View root = inflater.inflate(R.layout.content_main, parent, false);
    if (attachToParent) {
      // A true attachToParent with a null parent throws here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentMainBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookups run view_switcher, web_view1, then web_view2; if several are absent, only the first
    // in this order is reported.
    missingId: {
      id = R.id.view_switcher;
      ViewSwitcher viewSwitcher = rootView.findViewById(id);
      if (viewSwitcher == null) {
        break missingId;
      }

      id = R.id.web_view1;
      BreviaryWebView webView1 = rootView.findViewById(id);
      if (webView1 == null) {
        break missingId;
      }

      id = R.id.web_view2;
      BreviaryWebView webView2 = rootView.findViewById(id);
      if (webView2 == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout, or this cast throws ClassCastException.
      return new ContentMainBinding((ConstraintLayout) rootView, viewSwitcher, webView1, webView2);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
