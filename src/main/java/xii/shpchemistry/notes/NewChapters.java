/*
 * Activity that shows a featured item, a list of apps, navigation cards and ads, and keeps its
 * content cached between launches. onCreate binds the views and wires every click to onClick,
 * which dispatches on the view id. It then fills the app list, config and featured item from
 * ConfigStore when they are cached, or fetches them through Retrofit callbacks that share one
 * progress dialog. A stored active index of "1" or "2" picks which of two featured entries is
 * shown, and it flips whenever the store reports a refresh is due. One native ad is shared through
 * a static field of NetworkUtils, and a rewarded ad writes a two-hour ad-free window to
 * preferences, which onCreate expires and onResume reads before loading an interstitial.
 */
package xii.shpchemistry.notes;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManagerFactory;

import java.util.Date;

import api.ServiceFactory;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import listeners.OffsetChangedListener;

import models.AppListResponse;
import models.ConfigResponse;
import models.FeaturedItem;
import models.FeaturedResponse;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import storage.ConfigStore;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.review.ReviewManager;

import common.NetworkUtils;
import common.PrefsHelper;

import xii.shpchemistry.notes.ui.AptitudeTest;
import xii.shpchemistry.notes.ui.ClassTrial;
import xii.shpchemistry.notes.ui.EducationCorner;
import xii.shpchemistry.notes.ui.OnlineEdu;

public class NewChapters extends AppCompatActivity implements View.OnClickListener {

    private ImageView itemHandleImage;
    private ImageView item1Image;
    private AppBarLayout appBar;
    private TextView appNameText;
    private RecyclerView linksRecycler;
    private CardView upCard;
    private NestedScrollView scrollView;
    private PrefsHelper preferences;
    private ImageView adImageView;
    private TextView nameText;
    private TextView desc1Text;
    private TextView desc2Text;
    private TextView desc3Text;
    private CardView ads1Card;
    private  CardView ads2Card;
    private CardView ads3Card;
    private CardView shareCard;
    private CardView adsFreeCard;
    private RewardedAd rewardedAd;
    /**
     * Static count of native ad displays in the exit dialog, raised only while online and reset to
     * 0 when it reaches 3. Being static, it keeps counting across instances of this activity.
     */
    public static int adCounter;
    private Animation bottomAnimation;
    private CardView qrCodeCard;
    /**
     * Application-level PackageManager, assigned in onCreate and used by isPackageInstalled.
     */
    PackageManager packageManager;
    TemplateView templateView;
    /**
     * Request code passed to the in-app update flow; onActivityResult matches on it to recognise
     * the update result.
     */
    private int updateRequestCode = 11;
    /**
     * Single non-cancelable dialog shared by loadAppList, loadAppConfig and loadFeaturedItem. Each
     * of them shows it, and each callback dismisses it only if it is still showing. When several
     * loads run at once, the first callback to arrive closes it.
     */
    private ProgressDialog loadingDialog;
    /**
     * Cache holding the app list, config, featured items, active index and last-update time. It is
     * created in onCreate under the name app_name + "pref".
     */
    private ConfigStore contentStore;
    private CardView refreshCard;
    private AppAdapter appAdapter;
    private TextView homeText;
    private CardView webCard;
    /**
     * Latest interstitial loaded in onResume, or null after a failed load.
     */
    public static InterstitialAd interstitialAd;
    private CardView mainMenuCard;


    /**
     * Sends every card and image click to onClick. It must run after bindViews, otherwise the
     * fields are still null.
     */
    private void setClickListeners() {
        webCard.setOnClickListener(this);
        upCard.setOnClickListener(this);
        refreshCard.setOnClickListener(this);
        adsFreeCard.setOnClickListener(this);
        itemHandleImage.setOnClickListener(this);
        item1Image.setOnClickListener(this);
        mainMenuCard.setOnClickListener(this);
        shareCard.setOnClickListener(this);
        qrCodeCard.setOnClickListener(this);
        ads1Card.setOnClickListener(this);
        ads2Card.setOnClickListener(this);
        ads3Card.setOnClickListener(this);
    }

    private void openStoreListing(String packageName) {
        try {

            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+packageName)));

        } catch (android.content.ActivityNotFoundException anfe) {

            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="+packageName)));

        }
    }

    /**
     * Runs the two-step Play in-app review: it first requests a ReviewInfo, then launches the flow
     * with it. Whether a review dialog actually appears is decided by the review API, and both
     * results are discarded.
     */
    private void requestInAppReview() {
        final ReviewManager reviewManager = ReviewManagerFactory.create(NewChapters.this);
        Task<ReviewInfo> request = reviewManager.requestReviewFlow();
        request.addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
            @Override
            public void onComplete(Task<ReviewInfo> task) {

                // The review flow starts only when task.isSuccessful() is true. Any other outcome of the
                // first task is dropped.
                if (task.isSuccessful()) {
                    // We can get the ReviewInfo object
                    ReviewInfo reviewInfo = task.getResult();
                    // launchReviewFlow needs the ReviewInfo from the first task, which is why it
                    // is only reached inside the success branch.
                    Task<Void> flow = reviewManager.launchReviewFlow(NewChapters.this, reviewInfo);
                    flow.addOnCompleteListener(new OnCompleteListener<Void>()
                    {
                        @Override
                        public void onComplete(Task<Void> task) {
                            // Nothing to do once the review flow has finished.
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            // Failures of the review flow are ignored.
                        }
                    });
                }
            }
        });
    }

    /**
     * Looks up every view in activity_newchap. It must run after setContentView, because
     * findViewById returns null until the layout is inflated.
     */
    private void bindViews() {

        //this one is the first card, to display the featured app/course
        webCard=(CardView)findViewById(R.id.cvWeb);
        ads1Card=(CardView)findViewById(R.id.cvAds1);
        homeText=(TextView)findViewById(R.id.texthome);
        adImageView = (ImageView) findViewById(R.id.ivAdImage);

        //for main menu/home
        mainMenuCard=(CardView)findViewById(R.id.mainMenu);

        //this one is the qr code card at the bottom
        qrCodeCard=(CardView)findViewById(R.id.qrCode);

        //share
        shareCard=(CardView)findViewById(R.id.cvShare);

        //buy adsfree
        adsFreeCard=(CardView)findViewById(R.id.cvAdsFree);

        appBar = findViewById(R.id.app_bar);
        appNameText = findViewById(R.id.tvAppName);
        linksRecycler = findViewById(R.id.rvLinks);
        upCard = findViewById(R.id.cvUp);
        refreshCard = findViewById(R.id.cvRefresh);
        scrollView = findViewById(R.id.nsView);

        //chapter name, descriptions and the image
        nameText = (TextView) findViewById(R.id.tvName);
        desc1Text = (TextView) findViewById(R.id.tvDesc1);
        desc2Text = (TextView) findViewById(R.id.tvDesc2);
        desc3Text = (TextView) findViewById(R.id.tvDesc3);

        itemHandleImage = (ImageView) findViewById(R.id.ivItemHandle);
        item1Image = (ImageView) findViewById(R.id.ivItem1);


        ads2Card=(CardView)findViewById(R.id.cvAds2);

        ads3Card=(CardView)findViewById(R.id.cvAds3);
    }



    /**
     * Builds the untitled, cancelable exit dialog. Its positive button finishes the activity and
     * its negative button only closes the dialog. It also fills the dialog's banner area with the
     * cached native ad.
     */
    private void showExitDialog() {

        final Dialog dialog = new Dialog(NewChapters.this, R.style.UploadDialog);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_dialog_layout);
        dialog.setCancelable(true);
        // The dialog is shown before its children are looked up; they come from the content view
        // set just above.
        dialog.show();

        templateView = dialog.findViewById(R.id.my_template);
        TextView mBtnCancel  = (TextView) dialog.findViewById(R.id.btnNegative);
        TextView mBtnOk  = (TextView) dialog.findViewById(R.id.btnPositive);

        LinearLayout li = (LinearLayout) dialog.findViewById(R.id.linearAdsBanner);

        // Each call to the exit dialog counts toward the native ad refresh cycle in
        // loadNativeAdInto.
        loadNativeAdInto(li,NewChapters.this);

        mBtnOk.setOnClickListener((view) -> {
            exitApp(dialog,view);
        });

        mBtnCancel.setOnClickListener((view) -> {
            dismissDialog(dialog, view);
        });

    }

    private static void dismissDialog(Dialog dialog, View view) {
        dialog.dismiss();
    }



    /**
     * Does nothing while offline. Otherwise it increments adCounter, and if a native ad is cached,
     * it inflates ad_unified, fills it and replaces whatever li held. Starting from 0, the third
     * online call brings the counter to 3, which resets it to 0 and requests a fresh ad, so
     * offline calls never advance the cycle. If inflating or populating throws, the error is
     * printed and li keeps its old contents.
     */
    private void loadNativeAdInto(final LinearLayout li, final Context ctx){

        if(NetworkUtils.isOnline(ctx)){
            adCounter++;
            if(NetworkUtils.nativeAd != null){
                try {

                    NativeAdView adView = (NativeAdView) getLayoutInflater()
                            .inflate(R.layout.ad_unified, null);
                    populateNativeAdView(NetworkUtils.nativeAd, adView);
                    li.removeAllViews();
                    li.addView(adView);

                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            // every third display, a fresh native ad is requested
            if(adCounter==3){
                adCounter=0;
                if(NetworkUtils.isOnline(NewChapters.this)){
                    loadNativeAd();
                }
            }
        }


    }


    /**
     * Offers the rewarded ad only when online and when the "Disabled" flag is not already set.
     * Otherwise it shows a toast saying ads are already off or that a connection is needed. The ad
     * is loaded only after the user taps Yes.
     */
    private void showRewardedAdDialog() {

        if(NetworkUtils.isOnline(NewChapters.this)){

            if(!preferences.getBoolean("Disabled")){
                final AlertDialog.Builder alert = new AlertDialog.Builder(NewChapters.this);

                alert.setTitle("Watch a video ad and disable ads for 2 hours");
                
                alert.setCancelable(false);

                alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The loading dialog covers the ad load and is dismissed in both the
                        // failure and the success callback.
                        loadingDialog.show();
                        RewardedAd.load(NewChapters.this, getString(R.string.rewards_ad_unit_id),
                                new AdRequest.Builder().build(), new RewardedAdLoadCallback(){
                                    @Override
                                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                                        Log.e("SIDADMOB","onAdFailedToLoad");
                                        loadingDialog.dismiss();
                                    }

                                    @Override
                                    public void onAdLoaded(RewardedAd ad) {
                                        loadingDialog.dismiss();
                                        rewardedAd = ad;
                                        Log.e("SIDADMOB","onAdLoaded");
                                        // The ad is shown as soon as it loads, and the ad-free
                                        // window is granted only from onUserEarnedReward.
                                        rewardedAd.show(NewChapters.this,
                                                new OnUserEarnedRewardListener() {
                                                    @Override
                                                    public void onUserEarnedReward(RewardItem rewardItem) {
                                                        // ads stay disabled for two hours from now
                                                        long millis= new Date().getTime()+(1000*60*120);
                                                        preferences.putLong("startTime",millis);
                                                        preferences.putBoolean("Disabled",true);
                                                        Toast.makeText(NewChapters.this, "great You got 2 hour adsfree", Toast.LENGTH_SHORT).show();
                                                    }
                                                });
                                    }

                                });

                    }
                });

                // A null listener means No simply closes the dialog with no other action.
                alert.setNegativeButton("No", null);
                alert.show();
            }else {
                Toast.makeText(NewChapters.this,getResources().getString(R.string.enjoy_full_app),Toast.LENGTH_LONG).show();
            }


        }else {
            Toast.makeText(NewChapters.this,getResources().getString(R.string.connect_to_internet),Toast.LENGTH_LONG).show();
        }

    }

    /**
     * If READ_EXTERNAL_STORAGE is already granted, it only logs. Otherwise it asks for both read
     * and write storage permission under request code 1234.
     */
    private void requestStoragePermission() {
        int permissionCheck = androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);

        Log.d("System out","permission check "+permissionCheck);
        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            Log.i("System out", "location permission granted..");
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    1234);
        }
    }



    /**
     * Treats the package as installed when getPackageInfo succeeds; NameNotFoundException means it
     * is not installed. A flags value of 0 asks for no extra package details.
     */
    private boolean isPackageInstalled(String packagename) {
        try {
            packageManager.getPackageInfo(packagename, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Dispatches on the clicked view id. The scroll, refresh and ad-free branches stay in this
     * screen, while the other branches start activities.
     */
    @Override
    public void onClick(View v) {

        int id = v.getId();

        if (id == R.id.cvUp) {
            // Scrolls the content to the top and re-expands the app bar with animation, so the
            // header returns to view.
            scrollView.fullScroll(View.FOCUS_UP);
            appBar.setExpanded(true, true);
        } else  if (id == R.id.cvWeb) {
            // Same rule as in onCreate: index "1" opens featured[0] and any other value opens
            // featured[1]. This assumes the cached featured list exists and holds at least two
            // items.
            if( contentStore.getActiveIndex().equals("1") ){
                if (isPackageInstalled(contentStore.getFeatured().get(0).getPackageName())) {
                    launchApp(contentStore.getFeatured().get(0).getPackageName());
                } else {
                    openStoreListing(contentStore.getFeatured().get(0).getPackageName());
                }
            } else {
                if (isPackageInstalled(contentStore.getFeatured().get(1).getPackageName())) {
                    launchApp(contentStore.getFeatured().get(1).getPackageName());
                } else {
                    openStoreListing(contentStore.getFeatured().get(1).getPackageName());
                }
            }

        } else if (id == R.id.cvRefresh) {
            // Discards the cached data and fetches everything again.
            reloadAll();
        } else if (id == R.id.ivItem1 || id== R.id.ivItemHandle) {
            Intent o = new Intent(NewChapters.this, OnlineEdu.class);
            startActivity(o);

        }else if(id==R.id.cvAds1){
            Intent o = new Intent(NewChapters.this, ClassTrial.class);
            startActivity(o);
        }else if(id==R.id.cvAds2){
            Intent o = new Intent(NewChapters.this, AptitudeTest.class);
            startActivity(o);
        }else if(id==R.id.cvAds3){
            Intent o = new Intent(NewChapters.this, EducationCorner.class);
            startActivity(o);
        }else if(id==R.id.mainMenu){
            Intent o = new Intent(NewChapters.this, IndexActivity.class);
            startActivity(o);
        }else if(id==R.id.cvShare){
            // Shares the store link as plain text through ACTION_SEND, so the system picks the
            // receiving app.
            Intent o = new Intent();
            o.setAction(Intent.ACTION_SEND);
            o.putExtra(Intent.EXTRA_TEXT, "Hey check out my app at: https://play.google.com/store/apps/details?id=xii.shpchemistry.notes");
            o.setType("text/plain");
            startActivity(o);
        }else if(id==R.id.cvAdsFree){
            showRewardedAdDialog();
        }else if(id==R.id.qrCode){
            Intent o = new Intent(NewChapters.this, MyCompany.class);
            startActivity(o);
        }

    }

    /**
     * Called when the app list fails to load, so the five navigation targets cannot be tapped. The
     * other cards stay enabled.
     */
    void disableButtons() {
        itemHandleImage.setEnabled(false);
        item1Image.setEnabled(false);
        ads1Card.setEnabled(false);
        ads2Card.setEnabled(false);
        ads3Card.setEnabled(false);
    }

    /**
     * Called after a successful app list load, undoing disableButtons.
     */
    void enableButtons() {
        itemHandleImage.setEnabled(true);
        item1Image.setEnabled(true);
        ads1Card.setEnabled(true);
        ads2Card.setEnabled(true);
        ads3Card.setEnabled(true);
    }



    private static void storeNativeAd(NativeAd nad) {
        // The previous object has destroy() called on it before the shared static reference is replaced,
        // so only one is held at a time.
        NativeAd previous = NetworkUtils.nativeAd;
        if (previous != null) {
            previous.destroy();
        }
        // From here on, loadNativeAdInto picks up the new ad on its next call.
        NetworkUtils.nativeAd = nad;
    }




    /**
     * Requests a native ad when online and hands each loaded ad to storeNativeAd. When the ad is
     * closed or fails to load, another request starts immediately, so the only thing that stops
     * the chain is the online check at entry. Exceptions thrown while building the loader are
     * printed and ignored.
     */
    public void loadNativeAd() {
        if(NetworkUtils.isOnline(NewChapters.this)){
            try {
                AdLoader.Builder builder = new AdLoader.Builder(NewChapters.this, getResources().getString(R.string.native_ad_unit_id));
                builder.forNativeAd(nativead -> storeNativeAd(nativead)).withAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        loadNativeAd();
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        loadNativeAd();
                    }
                }).build().loadAd(new AdRequest.Builder().build());

            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Starts an immediate, blocking update only when an update is available and the IMMEDIATE type
     * is allowed. The outcome returns through onActivityResult under updateRequestCode, and a
     * SendIntentException is only printed.
     */
    private void requestUpdate(AppUpdateManager appUpdateManager , AppUpdateInfo result){
        if (result.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                && result.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
            try {
                appUpdateManager.startUpdateFlowForResult(result, AppUpdateType.IMMEDIATE,NewChapters.this, updateRequestCode);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * getLaunchIntentForPackage returns null when the package has no launchable activity; in that
     * case nothing happens.
     */
    void launchApp(String packagename) {
        Intent startIntent = getPackageManager().getLaunchIntentForPackage(packagename);
        if (startIntent != null) {
            startActivity(startIntent);
        }
    }


    /**
     * Registers each asset view with the ad view first, then fills it from the ad. A missing text,
     * price, store, rating or advertiser asset turns its view INVISIBLE, which keeps its space in
     * the layout. A missing icon becomes GONE instead.
     */
    public void populateNativeAdView(NativeAd nativeAd, NativeAdView adView) {

        // The MediaView must be registered before setNativeAd, otherwise the ad's media has
        // nowhere to render.
        adView.setMediaView((MediaView) adView.findViewById(R.id.ad_media));

        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_icon));
        adView.setPriceView(adView.findViewById(R.id.ad_price));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setStoreView(adView.findViewById(R.id.ad_store));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));


        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());


        if (nativeAd.getBody() == null) {
            adView.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        }

        if (nativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }

        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(
                    nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getPrice() == null) {
            adView.getPriceView().setVisibility(View.INVISIBLE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
        }

        if (nativeAd.getStore() == null) {
            adView.getStoreView().setVisibility(View.INVISIBLE);
        } else {
            adView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
        }

        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView())
                    .setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.INVISIBLE);
        } else {
            ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }

        // Register the native ad with its populated view.
        adView.setNativeAd(nativeAd);

    }



    /**
     * Empties the adapter and the cache first, so stale items vanish before the three requests
     * refill them. Each of those requests shows the shared loading dialog again.
     */
    void reloadAll() {
        appAdapter.clear();
        contentStore.clearCache();
        loadFeaturedItem();
        loadAppList();
        loadAppConfig();
    }

    /**
     * Glide loads the image asynchronously into adImageView, while the name and the three
     * descriptions are set straight away.
     */
    void showChapter(FeaturedItem chapter) {

        Glide.with(NewChapters.this).load(chapter.getImageUrl()).into(adImageView);
        nameText.setText(chapter.getName());
        desc1Text.setText(chapter.getDesc1());
        desc2Text.setText(chapter.getDesc2());
        desc3Text.setText(chapter.getDesc3());
    }

    /**
     * super is not called, so Back never closes the activity directly; leaving always goes through
     * the exit dialog.
     */
    @Override
    public void onBackPressed() {

        showExitDialog();

    }

    /**
     * The dialog is dismissed before finish(), so it is not left attached to a finishing window.
     */
    private void exitApp(Dialog dialog, View view) {
        dialog.dismiss();
        NewChapters.this.finish();
    }


    /**
     * Any result for the update request shows the same toast. Only a result other than RESULT_OK
     * adds a log line.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == updateRequestCode){
            Toast.makeText(NewChapters.this, "Start Download", Toast.LENGTH_SHORT).show();
            if (resultCode != RESULT_OK){
                Log.d("mmm", "Updating Failed");
            }
        }
    }

    /**
     * Fetches the app list. A success fills the adapter, caches the list so the next onCreate
     * skips the network, and re-enables the navigation buttons. A failure disables them and shows
     * a toast.
     */
    void loadAppList() {
        loadingDialog.show();
        ServiceFactory.createApi().getApps().enqueue(new Callback<AppListResponse>() {
            @Override
            public void onResponse(Call<AppListResponse> call, Response<AppListResponse> response) {
                if (response.body() == null) {
                    // an error status comes with no body: it is shown as a failure
                    onFailure(call, new Exception("HTTP " + response.code()));
                    return;
                }
                if (loadingDialog.isShowing()){
                    loadingDialog.dismiss();
                }
                AppListResponse apps = response.body();
                appAdapter.setItems(apps.getApps());
                // Caching here matters because openAppAt indexes contentStore.getApps() with the
                // adapter position.
                contentStore.saveAppList(apps.getApps());
                enableButtons();
                Log.d("Response: ", "> " + apps);
            }

            @Override
            public void onFailure(Call<AppListResponse> call, Throwable t) {
                if (loadingDialog.isShowing()){
                    loadingDialog.dismiss();
                }
                disableButtons();
                Toast.makeText(getApplicationContext(), "An error has occurred", Toast.LENGTH_LONG).show();
            }
        });

    }

    /**
     * Fetches the config and stores it. On failure nothing is cached, so the next onCreate will
     * request it again while online.
     */
    void loadAppConfig() {
        loadingDialog.show();
        ServiceFactory.createApi().getConfig().enqueue(new Callback<ConfigResponse>() {
            @Override
            public void onResponse(Call<ConfigResponse> call, Response<ConfigResponse> response) {
                if (response.body() == null) {
                    // an error status comes with no body: it is shown as a failure
                    onFailure(call, new Exception("HTTP " + response.code()));
                    return;
                }
                if (loadingDialog.isShowing()){
                    loadingDialog.dismiss();
                }
                ConfigResponse content = response.body();
                contentStore.saveConfig(content.getConfig());
                Log.d("Response: ", "> " + content);
            }

            @Override
            public void onFailure(Call<ConfigResponse> call, Throwable t) {
                if (loadingDialog.isShowing()){
                    loadingDialog.dismiss();
                }
                Toast.makeText(getApplicationContext(), "An error has occurred", Toast.LENGTH_LONG).show();
            }
        });

    }


    /**
     * Fetches and caches the featured items, then shows the one chosen by the active index. A
     * failure hides the featured card, and a later success makes it visible again.
     */
    void loadFeaturedItem() {
        loadingDialog.show();
        ServiceFactory.createApi().getFeatured().enqueue(new Callback<FeaturedResponse>() {
            @Override
            public void onResponse(Call<FeaturedResponse> call, Response<FeaturedResponse> response) {
                if (response.body() == null) {
                    // an error status comes with no body: it is shown as a failure
                    onFailure(call, new Exception("HTTP " + response.code()));
                    return;
                }
                webCard.setVisibility(View.VISIBLE);
                if (loadingDialog.isShowing()){
                    loadingDialog.dismiss();
                }
                FeaturedResponse content = response.body();
                contentStore.saveFeatured(content.getFeatured());
                // Index "1" shows item 0 and any other value shows item 1; for example, with index
                // "2" the second entry is displayed.
                if (contentStore.getActiveIndex().equals("1")){
                    showChapter(contentStore.getFeatured().get(0));
                } else {
                    showChapter(contentStore.getFeatured().get(1));
                }

                Log.d("Response: ", "> " + content);
            }

            @Override
            public void onFailure(Call<FeaturedResponse> call, Throwable t) {
                webCard.setVisibility(View.GONE);
                if (loadingDialog.isShowing()){
                    loadingDialog.dismiss();
                }
                Toast.makeText(getApplicationContext(), "An error has occurred", Toast.LENGTH_LONG).show();
            }
        });

    }

    /**
     * Order matters here. Views and listeners are set up first, followed by the store, preferences
     * and the expiry of the ad-free window. The loading dialog must be created before any loader
     * runs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newchap);

        // From API 21 the window draws its own system bar background and the status bar is set to
        // colour 0, which makes it transparent.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(0);

        }


        // From API 23 the status bar uses dark icons so they stay visible over a light header.
        if (Build.VERSION.SDK_INT >= 23) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        bindViews();
        setClickListeners();

        contentStore = new ConfigStore(getApplicationContext(), getString(R.string.app_name)+"pref");
        packageManager = getApplicationContext().getPackageManager();

        getSupportActionBar().hide();

        if (Build.VERSION.SDK_INT >= 23) {
            try {
                requestStoragePermission();
            }catch (Exception  e){
                e.printStackTrace();
            }
        }



        bottomAnimation = AnimationUtils.loadAnimation(NewChapters.this,R.anim.frombottom);

        // The update check is asynchronous; only a successful lookup reaches requestUpdate.
        AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(NewChapters.this);

        Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();

        appUpdateInfoTask.addOnSuccessListener((result) -> {
            requestUpdate(appUpdateManager,result);
        });

        preferences=new PrefsHelper(NewChapters.this);



        // When no reward has been recorded, the default is -1, and any current time exceeds it, so
        // the flag is cleared. For example, at T plus one hour after a reward, the stored value T
        // + 7,200,000 is still ahead and ads stay off; past two hours, the flag is reset.
        long disabledTime = preferences.getLong("startTime",-1);

        if( new Date().getTime()>disabledTime){
            preferences.putBoolean("Disabled",false);
        }



        requestInAppReview();


        //Creating a progress dialog
        loadingDialog = new ProgressDialog(NewChapters.this);


        //Setting message of the dialog
        loadingDialog.setMessage("Please wait");

        //Dialog won't be dismissed until the data is loaded
        loadingDialog.setCancelable(false);

        // Clicks on the list pass the adapter position to openAppAt.
        appAdapter = new AppAdapter(NewChapters.this, (position) -> openAppAt(position));

        linksRecycler.setAdapter(appAdapter);

        // Fades the app name in as the app bar collapses.
        appBar.addOnOffsetChangedListener((appBarLayout, verticalOffset) -> updateTitleAlpha(appBarLayout,verticalOffset));


        // A cached list is used without any network call; only a missing list triggers a fetch, or
        // a toast when offline.
        if (contentStore.getApps() != null) {
            appAdapter.setItems(contentStore.getApps());
        } else {
            if (NetworkUtils.isOnline(this)){
                loadAppList();
            } else {
                Toast.makeText(getApplicationContext(), "No internet connection", Toast.LENGTH_LONG).show();
            }


        }

        if (contentStore.getConfig() == null) {
            if (NetworkUtils.isOnline(this)){
                loadAppConfig();
            } else {
                Toast.makeText(getApplicationContext(), "No internet connection", Toast.LENGTH_LONG).show();
            }


        }

        //active index selects which featured item is shown, "1" the first, "2" the second
        if (contentStore.getActiveIndex() == null) {
            contentStore.setActiveIndex("1");
        }

        // Seeds the last-update time with the current epoch milliseconds, stored as a string, when
        // none exists.
        if (contentStore.getLastUpdate() == null) {
            long tsLong = System.currentTimeMillis();
            contentStore.setLastUpdate(Long.toString(tsLong));
        }

        // An empty stored index is treated like a missing one and reset to "1".
        if (contentStore.getActiveIndex().equals("")){
            contentStore.setActiveIndex("1");
        }




        // When a refresh is due, the timestamp restarts from now and the index toggles: "1"
        // becomes "2", and any other value becomes "1". Example: a stored "2" becomes "1".
        if (contentStore.isRefreshDue()) {
            long tsLong = System.currentTimeMillis();
            contentStore.setLastUpdate(Long.toString(tsLong));
            if (contentStore.getActiveIndex().equals("1")){
                contentStore.setActiveIndex("2");
            } else {
                contentStore.setActiveIndex("1");
            }

        }

        //initialising featured
        if (contentStore.getFeatured() != null) {
            if (contentStore.getActiveIndex().equals("1")){
                showChapter(contentStore.getFeatured().get(0));
            } else {
                showChapter(contentStore.getFeatured().get(1));
            }
        } else {
            if (NetworkUtils.isOnline(this)){
                loadFeaturedItem();
            } else {
                Toast.makeText(getApplicationContext(), "No internet connection", Toast.LENGTH_LONG).show();
            }

        }

        if (Build.VERSION.SDK_INT >= 23) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }




        // Lets the layout extend under the system bars while the app bar is expanded, and removes
        // that extension once it is collapsed.
        appBar.addOnOffsetChangedListener(new OffsetChangedListener() {
            @Override
            public void onStateChanged(AppBarLayout appBarLayout, State state) {
                if (state == State.COLLAPSED) {
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
                } else if (state == State.EXPANDED) {
                    getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

                }
            }
        });


       // Preloads the shared native ad so the exit dialog can show it.
       loadNativeAd();



    }

    /**
     * verticalOffset runs from 0 when expanded down to minus the total scroll range when
     * collapsed. For example, a range of 300 and an offset of -150 give -0.5, so the alpha is 0.5;
     * the title is fully visible only when fully collapsed.
     */
    private void updateTitleAlpha(AppBarLayout appBarLayout, int verticalOffset) {
        float diff = (float) verticalOffset/appBarLayout.getTotalScrollRange();
        appNameText.setAlpha(Math.abs(diff));
    }

    private void openAppAt(int position) {
        // The position indexes contentStore.getApps(), which matches the adapter because both are
        // filled from the same list (loadAppList and onCreate).
        if (isPackageInstalled(contentStore.getApps().get(position).getPackageName())){
            launchApp(contentStore.getApps().get(position).getPackageName());
        } else {
            openStoreListing(contentStore.getApps().get(position).getPackageName());
        }
    }

    /**
     * On every resume, loads a new interstitial unless the ad-free flag is set. A failed load sets
     * the static field to null.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if(!preferences.getBoolean("Disabled")){
            InterstitialAd.load(NewChapters.this, getResources().getString(R.string.interstitial_ad_unit_id),
                    new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdFailedToLoad(LoadAdError adError) {
                            Log.i("ADMOBSID",adError.getMessage());
                            interstitialAd = null;
                        }

                        @Override
                        public void onAdLoaded(InterstitialAd loadedAd) {
                            interstitialAd = loadedAd;
                            Log.i("ADMOBSID", "onAdLoaded");
                        }
                    });
        }



    }

}
