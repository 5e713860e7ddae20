package com.quarevel.goodnighttext;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.quarevel.network.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Downloads one url into the cache directory under the given name and tells the listener on the
 * UI thread when the file is written.
 */
public class DownloadTask extends AsyncTask<String, Void, Boolean> {

    public interface BitmapCallback {
        void onBitmapReady(Bitmap bitmap);
    }

    public interface DownloadListener {
        void onDownloaded();
    }

    private Context context;
    private String cacheName;
    private DownloadListener listener;

    public DownloadTask(Context context, String cacheName, DownloadListener listener) {
        this.context = context;
        this.cacheName = cacheName;
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(String... urls) {
        File file = new File(context.getCacheDir(), cacheName);
        try {
            InputStream is = new URL(urls[0]).openStream();
            OutputStream os = new FileOutputStream(file);
            FileUtils.copyStream(is, os);
            os.close();
            is.close();
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean success) {
        if (success) {
            listener.onDownloaded();
        }
    }
}
