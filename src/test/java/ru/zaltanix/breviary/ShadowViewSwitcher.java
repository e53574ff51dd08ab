package ru.zaltanix.breviary;

import android.view.View;
import android.widget.ViewSwitcher;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowViewAnimator;

/**
 * Robolectric's ViewAnimator shadow keeps the displayed child in a field of its own, so the
 * unshadowed ViewSwitcher.getNextView would still read child 0 as displayed: the next view is
 * taken from the shadow's displayed child, as Android does.
 */
@Implements(ViewSwitcher.class)
public class ShadowViewSwitcher extends ShadowViewAnimator {
    @RealObject
    private ViewSwitcher realSwitcher;

    @Implementation
    protected View getNextView() {
        return realSwitcher.getChildAt(realSwitcher.getDisplayedChild() == 0 ? 1 : 0);
    }
}
