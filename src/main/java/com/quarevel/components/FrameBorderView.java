/*
 * Offers a row of frame images and passes the chosen one to the handler as a nine-patch
 * background. Each entry in frameIds is a drawable resource id, shown in a square ImageButton that
 * getView builds and Glide fills in applyIndex. A tap calls applyFrame. The first id is the none
 * entry, which resets the handler instead of applying a frame.
 */
package com.quarevel.components;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.NinePatchDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.quarevel.adapters.ColorAdapter;
import com.quarevel.goodnighttext.BaseActivity;
import com.quarevel.goodnighttext.R;
import com.quarevel.puzzle.ShapeCallbacks;

import java.util.Arrays;
import java.util.List;
import java.util.Random;

public class FrameBorderView extends LinearLayout {
    private ShapeCallbacks.BackgroundCallback frameHandler;
    ColorAdapter frameAdapter;

    public FrameBorderView(Context context) {
        super(context);
        setupView(context);
    }

    public FrameBorderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupView(context);
    }

    public void setHandler(ShapeCallbacks.BackgroundCallback handler) {
        frameHandler = handler;
    }

    private void setupView(Context context){
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        setupControls(inflater.inflate(R.layout.filter_view, this));
    }

    private void setupControls (View view) {
        // Square cells a fifth of the screen width, which is 216 px at widthPixels 1080.
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                getResources().getDisplayMetrics().widthPixels / 5 , getResources().getDisplayMetrics().widthPixels / 5);
        // Position 0 must stay the none entry, because applyFrame resets on index 0. Every later
        // id must be a nine-patch drawable, or the cast in applyFrame throws ClassCastException.
        final List<Integer> frameIds = Arrays.asList(R.drawable.ic_none, R.drawable.wood_frame_01, R.drawable.wood_frame_02, R.drawable.wood_frame_03, R.drawable.wood_frame_04, R.drawable.wood_frame_05);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        frameAdapter = new ColorAdapter(frameIds, new ShapeCallbacks.IndexViewCallback() {
            @Override
            public void applyIndex(final View v, final int frameId) {
                final ImageButton imageButton = (ImageButton) v;
                Glide.with(getContext())
                        .load(frameId)
                        .apply(new RequestOptions().dontAnimate().skipMemoryCache(true).placeholder(R.drawable.loading_spinner)).into(imageButton);
                v.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        applyFrame(frameId, true, frameIds);
                    }
                });
            }

            @Override
            public View getView() {
                ImageButton imageButton = new ImageButton(getContext());
                imageButton.setBackgroundColor(Color.TRANSPARENT);
                imageButton.setLayoutParams(params);
                return imageButton;
            }
        });
        recyclerView.setAdapter(frameAdapter);
    }

    private void applyFrame(final int frameId, boolean logEvent, List<Integer> frames) {
        // indexOf recovers the position from the id, so for any id in the list
        // frames.get(frameIndex) below is that same id.
        int frameIndex = frames.indexOf(frameId);
        if (frameIndex == 0) {
            frameHandler.onReset();
        } else {
            frameHandler.applyBackground((NinePatchDrawable)ContextCompat.getDrawable(getContext(), frames.get(frameIndex)));

            // nextInt(160) equals 2 on about one tap in 160, and only then is the loading dialog
            // shown; no flag gates it here.
            if (new Random().nextInt(160) == 2) {
                ((BaseActivity)getContext()).showLoadingDialog(false);
            }
        }
    }
}
