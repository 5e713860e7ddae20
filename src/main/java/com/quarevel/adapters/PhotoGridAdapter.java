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
 * A GridView of photos: each cell is a centre-cropped ImageView of the given height, and the path
 * (an asset or web URL, or a file path) is loaded with Glide using the given options.
 */
public class PhotoGridAdapter extends BaseAdapter {
    private Context context;
    private List<String> paths;
    private int cellSize;
    private RequestOptions options;

    public PhotoGridAdapter(Context context, List<String> paths, int cellSize, RequestOptions options) {
        this.context = context;
        this.paths = paths;
        this.cellSize = cellSize;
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
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            imageView = new ImageView(context);
            imageView.setLayoutParams(new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT, cellSize));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        Glide.with(context).load(paths.get(position)).apply(options).into(imageView);
        return imageView;
    }
}
