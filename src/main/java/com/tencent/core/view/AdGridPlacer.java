package com.tencent.core.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Point;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;

import com.tencent.core.model.AdItem;
import com.tencent.core.model.AdPosition;
import com.tencent.core.util.ImageLoader;
import com.tencent.core.util.ScreenHelper;
import com.tencent.core.view.adapter.ImageGridAdapter;
import com.tencent.ui.ad.MyGridView;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Places grid ad views over the current activity inside that activity's overlay container.
 */
public class AdGridPlacer {
    private static AdGridPlacer adGridPlacer = null;
    private static FrameLayout layout = null;

    private AdGridPlacer() {
    }

    /**
     * Lazily creates the single instance on first call; later calls return the same object.
     */
    public static AdGridPlacer getInstance() {
        if (adGridPlacer == null) {
            adGridPlacer = new AdGridPlacer();
        }
        return adGridPlacer;
    }

    /**
     * Adds one grid view per position to the overlay. gridSize is "<columns>x<rows>"; each
     * position's box is given as percentages of the screen size.
     */
    public void showGridAds(Activity activity, ArrayList<AdPosition> positions, String gridSize) {
        int i = 0;
        Iterator<AdPosition> it = positions.iterator();
        while (it.hasNext()) {
            AdPosition position = it.next();
            Point currSize = ScreenHelper.getInstance().getScreenSize();
            int width = currSize.x;
            int height = currSize.y;
            
            // Example: a 1920 px tall screen with heightPercent 25 gives adHeight 480.
            int adHeight = (int) (height*position.heightPercent/100);
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // The left and top margins place the grid's top-left corner. For example, leftPercent
            // 10 on a 1080 px wide screen gives a 108 px left margin.
            int leftMargin = (int) (width * position.leftPercent / 100.0);
            int topMargin = (int) (height * position.topPercent / 100.0);
            int adWidth = (int) (width * position.widthPercent / 100);
            params.setMargins(leftMargin, topMargin, 0, 0);
            params.width = adWidth;
            params.height = adHeight;

            // grid size is given as "<columns>x<rows>"
            String[] strArray = null;
            int columnCount = 0;
            int rowCount = 0;
            // Without an "x", columnCount and rowCount stay 0, so length is 0 and no grid is shown.
            if(gridSize.contains("x")){
                strArray = gridSize.split("x");
                columnCount =Integer.parseInt(strArray[0]) ;
                rowCount =Integer.parseInt(strArray[1]);
            }
            // The number of cells one grid holds. For example, "3x2" gives 6.
            int length = rowCount * columnCount;
            if (length > 0 && ImageLoader.getInstance().adList != null && ImageLoader.getInstance().adList.size() > 0) {
                // If every loaded ad fits in one grid, the whole list is shown in each position's
                // grid.
                if (ImageLoader.getInstance().adList.size() <= length) {
                    MyGridView myGridView = new MyGridView(activity);
                    myGridView.setNumColumns(columnCount);
                    myGridView.setScrollbarFadingEnabled(false);
                    myGridView.setVerticalSpacing(5);
                    myGridView.setHorizontalSpacing(5);
                    // The cell edge is the grid width split evenly across the columns. For
                    // example, a 600 px width with 3 columns gives 200 px cells.
                    myGridView.setAdapter(new ImageGridAdapter(activity, ImageLoader.getInstance().adList, adWidth / columnCount));
                    getContainer(activity).addView(myGridView, params);
                } else {
                    // When there are more ads than cells, each position takes the next `length`
                    // ads. The counter i carries over between positions, so the grids show
                    // consecutive slices of the list, and a slice stops at the list's end.
                    ArrayList<AdItem> pageItems = new ArrayList<AdItem>();
                    int end = Math.min(i + length, ImageLoader.getInstance().adList.size());
                    while (i < end) {
                        pageItems.add(ImageLoader.getInstance().adList.get(i));
                        i++;
                    }
                    MyGridView gridView = new MyGridView(activity);
                    gridView.setNumColumns(columnCount);
                    gridView.setScrollbarFadingEnabled(false);
                    gridView.setVerticalSpacing(5);
                    gridView.setHorizontalSpacing(5);
                    gridView.setAdapter(new ImageGridAdapter(activity, pageItems, adWidth / columnCount));
                    getContainer(activity).addView(gridView, params);
                }
            }
        }
    }

    /**
     * The overlay is created once per activity and attached with addContentView, so it sits above
     * the activity's own content. Later calls for that activity reuse it and only make it visible
     * again.
     */
    public static FrameLayout getContainer(Activity activity) {
        if (layout == null || layout.getParent() != activity.findViewById(android.R.id.content)) {
            layout = new FrameLayout(activity.getApplicationContext());
            // The overlay is transparent, so it never hides what lies beneath it.
            layout.setBackgroundColor(Color.TRANSPARENT);
            activity.addContentView(layout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        layout.setVisibility(View.VISIBLE);
        return layout;
    }
}
