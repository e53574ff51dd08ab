/*
 * Gives typed access to the view_bug_report layout: a LinearLayout root with two required buttons,
 * btnBugInText and btnBugInUi. inflate builds the tree from the layout resource and hands it to
 * bind. bind finds each button by id in turn and throws a NullPointerException naming the first
 * missing id.
 */
package ru.zaltanix.breviary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ru.zaltanix.breviary.R;

public final class ViewBugReportBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnBugInText;

  @NonNull
  public final Button btnBugInUi;

  private ViewBugReportBinding(@NonNull LinearLayout rootView, @NonNull Button btnBugInText,
      @NonNull Button btnBugInUi) {
    this.rootView = rootView;
    this.btnBugInText = btnBugInText;
    this.btnBugInUi = btnBugInUi;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewBugReportBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewBugReportBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that the returned view is this layout's root; attaching to the
    // parent is done below only on request.
    View root = inflater.inflate(R.layout.view_bug_report, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewBugReportBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // btn_bug_in_text is checked before btn_bug_in_ui, so when both are absent only the first is
    // named.
    missingId: {
      id = R.id.btn_bug_in_text;
      Button btnBugInText = rootView.findViewById(id);
      if (btnBugInText == null) {
        break missingId;
      }

      id = R.id.btn_bug_in_ui;
      Button btnBugInUi = rootView.findViewById(id);
      if (btnBugInUi == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws ClassCastException.
      return new ViewBugReportBinding((LinearLayout) rootView, btnBugInText, btnBugInUi);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
