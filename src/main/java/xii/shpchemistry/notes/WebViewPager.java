package xii.shpchemistry.notes;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/** A ViewPager whose pages are ExtendedWebViews: a page that can still scroll sideways takes the drag first. */
public class WebViewPager extends ViewPager {

    public WebViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        if (v instanceof ExtendedWebView) {
            return ((ExtendedWebView) v).canScrollHorizontallyInDirection(-dx);
        }
        return super.canScroll(v, checkV, dx, x, y);
    }
}
