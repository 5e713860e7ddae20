/*
 * Wraps SharedPreferences so that puts share one lazily created Editor until commit writes them.
 * Getters read stored values, not pending ones, and default to false and 0.
 */
package com.quarevel.network;

import android.content.SharedPreferences;
import android.os.Build;

@SuppressWarnings("deprecation")
public class PrefsEditor {
    SharedPreferences prefs;
    SharedPreferences.Editor editor;

    public PrefsEditor(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public void putBoolean(String id, boolean value) {
        ensureEditor();
        editor.putBoolean(id, value);
    }

    public void putInt(String id, int value) {
        ensureEditor();
        editor.putInt(id, value);
    }

    public boolean getBoolean(String id) {
        return prefs.getBoolean(id, false);
    }

    public int getInt(String id) {
        return prefs.getInt(id, 0);
    }

    /**
     * Does nothing when there are no pending puts. From API 9 it uses apply, which writes
     * asynchronously. Clearing the editor makes the next put start a new batch.
     */
    public void commit() {
        if (editor != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
                editor.apply();
            else
                editor.commit();
            editor = null;
        }
    }

    private void ensureEditor() {
        if (editor == null) {
            editor = prefs.edit();
        }
    }
}
