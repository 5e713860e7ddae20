package com.quarevel.adapters;

import android.view.View;

import com.quarevel.puzzle.ShapeCallbacks;
import com.quarevel.puzzle.StickerPack;

import java.util.List;

/**
 * A list of sticker packs. Item views come from the callback's getView(), and each item is bound
 * with applyPack(view, pack).
 */
public class BackgroundAdapter extends ItemAdapter<StickerPack> {
    private ShapeCallbacks.PackViewCallback callback;

    public BackgroundAdapter(List<StickerPack> items, ShapeCallbacks.PackViewCallback callback) {
        super(items);
        this.callback = callback;
    }

    @Override
    protected View createView() {
        return callback.getView();
    }

    @Override
    protected void bind(View view, StickerPack item) {
        callback.applyPack(view, item);
    }
}
