/*
 * Binds the views of the about layout to typed fields. inflate builds the view tree from
 * activity_about and passes it to bind. bind looks up each required child by its id and returns a
 * binding whose fields are all non-null, or throws if any is absent. The layout's root must be a
 * ScrollView, because bind casts it to one.
 */
package ru.zaltanix.breviary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ru.zaltanix.breviary.R;

/**
 * Holds the views of activity_about.
 */
public final class ActivityAboutBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button buttonDonate;

  @NonNull
  public final Button buttonEmail;

  @NonNull
  public final Button buttonFacebook;

  @NonNull
  public final TextView textAbout;

  private ActivityAboutBinding(@NonNull ScrollView rootView, @NonNull Button buttonDonate, @NonNull Button buttonEmail, @NonNull Button buttonFacebook, @NonNull TextView textAbout) {
    this.rootView = rootView;
    this.buttonDonate = buttonDonate;
    this.buttonEmail = buttonEmail;
    this.buttonFacebook = buttonFacebook;
    this.textAbout = textAbout;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAboutBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater has nothing to build layout params from, so the root's layout
    // width and height attributes are dropped until the root is added to a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAboutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is always inflated unattached, so the parent only supplies layout params, and
    // addView below does any attaching. If attachToParent is true, parent must be non-null or
    // addView throws a NullPointerException.
    View root = inflater.inflate(R.layout.activity_about, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAboutBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The labelled block lets a failed lookup jump past the constructor while id still holds the
    // id that failed. Only a complete set of views reaches the return. Lookups run in this order,
    // so the first absent view is the one reported.
    missingId: {
      id = R.id.button_donate;
      Button buttonDonate = rootView.findViewById(id);
      if (buttonDonate == null) {
        break missingId;
      }

      id = R.id.button_email;
      Button buttonEmail = rootView.findViewById(id);
      if (buttonEmail == null) {
        break missingId;
      }

      id = R.id.button_facebook;
      Button buttonFacebook = rootView.findViewById(id);
      if (buttonFacebook == null) {
        break missingId;
      }

      id = R.id.text_about;
      TextView textAbout = rootView.findViewById(id);
      if (textAbout == null) {
        break missingId;
      }

      return new ActivityAboutBinding((ScrollView) rootView, buttonDonate, buttonEmail, buttonFacebook, textAbout);
    }
    // getResourceName turns the numeric id into its "package:type/name" form, so the message names
    // the view that the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
