/*
 * Shows a grid of page thumbnails and hands the chosen page back to the activity that started it.
 * Tapping a cell returns its 1-based page number with result OK (-1), and if building the adapter
 * runs out of memory it returns page 1 instead. Each result is set on the parent activity when
 * there is one, otherwise on this activity. onPause and onDestroy both clear the thumbnail
 * drawables' callbacks and drop the grid and adapter, so whichever runs first does the cleanup and
 * the other finds gridView null.
 */
package xii.shpchemistry.notes;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import helpers.ThumbsAdapter;

public class PagesThumbsActivity extends androidx.appcompat.app.AppCompatActivity {
    private GridView gridView;
    private ThumbsAdapter thumbsAdapter;

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_pages_thumbs);

        gridView = (GridView) findViewById(R.id.gridview);
        gridView.setFastScrollEnabled(false);
        try {
            thumbsAdapter = new ThumbsAdapter(this);
        } catch (OutOfMemoryError e) {
            Intent intent = new Intent();
            // Falls back to page 1 so the caller still receives a valid positive page.
            intent.putExtra("page", 1);
            // getParent() is non-null only when this activity is embedded as a child, and the
            // result must then be set on the parent to reach the caller.
            if (getParent() == null) {
                setResult(-1, intent);
            } else {
                getParent().setResult(-1, intent);
            }
            finish();
        }
        gridView.setAdapter(thumbsAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
                Intent intent = new Intent();
                // Grid positions start at 0 and pages at 1, so the third cell (i = 2) returns page
                // 3. ViewerActivity subtracts one again to get the pager index.
                intent.putExtra("page", i + 1);
                if (getParent() == null) {
                    setResult(-1, intent);
                } else {
                    getParent().setResult(-1, intent);
                }
                finish();
            }
        });
    }

    protected void onPostCreate(Bundle bundle) {
        super.onPostCreate(bundle);
        // Hides the app icon but keeps the up arrow, which onOptionsItemSelected handles as home.
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    protected void onPause() {
        super.onPause();
        if (gridView != null) {
            // getCount() is the adapter's item count and can exceed the attached children.
            // getChildAt returns null past them, and the null check skips those.
            int childCount = gridView.getCount();
            for (int index = 0; index < childCount; index++) {
                ImageView imageView = (ImageView) gridView.getChildAt(index);
                if (!(imageView == null || imageView.getDrawable() == null)) {
                    // Clearing the callback stops the drawable from holding a reference back to
                    // its view.
                    imageView.getDrawable().setCallback(null);
                }
            }
            gridView = null;
            thumbsAdapter = null;
        }
        System.gc();
    }

    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() != android.R.id.home) {
            // Returning false leaves other menu items to default handling.
            return false;
        }
        finish();
        return true;
    }

    protected void onDestroy() {
        super.onDestroy();
        if (gridView != null) {
            int childCount = gridView.getCount();
            for (int index = 0; index < childCount; index++) {
                ImageView imageView = (ImageView) gridView.getChildAt(index);
                if (!(imageView == null || imageView.getDrawable() == null)) {
                    imageView.getDrawable().setCallback(null);
                }
            }
            gridView = null;
            thumbsAdapter = null;
        }
        System.gc();
    }
}
