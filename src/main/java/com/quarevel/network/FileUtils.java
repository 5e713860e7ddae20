/*
 * File, stream, asset and bitmap helpers. Most methods report failure through their return value,
 * such as an empty list, -1, null or partial text, and only lastPathSegment and baseName throw.
 * baseName builds the cache names that loadCardImage uses. listAssetImages builds the asset URLs
 * that route loadCardImage to its asset branch.
 */
package com.quarevel.network;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;

public class FileUtils {
    /**
     * Returns absolute paths of the direct children. The list is empty when the path is missing,
     * is not a directory or cannot be read, since listFiles then returns null.
     */
    public static ArrayList<String> listFilePaths(String path) {
        ArrayList<String> files = new ArrayList<>();
        File[] paths = new File(path).listFiles();
        if (paths != null)
            for (File file : paths) {
                files.add(file.getAbsolutePath());
            }
        return files;
    }


    /**
     * True only for a readable directory with at least one entry.
     */
    public static Boolean hasFiles(String path) {
        File[] paths = new File(path).listFiles();
        return (paths != null && paths.length > 0);
    }

    /**
     * Returns 1 when the file is deleted, and -1 when it is absent, deletion fails or an exception
     * is thrown.
     */
    public static int deleteFile(String path) {
        try {
            File file = new File(path);
            if (file.exists() && file.delete()) {
                return 1;
            }
            return -1;
        } catch (Exception e) {
            System.out.print(e.getMessage());
            return -1;
        }
    }

    /**
     * Copies in 1 KB chunks until end of stream. Neither stream is closed here, and a read or
     * write error ends the copy without being reported.
     */
    public static void copyStream(InputStream is, OutputStream os) {
        try {
            byte[] buffer = new byte[1024];
            int count;
            while ((count = is.read(buffer, 0, buffer.length)) != -1) {
                os.write(buffer, 0, count);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * A first pass reads only the bounds. inSampleSize then becomes the largest power of two that
     * keeps both halved sides at 70 or more. 1000x600 halves to 500x300, 250x150 and 125x75, for a
     * scale of 8, since another halving gives 62. A missing file ends in null.
     */
    public static Bitmap decodeScaledBitmap(File file) {
        try {
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            o.inScaled = false;
            try (FileInputStream in = new FileInputStream(file)) {
                BitmapFactory.decodeStream(in, null, o);
            }
            // Smallest side length kept while halving
            final int REQUIRED_SIZE = 70;
            // Halve the bounds while both sides stay at or above REQUIRED_SIZE
            int width_tmp = o.outWidth, height_tmp = o.outHeight, scale = 1;
            while (true) {
                if (width_tmp / 2 < REQUIRED_SIZE
                        || height_tmp / 2 < REQUIRED_SIZE) {
                    break;
                }
                width_tmp /= 2;
                height_tmp /= 2;
                scale *= 2;
            }
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inScaled = false;
            o2.inSampleSize = scale;
            try (FileInputStream in = new FileInputStream(file)) {
                return BitmapFactory.decodeStream(in, null, o2);
            }
        } catch (IOException e) {
        }
        return null;
    }

    public static ArrayList<String> listAssetFiles(Activity activity, String path) {

        ArrayList<String> files = new ArrayList<>();
        String[] fileArray;

        try {
            fileArray = activity.getAssets().list(path);
            for (String fileName : fileArray) {
                if (!fileName.equals("Large"))
                    files.add(path + "/" + fileName);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return files;

    }

    /**
     * Appends "\n" after every line, so "\r\n" becomes "\n" and non-empty output always ends with
     * a newline. The platform default charset is used, and on IOException the text read so far is
     * returned.
     */
    public static String readStream(InputStream in) {

        //Create a new InputStreamReader
        InputStreamReader input = null;
        StringBuilder out = new StringBuilder();
        String line;
        try {
            // define input stream reader
            input = new InputStreamReader(in);
            BufferedReader reader = new BufferedReader(input);
            while ((line = reader.readLine()) != null) {
                out.append(line + "\n");
            }
            reader.close();
            input.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return out.toString();
    }

    /**
     * Keeps the slash, so "a/b/c.png" gives "/c.png". With no slash, lastIndexOf returns -1 and
     * substring throws.
     */
    public static String lastPathSegment(String input) {
        return input.substring(input.lastIndexOf("/"));
    }

    /**
     * Because the segment starts with "/", any dot sits past index 0. "/c.png" gives "/c",
     * "/x.tar.gz" gives "/x.tar", and a name without a dot is returned unchanged.
     */
    public static String baseName(String input) {
        String name = lastPathSegment(input);
        return (name.indexOf(".") > 0) ? name.substring(0, name.lastIndexOf(".")) : name;
    }

    public static ArrayList<String> listAssetImages(Context context, String path, boolean local) {

        ArrayList<String> files = new ArrayList<>();
        String[] fileArray;


        try {
            fileArray = context.getAssets().list(path);
            path = (local) ? "file:///android_asset/" + path : path;
            for (String fileName : fileArray) {
                if ((fileName.endsWith("jpg") || fileName.endsWith("png") || fileName.endsWith("webp")))
                    files.add(path + "/" + fileName);
            }


        } catch (IOException e) {
            e.printStackTrace();
        }
        return files;

    }
}
