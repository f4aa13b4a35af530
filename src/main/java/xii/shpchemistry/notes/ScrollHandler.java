/*
 * Slides a floating action button out of view when its CoordinatorLayout content scrolls down and
 * back in when it scrolls up. It accepts only vertical nested scrolls and declares a dependency on
 * any FrameLayout sibling.
 */
package xii.shpchemistry.notes;

import android.view.View;
import android.widget.FrameLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class ScrollHandler extends CoordinatorLayout.Behavior<FloatingActionButton> {
    private void hide(FloatingActionButton fab) {
        // Moves the button down by its own height, so a 56 px button ends up 56 px below its
        // resting place.
        fab.animate().translationY(fab.getHeight());
    }

    private void show(FloatingActionButton fab) {
        fab.animate().translationY(0);
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, FloatingActionButton child, View dependency) {
        return dependency instanceof FrameLayout;
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View target, int dx, int dy, int[] consumed) {
        // A negative dy is an upward scroll and a positive dy a downward one. When dy is 0 the
        // button stays where it is.
        if (dy < 0) {
            show(child);
        } else if (dy > 0) {
            hide(child);
        }
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View directTargetChild, View target, int nestedScrollAxes) {
        // Equality means a scroll reporting both axes at once is not accepted.
        return nestedScrollAxes == View.SCROLL_AXIS_VERTICAL;
    }
}
