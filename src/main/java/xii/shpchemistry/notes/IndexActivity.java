/*
 * Shows a single-column list of chapter sessions and starts a full-screen ad load unless ads are
 * switched off. onCreate binds the views and the PrefsHelper first, then fires the asynchronous
 * interstitial load, and only then builds the list in loadSessions. loadSessions hands the adapter
 * the prefs and whatever the static ad field holds at that moment. The toolbar's up arrow behaves
 * like the back key.
 */
package xii.shpchemistry.notes;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import common.PrefsHelper;
import common.SessionAdapter;
import common.SessionItem;

public class IndexActivity extends androidx.appcompat.app.AppCompatActivity {
    TextView tvOk;
    RecyclerView recyclerView;
    LinearLayout llNoInternet;
    /**
     * Preferences read for the "Disabled" flag, which MyCompany sets after a rewarded ad. The same
     * object is also passed to the adapter.
     */
    PrefsHelper prefs;
    private SessionAdapter adapter;
    private ArrayList<SessionItem> sessions;
    /**
     * Static, so it outlives a single activity instance. The load callback sets it on success and
     * clears it on failure, so a later instance can hand the adapter an ad loaded by an earlier
     * one.
     */
    public static InterstitialAd interstitialAd;


    /**
     * Builds fifteen entries in display order. Twelve are numbered sessions, each with its
     * strings, a fourth number and one of four drawables taken in turn. A no-argument SessionItem
     * follows sessions 3, 6 and 9, landing at list positions 3, 7 and 11.
     */
    private void loadSessions() {
        sessions = new ArrayList<>();
        sessions.add(new SessionItem(1, getResources().getString(R.string.session_01),
                getResources().getString(R.string.chapter_01), 6,
                androidx.core.content.ContextCompat.getDrawable(this, R.drawable.a)));

        sessions.add(new SessionItem(2, getResources().getString(R.string.session_02),
                getResources().getString(R.string.chapter_02), 24,
                androidx.core.content.ContextCompat.getDrawable(this, R.drawable.ab)));

        sessions.add(new SessionItem(3, getResources().getString(R.string.session_03),
                getResources().getString(R.string.chapter_03), 46,
                androidx.core.content.ContextCompat.getDrawable(this, R.drawable.abc)));

        sessions.add(new SessionItem());

        sessions.add(new SessionItem(4, getResources().getString(R.string.session_04),
                getResources().getString(R.string.chapter_04), 73,
                androidx.core.content.ContextCompat.getDrawable(this, R.drawable.abcd)));

        sessions.add(new SessionItem(5, getResources().getString(R.string.session_05),
                getResources().getString(R.string.chapter_05), 108,
                androidx.core.content.ContextCompat.getDrawable(this, R.drawable.a)));

        sessions.add(new SessionItem(6, getResources().getString(R.string.session_06),
                getResources().getString(R.string.chapter_06), 128,
                androidx.core.content.ContextCompat.getDrawable(this, R.drawable.ab)));

        sessions.add(new SessionItem());

        sessions.add(new SessionItem(7, getResources().getString(R.string.session_07),
                getResources().getString(R.string.chapter_07), 146,
                androidx.core.content.ContextCompat.getDrawable(this, R.drawable.abc)));

        sessions.add(new SessionItem(8, getResources().getString(R.string.session_08),
                getResources().getString(R.string.chapter_08), 186,
                androidx.core.content.ContextCompat.getDrawable(this, R.drawable.abcd)));

        sessions.add(new SessionItem(9, getResources().getString(R.string.session_09),
                getResources().getString(R.string.chapter_09), 204,
                androidx.core.content.ContextCompat.getDrawable(this, R.drawable.a)));

        sessions.add(new SessionItem());

        sessions.add(new SessionItem(10, getResources().getString(R.string.session_10),
                getResources().getString(R.string.chapter_10), 239,
                androidx.core.content.ContextCompat.getDrawable(this, R.drawable.ab)));

        sessions.add(new SessionItem(11, getResources().getString(R.string.session_11),
                getResources().getString(R.string.chapter_11), 256,
                androidx.core.content.ContextCompat.getDrawable(this, R.drawable.abc)));

        sessions.add(new SessionItem(12, getResources().getString(R.string.session_12),
                getResources().getString(R.string.chapter_12), 264,
                androidx.core.content.ContextCompat.getDrawable(this, R.drawable.abcd)));

        // A GridLayoutManager with a span count of 1 lays the items out as a single vertical
        // column.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 1);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter receives interstitialAd by value. If the load callback fires after this
        // line, the adapter keeps the earlier value, which is null when no earlier load has
        // succeeded.
        adapter = new SessionAdapter(IndexActivity.this, sessions, interstitialAd, prefs);
        // setHasFixedSize lets the RecyclerView skip re-measuring itself when the adapter's
        // contents change.
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_index);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        tvOk = findViewById(R.id.tv_ok);
        llNoInternet = findViewById(R.id.ll_no_internet);
        prefs = new PrefsHelper(this);
        recyclerView = findViewById(R.id.listView);
        // No ad is requested while the "Disabled" flag is set, and the static field then keeps
        // whatever it held before.
        if (!prefs.getBoolean("Disabled")) {
            AdRequest adRequest = new AdRequest.Builder().build();
            InterstitialAd.load(
                    this,
                    this.getResources().getString(R.string.interstitial_ad_unit_id),
                    adRequest,
                    new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdFailedToLoad(LoadAdError adError) {
                            Log.i("ADMOBSID", adError.getMessage());
                            // Clearing the field on failure means later readers of it see no ad
                            // rather than an older one.
                            interstitialAd = null;
                        }

                        @Override
                        public void onAdLoaded(InterstitialAd interAd) {
                            interstitialAd = interAd;
                            Log.i("ADMOBSID", "onAdLoaded");
                        }
                    });
        }
        loadSessions();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow enabled in onCreate runs the same path as the back key.
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }


}
