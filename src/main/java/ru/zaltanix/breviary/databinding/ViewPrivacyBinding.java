/*
 * Gives typed access to the view_privacy layout: a ScrollView root holding two required consent
 * buttons, btnConsentAgree and btnConsentDisgree. inflate builds the tree from the layout resource
 * and passes it to bind. bind looks up each button by id and throws a NullPointerException naming
 * the first one it cannot find.
 */
package ru.zaltanix.breviary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ru.zaltanix.breviary.R;

public final class ViewPrivacyBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button btnConsentAgree;

  @NonNull
  public final Button btnConsentDisgree;

  private ViewPrivacyBinding(@NonNull ScrollView rootView, @NonNull Button btnConsentAgree,
      @NonNull Button btnConsentDisgree) {
    this.rootView = rootView;
    this.btnConsentAgree = btnConsentAgree;
    this.btnConsentDisgree = btnConsentDisgree;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewPrivacyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewPrivacyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that inflate returns this layout's root; the parent only lends
    // layout params.
    View root = inflater.inflate(R.layout.view_privacy, parent, false);
    if (attachToParent) {
      // A true attachToParent with a null parent throws here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewPrivacyBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // btn_consent_agree is looked up first, so when both buttons are absent the message names that
    // id.
    missingId: {
      id = R.id.btn_consent_agree;
      Button btnConsentAgree = rootView.findViewById(id);
      if (btnConsentAgree == null) {
        break missingId;
      }

      id = R.id.btn_consent_disgree;
      Button btnConsentDisgree = rootView.findViewById(id);
      if (btnConsentDisgree == null) {
        break missingId;
      }

      // The layout's root must be a ScrollView, or this cast throws ClassCastException.
      return new ViewPrivacyBinding((ScrollView) rootView, btnConsentAgree, btnConsentDisgree);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
