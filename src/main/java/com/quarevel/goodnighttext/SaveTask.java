package com.quarevel.goodnighttext;

import android.os.AsyncTask;

/**
 * Saves the editor canvas, then opens the saved photo. The save draws the StickerView, which must
 * happen on the UI thread, so it runs in onPreExecute.
 */
public class SaveTask extends AsyncTask<Void, Void, Void> {

    private MainActivity activity;

    public SaveTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        activity.showLoadingDialog(true);
        activity.saveCanvasToFile();
    }

    @Override
    protected Void doInBackground(Void... params) {
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        activity.onSaveFinished();
    }
}
