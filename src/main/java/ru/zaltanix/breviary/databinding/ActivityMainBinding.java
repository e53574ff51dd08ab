/*
 * Binds the main layout. The root is the outer DrawerLayout. Inside it are the bar-and-content
 * section, which BarAndContentBinding binds in turn, an inner DrawerLayout, and two
 * NavigationViews. inflate builds activity_main and passes it to bind. bind fills every field or
 * throws naming the first id it cannot find.
 */
package ru.zaltanix.breviary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;
import com.google.android.material.navigation.NavigationView;

import ru.zaltanix.breviary.R;

/**
 * Holds the views of activity_main: the outer drawer (the root), the bar and content, and the inner drawer with both navigation views.
 */
public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  private final DrawerLayout rootView;

  /**
   * This field is a nested binding and not a view, so its own fields give access to the views of
   * the included section.
   */
  @NonNull
  public final BarAndContentBinding barAndContent;

  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final DrawerLayout innerDrawerLayout;

  @NonNull
  public final NavigationView navView;

  @NonNull
  public final NavigationView settingsNavView;

  private ActivityMainBinding(@NonNull DrawerLayout rootView, @NonNull BarAndContentBinding barAndContent, @NonNull DrawerLayout drawerLayout, @NonNull DrawerLayout innerDrawerLayout, @NonNull NavigationView navView, @NonNull NavigationView settingsNavView) {
    this.rootView = rootView;
    this.barAndContent = barAndContent;
    this.drawerLayout = drawerLayout;
    this.innerDrawerLayout = innerDrawerLayout;
    this.navView = navView;
    this.settingsNavView = settingsNavView;
  }

  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // The included section is found by its id first, then handed to its own binding class, which
      // throws its own error if a view inside it is absent.
      id = R.id.bar_and_content;
      View barAndContent = rootView.findViewById(id);
      if (barAndContent == null) {
        break missingId;
      }
      BarAndContentBinding binding_barAndContent = BarAndContentBinding.bind(barAndContent);

      // No lookup is needed here: drawerLayout is the root itself, so it and rootView always refer
      // to the same object. A root of another type throws a ClassCastException at this cast.
      DrawerLayout drawerLayout = (DrawerLayout) rootView;

      // This is a second DrawerLayout nested below the root. findViewById searches the
      // descendants, so nesting depth does not matter.
      id = R.id.inner_drawer_layout;
      DrawerLayout innerDrawerLayout = rootView.findViewById(id);
      if (innerDrawerLayout == null) {
        break missingId;
      }

      id = R.id.nav_view;
      NavigationView navView = rootView.findViewById(id);
      if (navView == null) {
        break missingId;
      }

      id = R.id.settings_nav_view;
      NavigationView settingsNavView = rootView.findViewById(id);
      if (settingsNavView == null) {
        break missingId;
      }

      return new ActivityMainBinding((DrawerLayout) rootView, binding_barAndContent, drawerLayout, innerDrawerLayout, navView, settingsNavView);
    }
    // id holds the last lookup that failed. A failure inside BarAndContentBinding.bind throws from
    // there and never reaches this line.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
