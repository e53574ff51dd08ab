/*
 * Gives typed access to the menu_right_arrow layout, whose LinearLayout root holds a single
 * required ImageView. inflate builds the tree, and bind looks up that image by id, throwing a
 * NullPointerException with its resource name if it is absent.
 */
package ru.zaltanix.breviary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ru.zaltanix.breviary.R;

public final class MenuRightArrowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView imageRightArrow;

  private MenuRightArrowBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView imageRightArrow) {
    this.rootView = rootView;
    this.imageRightArrow = imageRightArrow;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MenuRightArrowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MenuRightArrowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is kept false so the returned view is this layout's root and not the parent;
    // adding to the parent happens only when asked.
    View root = inflater.inflate(R.layout.menu_right_arrow, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MenuRightArrowBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // With a single lookup, the reported id on failure can only be image_right_arrow.
    missingId: {
      id = R.id.image_right_arrow;
      ImageView imageRightArrow = rootView.findViewById(id);
      if (imageRightArrow == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws ClassCastException.
      return new MenuRightArrowBinding((LinearLayout) rootView, imageRightArrow);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
