/*
 * Declares three Retrofit GET calls, each resolved against the client's base URL and parsed into
 * its own response model.
 */
package api;

import retrofit2.Call;

import retrofit2.http.GET;

import models.AppListResponse;
import models.ConfigResponse;
import models.FeaturedResponse;

public interface ApiService {

    @GET("classes.json")
    Call<ConfigResponse> getConfig();

    @GET("xii.json")
    Call<AppListResponse> getApps();

    @GET("app.json")
    Call<FeaturedResponse> getFeatured();
}
