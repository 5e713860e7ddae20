package com.quarevel.goodnighttext;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;

import com.bumptech.glide.Glide;
import com.quarevel.components.IconTextSmartTab;
import com.quarevel.sticker.ClipSticker;
import com.quarevel.sticker.StickerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/** The collage editor (PhotoStyle 2), from Home's Photo Grid button with picked photos. */
@RunWith(RobolectricTestRunner.class)
public class CollageTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private static final int[] COLORS = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, Color.CYAN,
            Color.MAGENTA, Color.DKGRAY, Color.WHITE, Color.BLACK, Color.GRAY};

    /** Frames run only as the clock moves: the reward button pulses forever, so idling would never end. */
    @Before
    public void setUp() {
        ShadowChoreographer.setPaused(true);
    }

    @After
    public void tearDown() {
        Glide.tearDown();
    }

    // ---- steps of a user ----

    private File[] photos(int count) throws Exception {
        File[] files = new File[count];
        for (int i = 0; i < count; i++)
            files[i] = TestSupport.photo(new File(tmp.getRoot(), "p" + i + ".png"), 40 + i, 30, COLORS[i]);
        return files;
    }

    private MainActivity openCollage(File... photos) {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        button(home, "Photo Grid").performClick();
        TestSupport.pick(home, photos);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(2, intent.getIntExtra("PhotoStyle", -1));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        return main;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    private static Button button(android.app.Activity activity, String text) {
        List<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText((ArrayList<View>) (List<?>) found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) if (v instanceof Button) return (Button) v;
        throw new AssertionError("no button " + text);
    }

    private static View action(MainActivity main, String title) {
        return main.findViewById(R.id.defaultToolbar).findViewWithTag(title);
    }

    /** Taps (or, with a short gap, double taps) the canvas at a view point. */
    private static void tap(StickerView view, PointF p) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x, p.y, 0));
        idle();
    }

    private static PointF centre(ClipSticker piece) {
        RectF r = piece.getClipBounds();
        return new PointF(r.centerX(), r.centerY());
    }

    /** Opens a tab of a tab toolbar and returns its page. */
    private static View openTab(MainActivity main, int toolbarId, int index) {
        IconTextSmartTab bar = main.findViewById(toolbarId);
        bar.getTabViews().getTabAt(index).performClick();
        idle();
        ViewPager pager = bar.getViewPager();
        assertEquals(View.VISIBLE, pager.getVisibility());
        assertEquals(index, pager.getCurrentItem());
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (Math.abs(page.getLeft() - pager.getScrollX()) < 2) return page;
        }
        throw new AssertionError("page " + index + " not shown");
    }

    /** Taps a seek bar at a fraction of its track. */
    private static void slide(SeekBar bar, float fraction) {
        float x = bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
    }

    /** Clicks item i of a horizontal list, scrolling to it first. */
    private static View item(RecyclerView list, int i) {
        list.scrollToPosition(i);
        idle();
        View v = list.findViewHolderForAdapterPosition(i).itemView;
        return v;
    }

    /** Runs the unlock a locked tile asks for: the reward button of the dialog (the ad never loads). */
    private static void unlockIfAsked(MainActivity main) {
        View reward = main.getWindow().getDecorView().findViewWithTag("videoReward");
        if (reward != null && reward.isShown()) {
            reward.performClick();
            idle();
        }
    }

    // ---- what the user sees ----

    @SuppressWarnings("unchecked")
    private static <T> T field(Object owner, String name) {
        try {
            Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return (T) f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static List<ClipSticker> pieces(StickerView view) {
        return new ArrayList<>((List<ClipSticker>) field(view, "clipStickers"));
    }

    private static int colorOf(ClipSticker piece) {
        return ((BitmapDrawable) piece.getDrawable()).getBitmap().getPixel(0, 0);
    }

    private static RectF canvas(StickerView view) {
        RectF r = new RectF(0, 0, view.getBackgroundSticker().getWidth(), view.getBackgroundSticker().getHeight());
        view.getBackgroundSticker().getMatrix().mapRect(r);
        return r;
    }

    /** The rectangles of a Grid layout file, mapped onto the canvas. */
    private static List<RectF> layout(String path, RectF canvas) throws Exception {
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(path)) {
            JSONArray shapes = new JSONArray(new Scanner(in).useDelimiter("\\A").next());
            List<RectF> rects = new ArrayList<>();
            for (int i = 0; i < shapes.length(); i++) {
                JSONArray p = shapes.getJSONObject(i).getJSONArray("Points");
                JSONObject a = p.getJSONObject(0), b = p.getJSONObject(1);
                rects.add(new RectF(canvas.left + (float) a.getDouble("x") * canvas.width(), canvas.top + (float) a.getDouble("y") * canvas.height(),
                        canvas.left + (float) b.getDouble("x") * canvas.width(), canvas.top + (float) b.getDouble("y") * canvas.height()));
            }
            return rects;
        }
    }

    /** Each piece lies on its layout rectangle, less the spacing between pieces. */
    private static void assertLaidOut(List<ClipSticker> pieces, List<RectF> rects) {
        assertEquals(rects.size(), pieces.size());
        for (int i = 0; i < rects.size(); i++) {
            RectF want = rects.get(i), got = pieces.get(i).getClipBounds();
            assertTrue(i + ": " + got + " in " + want, want.contains(got));
            assertEquals(want.centerX(), got.centerX(), 1f);
            assertEquals(want.centerY(), got.centerY(), 1f);
            assertEquals(want.width(), got.width(), 0.1f * want.width() + 1);
            assertEquals(want.height(), got.height(), 0.1f * want.height() + 1);
        }
    }

    /** The photo covers the whole piece. */
    private static void assertCovers(ClipSticker piece) {
        RectF photo = new RectF(0, 0, piece.getWidth(), piece.getHeight());
        piece.getMatrix().mapRect(photo);
        RectF clip = new RectF(piece.getClipBounds());
        clip.inset(0.5f, 0.5f);
        assertTrue(photo + " covers " + clip, photo.contains(clip));
    }

    // ---- jobs ----

    @Test
    public void collageOpensWithOnePiecePerPickedPhoto() throws Exception {
        MainActivity main = openCollage(photos(3));
        StickerView view = main.getStickerView();
        List<ClipSticker> pieces = pieces(view);
        assertLaidOut(pieces, layout("Grid/3/3_000.json", canvas(view)));
        for (int i = 0; i < 3; i++) {
            assertEquals(COLORS[i], colorOf(pieces.get(i)));
            assertTrue(pieces.get(i).fixed);
            assertCovers(pieces.get(i));
        }
        assertTrue(view.allPiecesFilled());
        assertEquals(View.VISIBLE, action(main, "Add").getVisibility());
    }

    @Test
    public void layoutTabRelaysPiecesAndVoronoiMakesNewSplits() throws Exception {
        MainActivity main = openCollage(photos(3));
        StickerView view = main.getStickerView();
        List<ClipSticker> before = pieces(view);
        action(main, "Grid").performClick();
        idle();
        RecyclerView tiles = (RecyclerView) openTab(main, R.id.gridToolbar, 0).findViewById(R.id.recyclerView);
        List<String> layouts = new ArrayList<>();
        for (String name : main.getAssets().list("Grid/3")) if (name.endsWith("jpg")) layouts.add("Grid/3/" + name);
        assertEquals(layouts.size() + 1, tiles.getAdapter().getItemCount());
        for (int i = layouts.size() - 1; i >= 0; i--) {
            item(tiles, i + 1).findViewById(R.id.image_main).performClick();
            unlockIfAsked(main);
            List<ClipSticker> now = pieces(view);
            assertLaidOut(now, layout(layouts.get(i).replace("jpg", "json"), canvas(view)));
            for (int k = 0; k < 3; k++) {
                assertSame(before.get(k), now.get(k));
                assertEquals(COLORS[k], colorOf(now.get(k)));
            }
        }
        // the voronoi tile comes first; each tap splits the canvas anew into 3 polygons
        List<RectF> split = null;
        for (int round = 0; round < 2; round++) {
            item(tiles, 0).findViewById(R.id.image_main).performClick();
            unlockIfAsked(main);
            List<RectF> bounds = new ArrayList<>();
            float area = 0;
            for (ClipSticker piece : pieces(view)) {
                RectF r = new RectF(piece.getClipBounds());
                assertTrue(canvas(view).contains(r));
                bounds.add(r);
            }
            assertEquals(3, bounds.size());
            if (split != null) assertNotEquals(split, bounds);
            split = bounds;
        }
        assertTrue(view.allPiecesFilled());
    }

    @Test
    public void ratioTabReshapesCanvasAndKeepsPhotos() throws Exception {
        MainActivity main = openCollage(photos(2));
        StickerView view = main.getStickerView();
        action(main, "Grid").performClick();
        idle();
        ViewGroup tiles = openTab(main, R.id.gridToolbar, 1).findViewById(R.id.filterLinear);
        assertEquals(14, tiles.getChildCount());
        String[] ratios = {"1:2", "16:9", "f"};
        for (String ratio : ratios) {
            View tile = null;
            for (int i = 0; i < tiles.getChildCount(); i++)
                if (ratio.equals(((android.widget.TextView) tiles.getChildAt(i).findViewById(R.id.button_text_id)).getText().toString()))
                    tile = tiles.getChildAt(i);
            tile.performClick();
            idle();
            RectF canvas = canvas(view);
            float want = ratio.equals("f") ? 432f / 720f : Float.parseFloat(ratio.split(":")[0]) / Float.parseFloat(ratio.split(":")[1]);
            assertEquals(want, canvas.width() / canvas.height(), 0.01f);
            assertTrue(canvas.width() <= view.getWidth() + 0.5f && canvas.height() <= view.getHeight() + 0.5f);
            List<ClipSticker> pieces = pieces(view);
            assertLaidOut(pieces, layout("Grid/2/2_000.json", canvas));
            for (int k = 0; k < 2; k++) {
                assertEquals(COLORS[k], colorOf(pieces.get(k)));
                assertCovers(pieces.get(k));
            }
            // the white grid background follows the canvas
            com.quarevel.sticker.DrawableSticker grid = field(view, "gridSticker");
            RectF g = new RectF(0, 0, grid.getWidth(), grid.getHeight());
            grid.getMatrix().mapRect(g);
            assertEquals(canvas, g);
        }
    }

    @Test
    public void formatTabRoundsCornersAndSpacesPieces() throws Exception {
        MainActivity main = openCollage(photos(2));
        StickerView view = main.getStickerView();
        action(main, "Grid").performClick();
        idle();
        View page = openTab(main, R.id.gridToolbar, 2);
        ClipSticker piece = pieces(view).get(0);
        float width = piece.getClipBounds().width();
        slide((SeekBar) page.findViewById(R.id.seekBarScale), 0.5f);
        assertEquals(0.5f, view.getPhotoGridDistance(), 0.02f);
        float spaced = piece.getClipBounds().width();
        assertTrue(width + " > " + spaced, spaced < width - 10);
        slide((SeekBar) page.findViewById(R.id.seekBarScale), 0f);
        assertTrue(piece.getClipBounds().width() > width);
        RectF r = new RectF(piece.getClipBounds());
        slide((SeekBar) page.findViewById(R.id.seekBarRoundedCorner), 0f);
        assertTrue(piece.isHit(r.left + 1, r.top + 1));
        slide((SeekBar) page.findViewById(R.id.seekBarRoundedCorner), 1f);
        assertEquals(1f, view.getPhotoGridCornerRadius(), 0.01f);
        assertFalse(piece.isHit(r.left + 1, r.top + 1));
        assertTrue(piece.isHit(r.centerX(), r.centerY()));
    }
}
