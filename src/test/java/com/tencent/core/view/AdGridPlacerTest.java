/*
 * Robolectric test of AdGridPlacer laying grids of ad images over a game screen. Each AdPosition
 * is a box in percent of the screen, a shape such as "2x2" gives columns by rows, and the ads in
 * ImageLoader.adList fill the grids in list order. It checks each grid's place and size, the
 * square images and the loader's cached bitmaps, how ads spread over several grids, calls that add
 * nothing, and that each activity gets its own overlay.
 */
package com.tencent.core.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tencent.core.model.AdItem;
import com.tencent.core.model.AdPosition;
import com.tencent.core.util.ImageLoader;
import com.tencent.core.util.ScreenHelper;
import com.tencent.core.view.adapter.ImageGridAdapter;
import com.tencent.sdk.GameExample;
import com.tencent.ui.ad.MyGridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import adbackend.AdBackend;

@RunWith(RobolectricTestRunner.class)
public class AdGridPlacerTest {

    private static ArrayList<AdItem> ads(AdBackend backend, int count) {
        ArrayList<AdItem> ads = new ArrayList<AdItem>();
        for (int i = 0; i < count; i++) {
            AdItem ad = new AdItem();
            // The backend serves each image under /ad/<index>.png.
            ad.imageUrl = backend.url("/ad/" + i + ".png");
            ads.add(ad);
        }
        return ads;
    }

    private static AdPosition position(double left, double top, double width, double height) {
        AdPosition position = new AdPosition();
        position.leftPercent = left;
        position.topPercent = top;
        position.widthPercent = width;
        position.heightPercent = height;
        return position;
    }

    @Test
    public void gridsOfAdImagesOverTheGameScreen() throws Exception {
        Activity activity = GameExample.startGame("c12_g34");
        com.tencent.sdk.AppContext.init(activity, null);
        AdBackend backend = new AdBackend("game-7");
        Point screen = ScreenHelper.getInstance().getScreenSize();
        ArrayList<AdPosition> positions = new ArrayList<AdPosition>();
        positions.add(position(10, 10, 50, 20));
        ImageLoader.getInstance().adList = ads(backend, 3);
        AdGridPlacer.getInstance().showGridAds(activity, positions, "2x2");
        // Runs every task queued on the main looper so the grid is built before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        FrameLayout overlay = AdGridPlacer.getContainer(activity);
        // The overlay is added to the activity's content view.
        assertTrue(overlay.getParent() == activity.findViewById(android.R.id.content));
        assertEquals(1, overlay.getChildCount());
        MyGridView grid = (MyGridView) overlay.getChildAt(0);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) grid.getLayoutParams();
        // Percentages become pixels: left 10 gives screen.x / 10, top 10 gives screen.y / 10,
        // width 50 gives screen.x / 2 and height 20 gives screen.y / 5.
        assertEquals(screen.x / 10, params.leftMargin);
        assertEquals(screen.y / 10, params.topMargin);
        assertEquals(screen.x / 2, params.width);
        assertEquals(screen.y / 5, params.height);
        assertEquals(2, grid.getNumColumns());
        // Three ads fill three of the four cells of the 2x2 grid.
        assertEquals(3, grid.getChildCount());
        for (int i = 0; i < 3; i++) {
            ViewGroup cell = (ViewGroup) ((ViewGroup) grid.getChildAt(i)).getChildAt(0);
            ImageView image = (ImageView) cell.getChildAt(0);
            // Each image is square, its side the grid's width divided by its two columns.
            assertEquals(params.width / 2, image.getLayoutParams().width);
            assertEquals(params.width / 2, image.getLayoutParams().height);
            Bitmap adImage = ImageLoader.getInstance().loadBitmap(backend.url("/ad/" + i + ".png"));
            // The cell holds the very bitmap the loader cached for that URL.
            assertSame(adImage, ((BitmapDrawable) image.getDrawable()).getBitmap());
        }

        ImageLoader.getInstance().adList = ads(backend, 5);
        positions.add(position(10, 50, 50, 20));
        positions.add(position(10, 75, 50, 20));
        AdGridPlacer.getInstance().showGridAds(activity, positions, "2x1");
        // A second call on the same activity reuses its overlay and adds grids to it.
        assertSame(overlay, AdGridPlacer.getContainer(activity));
        assertEquals(4, overlay.getChildCount());
        for (int child = 1; child < 4; child++) {
            ImageGridAdapter adapter = (ImageGridAdapter) ((MyGridView) overlay.getChildAt(child)).getAdapter();
            // With "2x1" each grid holds two ads, so five ads give 2, 2 and 1.
            assertEquals(child < 3 ? 2 : 1, adapter.getCount());
            for (int i = 0; i < adapter.getCount(); i++) {
                // Grid k takes the ads at positions 2(k-1) and 2(k-1)+1.
                assertSame(ImageLoader.getInstance().adList.get((child - 1) * 2 + i), adapter.getEntry(i));
            }
        }

        AdGridPlacer.getInstance().showGridAds(activity, positions, "2");
        ImageLoader.getInstance().adList = new ArrayList<AdItem>();
        AdGridPlacer.getInstance().showGridAds(activity, positions, "2x1");
        // Neither the shape "2" nor an empty ad list adds a grid.
        assertEquals(4, overlay.getChildCount());

        // a second screen of the game gets its own overlay
        Activity next = GameExample.startGame("c12_g34");
        ImageLoader.getInstance().adList = ads(backend, 1);
        AdGridPlacer.getInstance().showGridAds(next, positions, "2x1");
        assertTrue(AdGridPlacer.getContainer(next).getParent() == next.findViewById(android.R.id.content));
        // All three positions get a grid on the new activity although only one ad is left.
        assertEquals(3, AdGridPlacer.getContainer(next).getChildCount());
        // The first activity's overlay keeps its four grids.
        assertEquals(4, overlay.getChildCount());
        backend.stop();
    }
}
