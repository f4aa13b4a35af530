package xii.shpchemistry.notes;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import api.StubApiServer;
import common.NetworkUtils;

/** Shared by the tests: the stub web API, the main looper, the network state and the static state the app keeps. */
final class TestSupport {
    private TestSupport() {
    }

    static StubApiServer startApi() throws IOException {
        StubApiServer server = new StubApiServer(new File("stubs/api"), 0);
        System.setProperty("api.base.url", server.baseUrl());
        return server;
    }

    /** Runs the main looper until the condition holds (callbacks of other threads are posted to it). */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static void offline() {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    static void reset() {
        NetworkUtils.nativeAd = null;
        NewChapters.interstitialAd = null;
        NewChapters.adCounter = 0;
        IndexActivity.interstitialAd = null;
        Glide.tearDown();
        System.clearProperty("api.base.url");
    }
}
