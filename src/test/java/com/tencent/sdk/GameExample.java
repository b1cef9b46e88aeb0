/*
 * Runs the game's side of the ad SDK in one Robolectric test with nothing asserted. It fakes the
 * app's package info and manifest meta-data, starts an activity, and points the SDK's config and
 * report URLs at a local AdBackend. It then initializes the SDK with an Events callback that
 * records every event, shows Unity videos and an interstitial, and waits for the backend's
 * requests. Next it lays out a grid of four backend-served ads, counts the grid images that got a
 * drawable, and prints the device JSON. The await helper idles the main looper so that tasks
 * posted there, such as the UnityAds stub's ready callback, actually run.
 */
package com.tencent.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.tencent.a.a.unity.UnityAdapter;
import com.tencent.core.model.AdItem;
import com.tencent.core.model.AdPosition;
import com.tencent.core.net.DeviceInfo;
import com.tencent.core.net.PrefsUtil;
import com.tencent.core.util.CryptoUtil;
import com.tencent.core.util.ImageLoader;
import com.tencent.core.view.AdGridPlacer;
import com.tencent.sdk.ads.AdNetwork;
import com.tencent.sdk.callback.AdCallback;
import com.tencent.sdk.model.AdType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import adbackend.AdBackend;

/**
 * Plays the game's part under Robolectric: `mvn -B test -Dtest=GameExample`. Asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {

    /** The game's callback: prints each ad event and keeps it. */
    public static class Events implements AdCallback {
        /**
         * Synchronized because await's contains checks on the test thread may overlap with adds
         * from whatever thread calls the callback.
         */
        public final List<String> list = Collections.synchronizedList(new ArrayList<String>());

        /**
         * Every callback ends here as "name network kind". The test waits for one exact string
         * built this way, so changing this format silently breaks that wait.
         */
        private void add(String event) {
            System.out.println("[game] " + event);
            list.add(event);
        }

        public void onLoaded(AdNetwork network, AdType.Kind adType) { add("onLoaded " + network + " " + adType); }

        public void onInitResult(AdNetwork network, AdType.Kind adType, boolean success) {
            add("onInitResult " + network + " " + adType + " " + success);
        }

        public void onShowStart(AdNetwork network, AdType.Kind adType) { add("onShowStart " + network + " " + adType); }

        public void onSkipped(AdNetwork network, AdType.Kind adType) { add("onSkipped " + network + " " + adType); }

        public void onComplete(AdNetwork network, AdType.Kind adType) { add("onComplete " + network + " " + adType); }

        public void onShowFailed(AdNetwork network, AdType.Kind adType, String reason) {
            add("onShowFailed " + network + " " + adType + " " + reason);
        }

        public void onClosed(AdNetwork network, AdType.Kind adType) { add("onClosed " + network + " " + adType); }

        public void onNoAdAvailable(AdNetwork network, AdType.Kind adType) { add("onNoAdAvailable " + network + " " + adType); }
    }

    /** The game's manifest values (cgId meta-data, version 7 "1.7", one signature), then its activity. */
    public static Activity startGame(String cgId) {
        Context app = RuntimeEnvironment.getApplication();
        // The shadow's internal instance, so the edits below are what later package lookups in the
        // SDK see.
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.versionCode = 7;
        info.versionName = "1.7";
        info.signatures = new Signature[] {new Signature("0a1b2c3d4e5f")};
        // A fresh Bundle replaces any existing meta-data, leaving cgId as its only key.
        info.applicationInfo.metaData = new Bundle();
        info.applicationInfo.metaData.putString("cgId", cgId);
        // setup() takes the activity through create, start, postCreate, resume and visible before
        // returning it.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Runs the main thread's tasks until done holds, for 30 s at most. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // The deadline is 30000 ms from now. On timeout the method returns quietly without
        // failing, and the caller carries on.
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // The short sleep gives work on other threads time to progress between idles.
            Thread.sleep(10);
        }
    }

    /**
     * Counts recursively: an ImageView with a drawable gives 1, one without gives 0, and a group
     * sums its children. A container holding four ImageViews, three of them loaded, gives 3.
     */
    private static int imagesShown(View view) {
        if (view instanceof ImageView) {
            return ((ImageView) view).getDrawable() != null ? 1 : 0;
        }
        int count = 0;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                count += imagesShown(((ViewGroup) view).getChildAt(i));
            }
        }
        return count;
    }

    @Test
    public void play() throws Exception {
        Activity activity = startGame("c12_g34");
        AdBackend backend = new AdBackend("unity-game-1");
        // This core AppContext is a different class from the sdk package's AppContext initialized
        // below.
        com.tencent.core.AppContext.configUrl = backend.url("/config");
        com.tencent.core.AppContext.reportUrl = backend.url("/report");
        CryptoUtil.keyword = "example-keyword";

        final Events events = new Events();
        AppContext.init(activity, events);
        // The video value holds two comma-separated ids and the interstitial value one. The
        // UnityAds stub treats any non-empty id as ready.
        PrefsUtil.putString("unityPlacementId", "video1, video2");
        PrefsUtil.putString("unityReferenceID", "interstitial1");

        UnityAdapter unity = UnityAdapter.getInstance();
        unity.initVideo();
        unity.initAd();
        // The stub posts its ready callback to the main looper, so it fires only while await idles
        // that looper.
        await(() -> events.list.contains("onLoaded unity Video"));
        // With the stub's default COMPLETED state, each show starts and finishes at once.
        unity.showVideo(0);
        unity.showVideo(0);
        unity.showAd(0);
        // one config request, then a show and a complete report for each of the three shows
        await(() -> backend.requests().size() >= 7);
        System.out.println("Events: " + events.list);
        for (AdBackend.Request request : backend.requests()) {
            System.out.println("Backend received: " + request);
        }

        // The four items point at /ad/0.png to /ad/3.png, which the backend answers with
        // one-colour PNGs.
        ArrayList<AdItem> ads = new ArrayList<AdItem>();
        for (int i = 0; i < 4; i++) {
            AdItem ad = new AdItem();
            ad.imageUrl = backend.url("/ad/" + i + ".png");
            ads.add(ad);
        }
        ImageLoader.getInstance().adList = ads;
        // The grid box starts 10% from the left and top, and is 50% wide and 40% tall.
        AdPosition position = new AdPosition();
        position.leftPercent = 10;
        position.topPercent = 10;
        position.widthPercent = 50;
        position.heightPercent = 40;
        ArrayList<AdPosition> positions = new ArrayList<AdPosition>();
        positions.add(position);
        AdGridPlacer.getInstance().showGridAds(activity, positions, "2x2");
        // A single idle rather than await, so the printed count reflects only the image loads
        // finished by this point.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Grid cells showing an image: " + imagesShown(AdGridPlacer.getContainer(activity)));

        System.out.println("Device JSON: " + DeviceInfo.buildPostBody(activity, false, "com.example.game"));
        // stop(0) closes the server without waiting for open exchanges.
        backend.stop();
    }
}
