package com.tencent.sdk.manager;

import com.unity3d.ads.UnityAds;

/**
 * Gives each Unity Ads error the code that the backend receives in a failed-show report.
 */
public class ErrorMapper {
    private static ErrorMapper instance = new ErrorMapper();

    public static ErrorMapper getInstance() {
        return instance;
    }

    public int toErrorCode(UnityAds.UnityAdsError error) {
        // Codes start at 1 for the first UnityAdsError. Reordering that enum changes every code
        // the backend receives.
        return error.ordinal() + 1;
    }
}
