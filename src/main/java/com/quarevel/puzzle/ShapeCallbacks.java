/*
 * Groups the listener interfaces through which the puzzle editor's parts report back: loaded shape
 * lists, completion with or without a bitmap, setting changes, adjustable shape parameters,
 * background, colour, pattern and gradient edits, view suppliers for text, packs, indexes and
 * effects, saving, per-item mode actions, and generic dismiss, action and start/stop hooks.
 * Interfaces nested in an interface are implicitly public and static, so the modifiers written on
 * some of them change nothing.
 */
package com.quarevel.puzzle;

import android.graphics.Bitmap;
import android.graphics.drawable.NinePatchDrawable;
import android.view.View;

import com.quarevel.fonts.FontRepository.EditOption;

import java.util.List;

public interface ShapeCallbacks {

    static interface ShapeListCallback {
        public void onShapesLoaded(Bitmap source, String imagePath, List<ShapeConfig> result);
    }

    /**
     * onComplete suits operations with no output, and onCompleteWithBitmap those that produce a
     * new bitmap.
     */
    interface CompleteCallback {
        public void onComplete();

        public void onCompleteWithBitmap(Bitmap newBitmap);
    }

    interface SettingChangeCallback {
        public void onFloatChanged(float value);

        public void onIntChanged(int value);

        public void onBoolChanged(boolean value);
    }

    interface ExtendedSettingCallback {
        public void onFloatUpdated(float value);

        public void onIntUpdated(int value);

        public void onBoolUpdated(boolean value);

        public void onIndexUpdated(int value);
    }

    /**
     * Corner and radius ratios come in get/set pairs; the size ratio is set as an x/y pair and
     * read back one axis at a time, while shape type and line style can only be set.
     */
    interface AdjustableParams {
        public float getCornerRatio();

        public void setCornerRatio(float ratio);

        public void setSizeRatio(float sizeX, float sizeY);

        public void setShapeType(int shapeType);

        public float getRadiusRatio();

        public void setRadiusRatio(float ratio);

        public void setLineStyle(int lineStyle);

        public float getSizeRatioX();

        public float getSizeRatioY();
    }

    interface BackgroundCallback {
        public void onReset();

        public void applyBackground(NinePatchDrawable npd);
    }

    interface ImageEditCallback {
        public void reset();

        public void applyColor(int rgb);

        public void applyBitmap(Bitmap patternBitmap);

        public void applyStyle(boolean horizontal, boolean vertical, int[] colors, float[] positions, int angle);

        public void applyGradient(int[] colors, float[] positions);
    }

    /**
     * The view-supplying callbacks share one pattern: getView provides the view, and the apply
     * method gets that view back together with the chosen value.
     */
    interface TextViewCallback {
		public View getView();

		public void applyText(View mView, String text);
	}

    interface PackViewCallback {
        public View getView();

        public void applyPack(View mView, StickerPack pack);
    }

	interface IndexViewCallback {
		public View getView();
		public void applyIndex(View v, int value);
	}

	interface EffectViewCallback {
		public View getView();

        public void applyEffect(View mView, EditOption effect);

	}

	/**
	 * Besides receiving the saved bitmap and its path, the implementer supplies preview and
	 * thumbnail bitmaps when asked.
	 */
	interface ImageSaveCallback {
        public void onSave(Bitmap newBitmap, String imagePath);

        public void onRefresh();

        public Bitmap getPreview();

        public Bitmap getThumbnail();
    }

    interface ModeCallback {
        public void onRotate();

        public void onOpacityChanged(int alpha);

        public void onReplace();

        public void onBringToFront();

        public void onCrop();
    }

	public interface DismissCallback {
		public void  dismiss();
	}

	public interface ActionCallback {
		public void execute();
	}
	
	interface StartStopCallback {
	      public void onStart();
	      public void onStop();
	}
}
