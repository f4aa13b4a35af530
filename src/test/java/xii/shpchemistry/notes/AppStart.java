/*
 * Runs the app's launch path under Robolectric against a stub API server. The splash is started
 * and awaited until it finishes. The dashboard is then built from the intent the splash started.
 * Once the featured name and the app list appear, the featured text, its three descriptions and
 * each app name are printed. The server is stopped and TestSupport reset whether or not this
 * succeeds.
 */
package xii.shpchemistry.notes;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import api.StubApiServer;

/**
 * The start (README): does the launcher's part under Robolectric and prints what the dashboard shows.
 * Not a test: `mvn test` leaves it out by its name; run it with -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        StubApiServer server = TestSupport.startApi();
        try {
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            // waitFor polls until the splash calls finish, since its hand-off is not immediate.
            TestSupport.waitFor(splash::isFinishing);
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // Building from the captured intent gives the dashboard any extras the splash passed.
            NewChapters dashboard = Robolectric.buildActivity(NewChapters.class, next).setup().get();
            RecyclerView links = dashboard.findViewById(R.id.rvLinks);
            TextView name = dashboard.findViewById(R.id.tvName);
            TestSupport.waitFor(() -> links.getChildCount() > 0 && name.length() > 0);
            // Half a second of main-looper time lets pending UI posts run before the views are
            // read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

            StringBuilder shown = new StringBuilder("Dashboard (" + next.getComponent().getShortClassName() + ")\n");
            shown.append("Featured: ").append(name.getText()).append('\n');
            for (int id : new int[]{R.id.tvDesc1, R.id.tvDesc2, R.id.tvDesc3}) {
                shown.append("  ").append(((TextView) dashboard.findViewById(id)).getText()).append('\n');
            }
            shown.append("Apps:\n");
            // Only rows the RecyclerView has laid out are its children, so a list longer than the
            // screen prints just the visible rows.
            for (int i = 0; i < links.getChildCount(); i++) {
                shown.append("  ").append(((TextView) links.getChildAt(i).findViewById(R.id.tvApp)).getText()).append('\n');
            }
            System.out.print(shown);
        } finally {
            server.stop();
            TestSupport.reset();
        }
    }
}
