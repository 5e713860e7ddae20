package com.quarevel.goodnighttext;

import android.content.ClipData;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;

/**
 * Opens the system image picker and hands the picked photos on as file paths.
 */
public abstract class MediaActivity extends BaseActivity {

    private static final int REQUEST_PICK_IMAGES = 1001;
    // A grid holds at most 9 pieces.
    private static final int MAX_IMAGES = 9;

    public void openImagePicker(boolean multiple) {
        // Picking from MediaStore gives content: Uris that carry the DATA column.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multiple);
        startActivityForResult(intent, REQUEST_PICK_IMAGES);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode != REQUEST_PICK_IMAGES) {
            return;
        }

        ArrayList<String> paths = new ArrayList<>();
        if (resultCode == RESULT_OK && data != null) {
            ClipData clipData = data.getClipData();
            if (clipData != null) {
                for (int i = 0; i < clipData.getItemCount() && paths.size() < MAX_IMAGES; i++) {
                    String path = getPath(clipData.getItemAt(i).getUri());
                    if (path != null) {
                        paths.add(path);
                    }
                }
            } else if (data.getData() != null) {
                String path = getPath(data.getData());
                if (path != null) {
                    paths.add(path);
                }
            }
        }

        // A cancelled or empty pick only tells the screen that the picker closed.
        if (paths.isEmpty()) {
            onPickCancelled();
        } else {
            onImagesPicked(paths.toArray(new String[paths.size()]));
        }
    }

    /**
     * A file: Uri gives its path, a content: Uri its MediaStore DATA column (null if it has none).
     */
    private String getPath(Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        Cursor cursor = getContentResolver().query(uri,
                new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            if (column >= 0 && cursor.moveToFirst()) {
                path = cursor.getString(column);
            }
            cursor.close();
        }
        return path;
    }

    protected abstract void onImagesPicked(String[] paths);

    /**
     * Called when the picker closes without a photo.
     */
    public void onPickCancelled() {
    }
}
