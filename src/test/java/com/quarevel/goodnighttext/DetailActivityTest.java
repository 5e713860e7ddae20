/*
 * Drives DetailActivity under Robolectric the way a user would: each test writes coloured JPEGs
 * with saved, starts the viewer on one of them through open, then clicks its buttons. Each test
 * then checks what ends up on screen, on disk, in toasts and dialogs, or in the Intents the
 * activity started. What is on screen is judged by the centre pixel of the shown bitmap against
 * the same pixel of the decoded file. A per-channel tolerance allows for JPEG compression shifting
 * colours. Shared state left by a test is handed to TestSupport.tearDown after each one.
 */
package com.quarevel.goodnighttext;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The saved-photo viewer's jobs, each driven from DetailActivity as a user runs it. */
@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest {

    /**
     * The Robolectric application, used here for resources, the package manager and the wallpaper
     * manager.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        TestSupport.tearDown();
    }

    /**
     * Saved JPEGs of the given colours, in the order the folder lists them. They are as wide as the
     * screen, so the viewer shows them unscaled (scaling draws, which leaves no pixels here).
     */
    private List<File> saved(int... colors) throws Exception {
        // The tests rely on the viewer browsing this folder, so photos written anywhere else would
        // not be reachable with next, back or delete.
        File folder = new File(Environment.getExternalStorageDirectory(), "HappySunNightPhoto");
        // Each photo is screen-wide and half as tall; on a 320-pixel-wide screen that is 320 by
        // 160.
        int width = app.getResources().getDisplayMetrics().widthPixels;
        for (int i = 0; i < colors.length; i++) {
            TestSupport.photo(new File(folder, "CTJ" + i + ".jpg"), width, width / 2, colors[i]);
        }
        // The tests index this list as the viewer's own order, so position 0 is whatever listFiles
        // returns first.
        return Arrays.asList(folder.listFiles());
    }

    private static int colorOf(File file) {
        // Samples only the centre pixel, which is enough because every test photo is a single flat
        // colour.
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /** Opens the viewer with the Intent the save and the saved-photos grid build. */
    private DetailActivity open(File photo) {
        // The "ImagePath" key is how the viewer learns which file to show first.
        Intent intent = new Intent(app, DetailActivity.class).putExtra("ImagePath", photo.getAbsolutePath());
        // setup() takes the activity through create, start and resume, so its views exist and its
        // button listeners are set before any click.
        return Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
    }

    /** The bitmap on screen once loaded. */
    private static Bitmap shown(DetailActivity detail) {
        ImageView image = detail.findViewById(R.id.imgDetail);
        // The image loads asynchronously, so the drawable only becomes a BitmapDrawable once
        // loading has finished.
        TestSupport.waitUntil(() -> image.getDrawable() instanceof BitmapDrawable);
        return ((BitmapDrawable) image.getDrawable()).getBitmap();
    }

    private static void assertShows(File photo, DetailActivity detail) {
        Bitmap bitmap = shown(detail);
        int expected = colorOf(photo);
        int actual = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        // Shifts 0, 8 and 16 pick out blue, green and red and skip alpha. Expected 0xffff0000
        // against actual 0xfffe0102 gives diffs of 1, -1 and -2, all under 16, so it passes.
        for (int shift = 0; shift <= 16; shift += 8) {
            int diff = ((expected >> shift) & 0xff) - ((actual >> shift) & 0xff);
            assertTrue(photo.getName() + " not on screen: " + Integer.toHexString(actual) + " " + Integer.toHexString(expected), Math.abs(diff) < 16);
        }
    }

    private static void click(DetailActivity detail, int id) {
        detail.findViewById(id).performClick();
    }

    private static View toolbarButton(DetailActivity detail, String text) {
        ArrayList<View> found = new ArrayList<>();
        // This matches the toolbar's menu item by its text; found.get(0) throws if no view carries
        // that text.
        detail.findViewById(R.id.toolbar).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }

    private static void assertWentHome(DetailActivity detail) {
        // getNextStartedActivity removes the Intent it returns, so a second call in the same test
        // sees only later starts.
        Intent home = shadowOf(detail).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(home.getBooleanExtra("GoHome", false));
        assertTrue(detail.isFinishing());
    }

    @Test
    public void opensOnTheGivenPhoto() throws Exception {
        List<File> photos = saved(Color.RED, Color.GREEN, Color.BLUE);
        DetailActivity detail = open(photos.get(1));
        assertShows(photos.get(1), detail);
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.filterToolbar).getVisibility());
    }

    @Test
    public void nextAndBackWrapAround() throws Exception {
        List<File> photos = saved(Color.RED, Color.GREEN, Color.BLUE);
        DetailActivity detail = open(photos.get(2));
        shown(detail);
        View toolbar = detail.findViewById(R.id.filterToolbar);
        // Opens the filter toolbar first, so the next step can show that browsing closes it.
        toolbarButton(detail, "Filter").performClick();
        TestSupport.settle(300);
        click(detail, R.id.btnBack);
        // Back from index 2 lands on index 1.
        assertShows(photos.get(1), detail);
        // browsing closes the filter toolbar
        TestSupport.settle(300);
        assertEquals(View.INVISIBLE, toolbar.getVisibility());
        click(detail, R.id.btnNext);
        assertShows(photos.get(2), detail);
        click(detail, R.id.btnNext);
        // Next from the last photo wraps to the first, and the following Back wraps from the first
        // to the last.
        assertShows(photos.get(0), detail);
        click(detail, R.id.btnBack);
        assertShows(photos.get(2), detail);
    }

    private static void answer(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // Runs the work the button click posted to the main thread, so the delete or cancel has
        // taken effect before the test checks the file.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void deleteAsksFirstThenShowsThePreviousPhoto() throws Exception {
        List<File> photos = saved(Color.RED, Color.GREEN, Color.BLUE);
        DetailActivity detail = open(photos.get(1));
        shown(detail);

        click(detail, R.id.btnDelete);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(detail.getString(R.string.confirm_delete_photo), shadowOf(ask).getMessage().toString());
        // Cancelling must close the dialog and leave the file in place.
        answer(ask, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(ask.isShowing());
        assertTrue(photos.get(1).exists());

        click(detail, R.id.btnDelete);
        answer(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertFalse(photos.get(1).exists());
        assertEquals(detail.getString(R.string.delete_success), ShadowToast.getTextOfLatestToast());
        // After deleting index 1, the viewer moves back to index 0 and stays open.
        assertShows(photos.get(0), detail);
        assertFalse(detail.isFinishing());
    }

    @Test
    public void deletingTheFirstWrapsToTheLastAndTheOnlyOneGoesHome() throws Exception {
        List<File> photos = saved(Color.RED, Color.GREEN, Color.BLUE);
        DetailActivity detail = open(photos.get(0));
        shown(detail);
        // Starting on photo 0: at left=2 two files remain and rest[1], the last, is shown; at
        // left=1 that one is deleted and rest[0] is shown; at left=0 the folder is empty and the
        // viewer goes home.
        for (int left = 2; left >= 0; left--) {
            click(detail, R.id.btnDelete);
            answer(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
            File[] rest = photos.get(0).getParentFile().listFiles();
            assertEquals(left, rest.length);
            if (left > 0) assertShows(rest[left - 1], detail);
        }
        // Once no photo is left, both arrows are hidden before the viewer goes home.
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.btnNext).getVisibility());
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.btnBack).getVisibility());
        assertWentHome(detail);
    }

    @Test
    public void shareOpensAChooserWithThePhoto() throws Exception {
        List<File> photos = saved(Color.RED, Color.GREEN);
        DetailActivity detail = open(photos.get(1));
        click(detail, R.id.btnShare);
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        // The chooser wraps a plain image send whose stream is the file URI of the photo being
        // viewed.
        assertEquals(Uri.fromFile(photos.get(1)), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /** Installs an app with an activity that takes shared text and images. */
    private void install(String packageName) throws Exception {
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // Registers the package and then an activity in it, so the viewer's check for whether the
        // package is installed succeeds.
        packages.installPackage(info);
        ComponentName share = new ComponentName(packageName, packageName + ".ShareActivity");
        packages.addActivityIfNotPresent(share);
        // The filter takes ACTION_SEND in the default category for text and images, so a send
        // Intent naming either type resolves to this activity.
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("text/plain");
        filter.addDataType("image/*");
        packages.addIntentFilterForActivity(share, filter);
    }

    @Test
    public void shareButtonsTargetTheirAppAndHideWhenItIsAbsent() throws Exception {
        // Only this one target package is installed, so of the three share containers checked
        // below, only its container is visible.
        install("com.facebook.orca");
        List<File> photos = saved(Color.RED, Color.GREEN);
        DetailActivity detail = open(photos.get(0));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.containerMessenger).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.containerInstagram).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.containerTwitter).getVisibility());

        click(detail, R.id.btnShareMessenger);
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The send Intent is pinned to the installed component, while the chooser still wraps it.
        assertEquals(new ComponentName("com.facebook.orca", "com.facebook.orca.ShareActivity"), send.getComponent());
        assertEquals(Uri.fromFile(photos.get(0)), send.getParcelableExtra(Intent.EXTRA_STREAM));

        // Facebook itself is not installed: the button stays and names the app to install
        click(detail, R.id.btnShareFB);
        // null here means tapping the button started nothing; it only showed the install prompt.
        assertNull(shadowOf(detail).getNextStartedActivity());
        assertEquals("Please install Facebook", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wallpaperSetsThePhotoAndSaysSo() throws Exception {
        List<File> photos = saved(Color.RED, Color.GREEN);
        DetailActivity detail = open(photos.get(1));
        click(detail, R.id.btnWallpaper);
        TestSupport.settle(50);
        // Reads back the system wallpaper bitmap the shadow recorded, after a short settle lets
        // the set finish.
        Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM);
        Bitmap photo = BitmapFactory.decodeFile(photos.get(1).getPath());
        assertEquals(photo.getWidth(), wallpaper.getWidth());
        assertEquals(photo.getHeight(), wallpaper.getHeight());
        // Compared exactly, since the wallpaper and this check both come from decoding the same
        // file.
        assertEquals(colorOf(photos.get(1)), wallpaper.getPixel(photo.getWidth() / 2, photo.getHeight() / 2));
        assertEquals("Wallpaper has been set", ShadowToast.getTextOfLatestToast());
    }

    /** Taps the filter of that name in the open filter toolbar. */
    private static void tapFilter(DetailActivity detail, String name) {
        // Only children the RecyclerView has laid out are searched, so a filter scrolled out of
        // view ends in "no filter".
        RecyclerView list = detail.findViewById(R.id.comboFilterTabId).findViewById(R.id.recyclerView);
        for (int i = 0; i < list.getChildCount(); i++) {
            View item = list.getChildAt(i);
            if (((TextView) item.findViewById(R.id.filter_text)).getText().toString().equals(name)) {
                item.findViewById(R.id.image_main).performClick();
                return;
            }
        }
        throw new AssertionError("no filter " + name);
    }

    @Test
    public void filterAppliesOverTheFileAndCloseShowsTheOriginal() throws Exception {
        List<File> photos = saved(Color.RED, Color.GREEN);
        File photo = photos.get(0);
        DetailActivity detail = open(photo);
        Bitmap before = shown(detail);
        View toolbar = detail.findViewById(R.id.filterToolbar);

        toolbarButton(detail, "Filter").performClick();
        // the unfiltered copy for close loads in the background meanwhile
        TestSupport.settle(1000);
        assertEquals(View.VISIBLE, toolbar.getVisibility());
        tapFilter(detail, "Warm");
        Bitmap filtered = shown(detail);
        // assertNotSame checks that a new bitmap object is shown; it does not compare pixels.
        assertNotSame(before, filtered);
        toolbar.findViewWithTag("close").performClick();
        TestSupport.settle(300);
        assertEquals(View.INVISIBLE, toolbar.getVisibility());
        Bitmap original = shown(detail);
        // Close puts the unfiltered copy back, and assertShows then checks it matches the file's
        // colour.
        assertNotSame(filtered, original);
        assertShows(photo, detail);

        // opening the filters again keeps the picture on screen usable
        toolbarButton(detail, "Filter").performClick();
        // Reopening the filters must not recycle the bitmap currently displayed.
        assertFalse(original.isRecycled());
        TestSupport.settle(300);
        tapFilter(detail, "Warm");
        Bitmap applied = shown(detail);
        // Zeroing the timestamp makes the later lastModified() > 0 check prove that apply rewrote
        // the file.
        photo.setLastModified(0);
        toolbar.findViewWithTag("apply").performClick();
        TestSupport.settle(300);
        assertEquals(View.INVISIBLE, toolbar.getVisibility());
        assertTrue(photo.lastModified() > 0);
        Bitmap written = BitmapFactory.decodeFile(photo.getPath());
        // The rewritten file has the filtered bitmap's size, and the filtered bitmap itself stays
        // on screen after apply.
        assertEquals(applied.getWidth(), written.getWidth());
        assertEquals(applied.getHeight(), written.getHeight());
        assertSame(applied, shown(detail));
    }

    @Test
    public void homeAndBackGoHome() throws Exception {
        List<File> photos = saved(Color.RED);
        DetailActivity home = open(photos.get(0));
        // The short settle gives any asynchronous loading a chance before the ad button's
        // visibility is checked.
        TestSupport.settle(100);
        // no ad ever loads, so the download-ad button stays hidden
        assertEquals(View.GONE, home.findViewById(R.id.btnShowTriggerAd).getVisibility());
        click(home, R.id.btnHome);
        assertWentHome(home);

        DetailActivity back = open(photos.get(0));
        View toolbar = back.findViewById(R.id.filterToolbar);
        toolbarButton(back, "Filter").performClick();
        TestSupport.settle(300);
        // the first Back closes the open filter toolbar, the second goes home
        KeyEvent press = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // Returning true means the activity consumed Back; here it only closes the toolbar and
        // starts nothing.
        assertTrue(back.onKeyDown(KeyEvent.KEYCODE_BACK, press));
        TestSupport.settle(300);
        assertEquals(View.INVISIBLE, toolbar.getVisibility());
        assertNull(shadowOf(back).getNextStartedActivity());
        assertFalse(back.isFinishing());
        // With the toolbar already closed, the same key press now leads home and finishes the
        // activity.
        assertTrue(back.onKeyDown(KeyEvent.KEYCODE_BACK, press));
        assertWentHome(back);
    }
}
