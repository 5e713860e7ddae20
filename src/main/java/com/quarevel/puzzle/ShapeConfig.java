/*
 * Describes one shape, with its points, type code and rotation, mapped from JSON by Gson. The
 * loader reads a JSON array of these from a same-named file in the cache directory when one
 * exists, and otherwise from assets at shapeName itself. Unlike the other loaders, it adds no
 * Data/ prefix and does no decryption.
 */
package com.quarevel.puzzle;

import android.app.Activity;
import android.graphics.PointF;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.quarevel.util.AssetUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ShapeConfig {
    /**
     * The field initialisers act as defaults: Gson builds the object through the no-argument
     * constructor, so keys missing from the JSON keep these values.
     */
    @SerializedName("Points")
    public List<PointF> points = new ArrayList<PointF>();

    @SerializedName("Type")
    public int type = 1;

    @SerializedName("Rotation")
    public float rotation = 0F;

    public static ArrayList<ShapeConfig> loadConfigs(Activity activity, String shapeName) {
        File cachedFile = new File(activity.getCacheDir(), shapeName);
        InputStream is = null;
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
                is = activity.getAssets().open(shapeName);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        String text = AssetUtils.readStreamAsString(is);

        java.lang.reflect.Type type = new TypeToken<ArrayList<ShapeConfig>>() {}.getType();
        // Each PointF is filled through its public x and y fields, from JSON keys of the same
        // names.
        return new Gson().fromJson(text, type);
    }
}
