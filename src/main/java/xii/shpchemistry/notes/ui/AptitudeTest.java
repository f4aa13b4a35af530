/*
 * Shows a web page in a WebView inside an activity, with a loader (a pull-to-refresh spinner, a
 * progress dialog or nothing) chosen by a preference, plus a native ad and an offer of a rewarded
 * ad that turns ads off. onCreate reads the settings, wires the download listener, the chrome
 * client for file picking and PageWebViewClient, then loads either the configured URL or a
 * fallback. Each navigation passes through shouldOverrideUrlLoading, which shows the loader and
 * sends dial, SMS, "[external]" and other-host links to outside apps, while onPageFinished hides
 * the loader. The file chooser keeps a callback in a field that onActivityResult later answers
 * with the picked or photographed image. When the JavaScript preference is on, page scripts reach
 * the activity through WebAppInterface.
 */
package xii.shpchemistry.notes.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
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
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.material.snackbar.Snackbar;

import common.AppConstants;
import common.ConfigChecker;
import common.FilePathResolver;
import common.NetworkUtils;
import common.PrefsHelper;

import storage.ConfigStore;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import xii.shpchemistry.notes.NewChapters;
import xii.shpchemistry.notes.R;

public class AptitudeTest extends AppCompatActivity implements View.OnClickListener {
    /**
     * Stores the "Disabled" and "startTime" keys; the reward listener writes them, and
     * offerAdFreeReward and loadNativeAd read "Disabled" to decide whether ads run.
     */
    PrefsHelper settings;
    /**
     * onCreate assigns this twice, so the dialog in use is the second one, with the "Please wait
     * Loading..." message.
     */
    public ProgressDialog progressDialog;
    LinearLayout dashboardLayout;
    LinearLayout adsLayout;
    private RewardedAd rewardedAd;
    public NotificationManager notificationManager;

    /**
     * Answered in onActivityResult for request code 2 with a single file URI.
     */
    private ValueCallback<Uri> uploadMessage;
    /**
     * Pending answer to the page's file input; set by onShowFileChooser and answered and cleared
     * by onActivityResult for request code 1.
     */
    private ValueCallback<Uri[]> filePathCallback;
    /**
     * A "file:" URI string for the photo the camera is asked to write; used when the camera result
     * carries no data URI.
     */
    private String cameraPhotoPath;

    private SharedPreferences preferences;
    /**
     * One of "pull", "dialog" or "never"; any other value shows no loader and logs nothing.
     */
    public String loaderMode;
    public WebView webView;
    public SwipeRefreshLayout swipeRefreshLayout;
    TemplateView nativeAdView;

    @SuppressLint({"SetJavaScriptEnabled", "InlinedApi"})
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aptitudetest);
        // WebView options come from the default shared preferences, which are separate from the
        // store behind PrefsHelper.
        this.preferences = PreferenceManager.getDefaultSharedPreferences(this);
        nativeAdView = findViewById(R.id.my_template);
        this.dashboardLayout=findViewById(R.id.ll_dahboard);
        this.adsLayout=findViewById(R.id.ll_ads);

        settings = new PrefsHelper(this);
        // Must run after settings is set on the line above, because loadNativeAd reads the
        // "Disabled" flag through it.
        loadNativeAd();

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading");
        this.webView = findViewById(R.id.webView);
        this.swipeRefreshLayout = findViewById(R.id.swipeContainer);

        this.swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                webView.reload();
            }
        });
        this.swipeRefreshLayout.setColorSchemeResources(
                android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light
        );

        final WebSettings webSettings = this.webView.getSettings();

        // Both WebView preferences default to true, so cache setup and JavaScript are on unless a
        // user has turned them off.
        if (this.preferences.getBoolean("pref_webview_cache", true)) {
            this.configureCache();
        }

        if (this.preferences.getBoolean("pref_webview_javascript", true)) {
            webSettings.setJavaScriptEnabled(true);
            // Page scripts call the bridge by the name "WebAppInterface"; with JavaScript off, no
            // bridge is added.
            webView.addJavascriptInterface(new WebAppInterface(this), "WebAppInterface");
        }

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait Loading...");
        this.loaderMode = this.preferences.getString("pref_webview_loader_list", "dialog");
        // The loader starts before the first page load; PageWebViewClient.onPageFinished turns off
        // whichever one was started.
        if (this.loaderMode.equals("pull")) {
            this.swipeRefreshLayout.setRefreshing(true);

        } else if (this.loaderMode.equals("dialog")) {
            this.progressDialog.show();
        } else if (this.loaderMode.equals("never")) {
            Log.d("WebView", "No Loader selected");
        }

        this.webView.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {

                // Download the file.
                Intent myIntent = new Intent(Intent.ACTION_VIEW);
                myIntent.setData(Uri.parse(url));
                // Downloads are not saved here; the URL goes to whatever app handles ACTION_VIEW
                // for it.
                startActivity(myIntent);

            }
        });

        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.getSettings().setAllowFileAccess(true);

        if (ConfigChecker.isConfigured(this)) {
            ConfigStore cs2 = new ConfigStore(this.getApplicationContext(), getString(R.string.app_name) + "pref");
            // A configured app loads the URL of the entry at index 2 (the third) of the stored
            // config list.
            webView.loadUrl(cs2.getConfig().get(2).getUrl());


        } else {
            webView.loadUrl(AppConstants.onlineUrl);
        }
        this.webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(final WebView view, final int progress) {

                super.onProgressChanged(view, progress);
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, android.webkit.JsResult result) {
                Log.d("LogTag", message);
                result.confirm();
                return true;
            }

            @SuppressWarnings("all")
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                // A chooser left open from earlier is answered with null before it is replaced,
                // since the WebView waits for one answer per chooser.
                if (AptitudeTest.this.filePathCallback != null) {
                    AptitudeTest.this.filePathCallback.onReceiveValue(null);
                }
                AptitudeTest.this.filePathCallback = filePathCallback;
                final Intent contentSelection = new Intent(Intent.ACTION_GET_CONTENT);
                contentSelection.addCategory(Intent.CATEGORY_OPENABLE);
                contentSelection.setType("image/*");
                Intent[] intents = createCameraIntents();
                // The chooser offers the image content picker plus any camera intent as extra
                // choices; request code 1 ties the result to onActivityResult.
                Intent contentSelectionIntent = new Intent(Intent.ACTION_CHOOSER);
                contentSelectionIntent.putExtra(Intent.EXTRA_INTENT, contentSelection);
                contentSelectionIntent.putExtra(Intent.EXTRA_TITLE, "Select Fuente");
                contentSelectionIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents);
                startActivityForResult(contentSelectionIntent, 1);

                return true;
            }

            // Returns one camera intent when a camera app resolves and a photo file was made,
            // otherwise an empty array, so the chooser then offers only the content picker.
            private Intent[] createCameraIntents() {
                Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                if (takePhotoIntent.resolveActivity(AptitudeTest.this.getPackageManager()) != null) {
                    File photoFile = null;
                    try {
                        photoFile = createPhotoFile();
                        // This puts cameraPhotoPath as it stands before the new path is set
                        // further down.
                        takePhotoIntent.putExtra("PhotoPath", cameraPhotoPath);
                    } catch (IOException ex) {
                        Log.e("FragmentWeb", "Unable to create Image File", ex);
                    }
                    if (photoFile != null) {
                        // Kept so that onActivityResult can return this photo when the camera
                        // sends back no data.
                        cameraPhotoPath = "file:" + photoFile.getAbsolutePath();
                        takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                                Uri.fromFile(photoFile));
                    } else {
                        takePhotoIntent = null;
                    }
                }
                if (takePhotoIntent != null) {
                    return new Intent[]{takePhotoIntent};
                } else {
                    return new Intent[0];
                }
            }

        });

        this.webView.setWebViewClient(new PageWebViewClient());
        this.dashboardLayout.setOnClickListener(this);
        this.adsLayout.setOnClickListener(this);

    }

    /**
     * The name is "JPEG_", then a yyyyMMdd_HHmmss timestamp and "_", and createTempFile adds
     * unique characters before ".jpg"; the file goes in the public Pictures directory, and an
     * IOException reaches createCameraIntents, which logs it.
     */
    private File createPhotoFile() throws IOException {

        @SuppressLint("SimpleDateFormat")
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES);
        return File.createTempFile(imageFileName, ".jpg", storageDir);
    }


    /**
     * Checks for a network first, then the "Disabled" flag. Only when online and not already
     * ad-free does it ask the user; "Yes" shows the progress dialog, loads a rewarded ad and shows
     * it as soon as it loads.
     */
    private void offerAdFreeReward() {

        if (NetworkUtils.isOnline(this)) {
            if (!this.settings.getBoolean("Disabled")) {
                new AlertDialog.Builder(this)
                        .setTitle("Watch a video ad and disable ads for 2 hours").setCancelable(false)
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                progressDialog.show();

                                RewardedAd.load(AptitudeTest.this,
                                        getString(R.string.rewards_ad_unit_id),
                                        new AdRequest.Builder().build(),
                                        new RewardedAdLoadCallback() {
                                            @Override
                                            public void onAdFailedToLoad(LoadAdError adError) {
                                                // Handle the error.
                                                Log.e("SIDADMOB", "onAdFailedToLoad");
                                                // Dismissed on failure too, or the dialog would stay
                                                // over the page.
                                                progressDialog.dismiss();

                                            }

                                            @Override
                                            public void onAdLoaded(RewardedAd rewardedAd) {
                                                progressDialog.dismiss();
                                                AptitudeTest.this.rewardedAd = rewardedAd;
                                                Log.e("SIDADMOB", "onAdLoaded");
                                                AptitudeTest.this.rewardedAd.show(AptitudeTest.this,
                                                        new OnUserEarnedRewardListener() {
                                                            @Override
                                                            public void onUserEarnedReward(RewardItem rewardItem) {
                                                                // Handle the reward.
                                                                long t = (new Date()).getTime() + (7200000L);
                                                                settings.putLong("startTime", t);
                                                                settings.putBoolean("Disabled", true);
                                                                Toast.makeText(AptitudeTest.this, "great You got 2 hour adsfree", Toast.LENGTH_SHORT).show();
                                                            }
                                                        });
                                            }
                                        });
                            }

                        }).setNegativeButton("No", null).show();
            } else {
                Toast.makeText(this, getResources().getString(R.string.enjoy_full_app), Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getResources().getString(R.string.connect_to_internet), Toast.LENGTH_LONG).show();
        }
    }


    private void configureCache() {
        // The second setCacheMode call overrides the first, so the mode left in force is
        // LOAD_DEFAULT.
        this.webView.getSettings().setDomStorageEnabled(true);
        this.webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ONLY);
        this.webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
    }

    /**
     * Drives the loader and decides where each link opens; all navigation goes through here
     * because shouldOverrideUrlLoading returns true in every case.
     */
    private class PageWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(final WebView view, final String url) {

            // Hides both loaders whatever loaderMode is, since either may have been started.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (AptitudeTest.this.swipeRefreshLayout.isRefreshing()) {
                AptitudeTest.this.swipeRefreshLayout.setRefreshing(false);
            }
        }

        @Override
        public void onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl) {
            // Any load error replaces the page with the bundled asset page named by the error_page
            // string.
            AptitudeTest.this.webView.loadUrl("file:///android_asset/" + getString(R.string.error_page));
        }

        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, final String url) {

            // The loader appears before the link is examined; branches that open the link outside
            // call onPageFinished themselves to hide it, since no page loads here.
            if (AptitudeTest.this.loaderMode.equals("pull")) {
                AptitudeTest.this.swipeRefreshLayout.setRefreshing(true);
            } else if (AptitudeTest.this.loaderMode.equals("dialog")) {
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }
            } else if (AptitudeTest.this.loaderMode.equals("never")) {
                Log.d("WebView", "No Loader selected");
            }

            // Dial and SMS links open the matching app, then the current page reloads.
            if ((url != null) && url.startsWith("tel:")) {
                final Intent phoneIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                AptitudeTest.this.startActivity(phoneIntent);
                view.reload();
                return true;
            } else if ((url != null) && url.startsWith("sms:")) {
                final Intent smsIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                AptitudeTest.this.startActivity(smsIntent);
                view.reload();
                return true;
            } else if ((url != null) && url.startsWith("[external]http")) {
                // A link prefixed "[external]" is opened outside with the prefix cut off, so
                // "[external]https..." becomes "https...".
                final String realURL = url.replace("[external]", "");
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(realURL));
                view.getContext().startActivity(intent);
                onPageFinished(view, url);
                return true;
            } else if ((url != null) && url.startsWith("file:///android_asset/[external]http")) {
                // A relative "[external]" link in a bundled asset page resolves against the asset
                // path, so that longer prefix is cut off instead.
                final String realURL = url.replace("file:///android_asset/[external]", "");
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(realURL));
                view.getContext().startActivity(intent);
                onPageFinished(view, url);
            } else if ((url != null) && !url.startsWith("file:///android_asset/") && !isShownSite(view, url)) {
                // other sites open outside, away from the JavaScript bridge and the file access
                try {
                    view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    Log.e("WebView", "No activity to open " + url, e);
                }
                // No page loads in this WebView, so the loader is hidden here.
                onPageFinished(view, url);
            } else {
                // Bundled asset pages and links to the host now shown load in this WebView, and
                // the loader stays up until onPageFinished.
                view.loadUrl(url);
            }
            return true;
        }

        // a link to the site of the page that is shown
        private boolean isShownSite(WebView view, String url) {
            String host = Uri.parse(url).getHost();
            // Hosts compare case-insensitively. With no page loaded yet, getUrl gives null,
            // String.valueOf makes that "null", which parses with no host, so nothing counts as
            // the shown site.
            return host != null && host.equalsIgnoreCase(Uri.parse(String.valueOf(view.getUrl())).getHost());
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Uri[] results = null;
        // Runs before the result-code check, so any non-OK result for request 1 answers the page
        // with null.
        if (resultCode != RESULT_OK && requestCode == 1 && filePathCallback != null) {
            // a cancelled chooser still answers the page, so that its file input works again
            filePathCallback.onReceiveValue(null);
            filePathCallback = null;
        }

        if (resultCode == RESULT_OK) {
            if (requestCode == 2) {

                if (null == data.getData()) {
                    uploadMessage.onReceiveValue((Uri) null);
                } else {
                    String filePath = FilePathResolver.getPath(this, data.getData());
                    // The resolved path is wrapped as a "file:" URI for the older single-file
                    // callback.
                    Uri p = Uri.fromFile(new File(filePath));
                    uploadMessage.onReceiveValue(p);

                }
            } else if (requestCode == 1) {
                if (resultCode == RESULT_OK) {
                    // A camera capture writes to the EXTRA_OUTPUT file and may send no data URI,
                    // so the saved cameraPhotoPath is returned; if that is null too, results stays
                    // null.
                    if (data == null || data.getData() == null) {


                        if (cameraPhotoPath != null) {
                            results = new Uri[]{Uri.parse(cameraPhotoPath)};
                        }

                    } else {
                        String dataString = data.getDataString();

                        if (dataString != null) {
                            results = new Uri[]{Uri.parse(dataString)};
                        }
                    }
                }


                // results can still be null here, which the WebView takes as no file chosen.
                filePathCallback.onReceiveValue(results);
            }
            // Both callbacks are cleared after any OK result, so a later result cannot answer them
            // a second time.
            uploadMessage = null;
            filePathCallback = null;

        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // Back walks the WebView history first and leaves the activity only when there is no page
        // to go back to.
        if (this.webView.canGoBack()) {
            this.webView.goBack();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing and resuming the WebView with the activity stops and restarts its page work
        // while the activity is hidden.
        this.webView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        this.webView.onResume();
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View view) {
        // The dashboard row closes this activity; the ads row offers the ad-free reward.
        switch (view.getId()) {
            case R.id.ll_dahboard:
                finish();
                break;

            case R.id.ll_ads:
                offerAdFreeReward();
                break;


            default:
                break;
        }
    }

    /**
     * The ad view hides when offline or when "Disabled" is set. The loader is built in both online
     * cases, but it only requests an ad when ads are enabled, and a loaded ad is passed to the
     * template view.
     */
    private void loadNativeAd() {
        if (NetworkUtils.isOnline(this)) {
            nativeAdView.setVisibility(View.VISIBLE);
            AdLoader adLoader = new AdLoader.Builder(this, getResources().getString(R.string.native_ad_unit_id))
                    .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                        @Override
                        public void onNativeAdLoaded(NativeAd nativeAd) {

                            nativeAdView.setNativeAd(nativeAd);


                        }
                    })
                    .build();
            if (!settings.getBoolean("Disabled")) {
                adLoader.loadAd(new AdRequest.Builder().build());
            } else {
                nativeAdView.setVisibility(View.GONE);
            }
        } else {
            nativeAdView.setVisibility(View.GONE);
        }
    }


    public class WebAppInterface {
        Context context;

        WebAppInterface(Context c) {
            context = c;
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public void playSound() {

        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public void stopSound() {

        }


        /**
         * Show a toast from the web page
         */
        @JavascriptInterface
        public void showToast(String toast) {
            // Uses the context given at construction, which onCreate passes as the activity.
            Toast.makeText(context, toast, Toast.LENGTH_SHORT).show();
        }

        /**
         * Show a snack bar
         */
        @JavascriptInterface
        public void snakBar(String str) {
            // Anchored to the activity's WebView; the "Action" button has a null listener, so
            // tapping it does nothing beyond the bar's default handling.
            Snackbar.make(AptitudeTest.this.webView, str, Snackbar.LENGTH_LONG)
                    .setAction("Action", null).show();
        }

        @JavascriptInterface
        public void vibrate(int m) {
            Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            v.vibrate(m);

        }


        @JavascriptInterface
        public void newNotification(String title, String message) {

            notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            Intent intent = new Intent(AptitudeTest.this, NewChapters.class);
            PendingIntent pendingIntent = PendingIntent.getActivity(AptitudeTest.this, 0, intent, 0);

            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(AptitudeTest.this)
                    .setSmallIcon(R.drawable.default_icon)
                    .setContentTitle(title)
                    .setStyle(new NotificationCompat.BigTextStyle()
                            .bigText(message))
                    .setContentText(message);
            mBuilder.setContentIntent(pendingIntent);
            notificationManager.notify(1, mBuilder.build());

        }


    }
}
