package xii.shpchemistry.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.multidex.MultiDexApplication;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import api.StubApiServer;
import common.PrefsHelper;
import xii.shpchemistry.notes.ui.AptitudeTest;
import xii.shpchemistry.notes.ui.OnlineEdu;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    /**
     * One hour in milliseconds, 3,600,000. It sizes the two-hour window and moves startTime ahead
     * or behind the clock.
     */
    private static final long HOUR = 60 * 60 * 1000L;

    @After
    public void tearDown() {
        TestSupport.reset();
    }

    /**
     * Each new helper reads the same default preferences the screens write, so their changes are
     * visible here.
     */
    private static PrefsHelper prefs() {
        return new PrefsHelper(RuntimeEnvironment.getApplication());
    }

    @Test
    public void theManifestsApplicationStarts() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        assertTrue(RuntimeEnvironment.getApplication() instanceof MultiDexApplication);
    }

    /**
     * Runs one splash and returns its wall-clock time in milliseconds. With touch it sends a down
     * event; with interrupt it interrupts the splash's own threads after 200 ms; with back it
     * presses back and waits 3.2 s. It then waits for finish and asserts that NewChapters was
     * started only in the plain and touch cases.
     */
    private static long splash(boolean touch, boolean interrupt, boolean back) throws InterruptedException {
        long start = System.currentTimeMillis();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(((ProgressBar) splash.findViewById(R.id.progressbar_splash)).isIndeterminate());
        if (touch) {
            long now = SystemClock.uptimeMillis();
            splash.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        }
        if (interrupt) {
            Thread.sleep(200);
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                // The name prefix matches SplashActivity's nested and anonymous Thread classes,
                // such as SplashActivity$1, and no other threads.
                if (thread.getClass().getName().startsWith(SplashActivity.class.getName())) {
                    thread.interrupt();
                }
            }
        }
        if (back) {
            splash.onBackPressed();
            // 3.2 s is longer than the 2.8 s the plain splash takes, so a launch that back failed
            // to cancel would already have happened.
            Thread.sleep(3200);
        }
        TestSupport.waitFor(splash::isFinishing);
        Intent next = shadowOf(splash).getNextStartedActivity();
        // A null intent is mapped to null, so one assertEquals covers both the launch and the
        // no-launch cases.
        assertEquals(interrupt || back ? null : NewChapters.class.getName(), next == null ? null : next.getComponent().getClassName());
        return System.currentTimeMillis() - start;
    }

    @Test
    public void splashOpensTheDashboardAfterItsWaitOrATouchAndAnInterruptedOrLeftWaitOpensNothing() throws Exception {
        // The untouched splash takes at least 2.8 s, while a touch cuts it below 2 s.
        assertTrue(splash(false, false, false) >= 2800);
        assertTrue(splash(true, false, false) < 2000);
        splash(false, true, false);
        splash(false, false, true);
        // a rotated splash opens the dashboard once
        ActivityController<SplashActivity> rotated = Robolectric.buildActivity(SplashActivity.class).setup();
        // recreate stands in for a rotation: the activity is destroyed and built again while its
        // wait may still be running.
        rotated.recreate();
        Thread.sleep(3200);
        TestSupport.waitFor(rotated.get()::isFinishing);
        assertNotNull(shadowOf(rotated.get()).getNextStartedActivity());
        // The first call returned one started activity and the second finds none, so the dashboard
        // was launched exactly once.
        assertNull(shadowOf(rotated.get()).getNextStartedActivity());
    }

    @Test
    public void adFreeRewardOffersAVideoAndTurnsAdsOffForTwoHours() throws Exception {
        StubApiServer server = TestSupport.startApi();
        try {
            List<Activity> screens = new ArrayList<>();
            screens.add(Robolectric.buildActivity(NewChapters.class).setup().get());
            screens.add(Robolectric.buildActivity(OnlineEdu.class).setup().get());
            screens.add(Robolectric.buildActivity(AptitudeTest.class).setup().get());
            screens.add(Robolectric.buildActivity(MyCompany.class).setup().get());
            // One second of looper time lets each screen finish its start-up posts before its
            // button is clicked.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            for (Activity screen : screens) {
                // The dashboard's button has the id cvAdsFree; the other three screens use ll_ads.
                View button = screen.findViewById(screen instanceof NewChapters ? R.id.cvAdsFree : R.id.ll_ads);
                // Clearing the flag before each screen makes the click show the offer dialog
                // rather than the enjoy_full_app toast.
                prefs().putBoolean("Disabled", false);
                button.performClick();
                AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
                assertEquals("Watch a video ad and disable ads for 2 hours", shadowOf(offer).getTitle().toString());
                assertFalse(shadowOf(offer).isCancelable());
                long before = System.currentTimeMillis();
                // The positive button starts the rewarded flow; the wait below ends once Disabled
                // turns true.
                offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                TestSupport.waitFor(() -> prefs().getBoolean("Disabled"));
                assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
                long until = prefs().getLong("startTime", 0);
                // startTime holds the window's end, not its start. It must fall between click time
                // + 2 h and now + 2 h.
                assertTrue(until >= before + 2 * HOUR && until <= System.currentTimeMillis() + 2 * HOUR);
                assertEquals("great You got 2 hour adsfree", ShadowToast.getTextOfLatestToast());
                // The progress dialog shown during the flow must be dismissed by the time it ends.
                assertFalse(ShadowDialog.getLatestDialog().isShowing());

                // A second click while ads are off must only show the enjoy_full_app toast.
                button.performClick();
                assertEquals(screen.getString(R.string.enjoy_full_app), ShadowToast.getTextOfLatestToast());
            }
            // Once offline, each screen's button must show the connect_to_internet toast instead
            // of an offer.
            TestSupport.offline();
            for (Activity screen : screens) {
                // Resetting the toasts stops a toast from the previous screen from satisfying this
                // screen's assertion.
                ShadowToast.reset();
                screen.findViewById(screen instanceof NewChapters ? R.id.cvAdsFree : R.id.ll_ads).performClick();
                assertEquals(screen.getString(R.string.connect_to_internet), ShadowToast.getTextOfLatestToast());
            }
        } finally {
            server.stop();
        }
    }

    @Test
    public void theDashboardEndsTheAdFreeWindowOnceItsTimeHasPassed() {
        System.setProperty("api.base.url", "http://127.0.0.1:1/");
        prefs().putBoolean("Disabled", true);
        // An end time one hour ahead keeps the window open, so building the dashboard leaves
        // Disabled true.
        prefs().putLong("startTime", System.currentTimeMillis() + HOUR);
        Robolectric.buildActivity(NewChapters.class).setup();
        assertTrue(prefs().getBoolean("Disabled"));

        // An end time 1 ms in the past makes the next dashboard clear Disabled.
        prefs().putLong("startTime", System.currentTimeMillis() - 1);
        Robolectric.buildActivity(NewChapters.class).setup();
        assertFalse(prefs().getBoolean("Disabled"));
    }

    @Test
    public void interstitialsLoadOnlyWhileAdsAreOn() {
        System.setProperty("api.base.url", "http://127.0.0.1:1/");
        Robolectric.buildActivity(NewChapters.class).setup();
        Robolectric.buildActivity(IndexActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // With ads on, the static interstitialAd field of each screen is set once the looper has
        // idled.
        assertNotNull(NewChapters.interstitialAd);
        assertNotNull(IndexActivity.interstitialAd);

        // Resetting between the two halves clears the static fields and preferences before the
        // ad-free run.
        TestSupport.reset();
        System.setProperty("api.base.url", "http://127.0.0.1:1/");
        prefs().putBoolean("Disabled", true);
        // With the window ending an hour from now, neither screen loads an interstitial, so both
        // fields stay null.
        prefs().putLong("startTime", System.currentTimeMillis() + HOUR);
        Robolectric.buildActivity(NewChapters.class).setup();
        Robolectric.buildActivity(IndexActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(NewChapters.interstitialAd);
        assertNull(IndexActivity.interstitialAd);
    }

    @Test
    public void aPushMessageIsLogged() {
        // The intent has the shape of a push delivery. The test expects only "chapter" in the
        // logged data payload, with the sender, message id and "gcm." keys kept out of it.
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("from", "sender-1")
                .putExtra("google.message_id", "message-1")
                .putExtra("chapter", "7")
                .putExtra("gcm.notification.body", "New notes are out")
                .putExtra("gcm.n.e", "1");
        // handleIntent runs the service's receive path directly, without going through a
        // broadcast.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().handleIntent(message);
        List<String> logged = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MyFirebaseMsgService")) {
            logged.add(item.msg);
        }
        assertTrue(logged.toString(), logged.contains("From: sender-1"));
        assertTrue(logged.toString(), logged.contains("Message data payload: {chapter=7}"));
        assertTrue(logged.toString(), logged.contains("Message Notification Body: New notes are out"));
    }

    @Test
    public void scrollHandlerHidesTheButtonWhileContentScrollsDownOnlyForVerticalScrolls() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        CoordinatorLayout coordinator = new CoordinatorLayout(activity);
        FloatingActionButton fab = new FloatingActionButton(activity);
        CoordinatorLayout.LayoutParams params = new CoordinatorLayout.LayoutParams(100, 100);
        ScrollHandler handler = new ScrollHandler();
        params.setBehavior(handler);
        coordinator.addView(fab, params);
        FrameLayout content = new FrameLayout(activity);
        // The content view is a sibling of the button in the coordinator, so the handler can treat
        // it as the button's dependency.
        coordinator.addView(content, new CoordinatorLayout.LayoutParams(300, 300));
        activity.setContentView(coordinator);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(fab.getHeight() > 0);
        // The handler depends on the content view but not on the button itself.
        assertTrue(handler.layoutDependsOn(coordinator, fab, content));
        assertFalse(handler.layoutDependsOn(coordinator, fab, fab));

        // A horizontal scroll is refused, so the 20 px pre-scroll that follows leaves the button
        // where it is.
        assertFalse(coordinator.onStartNestedScroll(content, content, View.SCROLL_AXIS_HORIZONTAL));
        coordinator.onNestedPreScroll(content, 0, 20, new int[2]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0f, fab.getTranslationY(), 0.01f);

        assertTrue(coordinator.onStartNestedScroll(content, content, View.SCROLL_AXIS_VERTICAL));
        // The accept call follows the successful start, as the coordinator expects before it
        // passes on pre-scrolls.
        coordinator.onNestedScrollAccepted(content, content, View.SCROLL_AXIS_VERTICAL);
        coordinator.onNestedPreScroll(content, 0, 20, new int[2]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Scrolling content down by 20 px slides the button down by exactly its own height, out of
        // view.
        assertEquals(fab.getHeight(), fab.getTranslationY(), 0.01f);
        coordinator.onNestedPreScroll(content, 0, 0, new int[2]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A zero dy leaves the button hidden rather than bringing it back.
        assertEquals(fab.getHeight(), fab.getTranslationY(), 0.01f);
        coordinator.onNestedPreScroll(content, 0, -20, new int[2]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Scrolling up by 20 px brings the button back to a translation of 0.
        assertEquals(0f, fab.getTranslationY(), 0.01f);
    }
}
