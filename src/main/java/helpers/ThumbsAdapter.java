/*
 * Backs a grid with PAGE_COUNT cells, one ImageView per page, each showing that page's asset image
 * decoded at reduced size. Cells are reused through convertView. Each getView still decodes its
 * bitmap again from the assets on the calling thread, with nothing cached.
 */
package helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/** The page grid: cell i is the thumbnail of page i + 1, the page's image decoded small. */
public class ThumbsAdapter extends BaseAdapter {
    private final Context context;
    private final int cellHeight;

    public ThumbsAdapter(Context context) {
        this.context = context;
        // Converts 120 dp to pixels; on a screen with density 2.0 the cell is 240 px tall.
        cellHeight = (int) (120 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public int getCount() {
        return PagesAdapter.PAGE_COUNT;
    }

    @Override
    public Object getItem(int position) {
        // The item is the 1-based page number, so position 4 gives page 5.
        return position + 1;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell keeps its layout params and scale type; only its bitmap is replaced
        // below.
        ImageView view = (ImageView) convertView;
        if (view == null) {
            view = new ImageView(context);
            view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, cellHeight));
            view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        view.setImageBitmap(decodeThumbnail(position + 1));
        return view;
    }

    private Bitmap decodeThumbnail(int page) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A sample size of 2 halves the width and height. A 1000x1400 page decodes as 500x700, a
        // quarter of the pixels.
        options.inSampleSize = 2;
        try (InputStream in = context.getAssets().open(PagesAdapter.pageAsset(page))) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            return null;
        }
    }
}
