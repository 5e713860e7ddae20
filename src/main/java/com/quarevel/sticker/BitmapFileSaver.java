package com.quarevel.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes the edited photo to a file and makes it show in the gallery.
 */
public class BitmapFileSaver {

    /**
     * Writes bitmap to file as a JPEG. A write error is thrown to the caller.
     */
    public static void save(File file, Bitmap bitmap) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
    }

    /**
     * Asks the media scanner to add the file, so the gallery lists it.
     */
    public static void notifyGallery(Context context, File file) {
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, new String[]{"image/jpeg"}, null);
    }
}
