/*
 * Tests the dashboard activity against a stub HTTP API that serves the JSON files under stubs/api
 * and is started fresh for each test. The activity fetches the featured app, the app list and the
 * section config, saves them in a ConfigStore and renders them; the tests read and seed that same
 * store directly. Responses arrive on other threads and are posted back, so waits go through
 * TestSupport.waitFor, which pumps the main looper. The controller field keeps the latest activity
 * so a test can destroy it before starting the next one.
 */
package xii.shpchemistry.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileReader;
import java.io.IOException;
import java.time.Duration;

import api.StubApiServer;
import common.NetworkUtils;
import models.AppListResponse;
import models.FeaturedResponse;
import storage.ConfigStore;
import xii.shpchemistry.notes.ui.AptitudeTest;
import xii.shpchemistry.notes.ui.ClassTrial;
import xii.shpchemistry.notes.ui.EducationCorner;
import xii.shpchemistry.notes.ui.OnlineEdu;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {
    /**
     * One day in milliseconds, used to age the stored last-update time.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;
    private StubApiServer server;
    private ActivityController<NewChapters> controller;

    @Before
    public void setUp() throws Exception {
        // Starting the server also points the "api.base.url" property at it, so each activity
        // built in the test calls the stub.
        server = TestSupport.startApi();
    }

    @After
    public void tearDown() {
        // The server is stopped before the shared reset, which also clears the URL property.
        server.stop();
        TestSupport.reset();
    }

    /**
     * A store opened under the app name plus "pref"; the tests read from it what the activity
     * saved and seed it before a start.
     */
    private static ConfigStore store() {
        return new ConfigStore(RuntimeEnvironment.getApplication(), RuntimeEnvironment.getApplication().getString(R.string.app_name) + "pref");
    }

    private NewChapters start() {
        controller = Robolectric.buildActivity(NewChapters.class).setup();
        return controller.get();
    }

    /**
     * Ready means the featured item and config are saved and the link list has laid out its three
     * rows.
     */
    private NewChapters startAndLoad() {
        NewChapters activity = start();
        RecyclerView links = activity.findViewById(R.id.rvLinks);
        TestSupport.waitFor(() -> store().getFeatured() != null && store().getConfig() != null && links.getChildCount() == 3);
        return activity;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Reads a stub response file relative to the working directory and parses it with Gson, to
     * seed the store as a successful fetch would.
     */
    private static <T> T sample(String file, Class<T> type) throws IOException {
        try (FileReader reader = new FileReader("stubs/api/" + file)) {
            return new Gson().fromJson(reader, type);
        }
    }

    /**
     * A first start saves three apps and four config entries, marks featured entry "1" active, and
     * enables every section view.
     */
    @Test
    public void firstStartFetchesStoresAndShowsTheApi() {
        NewChapters activity = startAndLoad();

        assertEquals("Physics Notes XII", text(activity.getWindow().getDecorView(), R.id.tvName));
        assertEquals("All chapters of class XII physics", text(activity.getWindow().getDecorView(), R.id.tvDesc1));
        assertEquals("Works offline", text(activity.getWindow().getDecorView(), R.id.tvDesc3));
        assertEquals(3, store().getApps().size());
        assertEquals(4, store().getConfig().size());
        assertEquals("1", store().getActiveIndex());
        for (int id : new int[]{R.id.ivItem1, R.id.ivItemHandle, R.id.cvAds1, R.id.cvAds2, R.id.cvAds3}) {
            assertTrue(activity.findViewById(id).isEnabled());
        }
        RecyclerView links = activity.findViewById(R.id.rvLinks);
        assertEquals("Biology Notes XII", text(links.getChildAt(0), R.id.tvApp));
        ImageView image = activity.findViewById(R.id.ivAdImage);
        TestSupport.waitFor(() -> image.getDrawable() instanceof BitmapDrawable);

        // The permission request comes from the activity's own start-up, with request code 1234.
        ShadowActivity.PermissionsRequest permissions = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1234, permissions.requestCode);
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, permissions.requestedPermissions[0]);
        // review and in-app update fail at once here (no Play Store) and leave the screen running
        assertFalse(activity.isFinishing());
    }

    /**
     * Every request fails here, because the server is stopped and the URL points at a port nothing
     * listens on; the store is seeded as if an earlier start had fetched it.
     */
    @Test
    public void laterStartShowsTheStoreAndFlipsTheFeaturedItemOnceADay() throws Exception {
        server.stop();
        System.setProperty("api.base.url", "http://127.0.0.1:1/");
        store().saveFeatured(sample("app.json", FeaturedResponse.class).getFeatured());
        store().saveAppList(sample("xii.json", AppListResponse.class).getApps());
        store().saveConfig(new java.util.ArrayList<>());

        store().setActiveIndex("1");
        // One minute short of a day: the featured item stays at "1".
        store().setLastUpdate(Long.toString(System.currentTimeMillis() - DAY + 60_000));
        NewChapters activity = start();
        assertEquals("Physics Notes XII", text(activity.getWindow().getDecorView(), R.id.tvName));
        assertEquals(3, ((RecyclerView) activity.findViewById(R.id.rvLinks)).getAdapter().getItemCount());
        controller.pause().stop().destroy();

        // Exactly a day old: the start switches the featured item to "2" and records a new update
        // time, so no refresh is due afterwards.
        store().setLastUpdate(Long.toString(System.currentTimeMillis() - DAY));
        activity = start();
        assertEquals("2", store().getActiveIndex());
        assertEquals("Maths Notes XII", text(activity.getWindow().getDecorView(), R.id.tvName));
        assertFalse(store().isRefreshDue());
        controller.pause().stop().destroy();

        // Two days old: the featured item moves back to "1".
        store().setLastUpdate(Long.toString(System.currentTimeMillis() - 2 * DAY));
        activity = start();
        assertEquals("1", store().getActiveIndex());
        assertEquals("Physics Notes XII", text(activity.getWindow().getDecorView(), R.id.tvName));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A request to the unreachable URL would raise the error toast, so no toast after a second
        // of idling shows the start used only the stored data.
        assertNull("no request, no error", ShadowToast.getTextOfLatestToast());
    }

    /**
     * With no network and nothing stored the activity only warns; it saves nothing.
     */
    @Test
    public void offlineWithNothingStoredAsksForTheInternet() {
        TestSupport.offline();
        start();
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
        assertNull(store().getApps());
        assertNull(store().getFeatured());
    }

    /**
     * The loop runs the same checks for a connection failure and for error statuses; resetting the
     * toast shadow each round makes the assertion see only this round's toast.
     */
    @Test
    public void failedRequestsWarnDisableTheSectionsAndHideTheFeaturedCard() {
        // an unreachable server, then error statuses with no body
        for (String url : new String[] {"http://127.0.0.1:1/", server.baseUrl() + "missing/"}) {
            System.setProperty("api.base.url", url);
            ShadowToast.reset();
            NewChapters activity = start();
            TestSupport.waitFor(() -> activity.findViewById(R.id.cvWeb).getVisibility() == View.GONE
                    && !activity.findViewById(R.id.cvAds2).isEnabled());
            assertEquals("An error has occurred", ShadowToast.getTextOfLatestToast());
            assertFalse(activity.findViewById(R.id.ivItem1).isEnabled());
            assertNull(store().getApps());
        }
    }

    @Test
    public void refreshClearsAndFetchesAgain() {
        // The click clears the list and the stored apps and featured item at once, before the new
        // fetch fills them again.
        NewChapters activity = startAndLoad();
        RecyclerView links = activity.findViewById(R.id.rvLinks);

        activity.findViewById(R.id.cvRefresh).performClick();
        assertEquals(0, links.getAdapter().getItemCount());
        assertNull(store().getApps());
        assertNull(store().getFeatured());
        TestSupport.waitFor(() -> store().getApps() != null && store().getFeatured() != null
                && store().getConfig() != null && links.getAdapter().getItemCount() == 3);
    }

    @Test
    public void tapsOpenAppsStoreListingsAndScreens() {
        NewChapters activity = startAndLoad();
        ShadowActivity shadow = shadowOf(activity);
        RecyclerView links = activity.findViewById(R.id.rvLinks);

        // A link to an app that is not installed opens its store listing by package name; the
        // featured card does the same for its app.
        links.getChildAt(0).performClick();
        assertEquals("market://details?id=xii.sample.biology", shadow.getNextStartedActivity().getDataString());
        activity.findViewById(R.id.cvWeb).performClick();
        assertEquals("market://details?id=xii.sample.physics", shadow.getNextStartedActivity().getDataString());

        // Registering a package with a launcher activity makes the second link open that activity
        // instead of the store.
        String installed = "xii.sample.english";
        PackageInfo info = new PackageInfo();
        info.packageName = installed;
        shadowOf(activity.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(installed, installed + ".Main");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(main, launcher);
        links.getChildAt(1).performClick();
        assertEquals(main, shadow.getNextStartedActivity().getComponent());

        // Each pair is a view id and the activity its click starts; ivItem1 and ivItemHandle both
        // lead to OnlineEdu.
        Object[][] screens = {{R.id.ivItem1, OnlineEdu.class}, {R.id.ivItemHandle, OnlineEdu.class},
                {R.id.cvAds1, ClassTrial.class}, {R.id.cvAds2, AptitudeTest.class}, {R.id.cvAds3, EducationCorner.class},
                {R.id.mainMenu, IndexActivity.class}, {R.id.qrCode, MyCompany.class}};
        for (Object[] screen : screens) {
            activity.findViewById((Integer) screen[0]).performClick();
            assertEquals(((Class<?>) screen[1]).getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        }

        activity.findViewById(R.id.cvShare).performClick();
        Intent share = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("xii.shpchemistry.notes"));

        // Collapsing the app bar and scrolling down sets up the state the "up" card must undo.
        NestedScrollView scroll = activity.findViewById(R.id.nsView);
        AppBarLayout appBar = activity.findViewById(R.id.app_bar);
        appBar.setExpanded(false, false);
        scroll.setSmoothScrollingEnabled(false); // nothing draws here, so a smooth scroll would not advance
        scroll.scrollTo(0, 300);
        activity.findViewById(R.id.cvUp).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // back at the top (outside touch mode the first card takes the focus and stays in view)
        assertTrue(scroll.getScrollY() <= activity.findViewById(R.id.cvWeb).getTop());
        // A top of 0 shows the app bar was expanded again along with the scroll.
        assertEquals(0, appBar.getTop());
    }

    /**
     * When the app bar collapses the small title fades in and the window loses
     * FLAG_LAYOUT_NO_LIMITS; expanding reverses both.
     */
    @Test
    public void appBarCollapseShowsTheTitleAndDropsTheNoLimitsFlag() {
        NewChapters activity = start();
        AppBarLayout appBar = activity.findViewById(R.id.app_bar);
        View title = activity.findViewById(R.id.tvAppName);
        int noLimits = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;

        appBar.setExpanded(false, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1f, title.getAlpha(), 0.01f);
        assertEquals(0, activity.getWindow().getAttributes().flags & noLimits);

        appBar.setExpanded(true, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0f, title.getAlpha(), 0.01f);
        assertEquals(noLimits, activity.getWindow().getAttributes().flags & noLimits);
    }

    /**
     * The exit dialog shows the native ad held in NetworkUtils.nativeAd; fields the ad lacks are
     * hidden, the icon as GONE and price and rating as INVISIBLE.
     */
    @Test
    public void backOpensTheExitDialogWithTheStoredNativeAd() {
        NewChapters activity = startAndLoad();
        NativeAd first = NetworkUtils.nativeAd;

        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        LinearLayout banner = dialog.findViewById(R.id.linearAdsBanner);
        NativeAdView adView = (NativeAdView) banner.getChildAt(0);
        assertEquals("Sample ad", ((TextView) adView.getHeadlineView()).getText().toString());
        assertEquals(View.VISIBLE, adView.getBodyView().getVisibility());
        assertEquals(View.GONE, adView.getIconView().getVisibility());
        assertEquals(View.INVISIBLE, adView.getPriceView().getVisibility());
        assertEquals(View.INVISIBLE, adView.getStarRatingView().getVisibility());
        // The negative button only closes the dialog and keeps the dashboard running.
        dialog.findViewById(R.id.btnNegative).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        // After two more back presses a newly loaded ad replaces the static one; the positive
        // button then finishes the activity.
        activity.onBackPressed();
        activity.onBackPressed();
        TestSupport.waitFor(() -> NetworkUtils.nativeAd != first);
        assertNotSame(first, NetworkUtils.nativeAd);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPositive).performClick();
        assertTrue(activity.isFinishing());
    }
}
