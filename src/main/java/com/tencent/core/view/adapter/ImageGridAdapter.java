/*
 * Feeds a grid with ad images: each entry in the AdItem list becomes one square cell whose side is
 * cellSize pixels, showing the bitmap that ImageLoader returns for the item's imageUrl. Recycled
 * cell views are found again through the ViewHolder stored in their tag.
 */
package com.tencent.core.view.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tencent.core.model.AdItem;
import com.tencent.core.util.ImageLoader;

import java.util.ArrayList;

public class ImageGridAdapter extends BaseAdapter {
    private final int defaultSize;
    private int selectedIndex;
    private Context context;
    private ArrayList<AdItem> items;
    private int cellSize;

    public ImageGridAdapter(Context context, ArrayList<AdItem> items, int cellSize) {
        this.defaultSize = ViewGroup.LayoutParams.WRAP_CONTENT;
        this.selectedIndex = -1;
        this.items = items;
        this.context = context;
        this.cellSize = cellSize;
    }

    @Override
    public int getCount() {
        // A null list counts as zero cells, so the grid shows nothing instead of throwing.
        return this.items == null ? 0 : this.items.size();
    }

    public AdItem getEntry(int position) {
        // Throws IndexOutOfBoundsException for a position outside the list.
        return this.items.get(position);
    }

    @Override
    public Object getItem(int i) {
        return this.getEntry(i);
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    private ViewHolder holder = null;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AdItem entry = this.items.get(position);
        // A fresh holder is made on every call but is kept only for a new view; a recycled view
        // replaces it with the holder saved in its tag.
        this.holder = new ViewHolder();

        if (convertView == null) {
            // The outer RelativeLayout wraps an inner cell sized cellSize by cellSize. For
            // example, a grid 300 pixels wide with 3 columns gives 100-pixel cells.
            convertView = new RelativeLayout(this.context);
            RelativeLayout cell = new RelativeLayout(this.context);
            RelativeLayout.LayoutParams cellParams = new RelativeLayout.LayoutParams(this.cellSize, this.cellSize);
            cell.setLayoutParams(cellParams);

            this.holder.image = new ImageView(context);
            RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(this.cellSize, this.cellSize);
            this.holder.image.setLayoutParams(imageParams);
            cell.addView(this.holder.image);
            ((RelativeLayout) convertView).addView(cell);
            convertView.setTag(this.holder);
        } else {
            this.holder = (ViewHolder) convertView.getTag();
        }
        // The bitmap is set on every bind, not only when the view is created, so a recycled view
        // shows the image for its new position.
        Bitmap bitmap = ImageLoader.getInstance().loadBitmap(entry.imageUrl);
        this.holder.image.setImageBitmap(bitmap);
        return convertView;
    }

    public class ViewHolder {
        public ImageView image;
    }
}
