/*
 * Feeds a ViewPager with PAGE_COUNT pages. Each page is a new zoomable ExtendedWebView that loads
 * one page image from the app assets. Pages are built when the pager asks for them and removed
 * from the container when it destroys them. ThumbsAdapter shares PAGE_COUNT and pageAsset, so both
 * views name the same files.
 */
package helpers;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import xii.shpchemistry.notes.ExtendedWebView;

/** The notes' pages: item i is an ExtendedWebView showing the asset of page i + 1. */
public class PagesAdapter extends PagerAdapter {
    /**
     * Page numbers run from 1 to 280, so pager positions run from 0 to 279.
     */
    public static final int PAGE_COUNT = 280;

    private final Context context;

    public PagesAdapter(Context context) {
        this.context = context;
    }

    /** The asset file of a 1-based page. */
    public static String pageAsset(int page) {
        return "pages/" + page + ".png";
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ExtendedWebView page = new ExtendedWebView(context, null);
        page.getSettings().setBuiltInZoomControls(true);
        page.getSettings().setDisplayZoomControls(false);
        // Position 0 loads pages/1.png, and position 279 loads pages/280.png.
        page.loadUrl("file:///android_asset/" + pageAsset(position + 1));
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key object, so identity is the
        // match.
        return view == object;
    }
}
