/*
 * Describes a sticker pack mapped from JSON by Gson: a large image name, a thumbnail name and the
 * shape configs of its pieces. Helpers list the thumbnails and find a pack by the base name of its
 * image. The loader prefers a cached copy of fileName over the asset under Data/, and it always
 * decrypts, whatever the extension.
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

public class StickerPack {
	
    @SerializedName("Large")
    public String large;

    @SerializedName("Thumb")
    public String thumb;

    @SerializedName("Configs")
    public ArrayList<ShapeConfig> configs;

    public StickerPack() {
        
    }
    /**
     * One entry per pack, in list order, with null thumbnails kept.
     */
    public static ArrayList<String> extractThumbs(ArrayList<StickerPack> stickerPacks) {
        ArrayList<String> thumbs = new ArrayList<String>(stickerPacks.size());

        for (StickerPack sp : stickerPacks) {
            thumbs.add(sp.thumb);
        }

        return thumbs;
    }
    
    
    /**
     * Both names go through FileUtils.baseName before an exact, case-sensitive equals; the first
     * match wins, and the result is null when nothing matches.
     */
    public static StickerPack findByLargeName(ArrayList<StickerPack> stickerPacks, String largeBitmapName) {
    	String wantedName = FileUtils.baseName(largeBitmapName);
		
    	for(StickerPack pack : stickerPacks) {
			String name = FileUtils.baseName(pack.large);
			if(name.equals(wantedName)) return pack;
		}
    	return null;
    }

    public static ArrayList<StickerPack> loadStickerPacks(Context ctx, String fileName) {
        ArrayList<StickerPack> stickerPacks = new ArrayList<StickerPack>();

        InputStream is = null;

        File cachedFile = new File(ctx.getCacheDir(), fileName);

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
                is = ctx.getAssets().open("Data/" + fileName);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // When neither source opens, is is null: decryptToString fails inside its own catch and
        // returns null, Gson maps that null text to null, and the method returns null.
        String text = DesStreamUtils.decryptToString(is);

        java.lang.reflect.Type type = new TypeToken<ArrayList<StickerPack>>() {}.getType();
        // Replaces the empty list created at the start, so that list never reaches the caller.
        stickerPacks = new Gson().fromJson(text, type);
        return stickerPacks;
    }
    
}
