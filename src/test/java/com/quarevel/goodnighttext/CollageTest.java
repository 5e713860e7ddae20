/*
 * Robolectric tests of the collage editor reached from Home's Photo Grid: picked photos become
 * clip pieces placed from Grid JSON configs, and toolbars change the layout, ratio, spacing,
 * corners, stroke, background and each piece's placement, filter, shadow and shape. Each photo is
 * one solid colour from COLORS, so pixel (0,0) of a piece tells which photo it holds. Helpers turn
 * user steps into clicks and touches, read private StickerView fields by reflection, and compare
 * pieces with layout rectangles mapped onto the background image. The choreographer is paused
 * before each test and idle() advances looper time in 16 ms frames. The last test checks
 * StickerFactory's voronoi cells on their own.
 */
package com.quarevel.goodnighttext;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.*;
import android.graphics.drawable.*;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.*;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.quarevel.components.IconTextSmartTab;
import com.quarevel.network.ViewAnimations;
import com.quarevel.puzzle.ShapeConfig;
import com.quarevel.sticker.ClipSticker;
import com.quarevel.sticker.DrawableSticker;
import com.quarevel.sticker.StickerView;
import com.quarevel.voronoi.StickerFactory;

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
import org.robolectric.shadows.*;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.*;

/** The collage editor (PhotoStyle 2), from Home's Photo Grid button with picked photos. */
@RunWith(RobolectricTestRunner.class)
public class CollageTest {
    /**
     * Photos are written here and removed after each test.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Colour i is photo i's colour; tests use at most ten photos, the most this array can give.
     */
    private static final int[] COLORS = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, Color.CYAN,
            Color.MAGENTA, Color.DKGRAY, Color.WHITE, Color.BLACK, Color.GRAY};

    /** Frames run only as the clock moves: the reward button pulses forever. */
    @Before
    public void setUp() {
        ShadowChoreographer.setPaused(true);
    }

    @After
    public void tearDown() {
        TestSupport.tearDown();
    }

    // ---- steps of a user ----

    private File[] photos(int count) throws Exception {
        // Photo i is (40+i)x30 px, so the photos differ in size as well as colour.
        File[] files = new File[count];
        for (int i = 0; i < count; i++)
            files[i] = TestSupport.photo(new File(tmp.getRoot(), "p" + i + ".png"), 40 + i, 30, COLORS[i]);
        return files;
    }

    /**
     * Photos picked from Photo Grid must open the editor with PhotoStyle 2.
     */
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

    /** About a second of frames (the paused choreographer runs one frame per step). */
    private static void idle() {
        // 60 steps of 16 ms, 960 ms in all.
        for (int i = 0; i < 60; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
    }

    /**
     * findViewsWithText matches case-insensitively on contained text, so only the first Button
     * among the matches is returned.
     */
    private static Button button(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) if (v instanceof Button) return (Button) v;
        throw new AssertionError("no button " + text);
    }

    private static View action(MainActivity main, String title) {
        return main.findViewById(R.id.defaultToolbar).findViewWithTag(title);
    }

    /** Taps the canvas at a view point. */
    private static void tap(StickerView view, PointF p) {
        // The idle after the touch runs past the double-tap window, so two calls to tap are two
        // single taps, while two back-to-back touch calls form a double tap.
        touch(view, p);
        idle();
    }

    private static void touch(StickerView view, PointF p) {
        // Down and up share the current uptime, a press of zero length.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, p.x, p.y, 0));
    }

    private static PointF centre(ClipSticker piece) {
        RectF r = piece.getClipBounds();
        return new PointF(r.centerX(), r.centerY());
    }

    /** Opens tab i of a tab toolbar and returns its page. */
    private static View tab(MainActivity main, int toolbarId, int i) {
        // The pager must be visible and on page i after the click.
        IconTextSmartTab bar = main.findViewById(toolbarId);
        bar.getTabViews().getTabAt(i).performClick();
        idle();
        assertEquals(View.VISIBLE, bar.getViewPager().getVisibility());
        assertEquals(i, bar.getViewPager().getCurrentItem());
        return page(bar.getViewPager(), i);
    }

    /** Opens the Grid toolbar on tab i and returns that page. */
    private static View gridTab(MainActivity main, int i) {
        // Grid is clicked only when its toolbar is missing or hidden.
        View bar = main.findViewById(R.id.gridToolbar);
        if (bar == null || !bar.isShown()) {
            action(main, "Grid").performClick();
            idle();
        }
        return tab(main, R.id.gridToolbar, i);
    }

    /** The child of a row of labelled tiles that shows the text. */
    private static View tile(ViewGroup row, String text) {
        // Matches the label in each child's button_text_id; throws if no tile has that text.
        for (int i = 0; i < row.getChildCount(); i++)
            if (text.equals(((TextView) row.getChildAt(i).findViewById(R.id.button_text_id)).getText().toString()))
                return row.getChildAt(i);
        throw new AssertionError("no tile " + text);
    }

    /** The view of page i of a pager. */
    private static View page(ViewPager pager, int i) {
        return ((FragmentPagerItemAdapter) pager.getAdapter()).getPage(i).getView();
    }

    /** Taps a seek bar at a fraction of its track. */
    private static void slide(SeekBar bar, float fraction) {
        // e.g. width 300 with 20 px padding on each side and fraction 0.5 gives x = 20 + 0.5 * 260
        // = 150.
        float x = bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
    }

    /** Clicks item i of a horizontal list, scrolling to it first. */
    private static View item(RecyclerView list, int i) {
        // Returns the item view for the caller to click; the idle after scrolling lets the holder
        // bind.
        list.scrollToPosition(i);
        idle();
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    /** Unlocks through the reward button of the dialog a locked tile opens (the ad never loads). */
    private static void unlockIfAsked(MainActivity main) {
        // Only when a locked tile opened the dialog; after the reward the editor clears
        // mediaDialog.
        if (main.mediaDialog != null && main.mediaDialog.isShowing()) {
            main.mediaDialog.getHolderView().findViewWithTag("videoReward").performClick();
            idle();
            assertNull(main.mediaDialog);
        }
    }

    // ---- what the user sees ----

    @SuppressWarnings("unchecked")
    private static <T> T field(Object owner, String name) {
        // getDeclaredField looks only at the owner's own class, not its superclasses; the cast to
        // T is unchecked, and lookup failures become AssertionError.
        try {
            Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return (T) f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static List<ClipSticker> pieces(StickerView view) {
        // A copy, so later changes to the view's list cannot alter what a test saved as before.
        return new ArrayList<>((List<ClipSticker>) field(view, "clipStickers"));
    }

    private static int colorOf(ClipSticker piece) {
        return ((BitmapDrawable) piece.getDrawable()).getBitmap().getPixel(0, 0);
    }

    private static RectF canvas(StickerView view) {
        // The background image's bounds in view coordinates: the canvas the pieces lie on.
        RectF r = new RectF(0, 0, view.getBackgroundSticker().getWidth(), view.getBackgroundSticker().getHeight());
        view.getBackgroundSticker().getMatrix().mapRect(r);
        return r;
    }

    /** The rectangles of a Grid layout file, mapped onto the canvas. */
    private static List<RectF> layout(String path, RectF canvas) throws Exception {
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(path)) {
            // The \A delimiter makes the Scanner return the whole stream as one token.
            JSONArray shapes = new JSONArray(new Scanner(in).useDelimiter("\\A").next());
            List<RectF> rects = new ArrayList<>();
            for (int i = 0; i < shapes.length(); i++) {
                JSONArray p = shapes.getJSONObject(i).getJSONArray("Points");
                JSONObject a = p.getJSONObject(0), b = p.getJSONObject(1);
                // The first two Points are opposite corners in 0..1 fractions; e.g. canvas
                // (10,20,310,220) with points (0,0) and (0.5,1) gives (10,20,160,220).
                rects.add(new RectF(canvas.left + (float) a.getDouble("x") * canvas.width(), canvas.top + (float) a.getDouble("y") * canvas.height(),
                        canvas.left + (float) b.getDouble("x") * canvas.width(), canvas.top + (float) b.getDouble("y") * canvas.height()));
            }
            return rects;
        }
    }

    /** Each piece lies on its layout rectangle, less the spacing between pieces. */
    private static void assertLaidOut(List<ClipSticker> pieces, List<RectF> rects) {
        // Pieces and rectangles match in order; each piece sits inside its rectangle, centred
        // within 1 px, its size within 10% plus 1 px.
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
        // The half-pixel inset allows for float rounding at the edges.
        clip.inset(0.5f, 0.5f);
        assertTrue(photo + " covers " + clip, photo.contains(clip));
    }

    private static float angle(ClipSticker piece) {
        float[] v = new float[9];
        piece.getMatrix().getValues(v);
        // Rotation from the matrix: atan2(skewY, scaleX); a horizontal flip with no rotation gives
        // scaleX < 0, skewY 0, so 180 degrees.
        return (float) Math.toDegrees(Math.atan2(v[Matrix.MSKEW_Y], v[Matrix.MSCALE_X]));
    }

    private static float scale(ClipSticker piece) {
        // For a rotation with uniform scale, mapRadius(1) is that scale factor.
        return piece.getMatrix().mapRadius(1f);
    }

    private static PointF photoCentre(ClipSticker piece) {
        float[] c = {piece.getWidth() / 2f, piece.getHeight() / 2f};
        piece.getMatrix().mapPoints(c);
        return new PointF(c[0], c[1]);
    }

    private static File folder() {
        // The save test expects saved collages in this folder.
        return new File(Environment.getExternalStorageDirectory(), "HappySunNightPhoto");
    }

    // ---- jobs ----

    @Test
    public void collageOpensWithOnePiecePerPickedPhoto() throws Exception {
        // Three photos give the 3_000 layout in pick order, each piece covered by its photo, with
        // Add still shown.
        MainActivity main = openCollage(photos(3));
        StickerView view = main.getStickerView();
        List<ClipSticker> pieces = pieces(view);
        assertLaidOut(pieces, layout("Grid/3/3_000.json", canvas(view)));
        for (int i = 0; i < 3; i++) {
            assertEquals(COLORS[i], colorOf(pieces.get(i)));
            assertCovers(pieces.get(i));
        }
        assertTrue(view.allPiecesFilled());
        assertEquals(View.VISIBLE, action(main, "Add").getVisibility());
    }

    /**
     * Each layout tile re-places the same piece objects without changing their photos; the voronoi
     * tile at position 0 makes a new split on every tap.
     */
    @Test
    public void layoutTabRelaysPiecesAndVoronoiMakesNewSplits() throws Exception {
        MainActivity main = openCollage(photos(3));
        StickerView view = main.getStickerView();
        List<ClipSticker> before = pieces(view);
        RecyclerView tiles = gridTab(main, 0).findViewById(R.id.recyclerView);
        List<String> layouts = new ArrayList<>();
        // Only jpg thumbnails count as layouts; each has a json of the same name, and the list
        // shows them after the voronoi tile.
        for (String name : main.getAssets().list("Grid/3")) if (name.endsWith("jpg")) layouts.add("Grid/3/" + name);
        assertEquals(layouts.size() + 1, tiles.getAdapter().getItemCount());
        // Walks the layouts from last to first, so the first layout is applied last.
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
        // the voronoi tile comes first; each tap splits the canvas anew
        List<RectF> split = null;
        for (int round = 0; round < 2; round++) {
            item(tiles, 0).findViewById(R.id.image_main).performClick();
            unlockIfAsked(main);
            List<RectF> bounds = new ArrayList<>();
            for (ClipSticker piece : pieces(view)) {
                // A voronoi piece's centre lies on the canvas; its bounds need not be rectangles
                // from a json file.
                assertTrue(canvas(view).contains(piece.getPieceCenter().x, piece.getPieceCenter().y));
                bounds.add(new RectF(piece.getClipBounds()));
            }
            // The first round compares with null and always passes, so only the second round
            // checks that the split changed.
            assertNotEquals(split, bounds);
            split = bounds;
        }
    }

    /**
     * Each ratio tile reshapes the canvas to its ratio within the view, whatever tile came before,
     * and pieces, photos and the white grid background follow it.
     */
    @Test
    public void ratioTabReshapesCanvasAndKeepsPhotos() throws Exception {
        MainActivity main = openCollage(photos(2));
        StickerView view = main.getStickerView();
        ViewGroup tiles = gridTab(main, 1).findViewById(R.id.filterLinear);
        assertEquals(14, tiles.getChildCount());
        // each ratio keeps its own shape, whichever came before it
        String[] ratios = {"16:9", "1:1", "3:4", "1:1", "f"};
        // The tile labelled f expects width/height 432/720 = 0.6; 1:1 comes twice to show the
        // result does not depend on the previous ratio.
        float[] wants = {16 / 9f, 1, 3 / 4f, 1, 432 / 720f};
        for (int n = 0; n < ratios.length; n++) {
            tile(tiles, ratios[n]).performClick();
            idle();
            RectF canvas = canvas(view);
            assertEquals(wants[n], canvas.width() / canvas.height(), 0.01f);
            assertTrue(canvas.width() <= view.getWidth() + 0.5f && canvas.height() <= view.getHeight() + 0.5f);
            List<ClipSticker> pieces = pieces(view);
            assertLaidOut(pieces, layout("Grid/2/2_000.json", canvas));
            for (int k = 0; k < 2; k++) {
                assertEquals(COLORS[k], colorOf(pieces.get(k)));
                assertCovers(pieces.get(k));
            }
            // the white grid background follows the canvas
            DrawableSticker grid = field(view, "gridSticker");
            assertEquals(Color.WHITE, ((GradientDrawable) grid.getDrawable()).getColor().getDefaultColor());
            RectF g = new RectF(0, 0, grid.getWidth(), grid.getHeight());
            grid.getMatrix().mapRect(g);
            // The grid sticker's mapped bounds equal the canvas exactly.
            assertEquals(canvas, g);
        }
    }

    /**
     * The spacing slider shrinks pieces, and the corner slider moves the top-left corner of a
     * piece out of its hit area.
     */
    @Test
    public void formatTabRoundsCornersAndSpacesPieces() throws Exception {
        MainActivity main = openCollage(photos(2));
        StickerView view = main.getStickerView();
        View page = gridTab(main, 2);
        ClipSticker piece = pieces(view).get(0);
        float width = piece.getClipBounds().width();
        slide((SeekBar) page.findViewById(R.id.seekBarScale), 0.5f);
        // Half the spacing track gives a distance of 0.5 and narrows the piece by more than 10 px.
        assertEquals(0.5f, view.getPhotoGridDistance(), 0.02f);
        float spaced = piece.getClipBounds().width();
        assertTrue(width + " > " + spaced, spaced < width - 10);
        slide((SeekBar) page.findViewById(R.id.seekBarScale), 0f);
        // Bounds are taken with spacing back at 0, so (left+1, top+1) is just inside the piece's
        // square corner.
        RectF r = new RectF(piece.getClipBounds());
        slide((SeekBar) page.findViewById(R.id.seekBarRoundedCorner), 0f);
        assertTrue(piece.isHit(r.left + 1, r.top + 1));
        slide((SeekBar) page.findViewById(R.id.seekBarRoundedCorner), 1f);
        assertEquals(1f, view.getPhotoGridCornerRadius(), 0.01f);
        assertFalse(piece.isHit(r.left + 1, r.top + 1));
    }

    /**
     * Stroke tab: a switch, width, dash and colour on gridPaint; background tab: a colour, radial
     * and linear gradients, and a layered image on the grid sticker.
     */
    @Test
    public void strokeAndBackgroundTabsStyleTheGrid() throws Exception {
        MainActivity main = openCollage(photos(2));
        StickerView view = main.getStickerView();
        View stroke = gridTab(main, 3);
        Paint paint = field(view, "gridPaint");
        stroke.findViewById(R.id.switchStroke).performClick();
        // Turning the stroke on starts at 0.05.
        assertEquals(0.05f, view.getGridStrokeWidth(), 0.001f);
        slide((SeekBar) stroke.findViewById(R.id.seekBarStroke), 0.5f);
        assertEquals(0.5f, view.getGridStrokeWidth(), 0.02f);
        // The painted width is setting x view width x 0.05; e.g. 0.5 with a 480 px view gives 12
        // px.
        assertEquals(view.getGridStrokeWidth() * view.getWidth() * 0.05f, paint.getStrokeWidth(), 0.01f);
        ViewGroup lines = stroke.findViewById(R.id.horizontalLineType);
        // Line type 2 is dashed; type 0 takes the path effect away.
        lines.getChildAt(2).performClick();
        assertTrue(paint.getPathEffect() instanceof DashPathEffect);
        lines.getChildAt(0).performClick();
        assertNull(paint.getPathEffect());
        // The test expects list item 3 to carry colour 2 of basic_color_list, one place behind.
        int colour = ViewAnimations.loadColors(main, R.array.basic_color_list).get(2);
        item((RecyclerView) stroke.findViewById(R.id.recyclerView), 3).performClick();
        assertEquals(colour, paint.getColor());
        stroke.findViewById(R.id.switchStroke).performClick();
        assertEquals(0f, view.getGridStrokeWidth(), 0f);

        // The background tab pager holds colours, gradients and images in pages 0, 1 and 2, chosen
        // with the viewpagertab tabs.
        View colours = gridTab(main, 4);
        ViewPager kinds = colours.findViewById(R.id.gridColorViewPagerId);
        DrawableSticker grid = field(view, "gridSticker");
        item((RecyclerView) page(kinds, 0), 3).performClick();
        // Colour item 3 gives the same colour here as in the stroke list.
        assertEquals(colour, ((GradientDrawable) grid.getDrawable()).getColor().getDefaultColor());
        SmartTabLayout kindTabs = colours.findViewWithTag("viewpagertab");
        kindTabs.getTabAt(1).performClick();
        idle();
        item((RecyclerView) page(kinds, 1), 0).performClick();
        GradientDrawable gradient = (GradientDrawable) grid.getDrawable();
        assertEquals(GradientDrawable.RADIAL_GRADIENT, gradient.getGradientType());
        item((RecyclerView) page(kinds, 1), 7).performClick();
        gradient = (GradientDrawable) grid.getDrawable();
        assertEquals(GradientDrawable.LINEAR_GRADIENT, gradient.getGradientType());
        assertEquals(GradientDrawable.Orientation.TOP_BOTTOM, gradient.getOrientation());
        kindTabs.getTabAt(2).performClick();
        idle();
        item((RecyclerView) page(kinds, 2), 0).performClick();
        // The image background arrives later, so the test waits until the grid drawable becomes
        // layered.
        TestSupport.waitUntil(() -> grid.getDrawable() instanceof LayerDrawable);
        LayerDrawable layers = (LayerDrawable) grid.getDrawable();
        // Layer 0 is the background sticker's own drawable, with the picked image as a bitmap
        // layer above it.
        assertSame(view.getBackgroundSticker().getDrawable(), layers.getDrawable(0));
        assertTrue(layers.getDrawable(1) instanceof BitmapDrawable);
    }

    /**
     * Adding a ninth photo re-places all pieces on the 9_000 layout, keeps the first eight
     * objects, selects the new one and hides Add.
     */
    @Test
    public void addPutsPickedPhotoIntoOneMorePieceAndHidesAt9() throws Exception {
        File[] photos = photos(9);
        MainActivity main = openCollage(Arrays.copyOf(photos, 8));
        StickerView view = main.getStickerView();
        RecyclerView tiles = gridTab(main, 0).findViewById(R.id.recyclerView);
        List<ClipSticker> before = pieces(view);
        action(main, "Add").performClick();
        TestSupport.pick(main, photos[8]);
        idle();
        List<ClipSticker> after = pieces(view);
        assertLaidOut(after, layout("Grid/9/9_000.json", canvas(view)));
        // List equals compares element by element, and ClipSticker's equals decides what counts as
        // the same piece.
        assertEquals(before, after.subList(0, 8));
        for (int k = 0; k < 9; k++) assertEquals(COLORS[k], colorOf(after.get(k)));
        assertCovers(after.get(8));
        assertSame(after.get(8), main.getSelectedSticker());
        assertEquals(View.VISIBLE, main.findViewById(R.id.frameActionToolbar).getVisibility());
        assertEquals(View.GONE, action(main, "Add").getVisibility());
        // the layout list now offers the 9-piece layouts
        int nine = 0;
        for (String name : main.getAssets().list("Grid/9")) if (name.endsWith("jpg")) nine++;
        // The layout list opened with eight photos now counts the 9-piece layouts plus the voronoi
        // tile.
        assertEquals(nine + 1, tiles.getAdapter().getItemCount());
    }

    @Test
    public void saveWritesCollageJpegAndOpensViewer() throws Exception {
        MainActivity main = openCollage(photos(2));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        button(main, "Save").performClick();
        idle();
        assertTrue(main.isFinishing());
        Intent viewer = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), viewer.getComponent().getClassName());
        File saved = new File(viewer.getStringExtra("ImagePath"));
        assertEquals(folder(), saved.getParentFile());
        try (InputStream in = new FileInputStream(saved)) {
            // Operands are read left to right, so the first byte is the high one; 0xFFD8 is the
            // JPEG start-of-image marker.
            assertEquals(0xFFD8, in.read() << 8 | in.read());
        }
        Bitmap jpeg = BitmapFactory.decodeFile(saved.getPath());
        assertEquals(main.getStickerView().getBackgroundSticker().getWidth(), jpeg.getWidth());
        assertEquals(main.getStickerView().getBackgroundSticker().getHeight(), jpeg.getHeight());
    }

    /**
     * The piece toolbar turns by 5 degrees, zooms by 1.05 and 0.95, moves by 10 px and flips about
     * the photo centre; a double tap mirrors and refits the photo.
     */
    @Test
    public void pieceToolbarTurnsZoomsMovesAndFlipsThePhoto() throws Exception {
        MainActivity main = openCollage(photos(2));
        StickerView view = main.getStickerView();
        ClipSticker piece = pieces(view).get(0);
        tap(view, centre(piece));
        assertSame(piece, main.getSelectedSticker());
        View tools = tab(main, R.id.frameActionToolbar, 0);
        PointF c = photoCentre(piece);
        float s = scale(piece);
        tools.findViewWithTag("onRotateRight").performClick();
        assertEquals(5f, angle(piece), 0.01f);
        tools.findViewWithTag("onRotateLeft").performClick();
        assertEquals(0f, angle(piece), 0.01f);
        tools.findViewWithTag("onZoomIn").performClick();
        assertEquals(s * 1.05f, scale(piece), 0.001f);
        tools.findViewWithTag("onZoomOut").performClick();
        // Zooming out does not undo zooming in: s x 1.05 x 0.95 = 0.9975 s.
        assertEquals(s * 1.05f * 0.95f, scale(piece), 0.001f);
        tools.findViewWithTag("onMoveRight").performClick();
        assertEquals(c.x + 10, photoCentre(piece).x, 0.01f);
        tools.findViewWithTag("onMoveLeft").performClick();
        tools.findViewWithTag("flipHPhoto").performClick();
        assertTrue(piece.isFlippedH());
        // After the horizontal flip, scaleX is negative, so angle() reads 180 in magnitude while
        // the centre stays put.
        assertEquals(180f, Math.abs(angle(piece)), 0.01f);
        assertEquals(c.x, photoCentre(piece).x, 0.01f);
        assertEquals(c.y, photoCentre(piece).y, 0.01f);
        // a double tap mirrors the photo inside the piece and fits it again
        assertFalse(piece.flipped);
        // Two touches with no idle between them fall within the double-tap window.
        touch(view, centre(piece));
        touch(view, centre(piece));
        idle();
        assertTrue(piece.flipped);
        assertEquals(0f, angle(piece), 0.01f);
        RectF r = piece.getClipBounds();
        // The refit scale is the larger ratio of clip to photo size, so the photo covers the
        // piece; e.g. a 200x150 clip on a 40x30 photo gives max(5, 5) = 5.
        assertEquals(Math.max(r.width() / piece.getWidth(), r.height() / piece.getHeight()), scale(piece), 0.001f);
        assertCovers(piece);
    }

    /**
     * Insert puts a new photo in the selected piece, crop squares it, swap trades photos with the
     * next piece tapped, and delete re-places the rest on the layout for one piece fewer.
     */
    @Test
    public void pieceToolbarInsertsCropsSwapsAndDeletes() throws Exception {
        MainActivity main = openCollage(photos(3));
        StickerView view = main.getStickerView();
        List<ClipSticker> p = pieces(view);
        tap(view, centre(p.get(0)));
        View tools = tab(main, R.id.frameActionToolbar, 0);
        // insert: a new photo goes into the selected piece
        tools.findViewWithTag("insertPhoto").performClick();
        TestSupport.pick(main, TestSupport.photo(new File(tmp.getRoot(), "new.png"), 60, 30, Color.YELLOW));
        idle();
        assertEquals(Color.YELLOW, colorOf(p.get(0)));
        assertCovers(p.get(0));
        assertSame(p.get(0), main.getSelectedSticker());
        // crop it to 1:1
        tools.findViewWithTag("onCrop").performClick();
        idle();
        View crop = main.findViewById(R.id.cropToolbar);
        assertEquals(View.VISIBLE, crop.getVisibility());
        tile((ViewGroup) crop.findViewById(R.id.cropLayout), "1:1").performClick();
        crop.findViewWithTag("onApplyClick").performClick();
        idle();
        assertNotEquals(View.VISIBLE, crop.getVisibility());
        // 1:1 on the 60x30 yellow photo keeps the shorter side: 30x30.
        assertEquals(30, p.get(0).getWidth());
        assertEquals(30, p.get(0).getHeight());
        // swap: the next piece tapped trades photos with the selected one
        tools.findViewWithTag("onSwap").performClick();
        tap(view, centre(p.get(1)));
        // Piece 0 takes piece 1's green photo, piece 1 the yellow one, and the selection moves to
        // the tapped piece.
        assertEquals(Color.GREEN, colorOf(p.get(0)));
        assertEquals(Color.YELLOW, colorOf(p.get(1)));
        assertCovers(p.get(0));
        assertSame(p.get(1), main.getSelectedSticker());
        // delete: the selected piece goes and the rest take the layout for one piece fewer
        tools.findViewWithTag("onDelete").performClick();
        idle();
        // Piece 1 was selected after the swap, so delete removes it and the others keep their
        // order.
        assertEquals(Arrays.asList(p.get(0), p.get(2)), pieces(view));
        assertLaidOut(pieces(view), layout("Grid/2/2_000.json", canvas(view)));
        assertNotEquals(View.VISIBLE, main.findViewById(R.id.frameActionToolbar).getVisibility());
        tap(view, centre(p.get(2)));
        tools.findViewWithTag("onDelete").performClick();
        idle();
        assertEquals(Arrays.asList(p.get(0)), pieces(view));
        assertLaidOut(pieces(view), layout("Grid/1/1_000.json", canvas(view)));
        // one piece left: nothing to swap with or delete, and no voronoi split
        tap(view, centre(p.get(0)));
        // With one piece, swap and delete are made INVISIBLE, and the layout list keeps only one
        // tile.
        assertEquals(View.INVISIBLE, tools.findViewWithTag("onSwap").getVisibility());
        assertEquals(View.INVISIBLE, tools.findViewWithTag("onDelete").getVisibility());
        assertEquals(1, ((RecyclerView) gridTab(main, 0).findViewById(R.id.recyclerView)).getAdapter().getItemCount());
    }

    /**
     * A filter replaces the piece's drawable but keeps the source, and filter 0 restores it; the
     * shadow switch, slider and colour set the shadow; shape and line tiles set the shape type and
     * line style.
     */
    @Test
    public void pieceFilterShadowAndShapeTabs() throws Exception {
        MainActivity main = openCollage(photos(2));
        StickerView view = main.getStickerView();
        ClipSticker piece = pieces(view).get(0);
        tap(view, centre(piece));
        Drawable photo = piece.getDrawable();
        RecyclerView filters = tab(main, R.id.frameActionToolbar, 1).findViewById(R.id.recyclerView);
        item(filters, 1).findViewById(R.id.image_main).performClick();
        assertNotSame(photo, piece.getDrawable());
        assertSame(photo, piece.getSourceDrawable());
        assertNotNull(piece.getClipImage());
        item(filters, 0).findViewById(R.id.image_main).performClick();
        assertSame(photo, piece.getDrawable());

        View shadow = tab(main, R.id.frameActionToolbar, 2);
        shadow.findViewById(R.id.switchShadow).performClick();
        assertEquals(0.1f, piece.getShadowValue(), 0.001f);
        slide((SeekBar) shadow.findViewById(R.id.seekBarShadow), 0.5f);
        assertEquals(0.5f, piece.getShadowValue(), 0.02f);
        // The test expects shadow list item 1 to give colour 0 of basic_color_list.
        int colour = ViewAnimations.loadColors(main, R.array.basic_color_list).get(0);
        item((RecyclerView) shadow.findViewById(R.id.recyclerView), 1).performClick();
        assertEquals(colour, ((Paint) field(piece, "shadowPaint")).getColor());
        shadow.findViewById(R.id.switchShadow).performClick();
        assertEquals(0f, piece.getShadowValue(), 0f);

        View shape = tab(main, R.id.frameActionToolbar, 3);
        RectF r = new RectF(piece.getClipBounds());
        ViewGroup shapes = shape.findViewWithTag("shape_group");
        // Shape tile 13 sets shape type 2, whose outline leaves the corner point outside the hit
        // area and the centre inside.
        shapes.getChildAt(13).performClick();
        assertEquals(2, piece.getShapeType());
        assertFalse(piece.isHit(r.left + 2, r.top + 2));
        assertTrue(piece.isHit(r.centerX(), r.centerY()));
        shapes.getChildAt(1).performClick();
        ((ViewGroup) shape.findViewById(R.id.lineGroup)).getChildAt(1).performClick();
        assertEquals(3, piece.getShapeType());
        assertEquals(1, piece.getLineStyle());
    }

    // ---- rules the jobs rest on ----

    @Test
    public void pickerTakesAtMostNinePhotosAndAddIsHiddenAtNine() throws Exception {
        // Ten photos are picked but only the first nine become pieces; the ninth holds COLORS[8].
        MainActivity main = openCollage(photos(10));
        List<ClipSticker> pieces = pieces(main.getStickerView());
        assertEquals(9, pieces.size());
        assertEquals(COLORS[8], colorOf(pieces.get(8)));
        assertEquals(View.GONE, action(main, "Add").getVisibility());
    }

    /**
     * An empty piece blocks Save with a toast and writes nothing; once filled, Save asks for
     * storage permission, and the grant saves.
     */
    @Test
    public void emptyPieceBlocksSaveUntilAPhotoIsPutIntoIt() throws Exception {
        MainActivity main = openCollage(photos(2));
        StickerView view = main.getStickerView();
        // pieces laid out from a Grid config with one piece more than photos: the new one is empty
        view.setPieces(ShapeConfig.loadConfigs(main, "Grid/3/3_000.json"));
        assertLaidOut(pieces(view), layout("Grid/3/3_000.json", canvas(view)));
        ClipSticker empty = pieces(view).get(2);
        assertFalse(empty.fixed);
        assertFalse(view.allPiecesFilled());
        button(main, "Save").performClick();
        assertEquals(main.getString(R.string.no_select_image_for_frame), ShadowToast.getTextOfLatestToast());
        assertEquals(0, folder().list().length);
        // a tap on the empty piece opens the picker, and the photo picked goes into that piece
        tap(view, empty.getPieceCenter());
        TestSupport.pick(main, TestSupport.photo(new File(tmp.getRoot(), "new.png"), 20, 50, Color.YELLOW));
        idle();
        assertEquals(Color.YELLOW, colorOf(empty));
        assertCovers(empty);
        assertTrue(view.allPiecesFilled());
        // without storage permission Save asks for it first, and the grant saves
        button(main, "Save").performClick();
        idle();
        // The positive button of the explanation dialog goes on to request the permissions with
        // request code 3.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(3, request.requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        // The test grants the permissions and calls onRequestPermissionsResult itself with the
        // grant result.
        main.onRequestPermissionsResult(3, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        assertTrue(main.isFinishing());
        assertTrue(new File(shadowOf(main).getNextStartedActivity().getStringExtra("ImagePath")).length() > 0);
    }

    /**
     * For 2 to 9 pieces, five splits each, the cells are polygons inside the unit square whose
     * areas sum to 1, and each of 625 sample points falls in exactly one cell.
     */
    @Test
    public void voronoiPiecesCoverTheSquareWithoutOverlap() {
        for (int n = 2; n <= 9; n++) {
            for (int round = 0; round < 5; round++) {
                List<ShapeConfig> cells = StickerFactory.createStickers(n);
                assertEquals(n, cells.size());
                double total = 0;
                for (ShapeConfig cell : cells) {
                    assertTrue(cell.points.size() >= 3);
                    double area = 0;
                    for (int i = 0; i < cell.points.size(); i++) {
                        PointF a = cell.points.get(i), b = cell.points.get((i + 1) % cell.points.size());
                        assertTrue(a.x >= 0 && a.x <= 1 && a.y >= 0 && a.y <= 1);
                        // Shoelace sum: the square (0,0),(1,0),(1,1),(0,1) gives terms 0+1+1+0 =
                        // 2, so |2|/2 = 1.
                        area += a.x * b.y - b.x * a.y;
                    }
                    total += Math.abs(area) / 2;
                }
                assertEquals(1.0, total, 1e-4);
                for (int i = 0; i < 25; i++)
                    for (int j = 0; j < 25; j++) {
                        // Samples sit at the centres of a 25x25 grid, from 0.02 to 0.98.
                        float x = (i + 0.5f) / 25, y = (j + 0.5f) / 25;
                        int inside = 0;
                        for (ShapeConfig cell : cells) if (contains(cell.points, x, y)) inside++;
                        assertEquals(n + " pieces, point " + x + "," + y, 1, inside);
                    }
            }
        }
    }

    /** Inside a convex polygon: on the same side of every edge. */
    private static boolean contains(List<PointF> polygon, float x, float y) {
        // The first non-zero cross product sets the side, so either winding works; zero products
        // are skipped, so points on an edge line count as inside, e.g. (0.2,0.2) in triangle
        // (0,0),(1,0),(0,1) gives 0.2, 0.6 and 0.2, all positive.
        int sign = 0;
        for (int i = 0; i < polygon.size(); i++) {
            PointF a = polygon.get(i), b = polygon.get((i + 1) % polygon.size());
            float cross = (b.x - a.x) * (y - a.y) - (b.y - a.y) * (x - a.x);
            if (cross == 0) continue;
            if (sign == 0) sign = cross > 0 ? 1 : -1;
            else if ((cross > 0 ? 1 : -1) != sign) return false;
        }
        return true;
    }
}
