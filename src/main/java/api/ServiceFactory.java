/*
 * Builds the Retrofit client behind ApiService, reading the base URL from the api.base.url system
 * property and falling back to a fixed default.
 */
package api;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.GsonBuilder;

import retrofit2.Retrofit;

import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import retrofit2.converter.gson.GsonConverterFactory;

import retrofit2.converter.scalars.ScalarsConverterFactory;

public final class ServiceFactory {
    /**
     * Each call builds a new Retrofit instance. The base URL must end in a slash so that relative
     * paths such as classes.json resolve beneath it.
     */
    public static ApiService createApi() {
        // Enqueued callbacks are posted to the main looper, so they can touch views. Converters
        // are tried in order: scalars take String and primitive bodies, and lenient Gson takes the
        // model classes.
        return new Retrofit.Builder()
                .baseUrl(System.getProperty("api.base.url", "https://notes-host.example/api/mobileapp/"))
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(new GsonBuilder().setLenient().create()))
                .build().create(ApiService.class);
    }
}
