/*
 * Drives MainActivity under Robolectric through the sticker editor: each test opens the editor on
 * a gray background photo, adds photo stickers via the Photo button and a picked image, then opens
 * a tab of the sticker toolbar and works its buttons, seek bars, lists and dialogs. Results are
 * checked on the OutlineSticker getters and on what StickerView actually draws, captured by the
 * Recorder canvas. Every interaction is followed by idle() so posted work settles before
 * assertions. Seek bars are moved by synthetic taps, so tests compare against the bar's resulting
 * progress rather than an exact value.
 */
package com.quarevel.goodnighttext;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.quarevel.components.IconTextSmartTab;
import com.quarevel.sticker.OutlineSticker;
import com.quarevel.sticker.StickerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Styling a photo sticker: the editor's Photo button, then the tabs of its toolbar. */
@RunWith(RobolectricTestRunner.class)
public class PhotoStickerTest {
    /**
     * Holds the generated background and sticker images; JUnit creates it fresh for each test and
     * deletes it afterwards.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Set in openEditor before each test and read by the helpers that tap tabs and draw the
     * sticker view.
     */
    private MainActivity main;
    private StickerView stickerView;

    @Before
    public void openEditor() throws Exception {
        File bg = TestSupport.photo(new File(tmp.getRoot(), "bg.jpg"), 200, 150, Color.GRAY);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        // Extras are read when MainActivity is created, so they must be on the intent before
        // buildActivity.
        intent.putExtra("PhotoStyle", 3);
        intent.putExtra("SelectedImages", new String[]{bg.getPath()});
        main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        stickerView = main.getStickerView();
    }

    @After
    public void tearDown() {
        TestSupport.tearDown();
    }

    @Test
    public void formatReplacesRotatesBringsToFrontCropsAndSetsOpacity() throws Exception {
        OutlineSticker a = addPhoto(90, 20, Color.RED);
        OutlineSticker b = addPhoto(20, 90, Color.BLUE);
        // The sticker at the highest index is the topmost, and adding b puts it there.
        assertSame(b, stickerView.getStickerAt(stickerView.getStickerCount() - 1));
        // the two photos cross; a tap on the wide one's end selects it
        float[] end = {a.getWidth() * 0.9f, a.getHeight() / 2f};
        a.getMatrix().mapPoints(end);
        tap(stickerView, end[0], end[1]);
        assertSame(a, main.getSelectedSticker());
        View format = tab(0);

        // toFront moves a to the last index, above b.
        click(format, "toFront");
        assertSame(a, stickerView.getStickerAt(stickerView.getStickerCount() - 1));

        // Maps the unit x vector before and after the rotate button; with a starting unrotated, a
        // quarter turn sends (s, 0) to (0, s), so turned[0] is 0 and turned[1] equals the old
        // axis[0].
        float[] axis = {1, 0};
        a.getMatrix().mapVectors(axis);
        click(format, "onRotate");
        float[] turned = {1, 0};
        a.getMatrix().mapVectors(turned);
        assertEquals(0, turned[0], 1e-3);
        assertEquals(axis[0], turned[1], 1e-3);

        SeekBar opacity = (SeekBar) format.findViewWithTag("opacity");
        drag(opacity, 0.4f);
        // The 80–120 window allows for rounding in where the tap lands on the track; the sticker's
        // alpha and the drawn border's alpha must both equal the resulting progress.
        assertTrue(opacity.getProgress() > 80 && opacity.getProgress() < 120);
        assertEquals(opacity.getProgress(), a.getAlpha());
        assertEquals(opacity.getProgress(), Color.alpha(stroke(draw()).getColor()));

        click(format, "onCrop");
        View crop = main.findViewById(R.id.cropToolbar);
        assertEquals(View.VISIBLE, crop.getVisibility());
        // Picks the 1:1 ratio, so the 90x20 red photo crops to 20x20; the opacity set earlier must
        // survive the crop.
        clickLabel(crop, "1:1");
        crop.findViewWithTag("onApplyClick").performClick();
        idle();
        assertEquals(20, a.getWidth());
        assertEquals(20, a.getHeight());
        assertEquals(Color.RED, ((BitmapDrawable) a.getDrawable()).getBitmap().getPixel(10, 10));
        assertEquals(opacity.getProgress(), a.getAlpha());
        assertEquals(View.INVISIBLE, crop.getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.userStickerToolbar).getVisibility());

        // Inserting a photo replaces the selected sticker's image in place: the count and
        // selection stay the same while size becomes 30x50, colour green and opacity is kept.
        int count = stickerView.getStickerCount();
        click(format, "insertPhoto");
        TestSupport.pick(main, TestSupport.photo(new File(tmp.getRoot(), "c.png"), 30, 50, Color.GREEN));
        idle();
        assertEquals(count, stickerView.getStickerCount());
        assertSame(a, main.getSelectedSticker());
        assertEquals(30, a.getWidth());
        assertEquals(50, a.getHeight());
        assertEquals(Color.GREEN, ((BitmapDrawable) a.getDrawable()).getBitmap().getPixel(5, 5));
        assertEquals(opacity.getProgress(), a.getAlpha());
    }

    @Test
    public void shapeAppliesEachShapeLineStyleAndSlider() throws Exception {
        OutlineSticker s = addPhoto(60, 40, Color.RED);
        View shape = tab(1);
        ViewGroup shapes = (ViewGroup) shape.findViewWithTag("shape_group");
        ViewGroup lines = shape.findViewById(R.id.lineGroup);
        // Shape-button values in child order as getShapeType reports them, except that button 99
        // reports 5.
        int[] ids = {1, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 24, 0, 2, 99, 100};
        assertEquals(ids.length, shapes.getChildCount());
        for (int i = 0; i < ids.length; i++) {
            shapes.getChildAt(i).performClick();
            idle();
            int id = ids[i];
            assertEquals(id == 99 ? 5 : id, s.getShapeType());
            // the photo is clipped to the shape, centred in it
            RectF clip = draw().clips.get(0);
            assertTrue(clip.width() > 30 && new RectF(0, 0, 60, 40).contains(clip));
            assertEquals(30, clip.centerX(), 0.5f);
            assertEquals(20, clip.centerY(), 0.5f);
            // Buttons 0, 2 and 100 hide the seek bar group.
            boolean plain = id == 0 || id == 2 || id == 100;
            assertEquals(plain ? View.INVISIBLE : View.VISIBLE, shape.findViewWithTag("groupSeekBar").getVisibility());
            for (int l = 0; l < 4; l++) {
                boolean shown = id == 99 ? l == 1 : id > 2 && id != 100 || l == 0;
                assertEquals("shape " + id + " line " + l, shown ? View.VISIBLE : View.INVISIBLE, lines.getChildAt(l).getVisibility());
            }
        }
        // preset 99 is a five-point shape of arcs
        assertEquals(1, s.getLineStyle());
        assertEquals(0.6f, s.getRadiusRatio(), 1e-6);

        // Child 0 is shape 1, whose corner bar shows; corner ratio is progress / 100, so progress
        // 50 gives 0.5.
        shapes.getChildAt(0).performClick();
        idle();
        SeekBar corner = shape.findViewById(R.id.seekBarRoundedCorner);
        assertEquals(View.VISIBLE, corner.getVisibility());
        drag(corner, 0.5f);
        assertEquals(corner.getProgress() / 100f, s.getCornerRatio(), 1e-6);

        // Child 3 is shape 5; each line style must keep shape 5 and show exactly one slider group.
        shapes.getChildAt(3).performClick();
        idle();
        SeekBar star = shape.findViewById(R.id.seekBarStarRadius);
        View paper = shape.findViewById(R.id.groupPaperRadius);
        SeekBar paper1 = shape.findViewById(R.id.seekBarPaperRadius);
        SeekBar paper2 = shape.findViewById(R.id.seekBarPaperRadius2);
        for (int l = 0; l < 4; l++) {
            lines.getChildAt(l).performClick();
            idle();
            assertEquals(l, s.getLineStyle());
            assertEquals(5, s.getShapeType());
            assertEquals(l == 0 ? View.VISIBLE : View.INVISIBLE, corner.getVisibility());
            assertEquals(l == 1 || l == 2 ? View.VISIBLE : View.INVISIBLE, star.getVisibility());
            assertEquals(l == 3 ? View.VISIBLE : View.INVISIBLE, paper.getVisibility());
        }
        lines.getChildAt(1).performClick();
        idle();
        drag(star, 0.3f);
        // Star radius maps progress into 0.1–1.0: progress 30 gives 0.3 * 0.9 + 0.1 = 0.37.
        assertEquals(star.getProgress() / 100f * 0.9f + 0.1f, s.getRadiusRatio(), 1e-6);
        lines.getChildAt(3).performClick();
        idle();
        drag(paper1, 0.2f);
        drag(paper2, 0.7f);
        // The first paper bar maps into -0.9–0 (progress 20 gives -0.72); the second into 0.1–1.0
        // (progress 70 gives 0.73).
        assertEquals(paper1.getProgress() / 100f * 0.9f - 0.9f, s.getSizeRatioX(), 1e-6);
        assertEquals(paper2.getProgress() / 100f * 0.9f + 0.1f, s.getSizeRatioY(), 1e-6);
    }

    @Test
    public void borderTurnsOnAndOffAndSetsWidthLineTypeAndColour() throws Exception {
        OutlineSticker s = addPhoto(60, 40, Color.RED);
        View border = tab(2);
        SwitchCompat on = border.findViewById(R.id.switchStroke);
        SeekBar width = border.findViewById(R.id.seekBarStroke);
        // A border stroke is drawn by default; switching it off removes the stroke, and dragging
        // the width bar turns the switch back on.
        assertNotNull(stroke(draw()));
        on.performClick();
        idle();
        assertFalse(on.isChecked());
        assertNull(stroke(draw()));
        drag(width, 0.6f);
        assertTrue(on.isChecked());
        assertEquals(width.getProgress() / 100f, s.getBorderWidth(), 1e-6);
        Paint first = stroke(draw());
        drag(width, 0.2f);
        assertEquals(width.getProgress() / 100f, s.getBorderWidth(), 1e-6);
        // Border width is progress / 100, so 20% must draw a narrower stroke than 60%.
        assertTrue(stroke(draw()).getStrokeWidth() < first.getStrokeWidth());

        ViewGroup types = border.findViewById(R.id.horizontalLineType);
        Class<?>[] effects = {null, android.graphics.PathDashPathEffect.class, android.graphics.DashPathEffect.class,
                android.graphics.DashPathEffect.class};
        // Runs from index 3 down to 0, ending on the type with no path effect; index 1 draws a
        // PathDashPathEffect and indices 2 and 3 a DashPathEffect.
        for (int i = 3; i >= 0; i--) {
            types.getChildAt(i).performClick();
            idle();
            Object effect = stroke(draw()).getPathEffect();
            assertEquals(effects[i], effect == null ? null : effect.getClass());
        }
        RecyclerView colours = border.findViewById(R.id.recyclerView);
        item(colours, 4).performClick();
        idle();
        assertEquals(Color.parseColor("#F44336"), stroke(draw()).getColor());
        // the first tile opens the colour picker; "ok" takes its colour
        item(colours, 0).performClick();
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Color.GREEN, stroke(draw()).getColor());
    }

    @Test
    public void filterAppliesToThisStickersPhotoAndNormalRestoresIt() throws Exception {
        OutlineSticker s = addPhoto(60, 40, Color.RED);
        Bitmap original = ((BitmapDrawable) s.getDrawable()).getBitmap();
        Bitmap background = ((BitmapDrawable) stickerView.getBackgroundSticker().getDrawable()).getBitmap();
        View filter = tab(3);
        RecyclerView list = filter.findViewById(R.id.comboFilterTabId).findViewById(R.id.recyclerView);
        item(list, 1).findViewById(R.id.image_main).performClick();
        idle();
        Bitmap first = ((BitmapDrawable) s.getDrawable()).getBitmap();
        // A filter gives the sticker a new bitmap of the same size, still red at the centre pixel,
        // while the pre-filter bitmap is kept as the filter drawable.
        assertNotSame(original, first);
        assertEquals(60, first.getWidth());
        assertEquals(Color.RED, first.getPixel(30, 20));
        assertSame(original, ((BitmapDrawable) s.getFilterDrawable()).getBitmap());
        item(list, 2).findViewById(R.id.image_main).performClick();
        idle();
        assertNotSame(first, ((BitmapDrawable) s.getDrawable()).getBitmap());
        // The background sticker's bitmap must be the same object after the second filter.
        assertSame(background, ((BitmapDrawable) stickerView.getBackgroundSticker().getDrawable()).getBitmap());
        item(list, 0).findViewById(R.id.image_main).performClick();
        idle();
        // Item 0 puts back the original bitmap and clears the filter drawable.
        assertSame(original, ((BitmapDrawable) s.getDrawable()).getBitmap());
        assertNull(s.getFilterDrawable());
    }

    @Test
    public void frameDrawsEachWoodFrameAroundTheStickerAndNoneRemovesIt() throws Exception {
        addPhoto(60, 40, Color.RED);
        View frames = tab(4);
        RecyclerView list = frames.findViewById(R.id.recyclerView);
        int[] res = {R.drawable.wood_frame_01, R.drawable.wood_frame_02, R.drawable.wood_frame_03,
                R.drawable.wood_frame_04, R.drawable.wood_frame_05};
        for (int i = 1; i <= 5; i++) {
            item(list, i).performClick();
            idle();
            Recorder r = draw();
            // Each wood frame is drawn as exactly one nine-patch stretched over the sticker's
            // 0,0,60,40 bounds; its left-edge middle pixel must match the decoded resource's.
            assertEquals(1, r.patches.size());
            assertEquals(new Rect(0, 0, 60, 40), r.patchBounds.get(0));
            Bitmap expected = BitmapFactory.decodeResource(main.getResources(), res[i - 1]);
            Bitmap drawn = r.patches.get(0).getBitmap();
            assertEquals(expected.getPixel(1, expected.getHeight() / 2), drawn.getPixel(1, drawn.getHeight() / 2));
        }
        item(list, 0).performClick();
        idle();
        assertEquals(0, draw().patches.size());
    }

    @Test
    public void shadowTurnsOnAndOffAndSetsRadiusAndColour() throws Exception {
        OutlineSticker s = addPhoto(60, 40, Color.RED);
        View shadow = tab(5);
        SwitchCompat on = shadow.findViewById(R.id.switchShadow);
        SeekBar radius = shadow.findViewById(R.id.seekBarShadow);
        // The shadow is the last filled path: present by default, gone when switched off, and back
        // with a BlurMaskFilter once the radius bar is dragged.
        assertNotNull(fill(draw()));
        on.performClick();
        idle();
        assertNull(fill(draw()));
        drag(radius, 0.4f);
        assertTrue(on.isChecked());
        // Blur radius is progress / 100.
        assertEquals(radius.getProgress() / 100f, s.getBlurRadius(), 1e-6);
        assertTrue(fill(draw()).getMaskFilter() instanceof android.graphics.BlurMaskFilter);
        RecyclerView colours = shadow.findViewById(R.id.recyclerView);
        item(colours, 4).performClick();
        idle();
        // The tile at position 4 sets the shadow fill to this colour.
        assertEquals(Color.parseColor("#F44336"), fill(draw()).getColor());
    }

    @Test
    public void switchingTabsShowsEachControlAtTheStickersValue() throws Exception {
        // Sets non-default values on a in the opacity, shape, border and shadow tabs, then checks
        // that every tab shows b's own values when b is added and a's again when a is re-selected
        // by a tap.
        OutlineSticker a = addPhoto(90, 20, Color.RED);
        drag((SeekBar) tab(0).findViewWithTag("opacity"), 0.4f);
        View shape = tab(1);
        ((ViewGroup) shape.findViewWithTag("shape_group")).getChildAt(0).performClick();
        idle();
        drag((SeekBar) shape.findViewById(R.id.seekBarRoundedCorner), 0.5f);
        ((ViewGroup) shape.findViewWithTag("shape_group")).getChildAt(3).performClick();
        idle();
        ((ViewGroup) shape.findViewById(R.id.lineGroup)).getChildAt(3).performClick();
        idle();
        drag((SeekBar) shape.findViewById(R.id.seekBarPaperRadius), 0.2f);
        drag((SeekBar) shape.findViewById(R.id.seekBarPaperRadius2), 0.7f);
        drag((SeekBar) tab(2).findViewById(R.id.seekBarStroke), 0.6f);
        drag((SeekBar) tab(5).findViewById(R.id.seekBarShadow), 0.4f);

        OutlineSticker b = addPhoto(20, 90, Color.BLUE);
        assertValues(b);
        float[] end = {a.getWidth() * 0.9f, a.getHeight() / 2f};
        a.getMatrix().mapPoints(end);
        tap(stickerView, end[0], end[1]);
        assertSame(a, main.getSelectedSticker());
        assertValues(a);
    }

    /** Every tab, opened in turn, shows the sticker's own values. */
    private void assertValues(OutlineSticker s) {
        // Opens tabs 5, 0, 2 and 1 in that order; tabs 3 and 4 are not checked.
        for (int position : new int[]{5, 0, 2, 1}) {
            View page = tab(position);
            if (position == 0) {
                assertEquals(s.getAlpha(), ((SeekBar) page.findViewWithTag("opacity")).getProgress());
            } else if (position == 2 || position == 5) {
                SeekBar bar = page.findViewById(position == 2 ? R.id.seekBarStroke : R.id.seekBarShadow);
                SwitchCompat on = page.findViewById(position == 2 ? R.id.switchStroke : R.id.switchShadow);
                float value = position == 2 ? s.getBorderWidth() : s.getBlurRadius();
                // Border width and blur radius are checked with rounding, and the switch is on
                // exactly when the value is above 0.
                assertEquals(Math.round(value * 100), bar.getProgress());
                assertEquals(value > 0, on.isChecked());
            } else {
                SeekBar corner = page.findViewById(R.id.seekBarRoundedCorner);
                SeekBar star = page.findViewById(R.id.seekBarStarRadius);
                SeekBar paper1 = page.findViewById(R.id.seekBarPaperRadius);
                SeekBar paper2 = page.findViewById(R.id.seekBarPaperRadius2);
                int line = s.getLineStyle();
                assertEquals(line == 0, corner.getVisibility() == View.VISIBLE);
                assertEquals(line == 1 || line == 2, star.getVisibility() == View.VISIBLE);
                assertEquals(line == 3, page.findViewById(R.id.groupPaperRadius).getVisibility() == View.VISIBLE);
                // Corner progress is compared after truncation: a ratio of 0.5 gives 50.
                if (line == 0) assertEquals((int) (s.getCornerRatio() * 100), corner.getProgress());
                if (line == 3) {
                    // A tolerance of 0.01 allows for progress being a whole number while the
                    // ratios are floats.
                    assertEquals(s.getSizeRatioX(), paper1.getProgress() / 100f * 0.9f - 0.9f, 0.01f);
                    assertEquals(s.getSizeRatioY(), paper2.getProgress() / 100f * 0.9f + 0.1f, 0.01f);
                }
            }
        }
    }

    @Test
    public void closingTheCropOrCancellingThePickerKeepsThePhoto() throws Exception {
        OutlineSticker s = addPhoto(60, 40, Color.RED);
        Drawable photo = s.getDrawable();
        View format = tab(0);
        click(format, "onCrop");
        View crop = main.findViewById(R.id.cropToolbar);
        assertEquals(View.VISIBLE, crop.getVisibility());
        // Closing the crop toolbar must restore the sticker toolbar without changing the photo.
        click(crop, "onCloseClick");
        assertEquals(View.INVISIBLE, crop.getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.userStickerToolbar).getVisibility());
        click(format, "insertPhoto");
        // Called with no file; per this test's name, a cancelled picker must leave the drawable,
        // the width of 60 and the single sticker unchanged.
        TestSupport.pick(main);
        idle();
        assertSame(photo, s.getDrawable());
        assertEquals(60, s.getWidth());
        assertEquals(1, stickerView.getStickerCount());
    }

    private OutlineSticker addPhoto(int w, int h, int color) throws Exception {
        main.findViewById(R.id.defaultToolbar).findViewWithTag("Photo").performClick();
        // The file name includes the size, so photos of different sizes in one test get separate
        // files.
        TestSupport.pick(main, TestSupport.photo(new File(tmp.getRoot(), "p" + w + "x" + h + ".png"), w, h, color));
        idle();
        OutlineSticker sticker = (OutlineSticker) main.getSelectedSticker();
        // A newly added sticker must be both the activity's selection and the view's current
        // sticker, with the sticker toolbar shown.
        assertSame(sticker, stickerView.getCurrentSticker());
        assertEquals(View.VISIBLE, main.findViewById(R.id.userStickerToolbar).getVisibility());
        return sticker;
    }

    /** Taps the toolbar tab and returns the page it shows. */
    private View tab(int position) {
        IconTextSmartTab toolbar = main.findViewById(R.id.userStickerToolbar);
        toolbar.getTabViews().getTabAt(position).performClick();
        idle();
        assertEquals(View.VISIBLE, toolbar.getViewPager().getVisibility());
        assertEquals(position, toolbar.getViewPager().getCurrentItem());
        // Page view ids indexed by tab position, looked up inside the pager, so the page returned
        // belongs to the tab just opened.
        int[] ids = {R.id.stickerSettingViewId, R.id.shapeSettingViewId, R.id.strokeSettingViewId,
                R.id.frameComboFilterId, R.id.frameBorderViewId, R.id.shadowSettingViewId};
        View page = toolbar.getViewPager().findViewById(ids[position]);
        assertNotNull(page);
        return page;
    }

    private static void click(View parent, String tag) {
        parent.findViewWithTag(tag).performClick();
        idle();
    }

    private static void clickLabel(View parent, String text) {
        ArrayList<View> found = new ArrayList<>();
        parent.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // findViewsWithText matches views whose text contains the given string, ignoring case; the
        // first match is then climbed up to the nearest ancestor with a click listener.
        View v = found.get(0);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
        idle();
    }

    private static void tap(View v, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point 20 ms apart make a tap; the coordinates are in the
        // view's own space, since the events go straight to it.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** Drags the bar's thumb to this fraction of its track. */
    private static void drag(SeekBar bar, float fraction) {
        // A bar with zero width has no track to tap on.
        assertTrue("bar not laid out", bar.getWidth() > 0);
        float track = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
        // Example: width 300 with 10 px padding each side gives a 280 px track, so fraction 0.4
        // taps at x = 10 + 112 = 122.
        tap(bar, bar.getPaddingLeft() + fraction * track, bar.getHeight() / 2f);
    }

    private static View item(RecyclerView list, int position) {
        // Scrolled first so the holder at that position is bound; findViewHolderForAdapterPosition
        // returns null for positions with no bound holder.
        list.scrollToPosition(position);
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private Recorder draw() {
        // A fresh recorder per call, so its lists hold only one frame's calls.
        Recorder r = new Recorder();
        stickerView.draw(r);
        return r;
    }

    /** The top sticker's border: the last path drawn with a stroke. */
    private static Paint stroke(Recorder r) {
        Paint found = null;
        // Later matches overwrite earlier ones, so the result is the last stroke paint drawn, or
        // null if none.
        for (Paint p : r.paints) if (p.getStyle() == Paint.Style.STROKE) found = p;
        return found;
    }

    /** The top sticker's shadow: the last path drawn filled. */
    private static Paint fill(Recorder r) {
        Paint found = null;
        for (Paint p : r.paints) if (p.getStyle() == Paint.Style.FILL) found = p;
        return found;
    }

    /** Records what the sticker view draws: clip paths, paths with their paints, nine-patches. */
    private static class Recorder extends Canvas {
        /**
         * Bounds of each clip path in call order; patches and patchBounds are parallel lists with
         * one entry per nine-patch.
         */
        final List<RectF> clips = new ArrayList<>();
        final List<Paint> paints = new ArrayList<>();
        final List<NinePatch> patches = new ArrayList<>();
        final List<Rect> patchBounds = new ArrayList<>();

        Recorder() {
            // A real 400x500 backing bitmap gives the canvas a target for the calls passed on to
            // super.
            super(Bitmap.createBitmap(400, 500, Bitmap.Config.ARGB_8888));
        }

        @Override
        public boolean clipPath(Path path) {
            RectF bounds = new RectF();
            // Exact bounds are requested, so curved shapes report their true extent rather than
            // their control points.
            path.computeBounds(bounds, true);
            clips.add(bounds);
            // Passed on so the clip still applies to later drawing.
            return super.clipPath(path);
        }

        @Override
        public void drawPath(Path path, Paint paint) {
            // The copy freezes the paint's state at this call, so later changes to the same Paint
            // object don't alter the record; the path itself is not drawn.
            paints.add(new Paint(paint));
        }

        @Override
        public void drawPatch(NinePatch patch, Rect dst, Paint paint) {
            // Only recorded, not drawn.
            patches.add(patch);
            patchBounds.add(new Rect(dst));
        }
    }

    private static void idle() {
        // Advances the main looper's clock 500 ms and runs every task due by then, including
        // delayed posts and animation frames.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }
}
