/*
 * Fills one tab of a colour chooser with tappable tiles, and the tab index in the fragment
 * arguments decides what is shown. Tab 0 shows solid colours plus a custom-colour tile, tab 1
 * shows gradient thumbnails from the "gradients" assets, and tab 2 shows pattern thumbnails from
 * the "patterns" assets. A tile click looks up the SelectColorView holding the list and sends the
 * result to its ImageEditCallback, through reset, applyColor, applyGradient or applyStyle, or
 * applyBitmap. When ads are not disabled, the gradient list (and the pattern list when only plain
 * patterns are shown) is cut to an unlocked count kept in the activity settings and ends with an
 * add-more tile. Dismissing that tile's download dialog raises the count and rebuilds the list.
 * After a colour, gradient or pattern is applied, about one click in 160 also calls
 * showLoadingDialog(false).
 */
package com.quarevel.editortabs;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.flask.colorpicker.ColorPickerView;
import com.quarevel.adapters.ColorAdapter;
import com.quarevel.adapters.FilterAdapter;
import com.quarevel.components.SelectColorView;
import com.quarevel.puzzle.ShapeCallbacks.IndexViewCallback;
import com.quarevel.puzzle.ShapeCallbacks.TextViewCallback;
import com.quarevel.puzzle.ShapeCallbacks.DismissCallback;
import com.quarevel.puzzle.ShapeCallbacks.ImageEditCallback;
import com.quarevel.goodnighttext.BaseActivity;
import com.quarevel.goodnighttext.MainActivity;
import com.quarevel.goodnighttext.R;
import com.quarevel.network.FileUtils;
import com.quarevel.network.ViewAnimations;

import java.util.ArrayList;
import java.util.Random;

/**
 * Has no fields. Everything a tile needs is captured by the anonymous and local callback classes
 * when the list is built, and the tab index is read from the arguments again in each lifecycle
 * callback rather than kept.
 */
public class ColorPickerFragment extends Fragment{

    /**
     * Every known tab inflates the same filter_view layout, so the tabs differ only in what
     * onViewCreated puts into it. attachToRoot is false because the fragment machinery adds the
     * returned view to the container itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // The index comes from the arguments Bundle that the smarttablayout pager item stores for
        // this fragment. The fragment therefore has to be created through that pager, or
        // getArguments gives no position to read.
        int position = com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem.getPosition(getArguments());

        if (position == 0){
            return inflater.inflate(R.layout.filter_view, container, false);
        } else if (position == 1){
            return inflater.inflate(R.layout.filter_view, container, false);
        } else if (position == 2){
            return inflater.inflate(R.layout.filter_view, container, false);
        }

        // Any position other than 0, 1 or 2 falls through to here. A fragment whose onCreateView
        // returns null has no view, so the framework does not call onViewCreated for it and the
        // tab stays empty.
        return null;
    }

    /**
     * Fills the inflated list for the current tab. Tab 0 is built inline with a ColorAdapter,
     * while tabs 1 and 2 are handed to the static builders below, which can also rebuild
     * themselves later from the add-more flow.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The position is read again rather than kept from onCreateView, because the class has no
        // field to hold it. Both callbacks read the same arguments, so they agree on the tab.
        int position = com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem.getPosition(getArguments());
        // The cast requires the hosting activity to be a MainActivity. Any other host fails here
        // with a ClassCastException before a tile is built.
        final MainActivity activity = (MainActivity) getActivity();

        // Tab 0 is the solid-colour palette.
        if (position == 0) {
            // Tiles are sized from the screen width in integer pixels. For example, a
            // 1080-pixel-wide screen gives 1080 / 7 = 154, with the remainder dropped.
            final int size = getResources().getDisplayMetrics().widthPixels / 7;
            // These square parameters are shared by the special "none" and custom-colour tiles.
            final LinearLayout.LayoutParams fullParams = new LinearLayout.LayoutParams(size, size);
            // The lookup starts at this fragment's view. A null result means no SelectColorView
            // encloses the list, and then the "none" tile is not added.
            ViewParent parent = ViewAnimations.findParentOfType(view, SelectColorView.class);
            // The palette comes from the basic_color_list array resource as colour ints. The list
            // is changed in place by the inserts below.
            ArrayList<Integer> colorList = ViewAnimations.loadColors(activity, R.array.basic_color_list);
            // 9999 marks the custom colour item, 1000 the "none" item
            colorList.add(0, 9999);
            // Both inserts use index 0, so the later one ends up first. With primary enabled the
            // list reads 1000, 9999, then the palette; without it the list reads 9999, then the
            // palette.
            if (parent != null && ((SelectColorView) parent).isPrimaryEnabled()) {
                colorList.add(0, 1000);
            }

            // Ordinary swatches are half as wide as they are tall. On the 1080-pixel example they
            // are 77 by 154 pixels.
            final LinearLayout.LayoutParams widthParams = new LinearLayout.LayoutParams(size / 2, size);
            // The root of filter_view must be a RecyclerView for this cast to work. Each tab casts
            // the root the same way.
            RecyclerView recyclerView = (RecyclerView) view;
            // The callback's getView supplies a fresh tile, and applyIndex binds one entry of
            // colorList to a tile. The entry is either a real colour int or one of the two marker
            // values.
            recyclerView.setAdapter(new ColorAdapter(colorList, new IndexViewCallback() {
                @Override
                public View getView() {
                    // Every item, swatch or special, is a plain ImageButton, which is why applyIndex
                    // has to reset the size and background each time.
                    return new ImageButton(ColorPickerFragment.this.getActivity());
                }

                // Sets the look and the click behaviour for one list entry. setOnClickListener
                // replaces any earlier listener on the view, so a tile that is bound again only
                // acts for its latest colour.
                @Override
                public void applyIndex(View view, final int color) {
                    ImageButton btnItem = (ImageButton) view;
                    // Any int other than the two markers is treated as an ARGB colour and painted
                    // directly as the background. A palette entry whose int value happened to
                    // equal 9999 or 1000 would be drawn and handled as a special tile instead.
                    if (color != 9999 && color != 1000) {
                        btnItem.setBackgroundColor(color);
                        btnItem.setLayoutParams(widthParams);
                    } else {
                        // The two special tiles use drawables instead of a flat colour. They get
                        // the full square size so that their icons are not squeezed into the
                        // half-width swatch shape.
                        if (color == 1000){
                            btnItem.setBackgroundResource(R.drawable.ic_none);
                        } else {
                            btnItem.setBackgroundResource(R.drawable.ic_colorize);
                        }

                        btnItem.setLayoutParams(fullParams);
                    }

                    // The listener captures color, which is final, so each tile remembers its own
                    // entry. No position is looked up when the tile is clicked.
                    view.setOnClickListener(new android.view.View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The SelectColorView is searched from the clicked tile at click time.
                            // The handler used is the one current when the click happens, and if
                            // no SelectColorView is found the click does nothing.
                            ViewParent selectColorView = ViewAnimations.findParentOfType(v, SelectColorView.class);
                            if (selectColorView != null) {
                                // All three kinds of result go to this one handler. Because it is
                                // declared final, the dialog's positive-button listener below can
                                // capture it.
                                final ImageEditCallback selectColorHandler = ((SelectColorView) selectColorView).getSelectColorHandler();

                                // The "none" tile clears the selection through reset and applies
                                // no colour.
                                if (color == 1000) {
                                    selectColorHandler.reset();
                                } else if (color == 9999){
                                    // The custom tile opens a colour-picker dialog that starts at
                                    // Color.GREEN. The OnColorSelectedListener is empty,
                                    // so nothing reaches the handler until "ok" forwards the
                                    // chosen colour. The empty cancel listener leaves the
                                    // selection as it was.
                                    com.flask.colorpicker.builder.ColorPickerDialogBuilder.with(ColorPickerFragment.this.getActivity()).setTitle("Choose color").initialColor(Color.GREEN).wheelType(ColorPickerView.WHEEL_TYPE.FLOWER).density(12).setOnColorSelectedListener(new com.flask.colorpicker.OnColorSelectedListener() { @Override public void onColorSelected(int selectedColor) { } }).setPositiveButton("ok", new com.flask.colorpicker.builder.ColorPickerClickListener() {
                                        // selectedColor is the colour chosen on the wheel when
                                        // "ok" is pressed. The allColors array is not used.
                                        @Override
                                        public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                                            selectColorHandler.applyColor(selectedColor);
                                            // nextInt(160) returns 0 to 159 with equal chance, so
                                            // matching 2 happens on about one confirmed pick in
                                            // 160. A new Random is made for each confirmation.
                                            Random rand = new Random();
                                            if (rand.nextInt(160) == 2)
                                                ((BaseActivity) ColorPickerFragment.this.getActivity()).showLoadingDialog(false);
                                        }
                                    }).setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                                        // The cancel listener is empty, so the handler is not
                                        // called when the dialog is cancelled.
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) { }
                                    }).build().show();
                                } else {
                                    // A plain swatch sends its stored colour int unchanged. The
                                    // same one-in-160 check as the custom dialog follows.
                                    selectColorHandler.applyColor(color);
                                    Random rand = new Random();
                                    if (rand.nextInt(160) == 2)
                                        ((BaseActivity) ColorPickerFragment.this.getActivity()).showLoadingDialog(false);
                                }
                            }
                        }
                    });
                }
            }));
        } else if (position == 1) {
            // Tab 1 gets the gradient thumbnails. The activity is passed along so the builder can
            // read settings and resources.
            addGradientItems(activity, view);
        } else if (position == 2) {
            // Tab 2 gets the pattern thumbnails. The builder rereads the SelectColorView flags
            // each time it runs.
            addPatternItems(activity, view);
        }
    }

    /**
     * Fills the pattern tab. It lists the pattern assets, keeps only plain patterns and trims them
     * for non-premium users when plainPatternsOnly is set, optionally prepends the "none" tile, and
     * sends a clicked pattern to the handler as a Bitmap.
     */
    private static void addPatternItems(final MainActivity eda, final View rootView) {
        // Requires the pattern tab's root view to be a RecyclerView, as on the other tabs.
        RecyclerView recyclerView = (RecyclerView) rootView;
        // The returned strings serve both as Glide load models and as click keys, because clicks
        // compare them with the fixed "none" and add-more asset paths.
        final ArrayList<String> patterns = FileUtils.listAssetImages(eda, "patterns", true);
        // A single LayoutParams object, one seventh of the screen width square, is made here and
        // given to every pattern tile.
        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(eda.getResources().getDisplayMetrics().widthPixels / 7, eda.getResources().getDisplayMetrics().widthPixels / 7);
        // Unlike the gradient tiles, pattern tiles get a 10-pixel left margin, so neighbouring
        // thumbnails do not touch.
        layoutParams.setMargins(10,0,0,0);
        // The flags below are read once, from this lookup made while building the list. A flag
        // that changes later takes effect only when the list is built again.
        ViewParent selectColorParent =  ViewAnimations.findParentOfType(rootView, SelectColorView.class);
        // isSecondaryEnabled is read once, while the list is built; it is not read again per click.
        final boolean plainPatternsOnly = selectColorParent != null && ((SelectColorView) selectColorParent).isSecondaryEnabled();

        if (plainPatternsOnly) {
            // Only names containing "plain_pattern" are kept. Walking from the end
            // lets remove(i) run without skipping the item that would slide into slot i on a
            // forward walk.
            for (int i = patterns.size() - 1; i >=0; i--){
                if (!patterns.get(i).contains("plain_pattern")){
                    patterns.remove(i);
                }
            }
        }

        // shownPatterns and visible are final and assigned on every branch so that the local
        // PatternTileCallback class can capture them.
        final ArrayList<String> shownPatterns;

        final int visible;
        if (plainPatternsOnly) {
            // The default count is looked up by name as an integer resource. If no
            // "bitmap_item_init" integer exists, getIdentifier returns 0 and getInteger throws
            // Resources.NotFoundException.
            final int itemInit = eda.getResources().getInteger(eda.getResources().getIdentifier("bitmap_item_init", "integer", eda.getPackageName()));
            // The unlocked count is whichever is larger, the stored setting or the resource
            // default. For example, a stored 20 with a default of 12 gives 20.
            visible =  Math.max(eda.getSettings().getInt("bitmap_item_init"), itemInit);
            // Only this branch is trimmed. Otherwise every pattern shows without an add-more
            // tile, premium or not.
            if (!eda.isAdsDisabled() && visible < patterns.size()) {
                // subList only returns a view onto patterns, so it is copied first. Adding the
                // add-more tile then changes only the copy, and the later slice for the download
                // dialog still sees the untouched asset list.
                shownPatterns = new ArrayList<>(patterns.subList(0, visible));
                // The add-more path always goes last, after the unlocked patterns.
                shownPatterns.add("file:///android_asset/Shape/btn_addmore.png");
            }
            else
                shownPatterns = patterns;
        } else {
            // visible is read only behind the add-more tile, which cannot appear without
            // plainPatternsOnly, so 0 here is never used as a slice start.
            visible = 0;
            shownPatterns = patterns;
        }

        // As with gradients, when the list was not trimmed shownPatterns is the same object as
        // patterns, so the "none" path is also inserted into patterns. patterns is sliced only
        // behind the add-more tile, which exists only when shownPatterns is a separate copy.
        if (selectColorParent != null) {
            // The "none" tile goes first so that it sits at the front of the row, ahead of every
            // pattern.
            if (((SelectColorView)selectColorParent).isPrimaryEnabled()) {
                shownPatterns.add(0, "file:///android_asset/ImageFilter/Filter00.png");
            }
        }

        // A local class so it can use eda, rootView, layoutParams, patterns and visible directly.
        // All of them are final and fixed for the life of this adapter.
        class PatternTileCallback implements TextViewCallback {
            @Override
            public View getView() {
                // Each call makes a new ImageView sized by the shared square layoutParams.
                ImageView imageView = new ImageView(eda);
                imageView.setLayoutParams(layoutParams);
                return imageView;
            }

            /**
             * Binds one path to a tile by loading its thumbnail and setting what a tap does. The
             * listener captures model, so the click uses the path bound most recently.
             */
            @Override
            public void applyText(View view, final String model) {
                ImageView imageView  = (ImageView) view;
                // The loading_spinner drawable shows until the image arrives. skipMemoryCache
                // keeps the thumbnail out of Glide's in-memory cache, so a rebound tile loads it
                // again.
                Glide.with(eda)
                        .load(model)
                       .apply(new com.bumptech.glide.request.RequestOptions().fitCenter().skipMemoryCache(true).placeholder(R.drawable.loading_spinner))
                       .into(imageView);

                // On a tap the path decides the action: the "none" path resets, the add-more path
                // opens the download dialog, and any other path is decoded and applied as a
                // bitmap.
                imageView.setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // This local shadows the build-time lookup and searches from rootView
                        // rather than the tapped tile. It still finds the SelectColorView as
                        // placed at the moment of the tap.
                        ViewParent selectColorParent =  ViewAnimations.findParentOfType(rootView, SelectColorView.class);
                        if (selectColorParent != null) {
                            final ImageEditCallback selectColorHandler = ((SelectColorView)selectColorParent).getSelectColorHandler();

                            // Special tiles are recognised by exact string equality. An asset
                            // whose listed path equalled either fixed path would be handled as
                            // that special tile.
                            if (model.equals("file:///android_asset/ImageFilter/Filter00.png")) {
                                selectColorHandler.reset();
                            } else if (model.equals("file:///android_asset/Shape/btn_addmore.png")) {
                                String message = eda.getResources().getString(R.string.pattern_download_more);
                                // The dialog is offered the next batch of at most 8 patterns after
                                // the visible ones. For example, with visible 12 and 40 patterns
                                // it gets indices 12 to 19, and with 15 patterns only indices 12
                                // to 14.
                                ArrayList<String> morePatterns = new ArrayList<>(patterns.subList(visible, Math.min(visible + 8, patterns.size())));
                                // The rest of the unlock runs in the DismissCallback, after the
                                // download dialog is dismissed. Nothing changes before that.
                                eda.showStickerDownloadMore(message, morePatterns, new DismissCallback() {
                                    @Override
                                    public void dismiss() {
                                        // The new limit is the same bound as the slice above,
                                        // visible plus 8 capped at the list size. On the
                                        // 40-pattern example that is 20.
                                        int limit = Math.min(visible + 8, patterns.size());
                                        // The limit is stored and committed before the rebuild, so
                                        // the rebuild reads the new value through getSettings. On
                                        // the example, the rebuild shows 20 patterns.
                                        eda.getSettings().putInt("bitmap_item_init", limit);
                                        eda.getSettings().commit();
                                        // Runs the whole builder again on the same view, which
                                        // sets a new adapter. Once the limit reaches the list
                                        // size, the trim condition fails and the add-more tile
                                        // disappears.
                                        addPatternItems(eda, rootView);
                                        // The reward event is logged after the rebuild, with
                                        // "pattern_more" naming the kind of item.
                                        eda.onItemSelected("video_reward", "type", "pattern_more");
                                    }
                                });
                            } else {
                                // The pattern is decoded into a Bitmap without waiting. The
                                // handler receives it only in onResourceReady, so a load that
                                // fails never calls applyBitmap.
                                Glide.with(eda).asBitmap().load(model).apply(new com.bumptech.glide.request.RequestOptions().skipMemoryCache(true).fitCenter()).into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(Bitmap bitmap, com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                                        selectColorHandler.applyBitmap(bitmap);

                                        // The one-in-160 check runs only after a bitmap has been
                                        // handed over. A failed load skips it.
                                        Random rand = new Random();
                                        if (rand.nextInt(160) == 2)
                                            eda.showLoadingDialog(false);
                                    }
                                });
                            }
                        }
                    }
                });
            }
        }

        // The adapter gets shownPatterns, which may include the "none" and add-more tiles, not the raw
        // asset list.
        recyclerView.setAdapter(new FilterAdapter(shownPatterns, new PatternTileCallback()));
    }

    /**
     * Builds the gradient tab the same way as the pattern tab, with the same trim, "none" tile and
     * add-more flow, but with no plain-only filter. A tap maps the gradient's list position to a
     * fixed gradient or style definition in the switch below, instead of decoding the image.
     */
    private static void addGradientItems(final MainActivity eda, final View rootView) {
        RecyclerView recyclerView = (RecyclerView) rootView;
        // These strings are the thumbnails only. The drawing that a tap applies comes from the
        // switch and is matched to each thumbnail only by its position in this list.
        final ArrayList<String> gradients = FileUtils.listAssetImages(eda, "gradients", true);
        // Same square size as the pattern tiles, but with no margin set.
        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(eda.getResources().getDisplayMetrics().widthPixels / 7, eda.getResources().getDisplayMetrics().widthPixels / 7);
        // Read once here to decide whether to insert the "none" tile. Clicks look it up again and
        // read isPrimaryEnabled anew when working out the index.
        ViewParent selectColorParent =  ViewAnimations.findParentOfType(rootView, SelectColorView.class);

        final ArrayList<String> shownGradients;
        // Same lookup-by-name scheme as the pattern tab, using the "gradient_item_init" integer
        // resource. It throws Resources.NotFoundException if that resource does not exist.
        final int itemInit = eda.getResources().getInteger(eda.getResources().getIdentifier("gradient_item_init", "integer", eda.getPackageName()));
        // Gradients keep their own unlocked count under "gradient_item_init", separate from the
        // pattern count.
        final int visible =  Math.max(eda.getSettings().getInt("gradient_item_init"), itemInit);
        // Trimming here does not depend on isSecondaryEnabled. Any user without ads disabled, with
        // more gradients than visible, gets the shortened list and the add-more tile.
        if (!eda.isAdsDisabled() && visible < gradients.size()) {
            // Copied for the same reason as in the pattern tab: subList is a view, and adding the
            // add-more tile must not change gradients.
            shownGradients = new ArrayList<>(gradients.subList(0, visible));
            shownGradients.add("file:///android_asset/Shape/btn_addmore.png");
        }
        else
            shownGradients = gradients;

        // When the list was not trimmed, shownGradients is the same object as gradients, so the "none"
        // path is inserted into gradients at index 0 as well. gradients is sliced only for the
        // add-more tile, and that tile exists only when shownGradients is a separate copy, so the
        // slice never sees the extra entry.
        if (selectColorParent != null) {
            if (((SelectColorView)selectColorParent).isPrimaryEnabled()) {
                // Putting "none" first is what shifts every gradient's position by one. The click
                // code undoes that shift.
                shownGradients.add(0, "file:///android_asset/ImageFilter/Filter00.png");
            }
        }

        // Captures eda, rootView, layoutParams, gradients, shownGradients and visible.
        // shownGradients is needed in the click handler to turn a path back into a position.
        class GradientTileCallback implements TextViewCallback {
            @Override
            public View getView() {
                // Each tile is a new ImageView sharing the square layoutParams.
                ImageView imageView = new ImageView(eda);
                imageView.setLayoutParams(layoutParams);
                return imageView;
            }

            /**
             * Binds one gradient path to a tile. The listener is replaced on every bind, so a
             * reused tile acts for its current path.
             */
            @Override
            public void applyText(View view, final String model) {
                ImageView imageView  = (ImageView) view;
                // dontAnimate drops Glide's fade when the thumbnail arrives. Unlike the pattern
                // tiles, no fitCenter is requested.
                Glide.with(eda)
                        .load(model)
                        .apply(new com.bumptech.glide.request.RequestOptions().dontAnimate().skipMemoryCache(true).placeholder(R.drawable.loading_spinner))
                        .into(imageView);

                // Tap handling follows the same order as the pattern tab: "none", then add-more,
                // then the real items.
                imageView.setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The SelectColorView is searched from rootView when the tap happens. A
                        // null result makes the tap do nothing.
                        ViewParent selectColorParent =  ViewAnimations.findParentOfType(rootView, SelectColorView.class);
                        if (selectColorParent != null) {
                            // Kept as a SelectColorView, not only as a handler, because the index
                            // correction below reads isPrimaryEnabled from it.
                            SelectColorView selectColorView = (SelectColorView) selectColorParent;
                            final ImageEditCallback selectColorHandler = selectColorView.getSelectColorHandler();
                            if (model.equals("file:///android_asset/ImageFilter/Filter00.png")) {
                                selectColorHandler.reset();
                            } else if (model.equals("file:///android_asset/Shape/btn_addmore.png")) {
                                // Same unlock flow as the pattern tab, using the gradient message
                                // string.
                                String message = eda.getResources().getString(R.string.gradient_download_more);
                                // Offers at most 8 gradients after the visible ones. For example,
                                // with visible 10 and 54 gradients it offers indices 10 to 17.
                                ArrayList<String> moreGradients = new ArrayList<>(gradients.subList(visible, Math.min(visible + 8, gradients.size())));
                                eda.showStickerDownloadMore(message, moreGradients, new DismissCallback() {
                                    @Override
                                    public void dismiss() {
                                        // Same cap as the slice, visible plus 8 but no more than
                                        // the list size.
                                        int limit = Math.min(visible + 8, gradients.size());
                                        // Committed before the rebuild so that the next call reads
                                        // the raised count.
                                        eda.getSettings().putInt("gradient_item_init", limit);
                                        eda.getSettings().commit();
                                        // Rebuilds the whole tab on the same view with a fresh
                                        // adapter.
                                        addGradientItems(eda, rootView);
                                        eda.onItemSelected("video_reward", "type", "gradient_more");
                                    }
                                });
                            } else {
                                // indexOf returns the first equal path in the displayed list. The
                                // add-more tile never reaches this point, and it sits last anyway.
                                int index = shownGradients.indexOf(model);
                                // the "none" item shifts every gradient by one
                                if (selectColorView.isPrimaryEnabled()) {
                                    index -= 1;
                                }
                                // The case number is the gradient's position in the list from
                                // FileUtils.listAssetImages, so the assets must stay in the order
                                // the cases expect. For example, with "none" shown, tapping the
                                // third entry gives indexOf 2, which becomes index 1 and selects
                                // case 1. An index with no case, such as -1 or anything above 53,
                                // applies nothing.
                                switch (index) {
                                    // Cases 0 to 6 use applyGradient with three colours at stops
                                    // 0, 0.65 and 1. Each colour array has as many entries as its
                                    // stop array.
                                    case 0:
                                        selectColorHandler.applyGradient(
                                                new int[] {
                                                        Color.rgb(255, 200, 166),
                                                        Color.rgb(255, 128, 48),
                                                        Color.rgb(222, 85, 0),
                                                },
                                                new float[]{0.0f, 0.65f, 1.0f});
                                        break;
                                    case 1:
                                        selectColorHandler.applyGradient(
                                                new int[] {
                                                        Color.rgb(255, 166, 166),
                                                        Color.rgb(255, 48, 48),
                                                        Color.rgb(222, 0, 0),
                                                },
                                                new float[]{0.0f, 0.65f, 1.0f});
                                        break;
                                    case 2:
                                        selectColorHandler.applyGradient(
                                                new int[] {
                                                        Color.rgb(253, 255, 133),
                                                        Color.rgb(251, 255, 13),
                                                        Color.rgb(213, 217, 11),
                                                },
                                                new float[]{0.0f, 0.65f, 1.0f});
                                        break;
                                    case 3:
                                        selectColorHandler.applyGradient(
                                                new int[] {
                                                        Color.rgb(157, 255, 133),
                                                        Color.rgb(61, 255, 13),
                                                        Color.rgb(43, 217, 0),
                                                },
                                                new float[]{0.0f, 0.65f, 1.0f});
                                        break;
                                    case 4:
                                        selectColorHandler.applyGradient(
                                                new int[] {
                                                        Color.rgb(140, 244, 255),
                                                        Color.rgb(13, 231, 255),
                                                        Color.rgb(2, 195, 217),
                                                },
                                                new float[]{0.0f, 0.65f, 1.0f});
                                        break;
                                    case 5:
                                        selectColorHandler.applyGradient(
                                                new int[] {
                                                        Color.rgb(232, 140, 255),
                                                        Color.rgb(204, 0, 255),
                                                        Color.rgb(163, 0, 204),
                                                },
                                                new float[]{0.0f, 0.65f, 1.0f});
                                        break;
                                    case 6:
                                        selectColorHandler.applyGradient(
                                                new int[] {
                                                        Color.rgb(255, 166, 255),
                                                        Color.rgb(255, 48, 255),
                                                        Color.rgb(222, 0, 222),
                                                },
                                                new float[]{0.0f, 0.65f, 1.0f});
                                        break;
                                    // From here on the cases call applyStyle with two flags, the
                                    // colour array, the stop array and a final int. Cases 7 to 15
                                    // pass false, true, two colours at stops 0 and 1, and 0.
                                    case 7:
                                        selectColorHandler.applyStyle(
                                                false,
                                                true,
                                                new int[] {
                                                        Color.rgb(255, 128, 128),
                                                        Color.rgb(153, 0, 0),
                                                },
                                                new float[]{0.0f, 1.0f},
                                                0);
                                        break;
                                    case 8:
                                        selectColorHandler.applyStyle(
                                                false,
                                                true,
                                                new int[] {
                                                        Color.rgb(255, 176, 128),
                                                        Color.rgb(153, 59, 0),
                                                },
                                                new float[]{0.0f, 1.0f},
                                                0);
                                        break;
                                    case 9:
                                        selectColorHandler.applyStyle(
                                                false,
                                                true,
                                                new int[] {
                                                        Color.rgb(255, 255, 128),
                                                        Color.rgb(153, 153, 0),
                                                },
                                                new float[]{0.0f, 1.0f},
                                                0);
                                        break;
                                    case 10:
                                        selectColorHandler.applyStyle(
                                                false,
                                                true,
                                                new int[] {
                                                        Color.rgb(191, 255, 128),
                                                        Color.rgb(77, 153, 0),
                                                },
                                                new float[]{0.0f, 1.0f},
                                                0);
                                        break;
                                    case 11:
                                        selectColorHandler.applyStyle(
                                                false,
                                                true,
                                                new int[] {
                                                        Color.rgb(128, 255, 255),
                                                        Color.rgb(0, 153, 153),
                                                },
                                                new float[]{0.0f, 1.0f},
                                                0);
                                        break;
                                    case 12:
                                        selectColorHandler.applyStyle(
                                                false,
                                                true,
                                                new int[] {
                                                        Color.rgb(128, 191, 255),
                                                        Color.rgb(0, 77, 153),
                                                },
                                                new float[]{0.0f, 1.0f},
                                                0);
                                        break;
                                    // This case passes three colours, so its stops are 0, 0.5 and
                                    // 1 instead of two end stops. Colour and stop counts must stay
                                    // equal when an entry is edited.
                                    case 13:
                                        selectColorHandler.applyStyle(
                                                false,
                                                true,
                                                new int[] {
                                                        Color.parseColor("#d49afc"),
                                                        Color.parseColor("#b31cf2"),
                                                        Color.parseColor("#582e64"),
                                                },
                                                new float[]{0.0f, 0.5f, 1.0f},
                                                0);
                                        break;
                                    case 14:
                                        selectColorHandler.applyStyle(
                                                false,
                                                true,
                                                new int[] {
                                                        Color.rgb(255, 128, 255),
                                                        Color.rgb(153, 0, 153),
                                                },
                                                new float[]{0.0f, 1.0f},
                                                0);
                                        break;
                                    case 15:
                                        selectColorHandler.applyStyle(
                                                false,
                                                true,
                                                new int[] {
                                                        Color.rgb(255, 128, 191),
                                                        Color.rgb(153, 0, 77),
                                                },
                                                new float[]{0.0f, 1.0f},
                                                0);
                                        break;
                                    // Cases 16 to 21 pass the flags the other way round, true then
                                    // false, and end with 45 rather than 0.
                                    case 16:
                                        selectColorHandler.applyStyle(
                                                true,
                                                false,
                                                new int[] {
                                                        Color.rgb(0, 128, 0),
                                                        Color.rgb(255, 255, 0),
                                                        Color.rgb(0, 128, 0),
                                                },
                                                new float[]{0.0f, 0.5f, 1.0f},
                                                45);
                                        break;
                                    // Five colours at stops 0, 0.3, 0.5, 0.7 and 1. The outer
                                    // pairs repeat the same colour so that only the centre
                                    // differs. Case 18 has the same layout.
                                    case 17:
                                        selectColorHandler.applyStyle(
                                                true,
                                                false,
                                                new int[] {
                                                        Color.rgb(30, 0, 0),
                                                        Color.rgb(30, 0, 0),
                                                        Color.rgb(255, 0, 0),
                                                        Color.rgb(30, 0, 0),
                                                        Color.rgb(30, 0, 0),

                                                },
                                                new float[]{0.0f, 0.3f, 0.5f, 0.7f, 1.0f},
                                                45);
                                        break;
                                    case 18:
                                        selectColorHandler.applyStyle(
                                                true,
                                                false,
                                                new int[] {
                                                        Color.rgb(0, 30, 0),
                                                        Color.rgb(0, 30, 0),
                                                        Color.rgb(0, 255, 0),
                                                        Color.rgb(0, 30, 0),
                                                        Color.rgb(0, 30, 0),

                                                },
                                                new float[]{0.0f, 0.3f, 0.5f, 0.7f, 1.0f},
                                                45);
                                        break;
                                    case 19:
                                        selectColorHandler.applyStyle(
                                                true,
                                                false,
                                                new int[] {
                                                        Color.rgb(255, 0, 0),
                                                        Color.rgb(0, 255, 255),
                                                },
                                                new float[]{0.0f, 1.0f},
                                                45);
                                        break;
                                    case 20:
                                        selectColorHandler.applyStyle(
                                                true,
                                                false,
                                                new int[] {
                                                        Color.rgb(0, 51, 51),
                                                        Color.rgb(5, 193, 255),
                                                        Color.rgb(0, 51, 51),
                                                },
                                                new float[]{0.0f, 0.5f, 1.0f},
                                                45);
                                        break;
                                    case 21:
                                        selectColorHandler.applyStyle(
                                                true,
                                                false,
                                                new int[] {
                                                        Color.rgb(13, 255, 1),
                                                        Color.rgb(255, 255, 0),
                                                        Color.rgb(255, 0, 0),
                                                },
                                                new float[]{0.0f, 0.5f, 1.0f},
                                                45);
                                        break;
                                    // Cases 22 to 53 go back to false, true and 0. They use either
                                    // two colours at stops 0 and 1 or three at 0, 0.5 and 1.
                                    case 22:
                                        selectColorHandler.applyStyle(
                                                false,
                                                true,
                                                new int[] {
                                                        Color.rgb(255, 0, 255),
                                                        Color.rgb(0, 255, 255),
                                                },
                                                new float[]{0.0f, 1.0f},
                                                0);
                                        break;
                                    case 23:
                                        selectColorHandler.applyStyle(
                                                false,
                                                true,
                                                new int[] {
                                                        Color.rgb(255, 255, 0),
                                                        Color.rgb(0, 255, 255),
                                                },
                                                new float[]{0.0f, 1.0f},
                                                0);
                                        break;
                                    case 24:
                                        selectColorHandler.applyStyle(
                                                false,
                                                true,
                                                new int[] {
                                                        Color.rgb(0, 255, 0),
                                                        Color.rgb(255, 0, 0),
                                                },
                                                new float[]{0.0f, 1.0f},
                                                0);
                                        break;
                                    case 25:
                                        selectColorHandler.applyStyle(
                                                false,
                                                true,
                                                new int[] {
                                                        Color.parseColor("#ec91da"),
                                                        Color.parseColor("#2c003e"),
                                                },
                                                new float[]{0.0f, 1.0f},
                                                0);
                                        break;
                                    case 26:
                                        selectColorHandler.applyStyle(
                                                false,
                                                true,
                                                new int[] {
                                                        Color.parseColor("#ff0030"),
                                                        Color.parseColor("#880049"),
                                                        Color.parseColor("#2e003d"),
                                                },
                                                new float[]{0.0f, 0.5f, 1.0f},
                                                0);
                                        break;
                                    case 27:
                                        selectColorHandler.applyStyle(
                                                false,
                                                true,
                                                new int[] {
                                                        Color.parseColor("#e70575"),
                                                        Color.parseColor("#f985d7"),
                                                        Color.parseColor("#a7023c"),
                                                },
                                                new float[]{0.0f, 0.5f, 1.0f},
                                                0);
                                        break;
                                    case 28:
                                        selectColorHandler.applyStyle(
                                                false,
                                                true,
                                                new int[] {
                                                        Color.parseColor("#ec0048"),
                                                        Color.parseColor("#fd1dfa"),
                                                        Color.parseColor("#fcdafd"),
                                                },
                                                new float[]{0.0f, 0.5f, 1.0f},
                                                0);
                                        break;
                                    case 29:
                                        selectColorHandler.applyStyle(
                                                false,
                                                true,
                                                new int[] {
                                                        Color.parseColor("#9d1c32"),
                                                        Color.parseColor("#ff14a3"),
                                                },
                                                new float[]{0.0f, 1.0f},
                                                0);
                                        break;
                                    case 30:
                                        selectColorHandler.applyStyle(
                                                false,
                                                true,
                                                new int[] {
                                                        Color.parseColor("#df263a"),
                                                        Color.parseColor("#e6748b"),
                                                        Color.parseColor("#df263a"),
                                                },
                                                new float[]{0.0f, 0.5f, 1.0f},
                                                0);
                                        break;
                                    case 31:
                                        selectColorHandler.applyStyle(
                                                false,
                                                true,
                                                new int[] {
                                                        Color.parseColor("#c96f6f"),
                                                        Color.parseColor("#810000"),
                                                        Color.parseColor("#200000"),
                                                },
                                                new float[]{0.0f, 0.5f, 1.0f},
                                                0);
                                        break;
                                    case 32:
                                        selectColorHandler.applyStyle(
                                                false,
                                                true,
                                                new int[] {
                                                        Color.parseColor("#c12236"),
                                                        Color.parseColor("#e23024"),
                                                        Color.parseColor("#731e19"),
                                                },
                                                new float[]{0.0f, 0.5f, 1.0f},
                                                0);
                                        break;
                                    case 33:
                                        selectColorHandler.applyStyle(
                                                false,
                                                true,
                                                new int[] {
                                                        Color.parseColor("#ff545b"),
                                                        Color.parseColor("#9d1c32"),
                                                },
                                                new float[]{0.0f, 1.0f},
                                                0);
                                        break;
                                    case 34:
                                        selectColorHandler.applyStyle(
                                                false,
                                                true,
                                                new int[] {
                                                        Color.parseColor("#b06102"),
                                                        Color.parseColor("#fcf59c"),
                                                        Color.parseColor("#da7c06"),
                                                },
                                                new float[]{0.0f, 0.5f, 1.0f},
                                                0);
                                        break;
                                    case 35:
                                        selectColorHandler.applyStyle(
                                                false,
                                                true,
                                                new int[] {
                                                        Color.parseColor("#fbe600"),
                                                        Color.parseColor("#ff6600"),
                                                        Color.parseColor("#5b1800"),
                                                },
                                                new float[]{0.0f, 0.5f, 1.0f},
                                                0);
                                        break;
                                    case 36:
                                        selectColorHandler.applyStyle(
                                                false,
                                                true,
                                                new int[] {
                                                        Color.parseColor("#ffff00"),
                                                        Color.parseColor("#ff6e02"),
                                                        Color.parseColor("#ff4200"),
                                                },
                                                new float[]{0.0f, 0.5f, 1.0f},
                                                0);
                                        break;
                                    case 37:
                                        selectColorHandler.applyStyle(
                                                false,
                                                true,
                                                new int[] {
                                                        Color.parseColor("#ff7c00"),
                                                        Color.parseColor("#8e3001"),
                                                },
                                                new float[]{0.0f, 1.0f},
                                                0);
                                        break;
                                    case 38:
                                        selectColorHandler.applyStyle(
                                                false,
                                                true,
                                                new int[] {
                                                        Color.parseColor("#ea2804"),
                                                        Color.parseColor("#ff6600"),
                                                        Color.parseColor("#c21b00"),
                                                },
                                                new float[]{0.0f, 0.5f, 1.0f},
                                                0);
                                        break;
                                    case 39:
                                        selectColorHandler.applyStyle(
                                                false,
                                                true,
                                                new int[] {
                                                        Color.parseColor("#f9e348"),
                                                        Color.parseColor("#cf8300"),
                                                        Color.parseColor("#612202"),
                                                },
                                                new float[]{0.0f, 0.5f, 1.0f},
                                                0);
                                        break;
                                    case 40:
                                        selectColorHandler.applyStyle(
                                                false,
                                                true,
                                                new int[] {
                                                        Color.parseColor("#ffe528"),
                                                        Color.parseColor("#bb8f04"),
                                                },
                                                new float[]{0.0f, 1.0f},
                                                0);
                                        break;
                                    case 41:
                                        selectColorHandler.applyStyle(
                                                false,
                                                true,
                                                new int[] {
                                                        Color.parseColor("#deffc3"),
                                                        Color.parseColor("#8bbc4f"),
                                                        Color.parseColor("#315214"),
                                                },
                                                new float[]{0.0f, 0.5f, 1.0f},
                                                0);
                                        break;
                                    case 42:
                                        selectColorHandler.applyStyle(
                                                false,
                                                true,
                                                new int[] {
                                                        Color.parseColor("#669a6b"),
                                                        Color.parseColor("#2b472b"),
                                                },
                                                new float[]{0.0f, 1.0f},
                                                0);
                                        break;
                                    case 43:
                                        selectColorHandler.applyStyle(
                                                false,
                                                true,
                                                new int[] {
                                                        Color.parseColor("#fdf8e2"),
                                                        Color.parseColor("#a3eb08"),
                                                        Color.parseColor("#183515"),
                                                },
                                                new float[]{0.0f, 0.5f, 1.0f},
                                                0);
                                        break;
                                    case 44:
                                        selectColorHandler.applyStyle(
                                                false,
                                                true,
                                                new int[] {
                                                        Color.parseColor("#278bf0"),
                                                        Color.parseColor("#033367"),
                                                },
                                                new float[]{0.0f, 1.0f},
                                                0);
                                        break;
                                    case 45:
                                        selectColorHandler.applyStyle(
                                                false,
                                                true,
                                                new int[] {
                                                        Color.parseColor("#00b1c0"),
                                                        Color.parseColor("#003050"),
                                                },
                                                new float[]{0.0f, 1.0f},
                                                0);
                                        break;
                                    case 46:
                                        selectColorHandler.applyStyle(
                                                false,
                                                true,
                                                new int[] {
                                                        Color.parseColor("#b4f8fc"),
                                                        Color.parseColor("#12c8f2"),
                                                        Color.parseColor("#0472a2"),
                                                },
                                                new float[]{0.0f, 0.5f, 1.0f},
                                                0);
                                        break;
                                    case 47:
                                        selectColorHandler.applyStyle(
                                                false,
                                                true,
                                                new int[] {
                                                        Color.parseColor("#979797"),
                                                        Color.parseColor("#efefe6"),
                                                        Color.parseColor("#c2c1be"),
                                                },
                                                new float[]{0.0f, 0.5f, 1.0f},
                                                0);
                                        break;
                                    case 48:
                                        selectColorHandler.applyStyle(
                                                false,
                                                true,
                                                new int[] {
                                                        Color.parseColor("#fcfff4"),
                                                        Color.parseColor("#b3bead"),
                                                },
                                                new float[]{0.0f, 1.0f},
                                                0);
                                        break;
                                    case 49:
                                        selectColorHandler.applyStyle(
                                                false,
                                                true,
                                                new int[] {
                                                        Color.parseColor("#a81704"),
                                                        Color.parseColor("#5f0d02"),
                                                },
                                                new float[]{0.0f, 1.0f},
                                                0);
                                        break;
                                    case 50:
                                        selectColorHandler.applyStyle(
                                                false,
                                                true,
                                                new int[] {
                                                        Color.parseColor("#862600"),
                                                        Color.parseColor("#632002"),
                                                        Color.parseColor("#411003"),
                                                },
                                                new float[]{0.0f, 0.5f, 1.0f},
                                                0);
                                        break;
                                    case 51:
                                        selectColorHandler.applyStyle(
                                                false,
                                                true,
                                                new int[] {
                                                        Color.parseColor("#5a2311"),
                                                        Color.parseColor("#2b1108"),
                                                },
                                                new float[]{0.0f, 1.0f},
                                                0);
                                        break;
                                    case 52:
                                        selectColorHandler.applyStyle(
                                                false,
                                                true,
                                                new int[] {
                                                        Color.parseColor("#ad7327"),
                                                        Color.parseColor("#2c0200"),
                                                },
                                                new float[]{0.0f, 1.0f},
                                                0);
                                        break;
                                    case 53:
                                        selectColorHandler.applyStyle(
                                                false,
                                                true,
                                                new int[] {
                                                        Color.parseColor("#843509"),
                                                        Color.parseColor("#361700"),
                                                },
                                                new float[]{0.0f, 1.0f},
                                                0);
                                        break;
                                }

                                // Runs after the switch whether or not a case matched, so an
                                // unmatched index still gets the one-in-160 check.
                                Random rand = new Random();
                                if (rand.nextInt(160) == 2)
                                    eda.showLoadingDialog(false);
                            }

                        }
                    }
                });
            }
        }

        // The adapter gets shownGradients, which may include the "none" and add-more tiles. The click
        // mapping depends on this order.
        recyclerView.setAdapter(new FilterAdapter(shownGradients, new GradientTileCallback()));
    }
}
