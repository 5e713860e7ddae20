package com.quarevel.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.quarevel.puzzle.ShapeCallbacks;
import com.quarevel.puzzle.StickerPack;

import java.util.List;

/**
 * A list of sticker packs. Item views come from the callback's getView(), and each item is bound
 * with applyPack(view, pack).
 */
public class BackgroundAdapter extends RecyclerView.Adapter<BackgroundAdapter.ViewHolder> {
    private List<StickerPack> items;
    private ShapeCallbacks.PackViewCallback callback;

    public BackgroundAdapter(List<StickerPack> items, ShapeCallbacks.PackViewCallback callback) {
        this.items = items;
        this.callback = callback;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(callback.getView());
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        callback.applyPack(holder.itemView, items.get(position));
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
