/*
 * Shows one saved photo full screen and lets the user page through, delete, share, set as
 * wallpaper or filter the photos in the app's save folder on external storage. initViews reads the
 * tapped path from the launching intent, loads the folder listing into photoPaths and finds
 * photoIndex in it. The next, back and delete handlers then move that index and reload the image
 * view through Glide with caching off. The filter toolbar works on originalBitmap, an unfiltered
 * copy fetched when the toolbar opens, while the image view holds whatever the filter last
 * produced. Saving a filter writes the view's bitmap over the current file.
 */
package com.quarevel.goodnighttext;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.quarevel.components.ComboFilter;
import com.quarevel.network.AppHelpers;
import com.quarevel.network.FileUtils;
import com.quarevel.network.ViewAnimations;
import com.quarevel.puzzle.ShapeCallbacks;
import com.quarevel.util.BitmapUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class DetailActivity extends BaseActivity {
    /**
     * Paths of the files in the save folder, in the order FileUtils.listFilePaths returns them.
     * photoIndex points into this list, and the list is reloaded from disk after each delete.
     */
    private ArrayList<String> photoPaths;
    private Button deleteButton;
    private Activity activity;
    private Button nextButton;
    private Button backButton;
    /**
     * Position of the shown photo in photoPaths. Next and previous wrap it around: with 5 photos,
     * next from 4 goes to 0 and previous from 0 goes to 4. It is -1 when indexOf does not find the
     * launch path.
     */
    private int photoIndex;
    /**
     * Static, so the count of photo changes carries across instances of this activity in the same
     * process. showCurrentPhoto uses it to call showLoadingDialog on every 16th change.
     */
    private static int actionCount = 0;
    /**
     * Animation resources; showCurrentPhoto draws a random index bounded by this array's length.
     */
    private static int[] transitionAnims =  new int[]{
            R.anim.alpha,
            R.anim.ani_alpha,
            R.anim.ani_main,
            R.anim.fade_in,
            R.anim.fade,
            R.anim.slide_in_left,
            R.anim.slide_in_right
    };
    /**
     * Unfiltered copy of the current photo, fetched asynchronously when the filter toolbar opens.
     * The filter callbacks restore the view from it and hand it out as the thumbnail. It is
     * recycled and cleared whenever the photo changes or the activity is destroyed, so it stays
     * null until the toolbar is opened again.
     */
    private Bitmap originalBitmap = null;
    private ImageView detailImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        activity = this;
        initAds();

        initRewardedVideo();
        // initViews must run after setContentView, since it looks up every button and the image
        // view by id.
        initViews();

        Random random = new Random();

        // nextInt(24) yields 0 to 23 and only 2 matches, so about one creation in 24 calls
        // showRewardLoading.
        if (random.nextInt(24) == 2) {
            showRewardLoading();
        }

        // downloadButton is an inherited field; on this screen it is hidden before
        // initDownloadInterstitial runs.
        downloadButton = (Button) findViewById(R.id.btnShowTriggerAd);
        downloadButton.setVisibility(View.GONE);
        initDownloadInterstitial();
    }


    private void initViews() {
        // If the extra is missing this is null, and new File(null) throws NullPointerException.
        // The string must also match the folder listing exactly, since loadPhotos looks it up with
        // indexOf.
        String path = getIntent().getStringExtra("ImagePath");
        System.out.println("Image Path:" + path);
        Uri myUri = Uri.fromFile(new File(path));

        detailImage = (ImageView) findViewById(R.id.imgDetail);
        // With disk and memory caching off, each load reads the file again, so a photo rewritten
        // by a filter save shows its new content.
        Glide.with(this)
                .load(myUri)
                .apply(new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true))
                .into(detailImage);

        loadPhotos(path);

        Button homeButton = (Button) findViewById(R.id.btnHome);
        homeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                goHome();
            }
        });

        deleteButton = (Button) findViewById(R.id.btnDelete);

        setupDeleteButton();

        nextButton = (Button) findViewById(R.id.btnNext);
        nextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showNextPhoto();
            }
        });

        backButton = (Button) findViewById(R.id.btnBack);
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showPreviousPhoto();
            }
        });

        Button fbButton = (Button) findViewById(R.id.btnShareFB);
        fbButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
               onItemSelected("share_photo", "app", "Facebook");
                // The share handlers read photoIndex at click time, so they always share the photo
                // shown at that moment. This button is wired unconditionally; shareToApp shows an
                // install prompt when nothing matches the package.
                shareToApp(photoPaths.get(photoIndex), "com.facebook.katana");
            }
        });

        // Each optional share target is wired only if its package is installed. Otherwise its
        // whole container is hidden, so no button without a handler appears.
        if (isAppInstalled("com.facebook.orca")) {
            Button messengerButton = (Button) findViewById(R.id.btnShareMessenger);
            messengerButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                   onItemSelected("share_photo", "app", "Messenger");
                    shareToApp(photoPaths.get(photoIndex), "com.facebook.orca");
                }
            });
        } else {
            LinearLayout layout = (LinearLayout) findViewById(R.id.containerMessenger);
            layout.setVisibility(View.GONE);
        }

        if (isAppInstalled("com.instagram.android")) {
            Button instagramButton = (Button) findViewById(R.id.btnShareInstagram);
            instagramButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                   onItemSelected("share_photo", "app", "Instagram");
                    shareToApp(photoPaths.get(photoIndex), "com.instagram.android");
                }
            });
        } else {
            LinearLayout layout = (LinearLayout) findViewById(R.id.containerInstagram);
            layout.setVisibility(View.GONE);
        }

        if (isAppInstalled("com.twitter.android")) {
            Button twitterButton = (Button) findViewById(R.id.btnTwitter);
            twitterButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                   onItemSelected("share_photo", "app", "Twitter");
                    shareToApp(photoPaths.get(photoIndex), "com.twitter.android");
                }
            });
        } else {
            LinearLayout layout = (LinearLayout) findViewById(R.id.containerTwitter);
            layout.setVisibility(View.GONE);
        }

        Button shareButton = (Button) findViewById(R.id.btnShare);
        shareButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                shareImage();
            }
        });

        Button wallpaperButton = (Button) findViewById(R.id.btnWallpaper);
        wallpaperButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Decoding and setting the wallpaper run synchronously inside this click handler.
                // Any exception is printed and swallowed.
                try {
                    File currentFile = new File(photoPaths.get(photoIndex));
                    setWallpaper(currentFile);

                    // Reached only if setWallpaper returned without throwing, so the event is not
                    // logged for a failed decode. After it, one tap in 44 calls showLoadingDialog.
                    onItemSelected("set_wallpaper", "app", "btnWallpaper");

                    Random random = new Random();
                    if (random.nextInt(44) == 2) {
                        showLoadingDialog(true);
                    }

                } catch (Exception error) {
                    error.printStackTrace();
                }
            }
        });

        setupFilter();
    }

    private void setupDeleteButton() {
        // The screen opens with the filter toolbar hidden, played out through its slide-out
        // animation.
        ViewAnimations.hideWithAnimation(this,
                findViewById(R.id.filterToolbar), R.anim.slide_out_bottom);

        deleteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(activity)
                        .setMessage(R.string.confirm_delete_photo)
                        .setCancelable(false)
                        .setPositiveButton(R.string.agree_delete, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // With an empty list, confirming does nothing and the dialog
                                // simply closes.
                                if (photoPaths != null && photoPaths.size() > 0) {
                                    // Only a result of 1 counts as success. Any other value shows
                                    // the failure toast, but the listing below is still reloaded.
                                    int result = FileUtils.deleteFile(photoPaths.get(photoIndex));

                                    if (result == 1) {
                                        Toast.makeText(activity,
                                                R.string.delete_success, Toast.LENGTH_LONG).show();

                                        Random random = new Random();
                                        if (random.nextInt(32) == 2) {
                                            showLoadingDialog(true);
                                        }
                                    } else {
                                        Toast.makeText(activity,
                                                R.string.delete_fail, Toast.LENGTH_LONG).show();
                                    }

                                    String basePath = Environment.getExternalStorageDirectory()
                                            + "/HappySunNightPhoto/";

                                    // The listing is reloaded from disk instead of removing the
                                    // entry, so the list matches the folder even when deletion
                                    // failed. photoIndex is kept and showPreviousPhoto steps back
                                    // from it. With 3 files, deleting index 1 lands on 0, and
                                    // deleting index 0 wraps to the new last index 1.
                                    photoPaths = FileUtils.listFilePaths(basePath);

                                    if (photoPaths.size() > 0) {
                                        showPreviousPhoto();

                                        if (originalBitmap != null) {
                                            originalBitmap.recycle();
                                            originalBitmap = null;
                                        }
                                        System.gc();
                                    } else {
                                        // With no photos left, navigation and the toolbar are
                                        // hidden and the screen returns home.
                                        nextButton.setVisibility(View.INVISIBLE);
                                        backButton.setVisibility(View.INVISIBLE);

                                        LinearLayout toolbarLayout =
                                                (LinearLayout) activity.findViewById(R.id.toolbar);

                                        toolbarLayout.setVisibility(View.INVISIBLE);

                                        goHome();
                                    }
                                }
                            }
                        })
                        .setNegativeButton(R.string.no_delete, null)
                        .show();
            }
        });
    }

    private void shareImage() {
        // Offers every app that handles an image send through the system chooser, passing a file
        // Uri of the photo shown now.
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");

        File currentFile = new File(photoPaths.get(photoIndex));
        Uri uri = Uri.fromFile(currentFile);

        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        startActivity(Intent.createChooser(shareIntent, "Share Image"));
    }

    private void loadPhotos(String path) {
        String basePath = Environment.getExternalStorageDirectory()
                + "/HappySunNightPhoto/";

        photoPaths = FileUtils.listFilePaths(basePath);
        // indexOf compares strings exactly, so a path written in another form than the listing
        // leaves -1.
        photoIndex = photoPaths.indexOf(path);
    }

    private void showNextPhoto() {
        // Hiding the toolbar pairs with clearing originalBitmap below. The toolbar must be
        // reopened to filter again, and reopening fetches the new photo's copy.
        ViewAnimations.hideWithAnimation(this,
                findViewById(R.id.filterToolbar), R.anim.slide_out_bottom);

        photoIndex++;
        if (photoIndex >= photoPaths.size()) {
            photoIndex = 0;
        }
        showCurrentPhoto();

        // Drops the previous photo's unfiltered copy after the new load has been queued.
        if (originalBitmap != null) {
            originalBitmap.recycle();
            originalBitmap = null;
        }
        System.gc();
    }

    private void showPreviousPhoto() {
        ViewAnimations.hideWithAnimation(this,
                findViewById(R.id.filterToolbar), R.anim.slide_out_bottom);

        photoIndex--;
        if (photoIndex < 0) {
            photoIndex = photoPaths.size() - 1;
        }
        showCurrentPhoto();

        if (originalBitmap != null) {
            originalBitmap.recycle();
            originalBitmap = null;
        }
        System.gc();
    }

    private void showCurrentPhoto() {
        actionCount++;

        Random random = new Random();
        // Fires on counts 16, 32, 48 and so on, counted over all photo changes in the process.
        if (actionCount % 16 == 0) {
            showLoadingDialog(true);
        }

        File currentFile = new File(photoPaths.get(photoIndex));
        Uri uri = Uri.fromFile(currentFile);

        random.nextInt(transitionAnims.length);
        Glide.with(this)
                .load(uri)
                .apply(new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true))
                .into(detailImage);
    }

    /**
     * Queries activities that accept a plain-text send and keeps those whose package name contains
     * packageName. For each match it builds an explicit image send aimed at that activity. Because
     * matching uses contains, a package whose name merely includes packageName also qualifies. The
     * first match becomes the chooser's main intent and the rest become initial intents. With no
     * match, a toast names the app that AppHelpers.getShareAppNames maps to the package.
     */
    public void shareToApp(String filePath, String packageName) {
        List<Intent> targetedShareIntents = new ArrayList<Intent>();
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        PackageManager pm = getPackageManager();
        List<ResolveInfo> resInfo = pm.queryIntentActivities(shareIntent, 0);

        // If no activity handles a text send at all, nothing happens, not even the install toast.
        if (!resInfo.isEmpty()) {
            for (ResolveInfo info : resInfo) {
                String pkgName = info.activityInfo.packageName;
                if (pkgName.contains(packageName)) {
                    Intent targetedShareIntent = new Intent();
                    targetedShareIntent.setComponent(new ComponentName(pkgName, info.activityInfo.name));
                    targetedShareIntent.setAction(Intent.ACTION_SEND);
                    targetedShareIntent.setType("image/*");

                    File currentFile = new File(filePath);
                    Uri uri = Uri.fromFile(currentFile);
                    targetedShareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    targetedShareIntent.setPackage(pkgName);

                    targetedShareIntents.add(targetedShareIntent);
                }
            }

            if (!targetedShareIntents.isEmpty()) {
                System.out.println("Have Intent");
                // remove(0) both supplies the chooser's main intent and takes it out of the list,
                // so it is not offered twice among the initial intents.
                Intent chooserIntent = Intent.createChooser(
                        targetedShareIntents.remove(0), "Choose app to share");
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}));

                startActivity(chooserIntent);
            } else {
                Toast toast = Toast.makeText(activity,
                        "Please install " + AppHelpers.getShareAppNames().get(packageName), Toast.LENGTH_LONG);
                // The install prompt is pinned to the top centre of the screen.
                toast.setGravity(Gravity.TOP | Gravity.CENTER, 0, 0);
                toast.show();
            }
        }
    }

    /**
     * Bound from the layout. Drops the old copy, then loads the current photo into
     * originalBitmap asynchronously. The toolbar slides in at once, so originalBitmap can still be
     * null while it is open.
     */
    public void OnShowFilterToolbarClick(View view) {
        // Not recycled: after close or Normal the old copy is the picture on screen.
        originalBitmap = null;

        System.out.println("Filter toolbar click");
        Glide.with(this)
                .asBitmap()
                .load(photoPaths.get(photoIndex))
                .apply(new RequestOptions()
                        .skipMemoryCache(true))
                .into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource,
                            Transition<? super Bitmap> transition) {
                        originalBitmap = resource;
                    }
                });

        setToolbarVisible(R.id.filterToolbar, true);
    }

    /**
     * Asks PackageManager for the package's info. The NameNotFoundException thrown for an unknown
     * package becomes false.
     */
    private boolean isAppInstalled(String packageName) {
        PackageManager pm = getPackageManager();
        boolean app_installed;
        try {
            pm.getPackageInfo(packageName, 0);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    /**
     * Connects the ComboFilter toolbar to the image view through two callback objects. The first
     * gives the filter the view's current contents as preview and originalBitmap as thumbnail, and
     * takes results back: onSave shows a filtered bitmap and onRefresh restores the unfiltered
     * copy. The second fires on start and stop. Start writes what the view shows over the current
     * file, and stop puts the unfiltered copy back on screen.
     */
    private void setupFilter() {
        ComboFilter filter = (ComboFilter) findViewById(R.id.filterToolbar);

        filter.setHandler(new ShapeCallbacks.ImageSaveCallback() {
            @Override
            public void onSave(Bitmap bitmap, String transform) {
                // Display only; the file on disk changes only in onStart below.
                detailImage.setImageDrawable(new BitmapDrawable(getResources(), bitmap));

                // A null transform skips the analytics event.
                if (transform != null) {
                    onItemSelected("use_sticker", "detail_filter", transform);
                }
            }

            @Override
            public void onRefresh() {
                detailImage.setImageDrawable(new BitmapDrawable(getResources(), originalBitmap));
            }

            @Override
            public Bitmap getPreview() {
                // The preview is built from the view's drawable, so chained filters start from
                // what is currently shown.
                return BitmapUtils.drawableToBitmap(detailImage.getDrawable());
            }

            @Override
            public Bitmap getThumbnail() {
                return originalBitmap;
            }
        });

        filter.bindActions(new ShapeCallbacks.StartStopCallback() {
            @Override
            public void onStart() {

                // Overwrites the photo in place as JPEG at quality 100, so the previous file
                // content is replaced by the on-screen version.
                Bitmap bitmap = BitmapUtils.drawableToBitmap(detailImage.getDrawable());
                File currentFile = new File(photoPaths.get(photoIndex));

                try {
                    FileOutputStream out = new FileOutputStream(currentFile);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    out.flush();
                    out.close();

                    Random random = new Random();
                    // About one successful save in 60 calls showLoadingDialog.
                    if (random.nextInt(60) == 2) {
                       showLoadingDialog(true);
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onStop() {
                detailImage.setImageDrawable(new BitmapDrawable(getResources(), originalBitmap));
            }
        });
    }

    /**
     * Plays the slide-in or slide-out animation on the view with the given id.
     */
    private void setToolbarVisible(int id, boolean visible) {
        final View toolbar = findViewById(id);

        if (visible) {
            ViewAnimations.showWithAnimation(this, toolbar, R.anim.slide_in_bottom);
        } else {
            ViewAnimations.hideWithAnimation(this, toolbar, R.anim.slide_out_bottom);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back first closes the filter toolbar if it is showing, and only a later press leaves for
        // home. The key is consumed in both cases.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (findViewById(R.id.filterToolbar).getVisibility() == View.VISIBLE) {
                ViewAnimations.hideWithAnimation(this,
                        findViewById(R.id.filterToolbar), R.anim.slide_out_bottom);
            } else {
                goHome();
            }
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    private void goHome() {
        // GoHome tells HomeActivity that this is a return, so it skips launch tracking and the
        // rate dialog and may show native ads regardless of launch count. Finishing keeps this
        // screen off the back stack.
        Intent homeIntent = new Intent(activity, HomeActivity.class);
        homeIntent.putExtra("GoHome", true);
        activity.startActivity(homeIntent);
        activity.finish();
    }

    @Override
    public void onDestroy() {
        // Frees the unfiltered copy's pixels before the activity goes away.
        if (originalBitmap != null) {
            originalBitmap.recycle();
            originalBitmap = null;
        }
        System.gc();

        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Creates a bitmap with the size and config of bitmap, draws bitmap at the origin, then
     * centres overlay on it using integer division. For a 1080×1920 base and an 800×600 overlay,
     * the overlay lands at (140, 660). An overlay larger than the base gets negative offsets and
     * is cropped on every side.
     */
    public static Bitmap overlayBitmap(Bitmap bitmap, Bitmap overlay) {
       Bitmap resultingImage = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
       Canvas canvas = new Canvas(resultingImage);
       canvas.drawBitmap(bitmap, new Matrix(), null);
       canvas.drawBitmap(overlay,
               bitmap.getWidth()/2 - overlay.getWidth()/2,
               bitmap.getHeight()/2 - overlay.getHeight()/2,
               null);
       return resultingImage;
    }

    /**
     * A newly created bitmap has all pixels transparent, so this gives an empty ARGB_8888 canvas
     * of the given size.
     */
    public static Bitmap createBlankBitmap(int width, int height){
        return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }

    /**
     * Decodes the file at full size. When the wallpaper manager reports a positive desired width
     * and height, the photo is centred on a transparent bitmap of that size; otherwise it is set
     * as is. An IOException returns before the toast, so the toast only follows a completed
     * setBitmap. Called from the click handler, runOnUiThread is already on the UI thread and
     * shows the toast at once.
     */
    private void setWallpaper(File file) {
        Bitmap myBitmap = BitmapFactory.decodeFile(file.getPath());
        try {
            WallpaperManager wallpaperManager =
                    WallpaperManager.getInstance(getApplicationContext());
            if(wallpaperManager.getDesiredMinimumWidth() > 0 &&
                    wallpaperManager.getDesiredMinimumHeight() > 0){
                Bitmap bitmap = overlayBitmap(
                        createBlankBitmap(
                                wallpaperManager.getDesiredMinimumWidth(),
                                wallpaperManager.getDesiredMinimumHeight()),
                        myBitmap);

                wallpaperManager.setBitmap(bitmap);

            }else{
                wallpaperManager.setBitmap(myBitmap);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, "Wallpaper has been set",
                        Toast.LENGTH_SHORT).show();
            }
        });
    }
}
