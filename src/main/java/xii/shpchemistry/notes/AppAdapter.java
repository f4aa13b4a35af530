/*
 * Shows a list of FeaturedItems as rows of name and image, with Glide loading each image from its
 * URL. A tap passes the row's current adapter position to the listener, which maps it back to its
 * own list. The adapter holds its own list, which setItems refills and clear empties; both redraw
 * every row.
 */
package xii.shpchemistry.notes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import models.FeaturedItem;

/** The dashboard's app list: a row per app (image and name); a tap reports the row's position. */
public class AppAdapter extends RecyclerView.Adapter<AppAdapter.Holder> {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private final Context context;
    private final OnItemClickListener listener;
    private final List<FeaturedItem> items = new ArrayList<>();

    public AppAdapter(Context context, OnItemClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setItems(List<FeaturedItem> apps) {
        // Copies the given items into the adapter's own list, so later changes to the caller's
        // list appear only after another setItems.
        items.clear();
        items.addAll(apps);
        // notifyDataSetChanged rebinds every row, with no per-item change animation.
        notifyDataSetChanged();
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_app, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        FeaturedItem item = items.get(position);
        holder.name.setText(item.getName());
        Glide.with(context).load(item.getImageUrl()).into(holder.image);
        // The position is read at tap time, not bind time, so a row that has moved reports where
        // it is now. During a pending layout change getAdapterPosition returns NO_POSITION, which
        // is -1.
        holder.itemView.setOnClickListener(view -> listener.onItemClick(holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView name;

        Holder(View view) {
            super(view);
            image = view.findViewById(R.id.ivApp);
            name = view.findViewById(R.id.tvApp);
        }
    }
}
