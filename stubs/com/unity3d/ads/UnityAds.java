// Stand-in for the Unity Ads SDK (not the real SDK): no ads are fetched or shown. Once initialize
// has run on the main thread, every non-empty placement id is ready, and a show of a ready
// placement plays out at once with the finish state that a test has set.
package com.unity3d.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class UnityAds {
    public enum FinishState { COMPLETED, SKIPPED, ERROR }

    public enum UnityAdsError { NOT_INITIALIZED, SHOW_ERROR }

    /** The finish state that shows of ready placements end with; a test may set it. */
    public static FinishState finishState = FinishState.COMPLETED;

    private static IUnityAdsListener listener;
    private static boolean initialized;

    public static void initialize(Activity activity, final String gameId, IUnityAdsListener listener) {
        UnityAds.listener = listener;
        initialized = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                initialized = true;
                // Passes the game id, where Unity Ads passes the id of each placement that became
                // ready.
                UnityAds.listener.onUnityAdsReady(gameId);
            }
        });
    }

    public static boolean isReady(String placementId) {
        return initialized && placementId != null && !placementId.isEmpty();
    }

    public static void show(Activity activity, String placementId) {
        if (listener == null) {
            return;
        }
        if (isReady(placementId)) {
            listener.onUnityAdsStart(placementId);
            listener.onUnityAdsFinish(placementId, finishState);
        } else {
            listener.onUnityAdsError(initialized ? UnityAdsError.SHOW_ERROR : UnityAdsError.NOT_INITIALIZED,
                    "placement not ready: " + placementId);
            listener.onUnityAdsFinish(placementId, FinishState.ERROR);
        }
    }
}
