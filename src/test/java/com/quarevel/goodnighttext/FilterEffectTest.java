/*
 * Robolectric tests open the photo editor in style 3 on a generated red photo and drive its filter
 * and effect toolbars. They press action-bar buttons by tag, tap list cells by their label, then
 * compare drawables by identity: the background sticker's current drawable against the photo it
 * keeps in getFilterDrawable, which separates preview, restore, apply and close. Locked entries go
 * through the media dialog by way of unlock before they take effect. Each test builds its own
 * editor with openEditor. Images are compared by the centre pixel of a decoded asset against the
 * bitmap a cell or sticker shows.
 */
package com.quarevel.goodnighttext;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.quarevel.components.ComboFilter;
import com.quarevel.puzzle.StickerPack;
import com.quarevel.sticker.DrawableSticker;
import com.quarevel.sticker.Sticker;
import com.quarevel.sticker.StickerView;

import jp.co.cyberagent.android.gpuimage.GPUImageBrightnessFilter;

import org.imagefilter.FilterTools;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Filter and effect toolbars of the editor (PhotoStyle 3), driven through the action bar. */
@RunWith(RobolectricTestRunner.class)
public class FilterEffectTest {
    /**
     * Holds the generated photo for each test; JUnit deletes the folder after every test.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void tearDown() {
        // Shared cleanup lives in TestSupport so both test classes reset the same state between
        // tests.
        TestSupport.tearDown();
    }

    // ---- filter tab ----

    @Test
    public void filterTabPreviewsOnTheBackgroundNormalRestoresApplyKeepsCloseRestores() throws Exception {
        MainActivity main = openEditor();
        // The background sticker object is captured once; the checks below assume only its
        // drawable changes while the sticker itself stays.
        DrawableSticker background = main.getStickerView().getBackgroundSticker();
        // The unfiltered drawable; later checks compare against it by identity, so matching pixels
        // alone would not pass them.
        Drawable photo = background.getDrawable();
        action(main, "Filter").performClick();
        // Advances the paused main looper by 500 ms so work posted by the click runs before the
        // toolbar views are looked up.
        idle(500);
        ComboFilter toolbar = main.findViewById(R.id.filterToolbar);
        // The lookup goes through the combo tab first because the advanced tab also has a child
        // with the recyclerView id.
        RecyclerView list = main.findViewById(R.id.comboFilterTabId).findViewById(R.id.recyclerView);

        // The tab lists filter_list_name in order, each with its ImageFilter thumbnail.
        String[] names = main.getResources().getStringArray(R.array.filter_list_name);
        // The count comes from the adapter, while the label loop below covers only the rows
        // currently attached as children.
        assertEquals(names.length, list.getAdapter().getItemCount());
        for (int i = 0; i < list.getChildCount(); i++) assertEquals(names[i], label(list.getChildAt(i)));
        // Thumbnails are matched by the centre pixel of the decoded asset against the centre pixel
        // of the cell's bitmap.
        assertEquals(assetColor("ImageFilter/Warm.jpg"), thumbColor(item(list, "Warm")));
        assertEquals(assetColor("ImageFilter/Filter00.png"), thumbColor(item(list, "Normal")));

        // A tap previews on the background and keeps the photo for restoring; a second filter
        // replaces the preview, not the kept photo.
        tap(list, "Warm");
        // After a tap the sticker shows a new preview drawable while getFilterDrawable keeps the
        // original photo for restoring.
        Drawable warm = background.getDrawable();
        assertNotSame(photo, warm);
        assertSame(photo, background.getFilterDrawable());
        assertSamePixels(bitmap(photo), bitmap(warm));
        tap(list, "Cool");
        assertNotSame(warm, background.getDrawable());
        assertSame(photo, background.getFilterDrawable());

        // Normal restores the photo.
        tap(list, "Normal");
        // Normal puts back the very photo object and clears the kept drawable to null.
        assertSame(photo, background.getDrawable());
        assertNull(background.getFilterDrawable());

        // Apply keeps the preview and hides the toolbar.
        tap(list, "Warm");
        Drawable applied = background.getDrawable();
        // Toolbar buttons are found by view tag rather than id.
        toolbar.findViewWithTag("apply").performClick();
        idle(500);
        // Apply hides the toolbar with INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, toolbar.getVisibility());
        assertSame(applied, background.getDrawable());

        // Next time, close drops the new preview and leaves the applied filter.
        action(main, "Filter").performClick();
        idle(500);
        assertEquals(View.VISIBLE, toolbar.getVisibility());
        tap(list, "Cool");
        assertNotSame(applied, background.getDrawable());
        // Close drops the Cool preview and brings back the drawable that was current when the
        // toolbar was reopened, which is the applied Warm one, not the original photo.
        toolbar.findViewWithTag("close").performClick();
        idle(500);
        assertEquals(View.INVISIBLE, toolbar.getVisibility());
        assertSame(applied, background.getDrawable());
    }

    /**
     * Hudson is locked and Fade is not; unlocking stores the unlock in settings and applies the
     * filter without a second tap.
     */
    @Test
    public void lockedFilterUnlocksThroughItsOverlayAndIsThenApplied() throws Exception {
        MainActivity main = openEditor();
        DrawableSticker background = main.getStickerView().getBackgroundSticker();
        Drawable photo = background.getDrawable();
        action(main, "Filter").performClick();
        idle(500);
        RecyclerView list = main.findViewById(R.id.comboFilterTabId).findViewById(R.id.recyclerView);
        View hudson = item(list, "Hudson");
        // A visible lock badge marks a locked entry.
        assertEquals(View.VISIBLE, hudson.findViewById(R.id.image_lock).getVisibility());
        assertEquals(View.GONE, item(list, "Fade").findViewById(R.id.image_lock).getVisibility());

        // A tap on the locked filter only opens the overlay.
        tap(list, "Hudson");
        // A tap on a locked entry leaves the drawable untouched and only shows mediaDialog.
        assertSame(photo, background.getDrawable());
        assertTrue(main.mediaDialog.isShowing());
        unlock(main);

        assertEquals(View.GONE, hudson.findViewById(R.id.image_lock).getVisibility());
        // The unlock is stored as a boolean under UnlockHudson.
        assertTrue(main.getSettings().getBoolean("UnlockHudson"));
        // Right after unlocking, the filter is applied while the photo is kept for restoring.
        assertNotSame(photo, background.getDrawable());
        assertSame(photo, background.getFilterDrawable());
        // Later taps apply it directly.
        tap(list, "Normal");
        tap(list, "Hudson");
        // With the entry unlocked, no overlay is created, so mediaDialog stays null.
        assertNull(main.mediaDialog);
        assertNotSame(photo, background.getDrawable());
    }

    // ---- advanced tab ----

    @Test
    public void advanceTabListsFilterToolsFiltersAndItsSliderAdjustsTheChosenOne() throws Exception {
        MainActivity main = openEditor();
        DrawableSticker background = main.getStickerView().getBackgroundSticker();
        Drawable photo = background.getDrawable();
        action(main, "Filter").performClick();
        idle(500);
        ComboFilter toolbar = main.findViewById(R.id.filterToolbar);
        ((SmartTabLayout) toolbar.findViewWithTag("viewpagertab")).getTabAt(1).performClick();
        // Tab index 1 of the viewpagertab is the advanced tab; the idle lets the pager switch
        // before the tab is checked.
        idle(500);
        View advance = main.findViewById(R.id.comboAdvanceFilterTabId);
        // isShown is true only when the view and all of its ancestors are visible.
        assertTrue(advance.isShown());
        RecyclerView list = advance.findViewById(R.id.recyclerView);
        // The advanced list follows the order of FilterTools.getFilterList().names.
        List<String> names = FilterTools.getFilterList().names;
        assertEquals(names.size(), list.getAdapter().getItemCount());
        for (int i = 0; i < list.getChildCount(); i++) assertEquals(names.get(i), label(list.getChildAt(i)));
        assertEquals(assetColor("AdvanceFilter/Brightness.jpg"), thumbColor(item(list, "Brightness")));
        View group = advance.findViewById(R.id.group_seek_bar_filter);
        // The slider group stays INVISIBLE until an adjustable filter is chosen.
        assertEquals(View.INVISIBLE, group.getVisibility());

        // An adjustable filter previews and shows its slider; the slider renders it again.
        tap(list, "Brightness");
        assertEquals(View.VISIBLE, group.getVisibility());
        SeekBar slider = advance.findViewWithTag("seekbar");
        assertEquals(View.VISIBLE, slider.getVisibility());
        Drawable brightness = background.getDrawable();
        assertNotSame(photo, brightness);
        assertSame(photo, background.getFilterDrawable());
        // Dragging to 80 % of the track gives progress 80 on this bar.
        drag(slider, 0.8f);
        assertEquals(80, slider.getProgress());
        // The value the slider set is not shown on screen, so field() reads the tab's private
        // adjuster and then its filter, typed here as the brightness filter.
        GPUImageBrightnessFilter chosen = field(field(advance, "adjuster"), "filter");
        assertEquals(0.6f, chosen.getBrightness(), 1e-6f);
        // Each slider move renders a new drawable while the kept photo stays the same.
        assertNotSame(brightness, background.getDrawable());
        assertSame(photo, background.getFilterDrawable());

        // A filter without a parameter hides the slider; Remove shows the image it started from.
        Bitmap before = bitmap(background.getDrawable());
        // Grayscale has no parameter, so only the slider hides while the group stays visible.
        tap(list, "Grayscale");
        assertEquals(View.INVISIBLE, slider.getVisibility());
        assertNotSame(before, bitmap(background.getDrawable()));
        advance.findViewWithTag("removeFilter").performClick();
        assertSame(before, bitmap(background.getDrawable()));

        // None restores the photo and hides the slider group.
        tap(list, "None");
        // None restores the original photo object.
        assertSame(photo, background.getDrawable());
        assertEquals(View.INVISIBLE, group.getVisibility());

        // A locked filter asks first, then applies.
        assertEquals(View.VISIBLE, item(list, "Saturation").findViewById(R.id.image_lock).getVisibility());
        // Saturation is locked, so this tap leaves the photo in place until unlock runs.
        tap(list, "Saturation");
        assertSame(photo, background.getDrawable());
        unlock(main);
        assertEquals(View.GONE, item(list, "Saturation").findViewById(R.id.image_lock).getVisibility());
        assertNotSame(photo, background.getDrawable());
        // After unlocking, Saturation acts as an adjustable filter and its slider group shows.
        assertEquals(View.VISIBLE, group.getVisibility());
    }

    // ---- effects ----

    @Test
    public void effectToolbarLaysTheChosenEffectOverThePhotoAndItsBarSetsTheOpacity() throws Exception {
        MainActivity main = openEditor();
        StickerView stickerView = main.getStickerView();
        Drawable photo = stickerView.getBackgroundSticker().getDrawable();
        action(main, "Effect").performClick();
        idle(500);
        // The effect toolbar holds its own recyclerView and the opacity bar.
        View toolbar = main.findViewById(R.id.effectToolbar);
        assertTrue(toolbar.isShown());
        RecyclerView list = toolbar.findViewById(R.id.recyclerView);

        // "None" first, then the entries of Data/Effect.xml with their thumbnails.
        ArrayList<StickerPack> effects = StickerPack.loadStickerPacks(main, "Effect.xml");
        // At least two packs are needed because the test taps cells 1 and 2.
        assertTrue(effects.size() >= 2);
        // The adapter has one more item than there are packs because None sits at position 0.
        assertEquals(effects.size() + 1, list.getAdapter().getItemCount());
        // The None cell uses the same Filter00 thumbnail as the filter tab's Normal entry.
        assertEquals(assetColor("ImageFilter/Filter00.png"), thumbColor(list.getChildAt(0)));
        // asset() strips the asset URL prefix from the pack's thumb so AssetManager can open the
        // path.
        assertEquals(assetColor(asset(effects.get(0).thumb)), thumbColor(list.getChildAt(1)));

        // A tap lays the large image over the photo at the bar's opacity (50 %).
        SeekBar bar = toolbar.findViewById(R.id.seekBarEffectOpacity);
        assertEquals(50, bar.getProgress());
        list.getChildAt(1).findViewById(R.id.image_main).performClick();
        // The effect sticker appears asynchronously, so the test polls with waitUntil instead of
        // idling for a fixed time.
        TestSupport.waitUntil(() -> stickerView.getEffectSticker() != null);
        Sticker effect = stickerView.getEffectSticker();
        // The sticker shows the pack's large image, not its thumb.
        assertEquals(assetColor(asset(effects.get(0).large)), centre(bitmap(effect.getDrawable())));
        // Opacity maps from percent to alpha with integer division: 50 * 255 / 100 = 12750 / 100 =
        // 127.
        assertEquals(50 * 255 / 100, effect.getAlpha());
        // The photo stays as it is because the effect is a separate sticker laid over it.
        assertSame(photo, stickerView.getBackgroundSticker().getDrawable());

        // Dragging the bar changes the opacity of the effect.
        drag(bar, 0.2f);
        // 20 * 255 / 100 = 5100 / 100 = 51.
        assertEquals(20 * 255 / 100, effect.getAlpha());

        // Another effect replaces it and takes the bar's value.
        list.getChildAt(2).findViewById(R.id.image_main).performClick();
        // Waits for a new sticker object; it takes the bar's current value, 51, rather than going
        // back to 50.
        TestSupport.waitUntil(() -> stickerView.getEffectSticker() != effect);
        assertEquals(assetColor(asset(effects.get(1).large)), centre(bitmap(stickerView.getEffectSticker().getDrawable())));
        assertEquals(20 * 255 / 100, stickerView.getEffectSticker().getAlpha());

        // None removes it.
        list.getChildAt(0).findViewById(R.id.image_main).performClick();
        idle(100);
        // Tapping None clears the effect sticker to null.
        assertNull(stickerView.getEffectSticker());
    }

    /**
     * Finds the locked effect by its thumbnail name, checks its badge, and unlocks it through the
     * overlay.
     */
    @Test
    public void lockedEffectUnlocksThroughItsOverlay() throws Exception {
        MainActivity main = openEditor();
        StickerView stickerView = main.getStickerView();
        action(main, "Effect").performClick();
        idle(500);
        RecyclerView list = main.findViewById(R.id.effectToolbar).findViewById(R.id.recyclerView);
        ArrayList<StickerPack> effects = StickerPack.loadStickerPacks(main, "Effect.xml");
        int locked = -1;
        // The pack index is shifted by one because None occupies adapter position 0; if several
        // packs match, the last one wins, and -1 is left when none does.
        for (int i = 0; i < effects.size(); i++) if (effects.get(i).thumb.contains("effect_05")) locked = i + 1;
        assertTrue("Effect.xml has a locked effect", locked > 0);
        // Scrolling first makes the cell bound, since findViewHolderForAdapterPosition returns
        // null for a position that is not laid out.
        list.scrollToPosition(locked);
        idle(100);
        View cell = list.findViewHolderForAdapterPosition(locked).itemView;
        assertEquals(View.VISIBLE, cell.findViewById(R.id.image_lock).getVisibility());
        // The first effect, at position 1, has no lock.
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.image_lock).getVisibility());

        cell.findViewById(R.id.image_main).performClick();
        // A tap on the locked cell creates no effect sticker.
        assertNull(stickerView.getEffectSticker());
        unlock(main);
        // After the unlock, the effect loads without another tap.
        TestSupport.waitUntil(() -> stickerView.getEffectSticker() != null);
        assertEquals(View.GONE, cell.findViewById(R.id.image_lock).getVisibility());
        // Subtracting one turns the adapter position back into the pack index.
        assertEquals(assetColor(asset(effects.get(locked - 1).large)), centre(bitmap(stickerView.getEffectSticker().getDrawable())));
    }

    // ---- steps ----

    private MainActivity openEditor() throws Exception {
        // A 60x40 solid red photo in the temporary folder.
        File photo = TestSupport.photo(new File(tmp.getRoot(), "photo.png"), 60, 40, Color.RED);
        // Style 3 opens the plain editor on the single local path.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("PhotoStyle", 3).putExtra("SelectedImages", new String[] {photo.getAbsolutePath()});
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // The background sticker is set asynchronously; the extra 600 ms lets the toolbars that
        // follow it be created before action() looks them up.
        TestSupport.waitUntil(() -> main.getStickerView().getBackgroundSticker() != null);
        idle(600);
        return main;
    }

    private static View action(MainActivity main, String title) {
        // Action buttons in defaultToolbar carry their title as a view tag.
        return main.findViewById(R.id.defaultToolbar).findViewWithTag(title);
    }

    private static String label(View item) {
        // The label a cell shows, read from its filter_text view.
        return ((TextView) item.findViewById(R.id.filter_text)).getText().toString();
    }

    /** The shown list item labelled name. */
    private static View item(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (label(list.getChildAt(i)).equals(name)) return list.getChildAt(i);
        }
        // Only attached children are searched, so an item that is in the adapter but not laid out
        // still fails here.
        throw new AssertionError("no item " + name);
    }

    private static void tap(RecyclerView list, String name) {
        // The click goes to the cell's image_main view, which holds the listener, not to the cell
        // root.
        item(list, name).findViewById(R.id.image_main).performClick();
    }

    /** The video button of the unlock overlay; the ad never loads, so the reward is granted. */
    private static void unlock(MainActivity main) {
        // The reward button is found by its videoReward tag inside the dialog's holder view.
        View reward = main.mediaDialog.getHolderView().findViewWithTag("videoReward");
        // The pulse restarts itself forever, which Robolectric's frame clock never gets past.
        reward.clearAnimation();
        reward.performClick();
        // Lets the reward handling run before the dialog field is checked.
        idle(100);
        // Granting the reward clears mainActivity's mediaDialog reference.
        assertNull(main.mediaDialog);
    }

    /** Drags the bar's thumb to the fraction of its track and lets go. */
    static void drag(SeekBar bar, float fraction) {
        // Touches at the vertical middle of the bar.
        float y = bar.getHeight() / 2f;
        // Maps the fraction onto the track between the paddings: with width 200 and 10 px padding
        // on each side, 0.8 gives 10 + 0.8 * 180 = 154.
        float x = bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        // All three events share the down time t, with event times 20 ms apart.
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.getWidth() - x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x, y, 0));
        // Lets the seek bar listener's posted work run.
        idle(50);
    }

    static void idle(long millis) {
        // Runs every main-looper task due within millis on Robolectric's paused clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** A private field of owner, for state the screen does not show. */
    @SuppressWarnings("unchecked")
    static <T> T field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the runtime class itself, so a field declared in a
        // superclass throws NoSuchFieldException.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        // The unchecked cast means a wrong T fails with ClassCastException at the caller's
        // assignment, not here.
        return (T) field.get(owner);
    }

    private static int thumbColor(View item) {
        ImageView image = item.findViewById(R.id.image_main);
        // Thumbnails load asynchronously; polls until the cell holds a BitmapDrawable.
        TestSupport.waitUntil(() -> image.getDrawable() instanceof BitmapDrawable);
        return centre(bitmap(image.getDrawable()));
    }

    private static String asset(String url) {
        return url.replace("file:///android_asset/", "");
    }

    private static int assetColor(String path) throws Exception {
        // try-with-resources closes the asset stream after decoding.
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(path)) {
            return centre(BitmapFactory.decodeStream(in));
        }
    }

    private static Bitmap bitmap(Drawable drawable) {
        // Throws ClassCastException for any drawable that is not a BitmapDrawable.
        return ((BitmapDrawable) drawable).getBitmap();
    }

    private static int centre(Bitmap bitmap) {
        // Integer division picks the middle pixel: a 60x40 bitmap gives (30, 20).
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    private static void assertSamePixels(Bitmap expected, Bitmap actual) {
        // Sizes are compared first so that bitmaps of different sizes fail with a clear message
        // before the pixel arrays are compared.
        assertEquals(expected.getWidth(), actual.getWidth());
        assertEquals(expected.getHeight(), actual.getHeight());
        int[] a = new int[expected.getWidth() * expected.getHeight()];
        int[] b = new int[a.length];
        // Copies every ARGB pixel row by row with a stride equal to the width, so the two arrays
        // line up one pixel for one pixel.
        expected.getPixels(a, 0, expected.getWidth(), 0, 0, expected.getWidth(), expected.getHeight());
        actual.getPixels(b, 0, actual.getWidth(), 0, 0, actual.getWidth(), actual.getHeight());
        assertArrayEquals(a, b);
    }
}
