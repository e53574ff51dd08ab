/*
 * Gives typed access to the view_calendar layout: a LinearLayout root with previous and next month
 * buttons, a TextSwitcher with two title TextViews, a ViewSwitcher with two GridLayout month
 * views, and a weekday-name row. inflate builds the tree from the layout resource and calls bind.
 * bind looks up nine ids in a fixed order and throws a NullPointerException naming the first one
 * it cannot find. Every field is final and set once, so a binding always refers to the views of
 * the single tree it was built from.
 */
package ru.zaltanix.breviary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ru.zaltanix.breviary.R;

public final class ViewCalendarBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * bind finds this switcher and the two month grids separately; it checks only that each id
   * exists somewhere under the root, not that the grids are children of this switcher.
   */
  @NonNull
  public final ViewSwitcher calendarPager;

  @NonNull
  public final GridLayout monthView1;

  @NonNull
  public final GridLayout monthView2;

  @NonNull
  public final ImageButton nextMonth;

  @NonNull
  public final ImageButton previousMonth;

  /**
   * As with calendarPager, titleView1 and titleView2 are looked up from the root, not from this
   * switcher, so their nesting is not checked.
   */
  @NonNull
  public final TextSwitcher titleSwitcher;

  @NonNull
  public final TextView titleView1;

  @NonNull
  public final TextView titleView2;

  /**
   * Only the container is bound; the views inside it have no fields here and must be reached
   * through this LinearLayout.
   */
  @NonNull
  public final LinearLayout weekdayNames;

  private ViewCalendarBinding(@NonNull LinearLayout rootView,
      @NonNull ViewSwitcher calendarPager, @NonNull GridLayout monthView1,
      @NonNull GridLayout monthView2, @NonNull ImageButton nextMonth,
      @NonNull ImageButton previousMonth, @NonNull TextSwitcher titleSwitcher,
      @NonNull TextView titleView1, @NonNull TextView titleView2,
      @NonNull LinearLayout weekdayNames) {
    this.rootView = rootView;
    this.calendarPager = calendarPager;
    this.monthView1 = monthView1;
    this.monthView2 = monthView2;
    this.nextMonth = nextMonth;
    this.previousMonth = previousMonth;
    this.titleSwitcher = titleSwitcher;
    this.titleView1 = titleView1;
    this.titleView2 = titleView2;
    this.weekdayNames = weekdayNames;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewCalendarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewCalendarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that inflate returns this layout's root; the parent, if given, only
    // supplies layout params.
    View root = inflater.inflate(R.layout.view_calendar, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewCalendarBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookups run from calendar_pager to weekday_names; id keeps the last one tried, so a break
    // leads to a message naming the first missing view, for example title_view2 when it and
    // weekday_names are both absent.
    missingId: {
      id = R.id.calendar_pager;
      ViewSwitcher calendarPager = rootView.findViewById(id);
      if (calendarPager == null) {
        break missingId;
      }

      id = R.id.month_view1;
      GridLayout monthView1 = rootView.findViewById(id);
      if (monthView1 == null) {
        break missingId;
      }

      id = R.id.month_view2;
      GridLayout monthView2 = rootView.findViewById(id);
      if (monthView2 == null) {
        break missingId;
      }

      id = R.id.next_month;
      ImageButton nextMonth = rootView.findViewById(id);
      if (nextMonth == null) {
        break missingId;
      }

      id = R.id.previous_month;
      ImageButton previousMonth = rootView.findViewById(id);
      if (previousMonth == null) {
        break missingId;
      }

      id = R.id.title_switcher;
      TextSwitcher titleSwitcher = rootView.findViewById(id);
      if (titleSwitcher == null) {
        break missingId;
      }

      id = R.id.title_view1;
      TextView titleView1 = rootView.findViewById(id);
      if (titleView1 == null) {
        break missingId;
      }

      id = R.id.title_view2;
      TextView titleView2 = rootView.findViewById(id);
      if (titleView2 == null) {
        break missingId;
      }

      id = R.id.weekday_names;
      LinearLayout weekdayNames = rootView.findViewById(id);
      if (weekdayNames == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws ClassCastException.
      return new ViewCalendarBinding((LinearLayout) rootView, calendarPager, monthView1, monthView2,
          nextMonth, previousMonth, titleSwitcher, titleView1, titleView2, weekdayNames);
    }
    // getResourceName turns the numeric id into its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
