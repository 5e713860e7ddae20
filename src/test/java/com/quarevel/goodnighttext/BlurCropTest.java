package com.quarevel.goodnighttext;

import static com.quarevel.goodnighttext.FilterEffectTest.drag;
import static com.quarevel.goodnighttext.FilterEffectTest.field;
import static com.quarevel.goodnighttext.FilterEffectTest.idle;
import static org.junit.Assert.*;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.quarevel.components.BlurImageView;
import com.quarevel.components.IconTextSmartTab;
import com.quarevel.sticker.DrawableSticker;
import com.quarevel.sticker.OutlineSticker;
import com.quarevel.sticker.Sticker;
import com.quarevel.sticker.StickerView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/** Blur and crop toolbars of the editor (PhotoStyle 3), on a photo red on the left, blue on the right. */
@RunWith(RobolectricTestRunner.class)
public class BlurCropTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void tearDown() {
        TestSupport.tearDown();
    }

    @Test
    public void blurToolbarShowsThePhotoOverItsBlurAndItsTabsChangeAmountRatioShapeAndBorder() throws Exception {
        MainActivity main = openEditor();
        DrawableSticker background = main.getStickerView().getBackgroundSticker();
        Bitmap photo = bitmap(background.getDrawable());
        BlurImageView blur = main.findViewById(R.id.blurToolbar);

        // Close leaves the photo as it was.
        action(main, "Blur").performClick();
        idle(500);
        assertTrue(blur.isShown());
        blur.findViewWithTag("onCloseClick").performClick();
        idle(500);
        assertFalse(blur.isShown());
        assertSame(background, main.getStickerView().getBackgroundSticker());
        assertSame(photo, bitmap(background.getDrawable()));

        action(main, "Blur").performClick();
        idle(500);
        StickerView canvas = blur.getStickerView();

        // The photo sits on a square canvas over its blurred copy (blur 0.6).
        assertSame(photo, bitmap(((OutlineSticker) canvas.getStickerAt(0)).getDrawable()));
        assertEquals(1, canvas.getStickerCount());
        assertEquals(200, canvas.getBackgroundSticker().getWidth());
        assertEquals(200, canvas.getBackgroundSticker().getHeight());
        // The canvas has a height, and its shape is clear over the blurred copy.
        assertTrue(canvas.getHeight() > 0);
        assertEquals(Color.TRANSPARENT, ((GradientDrawable) canvas.getBackgroundSticker().getDrawable()).getColor().getDefaultColor());
        Bitmap blurred = bitmap(grid(canvas).getDrawable());
        assertEquals(Color.RED, blurred.getPixel(10, 50));
        assertMixed(blurred.getPixel(99, 50));
        assertEquals(Color.RED, blurred.getPixel(96, 50));

        // Amount: the slider shows 60 %; more blur reaches further across the edge.
        IconTextSmartTab tabs = blur.findViewById(R.id.blurTab);
        SeekBar amount = tabs.findViewById(R.id.seekBarBlur);
        assertEquals(60, amount.getProgress());
        drag(amount, 1f);
        assertEquals(1f, blur.getBlurPercent(), 0f);
        assertMixed(bitmap(grid(canvas).getDrawable()).getPixel(96, 50));

        // Ratio: the shorter photo side times the larger term gives the longer canvas side;
        // 1:1 is the longer photo side.
        tabs.getTabViews().getTabAt(1).performClick();
        idle(300);
        String[] ratios = {"16:9", "1:1", "3:4", "1:1", "2:3"};
        int[][] sizes = {{1600, 900}, {200, 200}, {300, 400}, {200, 200}, {200, 300}};
        for (int i = 0; i < ratios.length; i++) {
            cell((ViewGroup) tabs.findViewById(R.id.filterLinear), ratios[i]).performClick();
            assertEquals(ratios[i], sizes[i][0], canvas.getBackgroundSticker().getWidth());
            assertEquals(ratios[i], sizes[i][1], canvas.getBackgroundSticker().getHeight());
        }
        // the photo stays in the middle of the canvas, its blurred copy around it
        RectF shown = bounds(canvas.getBackgroundSticker());
        RectF middle = bounds(canvas.getStickerAt(0));
        assertTrue(shown.height() > 0 && shown.contains(middle) && bounds(grid(canvas)).contains(shown));
        assertEquals(shown.centerX(), middle.centerX(), 1);
        assertEquals(shown.centerY(), middle.centerY(), 1);

        // Shape: a shape thumbnail reshapes the photo.
        tabs.getTabViews().getTabAt(2).performClick();
        idle(300);
        ViewGroup shapes = tabs.findViewById(R.id.shapeSettingViewId).findViewWithTag("shape_group");
        shapes.getChildAt(1).performClick();
        assertEquals(3, ((OutlineSticker) canvas.getStickerAt(0)).getShapeType());

        // Border: switching the stroke on gives the photo a border.
        tabs.getTabViews().getTabAt(3).performClick();
        idle(300);
        assertEquals(0f, ((OutlineSticker) canvas.getStickerAt(0)).getBorderWidth(), 0f);
        tabs.findViewById(R.id.strokeSettingViewId).findViewById(R.id.switchStroke).performClick();
        assertTrue(((OutlineSticker) canvas.getStickerAt(0)).getBorderWidth() > 0f);

        // Apply makes the rendered canvas the background and closes the toolbar.
        blur.findViewWithTag("onApplyClick").performClick();
        idle(500);
        assertFalse(blur.isShown());
        Bitmap result = bitmap(main.getStickerView().getBackgroundSticker().getDrawable());
        assertNotSame(photo, result);
        assertEquals(200, result.getWidth());
        assertEquals(300, result.getHeight());
        // the collage still starts square
        Drawable square = ContextCompat.getDrawable(main, R.drawable.photogrid_background_1_1);
        assertEquals(square.getIntrinsicWidth(), square.getIntrinsicHeight());
    }

    @Test
    public void cropAppliesFreeAndFixedRatiosRectangleOrOvalAndRotation() throws Exception {
        MainActivity main = openEditor();
        DrawableSticker background = main.getStickerView().getBackgroundSticker();
        Drawable photo = background.getDrawable();

        // Close changes nothing.
        View crop = openCrop(main);
        crop.findViewWithTag("onRotateClick").performClick();
        ratio(crop, "1:1").performClick();
        crop.findViewWithTag("onCloseClick").performClick();
        idle(500);
        assertFalse(crop.isShown());
        assertSame(background, main.getStickerView().getBackgroundSticker());
        assertSame(photo, background.getDrawable());

        // Rotate turns the photo a quarter clockwise: the red half comes to the top. Free keeps
        // all of it; apply makes it the background and closes the toolbar.
        openCrop(main);
        crop.findViewWithTag("onRotateClick").performClick();
        ratio(crop, "Free").performClick();
        crop.findViewWithTag("onApplyClick").performClick();
        idle(500);
        assertFalse(crop.isShown());
        Bitmap rotated = background(main);
        assertEquals(100, rotated.getWidth());
        assertEquals(200, rotated.getHeight());
        assertEquals(Color.RED, rotated.getPixel(50, 10));
        assertEquals(Color.BLUE, rotated.getPixel(50, 190));

        // 1:1 crops the centre square, the oval clears the corners.
        openCrop(main);
        ratio(crop, "1:1").performClick();
        crop.findViewWithTag("setOvalShapeClick").performClick();
        crop.findViewWithTag("onApplyClick").performClick();
        idle(500);
        Bitmap oval = background(main);
        assertEquals(100, oval.getWidth());
        assertEquals(100, oval.getHeight());
        assertEquals(Color.TRANSPARENT, oval.getPixel(0, 0));
        assertEquals(Color.RED, oval.getPixel(50, 25));
        assertEquals(Color.BLUE, oval.getPixel(50, 75));

        // A fixed ratio with the rectangle; the Crop button applies like the apply button.
        openCrop(main);
        ratio(crop, "2:1").performClick();
        crop.findViewWithTag("setRectangleShapeClick").performClick();
        crop.findViewWithTag("onCrop").performClick();
        idle(500);
        Bitmap wide = background(main);
        assertEquals(100, wide.getWidth());
        assertEquals(50, wide.getHeight());
        assertEquals(Color.RED, wide.getPixel(5, 5));
    }

    // ---- steps ----

    /** The editor on a 200 x 100 photo, red on the left half and blue on the right. */
    private MainActivity openEditor() throws Exception {
        int[] pixels = new int[200 * 100];
        for (int i = 0; i < pixels.length; i++) pixels[i] = i % 200 < 100 ? Color.RED : Color.BLUE;
        File file = new File(tmp.getRoot(), "halves.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(pixels, 200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("PhotoStyle", 3).putExtra("SelectedImages", new String[] {file.getAbsolutePath()});
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        TestSupport.waitUntil(() -> main.getStickerView().getBackgroundSticker() != null);
        idle(600);
        assertEquals(200, background(main).getWidth());
        return main;
    }

    private static View openCrop(MainActivity main) {
        action(main, "Crop").performClick();
        idle(500);
        View crop = main.findViewById(R.id.cropToolbar);
        assertTrue(crop.isShown());
        return crop;
    }

    private static View action(MainActivity main, String title) {
        return main.findViewById(R.id.defaultToolbar).findViewWithTag(title);
    }

    /** The crop ratio cell labelled text. */
    private static View ratio(View crop, String text) {
        return cell((ViewGroup) crop.findViewById(R.id.cropLayout), text);
    }

    /** The ratio cell labelled text. */
    private static View cell(ViewGroup row, String text) {
        for (int i = 0; i < row.getChildCount(); i++) {
            TextView label = row.getChildAt(i).findViewById(R.id.button_text_id);
            if (label.getText().toString().equals(text)) return row.getChildAt(i);
        }
        throw new AssertionError("no cell " + text);
    }

    private static Bitmap background(MainActivity main) {
        return bitmap(main.getStickerView().getBackgroundSticker().getDrawable());
    }

    private static RectF bounds(Sticker sticker) {
        RectF r = new RectF(0, 0, sticker.getWidth(), sticker.getHeight());
        sticker.getMatrix().mapRect(r);
        return r;
    }

    private static Bitmap bitmap(Drawable drawable) {
        return ((BitmapDrawable) drawable).getBitmap();
    }

    /** The blurred copy drawn behind the photo (StickerView keeps it private). */
    private static DrawableSticker grid(StickerView view) throws Exception {
        return field(view, "gridSticker");
    }

    /** A pixel with both red and blue in it: the two halves blurred together. */
    private static void assertMixed(int pixel) {
        assertTrue(Integer.toHexString(pixel), Color.red(pixel) > 0 && Color.blue(pixel) > 0);
    }
}
