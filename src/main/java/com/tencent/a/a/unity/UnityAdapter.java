/*
 * Connects the Unity Ads SDK to the shared AdPlatform contract for two kinds of ad, AD and Video.
 * initAd and initVideo first check the switch configuration. The first enabled call starts
 * loadUnityId, which resolves a game ID and hands it to initUnityAds. initUnityAds reads placement
 * and reference IDs from preferences and initializes the SDK with a single listener. showAd plays
 * the first ready reference ID, while showVideo rotates through placement IDs with
 * nextReadyPlacementId. The singleton's fields carry state between these calls, so isReady and the
 * show methods can only succeed after initUnityAds has filled unityGameId and the ID lists.
 */
package com.tencent.a.a.unity;

import com.tencent.push.PushController;
import com.tencent.sdk.AppContext;
import com.tencent.sdk.Logger;
import com.tencent.sdk.ads.AdNetwork;
import com.tencent.sdk.ads.AdPlatform;
import com.tencent.sdk.callback.StringCallback;
import com.tencent.sdk.model.AdType;
import com.tencent.sdk.manager.ConfigLoader;
import com.tencent.sdk.manager.ErrorMapper;
import com.tencent.sdk.manager.SwitchManager;
import com.tencent.core.net.PrefsUtil;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

/**
 * Unity平台
 */
public class UnityAdapter extends AdPlatform {

    /**
     * Eagerly created singleton; the constructor is private, so getInstance is the only way to
     * reach it.
     */
    private static UnityAdapter instance = new UnityAdapter();

    /**
     * Set before the config fetch returns, so an init call for the other type that arrives while
     * the fetch is pending does not start a second fetch.
     */
    private boolean initialized = false;

    /**
     * Empty until initUnityAds runs; isReady returns false for both types while it is empty.
     */
    static String unityGameId = "";
    /**
     * Video candidates: configured placement IDs first, then reference IDs appended in preference
     * order; null until initUnityAds runs with a non-empty game ID.
     */
    private List<String> placementIds = null;
    /**
     * AD candidates only; stays null when the unityReferenceID preference is empty, and then
     * showAd shows nothing.
     */
    private List<String> referenceIds = null;
    /**
     * IDs already played in the current rotation cycle; created lazily by nextReadyPlacementId.
     */
    private ArrayList<String> shownPlacements = null;
    /**
     * Null until the first showAd or showVideo; the listener reads it to route show, finish and
     * close events.
     */
    private AdType.Kind currentAdType;
    // The enabled types that initAd and initVideo were called for; each gets ready and init results.
    private final EnumSet<AdType.Kind> initTypes = EnumSet.noneOf(AdType.Kind.class);

    private UnityAdapter() {
    }

    public static UnityAdapter getInstance() {
        return instance;
    }


    @Override
    public void initAd() {
        super.initAd();

        if (!SwitchManager.getInstance().isEnabled(AdNetwork.unity, AdType.Kind.AD)) {
            //按配置无需初始化时，延时后模拟加载回调
            Logger.warn("UnityAD根据配置，无需初始化");
            // The UI thread only starts a worker thread, so the 20-second sleep blocks that worker
            // and not the UI. After the sleep, AD is reported as loaded even though no SDK was
            // initialized.
            AppContext.getActivity().runOnUiThread(
                    new Runnable() {
                        @Override
                        public void run() {
                            new Thread() {
                                @Override
                                public void run() {
                                    try {
                                        sleep(20000);
                                        onLoaded(AdType.Kind.AD, "unity");
                                    } catch (Exception ex) {
                                        Logger.error(ex);
                                    }
                                }
                            }.start();
                        }
                    }
            );

        } else if (initTypes.add(AdType.Kind.AD) && !initialized) {
            // A single initialized flag guards both AD and Video. Whichever of initAd and
            // initVideo runs first decides the adType passed on to loadUnityId, and the other call
            // only joins initTypes.
            initialized = true;
            loadUnityId(AdType.Kind.AD);
        }
    }

    @Override
    public void initVideo() {
        super.initVideo();

        if (!SwitchManager.getInstance().isEnabled(AdNetwork.unity, AdType.Kind.Video)) {
            Logger.warn("UnityAD根据配置，无需初始化");
            // Unlike initAd, a disabled Video type reports init failure at once instead of a
            // delayed simulated load.
            onInitResult(AdType.Kind.Video, false);
        } else if (initTypes.add(AdType.Kind.Video) && !initialized) {
            initialized = true;
            loadUnityId(AdType.Kind.Video);
        }
    }


    /**
     * A non-empty fetched config string is used as the game ID; otherwise the stored unityId
     * preference is used, which may also be empty, and initUnityAds then reports failure. adType
     * is captured so the listener's error fallback can use it.
     */
    private void loadUnityId(final AdType.Kind adType) {
        ConfigLoader.getInstance().fetchConfig(new StringCallback() {
            @Override
            public void onResult(String unityConfig) {
                if (!"".equals(unityConfig)) {
                    initUnityAds(adType, unityConfig);
                } else {
                    String unityId = PrefsUtil.getString("unityId", "");
                    initUnityAds(adType, unityId);
                }
            }
        });
    }

    /**
     * Example: unityPlacementId "a, b" and unityReferenceID "r" give placementIds [a, b, r] and
     * referenceIds [r]; only IDs from a comma split are trimmed, while a single ID is added as
     * stored.
     */
    private void initUnityAds(AdType.Kind adType, String unityId) {
        try {
            unityGameId = unityId;
            Logger.info("Unity Intialize : " + unityGameId);

            //没有unity配置，直接判定为初始化失败
            if ("".equals(unityGameId)) {
                Logger.warn("[InitAd]Unity 视频没有配置cha.chg");
                // Reports failure for every type in initTypes at this moment, including a type
                // that only joined the set while the fetch was pending.
                for (AdType.Kind initType : initTypes) {
                    onInitResult(initType, false);
                }
            } else {
                //多个数据ID支持
                placementIds = new ArrayList<>();

                String unityReferenceId = PrefsUtil.getString("unityReferenceID", "");
                String unityPlacementId = PrefsUtil.getString("unityPlacementId", "");

                if (!"".equals(unityPlacementId)) {
                    try {
                        if (unityPlacementId.contains(",")) {
                            String[] ids = unityPlacementId.split(",");
                            for (String id : ids) {
                                placementIds.add(id.trim());
                            }
                        } else {
                            placementIds.add(unityPlacementId);
                        }
                    } catch (Exception ex) {
                        Logger.error(ex);
                        Logger.info("Unity ReferenceID 配置错误");
                    }
                }

                if (!"".equals(unityReferenceId)) {
                    try {
                        // Reference IDs go into both lists, so Video can also play them while AD
                        // uses only these.
                        referenceIds = new ArrayList<>();
                        if (unityReferenceId.contains(",")) {
                            String[] ids = unityReferenceId.split(",");
                            for (String id : ids) {
                                placementIds.add(id.trim());
                                referenceIds.add(id.trim());
                            }
                        } else {
                            placementIds.add(unityReferenceId);
                            referenceIds.add(unityReferenceId);
                        }
                    } catch (Exception ex) {
                        Logger.error(ex);
                        Logger.info("Unity ReferenceID 配置错误");
                    }
                }

                // The listener is shared by both ad types. Show, finish and close events are
                // routed by currentAdType, which showAd and showVideo set before each show.
                // onUnityAdsReady instead reports to every type in initTypes.
                UnityAds.initialize(AppContext.getActivity(), unityGameId, new IUnityAdsListener() {
                    @Override
                    public void onUnityAdsStart(String zoneId) {
                        Logger.debug("Unity onUnityAdsStart=" + zoneId);

                        if (currentAdType == AdType.Kind.Video) {
                            onShowStart(AdType.Kind.Video);
                            reportShow(AdType.Kind.Video, "unity");
                        } else {
                            onShowStart(AdType.Kind.AD);
                            reportShow(AdType.Kind.AD, "unity");
                        }
                    }

                    @Override
                    public void onUnityAdsReady(String zoneId) {
                        Logger.debug("Unity onUnityAdsReady=" + zoneId);
                        // A ready event for any single zone marks every registered type as loaded.
                        for (AdType.Kind initType : initTypes) {
                            onLoaded(initType, "unity");
                        }
                    }

                    @Override
                    public void onUnityAdsFinish(String placementId, UnityAds.FinishState result) {
                        Logger.debug("Unity onUnityAdsFinish=" + result);

                        // SKIPPED is handled per type: for AD it is reported as a completion,
                        // while for Video it is reported as a skip and any open push dialog is
                        // dismissed.
                        switch (result) {
                            case SKIPPED:
                                if (currentAdType == AdType.Kind.Video) {
                                    onSkipped(AdType.Kind.Video);
                                    if (PushController.pushDialog != null) {
                                        Logger.debug("推送界面关闭");
                                        PushController.pushDialog.dismiss();
                                    }
                                } else {
                                    reportComplete(AdType.Kind.AD, "unity");
                                    onComplete(AdType.Kind.AD);
                                }
                                break;
                            case ERROR:
                                onShowFailed(currentAdType, result.name());
                                break;
                            case COMPLETED:
                                if (currentAdType == AdType.Kind.Video) {
                                    reportComplete(AdType.Kind.Video, "unity");
                                    onComplete(AdType.Kind.Video);
                                } else {
                                    reportComplete(AdType.Kind.AD, "unity");
                                    onComplete(AdType.Kind.AD);
                                }
                                break;
                            default:
                                break;
                        }

                        // Runs after every finish state, ERROR included, once the switch ends, so
                        // each finish produces a close.
                        onClosed(currentAdType);
                    }

                    @Override
                    public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {
                        // Maps the SDK error to a numeric code for the failure report below.
                        int errorCode = ErrorMapper.getInstance().toErrorCode(error);
                        Logger.debug("Unity onUnityAdsError=" + message +
                                "errorCode :" + errorCode);
                        // Before any show, the error belongs to the type that started init.
                        AdType.Kind errorType = currentAdType != null ? currentAdType : adType;
                        onShowFailed(errorType, error.name());
                        //渠道展示失败事件上报
                        reportShowFailed(errorType, "unity", errorCode);
                    }
                });
            }
        } catch (Exception ex) {
            Logger.error(ex);
        } catch (Error error) {
        }
    }

    @Override
    public AdNetwork getNetworkType() {
        return AdNetwork.unity;
    }

    @Override
    public void showAd(int time) {

        super.showAd(time);

        try {
            // Set before searching for a ready ID, so listener events raised by this show are
            // routed to AD.
            currentAdType = AdType.Kind.AD;

            // When no reference ID is ready, or the list is null, nothing is shown and no callback
            // is made here, unlike showVideo, which reports that no ad is available.
            if (referenceIds != null && referenceIds.size() > 0) {
                for (String referenceId : referenceIds) {
                    if (UnityAds.isReady(referenceId)) {
                        UnityAds.show(AppContext.getActivity(), referenceId);
                        break;
                    }
                }
            }
        } catch (Exception ex) {
            Logger.error(ex);
        } catch (Error error) {
        }
    }

    @Override
    public void showVideo(int pushTime) {
        super.showVideo(pushTime);

        // Set outside the try block, so the type is recorded even if the lookup below throws.
        currentAdType = AdType.Kind.Video;
        try {
            // Before init has filled placementIds, the call does nothing and sends no callback.
            if (placementIds != null
                    && placementIds.size() > 0) {

                String readyPlacementId = nextReadyPlacementId();

                if (!"".equals(readyPlacementId)) {
                    Logger.debug("Unity PLACEMENT_ID=" + readyPlacementId);
                    UnityAds.show(AppContext.getActivity(), readyPlacementId);
                } else {
                    // Reached when nextReadyPlacementId finds no ready ID at all.
                    AppContext.onNoAdAvailable(AdNetwork.unity, AdType.Kind.Video);
                }
            }
        } catch (Exception ex) {
            Logger.error(ex);
        } catch (Error error) {
        }
    }

    /**
     * 获取下一个播放的渠道内id
     * 如果出现多placementId，则轮询显示。
     */
    private String nextReadyPlacementId() {
        // The shown list resets once it holds every ID, so each cycle starts empty.
        if (shownPlacements == null || shownPlacements.containsAll(placementIds)) {
            shownPlacements = new ArrayList<>();
        }


        // First pass prefers a ready ID not yet shown in this cycle. Example: with [a, b, c] all
        // ready, successive calls return a, b, c; the list then holds all three, is reset, and the
        // next call returns a again.
        for (String placementId : placementIds) {

            if (shownPlacements.contains(placementId)) continue;
            if (UnityAds.isReady(placementId)) {
                shownPlacements.add(placementId);
                return placementId;
            }
        }

        // Fallback pass when every unshown ID is not ready: it returns the first ready ID even if
        // it was already shown. Example: with [a, b], shown [a] and b not ready, a is returned
        // again.
        for (String placementId : placementIds) {
            if (UnityAds.isReady(placementId)) {
                if (!shownPlacements.contains(placementId)) {
                    shownPlacements.add(placementId);
                }
                return placementId;
            }
        }

        // The empty string is the "none ready" signal that showVideo checks.
        return "";
    }

    @Override
    public boolean isSupported(AdType.Kind adType) {
        // Only AD and Video are handled by this adapter; any other kind is reported unsupported.
        switch (adType) {
            case AD:
            case Video:
                return true;
            default:
                return false;
        }
    }

    /**
     * 判断渠道是否就绪
     */
    @Override
    public boolean isReady(AdType.Kind adType) {
        switch (adType) {
            case AD:
                // Not ready until a game ID is loaded, or while the inherited isLimited check
                // blocks this type.
                if ("".equals(unityGameId) || isLimited(adType)) {
                    return false;
                }

                // Checks the same reference IDs that showAd tries, so a true result means showAd
                // can find an ID to play.
                if (referenceIds != null && referenceIds.size() > 0) {
                    for (String referenceId : referenceIds) {
                        if (UnityAds.isReady(referenceId)) {
                            return true;
                        }
                    }


                }
                return false;
            case Video:
                if ("".equals(unityGameId) || isLimited(adType)) {
                    return false;
                }

                // Checks all placement IDs, including appended reference IDs, matching what
                // nextReadyPlacementId may return.
                if (placementIds != null && placementIds.size() > 0) {
                    for (String placementId : placementIds) {
                        if (UnityAds.isReady(placementId)) {
                            return true;
                        }
                    }
                }
                // Leaves the switch and falls through to the final false when no placement is
                // ready.
                break;
            default:
                break;
        }

        return false;
    }
}
