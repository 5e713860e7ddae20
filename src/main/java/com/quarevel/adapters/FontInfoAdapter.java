package com.quarevel.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.quarevel.fonts.FontRepository;
import com.quarevel.puzzle.ShapeCallbacks;

import java.util.List;

/**
 * A list of fonts. Item views come from the callback's getView(), and each item is bound with
 * applyEffect(view, option).
 */
public class FontInfoAdapter extends RecyclerView.Adapter<FontInfoAdapter.ViewHolder> {
    private List<FontRepository.EditOption> items;
    private ShapeCallbacks.EffectViewCallback callback;

    public FontInfoAdapter(List<FontRepository.EditOption> items, ShapeCallbacks.EffectViewCallback callback) {
        this.items = items;
        this.callback = callback;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(callback.getView());
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        callback.applyEffect(holder.itemView, items.get(position));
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
