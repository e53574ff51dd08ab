/*
 * Gives typed access to the views of the bar_and_content layout: a CoordinatorLayout root, a
 * toolbar, four image buttons, a title area, and the nested content_main subtree as its own
 * ContentMainBinding. Both inflate overloads build the tree from the layout resource and end in
 * bind; a caller can also pass an already inflated root straight to bind. bind looks up each id in
 * a fixed order and stops at the first absent view, throwing a NullPointerException with that id's
 * resource name, so a returned binding always has every field set.
 */
package ru.zaltanix.breviary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;

import ru.zaltanix.breviary.R;

public final class BarAndContentBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final ImageButton barButtonHours;

  @NonNull
  public final ImageButton barButtonNext;

  @NonNull
  public final ImageButton barButtonPlay;

  @NonNull
  public final ImageButton barButtonPrevious;

  @NonNull
  public final TextView barTitle;

  @NonNull
  public final LinearLayout barTitleLayout;

  /**
   * Not a raw view but a binding built by ContentMainBinding.bind, so the views inside
   * content_main are checked as well when this object is made.
   */
  @NonNull
  public final ContentMainBinding contentMain;

  @NonNull
  public final Toolbar toolbar;

  private BarAndContentBinding(@NonNull CoordinatorLayout rootView,
      @NonNull ImageButton barButtonHours, @NonNull ImageButton barButtonNext,
      @NonNull ImageButton barButtonPlay, @NonNull ImageButton barButtonPrevious,
      @NonNull TextView barTitle, @NonNull LinearLayout barTitleLayout,
      @NonNull ContentMainBinding contentMain, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.barButtonHours = barButtonHours;
    this.barButtonNext = barButtonNext;
    this.barButtonPlay = barButtonPlay;
    this.barButtonPrevious = barButtonPrevious;
    this.barTitle = barTitle;
    this.barTitleLayout = barTitleLayout;
    this.contentMain = contentMain;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BarAndContentBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container, and the caller must add it
    // to a hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BarAndContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is kept false so that inflate returns the new root rather than the parent,
    // while the parent, if given, still supplies layout params; attaching is then done by hand
    // below.
    View root = inflater.inflate(R.layout.bar_and_content, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must be non-null or this call throws.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BarAndContentBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id always holds the last id tried, so breaking out of this block lets the code after it name
    // exactly the first view that was not found.
    missingId: {
      id = R.id.bar_button_hours;
      ImageButton barButtonHours = rootView.findViewById(id);
      if (barButtonHours == null) {
        break missingId;
      }

      id = R.id.bar_button_next;
      ImageButton barButtonNext = rootView.findViewById(id);
      if (barButtonNext == null) {
        break missingId;
      }

      id = R.id.bar_button_play;
      ImageButton barButtonPlay = rootView.findViewById(id);
      if (barButtonPlay == null) {
        break missingId;
      }

      id = R.id.bar_button_previous;
      ImageButton barButtonPrevious = rootView.findViewById(id);
      if (barButtonPrevious == null) {
        break missingId;
      }

      id = R.id.bar_title;
      TextView barTitle = rootView.findViewById(id);
      if (barTitle == null) {
        break missingId;
      }

      id = R.id.bar_title_layout;
      LinearLayout barTitleLayout = rootView.findViewById(id);
      if (barTitleLayout == null) {
        break missingId;
      }

      id = R.id.content_main;
      View contentMain = rootView.findViewById(id);
      if (contentMain == null) {
        break missingId;
      }
      // The nested bind can throw for its own missing views before toolbar is ever looked up, so
      // an error may name an id from content_main instead.
      ContentMainBinding binding_contentMain = ContentMainBinding.bind(contentMain);

      id = R.id.toolbar;
      Toolbar toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      // The root of bar_and_content must be a CoordinatorLayout, or this cast throws
      // ClassCastException.
      return new BarAndContentBinding((CoordinatorLayout) rootView, barButtonHours, barButtonNext,
          barButtonPlay, barButtonPrevious, barTitle, barTitleLayout, binding_contentMain, toolbar);
    }
    // getResourceName turns the numeric id into its full resource name, of the form
    // package:id/toolbar, for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
