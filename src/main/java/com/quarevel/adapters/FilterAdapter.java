package com.quarevel.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.quarevel.puzzle.ShapeCallbacks;

import java.util.List;

/**
 * A list of strings. Item views come from the callback's getView(), and each item is bound with
 * applyText(view, text).
 */
public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.ViewHolder> {
    private List<String> items;
    private ShapeCallbacks.TextViewCallback callback;

    public FilterAdapter(List<String> items, ShapeCallbacks.TextViewCallback callback) {
        this.items = items;
        this.callback = callback;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(callback.getView());
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        callback.applyText(holder.itemView, items.get(position));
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
