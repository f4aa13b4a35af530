/*
 * Shows the note pages in a WebViewPager and lets the user jump between them. Pages are numbered
 * from 1 everywhere outside the pager, and goToPage turns a page number into the pager's 0-based
 * index. A jump can come from the session dialog, from the page chosen in PagesThumbsActivity, or
 * from the starting intent. The activity also adds a banner unless the "Disabled" preference is
 * set. It loads an interstitial into the shared NewChapters.interstitialAd field at creation and
 * again on every tenth page. The field is set to null when loading fails.
 */
package xii.shpchemistry.notes;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.RelativeLayout;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import helpers.PagesAdapter;
import common.PrefsHelper;
import common.SessionItem;

public class ViewerActivity extends androidx.appcompat.app.AppCompatActivity {
    PrefsHelper settings;
    RelativeLayout adContainer;
    AdView bannerAd;
    private AlertDialog sessionsDialog;
    private WebViewPager pager;
    private ArrayList<SessionItem> sessions;
    private FirebaseAnalytics analytics;

    /**
     * Static forwarders let the anonymous listeners below call the private instance methods.
     */
    static void loadInterstitialAd(ViewerActivity viewerActivity) {
        viewerActivity.loadInterstitialAd();
    }

    static boolean selectSession(ViewerActivity viewerActivity, int session) {
        return viewerActivity.openSession(session);
    }

    private void onAdSizeReady() {
    }

    private AdSize buildAdSize() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Adaptive banners take a width in dp, so the pixel width is divided by density. For
        // example, 1080 px at density 3.0 gives 360 dp.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerSize(this, (int) (displayMetrics.widthPixels / displayMetrics.density));
    }

    /**
     * The index i matches the list order, which is also the order of the dialog's titles. Returns
     * false when there is no session or no page, so nothing moves.
     */
    private boolean openSession(int i) {
        SessionItem session = sessions.get(i);
        if (session == null || session.getPage() == null) {
            return false;
        }
        goToPage(session.getPage());
        return true;
    }

    private void goToPage(int page) {
        // Page 1 is pager item 0, so the first session's page 6 shows pager item 5.
        pager.setCurrentItem(page - 1);
    }

    private void openPageGrid() {
        System.gc();
        // Request code 0 is not checked when the result comes back in onActivityResult, which
        // handles any result carrying a page.
        startActivityForResult(new Intent(this, PagesThumbsActivity.class), 0);
    }

    private void loadInterstitialAd() {
        InterstitialAd.load(this, getResources().getString(R.string.interstitial_ad_unit_id), new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadError) {
                Log.i("ADMOBSID", loadError.getMessage());
                // Clearing the shared field means no earlier, stale ad stays stored after a failed
                // load.
                NewChapters.interstitialAd = null;
            }

            @Override
            public void onAdLoaded(InterstitialAd ad) {
                NewChapters.interstitialAd = ad;
                Log.i("ADMOBSID", "onAdLoaded");
            }
        });
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code -1 is Activity.RESULT_OK, which the thumbnail grid sets both on a tap
        // and on its fallback.
        if (resultCode == -1 && data.getExtras() != null) {
            // getInt returns 0 when "page" is absent, and the check below then skips the jump.
            int pageNumber = data.getExtras().getInt("page");
            if (pageNumber > 0) {
                goToPage(pageNumber);
            }
        }
    }

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_viewer);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        pager = (WebViewPager) findViewById(R.id.viewpager);
        pager.setAdapter(new PagesAdapter(this));

        analytics = FirebaseAnalytics.getInstance(this);
        settings = new PrefsHelper(this);

        // Each SessionItem pairs a session title with the 1-based page where that session starts.
        // The pages rise from 6 to 264, and the four drawables repeat in turn.
        sessions = new ArrayList<>();
        sessions.add(new SessionItem(1, getResources().getString(R.string.session_01), getResources().getString(R.string.chapter_01), 6, androidx.core.content.ContextCompat.getDrawable(this, R.drawable.a)));
        sessions.add(new SessionItem(2, getResources().getString(R.string.session_02), getResources().getString(R.string.chapter_02), 24, androidx.core.content.ContextCompat.getDrawable(this, R.drawable.ab)));
        sessions.add(new SessionItem(3, getResources().getString(R.string.session_03), getResources().getString(R.string.chapter_03), 46, androidx.core.content.ContextCompat.getDrawable(this, R.drawable.abc)));
        sessions.add(new SessionItem(4, getResources().getString(R.string.session_04), getResources().getString(R.string.chapter_04), 73, androidx.core.content.ContextCompat.getDrawable(this, R.drawable.abcd)));
        sessions.add(new SessionItem(5, getResources().getString(R.string.session_05), getResources().getString(R.string.chapter_05), 108, androidx.core.content.ContextCompat.getDrawable(this, R.drawable.a)));
        sessions.add(new SessionItem(6, getResources().getString(R.string.session_06), getResources().getString(R.string.chapter_06), 128, androidx.core.content.ContextCompat.getDrawable(this, R.drawable.ab)));
        sessions.add(new SessionItem(7, getResources().getString(R.string.session_07), getResources().getString(R.string.chapter_07), 146, androidx.core.content.ContextCompat.getDrawable(this, R.drawable.abc)));
        sessions.add(new SessionItem(8, getResources().getString(R.string.session_08), getResources().getString(R.string.chapter_08), 186, androidx.core.content.ContextCompat.getDrawable(this, R.drawable.abcd)));
        sessions.add(new SessionItem(9, getResources().getString(R.string.session_09), getResources().getString(R.string.chapter_09), 204, androidx.core.content.ContextCompat.getDrawable(this, R.drawable.a)));
        sessions.add(new SessionItem(10, getResources().getString(R.string.session_10), getResources().getString(R.string.chapter_10), 239, androidx.core.content.ContextCompat.getDrawable(this, R.drawable.ab)));
        sessions.add(new SessionItem(11, getResources().getString(R.string.session_11), getResources().getString(R.string.chapter_11), 256, androidx.core.content.ContextCompat.getDrawable(this, R.drawable.abc)));
        sessions.add(new SessionItem(12, getResources().getString(R.string.session_12), getResources().getString(R.string.chapter_12), 264, androidx.core.content.ContextCompat.getDrawable(this, R.drawable.abcd)));

        adContainer = (RelativeLayout) findViewById(R.id.adRelative);
        AdRequest adRequest = new AdRequest.Builder().build();
        bannerAd = new AdView(this);
        bannerAd.setAdUnitId(getResources().getString(R.string.banner_ad_unit_id));
        // The banner view is always added to the layout. Its size is set and an ad requested only
        // when the "Disabled" preference is false.
        adContainer.addView(bannerAd);
        if (!settings.getBoolean("Disabled")) {
            bannerAd.setAdSize(buildAdSize());
            bannerAd.loadAd(adRequest);
            onAdSizeReady();
        }
        // This first load reuses the banner's AdRequest. Later loads in loadInterstitialAd build a
        // fresh one.
        InterstitialAd.load(this, getResources().getString(R.string.interstitial_ad_unit_id), adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadError) {
                Log.i("ADMOBSID", loadError.getMessage());
                NewChapters.interstitialAd = null;
            }

            @Override
            public void onAdLoaded(InterstitialAd ad) {
                NewChapters.interstitialAd = ad;
                Log.i("ADMOBSID", "onAdLoaded");
            }
        });

        pager.addOnPageChangeListener(new androidx.viewpager.widget.ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // (position + 1) % 10 is 0 at positions 9, 19, 29 and so on, which are pages 10,
                // 20 and 30. Each of those selections starts a new interstitial load.
                if ((position + 1) % 10 == 0) {
                    loadInterstitialAd(ViewerActivity.this);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        Intent intent = getIntent();
        if (intent != null) {
            // A default of -1 means no page was supplied. Any value of 0 or more is passed to
            // goToPage as a 1-based page number.
            int initialPage = intent.getIntExtra("getInitialPage", -1);
            if (initialPage > -1) {
                goToPage(initialPage);
            }
        }
    }

    protected void onDestroy() {
        // A dialog left showing when the activity is destroyed leaks its window, so it is
        // dismissed before super.onDestroy().
        if (sessionsDialog != null) {
            sessionsDialog.dismiss();
        }
        super.onDestroy();
    }

    protected void onPostCreate(Bundle bundle) {
        super.onPostCreate(bundle);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.viewer_menu, menu);
        // The sessions item is added in code after the menu resource is inflated.
        // setShowAsAction(1) is SHOW_AS_ACTION_IF_ROOM.
        MenuItem sessionsItem = menu.add(0, R.id.sessions, 0, getResources().getString(R.string.sessions));
        sessionsItem.setShowAsAction(1);
        sessionsItem.setIcon(R.drawable.ic_class_white_24dp);
        return super.onCreateOptionsMenu(menu);
    }

    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            finish();
            System.gc();
            return true;
        } else if (menuItem.getItemId() == R.id.sessions) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getResources().getString(R.string.sessions));
            // The dialog lists titles in list order, so the index clicked is the index passed to
            // openSession.
            CharSequence[] charSequenceArr = new CharSequence[sessions.size()];
            for (int i = 0; i < sessions.size(); i++) {
                charSequenceArr[i] = sessions.get(i).getTitle();
            }
            builder.setItems(charSequenceArr, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int i) {
                    selectSession(ViewerActivity.this, i);
                }
            });
            this.sessionsDialog = builder.create();
            this.sessionsDialog.show();
            return true;
        } else if (menuItem.getItemId() == R.id.page_grid) {
            openPageGrid();
            return true;
        } else if (menuItem.getItemId() != R.id.about) {
            return false;
        } else {
            startActivity(new Intent(this, MyCompany.class));
            return true;
        }
    }
}
