package com.tencent.ui.ad;

import android.content.Context;
import android.widget.GridView;

/**
 * The grid that AdGridPlacer lays over the game's screen.
 */
public class MyGridView extends GridView {
    /**
     * Built in code only. Inflating from XML would need a (Context, AttributeSet) constructor.
     */
    public MyGridView(Context context) {
        super(context);
    }
}
