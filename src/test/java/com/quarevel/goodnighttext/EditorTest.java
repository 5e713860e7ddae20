/*
 * Robolectric tests that start MainActivity in editor mode on a generated 400×300 blue photo, then
 * act as a user would and check the results. Each test starts with open(), then clicks views,
 * sends touch events to the StickerView canvas or sends back-key events. It then checks the
 * canvas's stickers, which toolbars are visible, counters in the activity's settings, toasts,
 * dialogs and the intents the activity starts. setUp pauses the Choreographer, so layout and
 * animation run only when frames() or waitFor() move the main looper's clock; waitFor also sleeps
 * so work on other threads can finish. The geometry helpers at the end map sticker points through
 * each sticker's matrix, so checks compare screen positions.
 */
package com.quarevel.goodnighttext;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.quarevel.components.IconTextSmartTab;
import com.quarevel.network.ViewAnimations;
import com.quarevel.sticker.DrawableSticker;
import com.quarevel.sticker.OutlineSticker;
import com.quarevel.sticker.Sticker;
import com.quarevel.sticker.StickerIcon;
import com.quarevel.sticker.StickerView;
import com.quarevel.sticker.TextSticker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.function.BooleanSupplier;

/** The photo editor's jobs (PhotoStyle 3), each driven as a user runs it: buttons, the canvas, the back key. */
@RunWith(RobolectricTestRunner.class)
public class EditorTest {

    /**
     * Label of the first row in an unlocked message-store list while more messages can still be
     * unlocked; one test checks that it goes away once nothing is left.
     */
    private static final String MORE = "Click here to download more ...";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept so a test can drive the lifecycle itself, as the loading-dialog test does with pause,
     * stop and destroy.
     */
    private ActivityController<MainActivity> controller;
    /**
     * Both are set by open(); canvas is looked up only after the frames have run.
     */
    private MainActivity main;
    private StickerView canvas;

    /**
     * Runs before open() builds the activity, so no frame runs unless a test asks for one.
     */
    @Before
    public void setUp() {
        // The unlock overlay pulses its video button for ever; frames then run only when the clock moves.
        ShadowChoreographer.setPaused(true);
    }

    @After
    public void tearDown() {
        // Shared cleanup from TestSupport, run after every test.
        TestSupport.tearDown();
    }

    @Test
    public void editorOpensOnThePhotoFittedWithItsActionBar() throws Exception {
        open();
        // The action bar's buttons are the children of the first child of defaultToolbar, each
        // tagged with its title; button() finds them by that same tag.
        ViewGroup bar = (ViewGroup) ((ViewGroup) main.findViewById(R.id.defaultToolbar)).getChildAt(0);
        List<Object> titles = new ArrayList<>();
        for (int i = 0; i < bar.getChildCount(); i++) titles.add(bar.getChildAt(i).getTag());
        assertEquals(Arrays.asList("Blur", "Crop", "Sticker", "Photo", "Text", "Filter", "Effect"), titles);

        // The photo is held by a separate background sticker, which is not counted by
        // getStickerCount (still 0 below).
        DrawableSticker background = canvas.getBackgroundSticker();
        Bitmap shown = ((BitmapDrawable) background.getDrawable()).getBitmap();
        assertEquals(400, shown.getWidth());
        assertEquals(300, shown.getHeight());
        // Centre pixel of the 400×300 photo, so the photo is not cropped or recoloured.
        assertEquals(Color.BLUE, shown.getPixel(200, 150));
        // the whole photo on the canvas: as wide as the view, inside its height
        RectF shownAt = new RectF(0, 0, 400, 300);
        background.getMatrix().mapRect(shownAt);
        assertEquals(0, shownAt.left, 0.5);
        assertEquals(canvas.getWidth(), shownAt.right, 0.5);
        // Fitting 400 wide to the canvas width and getting 240 tall means the canvas is 320 wide:
        // scale 320/400 = 0.8, and 300 × 0.8 = 240.
        assertEquals(240, shownAt.height(), 0.5);
        assertTrue(shownAt.top >= 0 && shownAt.bottom <= canvas.getHeight());
        assertEquals(0, canvas.getStickerCount());
    }

    @Test
    public void textDoneAddsACentredStickerInThePickedColour() throws Exception {
        open();
        button("Text").performClick();
        // Lets the toolbar's show animation and any posted setup run before visibility is checked.
        frames();
        assertEquals(View.VISIBLE, main.findViewById(R.id.editTextToolbar).getVisibility());
        RecyclerView colours = main.findViewById(R.id.add_text_color_picker_recycler_view);
        // The swatch list holds exactly the colours of the basic_color_list resource, in the same
        // order.
        List<Integer> basic = ViewAnimations.loadColors(app, R.array.basic_color_list);
        assertEquals(basic.size(), colours.getAdapter().getItemCount());
        // A click on the third swatch (index 2) sets the field's text colour at once, before any
        // text is entered.
        colours.getChildAt(2).performClick();
        EditText field = main.findViewById(R.id.add_text_edit_text);
        assertEquals((int) basic.get(2), field.getCurrentTextColor());
        field.setText("Hello");
        main.findViewById(R.id.add_text_done_tv).performClick();
        frames();

        assertEquals(1, canvas.getStickerCount());
        TextSticker text = (TextSticker) canvas.getStickerAt(0);
        assertEquals("Hello", text.getText());
        // The sticker keeps the colour the field showed, read through reflection because
        // TextSticker's field is private.
        assertEquals((int) basic.get(2), textColor(text));
        // scaled about its whole-pixel centre, so an odd width puts it a little off
        assertArrayEquals(imageCentre(), centre(text), 3f);
        assertSame(text, canvas.getCurrentSticker());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.editTextToolbar).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.textToolbar).getVisibility());
    }

    @Test
    public void textCloseEmptyDoubleTapAndEditIcon() throws Exception {
        open();
        EditText field = main.findViewById(R.id.add_text_edit_text);
        button("Text").performClick();
        frames();
        field.setText("Lost");
        // Close throws away the typed text and adds no sticker.
        main.findViewById(R.id.add_text_close_tv).performClick();
        frames();
        assertEquals(0, canvas.getStickerCount());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.editTextToolbar).getVisibility());

        // an empty text gives the default text
        button("Text").performClick();
        frames();
        // Reopening starts with an empty field; the closed session's text is not kept.
        assertEquals("", field.getText().toString());
        main.findViewById(R.id.add_text_done_tv).performClick();
        frames();
        TextSticker text = (TextSticker) canvas.getStickerAt(0);
        assertEquals(main.getString(R.string.default_edit_text), text.getText());

        // a double tap reopens the editor, and Done changes that sticker
        float[] c = centre(text);
        tap(c[0], c[1]);
        tap(c[0], c[1]);
        frames();
        assertEquals(View.VISIBLE, main.findViewById(R.id.editTextToolbar).getVisibility());
        // a tap on the panel's empty part stays on the panel: the sticker keeps its selection
        ViewGroup group = main.findViewById(R.id.maingroup);
        // Down and up 5 px in from the panel group's bottom-left corner, with event time 0.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
            group.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 5, group.getHeight() - 5, 0));
        assertSame(text, canvas.getCurrentSticker());
        field.setText("Sleep tight");
        main.findViewById(R.id.add_text_done_tv).performClick();
        frames();
        // Done after a double tap edits the same sticker object in place rather than adding a
        // second one.
        assertEquals(1, canvas.getStickerCount());
        assertEquals("Sleep tight", text.getText());

        // so does its edit icon
        StickerIcon edit = icon(1);
        tap(edit.getX(), edit.getY());
        frames();
        assertEquals(View.VISIBLE, main.findViewById(R.id.editTextToolbar).getVisibility());
        assertEquals("Sleep tight", field.getText().toString());
        field.setText("Moon");
        main.findViewById(R.id.add_text_done_tv).performClick();
        // No frames() here: Done updates the sticker at once.
        assertEquals(1, canvas.getStickerCount());
        assertEquals("Moon", text.getText());
    }

    @Test
    public void storeMessageGoesIntoTheTextField() throws Exception {
        open();
        button("Text").performClick();
        // The store button inside the text editor opens the message store group over it.
        main.findViewById(R.id.add_text_store).performClick();
        frames();
        assertEquals(View.VISIBLE, main.findViewById(R.id.message_store_group).getVisibility());
        IconTextSmartTab store = main.findViewById(R.id.message_store_tab);
        SmartTabLayout tabs = store.getTabViews();
        assertEquals("Good Night", tabText(tabs, 0));
        assertEquals("Sweet Dreams", tabText(tabs, 1));
        assertEquals(View.GONE, tabs.getTabAt(0).findViewById(R.id.image_lock).getVisibility());
        // Only the second tab shows a lock icon; that tab's page is empty until unlocked (see the
        // last check).
        assertEquals(View.VISIBLE, tabs.getTabAt(1).findViewById(R.id.image_lock).getVisibility());

        RecyclerView open = page(store, 0);
        // Row 0 of an unlocked store is the add-more row; the messages start at row 1.
        assertEquals(MORE, rowText(open, 0));
        assertEquals("Good night, sleep well.", rowText(open, 1));
        // Picking a message copies its text into the field, closes the store and goes back to the
        // text editor.
        rowView(open, 1).performClick();
        frames();
        assertEquals("Good night, sleep well.", ((EditText) main.findViewById(R.id.add_text_edit_text)).getText().toString());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.message_store_group).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.editTextToolbar).getVisibility());
        assertEquals(0, page(store, 1).getAdapter().getItemCount());
    }

    @Test
    public void storeUnlocksMoreAndLockedMessagesByVideo() throws Exception {
        open();
        button("Text").performClick();
        main.findViewById(R.id.add_text_store).performClick();
        frames();
        IconTextSmartTab store = main.findViewById(R.id.message_store_tab);

        // the next 20 (here the last two) are offered, and the video adds them
        rowView(page(store, 0), 0).performClick();
        frames();
        RecyclerView offer = main.mediaDialog.getHolderView().findViewById(R.id.recyclerView);
        assertEquals(2, offer.getAdapter().getItemCount());
        assertEquals("Have a restful night.", rowText(offer, 0));
        watchVideo();
        RecyclerView open = page(store, 0);
        assertFalse(texts(open).contains(MORE));
        assertTrue(texts(open).contains("Sleep well and wake up happy."));
        // The unlock count is stored under "MessageStore" followed directly by the tab title, with
        // no separator.
        assertEquals(12, main.getSettings().getInt("MessageStoreGood Night"));

        // a locked store previews its first 25 messages and opens all 25 after the video
        store.getTabViews().getTabAt(1).performClick();
        frames();
        offer = main.mediaDialog.getHolderView().findViewById(R.id.recyclerView);
        assertEquals(25, offer.getAdapter().getItemCount());
        assertEquals("Sweet dreams, message 1.", rowText(offer, 0));
        watchVideo();
        // After the video the tab loses its lock icon, and its page has the add-more row first,
        // like the free store.
        assertEquals(View.GONE, store.getTabViews().getTabAt(1).findViewById(R.id.image_lock).getVisibility());
        RecyclerView unlocked = page(store, 1);
        assertEquals(MORE, rowText(unlocked, 0));
        assertEquals("Sweet dreams, message 1.", rowText(unlocked, 1));
        // The locked store's counter becomes 25, the number of messages it previewed.
        assertEquals(25, main.getSettings().getInt("MessageStoreSweet Dreams"));
    }

    @Test
    public void stickerTapAddsThatSticker() throws Exception {
        open();
        button("Sticker").performClick();
        frames();
        View toolbar = main.findViewById(R.id.stickerToolbar);
        assertEquals(View.VISIBLE, toolbar.getVisibility());
        // The sticker toolbar's tab strip is found by its tag; every tab has a text view and a
        // lock icon.
        SmartTabLayout tabs = (SmartTabLayout) toolbar.findViewWithTag("viewpagertab");
        assertEquals("Moon", ((TextView) tabs.getTabAt(0).findViewById(R.id.custom_tab_text)).getText().toString());
        assertEquals("Hearts", ((TextView) tabs.getTabAt(1).findViewById(R.id.custom_tab_text)).getText().toString());
        assertEquals(View.VISIBLE, tabs.getTabAt(1).findViewById(R.id.image_lock).getVisibility());
        GridView moon = grid(0);
        // two free stickers between add-more tiles
        assertEquals(4, moon.getCount());
        // Grid items are asset URLs, so tests can check which image each tile shows.
        assertEquals("file:///android_asset/Shape/btn_addmore.png", moon.getItemAtPosition(0));
        assertEquals("file:///android_asset/Sticker/Moon/Moon01.png", moon.getItemAtPosition(1));

        Sticker sticker = addSticker(moon, 1);
        // Pixel (5, 5) of the added sticker matches the same pixel of the decoded asset, so the
        // sticker shows that file.
        assertEquals(assetColor("Sticker/Moon/Moon01.png"),
                ((BitmapDrawable) sticker.getDrawable()).getBitmap().getPixel(5, 5));
        // New image stickers are placed at the centre of the photo as shown, within half a pixel.
        assertArrayEquals(imageCentre(), centre(sticker), 0.5f);
    }

    @Test
    public void stickerAddMoreAndLockedFolderUnlockByVideo() throws Exception {
        open();
        button("Sticker").performClick();
        frames();
        GridView moon = grid(0);
        // Position 0 is an add-more tile; a click on it offers the folder's next locked sticker
        // instead of adding one.
        moon.performItemClick(moon.getChildAt(0), 0, 0);
        frames();
        GridView offer = main.mediaDialog.getHolderView().findViewById(R.id.gridview);
        assertEquals(1, offer.getCount());
        assertEquals("file:///android_asset/Sticker/Moon/Moon03.png", offer.getItemAtPosition(0));
        watchVideo();
        assertEquals(3, grid(0).getCount());
        assertEquals("file:///android_asset/Sticker/Moon/Moon03.png", grid(0).getItemAtPosition(2));
        // Sticker counters are stored under "Sticker" followed by the folder name.
        assertEquals(3, main.getSettings().getInt("StickerMoon"));

        SmartTabLayout tabs = (SmartTabLayout) main.findViewById(R.id.stickerToolbar).findViewWithTag("viewpagertab");
        // A locked folder's grid is empty until its video is watched.
        assertEquals(0, grid(1).getCount());
        tabs.getTabAt(1).performClick();
        frames();
        assertEquals(3, ((GridView) main.mediaDialog.getHolderView().findViewById(R.id.gridview)).getCount());
        watchVideo();
        assertEquals(View.GONE, tabs.getTabAt(1).findViewById(R.id.image_lock).getVisibility());
        assertEquals(3, grid(1).getCount());
        // The Hearts counter is 25 although its grid holds three stickers.
        assertEquals(25, main.getSettings().getInt("StickerHearts"));
    }

    @Test
    public void photoButtonAddsABorderedPhotoSticker() throws Exception {
        open();
        // A 60×40 red image that TestSupport.pick returns as the user's choice once the Photo
        // button has asked for one.
        File picked = TestSupport.photo(new File(app.getCacheDir(), "picked.png"), 60, 40, Color.RED);
        button("Photo").performClick();
        TestSupport.pick(main, picked);
        frames();
        assertEquals(1, canvas.getStickerCount());
        OutlineSticker sticker = (OutlineSticker) canvas.getStickerAt(0);
        // (30, 20) is the centre of the 60×40 picture; a photo sticker also has a border wider
        // than zero.
        assertEquals(Color.RED, ((BitmapDrawable) sticker.getDrawable()).getBitmap().getPixel(30, 20));
        assertTrue(sticker.getBorderWidth() > 0);
        assertSame(sticker, canvas.getCurrentSticker());
        assertArrayEquals(imageCentre(), centre(sticker), 0.5f);
        // A photo sticker opens its own toolbar, not the one for image stickers.
        assertEquals(View.VISIBLE, main.findViewById(R.id.userStickerToolbar).getVisibility());
    }

    @Test
    public void imageStickerToolbarAndCornerIcons() throws Exception {
        open();
        button("Sticker").performClick();
        frames();
        Sticker first = addSticker(grid(0), 1);
        Sticker second = addSticker(grid(0), 2);
        // Stickers are kept bottom to top, so the one added last is at index 1 and gets touches
        // first.
        assertSame(second, canvas.getStickerAt(1));

        // drag the top one aside
        float[] c = centre(second);
        // Down on the top sticker, a move by (60, 40), then up; its centre follows by exactly that
        // offset.
        touch(MotionEvent.ACTION_DOWN, c[0], c[1]);
        touch(MotionEvent.ACTION_MOVE, c[0] + 60, c[1] + 40);
        touch(MotionEvent.ACTION_UP, c[0] + 60, c[1] + 40);
        assertArrayEquals(new float[]{c[0] + 60, c[1] + 40}, centre(second), 0.5f);

        // a tap selects the one below and opens its toolbar
        tap(c[0], c[1]);
        frames();
        assertSame(first, canvas.getCurrentSticker());
        View toolbar = main.findViewById(R.id.imageToolbar);
        assertEquals(View.VISIBLE, toolbar.getVisibility());
        SeekBar opacity = main.findViewById(R.id.seekBarOpacity);
        // Down and up at the seek bar's midpoint sets progress to about half; the sticker's alpha
        // then equals the progress, on a 0–255 scale.
        long t = SystemClock.uptimeMillis();
        opacity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, opacity.getWidth() / 2f, opacity.getHeight() / 2f, 0));
        opacity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, opacity.getWidth() / 2f, opacity.getHeight() / 2f, 0));
        assertTrue(opacity.getProgress() > 0 && opacity.getProgress() < 255);
        assertEquals(opacity.getProgress(), first.getAlpha());
        toolbarButton("Flip H").performClick();
        toolbarButton("Flip V").performClick();
        assertTrue(first.isFlippedH() && first.isFlippedV());
        // Screen corners taken before and after one click on Rotate.
        float[] before = corners(first);
        toolbarButton("Rotate").performClick();
        float[] after = corners(first);
        // a quarter turn about the centre takes the top-left corner to where the top-right was
        assertEquals(before[2], after[0], 0.5);
        assertEquals(before[3], after[1], 0.5);
        toolbarButton("Front").performClick();
        // Front moves the selected sticker to the top of the stack, index 1 of 2.
        assertSame(first, canvas.getStickerAt(1));

        // corner icons: scale (bottom right) doubles it, rotate (bottom left) turns it, flip, delete
        float width = length(corners(first), 0, 2);
        StickerIcon scale = icon(3);
        float[] mid = centre(first);
        touch(MotionEvent.ACTION_DOWN, scale.getX(), scale.getY());
        // The target is the centre reflected through the icon: with the icon at mid + d, the
        // finger ends at mid + 2d, twice as far from the centre.
        touch(MotionEvent.ACTION_MOVE, 2 * scale.getX() - mid[0], 2 * scale.getY() - mid[1]);
        touch(MotionEvent.ACTION_UP, 2 * scale.getX() - mid[0], 2 * scale.getY() - mid[1]);
        assertEquals(2 * width, length(corners(first), 0, 2), 0.5);
        assertArrayEquals(mid, centre(first), 0.5f);

        // Rotation before the drag; only the change is checked, so any earlier rotation and the
        // flips cancel out.
        float turned = angle(first);
        StickerIcon rotate = icon(2);
        touch(MotionEvent.ACTION_DOWN, rotate.getX(), rotate.getY());
        // to the point opposite the centre: half a turn
        touch(MotionEvent.ACTION_MOVE, 2 * mid[0] - rotate.getX(), 2 * mid[1] - rotate.getY());
        touch(MotionEvent.ACTION_UP, 2 * mid[0] - rotate.getX(), 2 * mid[1] - rotate.getY());
        // Folds the change into the range −180 to 180: a change of 180 gives (180 + 540) % 360 −
        // 180 = −180, and −180 gives (−180 + 540) % 360 − 180 = −180; both have absolute value
        // 180.
        assertEquals(180, Math.abs(((angle(first) - turned) % 360 + 540) % 360 - 180), 0.5);

        StickerIcon flip = icon(1);
        // On an image sticker the top-right icon toggles the horizontal flip, which the toolbar
        // had set.
        tap(flip.getX(), flip.getY());
        assertFalse(first.isFlippedH());

        StickerIcon delete = icon(0);
        // The delete icon removes the selected sticker, leaves nothing selected and hides its
        // toolbar; the other sticker drops to index 0.
        tap(delete.getX(), delete.getY());
        frames();
        assertEquals(1, canvas.getStickerCount());
        assertSame(second, canvas.getStickerAt(0));
        assertNull(canvas.getCurrentSticker());
        assertEquals(View.INVISIBLE, toolbar.getVisibility());
    }

    @Test
    public void saveAsksForStorageThenWritesTheCanvasAndOpensTheViewer() throws Exception {
        open();
        // The folder where saved pictures go; it must still be empty after the denied attempts.
        File folder = new File(Environment.getExternalStorageDirectory(), "HappySunNightPhoto");
        Button save = topButton("Save");
        save.performClick();
        // Save shows an explanation dialog before any system permission request.
        AlertDialog rationale = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.access_media_save_permissions_msg), shadowOf(rationale).getMessage().toString());
        // Declining that dialog shows the denied toast and requests no permission.
        rationale.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        frames();
        assertEquals(main.getString(R.string.media_access_denied_msg), ShadowToast.getTextOfLatestToast());

        save.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        frames();
        // Accepting it requests write storage with request code 3, the code the results below are
        // sent back with.
        assertEquals(3, shadowOf(main).getLastRequestedPermission().requestCode);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Clears the last toast so the next check sees only the one caused by the denial result.
        ShadowToast.reset();
        main.onRequestPermissionsResult(3, storage, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(main.getString(R.string.media_access_denied_msg), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        assertTrue(!folder.exists() || folder.list().length == 0);

        // Permissions are granted in the shadow application before the granted result is sent, so
        // any permission check the activity makes also passes.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main.onRequestPermissionsResult(3, storage, new int[]{PackageManager.PERMISSION_GRANTED});
        // The write finishes off the main thread; the activity finishes only after saving and
        // starting the viewer, so that is what the test waits for.
        waitFor(main::isFinishing);
        File[] saved = folder.listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().matches("CTJ.*\\.jpg"));
        byte[] head = new byte[2];
        try (java.io.FileInputStream in = new java.io.FileInputStream(saved[0])) {
            assertEquals(2, in.read(head));
        }
        // FF D8 is the start-of-image marker every JPEG file begins with.
        assertArrayEquals(new byte[]{(byte) 0xFF, (byte) 0xD8}, head);
        // the canvas at the photo's own size
        Bitmap jpeg = BitmapFactory.decodeFile(saved[0].getPath());
        // The file has the photo's size, 400×300, not the 320×240 it takes on screen.
        assertEquals(400, jpeg.getWidth());
        assertEquals(300, jpeg.getHeight());
        Intent viewer = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), viewer.getComponent().getClassName());
        // The viewer gets the saved file's absolute path under the "ImagePath" extra.
        assertEquals(saved[0].getAbsolutePath(), viewer.getStringExtra("ImagePath"));
    }

    @Test
    public void backClosesTheToolbarThenTwoQuickBacksLeave() throws Exception {
        open();
        button("Text").performClick();
        frames();
        // With a toolbar open, back only closes it and shows no toast.
        back();
        frames();
        assertEquals(View.INVISIBLE, main.findViewById(R.id.editTextToolbar).getVisibility());
        assertNull(ShadowToast.getLatestToast());

        back();
        // With nothing open, the first back only warns that another press is needed.
        assertEquals(main.getString(R.string.press_again_to_exit), ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
        // 1300 ms later is too late to exit, so this press starts the wait again; 1100 ms after it
        // is soon enough, so the window lies between those two lengths.
        back();
        assertFalse(main.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        back();
        assertTrue(main.isFinishing());
        // Leaving goes to HomeActivity with GoHome set, checked by assertHome.
        assertHome(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void backButtonDialogCancelsSavesOrDiscards() throws Exception {
        open();
        topButton("Back").performClick();
        // The top Back button shows the media dialog with cancel, save and discard choices.
        assertTrue(main.mediaDialog.isShowing());
        main.mediaDialog.findViewById(R.id.dlg_cancel).performClick();
        frames();
        assertFalse(main.isFinishing());
        // Cancel keeps the editor open and starts nothing.
        assertNull(shadowOf(main).getNextStartedActivity());

        topButton("Back").performClick();
        // Save takes the same path as the Save button, starting with the storage explanation
        // dialog.
        main.mediaDialog.findViewById(R.id.dlg_save).performClick();
        // saving asks for storage first
        assertEquals(main.getString(R.string.access_media_save_permissions_msg),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        topButton("Back").performClick();
        // Discard leaves at once without saving and goes home.
        main.mediaDialog.findViewById(R.id.dlg_discard).performClick();
        assertTrue(main.isFinishing());
        assertHome(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void leavingWhileLoadingClosesTheDialogAndStopsItsTimer() throws Exception {
        open();
        main.showLoadingDialog(false);
        // Kept in local variables so the checks after destroy look at these same objects, whatever
        // the activity does to its fields.
        Dialog loading = main.loadingDialog;
        Timer timer = main.loadingTimer;
        assertTrue(loading.isShowing());
        // Destroying the activity must dismiss the loading dialog and cancel its timer.
        controller.pause().stop().destroy();
        assertFalse(loading.isShowing());
        // a cancelled timer takes no more tasks
        assertThrows(IllegalStateException.class, () -> timer.schedule(new TimerTask() {
            public void run() {
            }
        }, 0));
    }

    // ---- steps ----

    private void open() throws Exception {
        // Writes a 400×300 solid blue image to the cache folder; every size the tests check comes
        // from these numbers.
        File photo = TestSupport.photo(new File(app.getCacheDir(), "photo.png"), 400, 300, Color.BLUE);
        Intent intent = new Intent(app, MainActivity.class);
        // PhotoStyle 3 opens the editor, and SelectedImages names the photo it edits.
        intent.putExtra("PhotoStyle", 3);
        intent.putExtra("SelectedImages", new String[]{photo.getAbsolutePath()});
        // setup() takes the activity through create, start and resume, so it is visible when the
        // test begins.
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        main = controller.get();
        // Runs the editor's delayed setup; the canvas and background sticker are checked only
        // after this.
        frames();
        canvas = main.findViewById(R.id.sticker_view);
    }

    /** A second of frames: layouts, animations and the editor's delayed setup run. */
    private static void frames() {
        // Sixty steps of 20 ms move the paused clock 1200 ms and run whatever falls due in each
        // step.
        for (int i = 0; i < 60; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** Frames until the condition holds: a pending layout holds back the posts of other threads until a frame. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Checks the condition before each round, so it returns at once if the condition already
        // holds; the real-time limit is 10 s.
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); Thread.sleep(10)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            // Sleeping 10 ms lets other threads post their results, and the 20 ms step then runs
            // those posts on the main looper.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /**
     * Searches the whole default toolbar for the view tagged with that title.
     */
    private View button(String title) {
        return main.findViewById(R.id.defaultToolbar).findViewWithTag(title);
    }

    /**
     * Only direct children of the top bar are searched, matched by their button text; a missing
     * label fails with that label.
     */
    private Button topButton(String text) {
        ViewGroup top = main.findViewById(R.id.topBar);
        for (int i = 0; i < top.getChildCount(); i++) {
            View v = top.getChildAt(i);
            if (v instanceof Button && text.equals(((Button) v).getText().toString())) return (Button) v;
        }
        throw new AssertionError(text);
    }

    private Button toolbarButton(String text) {
        // Buttons are matched by label in the second child of imageToolbar.
        ViewGroup row = (ViewGroup) ((ViewGroup) main.findViewById(R.id.imageToolbar)).getChildAt(1);
        for (int i = 0; i < row.getChildCount(); i++) {
            if (text.equals(((Button) row.getChildAt(i)).getText().toString())) return (Button) row.getChildAt(i);
        }
        throw new AssertionError(text);
    }

    private void back() {
        // Only a key-down is sent; the checks after each call show that is enough for the activity
        // to handle back.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    private static void assertHome(Intent intent) {
        assertEquals(HomeActivity.class.getName(), intent.getComponent().getClassName());
        // A missing extra reads as false, so the intent must set GoHome.
        assertTrue(intent.getBooleanExtra("GoHome", false));
    }

    private void watchVideo() {
        // The reward button is found by its tag in the dialog's holder view; afterwards the
        // activity must have cleared mediaDialog to null.
        main.mediaDialog.getHolderView().findViewWithTag("videoReward").performClick();
        frames();
        assertNull(main.mediaDialog);
    }

    private void touch(int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // Down time and event time are the same uptime value, and the event is recycled once
        // dispatched.
        MotionEvent event = MotionEvent.obtain(t, t, action, x, y, 0);
        canvas.dispatchTouchEvent(event);
        event.recycle();
    }

    private void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    /** The icon at that corner (0 TL, 1 TR, 2 BL, 3 BR), placed as the screen draws it. */
    private StickerIcon icon(int position) {
        // Draws the canvas into an offscreen bitmap first, because icon positions are set while
        // the selected sticker's icons are drawn.
        canvas.draw(new Canvas(Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888)));
        for (StickerIcon icon : canvas.getIcons()) if (icon.getPosition() == position) return icon;
        throw new AssertionError(position);
    }

    private Sticker addSticker(GridView grid, int position) throws InterruptedException {
        int count = canvas.getStickerCount();
        // Passes the tile view at that position, with the position also used as the item id, as a
        // tap on that tile would.
        grid.performItemClick(grid.getChildAt(position), position, position);
        // The sticker is added only after its image loads, so the test waits until the count goes
        // up by one; the new sticker is on top, at the old count.
        waitFor(() -> canvas.getStickerCount() == count + 1);
        return canvas.getStickerAt(count);
    }

    private GridView grid(int folder) {
        // Each folder's grid is tagged "StickerTab" followed by its tab index.
        return (GridView) main.findViewById(R.id.stickerToolbar).findViewWithTag("StickerTab" + folder);
    }

    private static RecyclerView page(IconTextSmartTab tab, int position) {
        // Each store tab's fragment page has a RecyclerView as its root view.
        return (RecyclerView) ((FragmentPagerItemAdapter) tab.getViewPager().getAdapter()).getPage(position).getView();
    }

    private static View rowView(RecyclerView list, int row) {
        // An exact 320×2000 layout makes the list bind enough rows for the view-holder lookup to
        // find each row the tests ask for.
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 2000);
        return list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.store_messaage_text_view);
    }

    private static String rowText(RecyclerView list, int row) {
        return ((TextView) rowView(list, row)).getText().toString();
    }

    private static List<String> texts(RecyclerView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) texts.add(rowText(list, i));
        return texts;
    }

    private static String tabText(SmartTabLayout tabs, int position) {
        return ((TextView) tabs.getTabAt(position).findViewById(R.id.custom_tab_text)).getText().toString();
    }

    private float[] imageCentre() {
        // Maps the photo's bounds through the background matrix; for the 400×300 photo that is the
        // 320×240 area it fills on screen.
        RectF shown = new RectF(0, 0, canvas.getBackgroundSticker().getWidth(), canvas.getBackgroundSticker().getHeight());
        canvas.getBackgroundSticker().getMatrix().mapRect(shown);
        return new float[]{shown.centerX(), shown.centerY()};
    }

    private static float[] centre(Sticker sticker) {
        // The sticker's own midpoint, mapped to screen coordinates by its matrix.
        float[] point = {sticker.getWidth() / 2f, sticker.getHeight() / 2f};
        sticker.getMatrix().mapPoints(point);
        return point;
    }

    private static float[] corners(Sticker sticker) {
        float[] points = new float[8];
        // getCorners fills the unmapped corners, then mapCorners writes the mapped points back
        // into the same array, using a copy as the source.
        sticker.getCorners(points);
        sticker.mapCorners(points, points.clone());
        return points;
    }

    private static float length(float[] p, int a, int b) {
        // a and b are corner indices, so each corner's x and y sit at 2a and 2a + 1.
        return (float) Math.hypot(p[2 * b] - p[2 * a], p[2 * b + 1] - p[2 * a + 1]);
    }

    private static float angle(Sticker sticker) {
        float[] m = new float[9];
        sticker.getMatrix().getValues(m);
        // For rotation θ and scale s, MSCALE_X is s·cos θ and MSKEW_Y is s·sin θ, so the scale
        // cancels: scale 2 turned 90° gives atan2(2, 0) = 90.
        return (float) Math.toDegrees(Math.atan2(m[Matrix.MSKEW_Y], m[Matrix.MSCALE_X]));
    }

    private static int textColor(TextSticker text) throws Exception {
        // Reads the colour TextSticker stores, which is in a private field.
        Field field = TextSticker.class.getDeclaredField("textColor");
        field.setAccessible(true);
        return field.getInt(text);
    }

    private int assetColor(String asset) throws Exception {
        // Same pixel (5, 5) that stickerTapAddsThatSticker reads from the sticker's bitmap.
        return BitmapFactory.decodeStream(app.getAssets().open(asset)).getPixel(5, 5);
    }
}
