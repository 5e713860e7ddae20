package com.quarevel.adapters;

import android.view.View;

import com.quarevel.fonts.FontRepository;
import com.quarevel.puzzle.ShapeCallbacks;

import java.util.List;

/**
 * A list of fonts. Item views come from the callback's getView(), and each item is bound with
 * applyEffect(view, option).
 */
public class FontInfoAdapter extends ItemAdapter<FontRepository.EditOption> {
    private ShapeCallbacks.EffectViewCallback callback;

    public FontInfoAdapter(List<FontRepository.EditOption> items, ShapeCallbacks.EffectViewCallback callback) {
        super(items);
        this.callback = callback;
    }

    @Override
    protected View createView() {
        return callback.getView();
    }

    @Override
    protected void bind(View view, FontRepository.EditOption item) {
        callback.applyEffect(view, item);
    }
}
