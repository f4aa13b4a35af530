/*
 * Shows a web page inside the app, with a native ad and an offer to watch a rewarded video in
 * exchange for two ad-free hours, recorded through PrefsHelper as the "Disabled" flag and a
 * "startTime" time in milliseconds. onCreate wires the views, loads the native ad and configures
 * the WebView from the default shared preferences (cache, JavaScript bridge and loader style). It
 * then loads either a stored config entry's URL or a fixed URL, and attaches a chrome client for
 * file inputs and a view client that routes links. A file input runs through onShowFileChooser,
 * which stores the page's callback and starts a chooser with request code 1; onActivityResult
 * later answers that callback. loaderType, progressDialog and swipeRefreshLayout are shared
 * between onCreate and the view client, which starts a loader on each link and hides it when a
 * page finishes.
 */
package xii.shpchemistry.notes.ui;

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

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.material.snackbar.Snackbar;

import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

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

public class OnlineEdu extends AppCompatActivity implements View.OnClickListener {
	/**
	 * Shown while a page loads in "dialog" mode and while a rewarded ad loads; onPageFinished and
	 * the ad load callbacks dismiss it.
	 */
	public ProgressDialog progressDialog;
	public NotificationManager notificationManager;
	public WebView webView;
	public SwipeRefreshLayout swipeRefreshLayout;
	/**
	 * Holds "pull", "dialog" or "never" from preferences (default "dialog"); any other value
	 * matches no branch, so no loader is shown.
	 */
	public String loaderType;
	LinearLayout dashboardLayout, adsLayout;
	TemplateView templateView;
	PrefsHelper prefsHelper;
	private SharedPreferences preferences;
	/**
	 * The page's pending file-input answer, set by onShowFileChooser and cleared by
	 * onActivityResult once a value has been sent.
	 */
	private ValueCallback<Uri[]> filePathCallback;
	/**
	 * A file: URI of the temp JPEG the camera writes to, used when the camera result carries no
	 * data.
	 */
	private String cameraPhotoPath;
	/**
	 * Single-URI callback answered for request code 2.
	 */
	private ValueCallback<Uri> uploadMessage;
	private RewardedAd rewardedAd;

	public OnlineEdu() {
	}

	private File createImageFile() throws IOException {
		// The prefix holds the current time to the second, and createTempFile adds a unique part
		// and ".jpg", so two calls in the same second still get separate files in the public
		// Pictures directory.
		String str = "JPEG_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + "_";
		return File.createTempFile(str, ".jpg", Environment.getExternalStoragePublicDirectory("Pictures"));
	}

	/**
	 * Offers the video only when online and ads are not already disabled; otherwise one of two
	 * toasts says why.
	 */
	private void showRewardedAdDialog() {
		if (NetworkUtils.isOnline(this)) {
			if (!prefsHelper.getBoolean("Disabled")) {
				new AlertDialog.Builder(this)
						.setTitle("Watch a video ad and disable ads for 2 hours").setCancelable(false)
						.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {

								// The dialog stays up until the load fails or succeeds, and both
								// callbacks dismiss it.
								progressDialog.show();
								RewardedAd.load(OnlineEdu.this, getString(R.string.rewards_ad_unit_id),
										new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
											@Override
											public void onAdFailedToLoad(LoadAdError loadAdError) {

												Log.e("SIDADMOB", "onAdFailedToLoad");
												progressDialog.dismiss();

											}

											@Override
											public void onAdLoaded(RewardedAd loadedAd) {

												progressDialog.dismiss();
												// The ad is shown as soon as it loads; the reward is
												// granted only in onUserEarnedReward, not on load or
												// close.
												rewardedAd = loadedAd;
												Log.e("SIDADMOB", "onAdLoaded");

												rewardedAd
														.show(OnlineEdu.this, new OnUserEarnedRewardListener() {
															@Override
															public void onUserEarnedReward(RewardItem rewardItem) {

																Date resumeFromCurrentTime = new Date();

																long resumeFromMillis = resumeFromCurrentTime.getTime();

																// ads stay off for two hours
																resumeFromMillis = resumeFromMillis + 7200000;
																// The stored value marks when ads may come back,
																// despite the key's name: 7200000 ms is 2 × 60 × 60
																// × 1000, so at 1,000,000 ms now it stores
																// 8,200,000.
																prefsHelper.putLong("startTime", resumeFromMillis);
																prefsHelper.putBoolean("Disabled", true);
																Toast.makeText(OnlineEdu.this, "great You got 2 hour adsfree",
																		Toast.LENGTH_SHORT).show();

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

	/**
	 * Turns on DOM storage; the cache mode ends as LOAD_DEFAULT, because the later setting
	 * replaces the earlier one.
	 */
	private void enableWebViewCache() {
		this.webView.getSettings().setDomStorageEnabled(true);
		this.webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ONLY);
		this.webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
	}

	/**
	 * The template is shown and an ad requested only when online and not disabled; in every other
	 * case the template is hidden.
	 */
	private void loadNativeAd() {
		if (NetworkUtils.isOnline(this)) {
			templateView.setVisibility(View.VISIBLE);
			AdLoader adLoader = new AdLoader.Builder(this, getResources().getString(R.string.native_ad_unit_id))
					.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
						@Override
						public void onNativeAdLoaded(NativeAd unifiedNativeAd) {

							// Fills the visible template when the ad arrives.
							templateView.setNativeAd(unifiedNativeAd);

						}
					}).build();

			if (!prefsHelper.getBoolean("Disabled")) {
				adLoader.loadAd(new AdRequest.Builder().build());
				return;
			}
		}
		templateView.setVisibility(View.GONE);
	}

	@Override
	public void onActivityResult(int i, int i2, Intent intent) {
		Uri[] uriArr = null;
		if (i2 != -1 && i == 1 && this.filePathCallback != null) {
			// a cancelled chooser still answers the page, so that its file input works again
			this.filePathCallback.onReceiveValue(null);
			this.filePathCallback = null;
		}
		// On success the pending callback is answered and both callbacks are cleared, so the next
		// chooser starts fresh; any OK result returns here without reaching super.
		if (i2 == -1) {
			if (i == 2) {
				if (intent.getData() != null) {
					// FilePathResolver turns the returned content URI into a file path, which is
					// wrapped as a file: URI.
					String path = FilePathResolver.getPath(this, intent.getData());
					this.uploadMessage.onReceiveValue(Uri.fromFile(new File(path)));
				} else {
					this.uploadMessage.onReceiveValue(null);
				}
			} else if (i == 1) {
				if (i2 == -1) {
					// A camera writing to the "output" file may return no data, so the saved photo
					// path is used; a picked file comes back as the intent's data.
					if (intent == null || intent.getData() == null) {
						String str = this.cameraPhotoPath;
						if (str != null) {
							uriArr = new Uri[]{Uri.parse(str)};
						}
					} else {
						String dataString = intent.getDataString();
						if (dataString != null) {
							uriArr = new Uri[]{Uri.parse(dataString)};
						}
					}
				}
				// uriArr stays null when neither source gives a URI, which WebView treats as no
				// file chosen.
				this.filePathCallback.onReceiveValue(uriArr);
			}
			this.uploadMessage = null;
			this.filePathCallback = null;
			return;
		}
		// Only results other than RESULT_OK reach super.
		super.onActivityResult(i, i2, intent);
	}

	@Override
	public void onBackPressed() {
		// Back moves through the WebView history first and leaves the screen only when there is
		// none.
		if (this.webView.canGoBack()) {
			this.webView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {

			case R.id.ll_ads:
				showRewardedAdDialog();
				break;

			case R.id.ll_dahboard:
				finish();
				break;
		}
	}

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);

		setContentView(R.layout.activity_onlineeducation);

		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		templateView = (TemplateView) findViewById(R.id.my_template);
		dashboardLayout = (LinearLayout) findViewById(R.id.ll_dahboard);
		adsLayout = (LinearLayout) findViewById(R.id.ll_ads);
		prefsHelper = new PrefsHelper(this);

		loadNativeAd();

		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("Loading");
		webView = (WebView) findViewById(R.id.webView);
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeContainer);
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {

				webView.reload();
			}
		});
		this.swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
				android.R.color.holo_orange_light, android.R.color.holo_red_light);
		WebSettings settings = this.webView.getSettings();
		// Both WebView preferences count as true when never set.
		if (this.preferences.getBoolean("pref_webview_cache", true)) {
			enableWebViewCache();
		}
		if (this.preferences.getBoolean("pref_webview_javascript", true)) {
			settings.setJavaScriptEnabled(true);
			// Page script reaches JsBridge's annotated methods under the name WebAppInterface.
			this.webView.addJavascriptInterface(new JsBridge(this), "WebAppInterface");
		}
		// This dialog replaces the one made above, so the loaders and the rewarded-ad flow show
		// "Please wait Loading...".
		this.progressDialog = new ProgressDialog(this);
		this.progressDialog.setMessage("Please wait Loading...");
		String string = this.preferences.getString("pref_webview_loader_list", "dialog");
		this.loaderType = string;
		if (string.equals("pull")) {
			this.swipeRefreshLayout.setRefreshing(true);
		} else if (this.loaderType.equals("dialog")) {
			this.progressDialog.show();
		} else if (this.loaderType.equals("never")) {
			Log.d("WebView", "No Loader selected");
		}
		this.webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String str, String str2, String str3, String str4, long j) {
				// A download is not saved here; its URL is handed to an app that can view it.
				Intent intent = new Intent("android.intent.action.VIEW");
				intent.setData(Uri.parse(str));
				OnlineEdu.this.startActivity(intent);
			}
		});
		this.webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		this.webView.getSettings().setAllowFileAccess(true);
		// With a stored config, the URL comes from entry entryIndex() of the ConfigStore named
		// after the app name plus "pref"; otherwise the fixed online URL is loaded.
		if (ConfigChecker.isConfigured(this)) {
			this.webView.loadUrl(new ConfigStore(getApplicationContext(), getString(R.string.app_name) + "pref").getConfig().get(entryIndex()).getUrl());
		} else {
			this.webView.loadUrl(AppConstants.onlineUrl);
		}
		this.webView.setWebChromeClient(new WebChromeClient() {
			// Returns a one-element array holding a camera intent aimed at a new temp file, or an
			// empty array when no camera app resolves or the file cannot be made.
			private Intent[] buildCaptureIntents() {
				Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
				if (intent.resolveActivity(OnlineEdu.this.getPackageManager()) != null) {
					File file = null;
					try {
						file = OnlineEdu.newImageFile(OnlineEdu.this);
						intent.putExtra("PhotoPath", OnlineEdu.getCameraPhotoPath(OnlineEdu.this));
					} catch (IOException e2) {
						Log.e("FragmentWeb", "Unable to create Image File", e2);
					}
					if (file != null) {
						// The path is saved so onActivityResult can use it when the camera returns
						// no data.
						OnlineEdu.setCameraPhotoPath(OnlineEdu.this, "file:" + file.getAbsolutePath());
						// The "output" extra tells the camera app where to write the full-size
						// image.
						intent.putExtra("output", Uri.fromFile(file));
					} else {
						intent = null;
					}
				}
				return intent != null ? new Intent[]{intent} : new Intent[0];
			}

			@Override
			public boolean onJsAlert(WebView webView, String str, String str2, JsResult jsResult) {
				Log.d("LogTag", str2);
				jsResult.confirm();
				return true;
			}

			@Override
			public void onProgressChanged(WebView webView, int i) {
				super.onProgressChanged(webView, i);
			}

			@Override
			public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> callback, FileChooserParams fileChooserParams) {
				if (OnlineEdu.getFilePathCallback(OnlineEdu.this) != null) {
					OnlineEdu.getFilePathCallback(OnlineEdu.this).onReceiveValue(null);
				}
				OnlineEdu.setFilePathCallback(OnlineEdu.this, callback);
				Intent intent = new Intent("android.intent.action.GET_CONTENT");
				intent.addCategory("android.intent.category.OPENABLE");
				intent.setType("image/*");
				Intent[] buildCaptureIntents = buildCaptureIntents();
				Intent intent2 = new Intent("android.intent.action.CHOOSER");
				intent2.putExtra("android.intent.extra.INTENT", intent);
				intent2.putExtra("android.intent.extra.TITLE", "Select Fuente");
				intent2.putExtra("android.intent.extra.INITIAL_INTENTS", buildCaptureIntents);
				OnlineEdu.this.startActivityForResult(intent2, 1);
				return true;
			}
		});
		webView.setWebViewClient(new LoaderWebViewClient());

		dashboardLayout.setOnClickListener(this);
		adsLayout.setOnClickListener(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		this.webView.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		this.webView.onResume();
	}

	/**
	 * Methods page script can call; WebView runs them on a background thread, not the UI thread.
	 */
	public class JsBridge {
		Context context;

		JsBridge(Context context) {
			this.context = context;
		}

		@JavascriptInterface
		public void newNotification(String str, String str2) {
			notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			Intent myIntent = new Intent(OnlineEdu.this, NewChapters.class);
			PendingIntent pendingIntent = PendingIntent.getActivity(OnlineEdu.this,
					0, myIntent,
					0);
			NotificationCompat.Builder builder = new NotificationCompat.Builder(OnlineEdu.this).setSmallIcon(R.drawable.default_icon).setContentTitle(str)
					.setStyle(new NotificationCompat.BigTextStyle().bigText(str2)).setContentText(str2);
			builder.setContentIntent(pendingIntent);
			OnlineEdu.this.notificationManager.notify(1, builder.build());
		}

		@JavascriptInterface
		public void playSound() {
		}

		@JavascriptInterface
		public void showToast(String str) {
			// Shows the page's text as a short toast.
			Toast.makeText(this.context, str, Toast.LENGTH_SHORT).show();
		}

		@JavascriptInterface
		public void snakBar(String str) {
			// The bar is anchored to the WebView and shows the page's text for the long duration.
			Snackbar.make(OnlineEdu.this.webView, str, Snackbar.LENGTH_LONG).setAction("Action", null).show();
		}

		@JavascriptInterface
		public void stopSound() {
		}

		@JavascriptInterface
		public void vibrate(int i) {
			((Vibrator) OnlineEdu.this.getSystemService(Context.VIBRATOR_SERVICE)).vibrate((long) i);
		}
	}

	/**
	 * Hides whichever loader is showing when a page finishes, and decides where each link opens.
	 */
	private class LoaderWebViewClient extends WebViewClient {
		private LoaderWebViewClient() {
		}

		@Override
		public void onPageFinished(WebView webView, String str) {
			if (OnlineEdu.this.progressDialog.isShowing()) {
				OnlineEdu.this.progressDialog.dismiss();
			}
			if (OnlineEdu.this.swipeRefreshLayout.isRefreshing()) {
				OnlineEdu.this.swipeRefreshLayout.setRefreshing(false);
			}
		}

		@Override
		public void onReceivedError(WebView webView, int i, String str, String str2) {
			// Any load error replaces the page with the bundled asset page named by
			// R.string.error_page.
			OnlineEdu.this.webView.loadUrl("file:///android_asset/" + OnlineEdu.this.getString(R.string.error_page));
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView webView, String str) {
			if (OnlineEdu.this.loaderType.equals("pull")) {
				OnlineEdu.this.swipeRefreshLayout.setRefreshing(true);
			} else if (OnlineEdu.this.loaderType.equals("dialog")) {
				if (!OnlineEdu.this.progressDialog.isShowing()) {
					OnlineEdu.this.progressDialog.show();
				}
			} else if (OnlineEdu.this.loaderType.equals("never")) {
				Log.d("WebView", "No Loader selected");
			}
			// links prefixed with [external] are opened outside the app
			if (str != null && str.startsWith("tel:")) {
				Intent intent = new Intent("android.intent.action.DIAL", Uri.parse(str));
				OnlineEdu.this.startActivity(intent);
				// Reloading the page makes it finish again, which clears the loader started above.
				webView.reload();
				return true;
			} else if (str != null && str.startsWith("sms:")) {
				Intent intent2 = new Intent("android.intent.action.SENDTO", Uri.parse(str));
				OnlineEdu.this.startActivity(intent2);
				webView.reload();
				return true;
			} else if (str != null && str.startsWith("[external]http")) {
				webView.getContext().startActivity(new Intent("android.intent.action.VIEW", Uri.parse(str.replace("[external]", ""))));
				// No page loads for a link opened outside, so onPageFinished is called directly to
				// hide the loader.
				onPageFinished(webView, str);
				return true;
			} else if (str != null && !str.startsWith("file:///android_asset/") && !isShownSite(webView, str)) {
				// other sites open outside, away from the JavaScript bridge and the file access
				try {
					webView.getContext().startActivity(new Intent("android.intent.action.VIEW", Uri.parse(str)));
				} catch (ActivityNotFoundException e) {
					Log.e("WebView", "No activity to open " + str, e);
				}
				onPageFinished(webView, str);
				return true;
			} else if (str == null || !str.startsWith("file:///android_asset/[external]http")) {
				webView.loadUrl(str);
				return true;
			} else {
				webView.getContext().startActivity(new Intent("android.intent.action.VIEW", Uri.parse(str.replace("file:///android_asset/[external]", ""))));
				onPageFinished(webView, str);
				return true;
			}
		}

		// a link to the site of the page that is shown
		private boolean isShownSite(WebView webView, String str) {
			// Hosts are compared ignoring case; a URL without a host, such as mailto:, never
			// matches, and with no page shown String.valueOf gives "null", whose host is null.
			String host = Uri.parse(str).getHost();
			return host != null && host.equalsIgnoreCase(Uri.parse(String.valueOf(webView.getUrl())).getHost());
		}
	}

	/**
	 * Static accessors through which the anonymous chrome client reads and writes the private
	 * fields.
	 */
	static String getCameraPhotoPath(OnlineEdu onlineEdu) {
		return onlineEdu.cameraPhotoPath;
	}

	static ValueCallback getFilePathCallback(OnlineEdu onlineEdu) {
		return onlineEdu.filePathCallback;
	}

	static RewardedAd getRewardedAd(OnlineEdu onlineEdu) {
		return onlineEdu.rewardedAd;
	}

	static void setCameraPhotoPath(OnlineEdu onlineEdu, String s) {
		onlineEdu.cameraPhotoPath = s;
	}

	static void setFilePathCallback(OnlineEdu onlineEdu, ValueCallback valueCallback) {
		onlineEdu.filePathCallback = valueCallback;
	}

	static void setRewardedAd(OnlineEdu onlineEdu, RewardedAd loadedAd) {
		onlineEdu.rewardedAd = loadedAd;
	}

	/** The index of the stored config entry whose page this screen shows. */
	protected int entryIndex() {
		// Fixed at 0 here, so onCreate loads the first stored entry unless a subclass overrides
		// this.
		return 0;
	}

	static File newImageFile(OnlineEdu onlineEdu) throws IOException {
		// Lets the chrome client create the camera's temp file; an IOException reaches the caller,
		// which then leaves out the camera choice.
		return onlineEdu.createImageFile();
	}
}
