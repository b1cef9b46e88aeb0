package com.tencent.sdk.model;

public class AdType {
    /**
     * AD is an interstitial, Video a video ad.
     */
    public enum Kind {
        /**
         * These names appear in switch keys and reports exactly as written, so renaming one
         * changes both.
         */
        AD, Video
    }
}
