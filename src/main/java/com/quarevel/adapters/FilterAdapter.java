package com.quarevel.adapters;

import android.view.View;

import com.quarevel.puzzle.ShapeCallbacks;

import java.util.List;

/**
 * A list of strings. Item views come from the callback's getView(), and each item is bound with
 * applyText(view, text).
 */
public class FilterAdapter extends ItemAdapter<String> {
    private ShapeCallbacks.TextViewCallback callback;

    public FilterAdapter(List<String> items, ShapeCallbacks.TextViewCallback callback) {
        super(items);
        this.callback = callback;
    }

    @Override
    protected View createView() {
        return callback.getView();
    }

    @Override
    protected void bind(View view, String item) {
        callback.applyText(view, item);
    }
}
