/*
 * Builds a bottom panel where the user picks an overlay effect from the packs listed in Effect.xml
 * and sets its opacity. Both constructors run setupControls once. It puts a "none" pack first and
 * binds each pack to a thumbnail cell through BackgroundAdapter. Cells whose thumb path matches
 * effectsNeedingUnlock are locked unless ads are disabled or the effect was unlocked before. A tap
 * reaches applyEffect, which either clears the effect sticker on the host MainActivity's
 * StickerView or loads the large image as a new sticker at the seek bar's current opacity.
 */
package com.quarevel.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import app.minimize.com.seek_bar_compat.SeekBarCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.quarevel.adapters.BackgroundAdapter;
import com.quarevel.goodnighttext.BaseActivity;
import com.quarevel.goodnighttext.DownloadTask;
import com.quarevel.goodnighttext.MainActivity;
import com.quarevel.goodnighttext.R;
import com.quarevel.network.AppHelpers;
import com.quarevel.network.FileUtils;
import com.quarevel.network.ViewAnimations;
import com.quarevel.puzzle.ShapeCallbacks;
import com.quarevel.puzzle.StickerPack;
import com.quarevel.sticker.DrawableSticker;
import com.quarevel.sticker.Sticker;
import com.quarevel.sticker.StickerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EffectView extends LinearLayout {
    /**
     * Receives each loaded effect bitmap. applyEffect calls it without a null check, so setHandler
     * must run before the user can tap any effect other than the blank one.
     */
    private ShapeCallbacks.ShapeListCallback effectHandler;
    BackgroundAdapter effectAdapter;
    /**
     * Substrings that isLockedEffect looks for in a pack's thumb path. The list is shared by all
     * instances.
     */
    private static List<String> effectsNeedingUnlock = Arrays.asList("effect_05", "effect_11","effect_28");

    public EffectView(Context context) {
        super(context);
        setupView(context);
    }

    public EffectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupView(context);
    }

    public void setHandler(ShapeCallbacks.ShapeListCallback handler) {
        effectHandler = handler;
    }

    private void setupView(Context context){
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this view as root attaches the action bar layout directly, so the later
        // findViewById and findViewWithTag calls on this view find its seek bar, list and close
        // button.
        setupControls(inflater.inflate(R.layout.effect_image_action_bar, this));
    }

    private void setupControls (View view) {
        SeekBarCompat seekBarEffectOpacity = view.findViewById(R.id.seekBarEffectOpacity);
        // This value also becomes the opacity of the first effect applied, because applyEffect
        // reads the bar's progress. The programmatic change arrives with fromUser false, so it
        // touches no sticker.
        seekBarEffectOpacity.setProgress(50);
        seekBarEffectOpacity.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Only user drags change the sticker already on screen. With no effect sticker
                    // set, nothing changes here, but the next applyEffect still picks up the new
                    // progress.
                    MainActivity activity = (MainActivity)getContext();
                    StickerView stickerView = activity.getStickerView();
                    Sticker sticker = stickerView.getEffectSticker();
                    if (sticker == null) {
                        return;
                    }
                    sticker.setOpacity(progress);
                    stickerView.invalidate();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        final ArrayList<StickerPack> effects = StickerPack.loadStickerPacks(getContext(), "Effect.xml");
        StickerPack empty = new StickerPack();
        empty.thumb = "file:///android_asset/ImageFilter/Filter00.png";
        // The blank pack at index 0 carries only the Filter00 thumbnail. applyEffect recognises it
        // by that exact path and clears the effect instead of loading one.
        effects.add(0, empty);
        // Fits six cells across the screen after a 50 px allowance, each 1.2 times wider than
        // tall. At widthPixels 1080, cellHeight is 1030 / 6 = 171 and the width is round(205.2) =
        // 205.
        int cellHeight = (getResources().getDisplayMetrics().widthPixels - 50) / 6;
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Math.round(cellHeight * 1.2f) , cellHeight);
        params.setMargins(5,0,0,5);
        // Read once when the panel is built, so a later change does not relock or unlock cells
        // that are already bound.
        final boolean isPremium = ((BaseActivity)getContext()).isAdsDisabled();
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        effectAdapter = new BackgroundAdapter(effects, new ShapeCallbacks.PackViewCallback() {
            @Override
            public void applyPack(View v, final StickerPack effect) {
                // applyPack can bind a cell that showed another pack before. Each branch below
                // therefore sets the lock icon's visibility and the click listener again instead
                // of relying on earlier state.
                v.setLayoutParams(params);
                final ImageView imageButton = v.findViewById(R.id.image_main);
                Glide.with(getContext())
                        .load(effect.thumb)
                        .apply(new RequestOptions().fitCenter().skipMemoryCache(true).placeholder(R.drawable.loading_spinner)).into(imageButton);
                final BaseActivity context = ((BaseActivity) getContext());
                final String filterName = FileUtils.lastPathSegment(effect.thumb);
                // A cell stays locked only when three things hold: its thumb matches a locked
                // name, ads are not disabled, and the setting keyed "Unlock" plus
                // FileUtils.lastPathSegment of the thumb is false. The same key is written when
                // the unlock completes.
                if (isLockedEffect(effect.thumb) && !isPremium && !context.getSettings().getBoolean("Unlock" + filterName)) {
                    final ImageView lockView = v.findViewById(R.id.image_lock);
                    // The lock icon is half the shorter cell side, with a 116 by 160 aspect. For a
                    // 205 by 171 cell, the width is 85 and the height is 85 * 160 / 116 = 117
                    // after integer division.
                    lockView.getLayoutParams().width = Math.min(params.width, params.height) / 2;
                    lockView.getLayoutParams().height = (lockView.getLayoutParams().width * 160) / 116 ;
                    v.findViewById(R.id.image_lock).setVisibility(View.VISIBLE);
                    imageButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            context.showImageDownloadMore(getResources().getString(R.string.unlock_item), null,
                                    new ShapeCallbacks.DismissCallback(){
                                        @Override
                                        public void dismiss() {
                                            if (lockView != null) {
                                                lockView.setVisibility(View.GONE);
                                            }
                                            context.getSettings().putBoolean("Unlock" + filterName, true);
                                            context.getSettings().commit();
                                            applyEffect(effect);
                                            imageButton.setOnClickListener(new OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    applyEffect(effect);
                                                }
                                            });
                                            context.onItemSelected("video_reward", "type", filterName);
                                        }
                                    });
                        }
                    });
                } else {
                    v.findViewById(R.id.image_lock).setVisibility(View.GONE);
                    imageButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            applyEffect(effect);
                        }
                    });
                }
            }

            @Override
            public View getView() {
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflating with a null parent gives the cell no layout params of its own;
                // applyPack sets them from params.
                return inflater.inflate(R.layout.lock_image_layout2, null);
            }
        });

        recyclerView.setAdapter(effectAdapter);

        ImageButton button = (ImageButton) findViewWithTag("close");
        // The close button is found by tag and may be absent. When present, it slides this panel
        // out.
        if (button != null) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) { ViewAnimations.hideWithAnimation(getContext(), EffectView.this, R.anim.slide_out_bottom); }
            });
        }
    }

    private void applyEffect(final StickerPack effect) {
        final StickerView stickerView = ((MainActivity)getContext()).getStickerView();
        // The blank pack is matched by its thumb string, so any pack sharing this thumb would also
        // clear the effect.
        if (effect.thumb.equals("file:///android_asset/ImageFilter/Filter00.png")) {
            stickerView.setEffectSticker(null);
            stickerView.invalidate();
        } else {
            ((BaseActivity)getContext()).onItemSelected("use_sticker", "effect", FileUtils.lastPathSegment(effect.thumb));
            // The use_sticker event is logged before the load starts, and the sticker is built
            // only once the large image arrives.
            AppHelpers.loadCardImage(getContext(), effect.large, new DownloadTask.BitmapCallback() {
                @Override
                public void onBitmapReady(final Bitmap bitmap) {
                    SeekBarCompat seekBarCompat = (SeekBarCompat)findViewById(R.id.seekBarEffectOpacity);
                    Sticker sticker = new DrawableSticker(new BitmapDrawable(getResources(), bitmap));
                    // Opacity comes from the seek bar at the moment the bitmap arrives, not when
                    // the cell was tapped.
                    sticker.setOpacity(seekBarCompat.getProgress());
                    stickerView.setEffectSticker(sticker);
                    stickerView.invalidate();
                    effectHandler.onShapesLoaded(bitmap, effect.large, null);
                }
            });
        }
    }

    /**
     * Returns true when the thumb path contains any listed name as a case-sensitive substring, for
     * example a path ending in effect_11.png.
     */
    private boolean isLockedEffect(String name) {
        for (int i = 0; i < effectsNeedingUnlock.size(); i++) {
            if (name.contains(effectsNeedingUnlock.get(i))) {
                return true;
            }
        }
        return false;
    }
}
