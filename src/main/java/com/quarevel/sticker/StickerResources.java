package com.quarevel.sticker;

import com.quarevel.goodnighttext.R;

/**
 * StickerView's attributes (res/values/attrs.xml) under the names StickerView uses.
 */
public class StickerResources {

    /**
     * Stands for R.styleable's StickerView entries.
     */
    public static final class StickerStyleable {
        public static final int[] StickerView = R.styleable.StickerView;
        public static final int StickerView_showIcons = R.styleable.StickerView_showIcons;
        public static final int StickerView_showBorder = R.styleable.StickerView_showBorder;
        public static final int StickerView_bringToFrontCurrentSticker = R.styleable.StickerView_bringToFrontCurrentSticker;
        public static final int StickerView_borderColor = R.styleable.StickerView_borderColor;
        public static final int StickerView_borderAlpha = R.styleable.StickerView_borderAlpha;
    }
}
