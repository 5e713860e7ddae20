/*
 * Builds a picker of layout thumbnails for the sticker canvas of the hosting MainActivity and
 * turns a tapped thumbnail into pieces on that canvas. loadGrid picks an asset folder from the
 * current piece count, lists its images, puts a voronoi entry first when there are two or more
 * pieces, and hands the paths to a FilterAdapter whose callback inflates, loads and wires each
 * cell. Paths in lockedImagePaths show a lock icon until the activity's unlock dialog calls back;
 * that callback stores an "Unlock" + file name setting, so later binds show the cell open.
 * applyBackground loads or generates the piece shapes and redraws the sticker view. Because
 * loadGrid runs from the constructors, the context must be a MainActivity.
 */
package com.quarevel.components;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.quarevel.adapters.FilterAdapter;
import com.quarevel.goodnighttext.BaseActivity;
import com.quarevel.goodnighttext.MainActivity;
import com.quarevel.goodnighttext.R;
import com.quarevel.network.FileUtils;
import com.quarevel.puzzle.ShapeCallbacks;
import com.quarevel.puzzle.ShapeConfig;
import com.quarevel.util.AssetUtils;
import com.quarevel.voronoi.StickerFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

public class GridtBackgroundView extends LinearLayout {
    /**
     * Replaced by a new adapter on every loadGrid call that gets past the empty-count check.
     */
    FilterAdapter adapter;

    public GridtBackgroundView(Context context) {
        super(context);
        setupView(context);
    }

    public GridtBackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupView(context);
    }

    private void setupView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.select_background_view2,this );
        // Inflation has to come first, since loadGrid looks up the RecyclerView inside the
        // inflated layout.
        loadGrid();
    }

    public void loadGrid() {

        final MainActivity activity = (MainActivity) getContext();
        // In clip mode the clip sticker count picks the folder; otherwise the sticker count is
        // used, capped at 9, so 12 stickers read from "Grid/9".
        final int clipDiv = activity.getStickerView().getClipStickerCount();
        int listDiv = clipDiv;
        if (!activity.getStickerView().isClipMode()) {
            listDiv = Math.min(activity.getStickerView().getStickerCount(), 9);
        }
        final RecyclerView recyclerView = (RecyclerView)findViewById(R.id.recyclerView);
        recyclerView.removeAllViews();

        // A count of zero or less stops here, so no assets are listed and no new adapter is set.
        if (listDiv <= 0) return;
        ArrayList<String> gridPaths = AssetUtils.listAssetImages(activity, "Grid/"+listDiv, false );
        // The voronoi entry goes to index 0 only for two or more pieces, and it is also one of the
        // locked paths.
        if (listDiv >= 2) {
            gridPaths.add(0, "Grid/voronoi.jpg");
        }

        // Cells are square, a sixth of the screen width after 50 px; a 1080 px screen gives (1080
        // - 50) / 6 = 171 px.
        int size = (getResources().getDisplayMetrics().widthPixels - 50) / 6;
        final LinearLayout.LayoutParams cellParams = new LinearLayout.LayoutParams(size, size);
        cellParams.setMargins(3, 0, 0, 5);
        // Read once per loadGrid, so cells keep this value until the grid is loaded again.
        final boolean adsDisabled = ((BaseActivity)getContext()).isAdsDisabled();
        adapter = new FilterAdapter(gridPaths, new ShapeCallbacks.TextViewCallback() {
            @Override
            public View getView() {
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                return inflater.inflate(R.layout.lock_image_layout2, null);
            }

            @Override
            public void applyText(View v, final String text) {

                // Every cell shares this one LayoutParams object.
                v.setLayoutParams(cellParams);
                final ImageView imageView = (ImageView) v.findViewById(R.id.image_main);
                Glide.with(getContext()).load("file:///android_asset/" + text)
                        .apply(new RequestOptions().dontAnimate().skipMemoryCache(true).placeholder(R.drawable.loading_spinner))
                        .into(imageView);
                final String fileName = FileUtils.lastPathSegment(text);
                // A cell is shown locked only if its exact path is listed, ads are not disabled
                // and no unlock flag exists; the flag key uses only the last path segment.
                if (lockedImagePaths.contains(text) && !adsDisabled && !activity.getSettings().getBoolean("Unlock" + fileName)) {
                    final ImageView lockIcon = (ImageView) v.findViewById(R.id.image_lock);
                    // The lock is half the smaller cell side, stretched by 160/116: a 171 px cell
                    // gives width 85 and height 85 * 160 / 116 = 117.
                    lockIcon.getLayoutParams().width = Math.min(cellParams.width,cellParams.height)/2;
                    lockIcon.getLayoutParams().height = lockIcon.getLayoutParams().width * 160 / 116;

                    v.findViewById(R.id.image_lock).setVisibility(VISIBLE);
                    imageView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Tapping a locked cell only opens the unlock dialog; nothing is
                            // applied until its dismiss callback runs.
                            activity.showImageDownloadMore(getResources().getString(R.string.unlock_item),
                                    null, new ShapeCallbacks.DismissCallback() {
                                @Override
                                public void dismiss() {
                                    if (lockIcon != null) lockIcon.setVisibility(GONE);
                                    // The flag is committed so later binds of this path take the
                                    // unlocked branch.
                                    activity.getSettings().putBoolean("Unlock" + fileName, true);
                                    activity.getSettings().commit();
                                    // The first use right after unlocking passes false, so it
                                    // never shows the random loading dialog; later taps go through
                                    // the replaced listener with true.
                                    applyBackground(text, false);
                                    imageView.setOnClickListener(new OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            applyBackground(text, true);
                                        }
                                    });
                                    activity.onItemSelected("video_reward", "type", fileName);
                                }
                            });
                        }
                    });
                } else {
                    // A view bound earlier to a locked path can be bound again here, so the lock
                    // must be hidden and the listener replaced explicitly.
                    v.findViewById(R.id.image_lock).setVisibility(GONE);
                    imageView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            applyBackground(text, true);
                        }
                    });
                }
            }
        });
        recyclerView.setAdapter(adapter);
    }

    /**
     * Membership is checked by exact string with contains, so the repeated "Grid/7/7_16.jpg" entry
     * has no effect.
     */
    private static List<String> lockedImagePaths = Arrays.asList(
            "Grid/voronoi.jpg",
            "Grid/2/2_018.jpg",
            "Grid/2/2_019.jpg",
            "Grid/2/2_22.jpg",
            "Grid/3/3_006.jpg",
            "Grid/3/3_12.jpg",
            "Grid/3/3_031.jpg",
            "Grid/3/3_32.jpg",
            "Grid/3/3_34.jpg",
            "Grid/3/3_39.jpg",
            "Grid/4/4_04.jpg",
            "Grid/4/4_13.jpg",
            "Grid/4/4_16.jpg",
            "Grid/4/4_017.jpg",
            "Grid/4/4_21.jpg",
            "Grid/4/4_29.jpg",
            "Grid/5/5_13.jpg",
            "Grid/5/5_17.jpg",
            "Grid/5/5_22.jpg",
            "Grid/5/5_024.jpg",
            "Grid/5/5_25.jpg",
            "Grid/5/5_26.jpg",
            "Grid/5/5_35.jpg",
            "Grid/6/6_16.jpg",
            "Grid/6/6_20.jpg",
            "Grid/6/6_25.jpg",
            "Grid/6/6_27.jpg",
            "Grid/7/7_13.jpg",
            "Grid/7/7_16.jpg",
            "Grid/7/7_16.jpg",
            "Grid/7/7_17.jpg",
            "Grid/8/8_04.jpg",
            "Grid/8/8_06.jpg",
            "Grid/8/8_20.jpg",
            "Grid/8/8_21.jpg",
            "Grid/8/8_22.jpg",
            "Grid/8/8_23.jpg",
            "Grid/9/9_22.jpg",
            "Grid/9/9_23.jpg",
            "Grid/9/9_24.jpg",
            "Grid/9/9_25.jpg",
            "Grid/9/9_05.jpg"

    );

    private void applyBackground(String path, boolean showAd) {
        final MainActivity activity = (MainActivity) getContext();

        // The selection event is logged before the pieces are replaced.
        activity.onItemSelected("use_sticker", "grid_thumb", path);
        if (path.equals("Grid/voronoi.jpg")) {
            // The voronoi entry has no config file; its pieces are generated from the clip sticker
            // count.
            ArrayList<ShapeConfig> stickerConfigs = StickerFactory.createStickers(activity.getStickerView().getClipStickerCount());
            activity.getStickerView().setPieces(stickerConfigs);
            activity.getStickerView().invalidate();
        } else {
            // Every "jpg" in the path is replaced, so "Grid/3/3_12.jpg" loads "Grid/3/3_12.json".
            final ArrayList<ShapeConfig> shapeConfigs = ShapeConfig.loadConfigs(activity, path.replace("jpg", "json"));
            activity.getStickerView().setPieces(shapeConfigs);
            activity.getStickerView().invalidate();

            Random r = new Random();
            // nextInt(152) yields 0 to 151, so about one tap in 152 with showAd set opens the
            // loading dialog.
            if (r.nextInt(152) == 2 && showAd) {
                ((BaseActivity)getContext()).showLoadingDialog(false);
            }
        }
    }
}
