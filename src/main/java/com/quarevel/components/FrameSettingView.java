/*
 * Wires the buttons of the frame_setting_action_bar_tab layout, each found by its tag, to
 * operations on the host's StickerView and the selected sticker. Every handler reads the sticker
 * view and the selection from the activity at tap time, so a button acts on whatever is selected
 * when it is pressed. Crop opens the crop toolbar and writes the cropped bitmap back as the
 * current frame image. updateButtonVisibility shows or hides the swap and delete buttons from the
 * sticker view's clip state.
 */
package com.quarevel.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.quarevel.goodnighttext.MainActivity;
import com.quarevel.goodnighttext.R;
import com.quarevel.puzzle.ShapeCallbacks;
import com.quarevel.util.BitmapUtils;

/**
 * Toolbar that acts on the selected frame sticker. It must be hosted by a MainActivity, because
 * its handlers cast the context to it.
 */
public class FrameSettingView extends LinearLayout  {

    public FrameSettingView(Context context) {
        super(context);
        setupView(context);
    }

    public FrameSettingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupView(context);
    }

    private void setupView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        bindButtons(inflater.inflate(R.layout.frame_setting_action_bar_tab, this));
    }

    /**
     * findViewWithTag returns null when no descendant has the tag, so the layout must contain
     * every tag bound here or setupView throws a NullPointerException. The view parameter is not
     * read; all lookups go through this view.
     */
    private void bindButtons (View view) {
        final MainActivity activity = (MainActivity)getContext();
        LinearLayout button;
        // photo
        button = (LinearLayout) findViewWithTag("insertPhoto");
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.getStickerView().requestReplace();
            }
        });

        // crop
        button = (LinearLayout) findViewWithTag("onCrop");
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The crop toolbar is shown first and then looked up under the sticker view's
                // parent, so it must be a descendant of that parent.
                activity.showToolbar(R.id.cropToolbar, true);
                CropImageCtrlView cropCtrlView = (CropImageCtrlView)((ViewGroup)activity.getStickerView().getParent()).findViewById(R.id.cropToolbar);
                // Converts the selected sticker's drawable to a bitmap for cropping. A finished
                // crop replaces the current frame image and redraws before hiding the toolbar,
                // while onComplete only hides it.
                cropCtrlView.setImage(BitmapUtils.toBitmap(activity.getSelectedSticker().getDrawable()), new ShapeCallbacks.CompleteCallback() {
                    @Override
                    public void onCompleteWithBitmap(Bitmap bitmap) {
                        activity.getStickerView().setCurrentFrameImage(new BitmapDrawable(activity.getResources(), bitmap));
                        activity.getStickerView().invalidate();
                        activity.showToolbar(R.id.cropToolbar, false);
                    }

                    @Override
                    public void onComplete() {
                        activity.showToolbar(R.id.cropToolbar, false);
                    }
                });
            }
        });

        // Swap image
        button = (LinearLayout) findViewWithTag("onSwap");
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The invalidate that follows redraws the sticker view with the toggled mode.
                activity.getStickerView().toggleReplaceMode();
                activity.getStickerView().invalidate();
            }
        });

        // rotate
        button = (LinearLayout) findViewWithTag("onRotateLeft");
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.getStickerView().rotateSticker(activity.getSelectedSticker(), -5.0f);
            }
        });

        // rotate
        button = (LinearLayout) findViewWithTag("onRotateRight");
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.getStickerView().rotateSticker(activity.getSelectedSticker(), 5.0f);
            }
        });

        // zoom in
        button = (LinearLayout) findViewWithTag("onZoomIn");
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The zoom factors 1.05 and 0.95 are not reciprocals: 1.05 * 0.95 = 0.9975, so one
                // zoom in followed by one zoom out passes factors whose product is below 1.
                activity.getStickerView().scaleSticker(activity.getSelectedSticker(), 1.05f);
            }
        });

        // zoom out
        button = (LinearLayout) findViewWithTag("onZoomOut");
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.getStickerView().scaleSticker(activity.getSelectedSticker(), 0.95f);
            }
        });

        // move left
        button = (LinearLayout) findViewWithTag("onMoveLeft");
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only horizontal moves are offered; each tap passes a 10 unit x offset with a y
                // offset of 0.
                activity.getStickerView().translateSticker(activity.getSelectedSticker(),-10.0f, 0.0f);
            }
        });

        // move right
        button = (LinearLayout) findViewWithTag("onMoveRight");
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.getStickerView().translateSticker(activity.getSelectedSticker(), 10.0f, 0.0f);
            }
        });

        // flip H
        button = (LinearLayout) findViewWithTag("flipHPhoto");
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.getStickerView().flipCurrentSticker(1);
            }
        });

        // delete
        button = (LinearLayout) findViewWithTag("onDelete");
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.removeSelectedPiece();
            }
        });
    }

    /**
     * Reads the sticker view only when called, so the buttons reflect its state as of the last
     * call. INVISIBLE keeps each hidden button's space, so the toolbar layout does not shift.
     */
    public void updateButtonVisibility() {
        MainActivity activity = (MainActivity)getContext();
        boolean isClipMode = activity.getStickerView().isClipMode();
        LinearLayout button = (LinearLayout) findViewWithTag("onSwap");
        // Swap needs at least two clip stickers whatever the mode; a count of 1 hides it.
        button.setVisibility((activity.getStickerView().getClipStickerCount()) > 1 ? View.VISIBLE : View.INVISIBLE);
        button = (LinearLayout) findViewWithTag("onDelete");
        // Delete needs both clip mode and more than one clip sticker; with a count of 2 outside
        // clip mode it stays hidden.
        button.setVisibility(isClipMode && (activity.getStickerView().getClipStickerCount()) > 1 ? View.VISIBLE : View.INVISIBLE);
    }
}
