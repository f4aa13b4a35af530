/*
 * Robolectric tests for the chapter index, the page viewer, the page thumbnail grid and the swipe
 * pager that holds the page views. Each test builds real activities, drives them with clicks, menu
 * selections, activity results or synthetic touch events, and checks views, started intents and
 * the static interstitial fields. Ads are turned off by writing the "Disabled" preference, after
 * which the tests build fresh activities. Because IndexActivity and NewChapters keep their
 * interstitials in static fields, tearDown clears them through TestSupport.reset so one test
 * cannot see another's ad.
 */
package xii.shpchemistry.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;

import common.PrefsHelper;

@RunWith(RobolectricTestRunner.class)
public class ChaptersTest {
    /**
     * Counts show calls on ads made by countingAd; JUnit builds a new test instance per test
     * method, so it starts at zero in each test.
     */
    private int shown;

    @After
    public void tearDown() {
        // Clears the static ads, the ad counter, Glide and the API URL property, which outlive the
        // activities a test builds.
        TestSupport.reset();
    }

    /**
     * Sets the preference the app reads as "ads off"; the tests build a new activity afterwards
     * instead of expecting one already running to react.
     */
    private static void adsOff() {
        new PrefsHelper(RuntimeEnvironment.getApplication()).putBoolean("Disabled", true);
    }

    /**
     * Pages in the extra are 1-based and pager items 0-based: page 24 opens item 23, while page 1
     * and -1 both open item 0.
     */
    private static ViewerActivity viewer(int page) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewerActivity.class).putExtra("getInitialPage", page);
        return Robolectric.buildActivity(ViewerActivity.class, intent).setup().get();
    }

    private static WebViewPager pager(Activity activity) {
        return activity.findViewById(R.id.viewpager);
    }

    /**
     * The options menu exists only because setup() ran the activity through creation and menu
     * inflation.
     */
    private static MenuItem menuItem(Activity activity, int id) {
        return shadowOf(activity).getOptionsMenu().findItem(id);
    }

    private InterstitialAd countingAd() {
        return new InterstitialAd() {
            @Override
            public void show(Activity activity) {
                shown++;
            }
        };
    }

    /**
     * Twelve chapters plus three ad rows make 15 items: chapters at 0–2, an ad at 3, chapters at
     * 4–6, an ad at 7, chapters at 8–10, an ad at 11, chapters at 12–14, so no ad follows the last
     * three.
     */
    @Test
    public void indexListsTwelveChaptersWithAnAdRowAfterEveryThree() {
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        RecyclerView list = index.findViewById(R.id.listView);
        assertEquals(15, list.getAdapter().getItemCount());
        View first = list.getChildAt(0);
        assertEquals("Chapter 1", ((TextView) first.findViewById(R.id.tvSession)).getText().toString());
        assertEquals("The Solid State", ((TextView) first.findViewById(R.id.tvChapter)).getText().toString());
        assertNotNull(((ImageView) first.findViewById(R.id.ivSession)).getDrawable());
        FrameLayout adRow = (FrameLayout) list.getChildAt(3);
        assertEquals(View.VISIBLE, adRow.getVisibility());
        assertTrue(adRow.getChildAt(0) instanceof AdView);

        assertTrue(index.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(android.R.id.home)));
        assertTrue(index.isFinishing());

        // With ads off the row at position 3 is still in the list, only hidden, so positions of
        // later chapters do not shift.
        adsOff();
        index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        list = index.findViewById(R.id.listView);
        assertEquals(View.GONE, list.getChildAt(3).getVisibility());
    }

    /**
     * Row 1 is the second chapter and opens page 24; row 4 is the fourth chapter because row 3 is
     * the ad row, and opens page 73.
     */
    @Test
    public void chapterTapShowsTheInterstitialWhileAdsAreOnAndOpensItsFirstPage() {
        IndexActivity.interstitialAd = countingAd();
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        RecyclerView list = index.findViewById(R.id.listView);
        list.getChildAt(1).performClick();
        assertEquals(1, shown);
        Intent opened = shadowOf(index).getNextStartedActivity();
        assertEquals(ViewerActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(24, opened.getIntExtra("getInitialPage", -1));

        // shown still holds 1 from the first half, so the unchanged count after the second tap
        // proves no interstitial was shown with ads off.
        adsOff();
        IndexActivity.interstitialAd = countingAd();
        index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        ((RecyclerView) index.findViewById(R.id.listView)).getChildAt(4).performClick();
        assertEquals(1, shown);
        assertEquals(73, shadowOf(index).getNextStartedActivity().getIntExtra("getInitialPage", -1));
    }

    @Test
    public void viewerOpensAtTheInitialPageWithItsBannerAndLoadsAnInterstitialEveryTenthPage() {
        ViewerActivity viewer = viewer(24);
        WebViewPager pager = pager(viewer);
        assertEquals(23, pager.getCurrentItem());
        boolean found = false;
        // The pager keeps neighbouring pages loaded too, so every child is searched for the one
        // that loaded page 24's image.
        for (int i = 0; i < pager.getChildCount(); i++) {
            found |= "file:///android_asset/pages/24.png".equals(shadowOf((ExtendedWebView) pager.getChildAt(i)).getLastLoadedUrl());
        }
        assertTrue(found);
        RelativeLayout adContainer = viewer.findViewById(R.id.adRelative);
        AdView banner = (AdView) adContainer.getChildAt(0);
        // With ads on the banner gets one child view; with ads off (checked below) it stays empty.
        assertEquals(1, banner.getChildCount());

        // Clearing the field first lets the assertions see whether a page change loaded a new
        // interstitial: item 10 (page 11) does not, item 9 (page 10) does.
        NewChapters.interstitialAd = null;
        pager.setCurrentItem(10);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(NewChapters.interstitialAd);
        pager.setCurrentItem(9);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(NewChapters.interstitialAd);

        adsOff();
        viewer = viewer(1);
        assertEquals(0, pager(viewer).getCurrentItem());
        assertEquals(0, ((AdView) ((RelativeLayout) viewer.findViewById(R.id.adRelative)).getChildAt(0)).getChildCount());
    }

    @Test
    public void viewerMenuJumpsToChaptersAndOpensTheGridAboutAndHome() {
        // A negative initial page falls back to the first item.
        ViewerActivity viewer = viewer(-1);
        assertEquals(0, pager(viewer).getCurrentItem());
        MenuItem sessions = menuItem(viewer, R.id.sessions);
        assertEquals("Chapters", sessions.getTitle().toString());

        viewer.onOptionsItemSelected(sessions);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ShadowAlertDialog shadowDialog = shadowOf(dialog);
        assertEquals(12, shadowDialog.getItems().length);
        assertEquals("Chapter 1", shadowDialog.getItems()[0].toString());
        // Item 11 is the twelfth chapter, whose first page is 264, so the pager moves to item 263.
        shadowDialog.clickOnItem(11);
        assertEquals(263, pager(viewer).getCurrentItem());

        ShadowActivity shadow = shadowOf(viewer);
        viewer.onOptionsItemSelected(menuItem(viewer, R.id.page_grid));
        ShadowActivity.IntentForResult grid = shadow.getNextStartedActivityForResult();
        assertEquals(PagesThumbsActivity.class.getName(), grid.intent.getComponent().getClassName());
        // The grid returns a 1-based page: 5 selects item 4; a result without a "page" extra
        // leaves the pager where it was.
        shadow.receiveResult(grid.intent, Activity.RESULT_OK, new Intent().putExtra("page", 5));
        assertEquals(4, pager(viewer).getCurrentItem());
        shadow.receiveResult(grid.intent, Activity.RESULT_OK, new Intent().putExtra("other", 1));
        assertEquals(4, pager(viewer).getCurrentItem());

        viewer.onOptionsItemSelected(menuItem(viewer, R.id.about));
        assertEquals(MyCompany.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        viewer.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(android.R.id.home));
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void pageGridShowsSmallThumbnailsAndReturnsTheTappedPage() {
        PagesThumbsActivity grid = Robolectric.buildActivity(PagesThumbsActivity.class).setup().get();
        GridView cells = grid.findViewById(R.id.gridview);
        // One cell per page, 280 in all, each with a thumbnail scaled to 60 pixels wide.
        assertEquals(280, cells.getAdapter().getCount());
        BitmapDrawable thumbnail = (BitmapDrawable) ((ImageView) cells.getChildAt(0)).getDrawable();
        assertEquals(60, thumbnail.getBitmap().getWidth());

        // Position 4 maps back to page 5 in the result, after which the grid finishes itself.
        cells.performItemClick(cells.getChildAt(4), 4, 4);
        assertEquals(Activity.RESULT_OK, shadowOf(grid).getResultCode());
        assertEquals(5, shadowOf(grid).getResultIntent().getIntExtra("page", 0));
        assertTrue(grid.isFinishing());

        grid = Robolectric.buildActivity(PagesThumbsActivity.class).setup().get();
        // The grid handles only the home item; anything else returns false to the default
        // handling.
        assertFalse(grid.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.about)));
        assertTrue(grid.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(android.R.id.home)));
        assertTrue(grid.isFinishing());
    }

    /**
     * Sends a down, ten moves and an up at fixed y 100, spaced 10 ms apart and ending at 120 ms;
     * each move is a tenth of the way, so step 5 lies halfway between fromX and toX. Idling the
     * main looper lets the page settle before the caller reads the pager.
     */
    private static void drag(View view, float fromX, float toX) {
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, fromX, 100, 0));
        for (int step = 1; step <= 10; step++) {
            float x = fromX + (toX - fromX) * step / 10;
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + step * 10, MotionEvent.ACTION_MOVE, x, 100, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 120, MotionEvent.ACTION_UP, toX, 100, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aSidewaysDragTurnsThePage() {
        // Page 6 opens on item 5; a drag from the right edge to the left moves one page on, to
        // item 6.
        WebViewPager pager = pager(viewer(6));
        drag(pager, pager.getWidth() - 10, 10);
        assertEquals(6, pager.getCurrentItem());
    }

    /**
     * canScroll here is the pager's hook that decides whether a child keeps a drag: true means the
     * web view scrolls, false means the pager turns the page. The stub view is 1000 wide with 400
     * visible, so offsets run from 0 to 600.
     */
    @Test
    public void aPageThatCanStillScrollSidewaysKeepsTheDrag() {
        WebViewPager pager = new WebViewPager(RuntimeEnvironment.getApplication(), null);
        int[] offset = {0};
        ExtendedWebView wide = new ExtendedWebView(RuntimeEnvironment.getApplication(), null) {
            @Override
            protected int computeHorizontalScrollRange() {
                return 1000;
            }

            @Override
            protected int computeHorizontalScrollExtent() {
                return 400;
            }

            @Override
            protected int computeHorizontalScrollOffset() {
                return offset[0];
            }
        };
        // at its left edge: a drag to the right turns the page, a drag to the left scrolls it
        assertFalse(pager.canScroll(wide, true, 50, 10, 10));
        assertTrue(pager.canScroll(wide, true, -50, 10, 10));
        // 600 is range minus extent, the right edge, where the roles flip: a drag to the right
        // scrolls back and a drag to the left turns the page.
        offset[0] = 600;
        assertTrue(pager.canScroll(wide, true, 50, 10, 10));
        assertFalse(pager.canScroll(wide, true, -50, 10, 10));
    }

    /**
     * open throws IOException for a missing asset, which fails the test, so every one of the 280
     * page images must be bundled.
     */
    @Test
    public void everyPageHasItsImage() throws IOException {
        for (int page = 1; page <= 280; page++) {
            RuntimeEnvironment.getApplication().getAssets().open("pages/" + page + ".png").close();
        }
    }
}
