/*
 * Gives the display's size in pixels, read from the resources of the context in core AppContext,
 * which must be set before getScreenSize is called.
 */
package com.tencent.core.util;

import android.graphics.Point;
import android.util.DisplayMetrics;

import com.tencent.core.AppContext;

public class ScreenHelper {
    private static ScreenHelper instance = new ScreenHelper();

    public static ScreenHelper getInstance() {
        return instance;
    }

    /**
     * The display's size in pixels.
     */
    public Point getScreenSize() {
        DisplayMetrics metrics = AppContext.getContext().getResources().getDisplayMetrics();
        // x holds the width and y the height.
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }
}
