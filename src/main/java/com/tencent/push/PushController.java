package com.tencent.push;

import android.app.Dialog;

public class PushController {
    /**
     * The push screen that the game has open, if any.
     */
    public static Dialog pushDialog;
}
