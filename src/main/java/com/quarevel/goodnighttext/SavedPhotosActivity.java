/*
 * Shows the photos saved in the HappySunNightPhoto folder as a three-column grid, listed by
 * FileUtils.listFilePaths and drawn through StickerAdapter with Glide. The same photoPaths list
 * feeds both the adapter and the click handler. A grid position therefore always names the
 * matching path, which goes to DetailActivity. Back returns to HomeActivity instead of the
 * previous screen.
 */
package com.quarevel.goodnighttext;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.quarevel.adapters.StickerAdapter;
import com.quarevel.network.FileUtils;

import java.util.ArrayList;

/**
 * A grid of the saved photos. A tap opens DetailActivity on that photo.
 */
public class SavedPhotosActivity extends BaseActivity {

    private ArrayList<String> photoPaths;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_saved_photos);

        // The same folder and string form as DetailActivity.loadPhotos, so its indexOf finds the
        // path handed over below.
        String basePath = Environment.getExternalStorageDirectory()
                + "/HappySunNightPhoto/";
        // Kept in a field because the click listener below reads it by grid position.
        photoPaths = FileUtils.listFilePaths(basePath);

        // Each cell is a third of the screen width tall: on a 1080 px wide screen, 360 px.
        final int cellSize = getResources().getDisplayMetrics().widthPixels / 3;
        GridView gridView = (GridView) findViewById(R.id.photoGrid);
        // Not cached, like DetailActivity, because DetailActivity can overwrite a photo in place.
        gridView.setAdapter(new StickerAdapter(this, photoPaths,
                new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, cellSize),
                ImageView.ScaleType.CENTER_CROP, new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(SavedPhotosActivity.this, DetailActivity.class);
                intent.putExtra("ImagePath", photoPaths.get(position));
                startActivity(intent);
                // Finishing here removes the grid from the back stack once the detail screen
                // opens.
                finish();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here: true stops the default handling, and HomeActivity is started with
        // GoHome set.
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
