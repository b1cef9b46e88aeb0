/*
 * Holds the game's activity and callback in static fields, both set by init, and hands the
 * application context to core AppContext, which PrefsUtil, ScreenHelper and the reports read.
 */
package com.tencent.sdk;

import android.app.Activity;

import com.tencent.sdk.ads.AdNetwork;
import com.tencent.sdk.callback.AdCallback;
import com.tencent.sdk.model.AdType;

/**
 * The library's start: the game calls init with its activity and the callback that hears the ad
 * events.
 */
public class AppContext {
    private static Activity activity;
    private static AdCallback callback;

    public static void init(Activity activity, AdCallback callback) {
        AppContext.activity = activity;
        AppContext.callback = callback;
        // Calling init again replaces the activity, the callback and the core context together.
        com.tencent.core.AppContext.setContext(activity.getApplicationContext());
    }

    public static Activity getActivity() {
        return activity;
    }

    public static AdCallback getCallback() {
        return callback;
    }

    public static void onNoAdAvailable(AdNetwork network, AdType.Kind adType) {
        // With no callback the event is still logged, so it leaves a trace.
        if (callback != null) {
            callback.onNoAdAvailable(network, adType);
        } else {
            Logger.info(network + " no ad available: " + adType);
        }
    }
}
