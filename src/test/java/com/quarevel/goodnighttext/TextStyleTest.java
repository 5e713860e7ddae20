/*
 * Drives MainActivity under Robolectric the way a user would, then checks what each text-toolbar
 * control does to the text sticker. Each test calls start(), which writes a 400x300 photo, builds
 * the activity with it and adds a text sticker through the Text button; that opens the toolbar.
 * tab() and colourPage() switch to a page, and drag(), tap(), press() and item() act on its views.
 * The results are read back from the sticker, some through its private textPaint, borderPaint and
 * layout fields by reflection. The fields main and toolbar are set by start() and addText(), so
 * every step needs start() to run first.
 */
package com.quarevel.goodnighttext;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapShader;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.text.Layout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.flask.colorpicker.ColorPickerView;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentStatePagerItemAdapter;
import com.quarevel.components.IconTextSmartTab;
import com.quarevel.components.SelectColorView;
import com.quarevel.fonts.FontNameReader;
import com.quarevel.network.ViewAnimations;
import com.quarevel.sticker.TextSticker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLegacyTypeface;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

/** Styling a text sticker through the editor's text toolbar (TextStyleFragment tabs). */
@RunWith(RobolectricTestRunner.class)
public class TextStyleTest {

    /**
     * Set by start(). Every helper that reads the activity relies on it.
     */
    private MainActivity main;
    /**
     * Replaced by each addText(), so tab() always works on the toolbar shown for the latest added
     * text.
     */
    private IconTextSmartTab toolbar;

    @After
    public void tearDown() {
        TestSupport.tearDown();
    }

    @Test
    public void formatTabChangesOpacityAlignAndStyle() throws Exception {
        TextSticker text = start();
        View format = tab(0);
        SeekBar opacity = format.findViewById(R.id.seekBarTextOpacity);
        drag(opacity, 0.5f);
        // At half the track the progress must fall strictly between 100 and 155. The range leaves
        // room for padding and rounding. The sticker's alpha must then equal the progress with no
        // scaling.
        assertTrue(opacity.getProgress() > 100 && opacity.getProgress() < 155);
        assertEquals(opacity.getProgress(), text.getAlpha());

        // Left maps to ALIGN_NORMAL and Right to ALIGN_OPPOSITE, read from the sticker's rebuilt
        // Layout.
        press(format, "Left");
        assertEquals(Layout.Alignment.ALIGN_NORMAL, layout(text).getAlignment());
        press(format, "Right");
        assertEquals(Layout.Alignment.ALIGN_OPPOSITE, layout(text).getAlignment());
        press(format, "Center");
        assertEquals(Layout.Alignment.ALIGN_CENTER, layout(text).getAlignment());

        // The Paint is fetched once and read after later presses, so the sticker must change this
        // same Paint object rather than replace it.
        Paint paint = paint(text);
        press(format, "Bold");
        assertEquals(Typeface.BOLD, paint.getTypeface().getStyle());
        // Bold then Italic must combine into BOLD_ITALIC, so the style buttons add to each other.
        press(format, "Italic");
        assertEquals(Typeface.BOLD_ITALIC, paint.getTypeface().getStyle());
        press(format, "Underline");
        press(format, "Strike");
        assertTrue(paint.isUnderlineText() && paint.isStrikeThruText());
        // A second Underline press toggles underline off.
        press(format, "Underline");
        assertFalse(paint.isUnderlineText());
    }

    @Test
    public void fontTabAndFontDialogApplyFonts() throws Exception {
        TextSticker text = start();
        String[] bundled = main.getAssets().list("Fonts");
        // Sorting lets bundled[i] line up with list item i + 1, so the adapter must list the fonts
        // in name order.
        Arrays.sort(bundled);
        // Bold is set first, so each font switch below must keep the bold style.
        press(tab(0), "Bold");
        RecyclerView fonts = (RecyclerView) tab(1);
        // item 0 is the "more" button, then one preview per bundled font
        assertEquals(bundled.length + 1, fonts.getAdapter().getItemCount());
        for (int i = 0; i < bundled.length; i++) {
            item(fonts, i + 1).performClick();
            assertEquals("Fonts/" + bundled[i], fontFile(paint(text).getTypeface()));
            assertEquals(Typeface.BOLD, paint(text).getTypeface().getStyle());
        }

        // Round 0 picks child 2 (bundled[2]) and round 1 picks child 1 (bundled[1]). The second
        // round checks that a fresh dialog works after the first one closed.
        for (int round = 0; round < 2; round++) {
            item(fonts, 0).performClick();
            idle();
            ViewPager dialogPager = main.getWindow().getDecorView().findViewById(R.id.viewpagerSelectFont);
            FragmentStatePagerItemAdapter pages = (FragmentStatePagerItemAdapter) dialogPager.getAdapter();
            // Page 1 of the dialog is titled System. The fonts checked here come from page 0.
            assertEquals("System", pages.getPageTitle(1).toString());
            RecyclerView defaults = (RecyclerView) pages.getPage(0).getView();
            // the Default tab lists Fonts/ by each font's own (name table) family name
            assertEquals(Arrays.asList("DejaVu Sans", "DejaVu Sans Mono", "DejaVu Serif"), labels(defaults));
            // Child 2 - round must be the font at bundled[2 - round], so the dialog's Default list
            // must follow the same sorted order.
            defaults.getChildAt(2 - round).performClick();
            idle();
            assertEquals("Fonts/" + bundled[2 - round], fontFile(paint(text).getTypeface()));
            // the choice closed the dialog, so the next "more" builds a new one
            assertNull(main.getWindow().getDecorView().findViewById(R.id.viewpagerSelectFont));
        }
    }

    @Test
    public void fontNameReaderReadsNamesAndRejectsBadData() throws Exception {
        assertEquals("DejaVu Serif", FontNameReader.read(assets().open("Fonts/DejaVuSerif.ttf")).getName());
        // The whole font is read into memory so that it can be cut short below.
        byte[] font = readAll(assets().open("Fonts/DejaVuSans.ttf"));
        // a cut font and a non-font must fail as IOException, which the font lists turn into a fallback label
        for (byte[] bad : new byte[][]{Arrays.copyOf(font, 300), "not a font at all".getBytes()}) {
            try {
                FontNameReader.read(new ByteArrayInputStream(bad));
                // fail() throws an AssertionError, not an IOException, so the catch below does not
                // swallow it.
                fail();
            } catch (IOException expected) {
            }
        }
    }

    @Test
    public void colourTabColoursTheText() throws Exception {
        TextSticker text = start();
        SelectColorView colours = (SelectColorView) tab(2);
        List<Integer> palette = ViewAnimations.loadColors(main, R.array.basic_color_list);
        Paint paint = paint(text);

        RecyclerView gradients = colourPage(colours, 1);
        List<String> files = Arrays.asList(main.getAssets().list("gradients"));
        // Assumes the asset listing comes back in this order, with gradient_53.png last of the 54.
        assertEquals(54, files.size());
        assertEquals("gradient_53.png", files.get(53));
        // 12 free gradients, then the add-more tile
        assertEquals(13, gradients.getAdapter().getItemCount());
        // Free gradient 0 is a radial gradient on the text paint.
        item(gradients, 0).performClick();
        assertTrue(paint.getShader() instanceof RadialGradient);
        // Item 12 is the add-more tile and opens the unlock overlay. It offers 8 items, so the
        // list grows to 12 + 8 = 20 gradients plus the tile, which makes 21, and the setting
        // stores 20.
        item(gradients, 12).performClick();
        assertEquals(8, unlock());
        assertEquals(21, gradients.getAdapter().getItemCount());
        assertEquals(20, main.getSettings().getInt("gradient_item_init"));
        // Item 14 is one of the newly unlocked gradients, and it must be linear.
        item(gradients, 14).performClick();
        assertTrue(paint.getShader() instanceof LinearGradient);

        RecyclerView patterns = colourPage(colours, 2);
        // The pattern list shows exactly one item per asset, with no tile.
        assertEquals(main.getAssets().list("patterns").length, patterns.getAdapter().getItemCount());
        item(patterns, 0).performClick();
        // The pattern bitmap loads in the background, so the test waits for the shader to appear.
        TestSupport.waitUntil(() -> paint.getShader() instanceof BitmapShader);

        RecyclerView solid = colourPage(colours, 0);
        // In this list item 0 opens the custom picker and the palette starts at item 1, so item 3
        // is palette[2]. A solid colour also clears any shader.
        item(solid, 3).performClick();
        assertEquals((int) palette.get(2), paint.getColor());
        assertNull(paint.getShader());
        item(solid, 0).performClick();
        assertEquals(pickInDialog(), paint.getColor());
    }

    @Test
    public void shadowTabSwitchesRadiusAndColour() throws Exception {
        TextSticker text = start();
        View shadow = tab(3);
        SwitchCompat on = shadow.findViewById(R.id.switchShadow);
        SeekBar radius = shadow.findViewById(R.id.seekBarShadow);
        // Item 4 clicked below maps to palette index 3, the same offset of one as on the colour
        // tab.
        int colour = ViewAnimations.loadColors(main, R.array.basic_color_list).get(3);
        // a colour picked while off turns the shadow on at the slider's strength
        item(shadow.findViewById(R.id.recyclerView), 4).performClick();
        assertTrue(on.isChecked());
        assertEquals(colour, text.getShadowColor());
        // Radius is progress * 20 / max. For example, progress 50 of a max of 100 gives 10.
        assertEquals(radius.getProgress() * 20f / radius.getMax(), text.getShadowRadius(), 0.001f);
        drag(radius, 0.6f);
        assertTrue(radius.getProgress() > 40);
        assertEquals(radius.getProgress() * 20f / radius.getMax(), text.getShadowRadius(), 0.001f);
        // Switching off zeroes the radius whatever the slider shows.
        on.performClick();
        assertEquals(0f, text.getShadowRadius(), 0f);
    }

    @Test
    public void strokeTabSwitchesWidthAndColour() throws Exception {
        TextSticker text = start();
        View stroke = tab(4);
        // The stroke page uses the same view ids as the shadow page, so the two share a layout.
        SwitchCompat on = stroke.findViewById(R.id.switchShadow);
        SeekBar width = stroke.findViewById(R.id.seekBarShadow);
        // the first drag while off only switches the stroke on, at the slider's width
        drag(width, 0.5f);
        assertTrue(on.isChecked());
        // Stroke width is progress * 40 / max. For example, 50 of 100 gives 20.
        assertEquals(width.getProgress() * 40f / width.getMax(), text.getStrokeWidth(), 0.001f);
        drag(width, 0.25f);
        assertEquals(width.getProgress() * 40f / width.getMax(), text.getStrokeWidth(), 0.001f);
        // Item 2 maps to palette[1], again offset by one.
        item(stroke.findViewById(R.id.recyclerView), 2).performClick();
        assertEquals((int) ViewAnimations.loadColors(main, R.array.basic_color_list).get(1), text.getStrokeColor());
        on.performClick();
        assertEquals(0f, text.getStrokeWidth(), 0f);
    }

    @Test
    public void spacingTabSetsTheLineSpacing() throws Exception {
        TextSticker text = start();
        SeekBar spacing = tab(5).findViewById(R.id.seekBarSpacing);
        drag(spacing, 0.4f);
        assertTrue(spacing.getProgress() > 20);
        // The progress becomes spacingAdd unscaled, on the sticker and on its rebuilt Layout.
        assertEquals(spacing.getProgress(), text.getSpacingAdd(), 0f);
        assertEquals(spacing.getProgress(), layout(text).getSpacingAdd(), 0f);
    }

    @Test
    public void backgroundTabSetsColourGradientPatternAndNone() throws Exception {
        TextSticker text = start();
        SelectColorView background = (SelectColorView) tab(6);
        RecyclerView solid = colourPage(background, 0);
        // items: none, custom, then the palette
        item(solid, 2).performClick();
        assertEquals((int) ViewAnimations.loadColors(main, R.array.basic_color_list).get(0),
                ((GradientDrawable) text.getDrawable()).getColor().getDefaultColor());

        RecyclerView gradients = colourPage(background, 1);
        item(gradients, 1).performClick();
        // On the background's gradient list, item 1 gives a radial GradientDrawable.
        assertEquals(GradientDrawable.RADIAL_GRADIENT, ((GradientDrawable) text.getDrawable()).getGradientType());

        RecyclerView patterns = colourPage(background, 2);
        // none, the bitmap_item_init free plain patterns, the add-more tile
        assertEquals(4, patterns.getAdapter().getItemCount());
        item(patterns, 3).performClick();
        // Unlocking offers 1 pattern. The count stays 4, now 1 none + 3 patterns, so the tile no
        // longer shows and item 3 is a pattern.
        assertEquals(1, unlock());
        assertEquals(4, patterns.getAdapter().getItemCount());
        assertEquals(3, main.getSettings().getInt("bitmap_item_init"));
        item(patterns, 3).performClick();
        // The pattern is applied asynchronously as a LayerDrawable.
        TestSupport.waitUntil(() -> text.getDrawable() instanceof LayerDrawable);

        item(colourPage(background, 0), 0).performClick();
        Drawable none = text.getDrawable();
        // None is a transparent GradientDrawable, not a null drawable.
        assertEquals(Color.TRANSPARENT, ((GradientDrawable) none).getColor().getDefaultColor());
    }

    @Test
    public void textFitsThePhotoAndEachTextKeepsItsOwnBackground() throws Exception {
        TextSticker first = start();
        // the 400x300 photo's width bounds the text's width, its height the text's height
        assertEquals(main.getStickerView().getBackgroundSticker().getWidth(), TextSticker.maxWidth, 0f);
        assertEquals(main.getStickerView().getBackgroundSticker().getHeight(), TextSticker.maxHeight, 0f);
        List<Integer> palette = ViewAnimations.loadColors(main, R.array.basic_color_list);
        // The first sticker gets palette[0], since item 2 is the first palette entry here.
        item(colourPage((SelectColorView) tab(6), 0), 2).performClick();
        TextSticker second = addText("Hi");
        // tab(6) now reads the toolbar opened for the second sticker, which gets palette[1]. The
        // check on first then shows that its drawable was not shared.
        item(colourPage((SelectColorView) tab(6), 0), 3).performClick();
        assertEquals((int) palette.get(1), ((GradientDrawable) second.getDrawable()).getColor().getDefaultColor());
        assertEquals((int) palette.get(0), ((GradientDrawable) first.getDrawable()).getColor().getDefaultColor());
    }

    @Test
    public void borderTabSwitchesWidthLineTypeAndColour() throws Exception {
        TextSticker text = start();
        View border = tab(7);
        SwitchCompat on = border.findViewById(R.id.switchStroke);
        SeekBar width = border.findViewById(R.id.seekBarStroke);
        // Turning on takes the width from the slider as progress / max, for example 30 of 100
        // giving 0.3.
        on.performClick();
        assertEquals(width.getProgress() / (float) width.getMax(), text.getBorderWidth(), 0.001f);
        drag(width, 0.6f);
        assertEquals(width.getProgress() / (float) width.getMax(), text.getBorderWidth(), 0.001f);
        ((ViewGroup) border.findViewById(R.id.horizontalLineType)).getChildAt(2).performClick();
        assertTrue(borderPaint(text).getPathEffect() instanceof DashPathEffect);
        // Item 0 opens the colour picker dialog, and the border paint must take the colour picked
        // there.
        item(border.findViewById(R.id.recyclerView), 0).performClick();
        assertEquals(pickInDialog(), borderPaint(text).getColor());
        on.performClick();
        assertEquals(0f, text.getBorderWidth(), 0f);
    }

    @Test
    public void switchingTabsShowsTheSelectedStickersValues() throws Exception {
        TextSticker first = start("A long first line");
        drag(tab(3).findViewById(R.id.seekBarShadow), 0.5f);
        drag(tab(4).findViewById(R.id.seekBarShadow), 0.3f);
        drag(tab(5).findViewById(R.id.seekBarSpacing), 0.2f);
        drag(tab(7).findViewById(R.id.seekBarStroke), 0.7f);
        drag(tab(0).findViewById(R.id.seekBarTextOpacity), 0.4f);
        int[] styled = shown();

        TextSticker second = addText("Hi");
        assertNotSame(first, second);
        // The new sticker's pages show its own alpha and 0 for spacing and for every switch, since
        // those are off.
        assertArrayEquals(new int[]{second.getAlpha(), 0, 0, 0, 0}, shown());
        // showing the pages changed nothing on the sticker
        assertEquals(0f, second.getShadowRadius() + second.getStrokeWidth() + second.getSpacingAdd() + second.getBorderWidth(), 0f);

        // tap the first sticker where the second does not cover it
        float[] point = {first.getWidth() * 0.05f, first.getHeight() / 2f};
        // Maps the point from sticker-local to view coordinates.
        first.getMatrix().mapPoints(point);
        // The point must miss the second sticker, or the tap would select it instead.
        assertFalse(second.isHit(point));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); // a single tap, not a double tap
        tap(main.getStickerView(), point[0], point[1]);
        assertSame(first, main.getSelectedSticker());
        assertArrayEquals(styled, shown());
        assertEquals(first.getAlpha(), styled[0]);
        // Each page value must map back to the sticker. For example, shadow progress 50 gives
        // radius 50 * 20 / 100 = 10, and 10 * 5 = 50. These inverses only agree with the formulas
        // above when the bars' max is 100.
        assertEquals(Math.round(first.getShadowRadius() * 5), styled[1]);
        assertEquals(Math.round(first.getStrokeWidth() * 2.5f), styled[2]);
        assertEquals((int) first.getSpacingAdd(), styled[3]);
        assertEquals(Math.round(first.getBorderWidth() * 100), styled[4]);
    }

    // ---- steps

    /** The controls of tabs 0, 3, 4, 5 and 7 as the user sees them (0 for a switch that is off). */
    private int[] shown() {
        // Order is opacity, shadow, stroke, spacing, border. Each read clicks its tab, so the
        // toolbar ends on tab 7.
        int[] values = new int[5];
        values[0] = ((SeekBar) tab(0).findViewById(R.id.seekBarTextOpacity)).getProgress();
        values[1] = switched(tab(3), R.id.switchShadow, R.id.seekBarShadow);
        values[2] = switched(tab(4), R.id.switchShadow, R.id.seekBarShadow);
        values[3] = ((SeekBar) tab(5).findViewById(R.id.seekBarSpacing)).getProgress();
        values[4] = switched(tab(7), R.id.switchStroke, R.id.seekBarStroke);
        return values;
    }

    private static int switched(View page, int switchId, int barId) {
        // An off switch reads as 0 even when its slider still holds a progress.
        return ((SwitchCompat) page.findViewById(switchId)).isChecked() ? ((SeekBar) page.findViewById(barId)).getProgress() : 0;
    }

    private TextSticker start() throws Exception {
        return start("Hello");
    }

    private TextSticker start(String text) throws Exception {
        // A solid-colour JPEG of 400x300, which the photo-fit test relies on.
        File photo = TestSupport.photo(new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg"), 400, 300, 0xFF3366CC);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        intent.putExtra("PhotoStyle", 3);
        intent.putExtra("SelectedImages", new String[]{photo.getAbsolutePath()});
        main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // The background photo loads off the main thread, so the test waits before adding text.
        TestSupport.waitUntil(() -> main.getStickerView().getBackgroundSticker() != null);
        return addText(text);
    }

    /** Text button, type, Done: the sticker is added and the text toolbar opens. */
    private TextSticker addText(String text) {
        main.findViewById(R.id.defaultToolbar).findViewWithTag("Text").performClick();
        ((EditText) main.findViewById(R.id.add_text_edit_text)).setText(text);
        main.findViewById(R.id.add_text_done_tv).performClick();
        // Idling lets the posted work run so the text toolbar is visible before the check.
        idle();
        toolbar = main.findViewById(R.id.textToolbar);
        assertEquals(View.VISIBLE, toolbar.getVisibility());
        return (TextSticker) main.getStickerView().getCurrentSticker();
    }

    /** Clicks tab i of the text toolbar and returns its page. */
    private View tab(int i) {
        ((ViewGroup) toolbar.getTabViews().getChildAt(0)).getChildAt(i).performClick();
        idle();
        ViewPager pager = toolbar.getViewPager();
        // Confirms the click moved the pager, so the page returned below is the one clicked.
        assertEquals(i, pager.getCurrentItem());
        return ((FragmentPagerItemAdapter) pager.getAdapter()).getPage(i).getView();
    }

    /** Clicks Solid (0), Gradient (1) or Pattern (2) in a colour panel and returns its list. */
    private static RecyclerView colourPage(SelectColorView panel, int i) {
        SmartTabLayout tabs = (SmartTabLayout) panel.findViewWithTag("viewpagertab");
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(i).performClick();
        idle();
        ViewPager pager = (ViewPager) panel.findViewWithTag("viewpager");
        return (RecyclerView) ((FragmentPagerItemAdapter) pager.getAdapter()).getPage(i).getView();
    }

    /** In the unlock overlay: the number of items it offers, then the video button (the ad never loads, so the reward comes). */
    private int unlock() {
        View reward = main.getWindow().getDecorView().findViewWithTag("videoReward");
        ViewGroup overlay = (ViewGroup) reward.getParent();
        while (overlay.findViewById(R.id.gridview) == null) overlay = (ViewGroup) overlay.getParent();
        int offered = ((GridView) overlay.findViewById(R.id.gridview)).getAdapter().getCount();
        // the button pulses by restarting its animation when it ends, and Robolectric runs view
        // animations even off screen, so the looper could never go idle: end the pulse
        reward.getAnimation().setAnimationListener(null);
        reward.performClick();
        idle();
        // No media dialog remains once the reward has been given.
        assertNull(main.mediaDialog);
        return offered;
    }

    /** Scrolls the list to the item and returns its view. */
    private static View item(RecyclerView list, int position) {
        // scrollToPosition only requests a scroll. Measuring and laying out at the current size
        // makes it happen now, so findViewByPosition can return the view.
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        View view = list.getLayoutManager().findViewByPosition(position);
        assertNotNull("item " + position, view);
        return view;
    }

    private static void press(View root, String label) {
        // Finds the first TextView, depth-first, whose text equals the label. contentEquals also
        // accepts styled CharSequence text.
        View button = find(root, v -> v instanceof TextView && label.contentEquals(((TextView) v).getText()));
        assertNotNull(label, button);
        button.performClick();
    }

    private static View find(View view, Predicate<View> wanted) {
        // Pre-order search: the view itself is tested before its children, and the first match
        // wins.
        if (wanted.test(view)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), wanted);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static List<String> labels(RecyclerView list) {
        // Only attached children are read, so the list holds just the items laid out on screen.
        String[] labels = new String[list.getChildCount()];
        for (int i = 0; i < labels.length; i++) labels[i] = ((TextView) list.getChildAt(i)).getText().toString();
        return Arrays.asList(labels);
    }

    /** A finger on the bar at this fraction of its track. */
    private static void drag(SeekBar bar, float fraction) {
        // The track excludes the padding. For example, a width of 300 with 10 of padding on each
        // side at 0.5 gives 10 + 0.5 * 280 = 150.
        float x = bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        tap(bar, x, bar.getHeight() / 2f);
    }

    private static void tap(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // Down and up at the same point, 40 ms apart, make one short press. idle() then runs
        // whatever the press posted.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** In the open colour picker dialog: touch a swatch, then "ok". Returns the colour touched. */
    private static int pickInDialog() {
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        ColorPickerView picker = (ColorPickerView) find(dialog.getWindow().getDecorView(), v -> v instanceof ColorPickerView);
        // A laid-out picker is needed, or the tap would land at 0,0.
        assertTrue(picker.getWidth() > 0);
        tap(picker, picker.getWidth() * 0.7f, picker.getHeight() * 0.3f);
        int colour = picker.getSelectedColor();
        assertNotEquals(Color.GREEN, colour);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return colour;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String fontFile(Typeface typeface) {
        // Robolectric's legacy typeface shadow keeps the family name the font was created with.
        // For asset fonts this is the asset path, as the font test compares.
        return ((ShadowLegacyTypeface) Shadow.extract(typeface)).getFontDescription().getFamilyName();
    }

    private static Paint paint(TextSticker sticker) throws Exception {
        return (Paint) field(sticker, "textPaint");
    }

    private static Paint borderPaint(TextSticker sticker) throws Exception {
        return (Paint) field(sticker, "borderPaint");
    }

    private static Layout layout(TextSticker sticker) throws Exception {
        return (Layout) field(sticker, "layout");
    }

    private static Object field(TextSticker sticker, String name) throws Exception {
        // getDeclaredField finds only fields declared on TextSticker itself, and throws
        // NoSuchFieldException if the name is absent.
        Field field = TextSticker.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(sticker);
    }

    private static android.content.res.AssetManager assets() {
        return RuntimeEnvironment.getApplication().getAssets();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        // Try-with-resources closes the given stream even when reading fails.
        try (InputStream stream = in) {
            return stream.readAllBytes();
        }
    }
}
