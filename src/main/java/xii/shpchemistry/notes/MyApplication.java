/*
 * Sets up process-wide state when the app starts. Multidex support is installed as the base
 * context attaches, then onCreate starts the Mobile Ads SDK and keeps an AppHelper in a static
 * field.
 */
package xii.shpchemistry.notes;

import android.content.Context;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import common.AppHelper;

public class MyApplication extends MultiDexApplication {
    private static AppHelper appHelper;


    @Override
    protected void attachBaseContext(Context base) {
        MultiDex.install(this);
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The completion listener is empty, so startup goes on without waiting for the SDK to
        // finish initializing.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

            }
        });


        appHelper = new AppHelper(this);
    }
}
