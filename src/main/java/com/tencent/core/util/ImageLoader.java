package com.tencent.core.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tencent.core.model.AdItem;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Holds the ads to show and their images, each read once and then kept by URL.
 */
public class ImageLoader {
    private static ImageLoader instance = new ImageLoader();

    /**
     * The ads to show, set by the game.
     */
    public ArrayList<AdItem> adList;
    /**
     * Only decoded images are stored. A failed read leaves no entry, so the next call tries the
     * URL again.
     */
    private final HashMap<String, Bitmap> bitmaps = new HashMap<String, Bitmap>();

    public static ImageLoader getInstance() {
        return instance;
    }

    /**
     * Returns null when the image can't be read.
     */
    public synchronized Bitmap loadBitmap(String url) {
        Bitmap bitmap = bitmaps.get(url);
        if (bitmap == null) {
            try {
                InputStream in = new URL(url).openStream();
                bitmap = BitmapFactory.decodeStream(in);
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (bitmap != null) {
                bitmaps.put(url, bitmap);
            }
        }
        return bitmap;
    }
}
