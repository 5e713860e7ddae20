package com.quarevel.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

/**
 * A GridView of sticker images or photos. Each cell is an ImageView with the given layout params,
 * and the path (an asset or web URL, or a file path) is loaded with Glide. Photo grids also give
 * a scale type and Glide options.
 */
public class StickerAdapter extends BaseAdapter {
    private Context context;
    private List<String> paths;
    private AbsListView.LayoutParams layoutParams;
    private ImageView.ScaleType scaleType;
    private RequestOptions options = new RequestOptions();

    /**
     * Both callers pass 0 and false for the last two arguments, and nothing gives them a meaning,
     * so they are not used.
     */
    public StickerAdapter(Context context, List<String> paths, AbsListView.LayoutParams layoutParams, int unusedInt, boolean unusedFlag) {
        this.context = context;
        this.paths = paths;
        this.layoutParams = layoutParams;
    }

    public StickerAdapter(Context context, List<String> paths, AbsListView.LayoutParams layoutParams, ImageView.ScaleType scaleType, RequestOptions options) {
        this(context, paths, layoutParams, 0, false);
        this.scaleType = scaleType;
        this.options = options;
    }

    @Override
    public int getCount() {
        return paths.size();
    }

    @Override
    public Object getItem(int position) {
        return paths.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView;
        if (convertView == null) {
            imageView = new ImageView(context);
            // A copy per cell: the grid keeps per-child state in its layout params.
            imageView.setLayoutParams(new AbsListView.LayoutParams(layoutParams));
            if (scaleType != null)
                imageView.setScaleType(scaleType);
        } else {
            imageView = (ImageView) convertView;
        }
        Glide.with(context).load(paths.get(position)).apply(options).into(imageView);
        return imageView;
    }
}
