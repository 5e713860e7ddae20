package com.quarevel.adapters;

import android.view.View;

import com.quarevel.puzzle.ShapeCallbacks;

import java.util.List;

/**
 * A list of ints (colours, drawable ids or marker values). Item views come from the callback's
 * getView(), and each item is bound with applyIndex(view, value): the value, not the position.
 */
public class ColorAdapter extends ItemAdapter<Integer> {
    private ShapeCallbacks.IndexViewCallback callback;

    public ColorAdapter(List<Integer> items, ShapeCallbacks.IndexViewCallback callback) {
        super(items);
        this.callback = callback;
    }

    @Override
    protected View createView() {
        return callback.getView();
    }

    @Override
    protected void bind(View view, Integer item) {
        callback.applyIndex(view, item);
    }
}
