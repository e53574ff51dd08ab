/*
 * Gives typed access to the menu_stepper layout: a LinearLayout root with a decrease ImageButton
 * and an increase ImageButton, both required. inflate builds the tree from the layout resource and
 * passes it to bind. bind looks up button_decrease, then button_increase, and throws a
 * NullPointerException naming the first one it cannot find.
 */
package ru.zaltanix.breviary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ru.zaltanix.breviary.R;

public final class MenuStepperBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton buttonDecrease;

  @NonNull
  public final ImageButton buttonIncrease;

  private MenuStepperBinding(@NonNull LinearLayout rootView, @NonNull ImageButton buttonDecrease,
      @NonNull ImageButton buttonIncrease) {
    this.rootView = rootView;
    this.buttonDecrease = buttonDecrease;
    this.buttonIncrease = buttonIncrease;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MenuStepperBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MenuStepperBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that inflate returns this layout's root; the parent only lends
    // layout params.
    View root = inflater.inflate(R.layout.menu_stepper, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MenuStepperBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id keeps the last id tried, so after a break the message below names the missing button.
    missingId: {
      id = R.id.button_decrease;
      ImageButton buttonDecrease = rootView.findViewById(id);
      if (buttonDecrease == null) {
        break missingId;
      }

      id = R.id.button_increase;
      ImageButton buttonIncrease = rootView.findViewById(id);
      if (buttonIncrease == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws ClassCastException.
      return new MenuStepperBinding((LinearLayout) rootView, buttonDecrease, buttonIncrease);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
