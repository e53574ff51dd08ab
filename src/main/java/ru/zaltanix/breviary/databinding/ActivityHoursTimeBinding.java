/*
 * Binds the hours-time layout's list of hours and its start-with-intro switch to typed fields.
 * inflate builds activity_hours_time and passes the tree to bind. bind finds both views by id, or
 * throws naming the first one absent. The root is cast to LinearLayout.
 */
package ru.zaltanix.breviary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ru.zaltanix.breviary.R;

/**
 * Holds the views of activity_hours_time.
 */
public final class ActivityHoursTimeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ListView hoursListView;

  @NonNull
  public final Switch startWithIntro;

  private ActivityHoursTimeBinding(@NonNull LinearLayout rootView, @NonNull ListView hoursListView, @NonNull Switch startWithIntro) {
    this.rootView = rootView;
    this.hoursListView = hoursListView;
    this.startWithIntro = startWithIntro;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityHoursTimeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityHoursTimeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated unattached and attached afterwards only on request. A true
    // attachToParent with a null parent throws at addView.
    View root = inflater.inflate(R.layout.activity_hours_time, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityHoursTimeBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.hours_list_view;
      ListView hoursListView = rootView.findViewById(id);
      if (hoursListView == null) {
        break missingId;
      }

      // findViewById returns its generic type unchecked, so a view with this id that is not an
      // android.widget.Switch fails with a ClassCastException at this assignment, not with the
      // missing-view error.
      id = R.id.start_with_intro;
      Switch startWithIntro = rootView.findViewById(id);
      if (startWithIntro == null) {
        break missingId;
      }

      return new ActivityHoursTimeBinding((LinearLayout) rootView, hoursListView, startWithIntro);
    }
    // Reached only through a break, with id set to the lookup that found nothing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
