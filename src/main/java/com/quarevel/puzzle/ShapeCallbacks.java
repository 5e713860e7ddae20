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

    interface AdjustableParams {
        public float getValue();

        public void setValue(float value);

        public void setRange(float min, float max);

        public void setIntValue(int i);

        public float getOffset();

        public void setOffset(float offset);

        public void setIntOffset(int i);

        public float getScale();

        public float getAngle();
    }

    interface BackgroundCallback {
        public void onReset();

        public void applyBackground(NinePatchDrawable npd);
    }

    interface ImageEditCallback {
        public void reset();

        public void applyColor(int rgb);

        public void applyBitmap(Bitmap patternBitmap);

        public void applyStyle(boolean horizontal, boolean isFront, int[] colors, float[] pos, int lens);

        public void applyGradient(int[] colors, float[] positions);
    }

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
		public void applyIndex(View v, int lastIndex);
	}

	interface EffectViewCallback {
		public View getView();

        public void applyEffect(View mView, EditOption effect);

	}

	interface ImageSaveCallback {
        public void onSave(Bitmap newBitmap, String imagePath);

        public void onRefresh();

        public Bitmap getPreview();

        public Bitmap getThumbnail();
    }

    interface ModeCallback {
        public void onOpen();

        public void onSelect(int op);

        public void onClose();

        public void onUndo();

        public void onRedo();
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
