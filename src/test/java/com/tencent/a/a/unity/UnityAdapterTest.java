/*
 * Robolectric tests of the Unity adapter against a local AdBackend that answers every config
 * request with the game id "game-7". Each test starts the game with cg id "c12_g34", points the
 * config and report urls at the backend, and checks the events that GameExample.Events records as
 * text. They cover where the game id comes from, the switches, rotating video placements, the
 * first ready reference id, skips and show errors, readiness, and the reports posted.
 * UnityAds.finishState decides how each show ends.
 */
package com.tencent.a.a.unity;

import static com.tencent.sdk.GameExample.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import com.tencent.core.net.PrefsUtil;
import com.tencent.push.PushController;
import com.tencent.sdk.AppContext;
import com.tencent.sdk.GameExample;
import com.tencent.sdk.manager.ErrorMapper;
import com.tencent.sdk.model.AdType;
import com.unity3d.ads.UnityAds;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import adbackend.AdBackend;

@RunWith(RobolectricTestRunner.class)
public class UnityAdapterTest {
    private Activity activity;
    private GameExample.Events events;
    private AdBackend backend;

    @Before
    public void setUp() throws Exception {
        // The cg id splits at the underscore into channel c12 and game id g34, which later appear
        // in the requests.
        activity = GameExample.startGame("c12_g34");
        events = new GameExample.Events();
        AppContext.init(activity, events);
        backend = new AdBackend("game-7");
        com.tencent.core.AppContext.configUrl = backend.url("/config");
        com.tencent.core.AppContext.reportUrl = backend.url("/report");
        // finishState is static, so every test resets it here; the skip test changes it to
        // SKIPPED.
        UnityAds.finishState = UnityAds.FinishState.COMPLETED;
    }

    @After
    public void tearDown() {
        // Stopping the backend lets the next test start its own.
        backend.stop();
    }

    /** A new adapter, as the game has when it starts. */
    private static UnityAdapter newAdapter() throws Exception {
        // The constructor is not public, so reflection builds each new adapter.
        Constructor<UnityAdapter> constructor = UnityAdapter.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        return constructor.newInstance();
    }

    /**
     * Stores the video placement ids and the interstitial reference ids, inits video, waits for
     * its load and clears the events, so a test starts from a loaded adapter and an empty event
     * list.
     */
    private UnityAdapter loaded(String placements, String references) throws Exception {
        PrefsUtil.putString("unityPlacementId", placements);
        PrefsUtil.putString("unityReferenceID", references);
        UnityAdapter unity = newAdapter();
        unity.initVideo();
        await(() -> events.list.contains("onLoaded unity Video"));
        events.list.clear();
        return unity;
    }

    /**
     * Recovers the shown placements, in order, from the adapter's log lines by cutting off their
     * prefix.
     */
    private List<String> shownPlacements() {
        List<String> shown = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Logger")) {
            if (item.msg.startsWith("Unity onUnityAdsStart=")) {
                shown.add(item.msg.substring("Unity onUnityAdsStart=".length()));
            }
        }
        return shown;
    }

    private List<JSONObject> reports(int count) throws Exception {
        // count + 1 because the first request is the config fetch; only /report requests are kept,
        // and their number must equal count.
        await(() -> backend.requests().size() >= count + 1);
        List<JSONObject> reports = new ArrayList<JSONObject>();
        for (AdBackend.Request request : backend.requests()) {
            if (request.path.startsWith("/report")) {
                // Each report's path carries only the adversion parameter that postWithVersion
                // adds.
                assertEquals("/report?&adversion=1.0", request.path);
                reports.add(new JSONObject(request.body));
            }
        }
        assertEquals(count, reports.size());
        return reports;
    }

    @Test
    public void initVideoThenAdTakesTheBackendsGameIdAndLoadsBoth() throws Exception {
        PrefsUtil.putString("unityPlacementId", "p1");
        UnityAdapter unity = newAdapter();
        unity.initVideo();
        unity.initAd();
        // Both inits load, and the expected order puts AD before Video.
        await(() -> events.list.size() >= 2);
        assertEquals(Arrays.asList("onLoaded unity AD", "onLoaded unity Video"), events.list);
        assertEquals("game-7", UnityAdapter.unityGameId);
        // The config request sends the game id g34 taken from the cg id.
        assertEquals("/config?&gameId=g34", backend.requests().get(0).path);
    }

    @Test
    public void initVideoFallsBackToTheStoredIdElseFails() throws Exception {
        // Port 1 refuses the connection, so the config fetch fails and the adapter falls back to
        // the id stored under unityId.
        com.tencent.core.AppContext.configUrl = "http://127.0.0.1:1/config";
        PrefsUtil.putString("unityPlacementId", "p1");
        PrefsUtil.putString("unityId", "stored-1");
        newAdapter().initVideo();
        await(() -> events.list.contains("onLoaded unity Video"));
        assertEquals("stored-1", UnityAdapter.unityGameId);

        events.list.clear();
        // With the stored id empty as well, both inits report a failed init instead of loading.
        PrefsUtil.putString("unityId", "");
        UnityAdapter unity = newAdapter();
        unity.initVideo();
        unity.initAd();
        await(() -> events.list.size() >= 2);
        assertEquals(Arrays.asList("onInitResult unity AD false", "onInitResult unity Video false"), events.list);
    }

    @Test
    public void switchedOffVideoFailsAndAdLoadsAfterItsDelay() throws Exception {
        PrefsUtil.putString("switch_unity_Video", "0");
        PrefsUtil.putString("switch_unity_AD", "0");
        UnityAdapter unity = newAdapter();
        unity.initVideo();
        // A switched-off video fails at once, while a switched-off AD still loads, but only after
        // at least 20 seconds, and neither reaches the backend.
        assertEquals(Arrays.asList("onInitResult unity Video false"), events.list);

        long start = System.currentTimeMillis();
        unity.initAd();
        await(() -> events.list.contains("onLoaded unity AD"));
        assertTrue(System.currentTimeMillis() - start >= 20000);
        assertTrue(backend.requests().isEmpty());
    }

    @Test
    public void showVideoRotatesPlacementsAndReports() throws Exception {
        PrefsUtil.putString("unityPlacementId", "p1, p2");
        UnityAdapter unity = newAdapter();
        unity.initVideo();
        // the backend's game id reaches initialize, whose ready post has not run yet
        await(() -> !shadowOf(Looper.getMainLooper()).isIdle());
        shadowOf(Looper.getMainLooper()).runOneTask();
        // The ready post is still queued, so this show finds no ad and reports onNoAdAvailable.
        unity.showVideo(0);
        assertEquals(Arrays.asList("onNoAdAvailable unity Video"), events.list);

        await(() -> events.list.contains("onLoaded unity Video"));
        events.list.clear();
        unity.showVideo(0);
        unity.showVideo(0);
        unity.showVideo(0);
        // The ids in "p1, p2" are trimmed and taken in turn, wrapping back to p1 on the third
        // show.
        assertEquals(Arrays.asList("p1", "p2", "p1"), shownPlacements());
        List<String> oneShow = Arrays.asList("onShowStart unity Video", "onComplete unity Video",
                "onClosed unity Video");
        List<String> expected = new ArrayList<String>();
        for (int i = 0; i < 3; i++) {
            expected.addAll(oneShow);
        }
        // Each show gives start, complete and close, in that order, before showVideo returns.
        assertEquals(expected, events.list);
        int shows = 0;
        // Six reports: one show and one complete for each of the three shows, each with game id
        // g34.
        for (JSONObject report : reports(6)) {
            assertEquals("Video", report.getString("adType"));
            assertEquals("unity", report.getString("network"));
            assertEquals("g34", report.getString("gameId"));
            shows += "show".equals(report.getString("event")) ? 1 : 0;
        }
        assertEquals(3, shows);
    }

    @Test
    public void showAdShowsTheFirstReadyReferenceId() throws Exception {
        UnityAdapter unity = loaded("", "r1, r2");
        unity.showAd(0);
        // With "r1, r2" stored, the first ready id, r1, is shown, followed by a show and a
        // complete report.
        assertEquals(Arrays.asList("r1"), shownPlacements());
        assertEquals(Arrays.asList("onShowStart unity AD", "onComplete unity AD", "onClosed unity AD"),
                events.list);
        for (JSONObject report : reports(2)) {
            assertEquals("AD", report.getString("adType"));
        }
    }

    @Test
    public void skipClosesThePushScreenAndErrorsAreReported() throws Exception {
        UnityAdapter unity = loaded("p1", "");
        PushController.pushDialog = new Dialog(activity);
        PushController.pushDialog.show();
        UnityAds.finishState = UnityAds.FinishState.SKIPPED;
        unity.showVideo(0);
        // A skipped video also closes the push dialog that is open.
        assertFalse(PushController.pushDialog.isShowing());
        assertEquals(Arrays.asList("onShowStart unity Video", "onSkipped unity Video", "onClosed unity Video"),
                events.list);
        PushController.pushDialog = null;

        events.list.clear();
        // An empty placement makes the show fail with SHOW_ERROR, which reaches the callback under
        // the error's name and the backend as a mapped code.
        UnityAds.show(activity, "");
        assertEquals("onShowFailed unity Video SHOW_ERROR", events.list.get(0));
        List<JSONObject> reports = reports(2);
        // Each report is posted from its own thread, so the two may arrive in either order.
        JSONObject failed = "showFailed".equals(reports.get(0).getString("event")) ? reports.get(0) : reports.get(1);
        assertEquals("showFailed", failed.getString("event"));
        // By ErrorMapper the code is the error's ordinal plus one.
        assertEquals(ErrorMapper.getInstance().toErrorCode(UnityAds.UnityAdsError.SHOW_ERROR),
                failed.getInt("errorCode"));
    }

    @Test
    public void readyOnlyWithReadyIdsAndTheSwitchOn() throws Exception {
        UnityAdapter unity = newAdapter();
        // An adapter that has not been initialised is not ready.
        assertFalse(unity.isReady(AdType.Kind.Video));
        unity = loaded("p1", "");
        assertTrue(unity.isReady(AdType.Kind.Video));
        // No reference ids were stored, so AD is not ready even though it is supported.
        assertFalse(unity.isReady(AdType.Kind.AD));
        assertTrue(unity.isSupported(AdType.Kind.AD) && unity.isSupported(AdType.Kind.Video));
        PrefsUtil.putString("switch_unity_Video", "0");
        // Turning the switch off makes the loaded video not ready.
        assertFalse(unity.isReady(AdType.Kind.Video));
    }
}
