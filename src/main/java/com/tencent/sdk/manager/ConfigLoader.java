package com.tencent.sdk.manager;

import android.os.Handler;
import android.os.Looper;

import com.tencent.core.AppContext;
import com.tencent.core.net.HttpClientUtil;
import com.tencent.sdk.callback.StringCallback;

/**
 * Asks the backend for the game's Unity game id.
 */
public class ConfigLoader {
    private static ConfigLoader instance = new ConfigLoader();

    public static ConfigLoader getInstance() {
        return instance;
    }

    /**
     * Fetches on a background thread and hands the answer, "" on any failure, to the callback on
     * the UI thread.
     */
    public void fetchConfig(final StringCallback callback) {
        new Thread() {
            @Override
            public void run() {
                // Kept off the UI thread. A null body leaves only the gameId query, e.g.
                // "/config?&gameId=g34".
                final String config = HttpClientUtil.postWithGameId(AppContext.getContext(),
                        AppContext.configUrl, null);
                // Posting to the main looper lets the callback touch views. A null callback throws
                // there, on the UI thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(config);
                    }
                });
            }
        }.start();
    }
}
