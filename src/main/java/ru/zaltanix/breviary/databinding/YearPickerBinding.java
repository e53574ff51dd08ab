/*
 * Gives typed access to the year_picker layout: a LinearLayout root with apply and cancel buttons,
 * previous and next year image buttons, and a TextView for the year. inflate builds the tree from
 * the layout resource and hands it to bind. bind looks up the five ids in a fixed order and throws
 * a NullPointerException naming the first one that is absent. The binding only holds references;
 * it sets no text and attaches no listeners.
 */
package ru.zaltanix.breviary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ru.zaltanix.breviary.R;

public final class YearPickerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button applyAction;

  @NonNull
  public final Button cancelAction;

  @NonNull
  public final ImageButton nextYear;

  @NonNull
  public final ImageButton previousYear;

  @NonNull
  public final TextView yearText;

  private YearPickerBinding(@NonNull LinearLayout rootView, @NonNull Button applyAction,
      @NonNull Button cancelAction, @NonNull ImageButton nextYear,
      @NonNull ImageButton previousYear, @NonNull TextView yearText) {
    this.rootView = rootView;
    this.applyAction = applyAction;
    this.cancelAction = cancelAction;
    this.nextYear = nextYear;
    this.previousYear = previousYear;
    this.yearText = yearText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static YearPickerBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the root gets no layout params from a container, and the caller must add
    // it to a hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static YearPickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that the returned view is this layout's root rather than the
    // parent.
    View root = inflater.inflate(R.layout.year_picker, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static YearPickerBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookups run apply_action, cancel_action, next_year, previous_year, then year_text; for
    // example, if only next_year and year_text are absent, the message names next_year.
    missingId: {
      id = R.id.apply_action;
      Button applyAction = rootView.findViewById(id);
      if (applyAction == null) {
        break missingId;
      }

      id = R.id.cancel_action;
      Button cancelAction = rootView.findViewById(id);
      if (cancelAction == null) {
        break missingId;
      }

      id = R.id.next_year;
      ImageButton nextYear = rootView.findViewById(id);
      if (nextYear == null) {
        break missingId;
      }

      id = R.id.previous_year;
      ImageButton previousYear = rootView.findViewById(id);
      if (previousYear == null) {
        break missingId;
      }

      id = R.id.year_text;
      TextView yearText = rootView.findViewById(id);
      if (yearText == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws ClassCastException.
      return new YearPickerBinding((LinearLayout) rootView, applyAction, cancelAction, nextYear,
          previousYear, yearText);
    }
    // getResourceName turns the numeric id into its full resource name, so the message shows which
    // view is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
