/*
 * Base class for one ad network. Subclasses name their network, say which ad types they support
 * and when one is ready, and override the init and show steps, which here only log. Each lifecycle
 * event goes through one helper that fetches the game's AdCallback from sdk AppContext, or logs
 * the event when none is set. Show, complete and failed-show events are also posted to the
 * backend's report url as JSON with device fields added, each on its own thread so the caller does
 * not wait on the network.
 */
package com.tencent.sdk.ads;

import com.tencent.core.net.DeviceInfo;
import com.tencent.core.net.HttpClientUtil;
import com.tencent.sdk.AppContext;
import com.tencent.sdk.Logger;
import com.tencent.sdk.callback.AdCallback;
import com.tencent.sdk.manager.SwitchManager;
import com.tencent.sdk.model.AdType;

import org.json.JSONObject;

/**
 * One ad network. Passes its events to the game's AdCallback and reports shows to the backend.
 */
public abstract class AdPlatform {

    public void initAd() {
        Logger.info(getNetworkType() + " initAd");
    }

    public void initVideo() {
        Logger.info(getNetworkType() + " initVideo");
    }

    public void showAd(int time) {
        Logger.info(getNetworkType() + " showAd " + time);
    }

    public void showVideo(int pushTime) {
        Logger.info(getNetworkType() + " showVideo " + pushTime);
    }

    public abstract AdNetwork getNetworkType();

    public abstract boolean isSupported(AdType.Kind adType);

    public abstract boolean isReady(AdType.Kind adType);

    /**
     * True while the switches turn this network off for the ad type.
     */
    public boolean isLimited(AdType.Kind adType) {
        // The switch is read on every call, so a value stored with PrefsUtil takes effect at the
        // next check.
        return !SwitchManager.getInstance().isEnabled(getNetworkType(), adType);
    }

    /**
     * The game's callback, or null after logging the event when the game set none.
     */
    private AdCallback callback(String event, AdType.Kind adType) {
        // Read fresh on each event, so a callback set by a later init is the one used.
        AdCallback callback = AppContext.getCallback();
        if (callback == null) {
            Logger.info(getNetworkType() + " " + event + " " + adType);
        }
        return callback;
    }

    protected void onLoaded(AdType.Kind adType, String network) {
        AdCallback callback = callback("onLoaded", adType);
        if (callback != null) {
            // The network arrives as text and valueOf must find a constant of exactly that name,
            // such as "unity"; any other text throws IllegalArgumentException.
            callback.onLoaded(AdNetwork.valueOf(network), adType);
        }
    }

    protected void onInitResult(AdType.Kind adType, boolean success) {
        AdCallback callback = callback("onInitResult " + success, adType);
        if (callback != null) {
            callback.onInitResult(getNetworkType(), adType, success);
        }
    }

    protected void onShowStart(AdType.Kind adType) {
        AdCallback callback = callback("onShowStart", adType);
        if (callback != null) {
            callback.onShowStart(getNetworkType(), adType);
        }
    }

    protected void onSkipped(AdType.Kind adType) {
        AdCallback callback = callback("onSkipped", adType);
        if (callback != null) {
            callback.onSkipped(getNetworkType(), adType);
        }
    }

    protected void onComplete(AdType.Kind adType) {
        AdCallback callback = callback("onComplete", adType);
        if (callback != null) {
            callback.onComplete(getNetworkType(), adType);
        }
    }

    protected void onShowFailed(AdType.Kind adType, String reason) {
        AdCallback callback = callback("onShowFailed " + reason, adType);
        if (callback != null) {
            callback.onShowFailed(getNetworkType(), adType, reason);
        }
    }

    protected void onClosed(AdType.Kind adType) {
        AdCallback callback = callback("onClosed", adType);
        if (callback != null) {
            callback.onClosed(getNetworkType(), adType);
        }
    }

    protected void reportShow(AdType.Kind adType, String network) {
        report("show", adType, network, null);
    }

    protected void reportComplete(AdType.Kind adType, String network) {
        report("complete", adType, network, null);
    }

    protected void reportShowFailed(AdType.Kind adType, String network, int errorCode) {
        // The code is boxed so report can tell a failed show, which sends an errorCode field, from
        // the other events, which pass null and send none.
        report("showFailed", adType, network, errorCode);
    }

    /**
     * Posts the event with the device fields to the report url on a background thread.
     */
    private void report(final String event, final AdType.Kind adType, final String network,
                        final Integer errorCode) {
        new Thread() {
            @Override
            public void run() {
                try {
                    JSONObject json = new JSONObject();
                    json.put("event", event);
                    // adType must not be null; name() gives "AD" or "Video".
                    json.put("adType", adType.name());
                    json.put("network", network);
                    if (errorCode != null) {
                        json.put("errorCode", errorCode.intValue());
                    }
                    // The device fields come from the core context, so init must have run; the
                    // returned text is what gets posted.
                    String body = DeviceInfo.fillDeviceInfo(json,
                            com.tencent.core.AppContext.getContext());
                    // postWithVersion appends the adversion parameter and encrypts the body when
                    // encryptEnabled is set.
                    HttpClientUtil.postWithVersion(com.tencent.core.AppContext.reportUrl, body);
                } catch (Exception ex) {
                    // Any failure, from building the JSON to the post, is only logged, and the
                    // event is not sent again.
                    Logger.error(ex);
                }
            }
        }.start();
    }
}
