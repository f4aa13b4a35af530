/*
 * Hosts the app's web content in a WebView, loading the online start page when the device is
 * connected and the bundled offline page otherwise. onCreate reads the default SharedPreferences
 * to decide web caching, JavaScript with its JsBridge, and which loader to show: a pull-to-refresh
 * spinner, a progress dialog or none. CompanyWebViewClient shows that loader on each navigation
 * and routes special links, and onPageFinished hides it. Web file inputs go through
 * onShowFileChooser, which stores filePathCallback and cameraPhotoPath so that onActivityResult
 * can later answer with the chosen or captured image. A native ad fills the template view, and a
 * watched rewarded ad sets the shared "Disabled" flag that ad-loading code checks.
 */
package xii.shpchemistry.notes;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import common.AppConstants;
import common.FilePathResolver;
import common.NetworkUtils;
import common.PrefsHelper;

public class MyCompany extends androidx.appcompat.app.AppCompatActivity implements View.OnClickListener {

    public WebView webView;
    public SwipeRefreshLayout swipeRefresh;
    /**
     * Default SharedPreferences holding the pref_webview_* settings, each read once in onCreate.
     */
    private SharedPreferences preferences;
    /**
     * Read once in onCreate with "dialog" as the default. CompanyWebViewClient compares it against
     * "pull", "dialog" and "never", and any other value shows no loader.
     */
    public String loaderMode;
    /**
     * Shared by the page loader and the rewarded-ad load, so a dismiss on either path closes the
     * dialog whichever path opened it.
     */
    public ProgressDialog loadingDialog;
    public NotificationManager notificationManager;
    LinearLayout dashboardButton, adsButton;
    TemplateView nativeAdView;
    /**
     * Holds the "Disabled" flag and the "startTime" value written when a rewarded ad is earned.
     */
    PrefsHelper adPrefs;
    private RewardedAd rewardedAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        nativeAdView = findViewById(R.id.my_template);
        dashboardButton = findViewById(R.id.ll_dahboard);
        adsButton = findViewById(R.id.ll_ads);
        adPrefs = new PrefsHelper(this);
        // Needs nativeAdView, found above, and runs before any WebView setup.
        loadNativeAd();

        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage("Loading");
        webView = (WebView) findViewById(R.id.webView);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipeContainer);

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reloads whatever page is current; the spinner is stopped in onPageFinished.
                webView.reload();
            }
        });
        swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        WebSettings webSettings = webView.getSettings();

        // 1. Cache setting
        boolean webViewCache = preferences.getBoolean("pref_webview_cache", true);
        // Caching stays on when the preference was never set.
        if (webViewCache) {
            // Enable caching of web pages for 'offline experience'
            enableWebCache();
        }

        // Enable JavaScript support
        boolean webViewJavaScript = preferences.getBoolean("pref_webview_javascript", true);

        // 2. Enable android & web interaction for mutual communication
        if (webViewJavaScript) {
            webSettings.setJavaScriptEnabled(true);
            // Page scripts reach the JsBridge methods through the JavaScript global
            // WebAppInterface. When the JavaScript preference is off, the bridge is not added at
            // all.
            webView.addJavascriptInterface(new JsBridge(this), "WebAppInterface");
        }

        // 3. Loader - Displays default on Page load
        loadingDialog = new ProgressDialog(this);
        // This dialog replaces the one created earlier in onCreate, so this message is the one
        // shown.
        loadingDialog.setMessage("Please wait Loading...");

        // The loader shown here covers the first page load started below, and onPageFinished
        // clears it.
        loaderMode = preferences.getString("pref_webview_loader_list", "dialog");

        if (loaderMode.equals("pull")) {
            swipeRefresh.setRefreshing(true);
        } else if (loaderMode.equals("dialog")) {
            loadingDialog.show();
        } else if (loaderMode.equals("never")) {
            Log.d("WebView", "No Loader selected");
        }


        // 4. Download listener
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String s, String s1, String s2, String s3, long l) {
                // Downloads are handed to whatever app handles ACTION_VIEW for the URL. The user
                // agent, content disposition, MIME type and length arguments are not used.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(s));
                startActivity(intent);
            }
        });

        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        // 5. Load web pages
        webView.getSettings().setAllowFileAccess(true);

        // Connectivity is checked only here, so the choice between the online and the offline
        // start page holds until the activity is created again.
        if (NetworkUtils.isOnline(this))
            webView.loadUrl(AppConstants.onlineUrl);
        else
            webView.loadUrl(AppConstants.offlineUrl);

        // 7. File upload/select
        webView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                super.onProgressChanged(view, progress);
            }

            // Alerts are logged and confirmed at once. Returning true tells the WebView that no
            // dialog is needed, so the page's alert call returns immediately.
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                Log.d("LogTag", message);
                result.confirm();
                return true;
            }

            // Keeps only one pending callback: an earlier unanswered one is first answered with
            // null so that its file input is released. The chooser offers image picking plus a
            // camera entry, and request code 1 routes the result to onActivityResult.
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePath, FileChooserParams fileChooserParams) {
                // Double check that we don't have any existing callbacks
                if (filePathCallback != null) {
                    filePathCallback.onReceiveValue(null);
                }
                filePathCallback = filePath;

                // Set up the take picture intent
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // A target file is only attempted when some app can handle the capture intent.
                if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                    // Create the File where the photo should go
                    File photoFile = null;
                    try {
                        photoFile = createImageFile();
                        takePictureIntent.putExtra("PhotoPath", cameraPhotoPath);
                    } catch (IOException ex) {
                        // Error occurred while creating the File
                        Log.e("FragmentWeb", "Unable to create Image File", ex);
                    }
                    if (photoFile != null) {
                        // The "file:" prefix makes Uri.parse in onActivityResult yield a file URI,
                        // since camera results arrive without data.
                        cameraPhotoPath = "file:" + photoFile.getAbsolutePath();
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                                Uri.fromFile(photoFile));
                    } else {
                        // Without a target file the camera entry is dropped, leaving only the
                        // content picker.
                        takePictureIntent = null;
                    }
                }

                // Set up the intent to get an existing image
                Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
                contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
                contentSelectionIntent.setType("image/*");

                // Set up the intents for the Intent chooser
                Intent[] intentArray;
                if (takePictureIntent != null) {
                    intentArray = new Intent[]{takePictureIntent};
                } else {
                    intentArray = new Intent[0];
                }

                Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
                chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
                chooserIntent.putExtra(Intent.EXTRA_TITLE, "Select Fuente");
                // The camera intent goes in as an extra choice beside the content picker, which is
                // set as EXTRA_INTENT.
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);

                startActivityForResult(chooserIntent, 1);

                // Returning true commits the activity to answering filePathCallback, which
                // onActivityResult does for request code 1.
                return true;
            }


        });

        // 8. Enable clicking on page links & other fixes
        webView.setWebViewClient(new CompanyWebViewClient());

        // On Click Listeners
        dashboardButton.setOnClickListener(this);
        adsButton.setOnClickListener(this);
    }

    // native ad
    private void loadNativeAd() {
        // There are three outcomes. Offline hides the template. Online with ads enabled loads one
        // native ad into it. Online with the "Disabled" flag set hides it after the loader is
        // built.
        if (NetworkUtils.isOnline(this)) {
            nativeAdView.setVisibility(View.VISIBLE);
            AdLoader adLoader = new AdLoader.Builder(this, getString(R.string.native_ad_unit_id))
                    .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                        @Override
                        public void onNativeAdLoaded(NativeAd nativeAd) {
                            nativeAdView.setNativeAd(nativeAd);
                        }
                    }).build();
            if (!adPrefs.getBoolean("Disabled"))
                adLoader.loadAd(new AdRequest.Builder().build());
            else
                nativeAdView.setVisibility(View.GONE);
        } else {
            nativeAdView.setVisibility(View.GONE);
        }
    }

    /**
     * Offers the rewarded ad only when the device is online and ads are not already disabled;
     * otherwise a toast names which of the two cases applies.
     */
    private void showRewardAdDialog() {
        if (NetworkUtils.isOnline(this)) {
            if (!adPrefs.getBoolean("Disabled"))
                new AlertDialog.Builder(this)
                        .setTitle("Watch a video ad and disable ads for 2 hours")
                        .setCancelable(false)
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {

                                // The dialog stays up until the load callback dismisses it, on
                                // success or on failure.
                                loadingDialog.show();
                                RewardedAd.load(MyCompany.this, getString(R.string.rewards_ad_unit_id),
                                        new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
                                            @Override
                                            public void onAdFailedToLoad(LoadAdError adError) {
                                                Log.e("SIDADMOB", "onAdFailedToLoad");
                                                loadingDialog.dismiss();
                                            }

                                            @Override
                                            public void onAdLoaded(RewardedAd ad) {
                                                loadingDialog.dismiss();
                                                rewardedAd = ad;
                                                Log.e("SIDADMOB", "onAdLoaded");
                                                // The ad is shown as soon as it loads, and the
                                                // reward listener runs only if the user earns the
                                                // reward.
                                                rewardedAd.show(MyCompany.this, new OnUserEarnedRewardListener() {
                                                    @Override
                                                    public void onUserEarnedReward(RewardItem rewardItem) {
                                                        // Two hours in milliseconds: 60*60*1000*2 =
                                                        // 7,200,000, within int range before it is added to
                                                        // the long time, so the result is the moment the
                                                        // ad-free period ends.
                                                        long adFreeUntil = new Date().getTime() + (60 * 60 * 1000 * 2);
                                                        // Despite its key, "startTime" holds that end time.
                                                        // With "Disabled" set, loadNativeAd and
                                                        // IndexActivity skip their ad requests.
                                                        adPrefs.putLong("startTime", adFreeUntil);
                                                        adPrefs.putBoolean("Disabled", true);
                                                        Toast.makeText(MyCompany.this, "great You got 2 hour adsfree", Toast.LENGTH_SHORT).show();
                                                    }
                                                });

                                            }
                                        });

                            }

                        })

                        .setNegativeButton("No", null)
                        .show();
            else
                Toast.makeText(MyCompany.this, getResources().getString(R.string.enjoy_full_app), Toast.LENGTH_LONG).show();
        } else
            Toast.makeText(MyCompany.this, getResources().getString(R.string.connect_to_internet), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onClick(View v) {
        // The dashboard button finishes this activity, returning to the screen that opened it. The
        // ads button opens the reward offer.
        switch (v.getId()) {
            case R.id.ll_dahboard:
                finish();
                break;
            case R.id.ll_ads:
                showRewardAdDialog();
                break;
        }
    }

    // Methods callable from the page's JavaScript
    public class JsBridge {

        /**
         * Used only for toasts; the other bridge methods use the enclosing activity instead.
         */
        Context context;

        JsBridge(Context context) {
            this.context = context;
        }

        @JavascriptInterface
        public void showToast(String msg) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }

        @JavascriptInterface
        public void snakBar(String msg) {
            Snackbar.make(webView, msg, Snackbar.LENGTH_LONG)
                    .setAction("Action", null).show();
        }

        @JavascriptInterface
        public void vibrate(int ms) {
            // The int milliseconds passed from the page are widened to the long that vibrate
            // takes.
            Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            v.vibrate(ms);
        }

        @JavascriptInterface
        public void newNotification(String title, String mText) {
            // Every call posts under the same id, 1, so a new notification replaces the previous
            // one instead of stacking.
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Tapping the notification opens NewChapters, with request code 0 and flags 0 reused
            // on every call.
            PendingIntent pendingIntent = PendingIntent.getActivity(MyCompany.this, 0, new Intent(MyCompany.this, NewChapters.class), 0);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(MyCompany.this);
            builder
                    .setSmallIcon(R.drawable.default_icon)
                    .setContentTitle(title)
                    .setStyle(new NotificationCompat.BigTextStyle()
                            .bigText(mText))
                    .setContentText(mText)
                    .setContentIntent(pendingIntent);

            Notification notification = builder.build();
            notificationManager.notify(1, notification);
        }

        @JavascriptInterface
        public void playSound() {
        }

        @JavascriptInterface
        public void stopSound() {
        }

    }

    // Shows the loader while pages load and handles special links
    private class CompanyWebViewClient extends WebViewClient {

        /**
         * Every navigation first shows the loader for the chosen mode, then is routed by URL
         * prefix. tel: and sms: open the dialer or the messaging app. An "[external]" marker, bare
         * or after the asset prefix, is stripped and the rest is opened outside. URLs accepted by
         * isAppUrl load in this WebView, and anything else goes to another app. The final return
         * true means the WebView never navigates on its own.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            if (loaderMode.equals("pull")) {
                swipeRefresh.setRefreshing(true);
            } else if (loaderMode.equals("dialog")) {
                if (!loadingDialog.isShowing())
                    loadingDialog.show();
            } else if (loaderMode.equals("never")) {
                Log.d("WebView", "No Loader selected");
            }
            if (url != null && url.startsWith("tel:")) {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                startActivity(intent);
                // The reload ends in onPageFinished, which hides the loader shown above even
                // though the page stays the same.
                view.reload();
                return true;
            } else if (url != null && url.startsWith("sms:")) {
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                startActivity(intent);
                view.reload();
                return true;
            } else if (url != null && url.startsWith("[external]http")) {
                // For example, "[external]https..." becomes the plain https URL, which another app
                // then opens.
                String newUrl0 = url.replace("[external]", "");
                view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(newUrl0)));
                // No page loads here, so onPageFinished is called directly to hide the loader.
                onPageFinished(view, url);
                return true;
            } else if (url != null && url.startsWith("file:///android_asset/[external]http")) {
                String newUrl0 = url.replace("file:///android_asset/[external]", "");
                view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(newUrl0)));
                // This branch has no return of its own and falls through to the final return true.
                onPageFinished(view, url);
            } else if (url == null || isAppUrl(url)) {
                // Loading explicitly is needed because the method returns true, which stops the
                // WebView from loading the URL itself.
                view.loadUrl(url);
            } else {
                try {
                    // A missing handler is only logged, and the page stays as it was.
                    view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    Log.e("WebView", "No activity to open " + url, e);
                }
                // Nothing loads in the WebView after an outside launch, so the loader is cleared
                // here rather than in onPageFinished.
                if (loadingDialog.isShowing())
                    loadingDialog.dismiss();
                if (swipeRefresh.isRefreshing()) {
                    swipeRefresh.setRefreshing(false);
                }
            }
            return true;
        }

        // Pages of the app's own site and its bundled assets stay inside the WebView
        private boolean isAppUrl(String url) {
            // Bundled asset URLs pass without being parsed.
            if (url.startsWith("file:///android_asset/")) {
                return true;
            }
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();
            String appHost = Uri.parse(AppConstants.onlineUrl).getHost();
            return appHost != null
                    && ("https".equalsIgnoreCase(scheme) || "http".equalsIgnoreCase(scheme))
                    && appHost.equalsIgnoreCase(uri.getHost());
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Hides both kinds of loader, whichever one the mode showed.
            if (loadingDialog.isShowing())
                loadingDialog.dismiss();

            if (swipeRefresh.isRefreshing()) {
                swipeRefresh.setRefreshing(false);
            }

        }

        /**
         * Any reported load error swaps in the bundled page named by the error_page string. That
         * load in turn reaches onPageFinished and clears the loader.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Handle error
            webView.loadUrl("file:///android_asset/" + getString(R.string.error_page));
        }
    }

    // Web cache enabling starts here
    private void enableWebCache() {
        // DOM storage lets pages keep localStorage data between visits.
        webView.getSettings().setDomStorageEnabled(true);   // enable HTML5 support
        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ONLY);
        // This mode is the one in effect, since it replaces the mode set on the line above.
        // LOAD_DEFAULT uses valid cache entries and otherwise the network.
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);  // load online by default
    }

    // ACTIVATE Back Key for previous page
    @Override
    public void onBackPressed() {
        // Back walks the WebView history first and leaves the activity only when there is none.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    // File upload/select result handling
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != RESULT_OK && requestCode == 1 && filePathCallback != null) {
            // a cancelled chooser still answers the page, so that its file input works again
            filePathCallback.onReceiveValue(null);
            // Clearing it keeps a later chooser from answering the same callback a second time.
            filePathCallback = null;
        }
        // On RESULT_OK both callback fields are cleared afterwards; any other result also goes to
        // the superclass.
        if (resultCode == RESULT_OK) {
            // Request code 2 turns the picked content URI into a file path through
            // FilePathResolver and answers the single-URI uploadMessage callback.
            if (requestCode == 2) {

                if (data.getData() != null) {
                    String filePath = FilePathResolver.getPath(MyCompany.this, data.getData());
                    Uri[] Upload = {Uri.fromFile(new File(filePath))};
                    uploadMessage.onReceiveValue(Upload[0]);
                } else {
                    uploadMessage.onReceiveValue(null);
                }

            } else if (requestCode == 1) {
                // Stays null when there is neither a photo path nor a data string, which the page
                // reads as no file chosen.
                Uri[] results = null;

                // Check that the response is a good one
                if (resultCode == RESULT_OK) {
                    // A camera capture writes to the EXTRA_OUTPUT file and returns no data URI, so
                    // the saved cameraPhotoPath is used instead.
                    if (data == null || data.getData() == null) {
                        // If there is not data, then we may have taken a photo
                        if (cameraPhotoPath != null) {
                            results = new Uri[]{Uri.parse(cameraPhotoPath)};
                        }
                    } else {
                        // A picked image comes back as a URI string that is passed to the page
                        // unchanged.
                        String dataString = data.getDataString();
                        if (dataString != null) {
                            results = new Uri[]{Uri.parse(dataString)};
                        }
                    }
                }

                filePathCallback.onReceiveValue(results);
            }


            // Both callbacks are dropped so that the next chooser starts fresh.
            uploadMessage = null;
            filePathCallback = null;
        } else
            super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Single-URI callback, read only for request code 2.
     */
    private ValueCallback<Uri> uploadMessage;
    /**
     * Set in onShowFileChooser; answered in onActivityResult or, if still pending, by the next
     * chooser.
     */
    private ValueCallback<Uri[]> filePathCallback;
    /**
     * The file: URI string of the most recent photo target, set before the chooser opens.
     */
    private String cameraPhotoPath;

    /**
     * Creates an empty file in the shared Pictures directory, named JPEG_ plus a yyyyMMdd_HHmmss
     * stamp, a random suffix from createTempFile and .jpg. It throws IOException if the file
     * cannot be created.
     */
    private File createImageFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES);
        File imageFile = File.createTempFile(imageFileName, ".jpg", storageDir);
        return imageFile;
    }

    // Go to background
    @Override
    public void onPause() {
        super.onPause();
        // Pauses the WebView's pausable work, such as animations, while the activity is in the
        // background; onResume undoes this.
        webView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
    }

}
