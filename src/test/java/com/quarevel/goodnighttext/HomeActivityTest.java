/*
 * Robolectric tests start HomeActivity and follow each home button's intent into the next screen
 * (category selection, editor, saved photos, detail viewer), checking the extras and what the
 * editor's sticker view then shows. Photo picking is answered through TestSupport.pick, and
 * dialogs are read through ShadowDialog or the back key. The launch_count stored in the apprater
 * prefs decides when the rating dialog appears, so tests set it before building the activity. The
 * promo test runs a local PromoServer, points the promo.endpoint system property at it, and checks
 * the files and prefs that CacheManager keeps.
 */
package com.quarevel.goodnighttext;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarevel.network.AppHelpers;
import com.quarevel.network.CacheManager;
import com.quarevel.puzzle.StickerPack;
import com.quarevel.sticker.StickerView;
import com.quarevel.sticker.TextSticker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import promo.PromoServer;

/** The home screen's jobs, each driven from HomeActivity as a user runs it. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /**
     * The resting background colour of home buttons, which a button returns to after a cancelled
     * pick or an empty saved list.
     */
    private static final int INACTIVE = Color.parseColor("#ecebeb");
    /**
     * The application context used for prefs, assets and the cache directory.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        TestSupport.tearDown();
    }

    @Test
    public void homeComesUp() {
        // the pom points the promo endpoint at a closed port: home comes up with no promo server
        // a fourth launch: the native ads are requested, and the stand-ins never fill them
        prefs("apprater").edit().putLong("launch_count", 3).commit();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Lets posted startup work run before the views are checked.
        TestSupport.settle(50);

        TextView title = home.findViewById(R.id.txtTitle);
        // The title uses the typeface loaded from the default_font asset.
        assertEquals(Typeface.createFromAsset(app.getAssets(), home.getString(R.string.default_font)), title.getTypeface());
        for (String text : new String[]{"Text on Good Night", "Text on Good Morning", "Text on Love Photo",
                "Flower Photo Frame", "Love Frame", "Photo Grid", "Photo Editor", "Free Style", "Saved Photos"}) {
            assertEquals(text, View.VISIBLE, button(home, text).getVisibility());
        }
        assertEquals(View.GONE, home.findViewById(R.id.native_ad_container).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.native_ad_container2).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.imgHomePhoto).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.btnShowTriggerAd).getVisibility());
        // Starting home creates the HappySunNightPhoto folder on external storage.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "HappySunNightPhoto").isDirectory());
        assertEquals(4, prefs("apprater").getLong("launch_count", 0));
        // No dialog of any kind, including the rating dialog.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void categoriesOpenTheEditorOnTheirItems() throws Exception {
        // Each row holds the button text, the asset folder, and PhotoStyle as a string; style 1
        // shows the own-photo button and style 0 does not.
        String[][] categories = {
                {"Text on Good Night", "GoodNight", "1"},
                {"Text on Good Morning", "GoodMorning", "1"},
                {"Text on Love Photo", "TextOnLovePhoto", "1"},
                {"Flower Photo Frame", "NatureFlowerFrame", "0"},
                {"Love Frame", "PopularFrame", "0"}};
        for (String[] category : categories) {
            HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
            button(home, category[0]).performClick();
            // A category click finishes home as it starts the selection screen.
            assertTrue(home.isFinishing());
            Intent select = shadowOf(home).getNextStartedActivity();
            assertEquals(SelectPhotoActivity.class.getName(), select.getComponent().getClassName());
            assertEquals(category[1], select.getStringExtra("Folder"));
            String name = select.getStringExtra("CategoryName");
            // the category is titled as its button reads
            assertEquals(category[0], name);
            int style = Integer.parseInt(category[2]);
            assertEquals(style, select.getIntExtra("PhotoStyle", -1));

            // The selection screen is built from the very intent home started.
            SelectPhotoActivity selectPhoto = Robolectric.buildActivity(SelectPhotoActivity.class, select).setup().get();
            assertEquals(name, ((TextView) selectPhoto.findViewById(R.id.txtTitle)).getText().toString());
            assertEquals(style == 1 ? View.VISIBLE : View.GONE, selectPhoto.findViewById(R.id.btnSelectPhoto).getVisibility());
            GridView grid = selectPhoto.findViewById(R.id.photoGrid);
            TestSupport.settle(50);
            // After settling, the grid holds at least two items so that position 1 can be tapped.
            assertTrue(category[1], grid.getCount() >= 2);
            assertTrue(grid.getChildCount() >= 2);
            // Position 1 is the second item, whose large image is <Folder>02.png, for example
            // GoodNight/Large/GoodNight02.png as built below.
            grid.performItemClick(grid.getChildAt(1), 1, 1);
            Intent open = shadowOf(selectPhoto).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
            String large = "file:///android_asset/" + category[1] + "/Large/" + category[1] + "02.png";
            assertEquals(Arrays.asList(large), Arrays.asList(open.getStringArrayExtra("SelectedImages")));
            // Items from the category's assets are marked as not local.
            assertFalse(open.getBooleanExtra("IS_SELECT_LOCAL", true));
            assertEquals(style, open.getIntExtra("PhotoStyle", -1));
            assertEquals(category[1], open.getStringExtra("Folder"));
            assertEquals(name, open.getStringExtra("CategoryName"));

            // Only two categories open the editor here: one style 1 text category and one style 0
            // frame.
            if (category[1].equals("GoodNight") || category[1].equals("PopularFrame")) {
                MainActivity editor = editor(open);
                assertEquals(assetColor(large), backgroundColor(editor));
                if (style == 0) {
                    // the frame's pieces come from its Configs
                    int pieces = StickerPack.loadStickerPacks(app, category[1] + ".xml").get(1).configs.size();
                    // Index 1 matches the grid item tapped at position 1.
                    assertEquals(pieces, canvas(editor).getClipStickerCount());
                }
            }
            if (category[1].equals("GoodMorning")) {
                // the user's own photo instead of one of the category's items
                File photo = TestSupport.photo(new File(app.getCacheDir(), "own.jpg"), 60, 40, Color.rgb(200, 30, 30));
                // A second SelectPhotoActivity is built on the same intent for the own-photo path.
                SelectPhotoActivity again = Robolectric.buildActivity(SelectPhotoActivity.class, select).setup().get();
                again.findViewById(R.id.btnSelectPhoto).performClick();
                // Answers the picker started by btnSelectPhoto with the generated photo.
                TestSupport.pick(again, photo);
                Intent own = shadowOf(again).getNextStartedActivity();
                assertEquals(Arrays.asList(photo.getAbsolutePath()), Arrays.asList(own.getStringArrayExtra("SelectedImages")));
                assertTrue(own.getBooleanExtra("IS_SELECT_LOCAL", false));
                MainActivity editor = editor(own);
                // Compared within 8 per channel rather than exactly.
                assertColorNear(Color.rgb(200, 30, 30), backgroundColor(editor));
                // With the user's own photo, the editor puts a TextSticker at index 0.
                assertTrue(canvas(editor).getStickerAt(0) instanceof TextSticker);
            }
        }
    }

    @Test
    public void collageAndPhotoEditorOpenOnPickedPhotos() throws Exception {
        // Three 40x40 solid photos so that each collage piece can be told apart.
        File[] photos = {
                TestSupport.photo(new File(app.getCacheDir(), "a.png"), 40, 40, Color.RED),
                TestSupport.photo(new File(app.getCacheDir(), "b.png"), 40, 40, Color.GREEN),
                TestSupport.photo(new File(app.getCacheDir(), "c.png"), 40, 40, Color.BLUE)};

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        button(home, "Photo Grid").performClick();
        // peek leaves the pick intent queued so TestSupport.pick can still answer it; Photo Grid
        // asks for multiple selection.
        assertTrue(shadowOf(home).peekNextStartedActivityForResult().intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        TestSupport.pick(home, photos);
        Intent grid = shadowOf(home).getNextStartedActivity();
        assertTrue(home.isFinishing());
        // Style 2 is the grid, with the paths in the order they were picked.
        assertEquals(2, grid.getIntExtra("PhotoStyle", -1));
        assertEquals(Arrays.asList(photos[0].getPath(), photos[1].getPath(), photos[2].getPath()),
                Arrays.asList(grid.getStringArrayExtra("SelectedImages")));
        MainActivity collage = editor(grid);
        // One clip piece per picked photo, and all of them filled.
        assertEquals(3, canvas(collage).getClipStickerCount());
        assertTrue(canvas(collage).allPiecesFilled());

        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        button(home, "Photo Editor").performClick();
        assertFalse(shadowOf(home).peekNextStartedActivityForResult().intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, true));
        TestSupport.pick(home, photos[2]);
        Intent single = shadowOf(home).getNextStartedActivity();
        // Photo Editor uses style 3 with the single picked path.
        assertEquals(3, single.getIntExtra("PhotoStyle", -1));
        assertEquals(Arrays.asList(photos[2].getPath()), Arrays.asList(single.getStringArrayExtra("SelectedImages")));
        assertEquals(Color.BLUE, backgroundColor(editor(single)));
    }

    @Test
    public void cancelledPickLeavesHomeAsItWas() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        View collage = button(home, "Photo Grid");
        collage.performClick();
        // A click turns the button away from the inactive colour while the pick runs.
        assertNotEquals(INACTIVE, ((ColorDrawable) collage.getBackground()).getColor());
        // Picking no files stands for a cancelled pick.
        TestSupport.pick(home);
        assertFalse(home.isFinishing());
        // The pick intent is the only activity started; nothing follows it.
        assertEquals(Intent.ACTION_PICK, shadowOf(home).getNextStartedActivity().getAction());
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals(INACTIVE, ((ColorDrawable) collage.getBackground()).getColor());
    }

    @Test
    public void freeStyleOpensTheEditorWithTheBackgroundToolbar() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Found by id because its label sits inside a clickable layout.
        home.findViewById(R.id.btnFreeStyle).performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        // Free style is style 4, on the first FreeStyleBg asset.
        assertEquals(4, open.getIntExtra("PhotoStyle", -1));
        assertEquals("FreeStyleBg", open.getStringExtra("Folder"));
        String background = "file:///android_asset/FreeStyleBg/Large/FreeStyleBg01.png";
        assertEquals(Arrays.asList(background), Arrays.asList(open.getStringArrayExtra("SelectedImages")));
        MainActivity editor = editor(open);
        assertEquals(assetColor(background), backgroundColor(editor));
        // the editor builds its toolbars half a second after the background is in
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        View toolbar = editor.findViewById(R.id.backgroundToolbar);
        assertEquals(View.VISIBLE, toolbar.getVisibility());
        // The background toolbar offers at least three backgrounds.
        assertTrue(((RecyclerView) toolbar.findViewById(R.id.recyclerView)).getAdapter().getItemCount() >= 3);
    }

    @Test
    public void savedPhotosListAndOpenInTheViewer() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        View saved = button(home, "Saved Photos");
        saved.performClick();
        // An empty folder gives a toast, no navigation, and the button back at its inactive
        // colour.
        assertEquals(home.getString(R.string.empty_saved_photo), ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        assertEquals(INACTIVE, ((ColorDrawable) saved.getBackground()).getColor());

        File folder = new File(Environment.getExternalStorageDirectory(), "HappySunNightPhoto");
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE};
        for (int i = 0; i < colors.length; i++) {
            // Three 30x30 files named CTJ0 to CTJ2, each in its own colour.
            TestSupport.photo(new File(folder, "CTJ" + i + ".jpg"), 30, 30, colors[i]);
        }
        // A fresh HomeActivity makes the second click, now with files present.
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        button(home, "Saved Photos").performClick();
        Intent list = shadowOf(home).getNextStartedActivity();
        assertEquals(SavedPhotosActivity.class.getName(), list.getComponent().getClassName());
        SavedPhotosActivity photos = Robolectric.buildActivity(SavedPhotosActivity.class, list).setup().get();
        TestSupport.settle(50);
        GridView grid = photos.findViewById(R.id.photoGrid);
        HashSet<String> listed = new HashSet<>();
        // Items are compared as sets of paths, so the grid's order does not matter.
        for (int i = 0; i < grid.getCount(); i++) listed.add((String) grid.getItemAtPosition(i));
        HashSet<String> expected = new HashSet<>();
        for (File f : folder.listFiles()) expected.add(f.getAbsolutePath());
        assertEquals(expected, listed);

        // The path sent as ImagePath is the adapter item at the tapped position.
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        Intent view = shadowOf(photos).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), view.getComponent().getClassName());
        String path = view.getStringExtra("ImagePath");
        assertEquals(grid.getItemAtPosition(2), path);
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, view).setup().get();
        ImageView image = detail.findViewById(R.id.imgDetail);
        // Passes once the detail image has loaded as a BitmapDrawable.
        TestSupport.waitUntil(() -> image.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void backAsksBeforeExiting() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Dialog dialog = exitDialog(home);
        // No only closes the dialog and starts nothing.
        dialog.findViewById(R.id.btnNo).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(home.isFinishing());
        assertNull(shadowOf(home).getNextStartedActivity());

        dialog = exitDialog(home);
        // Rate opens the store page and leaves home running.
        dialog.findViewById(R.id.btnRateApp).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(home.isFinishing());
        assertEquals("market://details?id=com.quarevel.goodnighttext", shadowOf(home).getNextStartedActivity().getDataString());

        dialog = exitDialog(home);
        // Yes finishes home.
        dialog.findViewById(R.id.btnYes).performClick();
        assertTrue(home.isFinishing());
    }

    @Test
    public void rateDialogOnTheFifthLaunchOnly() {
        // launches one to four and a return with GoHome show no dialog
        for (int i = 0; i < 4; i++) {
            Robolectric.buildActivity(HomeActivity.class).setup();
            assertNull(ShadowDialog.getLatestDialog());
        }
        // A launch carrying GoHome does not raise the count, so five setups leave it at 4.
        Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class).putExtra("GoHome", true)).setup();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(4, prefs("apprater").getLong("launch_count", 0));

        // The fifth counted launch shows the rating dialog.
        HomeActivity fifth = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        clickText(rate, "Remind me later");
        assertFalse(rate.isShowing());
        // Remind me later does not set dontshowagain.
        assertFalse(prefs("apprater").getBoolean("dontshowagain", false));

        // Clears the recorded dialogs so only dialogs from the next launch are seen.
        ShadowDialog.reset();
        Robolectric.buildActivity(HomeActivity.class).setup();
        assertNull(ShadowDialog.getLatestDialog());

        // Rate App opens the store page and No Thanks only closes; both stop the dialog for good
        for (String answer : new String[]{"Rate App", "No, thanks"}) {
            // Clearing the prefs and storing 4 makes the next setup the fifth launch again.
            prefs("apprater").edit().clear().putLong("launch_count", 4).commit();
            HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
            rate = ShadowDialog.getLatestDialog();
            clickText(rate, answer);
            assertFalse(rate.isShowing());
            Intent store = shadowOf(home).getNextStartedActivity();
            if (answer.equals("Rate App")) {
                assertEquals("market://details?id=com.quarevel.goodnighttext", store.getDataString());
            } else {
                assertNull(store);
            }
            ShadowDialog.reset();
            // Putting the count back to 4 recreates the fifth launch: the count reaches 5 yet no
            // dialog appears after either answer.
            prefs("apprater").edit().putLong("launch_count", 4).commit();
            Robolectric.buildActivity(HomeActivity.class).setup();
            assertNull(ShadowDialog.getLatestDialog());
            assertEquals(5, prefs("apprater").getLong("launch_count", 0));
        }
    }

    @Test
    public void promoPrefetchCachesTheServedImages() throws Exception {
        File served = new File(app.getCacheDir(), "promo");
        for (int i = 0; i < 9; i++) {
            // Nine served images; the first is 400x300 for the downscale check, the rest 20x20,
            // each with a different red level.
            TestSupport.photo(new File(served, "promo" + i + ".png"), i == 0 ? 400 : 20, i == 0 ? 300 : 20, Color.rgb(20 * i, 100, 200));
        }
        // External storage must read as mounted because the cache lives there.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        PromoServer server = new PromoServer(served, 0);
        // The previous property is saved and put back in finally so other tests see the endpoint
        // they expect.
        String before = System.getProperty("promo.endpoint");
        System.setProperty("promo.endpoint", server.endpoint());
        try {
            Robolectric.buildActivity(HomeActivity.class).setup();
            File cache = new File(Environment.getExternalStorageDirectory(), CacheManager.cacheDirName);
            SharedPreferences pr = prefs(CacheManager.prefsFileName);
            // Waits until the logo list is stored and all nine files exist.
            TestSupport.waitUntil(() -> pr.contains(CacheManager.logoGamesKey) && cache.list().length == 9);
            // wait for the last image of the logo list too
            TestSupport.waitUntil(() -> {
                // A zero-length file is still being written.
                for (File f : cache.listFiles()) if (f.length() == 0) return false;
                return true;
            });
            String list = pr.getString("PrAppsData_GoodNight", "");
            String[] parts = list.split(CacheManager.separator);
            // Split by the separator, the list gives 18 parts, read as 9 pairs whose odd entries
            // name the served files.
            assertEquals(18, parts.length);
            assertEquals("promo0", parts[1]);
            // The interstitial key stores the same list.
            assertEquals(list, pr.getString(CacheManager.interstitialKey, ""));
            for (int i = 0; i < 9; i++) {
                // Cache file names are the decimal hashCode of the pair's even entry with the
                // minus sign removed; for example, a hash of -123 becomes "123".
                String name = String.valueOf(parts[i * 2].hashCode()).replace("-", "");
                // Each cached file has the same length as the PNG that was served.
                assertEquals(new File(served, parts[i * 2 + 1] + ".png").length(), new File(cache, name).length());
            }
            // a cached image reads back halved while both sides stay at least 70: 400x300 gives 100x75
            Bitmap icon = AppHelpers.loadCachedBitmap(cache, parts[0]);
            assertEquals(100, icon.getWidth());
            assertEquals(75, icon.getHeight());
        } finally {
            server.stop();
            // Restores the property that was saved before the test started.
            System.setProperty("promo.endpoint", before);
        }
    }

    private SharedPreferences prefs(String name) {
        // Mode 0 is MODE_PRIVATE.
        return app.getSharedPreferences(name, 0);
    }

    private static View button(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // The test fails unless exactly one view on screen holds the text, with the text as the
        // failure message.
        assertEquals(text, 1, found.size());
        View view = found.get(0);
        // the free style entry is a layout around its label
        return view.isClickable() ? view : (View) view.getParent();
    }

    private static void clickText(Dialog dialog, String text) {
        ArrayList<View> found = new ArrayList<>();
        dialog.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // Clicks the first match, with no count check.
        found.get(0).performClick();
    }

    private static Dialog exitDialog(HomeActivity home) {
        // Resets the recorded dialogs so the returned one is the dialog the back key opens.
        ShadowDialog.reset();
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static MainActivity editor(Intent intent) {
        MainActivity editor = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Waits for the background sticker, which is set asynchronously.
        TestSupport.waitUntil(() -> canvas(editor).getBackgroundSticker() != null);
        return editor;
    }

    private static StickerView canvas(MainActivity editor) {
        return editor.findViewById(R.id.sticker_view);
    }

    private static int backgroundColor(MainActivity editor) {
        Drawable drawable = canvas(editor).getBackgroundSticker().getDrawable();
        // The centre pixel of the background bitmap.
        return centre(((BitmapDrawable) drawable).getBitmap());
    }

    private int assetColor(String url) throws Exception {
        // Takes an asset URL and strips its prefix before opening it.
        return centre(android.graphics.BitmapFactory.decodeStream(
                app.getAssets().open(url.replace("file:///android_asset/", ""))));
    }

    private static int centre(Bitmap bitmap) {
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    private static void assertColorNear(int expected, int actual) {
        // Passes when each of red, green and blue differs by less than 8, and reports the actual
        // colour in hex when it fails.
        assertTrue(Integer.toHexString(actual), Math.abs(Color.red(expected) - Color.red(actual)) < 8
                && Math.abs(Color.green(expected) - Color.green(actual)) < 8
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 8);
    }
}
