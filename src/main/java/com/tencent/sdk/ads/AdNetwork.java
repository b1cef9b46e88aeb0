/*
 * Names the ad networks; unity is the only constant.
 */
package com.tencent.sdk.ads;

public enum AdNetwork {
    unity
}
