package com.tencent.core;

import android.content.Context;

/**
 * The application context and the settings that the game sets.
 */
public class AppContext {
    /**
     * The library's version, the pom's, sent to the backend as "adversion".
     */
    public static String adVersion = "1.0";
    /**
     * When set, postWithVersion sends its body encrypted with CryptoUtil.
     */
    public static boolean encryptEnabled = false;
    /**
     * The backend's urls for the Unity game id and for event reports.
     */
    public static String configUrl = "";
    /**
     * Both are read at each request, so a change applies to the next post.
     */
    public static String reportUrl = "";

    /**
     * Set by com.tencent.sdk.AppContext.init. PrefsUtil and ScreenHelper dereference it, so init
     * must run before either is used.
     */
    private static Context context;

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context context) {
        AppContext.context = context;
    }
}
