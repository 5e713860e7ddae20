/*
 * Shows a horizontal list of named image filters from the filter_list_name array and applies the
 * chosen one to the handler's preview. Each cell shows a bundled asset thumbnail for its name.
 * Five names stay locked, behind a dialog and a stored setting, unless ads are disabled. A name's
 * position in the array is the index passed to FilterFactory, so the array order must match the
 * factory's numbering, and index 0 asks the handler to refresh instead. One GPUImage instance
 * renders every filter, and the result returns through onSave with the filter name.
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
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.quarevel.adapters.FilterAdapter;
import com.quarevel.goodnighttext.BaseActivity;
import com.quarevel.goodnighttext.R;
import com.quarevel.puzzle.ShapeCallbacks;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Arrays;
import java.util.List;
import java.util.Random;

import jp.co.cyberagent.android.gpuimage.GPUImage;

import org.filters.FilterFactory;

public class FilterView extends LinearLayout {
    /**
     * Supplies the preview bitmap and receives results. It must be set before any filter is
     * applied.
     */
    private ShapeCallbacks.ImageSaveCallback filterHandler;
    /**
     * Created once per view. setFilter must come before each getBitmapWithFilterApplied, because
     * the instance keeps whichever filter was set last.
     */
    private GPUImage gpuImage;
    FilterAdapter filterAdapter;
    /**
     * Matched against whole filter names with List.contains, not by substring.
     */
    private static List<String> lockedFilterNames = Arrays.asList("Hudson", "Earlybird", "Monochrome", "Smoothtoon", "Brannan");

    public FilterView(Context context) {
        super(context);
        setupView(context);
    }

    public FilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupView(context);
    }

    public void setHandler(ShapeCallbacks.ImageSaveCallback handler) {
        filterHandler = handler;
    }

    private void setupView(Context context){
        gpuImage = new GPUImage(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        setupControls(inflater.inflate(R.layout.filter_view, this));
    }

    private void setupControls (View view) {
        // Square cells a seventh of the screen width. At 1080 px that is 154, so the lock icon
        // becomes 77 wide and 77 * 160 / 116 = 106 tall.
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels / 7 , getResources().getDisplayMetrics().widthPixels / 7);
        // Arrays.asList wraps the resource array in a fixed-size list, and applyFilter takes its
        // indexes from this same list.
        final List<String> filters = Arrays.asList(getResources().getStringArray(R.array.filter_list_name));
        final boolean isPremium = ((BaseActivity)getContext()).isAdsDisabled();
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        filterAdapter = new FilterAdapter(filters, new ShapeCallbacks.TextViewCallback() {
            @Override
            public void applyText(View v, final String filterName) {
                final CircleImageView imageButton = (CircleImageView) v.findViewById(R.id.image_main);
                imageButton.setLayoutParams(params);
                ((TextView) v.findViewById(R.id.filter_text)).setText(filterName);
                // Thumbnails are looked up as assets by name; Normal is the one exception and uses
                // Filter00.png.
                String url = "file:///android_asset/ImageFilter/" + filterName + ".jpg";
                if (filterName.equals("Normal")) {
                    url = "file:///android_asset/ImageFilter/Filter00.png";
                }
                Glide.with(getContext())
                        .load(url)
                        .apply(new RequestOptions().dontAnimate().skipMemoryCache(true).placeholder(R.drawable.loading_spinner)).into(imageButton);
                final BaseActivity context = ((BaseActivity) getContext());
                // The unlock key is "Unlock" plus the display name, so renaming an entry in the
                // array makes it locked again.
                if (lockedFilterNames.contains(filterName) && !isPremium && !context.getSettings().getBoolean("Unlock" + filterName)) {
                    final ImageView lockView = v.findViewById(R.id.image_lock);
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
                                        // The flag is committed before the filter runs, so the
                                        // cell stays unlocked even if applying it fails.
                                        context.getSettings().putBoolean("Unlock" + filterName, true);
                                        context.getSettings().commit();
                                        // The first application after unlocking passes showAd
                                        // false; later taps pass true.
                                        applyFilter(filterName, false, filters);
                                        imageButton.setOnClickListener(new OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                applyFilter(filterName, true, filters);
                                            }
                                        });
                                        context.onItemSelected("video_reward", "type", filterName);
                                    }
                                });
                        }
                    });
                } else {
                    // A cell bound before may still carry a visible lock and a dialog listener, so
                    // both are reset here for unlocked names.
                    v.findViewById(R.id.image_lock).setVisibility(View.GONE);
                    imageButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            applyFilter(filterName, true, filters);
                        }
                    });
                }
            }

            @Override
            public View getView() {
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                return inflater.inflate(R.layout.lock_image_layout3, null);
            }
        });
        recyclerView.setAdapter(filterAdapter);
    }

    /**
     * Applies the filter at a position in filter_list_name, skipping the lock check and the index
     * 0 refresh path. Reading the name throws ArrayIndexOutOfBoundsException for an index outside
     * the array.
     */
    public void applyFilterAt(int index) {
        Bitmap originalBitmap = filterHandler.getPreview();
        gpuImage.setFilter(FilterFactory.createFilter(getContext(), index));
        Bitmap filteredBitmap = gpuImage.getBitmapWithFilterApplied(originalBitmap);
        String[] filters = getResources().getStringArray(R.array.filter_list_name);
        filterHandler.onSave(filteredBitmap, filters[index]);
    }

    private void applyFilter(final String filterName, boolean showAd, List<String> filters) {
        // indexOf returns the first match, so duplicate names in the array would all map to the
        // first position.
        int filterIndex = filters.indexOf(filterName);
        if (filterIndex == 0) {
            // The first entry restores the preview through the handler instead of running
            // GPUImage.
            filterHandler.onRefresh();
        } else {
            Bitmap originalBitmap = filterHandler.getPreview();
            // The factory builds a new filter for this position on each call, and it is set on the
            // shared GPUImage before the preview is rendered.
            gpuImage.setFilter(FilterFactory.createFilter(getContext(), filterIndex));
            Bitmap filteredBitmap = gpuImage.getBitmapWithFilterApplied(originalBitmap);
            filterHandler.onSave(filteredBitmap, filterName);

            // When showAd is true, nextInt(160) == 2 shows the loading dialog on about one tap
            // in 160.
            if (new Random().nextInt(160) == 2 && showAd) {
                ((BaseActivity)getContext()).showLoadingDialog(false);
            }
        }
    }
}
