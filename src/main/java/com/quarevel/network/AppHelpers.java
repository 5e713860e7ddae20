/*
 * Static helpers shared by the screens: screen measurement cached in static fields, view scaling
 * against a 640-wide, 1066-tall reference layout, store and connectivity checks, and two image
 * loaders. measureScreen fills screenLongSide, screenShortSide, density and scale once.
 * getWidthScale and scaleViews call it first, so they can run before anything else.
 * loadCachedBitmap keys a cache file on the URL's hash and downloads the image when that file is
 * missing. loadCardImage chooses between bundled assets, a cache file named from the URL and a
 * DownloadTask, and hands the Bitmap to a callback.
 */
package com.quarevel.network;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.quarevel.goodnighttext.DownloadTask;
import com.quarevel.goodnighttext.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.List;

public class AppHelpers {

    /**
     * Set by measureScreen. Zero means not yet measured, which is what makes measureScreen run
     * again.
     */
    public static int screenLongSide;
    public static int screenShortSide;
    public static float density;
    public static String soapResponse = "";
    /**
     * Long side over short side, divided by the reference ratio 1066/640. It stays 1.0 until
     * measureScreen runs. A 1920x1080 screen gives 1.7778 / 1.665625 ≈ 1.067.
     */
    public static float scale = 1.0f;

    /**
     * Builds a new map on each call, keyed by package name with a display label as value, so
     * callers may change it freely.
     */
    public static HashMap<String, String> getShareAppNames() {
        HashMap<String, String> shareItems = new HashMap<>();
        shareItems.put("com.facebook.katana", "Facebook");
        shareItems.put("com.facebook.orca", "Messenger");
        shareItems.put("com.instagram.android", "Instagram");
        shareItems.put("com.twitter.android", "Twitter");
        return shareItems;
    }

    /**
     * Short side relative to the 640 reference, multiplied by density. A 1080-pixel short side at
     * density 3.0 gives 1080 / 640 * 3 = 5.0625. width is a float, so the division keeps its
     * fraction.
     */
    public static float getWidthScale(Activity activity) {
        measureScreen(activity);
        float width = AppHelpers.screenShortSide;
        width = width / 640 * AppHelpers.density;
        return width;
    }

    public static void measureScreen(Activity activity) {
        // Measures only while a cached value is zero. Once all three are set they are reused for
        // the life of the process.
        if (screenLongSide == 0 || screenShortSide == 0 || AppHelpers.density == 0) {

            AppHelpers.density = activity.getResources().getDisplayMetrics().density;
            WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
            // This branch reads width and height as the display reports them, so it assumes the
            // height is the long side.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR2) {
                screenLongSide = wm.getDefaultDisplay().getHeight();
                screenShortSide = wm.getDefaultDisplay().getWidth();
            } else {
                Point size = new Point();
                wm.getDefaultDisplay().getSize(size);
                // The sides are sorted by length, so the orientation at the time of measuring does
                // not change the result.
                screenLongSide = (size.x > size.y) ? size.x : size.y;
                screenShortSide = (size.x < size.y) ? size.x : size.y;
            }

            // Aspect ratio relative to the 1066x640 reference screen

            scale = (float) (1.0 * screenLongSide / screenShortSide / 1.665625);

        }
    }

    /**
     * link is the query part placed after "details?", such as "id=<package>". The store app scheme
     * is tried first, then the store web page, and a toast is shown only when neither can be
     * opened.
     */
    public static void openMarket(Activity activity, String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?" + link));
        if (!tryStartActivity(intent, activity)) {
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?" + link));
            if (!tryStartActivity(intent, activity)) {
                Toast.makeText(activity, "Could not open Android market, please install the market app.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Returns false only when no activity handles the intent. Any other exception propagates to
     * the caller.
     */
    private static boolean tryStartActivity(Intent intent, Activity activity) {
        try {
            activity.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException ef) {
            return false;
        }
    }


    /**
     * Any active network counts as online, even one not yet connected.
     * ViewAnimations.isNetworkAvailable also requires isConnected.
     */
    public static boolean isOnline(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // null when there is no active network
        return (netInfo != null);
    }

    /**
     * The file name is the URL's hashCode as decimal text. A negative hash loses its minus sign,
     * so hashes h and -h share one file; for example -12345 becomes "12345".
     */
    public static Bitmap loadCachedBitmap(File cacheDir, String url) {
        String filename = String.valueOf(url.hashCode());
        if (filename != null && filename.contains("-")) {
            filename = filename.substring(1);
        }
        File imageFile = new File(cacheDir, filename);
        // A cache hit returns without network access. A file that exists but cannot be decoded is
        // downloaded again and overwritten.
        Bitmap b = FileUtils.decodeScaledBitmap(imageFile);
        if (b != null) {
            return b;
        }
        try {
            // Any failure here, such as a malformed URL, a network error or a failed decode,
            // prints the stack trace and ends in a null result.
            InputStream is = new URL(url).openStream();
            OutputStream os = new FileOutputStream(imageFile);
            FileUtils.copyStream(is, os);
            os.close();
            b = FileUtils.decodeScaledBitmap(imageFile);
            return b;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }


    /**
     * Width scales by short side / 640 and height by long side / 1066, each divided by density.
     * The int steps truncate before the float division: width 200 with a 1080 short side at
     * density 3 gives 200*1080/640 = 337, then 337/3 = 112. Each call resizes the current params,
     * so scaling the same view twice compounds.
     */
    static public void scaleViews(List<View> views, Activity activity) {
        AppHelpers.measureScreen(activity);
        for (View view : views) {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            // MATCH_PARENT (-1) and WRAP_CONTENT (-2) are flags, not sizes, and stay as they are.
            if (params.width > 0)
                params.width = (int) (params.width * AppHelpers.screenShortSide / 640 / AppHelpers.density);
            // Height 300 with a 1920 long side at density 3 gives 300*1920/1066 = 540, then 540/3
            // = 180.
            if (params.height > 0)
                params.height = (int) (params.height * AppHelpers.screenLongSide / 1066 / AppHelpers.density);
            // The view's own params are resized in place, so margins and weights are kept.
            view.setLayoutParams(params);
        }
    }

    /**
     * An asset URL goes straight to Glide. Otherwise the cache file named by baseName(url) is used
     * if it exists, or the image is downloaded when a connection is up. With no connection, an
     * uncancelable dialog with only an OK button is shown and the callback never runs.
     */
    public static void loadCardImage(final Context context, final String url, final DownloadTask.BitmapCallback callback) {
        if (url.contains("file:///android_asset")) {
            System.out.println("Select local card:" + url);
            // Memory and disk caching are both skipped, so each call decodes the asset again.
            Glide.with(context).asBitmap()
                    .apply(new com.bumptech.glide.request.RequestOptions().skipMemoryCache(true)
                            .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE))
                    .load(url)
                    .into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                            System.out.println("Select local card ready");
                            if (callback != null)
                                callback.onBitmapReady(resource);
                        }
                    });
        } else {//load file from cache or make download
            // baseName keeps the leading slash, as in "/card". File(parent, child) treats that
            // child as relative to the parent, so the file still sits in the app cache directory.
            File file = new File(context.getCacheDir(), FileUtils.baseName(url));
            if (file.exists()) {//read from cache file
                System.out.println("Select cache:" + url);
                Glide.with(context).asBitmap()
                        .load(file)
                        .apply(new com.bumptech.glide.request.RequestOptions().skipMemoryCache(true)
                                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE))
                        .into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                                if (callback != null)
                                    callback.onBitmapReady(resource);
                            }
                        });
            } else if (ViewAnimations.isNetworkAvailable(context)) {//download from network
                // The listener reloads the same cache file path, so the name passed to the task
                // must match the file it writes. This branch keeps Glide's default caching, unlike
                // the two loads above.
                new DownloadTask(context, FileUtils.baseName(url), new DownloadTask.DownloadListener() {
                    @Override
                    public void onDownloaded() {
                        Glide.with(context).asBitmap()
                                .load(file)
                                .into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(Bitmap resource, com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                                        if (callback != null)
                                            callback.onBitmapReady(resource);
                                    }
                                });
                    }
                }).execute(url);
            } else {
                new AlertDialog.Builder(context).setMessage(context.getString(R.string.no_internet)).setCancelable(false).setPositiveButton("ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();
            }
        }
    }

    public static void rotateView(Context context, View view) {
        Animation rotation = AnimationUtils.loadAnimation(context, R.anim.ani_rotate);
        view.startAnimation(rotation);
    }

}
