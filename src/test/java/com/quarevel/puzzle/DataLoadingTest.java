/*
 * Tests the app's data loaders and file helpers under Robolectric, using one Activity for both the
 * bundled assets and the cache folder. bundledDataFilesLoad reads the packaged sticker folders,
 * message stores, frame packs and grid shapes. aDataFileInTheCacheFolderComesFirst writes files
 * into the cache folder and checks that the loaders return their contents. The remaining tests
 * check the bitmap sample-size rules, bitmap decoding and the path and file helpers against fixed
 * inputs.
 */
package com.quarevel.puzzle;

import static org.junit.Assert.*;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.quarevel.goodnighttext.TestSupport;
import com.quarevel.network.FileUtils;
import com.quarevel.util.BitmapLoadUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/** The data files and helpers that every job loads its items through. */
@RunWith(RobolectricTestRunner.class)
public class DataLoadingTest {

    /**
     * JUnit makes a new test instance for each test method, so each test builds its own created
     * Activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).create().get();

    /** Writes a data file into the cache folder in the format DesStreamUtils reads. */
    private void cacheDataFile(String name, String json) throws Exception {
        // The provider's default mode and padding apply to plain "DES". The whole JSON is
        // encrypted in one doFinal call and becomes the file's only content.
        Cipher cipher = Cipher.getInstance("DES");
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES")
                .generateSecret(new DESKeySpec("YOUR_KEY".getBytes("UTF-8"))));
        try (FileOutputStream out = new FileOutputStream(new File(activity.getCacheDir(), name))) {
            out.write(cipher.doFinal(json.getBytes("UTF-8")));
        }
    }

    @Test
    public void bundledDataFilesLoad() {
        ArrayList<StickerFolder> folders = StickerFolder.loadDefaultFolders(activity);
        assertEquals(2, folders.size());
        // The first folder must have stickers and the second must report a count of 0.
        assertTrue(folders.get(0).count > 0);
        assertEquals(0, folders.get(1).count);
        // Each folder, including the empty one, must still list a first sticker, and that entry
        // must contain a slash.
        for (StickerFolder folder : folders) assertTrue(folder.stickers.get(0).contains("/"));

        ArrayList<MessageStore> stores = MessageStore.loadMessageStores(activity);
        assertTrue(stores.size() >= 2);
        for (MessageStore store : stores) {
            assertTrue(store.number <= store.messages.size());
            // A store whose number is 0 must hold at least 25 messages.
            if (store.number == 0) assertTrue(store.messages.size() >= 25);
        }
        assertEquals(stores.get(0).title, MessageStore.extractTitles(stores)[0]);

        ArrayList<StickerPack> frames = StickerPack.loadStickerPacks(activity, "NatureFlowerFrame.xml");
        assertTrue(frames.get(0).configs.get(0).points.size() >= 2);
        assertEquals(frames.size(), StickerPack.extractThumbs(frames).size());
        // Frames are found by the base name of their large image, whatever folder or extension.
        assertSame(frames.get(1), StickerPack.findByLargeName(frames, "cache/x" + FileUtils.baseName(frames.get(1).large) + ".jpg"));
        assertNull(StickerPack.findByLargeName(frames, "/none.png"));

        // The grid file must hold exactly two shapes, and the first has type 1.
        ArrayList<ShapeConfig> grid = ShapeConfig.loadConfigs(activity, "Grid/2/2_000.json");
        assertEquals(2, grid.size());
        assertEquals(1, grid.get(0).type);
    }

    @Test
    public void aDataFileInTheCacheFolderComesFirst() throws Exception {
        cacheDataFile("GoodNight.xml", "[{\"Thumb\":\"http://127.0.0.1/t.png\",\"Large\":\"http://127.0.0.1/l.png\"}]");
        // The single pack from the cached file is returned, so the bundled GoodNight.xml packs are
        // not added to it.
        ArrayList<StickerPack> packs = StickerPack.loadStickerPacks(activity, "GoodNight.xml");
        assertEquals(1, packs.size());
        assertEquals("http://127.0.0.1/l.png", packs.get(0).large);

        // A folder list that is not an .xml file is read as plain JSON.
        try (FileOutputStream out = new FileOutputStream(new File(activity.getCacheDir(), "Sticker.json"))) {
            // This file is written unencrypted, unlike the ones from cacheDataFile.
            out.write("[{\"folder\":\"Plain\",\"number\":3,\"stickers\":[\"a/b.png\"]}]".getBytes("UTF-8"));
        }
        assertEquals("Plain", StickerFolder.loadFolders(activity, "Sticker.json").get(0).folder);
    }

    @Test
    public void sampleSizeRules() throws Exception {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.outWidth = 4000;
        options.outHeight = 3000;
        // The factor 4 brings 4000x3000 down to 1000x750, while asking for the full size keeps 1.
        assertEquals(4, BitmapLoadUtils.calculateInSampleSize(options, 1000, 1000));
        assertEquals(1, BitmapLoadUtils.calculateInSampleSize(options, 4000, 3000));
        // The limited rule stops once one side fits, but keeps both sides within 1920.
        options.outWidth = 3000;
        // A 3000x3000 image with a 5000 request still gets 2, which makes 1500x1500 and keeps both
        // sides within 1920.
        assertEquals(2, BitmapLoadUtils.calculateSampleSizeLimited(options, 5000, 5000));
        options.outWidth = 4000;
        options.outHeight = 600;
        // With 4, the 4000-pixel width becomes 1000 and the height 150.
        assertEquals(4, BitmapLoadUtils.calculateSampleSizeLimited(options, 1000, 1000));
        options.outWidth = 800;
        options.outHeight = 600;
        // The height 600 already fits the requested 1000, so the result stays 1 even though the
        // width 800 is above 100.
        assertEquals(1, BitmapLoadUtils.calculateSampleSizeLimited(options, 100, 1000));

        File photo = TestSupport.photo(new File(activity.getCacheDir(), "big.png"), 400, 300, 0xff336699);
        Bitmap decoded = BitmapLoadUtils.decodeBitmap(photo.getPath(), 100, 100);
        assertEquals(100, decoded.getWidth());
        // 400x300 decoded for 100x100 comes out at 400/4 by 300/4, so the aspect ratio is kept.
        assertEquals(75, decoded.getHeight());
    }

    @Test
    public void pathHelpers() throws Exception {
        // Only the last extension is dropped, and the result keeps its leading slash.
        assertEquals("/c.tar", FileUtils.baseName("a/b/c.tar.gz"));
        assertEquals("/c.png", FileUtils.lastPathSegment("file:///android_asset/b/c.png"));

        File folder = new File(activity.getCacheDir(), "saved");
        // The folder does not exist yet, and both helpers must cope with that: the list is empty
        // and hasFiles is false.
        assertTrue(FileUtils.listFilePaths(folder.getPath()).isEmpty());
        assertFalse(FileUtils.hasFiles(folder.getPath()));
        File photo = TestSupport.photo(new File(folder, "a.jpg"), 4, 4, 0xffff0000);
        assertTrue(FileUtils.hasFiles(folder.getPath()));
        assertEquals(photo.getAbsolutePath(), FileUtils.listFilePaths(folder.getPath()).get(0));
        assertEquals(1, FileUtils.deleteFile(photo.getPath()));
        // deleteFile gives 1 when it removes the file and -1 when the file is already gone.
        assertEquals(-1, FileUtils.deleteFile(photo.getPath()));

        ArrayList<String> fonts = FileUtils.listAssetFiles(activity, "Fonts");
        assertTrue(fonts.contains("Fonts/DejaVuSans.ttf"));
        assertTrue(FileUtils.listAssetImages(activity, "patterns", true).get(0).startsWith("file:///android_asset/patterns/"));
    }
}
