/*
 * Holds titled sets of messages mapped from JSON by Gson, plus a loader for the whole list. The
 * loader prefers a same-named file in the app cache directory over the bundled asset under Data/,
 * decrypts .xml files with DesStreamUtils, and parses the text as a JSON array.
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

public class MessageStore {
	
	@SerializedName("title")
	public String title;

	@SerializedName("messages")
	public ArrayList<String> messages;

	@SerializedName("number")
	public int number;

	public MessageStore() {
	}
	
	/**
	 * Titles come back in list order; an empty list gives an empty array.
	 */
	public static String[] extractTitles(ArrayList<MessageStore> stores) {
		String[] result = new String[stores.size()];
		for(int i = 0; i < result.length; i++) {
			result[i] = stores.get(i).title;
		}
		return result;
	}

	public static ArrayList<MessageStore> loadMessageStores(Context ctx) {
		ArrayList<MessageStore> stores = new ArrayList<MessageStore>();
		InputStream is = null;
		String fileName = "MessageStore.xml";
		

		// The cached file is looked up by bare name, while the asset lives under Data/.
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
				is = ctx.getAssets().open("Data/"+ fileName);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		String text = null;
		if (is != null) {
			// Because fileName ends in .xml, the decrypt branch is the one taken here.
			text = fileName.endsWith(".xml") ? DesStreamUtils.decryptToString(is)
					:
					FileUtils.readStream(is);

			java.lang.reflect.Type type = new TypeToken<ArrayList<MessageStore>>() {}.getType();
			// decryptToString returns null on any failure, and Gson maps null text to null, so
			// callers can get null rather than an empty list.
			stores = new Gson().fromJson(text, type);
		}
		// Still the empty list when neither the cache nor the asset could be opened.
		return stores;
	}
}
