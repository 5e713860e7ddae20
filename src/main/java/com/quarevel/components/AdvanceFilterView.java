/*
 * Builds a filter picker: a RecyclerView with one thumbnail for each name from
 * FilterTools.getFilterList(), plus a seek bar and a remove-filter control. Tapping a thumbnail
 * runs applyFilter. applyFilter takes the preview bitmap from the ImageSaveCallback, renders it
 * through a GPUImage filter and returns the result with onSave. The seek bar and the remove
 * control then work on state that applyFilter leaves behind: the adjuster and originalBitmap
 * fields and the image set on gpuImage. setHandler must be called before the user touches any of
 * these, because the handler is dereferenced directly.
 */
package com.quarevel.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import app.minimize.com.seek_bar_compat.SeekBarCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.quarevel.adapters.FilterAdapter;
import com.quarevel.goodnighttext.BaseActivity;
import com.quarevel.goodnighttext.R;
import com.quarevel.puzzle.ShapeCallbacks.DismissCallback;
import com.quarevel.puzzle.ShapeCallbacks.ImageSaveCallback;
import com.quarevel.puzzle.ShapeCallbacks.TextViewCallback;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Arrays;
import java.util.List;
import java.util.Random;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

import org.imagefilter.FilterTools;

public class AdvanceFilterView extends LinearLayout {
    private ImageSaveCallback callbackHandler;
    private GPUImage gpuImage;
    /**
     * Adjuster for the last non-None filter applied; it stays null until then, and the seek bar
     * checks for that.
     */
    private FilterTools.FilterAdjuster adjuster;
    /**
     * Filter names that show a lock overlay until unlocked; the unlock flag is stored in settings
     * under "Unlock" plus the name, e.g. "UnlockHue".
     */
    private static List<String> unlockableFilters = Arrays.asList("Hue","Sketch","Saturation");
    /**
     * Preview captured by the last non-None apply; the None filter sets it back to null, which
     * turns the remove-filter control into a no-op.
     */
    private Bitmap originalBitmap;

    public AdvanceFilterView(Context context) {
        super(context);
        setupView(context);
    }

    public AdvanceFilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupView(context);
    }

    public void setHandler(ImageSaveCallback callbackHandler) {
        this.callbackHandler = callbackHandler;
    }

    private void setupView(final Context context) {
        gpuImage = new GPUImage(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.filter_advance_tool_bar, this);

        bindControls(view);
    }

    private void bindControls(View controlView) {
        // Thumbnails are square, one seventh of the screen width with integer division, e.g. a
        // 1080 px screen gives 154 px.
        final LinearLayout.LayoutParams thumbParams = new LinearLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels / 7, getResources().getDisplayMetrics().widthPixels / 7);
        final FilterTools.FilterList config = FilterTools.getFilterList();
        // Read once here and captured by every row callback, so a later change is not seen by this
        // view.
        final boolean adsDisabled = ((BaseActivity)getContext()).isAdsDisabled();
        RecyclerView recyclerView = (RecyclerView)findViewById(R.id.recyclerView);

        // The callback supplies rows: getView inflates a row layout and applyText fills one row
        // for a single filter name with its thumbnail, lock state and click handling.
        recyclerView.setAdapter(new FilterAdapter(config.names, new TextViewCallback() {
            @Override
            public void applyText(View view, final String filterName) {
                final CircleImageView img = (CircleImageView) view.findViewById(R.id.image_main);
                img.setLayoutParams(thumbParams);

                TextView text = (TextView) view.findViewById(R.id.filter_text);
                text.setText(filterName);

                // The thumbnail comes from an asset named after the filter, e.g. "Sketch" loads
                // AdvanceFilter/Sketch.jpg; "None" uses a fixed image instead.
                String imgName = "file:///android_asset/AdvanceFilter/" + filterName + ".jpg";
                if(filterName.equals("None"))
                    imgName = "file:///android_asset/ImageFilter/Filter00.png";

                // Animation is off and the memory cache is skipped; a spinner shows until the
                // asset loads.
                Glide.with(getContext())
                        .load(imgName)
                        .apply(new RequestOptions().dontAnimate().skipMemoryCache(true).placeholder(R.drawable.loading_spinner))
                        .into(img);

                final BaseActivity activity = (BaseActivity) getContext();
                // Some filters stay locked until unlocked through a reward
                if(unlockableFilters.contains(filterName) && !adsDisabled && !activity.getSettings().getBoolean("Unlock" + filterName)) {
                    final ImageView lockView = (ImageView)view.findViewById(R.id.image_lock);
                    // The lock icon is half the thumbnail's shorter side, and its height is scaled
                    // by 160/116, e.g. a 154 px thumbnail gives width 77 and height 77*160/116 =
                    // 106.
                    lockView.getLayoutParams().width = Math.min(thumbParams.width, thumbParams.height) / 2;
                    lockView.getLayoutParams().height = lockView.getLayoutParams().width * 160 / 116;

                    view.findViewById(R.id.image_lock).setVisibility(View.VISIBLE);
                    // A tap on a locked thumbnail opens the unlock prompt instead of applying the
                    // filter.
                    img.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            activity.showStickerDownloadMore(getResources().getString(R.string.unlock_item), null, new DismissCallback() {
                                @Override
                                public void dismiss() {
                                    if (lockView != null) {
                                        lockView.setVisibility(View.GONE);
                                    }

                                    // Persist the unlock so later bindings take the else branch.
                                    // Then apply at once with showAds false, and swap the click
                                    // handler so that later taps apply directly.
                                    activity.getSettings().putBoolean("Unlock" + filterName, true);
                                    activity.getSettings().commit();
                                    applyFilter(filterName, false, config);

                                    img.setOnClickListener(new OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            applyFilter(filterName, true, config);
                                        }
                                    });

                                    activity.onItemSelected("video_reward", "type", filterName);
                                }
                            });
                        }
                    });
                } else {
                    // Hiding the lock explicitly matters when a row view that showed a lock is
                    // filled again for another name.
                    view.findViewById(R.id.image_lock).setVisibility(View.GONE);
                    img.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            applyFilter(filterName, true, config);
                        }
                    });
                }
            }

            @Override
            public View getView() {
                final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflated with no parent, so the layout_ attributes on the row's root are not
                // applied at this point.
                return inflater.inflate(R.layout.lock_image_layout3, null);
            }
        }));

        SeekBarCompat seekBar = (SeekBarCompat) controlView.findViewWithTag("seekbar");
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Runs only when the touch is released. If no filter has been applied yet,
                // adjuster is null and only the re-render and save happen.
                if (adjuster != null) {
                    adjuster.adjust(seekBar.getProgress());
                }

                Bitmap filteredBitmap = gpuImage.getBitmapWithFilterApplied();
                // The bitmap is saved with a null name; only applyFilter passes the filter name.
                callbackHandler.onSave(filteredBitmap, null);

                System.gc();
            }
        });

        controlView.findViewWithTag("removeFilter").setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restores the preview captured by the last applyFilter; nothing happens if none
                // was captured or if None was chosen since.
                if (originalBitmap != null) {
                    gpuImage.setImage(originalBitmap);
                    callbackHandler.onSave(originalBitmap, null);
                }
            }
        });
    }

    /**
     * showAds is true for normal taps and false right after an unlock, which skips the random
     * dialog for that apply.
     */
    private void applyFilter(String filterName, boolean showAds, FilterTools.FilterList config) {
        FilterTools.FilterType type = config.getFilterType(filterName);
        // None does not save a bitmap: it asks the handler to refresh, forgets the preview and
        // hides the seek bar group.
        if (type == FilterTools.FilterType.NONE) {
            callbackHandler.onRefresh();
            originalBitmap = null;
            findViewById(R.id.group_seek_bar_filter).setVisibility(View.INVISIBLE);
        } else {
            findViewById(R.id.group_seek_bar_filter).setVisibility(View.VISIBLE);

            // A new filter and adjuster are built on each apply, so no adjustment from the
            // previous filter carries over.
            GPUImageFilter filter = FilterTools.createFilterForType(getContext(), type);
            adjuster = new FilterTools.FilterAdjuster(filter);

            // Both seek-bar views are shown only when the new filter reports an adjustable
            // parameter.
            findViewWithTag("seekbar").setVisibility(adjuster.canAdjust() ? View.VISIBLE : View.INVISIBLE);
            findViewWithTag("seek_bar_setting").setVisibility(adjuster.canAdjust() ? View.VISIBLE : View.INVISIBLE);

            // The image is re-read from the handler's preview on every apply and kept so that the
            // remove control can restore it.
            originalBitmap = callbackHandler.getPreview();
            gpuImage.setFilter(filter);
            gpuImage.setImage(originalBitmap);

            Bitmap filteredBitmap = gpuImage.getBitmapWithFilterApplied();
            callbackHandler.onSave(filteredBitmap, filterName);

            Random rand = new Random();
            // nextInt(152) returns 0 to 151 and only 2 matches, so this is a 1 in 152 chance, and
            // only when showAds is true.
            if (rand.nextInt(152) == 2 && showAds)
                ((BaseActivity) getContext()).showLoadingDialog(false);
        }
    }
}
