/*
 * Crop editor around CropImageView: setImage stores the callback and shows the bitmap. The toolbar
 * rotates the image, switches between rectangle and oval crop shapes, and fixes an aspect ratio
 * chosen from a row of fourteen buttons. Close reports completion with no result, while apply and
 * crop both return the cropped bitmap through onCompleteWithBitmap. setImage must run before any
 * control is used, because callback is read without a check.
 */
package com.quarevel.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.quarevel.goodnighttext.BaseActivity;
import com.quarevel.goodnighttext.R;
import com.quarevel.puzzle.ShapeCallbacks.CompleteCallback;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.util.Arrays;
import java.util.List;
import java.util.Random;

public class CropImageCtrlView extends LinearLayout {
    private CropImageView cropView;
    private CompleteCallback callback;

    public CropImageCtrlView(Context context) {
        super(context);
        setupView(context);
    }

    public CropImageCtrlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupView(context);
    }

    public void setImage(Bitmap bitmap, CompleteCallback callback) {
        this.callback = callback;
        cropView.setImageBitmap(bitmap);
    }

    private void setupView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.crop_image_layout, this);
        // A clickable root consumes touches so that they do not reach views underneath the editor.
        view.setClickable(true);

        bindActions(view);
    }

    private void bindActions(View controlView) {
        cropView = (CropImageView) controlView.findViewById(R.id.cropImageView);
        setupAspectRatios(controlView);

        ((ImageView) controlView.findViewWithTag("onCloseClick")).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onComplete();
            }
        });

        ((LinearLayout) controlView.findViewWithTag("onRotateClick")).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap rotates another 90 degrees from the current orientation.
                cropView.rotateImage(90);
            }
        });

        ((ImageView) controlView.findViewWithTag("onApplyClick")).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The crop window as the user left it is returned; then there is a 1 in 152 chance
                // (only 2 out of 0 to 151) of the loading dialog.
                Bitmap resultImage = cropView.getCroppedImage();
                callback.onCompleteWithBitmap(resultImage);
                Random rand = new Random();
                if (rand.nextInt(152) == 2)
                    ((BaseActivity) getContext()).showLoadingDialog(false);
            }
        });

        controlView.findViewWithTag("onCrop").setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // onCrop behaves exactly like onApplyClick.
                Bitmap resultImage = cropView.getCroppedImage();
                callback.onCompleteWithBitmap(resultImage);
                Random rand = new Random();
                if (rand.nextInt(152) == 2)
                    ((BaseActivity) getContext()).showLoadingDialog(false);
            }
        });

        ((Button) controlView.findViewWithTag("setRectangleShapeClick")).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                cropView.setCropShape(CropImageView.CropShape.RECTANGLE);
            }
        });

        ((Button) controlView.findViewWithTag("setOvalShapeClick")).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                cropView.setCropShape(CropImageView.CropShape.OVAL);
            }
        });
    }

    private void setupAspectRatios(View controlView) {
        LinearLayout cropLayout = (LinearLayout) controlView.findViewById(R.id.cropLayout);
        // Icons and labels are parallel lists, paired by index, so both must keep the same length
        // and order.
        List<Integer> imageIDs = Arrays.asList(
                R.drawable.layout_crop_custom,
                R.drawable.thumb_photogrid_background_1_1,
                R.drawable.thumb_photogrid_background_1_2,
                R.drawable.thumb_photogrid_background_2_1,
                R.drawable.thumb_photogrid_background_2_3,
                R.drawable.thumb_photogrid_background_3_2,
                R.drawable.thumb_photogrid_background_4_5,
                R.drawable.thumb_photogrid_background_5_4,
                R.drawable.thumb_photogrid_background_3_4,
                R.drawable.thumb_photogrid_background_4_3,
                R.drawable.thumb_photogrid_background_9_16,
                R.drawable.thumb_photogrid_background_16_9,
                R.drawable.thumb_photogrid_background_9_21,
                R.drawable.thumb_photogrid_background_21_9
        );

        List<String> imageNames = Arrays.asList(
                "Free",
                "1:1",
                "1:2",
                "2:1",
                "2:3",
                "3:2",
                "4:5",
                "5:4",
                "3:4",
                "4:3",
                "9:16",
                "16:9",
                "9:21",
                "21:9"
        );

        // Button size is the screen width minus 35 px, divided by eight, e.g. a 1080 px screen
        // gives (1080-35)/8 = 130.
        int size = (getResources().getDisplayMetrics().widthPixels - 35) / 8;
        LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(size, size);
        // 5 px margins on the left and bottom only.
        buttonLayoutParams.setMargins(5, 0, 0, 5);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        for (int i = 0; i < imageIDs.size(); i++) {
            // Inflated against cropLayout without being attached, so the params are set before the
            // view is added.
            View itemView = inflater.inflate(R.layout.grid_layout_item, cropLayout, false);
            itemView.setLayoutParams(buttonLayoutParams);
            ImageView imageView = (ImageView) itemView.findViewById(R.id.button_image_id);
            Glide.with(this)
                    .load((Object) imageIDs.get(i))
                    .apply(new RequestOptions().dontAnimate().skipMemoryCache(true).placeholder(R.drawable.loading_spinner))
                    .into(imageView);
            TextView textView = (TextView) itemView.findViewById(R.id.button_text_id);
            textView.setIncludeFontPadding(false);
            textView.setPadding(0, 0, 0, 0);
            textView.setText(imageNames.get(i));
            cropLayout.addView(itemView);
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The ratio is read back from the button's own label text, so the label
                    // decides the behavior.
                    String currentValue = ((TextView) v.findViewById(R.id.button_text_id)).getText().toString();
                    // "Free" only turns the fixed ratio off.
                    if (currentValue.equals("Free"))
                        cropView.setFixedAspectRatio(false);
                    else {
                        // Label has the form "width:height"
                        String[] parts = currentValue.split(":", -1);
                        // For example, "16:9" sets 16 by 9 and then fixes it. Any other label must
                        // be two integers separated by a colon for this parse to work.
                        cropView.setAspectRatio(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]));
                        cropView.setFixedAspectRatio(true);
                    }
                }
            });
        }
    }
}
