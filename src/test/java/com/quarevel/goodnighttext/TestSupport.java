package com.quarevel.goodnighttext;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;

import com.bumptech.glide.Glide;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/** Shared steps of the tests: photos made on disk, the picker answered as a user would, waiting. */
public final class TestSupport {

    private TestSupport() {
    }

    /**
     * After each test: Glide's threads end, and so do the timers of the loading dialogs shown, for
     * a random loading dialog (1 in N) would tick into the next test.
     */
    public static void tearDown() {
        Glide.tearDown();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // the dialog's themed context wraps the activity that showed it
            Context owner = ((ContextWrapper) dialog.getContext()).getBaseContext();
            if (owner instanceof BaseActivity && ((BaseActivity) owner).loadingTimer != null) {
                ((BaseActivity) owner).loadingTimer.cancel();
            }
        }
    }

    /** Writes a w x h photo of one colour (PNG, or JPEG when the name ends in .jpg). */
    public static File photo(File file, int w, int h, int color) throws Exception {
        int[] pixels = new int[w * h];
        Arrays.fill(pixels, color);
        Bitmap bitmap = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(file.getName().endsWith(".jpg") ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Runs the main looper until the condition holds (background threads and Glide post to it). */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets the main looper and background work settle for a while. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        } while (System.currentTimeMillis() < end);
    }

    /** Answers the picker the activity opened with these photos (file: Uris); none cancels it. */
    public static void pick(Activity activity, File... photos) {
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
        if (request == null) throw new AssertionError("no picker was opened");
        Intent data = new Intent();
        if (photos.length == 1) {
            data.setData(Uri.fromFile(photos[0]));
        } else if (photos.length > 1) {
            ClipData clip = ClipData.newRawUri("photos", Uri.fromFile(photos[0]));
            for (int i = 1; i < photos.length; i++) clip.addItem(new ClipData.Item(Uri.fromFile(photos[i])));
            data.setClipData(clip);
        }
        shadow.receiveResult(request.intent, photos.length == 0 ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                photos.length == 0 ? null : data);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
