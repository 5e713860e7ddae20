/*
 * Shows a four-column grid of sticker pack thumbnails; tapping one loads the pack's large image
 * and passes the bitmap, the large image reference and the pack configs to the caller's listener.
 * Nothing is listed until showBackgrounds runs, and each call builds a new BackgroundAdapter over
 * the given packs. showCloseButton reveals a group tagged "groupClose" whose close button slides
 * the whole view out.
 */
package com.quarevel.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.quarevel.adapters.BackgroundAdapter;
import com.quarevel.goodnighttext.DownloadTask;
import com.quarevel.goodnighttext.R;
import com.quarevel.network.AppHelpers;
import com.quarevel.network.ViewAnimations;
import com.quarevel.puzzle.ShapeCallbacks;
import com.quarevel.puzzle.StickerPack;

import java.util.ArrayList;

public class SelectBackgroundView extends RelativeLayout {
    BackgroundAdapter backgroundAdapter;

    public SelectBackgroundView(Context context) {
        super(context);
        setupView(context);
    }

    public SelectBackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupView(context);
    }

    private void setupView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.select_background_view2,this );
    }

    public void showBackgrounds(ArrayList<StickerPack> backgrounds, final ShapeCallbacks.ShapeListCallback listener) {

        // Square cells: (1080 - 30) / 4 = 262 px on a 1080 px screen.
        int size = (getResources().getDisplayMetrics().widthPixels - 30) / 4;
        final LinearLayout.LayoutParams cellParams = new LinearLayout.LayoutParams(size, size);
        cellParams.setMargins(5, 0, 0, 5);

        final RecyclerView recyclerView = (RecyclerView)findViewById(R.id.recyclerView);

        backgroundAdapter = new BackgroundAdapter(backgrounds, new ShapeCallbacks.PackViewCallback() {
            @Override
            public View getView() {
                // Each cell is a transparent ImageButton sharing one LayoutParams object.
                ImageButton image = new ImageButton(getContext());
                image.setBackgroundColor(Color.TRANSPARENT);
                image.setLayoutParams(cellParams);
                return image;
            }

            @Override
            public void applyPack(View v, final StickerPack pack) {

                // The thumbnail is fitted inside the button and kept out of Glide's memory cache.
                Glide.with(getContext()).load(pack.thumb)
                        .apply(new RequestOptions().fitCenter().skipMemoryCache(true).placeholder(R.drawable.loading_spinner))
                        .into((ImageButton)v);
                v.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The listener is called only from onBitmapReady, with the pack captured
                        // for this cell.
                        AppHelpers.loadCardImage(getContext(), pack.large, new DownloadTask.BitmapCallback() {
                            @Override
                            public void onBitmapReady(final Bitmap bitmap) {
                                listener.onShapesLoaded(bitmap, pack.large,pack.configs);
                            }

                        });
                    }
                });
            }
        });
        recyclerView.setAdapter(backgroundAdapter);
    }

    public void showCloseButton() {
        // The layout must contain a view tagged "groupClose"; only the close button inside it is
        // optional.
        final View v =  this.findViewWithTag("groupClose");
        v.setVisibility(VISIBLE);
        ImageButton close = (ImageButton) v.findViewWithTag("close");
        if (close != null) {
            close.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    ViewAnimations.hideWithAnimation(getContext(), SelectBackgroundView.this, R.anim.slide_out_bottom);
                }
            });
        }
    }
}
