package common;

import android.content.Context;

/** Made once by MyApplication; the app asks nothing more of it. */
public class AppHelper {
    public AppHelper(Context context) {
    }
}
