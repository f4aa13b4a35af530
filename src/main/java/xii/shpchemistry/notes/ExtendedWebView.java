/*
 * A WebView that reports whether its content can still scroll horizontally in a given direction,
 * from its scroll offset, scroll range and visible extent.
 */
package xii.shpchemistry.notes;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class ExtendedWebView
        extends WebView {

    public ExtendedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A negative i asks about scrolling left (the offset must be above 0); otherwise it asks about
     * scrolling right. For example, range 1000 and extent 400 give 600, so an offset of 599
     * already counts as the right edge.
     */
    public boolean canScrollHorizontallyInDirection(int i) {
        int scrollRange;
        int scrollOffset = this.computeHorizontalScrollOffset();
        boolean noScrollRange = (scrollRange = this.computeHorizontalScrollRange() - this.computeHorizontalScrollExtent()) == 0;
        boolean canScroll = false;
        if (noScrollRange) {
            return false;
        }
        if (i < 0) {
            if (scrollOffset > 0) {
                canScroll = true;
            }

            return canScroll;
        }
        if (scrollOffset < scrollRange - 1) {
            canScroll = true;
        }
        return canScroll;
    }
}
