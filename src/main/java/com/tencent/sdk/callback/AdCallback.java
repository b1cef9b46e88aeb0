package com.tencent.sdk.callback;

import com.tencent.sdk.ads.AdNetwork;
import com.tencent.sdk.model.AdType;

/**
 * Implemented by the game: hears the ad events, each with its network and ad type.
 */
public interface AdCallback {
    /**
     * network comes from the name the adapter passes, not from getNetworkType.
     */
    void onLoaded(AdNetwork network, AdType.Kind adType);

    void onInitResult(AdNetwork network, AdType.Kind adType, boolean success);

    void onShowStart(AdNetwork network, AdType.Kind adType);

    void onSkipped(AdNetwork network, AdType.Kind adType);

    void onComplete(AdNetwork network, AdType.Kind adType);

    void onShowFailed(AdNetwork network, AdType.Kind adType, String reason);

    void onClosed(AdNetwork network, AdType.Kind adType);

    /**
     * Sent through sdk.AppContext when a show is asked for before any ad is ready.
     */
    void onNoAdAvailable(AdNetwork network, AdType.Kind adType);
}
