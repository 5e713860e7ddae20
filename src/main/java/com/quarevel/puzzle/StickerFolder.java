/*
 * Describes a sticker folder entry mapped from JSON by Gson, with its icon, folder name, count and
 * sticker names. The loader prefers a same-named file in the cache directory over the asset under
 * Data/. Names ending in .xml are decrypted with DesStreamUtils before the JSON is parsed, and
 * other names are read as plain text. loadDefaultFolders is the same load for Sticker.xml.
 */
package com.quarevel.puzzle;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.quarevel.crypto.DesStreamUtils;
import com.quarevel.network.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class StickerFolder {

    @SerializedName("icon")
    public String icon;

    @SerializedName("folder")
    public String folder;

    /**
     * Read from the JSON key "number", not "count".
     */
    @SerializedName("number")
    public int count;

    @SerializedName("stickers")
    public ArrayList<String> stickers;

    public StickerFolder() {

    }

    /**
     * Returns an empty list when neither source opens. Otherwise it returns Gson's result, which
     * is null when decryptToString fails and returns null.
     */
    public static ArrayList<StickerFolder> loadFolders(Context ctx, String folderXml) {
        ArrayList<StickerFolder> stickerFolders = new ArrayList<StickerFolder>();

        InputStream is = null;

        File cachedFile = new File(ctx.getCacheDir(), folderXml);

        if (cachedFile.exists()) {
            System.out.println("open file from cache");
            try {
                is = new FileInputStream(cachedFile);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                System.out.println("open file from cache" + e.getMessage());
            }
        } else {
            System.out.println("open file from data");
            try {
                is = ctx.getAssets().open("Data/"+ folderXml);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        String text = null;
        // This check keeps a null stream away from both readers.
        if (is != null) {
            text = folderXml.endsWith(".xml") ? DesStreamUtils.decryptToString(is)
                    :
                    FileUtils.readStream(is);

            java.lang.reflect.Type type = new TypeToken<ArrayList<StickerFolder>>() {}.getType();
            stickerFolders = new Gson().fromJson(text, type);
        }
        return stickerFolders;
    }

    public static ArrayList<StickerFolder> loadDefaultFolders(Context ctx) {
        return loadFolders(ctx, "Sticker.xml");
    }
}
