/*
 * Shows a RecyclerView of square colour swatches, one per int in colors, each filled with that
 * colour. Every bind puts a click listener on the swatch that reports the swatch's own colour
 * value to the registered OnColorClickListener.
 */
package com.quarevel.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * A row of colour swatches. A click on a swatch reports its colour to the listener.
 */
public class ColorPickerAdapter extends RecyclerView.Adapter<ColorPickerAdapter.ViewHolder> {

    public interface OnColorClickListener {
        void onColorClick(int colorCode);
    }

    private Context context;
    private List<Integer> colors;
    private OnColorClickListener onColorClickListener;

    public ColorPickerAdapter(Context context, List<Integer> colors) {
        this.context = context;
        this.colors = colors;
    }

    public void setOnColorClickListener(OnColorClickListener onColorClickListener) {
        this.onColorClickListener = onColorClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Square swatches of 40 dp with a 4 dp gap.
        float density = context.getResources().getDisplayMetrics().density;
        // The float products are truncated: at density 2.625 the swatch is 105 px and the margin
        // 10 px, not 10.5.
        int size = (int) (40 * density);
        int margin = (int) (4 * density);
        View swatch = new View(context);
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(size, size);
        params.setMargins(margin, margin, margin, margin);
        swatch.setLayoutParams(params);
        return new ViewHolder(swatch);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The colour is read at bind time, and each bind replaces the click listener, so a
        // recycled swatch reports its new colour.
        final int color = colors.get(position);
        holder.itemView.setBackgroundColor(color);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setOnColorClickListener has to be called before any swatch can be clicked,
                // because the listener is used without a check.
                onColorClickListener.onColorClick(color);
            }
        });
    }

    @Override
    public int getItemCount() {
        return colors.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
