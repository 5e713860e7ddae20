package com.quarevel.goodnighttext;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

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
            URLConnection connection = new URL(urls[0]).openConnection();
            long length = connection.getContentLengthLong();
            try (InputStream is = connection.getInputStream(); OutputStream os = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int count; (count = is.read(buffer)) != -1; ) {
                    os.write(buffer, 0, count);
                }
            }
            // A connection closed early ends the stream without an error.
            if (length >= 0 && file.length() != length) {
                throw new IOException("Download broke off after " + file.length() + " of " + length + " bytes");
            }
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            // A partial file would pass for a finished download next time.
            file.delete();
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
