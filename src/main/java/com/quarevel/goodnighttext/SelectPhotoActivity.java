/*
 * Lists the items of one category, named by the Folder extra, as a grid of thumbnails. A tap opens
 * the editor on that item's large image. Asset images open at once, while other images are first
 * fetched through AppHelpers.loadCardImage. When PhotoStyle is 1, a button opens the system picker
 * through MediaActivity, and the picked paths reach the editor through onImagesPicked. Every route
 * ends in openEditor, which passes the category extras on to MainActivity and finishes this
 * screen.
 */
package com.quarevel.goodnighttext;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.request.RequestOptions;
import com.quarevel.adapters.StickerAdapter;
import com.quarevel.network.AppHelpers;
import com.quarevel.network.FileUtils;
import com.quarevel.puzzle.StickerPack;

import java.util.ArrayList;

/**
 * Lists the items of Data/<Folder>.xml. A tap opens MainActivity on the item's Large image; text
 * on photo categories (PhotoStyle 1) can also start from the user's own photo.
 */
public class SelectPhotoActivity extends MediaActivity {

    private String categoryName;
    private String folder;
    private int photoStyle;
    private ArrayList<StickerPack> packs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_photo);

        categoryName = getIntent().getStringExtra("CategoryName");
        folder = getIntent().getStringExtra("Folder");
        // Without the extra the style is 0, and the photo button stays as the layout leaves it.
        photoStyle = getIntent().getIntExtra("PhotoStyle", 0);

        ((TextView) findViewById(R.id.txtTitle)).setText(categoryName);

        if (photoStyle == 1) {
            View selectPhotoButton = findViewById(R.id.btnSelectPhoto);
            selectPhotoButton.setVisibility(View.VISIBLE);
            selectPhotoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Single pick only; paths arrive in onImagesPicked, and a cancel goes to
                    // onPickCancelled.
                    openImagePicker(false);
                }
            });
        }

        // The click handler reads packs by grid position, so the thumbnail list given to the
        // adapter must keep this list's order.
        packs = StickerPack.loadStickerPacks(this, folder + ".xml");

        final int cellSize = getResources().getDisplayMetrics().widthPixels / 3;
        GridView gridView = (GridView) findViewById(R.id.photoGrid);
        gridView.setAdapter(new StickerAdapter(this, StickerPack.extractThumbs(packs),
                new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, cellSize),
                ImageView.ScaleType.CENTER_CROP, new RequestOptions()));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final String large = packs.get(position).large;
                // Any path with the asset prefix counts as bundled and needs no download.
                if (large.contains("file:///android_asset/")) {
                    openEditor(new String[]{large}, false);
                } else {
                    // MainActivity reads a remote image from the cache file that DownloadTask
                    // writes, so the editor opens once that file is there.
                    AppHelpers.loadCardImage(SelectPhotoActivity.this, large, new DownloadTask.BitmapCallback() {
                        @Override
                        public void onBitmapReady(Bitmap bitmap) {
                            openEditor(new String[]{FileUtils.baseName(large)}, false);
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void onImagesPicked(String[] paths) {
        // IS_SELECT_LOCAL true marks these as file paths from the picker rather than category
        // images.
        openEditor(paths, true);
    }

    private void openEditor(String[] selectedImages, boolean isLocal) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("PhotoStyle", photoStyle);
        intent.putExtra("Folder", folder);
        intent.putExtra("CategoryName", categoryName);
        // Carries one name or path for a category item, or the picked paths for a user photo.
        intent.putExtra("SelectedImages", selectedImages);
        intent.putExtra("IS_SELECT_LOCAL", isLocal);

        startActivity(intent);
        // The editor replaces this screen, so back from MainActivity does not come here.
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled like in SavedPhotosActivity: HomeActivity with GoHome set, and the event
        // is consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent homeIntent = new Intent(this, HomeActivity.class);
            homeIntent.putExtra("GoHome", true);
            startActivity(homeIntent);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
