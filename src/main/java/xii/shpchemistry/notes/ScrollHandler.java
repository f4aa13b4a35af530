package xii.shpchemistry.notes;

import android.view.View;
import android.widget.FrameLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

/**
 * Slides the child down by its own height while content scrolls down, and back to its resting
 * place while content scrolls up.
 */
public class ScrollHandler extends CoordinatorLayout.c_2<w2.a_2> {
    private void hide(w2.a_2 fab) {
        fab.animate().translationY(fab.getHeight());
    }

    private void show(w2.a_2 fab) {
        fab.animate().translationY(0);
    }

    @Override
    public boolean e(CoordinatorLayout parent, w2.a_2 child, View dependency) {
        return dependency instanceof FrameLayout;
    }

    @Override
    public void p(CoordinatorLayout coordinatorLayout, w2.a_2 child, View target, int dx, int dy, int[] consumed) {
        // A dy of zero leaves the child where it is.
        if (dy < 0) {
            show(child);
        } else if (dy > 0) {
            hide(child);
        }
    }

    @Override
    public boolean z(CoordinatorLayout coordinatorLayout, w2.a_2 child, View directTargetChild, View target, int nestedScrollAxes) {
        // 2 is the vertical scroll axis
        return nestedScrollAxes == 2;
    }
}
