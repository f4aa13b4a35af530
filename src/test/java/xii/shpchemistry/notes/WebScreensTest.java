/*
 * Tests the web screens, which load a site into a WebView: OnlineEdu, AptitudeTest and MyCompany,
 * plus ClassTrial and EducationCorner for the loaded URL. Most tests loop over SCREENS and open a
 * fresh activity per case, then drive the WebView's client, chrome client, download listener and
 * the "WebAppInterface" JavaScript bridge through Robolectric shadows. They check loaded URLs,
 * started intents, dialogs, toasts, notifications and the native ad template. Config entries saved
 * in the ConfigStore switch a screen from the default site to its own entry, and the
 * "pref_webview_loader_list" setting picks the kind of loader. tearDown clears the static state
 * and the API URL property.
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
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.ads.nativetemplates.TemplateView;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileReader;
import java.util.Arrays;
import java.util.List;

import common.AppConstants;
import common.PrefsHelper;
import models.ConfigResponse;
import storage.ConfigStore;
import xii.shpchemistry.notes.ui.AptitudeTest;
import xii.shpchemistry.notes.ui.ClassTrial;
import xii.shpchemistry.notes.ui.EducationCorner;
import xii.shpchemistry.notes.ui.OnlineEdu;

@RunWith(RobolectricTestRunner.class)
public class WebScreensTest {
    /** The three implementations (ClassTrial and EducationCorner run OnlineEdu's code). */
    private static final List<Class<? extends Activity>> SCREENS = Arrays.asList(OnlineEdu.class, AptitudeTest.class, MyCompany.class);

    @After
    public void tearDown() {
        TestSupport.reset();
    }

    /**
     * Builds and runs the screen through setup(), so it has already started loading its page.
     */
    private static Activity open(Class<? extends Activity> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    private static WebView web(Activity activity) {
        return activity.findViewById(R.id.webView);
    }

    /**
     * The client the screen installed, so tests can call its callbacks directly instead of loading
     * real pages.
     */
    private static WebViewClient client(Activity activity) {
        return shadowOf(web(activity)).getWebViewClient();
    }

    /**
     * Takes the next started intent off the shadow's queue, or null when none is left, so each
     * call checks one new intent.
     */
    private static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Calls a bridge method by reflection; an Integer argument looks up an int parameter and
     * anything else a String one, so only methods with those parameter types can be reached this
     * way.
     */
    private static Object bridge(Activity activity, String method, Object... args) throws Exception {
        Object bridge = shadowOf(web(activity)).getJavascriptInterface("WebAppInterface");
        Class<?>[] types = new Class<?>[args.length];
        for (int i = 0; i < args.length; i++) {
            types[i] = args[i] instanceof Integer ? int.class : String.class;
        }
        return bridge.getClass().getMethod(method, types).invoke(bridge, args);
    }

    /**
     * Searches the view tree depth-first for a TextView whose text equals the given string
     * exactly.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void eachScreenLoadsItsStoredEntryOrTheSite() throws Exception {
        // Listed in the order of the config entries, so sections.get(i) is the screen for entry i.
        List<Class<? extends Activity>> sections = Arrays.asList(OnlineEdu.class, ClassTrial.class, AptitudeTest.class, EducationCorner.class);
        for (Class<? extends Activity> section : sections) {
            // With no config stored each screen falls back to AppConstants.onlineUrl.
            assertEquals(AppConstants.onlineUrl, shadowOf(web(open(section))).getLastLoadedUrl());
        }
        assertEquals(AppConstants.onlineUrl, shadowOf(web(open(MyCompany.class))).getLastLoadedUrl());

        try (FileReader reader = new FileReader("stubs/api/classes.json")) {
            new ConfigStore(RuntimeEnvironment.getApplication(), RuntimeEnvironment.getApplication().getString(R.string.app_name) + "pref")
                    .saveConfig(new Gson().fromJson(reader, ConfigResponse.class).getConfig());
        }
        for (int entry = 0; entry < 4; entry++) {
            // Each screen loads the URL of its own entry, exactly as the stub file gives it.
            assertEquals("{base}section.html?entry=" + entry, shadowOf(web(open(sections.get(entry)))).getLastLoadedUrl());
        }
        TestSupport.offline();
        // Without a network MyCompany loads the offline page instead.
        assertEquals(AppConstants.offlineUrl, shadowOf(web(open(MyCompany.class))).getLastLoadedUrl());
    }

    @Test
    public void loaderFollowsTheSettingAndAFinishedPageHidesIt() throws Exception {
        for (Class<? extends Activity> screen : SCREENS) {
            // With the preferences cleared the default setting shows a progress dialog until the
            // page finishes.
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().clear().commit();
            Activity activity = open(screen);
            ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertTrue(web(activity).getSettings().getJavaScriptEnabled());
            assertTrue(web(activity).getSettings().getDomStorageEnabled());
            client(activity).onPageFinished(web(activity), AppConstants.onlineUrl);
            assertFalse(dialog.isShowing());

            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                    .putString("pref_webview_loader_list", "pull").commit();
            activity = open(screen);
            SwipeRefreshLayout swipe = activity.findViewById(R.id.swipeContainer);
            assertTrue(swipe.isRefreshing());
            client(activity).onPageFinished(web(activity), AppConstants.onlineUrl);
            assertFalse(swipe.isRefreshing());

            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                    .putString("pref_webview_loader_list", "never").commit();
            // Clearing the dialog shadow makes sure a null below means this start opened no
            // dialog.
            ShadowDialog.reset();
            activity = open(screen);
            assertNull(ShadowDialog.getLatestDialog());
            swipe = activity.findViewById(R.id.swipeContainer);
            assertFalse(swipe.isRefreshing());

            // the pull gesture ends in an animation that only drawing advances: call its listener
            java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
            // The refresh listener reloads the web view once; the class name labels a failure.
            assertEquals(screen.getName(), 1, shadowOf(web(activity)).getReloadInvocations());
        }
    }

    @Test
    public void linksErrorsBackAndDownloads() {
        for (Class<? extends Activity> screen : SCREENS) {
            Activity activity = open(screen);
            WebView web = web(activity);
            WebViewClient client = client(activity);

            // tel: links return true and open the dialler; sms: links open a send intent.
            assertTrue(client.shouldOverrideUrlLoading(web, "tel:100"));
            assertEquals(Intent.ACTION_DIAL, next(activity).getAction());
            client.shouldOverrideUrlLoading(web, "sms:100");
            assertEquals(Intent.ACTION_SENDTO, next(activity).getAction());
            // A link prefixed with "[external]" opens the rest of the URL outside the app, even
            // behind the asset prefix, and leaves no loader showing.
            client.shouldOverrideUrlLoading(web, "[external]https://other.example/a");
            assertEquals("https://other.example/a", next(activity).getDataString());
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            client.shouldOverrideUrlLoading(web, "file:///android_asset/[external]https://other.example/b");
            assertEquals("https://other.example/b", next(activity).getDataString());
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            // the shown site and the assets stay inside, other sites open outside
            client.shouldOverrideUrlLoading(web, "https://other.example/c");
            assertEquals("https://other.example/c", next(activity).getDataString());
            client.shouldOverrideUrlLoading(web, AppConstants.onlineUrl + "page");
            assertEquals(AppConstants.onlineUrl + "page", shadowOf(web).getLastLoadedUrl());
            client.shouldOverrideUrlLoading(web, AppConstants.offlineUrl);
            assertEquals(AppConstants.offlineUrl, shadowOf(web).getLastLoadedUrl());
            // The two in-app URLs started nothing; only the load URL changed.
            assertNull(next(activity));

            // Any load error replaces the page with the bundled error page.
            client.onReceivedError(web, -2, "no network", AppConstants.onlineUrl);
            assertEquals("file:///android_asset/error.html", shadowOf(web).getLastLoadedUrl());

            // Back first goes back in the web view's history; only when there is none does it
            // finish the screen.
            shadowOf(web).setCanGoBack(true);
            activity.onBackPressed();
            assertEquals(1, shadowOf(web).getGoBackInvocations());
            assertFalse(activity.isFinishing());
            shadowOf(web).setCanGoBack(false);
            activity.onBackPressed();
            assertTrue(activity.isFinishing());

            // A download is handed to another app as an intent carrying the file URL.
            shadowOf(web).getDownloadListener().onDownloadStart("https://other.example/notes.pdf", "", "", "application/pdf", 1);
            assertEquals("https://other.example/notes.pdf", next(activity).getDataString());
        }
    }

    @Test
    public void theJavaScriptBridgeToastsSnacksVibratesAndNotifies() throws Exception {
        for (Class<? extends Activity> screen : SCREENS) {
            Activity activity = open(screen);
            bridge(activity, "showToast", "hello");
            assertEquals("hello", ShadowToast.getTextOfLatestToast());

            // The bridge method is named "snakBar"; idling lets the posted snackbar appear, and
            // the screen name in its text keeps screens apart.
            bridge(activity, "snakBar", "snack " + screen.getSimpleName());
            shadowOf(Looper.getMainLooper()).idle();
            View root = activity.getWindow().getDecorView();
            assertTrue(shows(root, "snack " + screen.getSimpleName()));

            bridge(activity, "vibrate", 250);
            assertEquals(250, shadowOf((Vibrator) activity.getSystemService(Activity.VIBRATOR_SERVICE)).getMilliseconds());

            // The notification goes out with id 1 and taps open the dashboard.
            bridge(activity, "newNotification", "Title " + screen.getSimpleName(), "Text");
            NotificationManager manager = (NotificationManager) activity.getSystemService(Activity.NOTIFICATION_SERVICE);
            Notification notification = shadowOf(manager).getNotification(1);
            assertEquals("Title " + screen.getSimpleName(), notification.extras.getString(Notification.EXTRA_TITLE));
            assertEquals("Text", notification.extras.getString(Notification.EXTRA_TEXT));
            assertEquals(NewChapters.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

            // The sound calls are checked only for completing without an exception.
            bridge(activity, "playSound");
            bridge(activity, "stopSound");
        }
    }

    @Test
    public void fileChooserOffersImagesAndTheCameraAndHandsTheResultToThePage() {
        for (Class<? extends Activity> screen : SCREENS) {
            Activity activity = open(screen);
            Uri[][] received = new Uri[1][];
            ValueCallback<Uri[]> callback = uris -> received[0] = uris;

            // Returning true tells the WebView the screen owns the callback; the chooser is
            // started with request code 1.
            assertTrue(shadowOf(web(activity)).getWebChromeClient().onShowFileChooser(web(activity), callback, null));
            org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals(1, started.requestCode);
            Intent chooser = started.intent;
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent content = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals("image/*", content.getType());
            // without a camera app the capture intent is offered as it is, with no file to write to
            assertFalse(((Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0]).hasExtra("output"));

            Uri picked = Uri.parse("content://media/external/images/media/7");
            // A picked image's URI is passed to the page's callback.
            shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
            assertEquals(picked, received[0][0]);
        }
        // Registering an app for IMAGE_CAPTURE makes the screen create a file and put its URI into
        // the capture intent as "output".
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new android.content.pm.ActivityInfo();
        camera.activityInfo.packageName = "camera.app";
        camera.activityInfo.name = "camera.app.Capture";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent("android.media.action.IMAGE_CAPTURE"), camera);
        for (Class<? extends Activity> screen : SCREENS) {
            Activity activity = open(screen);
            Uri[][] received = new Uri[1][];
            shadowOf(web(activity)).getWebChromeClient().onShowFileChooser(web(activity), uris -> received[0] = uris, null);
            Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
            Intent capture = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
            Uri photo = capture.getParcelableExtra("output");
            // A result with no data means the photo was taken, so the page receives the file URI
            // of the capture target.
            shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent());
            assertEquals("file:" + photo.getPath(), received[0][0].toString());
            // a cancelled chooser still answers the page, with nothing
            shadowOf(web(activity)).getWebChromeClient().onShowFileChooser(web(activity), uris -> received[0] = uris, null);
            // received is set to an empty array first, so a null afterwards proves the callback
            // ran with null after the cancel.
            received[0] = new Uri[0];
            shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
            assertNull(received[0]);
        }
    }

    @Test
    public void bottomBarAndNativeAd() {
        for (Class<? extends Activity> screen : SCREENS) {
            Activity activity = open(screen);
            // Idling lets the native ad load and fill the template before it is checked.
            shadowOf(Looper.getMainLooper()).idle();
            TemplateView template = activity.findViewById(R.id.my_template);
            assertEquals(View.VISIBLE, template.getVisibility());
            assertTrue(shows(template, "Sample ad"));

            // The ads button offers a video ad in exchange for two hours without ads; the
            // dashboard button finishes the screen.
            activity.findViewById(R.id.ll_ads).performClick();
            AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals("Watch a video ad and disable ads for 2 hours", shadowOf(offer).getTitle().toString());
            activity.findViewById(R.id.ll_dahboard).performClick();
            assertTrue(activity.isFinishing());
        }
        // With ads disabled the template is hidden on every screen.
        new PrefsHelper(RuntimeEnvironment.getApplication()).putBoolean("Disabled", true);
        for (Class<? extends Activity> screen : SCREENS) {
            assertEquals(View.GONE, open(screen).findViewById(R.id.my_template).getVisibility());
        }
        new PrefsHelper(RuntimeEnvironment.getApplication()).putBoolean("Disabled", false);
        // With ads enabled again but no network the template stays hidden too.
        TestSupport.offline();
        for (Class<? extends Activity> screen : SCREENS) {
            assertEquals(View.GONE, open(screen).findViewById(R.id.my_template).getVisibility());
        }
    }
}
