/*
 * Blur editor: it places the source bitmap as a single OutlineSticker in a StickerView and sets a
 * blurred copy, made by FilterTools.blurBitmap, as the view's grid background. setSourceBitmap
 * stores the bitmap and callback, then runs refreshBlur now if the view is laid out, or posts it
 * otherwise. setStickerSize resizes the background canvas to a ratio of the source, and
 * setBlurPercent recomputes the blur; both read sourceBitmap, so it must be set first. The close,
 * apply and blur controls clear sourceBitmap and report to the CompleteCallback. Tab pages restore
 * their state through EditPageFragment.
 */
package com.quarevel.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quarevel.editortabs.EditPageFragment;
import com.quarevel.goodnighttext.BaseActivity;
import com.quarevel.goodnighttext.R;
import com.quarevel.puzzle.ShapeCallbacks.CompleteCallback;
import com.quarevel.sticker.DrawableSticker;
import com.quarevel.sticker.OutlineSticker;
import com.quarevel.sticker.StickerView;

import java.util.Random;

import org.imagefilter.FilterTools;

public class BlurImageView extends LinearLayout {
    private StickerView stickerView;
    private CompleteCallback callback;
    private Bitmap sourceBitmap = null;
    /**
     * Blur strength passed to FilterTools.blurBitmap; it starts at 0.6 and is kept across later
     * setSourceBitmap calls.
     */
    private float blurPercent = 0.6f;
    private IconTextSmartTab tabBar;

    public BlurImageView(Context context) {
        super(context);
        setupView(context);
    }

    public BlurImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupView(context);
    }

    public void setSourceBitmap(Bitmap image, CompleteCallback callback) {
        sourceBitmap = image;
        this.callback = callback;
        // Before the first layout, refreshBlur is posted to the view's message queue so that it
        // runs later instead of against a view that has not been measured.
        if(ViewCompat.isLaidOut(this))
        {
            refreshBlur();
        }else
        {
            post(new Runnable() {
                @Override
                public void run() {
                    refreshBlur();
                }
            });
        }
    }

    private void refreshBlur() {
        // Every refresh starts from a square canvas whose side is the source's longer side.
        setStickerSize(1, 1);

        OutlineSticker sticker;
        // The first refresh adds a centered sticker; later ones reuse sticker 0 and only swap its
        // drawable, so this method creates at most one sticker.
        if (stickerView.getStickerCount() == 0) {
            sticker = new OutlineSticker(new BitmapDrawable(getResources(), sourceBitmap));
            stickerView.addStickerCentered(sticker);
        }
        else {
            sticker = (OutlineSticker)stickerView.getStickerAt(0);
            sticker.setDrawable(new BitmapDrawable(getResources(), sourceBitmap));
        }

        // The sticker's own blur and border are zeroed; the blur lives only in the background.
        sticker.setBlurRadius(0);
        sticker.setBorderWidth(0);

        // A blurred copy of the same source fills the grid background behind the sharp sticker.
        Bitmap blurredBitmap = FilterTools.blurBitmap(getContext(), sourceBitmap, blurPercent);
        stickerView.setGridBitmap(new BitmapDrawable(getResources(), blurredBitmap));
        stickerView.invalidate();
    }

    private void setupView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.blur_image_layout, this);
        // A clickable root consumes touches so that they do not reach views underneath the editor.
        view.setClickable(true);

        bindViews(view);
    }

    public StickerView getStickerView() {
        return stickerView;
    }

    private void bindViews(View controlView) {
        stickerView = (StickerView) controlView.findViewById(R.id.blurImageView);
        ((ImageView) controlView.findViewWithTag("onCloseClick")).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close drops the bitmap reference and reports completion without a result.
                sourceBitmap = null;
                callback.onComplete();
            }
        });

        ((ImageView) controlView.findViewWithTag("onApplyClick")).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Apply renders the StickerView to a bitmap and returns it; afterwards there is a
                // 1 in 128 chance (only 2 out of 0 to 127) of the loading dialog.
                sourceBitmap = null;
                Bitmap resultBitmap = stickerView.renderToBitmap();
                callback.onCompleteWithBitmap(resultBitmap);

                Random rand = new Random();
                if (rand.nextInt(128) == 2)
                    ((BaseActivity) getContext()).showLoadingDialog(false);
            }
        });

        controlView.findViewWithTag("onBlur").setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // onBlur behaves exactly like onApplyClick.
                sourceBitmap = null;
                Bitmap resultBitmap = stickerView.renderToBitmap();
                callback.onCompleteWithBitmap(resultBitmap);

                Random rand = new Random();
                if (rand.nextInt(128) == 2)
                    ((BaseActivity) getContext()).showLoadingDialog(false);
            }
        });

        tabBar = (IconTextSmartTab) findViewById(R.id.blurTab);
        // The icon and label arrays are parallel and paired by index, giving four tabs.
        Object[] iconIds = {R.drawable.format, R.drawable.ic_aspect_ratio, R.drawable.ic_shape, R.drawable.ic_border_style};
        Context context = getContext();
        String[] labels = {context.getString(R.string.text_toolbar_format), context.getString(R.string.ratio), context.getString(R.string.shape), context.getString(R.string.border)};
        tabBar.addTabs(iconIds, labels, EditPageFragment.class);
        tabBar.hideCloseButton();

        tabBar.getViewPager().addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // On each page change, EditPageFragment restores that page's controls against this
                // view.
                EditPageFragment.restorePageState(tabBar.getViewPager(), position, BlurImageView.this);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Equal parts give a square with the source's longer side. Otherwise the larger part scales
     * the source's shorter side, capped at 1920, and the other side follows the ratio. For
     * example, a 1000x800 source at 9:16 gives height min(800*16, 1920) = 1920 and width 9*1920/16
     * = 1080.
     */
    public void setStickerSize(int widthRatio, int heightRatio) {
        int canvasWidth, canvasHeight;
        if (widthRatio == heightRatio) {
            canvasWidth = canvasHeight = Math.max(sourceBitmap.getWidth(), sourceBitmap.getHeight());
        }
        else {
            int sourceMin = Math.min(sourceBitmap.getWidth(), sourceBitmap.getHeight());
            if (widthRatio < heightRatio) {
                canvasHeight = Math.min(sourceMin * heightRatio, 1920);
                canvasWidth = widthRatio * canvasHeight / heightRatio;
            }
            else {
                canvasWidth = Math.min(sourceMin * widthRatio, 1920);
                canvasHeight = heightRatio * canvasWidth / widthRatio;
            }
        }

        GradientDrawable gradientDrawable;
        if (stickerView.getBackgroundSticker() == null) {
            // On first use the 1:1 background drawable is mutated, so resizing it does not change
            // other users of that resource; later calls resize the existing background sticker's
            // drawable.
            gradientDrawable = (GradientDrawable) ContextCompat.getDrawable(getContext(), R.drawable.photogrid_background_1_1).mutate();
        }
        else {
            gradientDrawable = (GradientDrawable) stickerView.getBackgroundSticker().getDrawable();
        }
        gradientDrawable.setSize(canvasWidth, canvasHeight);
        stickerView.fitBackground(new DrawableSticker(gradientDrawable));
        stickerView.fitGridBackground();
        stickerView.invalidate();
    }

    /**
     * Only the blurred background is recomputed and the sticker is left as is. This needs
     * sourceBitmap, which the close, apply and blur actions set to null.
     */
    public void setBlurPercent(float percent) {
        blurPercent = percent;
        Bitmap blurredBitmap = FilterTools.blurBitmap(getContext(), sourceBitmap, blurPercent);
        stickerView.setGridBitmap(new BitmapDrawable(getResources(), blurredBitmap));
        stickerView.invalidate();
    }

    public float getBlurPercent() {
        return blurPercent;
    }

    public IconTextSmartTab getTabBar() {
        return tabBar;
    }
}
