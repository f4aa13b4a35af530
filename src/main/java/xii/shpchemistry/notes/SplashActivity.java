package xii.shpchemistry.notes;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.ProgressBar;

public class SplashActivity extends Activity {
    protected boolean active = true;
    protected long splashDuration = 3000;
    private ProgressBar progressBar;

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_splash);

        progressBar = (ProgressBar) findViewById(R.id.progressbar_splash);
        progressBar.setIndeterminate(true);
        // The wait runs off the UI thread. With the 3000 ms default, i goes 100, 200 … 2900, so
        // the loop sleeps 29 times, about 2.9 s, before opening Dashboard.
        new Thread() {
            public void run() {
                long i = 100;
                try {
                    while (active && i < splashDuration) {
                        Thread.sleep(100);
                        i = i + 100;
                    }
                    if (!isFinishing() && !isDestroyed()) {
                        startActivity(new Intent(SplashActivity.this, NewChapters.class));
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } finally {
                    // The splash closes in both cases. An interrupted wait, a back press or a splash
                    // destroyed for a rotation closes it without opening Dashboard.
                    finish();
                }
            }
        }.start();
    }

    // Back leaves the app: the splash finishes, so the wait opens nothing after it.
    public void onBackPressed() {
        finish();
    }

    public boolean onTouchEvent(MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            active = false;
        }
        return true;
    }
}
