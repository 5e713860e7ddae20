/*
 * Home screen that routes each tile to the next screen. Template categories open
 * SelectPhotoActivity with a folder, display name and PhotoStyle; collage and editor open the
 * image picker and forward the picked images to MainActivity. Free style goes straight to
 * MainActivity with one bundled background, and the saved-photos tile opens SavedPhotosActivity
 * only when the save folder has files. onCreate creates the save folder, prepares the cache, and
 * uses the GoHome extra and the stored launch count to decide on native ads and the rate dialog.
 * selectedView and photoStyle carry the picker choice until onImagesPicked or onPickCancelled.
 */
package com.quarevel.goodnighttext;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quarevel.network.AppRater;
import com.quarevel.network.CacheManager;
import com.quarevel.network.ExitDialog;
import com.quarevel.network.FileUtils;
import com.quarevel.network.ViewAnimations;
import com.quarevel.puzzle.ShapeCallbacks;

import java.io.File;
import java.util.Random;

public class HomeActivity extends MediaActivity {

    private Activity activity;
    private CacheManager cacheManager;
    private View selectedView;
    /**
     * Tile background restored when a selection is undone.
     */
    private int inactiveColor = Color.parseColor("#ecebeb");
    private int activeColor;
    /**
     * PhotoStyle forwarded to MainActivity after picking: 2 for collage, 3 for editor, set just
     * before openImagePicker.
     */
    private int photoStyle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        initAds();

        initRewardedVideo();

        activity = this;

        // True when DetailActivity's goHome started this screen. Such returns skip launch tracking
        // and the rate dialog below.
        boolean goHome = getIntent().getBooleanExtra("GoHome", false);

        if (!goHome) {
            AppRater.trackLaunch(this);
        }

        activeColor = ContextCompat.getColor(this, R.color.home_button_active);
        prepareSaveFolder();

        cacheManager = new CacheManager(activity);
        cacheManager.prepareCache();

        downloadButton = (Button) findViewById(R.id.btnShowTriggerAd);
        downloadButton.setVisibility(View.GONE);


        // Native ads are requested only with a network, and only on a return or once the launch
        // count in the apprater preferences reaches 4. Each container is sized to a third of the
        // screen height, for example 640 px on a 1920 px display.
        if (ViewAnimations.isNetworkAvailable(this)) {
            SharedPreferences prefs = getSharedPreferences("apprater", MODE_PRIVATE);

            long count = prefs.getLong("launch_count", 0);
            if (goHome || count >= 4) {
                LinearLayout layout = (LinearLayout) findViewById(R.id.native_ad_container);
                layout.getLayoutParams().height = getResources().getDisplayMetrics().heightPixels/3;

                // When this callback runs, it hides the home photo.
                showNativeAd(layout, R.layout.facebook_native, new ShapeCallbacks.ActionCallback() {
                    @Override
                    public void execute() {
                        findViewById(R.id.imgHomePhoto).setVisibility(View.GONE);
                    }
                });

                LinearLayout layout2 = (LinearLayout) findViewById(R.id.native_ad_container2);
                layout2.getLayoutParams().height = getResources().getDisplayMetrics().heightPixels/3;
                showNativeAd(layout2, R.layout.facebook_native, null);
            }
        }

        if (!goHome) {
            AppRater.showRateDialog(this);
        }

        // The flag is written and committed before the check below, on every creation.
        settings.putBoolean("FreeStyleUnlock", true);
        settings.commit();
        if (!settings.getBoolean("FreeStyleUnlock")) {
            LinearLayout freeStyle = (LinearLayout) findViewById(R.id.btnFreeStyle);

            ImageView lockImage = (ImageView) freeStyle.findViewById(R.id.image_lock);
            // The lock badge is a third of the icon size wide, and its height keeps a 116:160
            // ratio in integer math: a width of 60 gives 60*160/116 = 82.
            lockImage.getLayoutParams().width = (int) getResources()
                    .getDimension(R.dimen.home_icon_width_height)/3;

            lockImage.getLayoutParams().height = lockImage.getLayoutParams()
                    .width*160/116;

            lockImage.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onImagesPicked(String[] selectedImages) {
        // Receives the picker's result and forwards it, with the style chosen before picking, to
        // MainActivity.
        Intent intent = new Intent(this, MainActivity.class);

        intent.putExtra("PhotoStyle", photoStyle);
        intent.putExtra("SelectedImages", selectedImages);

        startActivity(intent);
        // Each route finishes this screen; DetailActivity comes back through a new instance
        // carrying GoHome.
        finish();
    }

    private void prepareSaveFolder() {
        // mkdir creates only the last directory level, and its result is not checked.
        File imageFile = new File(Environment.getExternalStorageDirectory()
                + "/HappySunNightPhoto/");
        if (!imageFile.exists()){
            imageFile.mkdir();
        }
        ViewAnimations.applyCustomFont((TextView)findViewById(R.id.txtTitle), this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {

            // Back first closes an open media dialog and clears the reference; otherwise it shows
            // the exit dialog. The key is consumed in both cases.
            if (mediaDialog != null && mediaDialog.isShowing()) {
                mediaDialog.dismiss();
                mediaDialog = null;
            } else {
                showExitDialog();
            }

            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Each template handler highlights the tapped tile, logs the choice, and passes display name,
     * asset folder and PhotoStyle to SelectPhotoActivity. The text categories use style 1 and the
     * frame categories use 0.
     */
    public void onTextOnGoodNightClick(View view) {
        view.setBackgroundColor(activeColor);

        onItemSelected("home_activity", "photo", "GoodNight");

        Intent intent = new Intent(this, SelectPhotoActivity.class);
        intent.putExtra("CategoryName", this
                .getString(R.string.home_button_text_on_good_night));
        intent.putExtra("Folder", "GoodNight");
        intent.putExtra("PhotoStyle", 1);

        startActivity(intent);
        finish();
    }

    public void onTextOnGoodMorning(View view) {
        view.setBackgroundColor(activeColor);

        onItemSelected("home_activity", "photo", "GoodMorning");

        Intent intent = new Intent(this, SelectPhotoActivity.class);
        intent.putExtra("CategoryName", this
                .getString(R.string.home_button_text_on_good_morning));
        intent.putExtra("Folder", "GoodMorning");
        intent.putExtra("PhotoStyle", 1);

        startActivity(intent);
        finish();
    }

    public void onTextLovePhotoClick(View view) {
        view.setBackgroundColor(activeColor);

        onItemSelected("home_activity", "photo", "TextLovePhoto");

        Intent intent = new Intent(this, SelectPhotoActivity.class);
        intent.putExtra("CategoryName", this
                .getString(R.string.home_button_text_on_love_photo));
        intent.putExtra("Folder", "TextOnLovePhoto");
        intent.putExtra("PhotoStyle", 1);

        startActivity(intent);
        finish();
    }

    public void onFlowerPhotoFrameClick(View view) {
        view.setBackgroundColor(activeColor);

        onItemSelected("home_activity", "photo", "FlowerFrame");

        Intent intent = new Intent(this, SelectPhotoActivity.class);
        intent.putExtra("CategoryName", this
                .getString(R.string.home_button_flower_photo_frame));
        intent.putExtra("Folder",
                "NatureFlowerFrame");
        intent.putExtra("PhotoStyle", 0);

        startActivity(intent);
        finish();
    }

    public void onPhotoGridClick(View view) {
        view.setBackgroundColor(activeColor);

        onItemSelected("home_activity", "photo", "Collage");

        // Remembered so its highlight can be reset in onResume and onPickCancelled.
        selectedView = view;
        photoStyle = 2;

        openImagePicker(true);
    }

    public void onPhotoEditorClick(View view) {
        view.setBackgroundColor(activeColor);

        onItemSelected("home_activity", "photo", "Editor");

        selectedView = view;
        photoStyle = 3;

        openImagePicker(false);
    }

    /**
     * While locked, a dialog offers the unlock. Its dismiss callback stores the flag and calls
     * this method again with the same view, which then takes the unlocked branch.
     */
    public void onFreeStyleClick(final View view) {
        if (!settings.getBoolean("FreeStyleUnlock")) {
            showImageDownloadMore(getString(R.string.unlock_free_style),
                    R.drawable.free_style_demo, new ShapeCallbacks.DismissCallback() {
                        @Override
                        public void dismiss() {
                            settings.putBoolean("FreeStyleUnlock", true);
                            settings.commit();
                            onFreeStyleClick(view);
                        }
                    });
        } else {
            view.setBackgroundColor(activeColor);

            onItemSelected("home_activity", "photo", "FreeStyle");

            Intent intent = new Intent(this, MainActivity.class);

            // The free-style canvas is a bundled asset addressed by an android_asset file URL,
            // passed in the same array form the picker produces.
            String[] selectedImages = {
                    "file:///android_asset/FreeStyleBg/Large/FreeStyleBg01.png"
            };

            intent.putExtra("SelectedImages", selectedImages);

            intent.putExtra("PhotoStyle", 4);
            intent.putExtra("Folder", "FreeStyleBg");
            intent.putExtra("CategoryName", "Free Style");

            startActivity(intent);
            finish();
        }
    }

    public void onPopularFrameClick(View view) {
        view.setBackgroundColor(activeColor);

        onItemSelected("home_activity", "photo", "PopuplarFrame");

        Intent intent = new Intent(this, SelectPhotoActivity.class);
        intent.putExtra("CategoryName", this
                .getString(R.string.home_button_love_frame));
        intent.putExtra("Folder", "PopularFrame");
        intent.putExtra("PhotoStyle", 0);

        startActivity(intent);
        finish();
    }

    public void onOpenSavePhoto(View view) {
        view.setBackgroundColor(activeColor);

        String path = Environment.getExternalStorageDirectory()
                + "/HappySunNightPhoto/";

        // An empty folder shows a toast and undoes the highlight at once, since no screen opens.
        boolean isFileExists = FileUtils.hasFiles(path);

        if (isFileExists) {
            Intent intent = new Intent(this, SavedPhotosActivity.class);
            startActivity(intent);
            finish();
        } else {
            Toast.makeText(this,
                    activity.getString(R.string.empty_saved_photo), Toast.LENGTH_LONG).show();
            view.setBackgroundColor(inactiveColor);
        }
    }

    @Override
    public void onPickCancelled() {
        if (selectedView != null) {
            selectedView.setBackgroundColor(inactiveColor);
            selectedView = null;
        }
    }

    public void showExitDialog() {
        new ExitDialog(this).show();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Highlight is reset on return, but selectedView stays set, unlike in onPickCancelled.
        if (selectedView != null) {
            selectedView.setBackgroundColor(inactiveColor);
        }
    }
}
