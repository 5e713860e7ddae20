/*
 * Reads app assets, listing the image files in an asset folder as paths and turning a text stream
 * into a string.
 */
package com.quarevel.util;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class AssetUtils {

	public static ArrayList<String> listAssetImages(Context ctx, String assetPath, boolean scheme) {
		ArrayList<String> imagesList = new ArrayList<String>();
		AssetManager assetManager = ctx.getAssets();
		String dir = "";
		
		try {
			String[] files = assetManager.list(assetPath);
			
			if (scheme) {
				dir = "file:///android_asset/" + assetPath;
			} else {
				dir = assetPath;
			}
			
			for (String file: files) {
				if (file.endsWith("jpg") || file.endsWith("png")) {
					imagesList.add(dir + "/" + file);
				}
            }
		} catch (IOException e) {
			e.printStackTrace();
		}
		return imagesList;
	}
	
	/**
	 * Simply reads file/stream into string.
	 * @param inputStream stream to read
	 * @return string contents
	 */
	
	public static String readStreamAsString(InputStream inputStream) {
		
		BufferedReader bufferedReader = null;
		String temp = null;
		StringBuilder contentStringBuilder = new StringBuilder();
		
		try {
			InputStreamReader isr = new InputStreamReader(inputStream);
			bufferedReader = new BufferedReader(isr);
			
			while ((temp = bufferedReader.readLine()) != null) {
				// Every line, the last one included, gets a "\n", so "a\r\nb" becomes "a\nb\n".
				// The reader decodes with the platform default charset.
				contentStringBuilder.append(temp + "\n");
			}
			
			bufferedReader.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// After a read error, whatever was read up to that point is returned.
		return contentStringBuilder.toString();
	}
}
