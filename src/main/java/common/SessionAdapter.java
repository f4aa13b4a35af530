/*
 * Builds the chapter list's rows from a list of SessionItems. An item whose page is null becomes a
 * banner-ad row; any other item becomes a chapter row. Tapping a chapter row may show the
 * interstitial and then opens ViewerActivity at that item's page. The "Disabled" preference is
 * read again at each bind and each tap; while it is set, banner rows are hidden and the
 * interstitial is skipped.
 */
package common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import java.util.ArrayList;

import xii.shpchemistry.notes.R;
import xii.shpchemistry.notes.ViewerActivity;

/** The chapter index: a row per chapter, and a banner row for each empty item. */
public class SessionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * These view types come from getItemViewType, and onCreateViewHolder uses them to pick the row
     * kind.
     */
    private static final int CHAPTER = 0;
    private static final int AD = 1;

    private final Context context;
    private final ArrayList<SessionItem> sessions;
    private final InterstitialAd interstitialAd;
    private final PrefsHelper prefs;

    public SessionAdapter(Context context, ArrayList<SessionItem> sessions, InterstitialAd interstitialAd, PrefsHelper prefs) {
        this.context = context;
        this.sessions = sessions;
        this.interstitialAd = interstitialAd;
        this.prefs = prefs;
    }

    @Override
    public int getItemViewType(int position) {
        return sessions.get(position).getPage() == null ? AD : CHAPTER;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == AD) {
            // The ad row starts as an empty container; its banner is added on the row's first
            // visible bind, not here.
            FrameLayout container = new FrameLayout(context);
            container.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // An anonymous holder is enough because an ad row has no child views to look up.
            return new RecyclerView.ViewHolder(container) { };
        }
        return new ChapterHolder(LayoutInflater.from(context).inflate(R.layout.item_session, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ChapterHolder) {
            ((ChapterHolder) holder).bind(sessions.get(position));
            return;
        }
        FrameLayout container = (FrameLayout) holder.itemView;
        // The flag is checked on every bind. A row bound after the ad-free window starts
        // collapses, while a row bound earlier keeps its banner until it is rebound.
        if (prefs.getBoolean("Disabled")) {
            container.setVisibility(View.GONE);
            return;
        }
        container.setVisibility(View.VISIBLE);
        if (container.getChildCount() > 0) {
            return; // a recycled row keeps the banner it has loaded
        }
        AdView banner = new AdView(context);
        banner.setAdUnitId(context.getString(R.string.banner_ad_unit_id));
        // The adaptive banner height is computed for a 320 dp width in the current orientation.
        banner.setAdSize(AdSize.getCurrentOrientationAnchoredAdaptiveBannerSize(context, 320));
        container.addView(banner);
        banner.loadAd(new AdRequest.Builder().build());
    }

    @Override
    public int getItemCount() {
        return sessions.size();
    }

    private class ChapterHolder extends RecyclerView.ViewHolder {
        private final ImageView image;
        private final TextView title;
        private final TextView chapter;

        ChapterHolder(View view) {
            super(view);
            image = view.findViewById(R.id.ivSession);
            title = view.findViewById(R.id.tvSession);
            chapter = view.findViewById(R.id.tvChapter);
        }

        void bind(SessionItem session) {
            image.setImageDrawable(session.getImage());
            title.setText(session.getTitle());
            chapter.setText(session.getChapter());
            // The listener captures this row's session, so a recycled holder gets a new listener
            // on each bind.
            itemView.setOnClickListener(view -> {
                // If no interstitial was passed in, or ads are disabled, the ad is skipped; the
                // viewer opens either way. The cast requires the adapter's context to be an
                // Activity.
                if (interstitialAd != null && !prefs.getBoolean("Disabled")) {
                    interstitialAd.show((Activity) context);
                }
                // getPage is non-null here, because only items with a page get a ChapterHolder.
                // For example, page 12 reaches the viewer as the int extra "getInitialPage" = 12.
                context.startActivity(new Intent(context, ViewerActivity.class).putExtra("getInitialPage", session.getPage().intValue()));
            });
        }
    }
}
