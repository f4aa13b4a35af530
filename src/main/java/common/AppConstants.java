package common;

public class AppConstants {
    /** The site's start page. */
    public static final String onlineUrl = "https://notes-host.example/";
    /** The page shown while offline, from the assets. */
    public static final String offlineUrl = "file:///android_asset/offline.html";
}
