/*
 * Prefetches promotional lists and their images in the background. prepareCache picks a cache
 * directory and starts CacheLoader: a folder on external storage when it is mounted, otherwise the
 * app's cache directory. When online, the loader reads three lists from preferences. It refetches
 * a list through InternalPrLoader when it is empty or on a random draw, saves it, then downloads
 * its images through AppHelpers.loadCachedBitmap. Each list is one string joined by separator,
 * with image URLs at even positions.
 */
package com.quarevel.network;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import java.io.File;
import java.util.Random;

public class CacheManager {

    public static String cacheDirName = "GoodNightCache";
    public static String prefsFileName = "PrApps_GoodNight";
    public static String interstitialKey = "PrInterstitial_GoodNight";
    public static String logoGamesKey = "PrLogoGames_GoodNight";
    /**
     * Splits the stored lists. Entries alternate, and the even indexes hold image URLs.
     */
    public static String separator = "@__@";

    /**
     * These ids are passed to InternalPrLoader.fetchInternalPr to choose which list comes back.
     */
    private final String appsId = "45";
    private final String appsDataKey = "PrAppsData_GoodNight";
    private final String interstitialId = "1010";
    private final String logoGamesId = "1001";

    private int counter = 0;
    private File cacheDir;
    private Activity activity;

    public CacheManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * Any exception during setup ends the preparation with no report.
     */
    public void prepareCache() {
        try {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
                cacheDir = new File(Environment.getExternalStorageDirectory(), cacheDirName);
            else
                cacheDir = activity.getCacheDir();
            if (!cacheDir.exists())
                cacheDir.mkdirs();
            CacheLoader cacheLoader = new CacheLoader();
            // Runs below normal priority so the prefetch gives way to the UI thread.
            cacheLoader.setPriority(Thread.NORM_PRIORITY - 1);
            if (cacheLoader.getState() == Thread.State.NEW)
                cacheLoader.start();
        } catch (Exception ex) {
        }
    }


    class CacheLoader extends Thread {
        @Override
        public void run() {
            try {
                // When offline, no list is refreshed and no image is fetched.
                if (AppHelpers.isOnline(activity)) {
                    //apps
                    SharedPreferences settings = activity.getSharedPreferences(prefsFileName, Context.MODE_PRIVATE);
                    String appsData = settings.getString(appsDataKey, "");
                    int rand = new Random().nextInt(5);
                    // A stored list is refreshed when nextInt(5) draws 0, which is one launch in
                    // five on average.
                    if ("".equals(appsData) || rand == 0) {
                        appsData = InternalPrLoader.fetchInternalPr(activity, appsId);
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putString(appsDataKey, appsData);
                        editor.commit();
                    }
                    String[] appsList = appsData.split(separator);
                    // The count of 4 is fixed, so the list needs at least 8 entries. A shorter
                    // list throws, and the outer catch then skips the interstitial and logo steps
                    // too.
                    for (int i = 0; i < 4; i++) {
                        AppHelpers.loadCachedBitmap(cacheDir, appsList[i * 2]);
                    }
                    //interstitial
                    String interstitialData = settings.getString(interstitialKey, "");
                    // nextInt(4) refreshes the interstitial list one time in four on average.
                    rand = new Random().nextInt(4);
                    if ("".equals(interstitialData) || rand == 0) {
                        interstitialData = InternalPrLoader.fetchInternalPr(activity, interstitialId);
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putString(interstitialKey, interstitialData);
                        editor.commit();
                    }
                    String[] interList = interstitialData.split(separator);
                    // Eight image URLs are read, so this list needs at least 16 entries.
                    for (int i = 0; i < 8; i++) {
                        AppHelpers.loadCachedBitmap(cacheDir, interList[i * 2]);
                    }
                    //logo games
                    String logoGames = settings.getString(logoGamesKey, "");
                    rand = new Random().nextInt(4);
                    if ("".equals(logoGames) || rand == 0) {
                        logoGames = InternalPrLoader.fetchInternalPr(activity, logoGamesId);
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putString(logoGamesKey, logoGames);
                        editor.commit();
                    }
                    String[] logoGamesList = logoGames.split(separator);
                    // Follows the real length, so any count works, and an unpaired last entry is
                    // skipped.
                    for (int i = 0; i < logoGamesList.length / 2; i++) {
                        AppHelpers.loadCachedBitmap(cacheDir, logoGamesList[i * 2]);
                    }

                }
            } catch (Exception ex) {
            }
        }
    }
}
