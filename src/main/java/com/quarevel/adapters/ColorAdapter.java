package com.quarevel.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.quarevel.puzzle.ShapeCallbacks;

import java.util.List;

/**
 * A list of ints (colours, drawable ids or marker values). Item views come from the callback's
 * getView(), and each item is bound with applyIndex(view, value): the value, not the position.
 */
public class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.ViewHolder> {
    private List<Integer> items;
    private ShapeCallbacks.IndexViewCallback callback;

    public ColorAdapter(List<Integer> items, ShapeCallbacks.IndexViewCallback callback) {
        this.items = items;
        this.callback = callback;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(callback.getView());
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        callback.applyIndex(holder.itemView, items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
