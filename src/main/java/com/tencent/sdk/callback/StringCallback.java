/*
 * Receives one text result, such as the game id that ConfigLoader fetched.
 */
package com.tencent.sdk.callback;

public interface StringCallback {
    void onResult(String result);
}
