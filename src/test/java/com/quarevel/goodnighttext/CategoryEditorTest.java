/*
 * Robolectric tests drive the category editors as a user would, from Home or a category intent
 * through SelectPhotoActivity into MainActivity, then through frame, card and background lists,
 * the add-more unlock overlay, saving and leaving. The choreographer is paused before each test
 * and resumed after it, so frames advance only as the helpers below move main-looper time in 100
 * ms steps. A loopback HTTP server serves remote items so a broken download, a full one and the
 * offline path can be told apart by request counts. The only shared state is the server field,
 * which tearDown stops.
 */
package com.quarevel.goodnighttext;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.quarevel.puzzle.StickerPack;
import com.quarevel.sticker.ClipSticker;
import com.quarevel.sticker.OutlineSticker;
import com.quarevel.sticker.Sticker;
import com.quarevel.sticker.StickerIcon;
import com.quarevel.sticker.StickerView;
import com.quarevel.sticker.TextSticker;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** The category editors: frames, text-on-photo cards, free style, remote items and leaving. */
@RunWith(RobolectricTestRunner.class)
public class CategoryEditorTest {

    /**
     * Set only by the remote-item test; it stays null elsewhere, which is why tearDown checks
     * before stopping it.
     */
    private HttpServer server;

    @Before
    public void framesOnlyWithLooperTime() {
        // The add-more overlay pulses without end; free-running frames would never let the looper idle.
        ShadowChoreographer.setPaused(true);
    }

    @After
    public void tearDown() {
        // setPaused is static shadow state, so it is undone here or it would carry over into tests
        // that expect free-running frames.
        ShadowChoreographer.setPaused(false);
        TestSupport.tearDown();
        // A delay of 0 stops the server at once instead of waiting for open exchanges.
        if (server != null) server.stop(0);
    }

    /**
     * Save is refused with the no-image toast while the frame's single piece is empty, and the
     * replace icon swaps the photo inside the same piece object.
     */
    @Test
    public void frameFromHomeNeedsEveryPieceFilledBeforeSaving() throws Exception {
        Intent select = clickHome("Flower Photo Frame");
        SelectPhotoActivity selectPhoto = Robolectric.buildActivity(SelectPhotoActivity.class, select).setup().get();
        assertEquals("Flower Photo Frame", ((TextView) selectPhoto.findViewById(R.id.txtTitle)).getText().toString());
        MainActivity main = openEditor(clickItem(selectPhoto, 0));
        StickerView stickers = main.getStickerView();
        assertEquals(assetColor("NatureFlowerFrame/Large/NatureFlowerFrame01.png"), backgroundColor(main));
        assertEquals(1, stickers.getClipStickerCount());

        View save = find(main.getWindow().getDecorView(), "Save");
        save.performClick();
        assertEquals(main.getString(R.string.no_select_image_for_frame), ShadowToast.getTextOfLatestToast());

        // The middle of the frame image falls inside the empty piece, so the tap asks for a photo,
        // and the green 80x60 photo is picked into it.
        tap(stickers, onBackground(stickers, 0.5f, 0.5f));
        TestSupport.pick(main, TestSupport.photo(new File(main.getCacheDir(), "me.png"), 80, 60, 0xff00ff00));
        assertTrue(stickers.allPiecesFilled());
        assertFrameShowsEveryPiece(stickers);

        // the filled piece's replace icon (drawn at its first corner) picks a new photo into it
        tap(stickers, onBackground(stickers, 0.5f, 0.5f));
        // The second tap selects the now-filled piece, so getCurrentSticker is that piece and not
        // the frame.
        Sticker piece = stickers.getCurrentSticker();
        // Drawing once into an offscreen bitmap gives the selected piece's icons the positions
        // they are drawn at, so icon 0 can be tapped by its x and y.
        stickers.draw(new Canvas(Bitmap.createBitmap(stickers.getWidth(), stickers.getHeight(), Bitmap.Config.ARGB_8888)));
        StickerIcon replace = stickers.getIcons().get(0);
        // Earlier picker intents are dropped so the pick that follows answers the request from the
        // replace icon.
        shadowOf(main).clearNextStartedActivities();
        tap(stickers, new PointF(replace.getX(), replace.getY()));
        TestSupport.pick(main, TestSupport.photo(new File(main.getCacheDir(), "new.png"), 80, 60, 0xff0000ff));
        // The same piece object now holds the blue photo, which shows the photo was replaced in
        // place rather than a new piece added.
        assertEquals(0xff0000ff, ((BitmapDrawable) piece.getDrawable()).getBitmap().getPixel(0, 0));

        shadowOf(main).clearNextStartedActivities();
        // With both storage permissions granted, Save writes at once instead of first asking, as
        // CollageTest shows it does otherwise.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        save.performClick();
        // Saving finishes after further looper and thread work, so the test polls until
        // DetailActivity is queued.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertTrue(new File(detail.getStringExtra("ImagePath")).length() > 0);
    }

    /**
     * Frame category: a frame without Configs gets one full-size piece, and the frame list grows
     * as the add-more overlay unlocks 10 frames and then the last 2.
     */
    @Test
    public void frameToolbarListsTheFreeFramesAndUnlocksTheNextTen() throws Exception {
        // PopularFrame05 has no Configs: the editor gives it one piece over the whole frame.
        MainActivity main = openEditor(categoryIntent(0, "PopularFrame", "Popular Frame",
                "file:///android_asset/PopularFrame/Large/PopularFrame05.png"));
        StickerView stickers = main.getStickerView();
        assertEquals(1, stickers.getClipStickerCount());
        tap(stickers, onBackground(stickers, 0.5f, 0.5f));
        // A tap on the empty piece starts the photo picker for a result.
        assertNotNull(shadowOf(main).getNextStartedActivityForResult());
        PointF corner = onBackground(stickers, 0, 0);
        RectF piece = stickers.getCurrentClipSticker().getClipBounds();
        // Twice the distance from the left edge to the middle is the whole frame width, so the
        // piece spans it within 10%; e.g. edge at x=20 and middle at x=160 give 280.
        assertEquals(2 * (onBackground(stickers, 0.5f, 0.5f).x - corner.x), piece.width(), 0.1f * piece.width());

        RecyclerView frames = openList(main, "Frame", R.id.frameToolbar);
        // add-more, the 2 free frames (integer PopularFrame), add-more
        assertEquals(4, frames.getAdapter().getItemCount());
        // Position 0 is add-more, so position 2 is the second free frame, PopularFrame02, which
        // brings two pieces.
        clickItem(frames, 2);
        waitFor(() -> backgroundColor(main) == assetColor("PopularFrame/Large/PopularFrame02.png"));
        assertEquals(2, stickers.getClipStickerCount());
        assertFrameShowsEveryPiece(stickers);

        // The first overlay offers 10 of the 12 locked frames; after the unlock the list holds 12
        // frames between its two add-more tiles.
        assertEquals(10, openAddMore(main, frames));
        unlock(main);
        assertEquals(12 + 2, frames.getAdapter().getItemCount());

        // The second overlay offers the 2 frames still locked.
        assertEquals(2, openAddMore(main, frames));
        unlock(main);
        // all 14 frames, no add-more left: the first entry is frame 01
        assertEquals(14, frames.getAdapter().getItemCount());
        clickItem(frames, 0);
        waitFor(() -> backgroundColor(main) == assetColor("PopularFrame/Large/PopularFrame01.png"));
        // Frame 01 is free, so choosing it opens no overlay.
        assertNull(main.mediaDialog);
    }

    /**
     * Text on Good Night: the picked photo becomes the background with a default text sticker at
     * its middle, and choosing a card replaces the background but keeps that text sticker.
     */
    @Test
    public void textOnPhotoStartsWithCentredTextAndLaysAChosenCard() throws Exception {
        Intent select = clickHome("Text on Good Night");
        SelectPhotoActivity selectPhoto = Robolectric.buildActivity(SelectPhotoActivity.class, select).setup().get();
        selectPhoto.findViewById(R.id.btnSelectPhoto).performClick();
        TestSupport.pick(selectPhoto, TestSupport.photo(new File(selectPhoto.getCacheDir(), "me.png"), 90, 60, 0xff3366cc));
        // Three cards were unlocked before: the list shows them all and no add-more.
        selectPhoto.getSharedPreferences("Settings", 0).edit().putInt("GoodNight", 3).commit();
        // The pick on the select screen queues the editor intent read here.
        MainActivity main = openEditor(shadowOf(selectPhoto).getNextStartedActivity());
        StickerView stickers = main.getStickerView();
        assertEquals(0xff3366cc, backgroundColor(main));

        Sticker text = stickers.getStickerAt(0);
        assertEquals(main.getString(R.string.default_edit_text), ((TextSticker) text).getText());
        PointF centre = new PointF();
        text.getCenter(centre, new float[2], new float[2]);
        PointF middle = onBackground(stickers, 0.5f, 0.5f);
        // The text sticker's centre lies within 3 px of the background's middle on both axes.
        assertEquals(middle.x, centre.x, 3);
        assertEquals(middle.y, centre.y, 3);

        RecyclerView cards = openList(main, "Card", R.id.cardToolbar);
        // Three cards and no add-more tile, matching the count stored in Settings.
        assertEquals(3, cards.getAdapter().getItemCount());
        clickItem(cards, 2);
        waitFor(() -> backgroundColor(main) == assetColor("GoodNight/Large/GoodNight03.png"));
        // assertSame checks identity: the card change leaves the very same text sticker at index
        // 0.
        assertSame(text, stickers.getStickerAt(0));
    }

    /**
     * Free style opens on FreeStyleBg01 with the background list already shown, adds a picked
     * photo as an OutlineSticker, and leaving returns Home with the GoHome flag.
     */
    @Test
    public void freeStyleOpensWithBackgroundsAndAddsPhotoStickers() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.btnFreeStyle).performClick();
        MainActivity main = openEditor(shadowOf(home).getNextStartedActivity());
        assertEquals(assetColor("FreeStyleBg/Large/FreeStyleBg01.png"), backgroundColor(main));
        View toolbar = main.findViewById(R.id.backgroundToolbar);
        assertEquals(View.VISIBLE, toolbar.getVisibility());
        RecyclerView backgrounds = layout(toolbar.findViewById(R.id.recyclerView));
        // Two backgrounds between two add-more tiles, the same shape as the frame list; position 2
        // is the second background.
        assertEquals(2 + 2, backgrounds.getAdapter().getItemCount());
        clickItem(backgrounds, 2);
        waitFor(() -> backgroundColor(main) == assetColor("FreeStyleBg/Large/FreeStyleBg02.png"));

        // Toolbar buttons are found by a tag equal to their label.
        main.findViewById(R.id.defaultToolbar).findViewWithTag("Photo").performClick();
        TestSupport.pick(main, TestSupport.photo(new File(main.getCacheDir(), "me.png"), 50, 70, 0xffcc0000));
        assertEquals(1, main.getStickerView().getStickerCount());
        assertTrue(main.getStickerView().getStickerAt(0) instanceof OutlineSticker);

        // Free style is not a category: leaving goes home.
        Intent left = leave(main);
        assertEquals(HomeActivity.class.getName(), left.getComponent().getClassName());
        assertTrue(left.getBooleanExtra("GoHome", false));
    }

    /**
     * Remote items: a broken download leaves no cache file, a whole one is cached and opened, and
     * offline only the cached item opens while the other shows the no-internet dialog without any
     * request.
     */
    @Test
    public void remoteItemIsDownloadedWholeThenReadFromTheCacheAndNeedsTheNetworkOnlyBefore() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // One solid 40x40 PNG is served for every path, so the editor background's corner pixel
        // tells that the remote image was loaded.
        byte[] card = Files.readAllBytes(TestSupport.photo(new File(context.getFilesDir(), "c.png"), 40, 40, 0xff884422).toPath());
        // Requests are counted per path, so the test can tell how many times each large image was
        // fetched.
        Map<String, AtomicInteger> hits = new ConcurrentHashMap<>();
        // Port 0 lets the system choose a free port, read back when the base URL is built.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // The first request for a path gets hit 1.
            int hit = hits.computeIfAbsent(exchange.getRequestURI().getPath(), k -> new AtomicInteger()).incrementAndGet();
            // The header always promises the full length, so the first body ends short of what was
            // announced.
            exchange.sendResponseHeaders(200, card.length);
            // the first download breaks off halfway
            exchange.getResponseBody().write(card, 0, hit == 1 ? card.length / 2 : card.length);
            exchange.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        // Two remote items, each with a thumb and a large URL on the loopback server.
        String json = "[{\"Thumb\":\"" + base + "thumb/Remote01.png\",\"Large\":\"" + base + "large/Remote01.png\"},"
                + "{\"Thumb\":\"" + base + "thumb/Remote02.png\",\"Large\":\"" + base + "large/Remote02.png\"}]";
        // The item list is DES-encrypted with the key string and written as GoodNight.xml in the
        // cache folder, from which the GoodNight select screen below takes its two items.
        Cipher des = Cipher.getInstance("DES");
        des.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("YOUR_KEY".getBytes("UTF-8"), "DES"));
        try (FileOutputStream out = new FileOutputStream(new File(context.getCacheDir(), "GoodNight.xml"))) {
            out.write(des.doFinal(json.getBytes("UTF-8")));
        }

        // Style 1 with no image; setClass retargets the same extras at the select screen.
        Intent select = categoryIntent(1, "GoodNight", "Text on Good Night", null);
        select.setClass(context, SelectPhotoActivity.class);
        SelectPhotoActivity selectPhoto = Robolectric.buildActivity(SelectPhotoActivity.class, select).setup().get();
        // The first click starts the download that breaks off halfway.
        clickGrid(selectPhoto, 0);
        waitFor(() -> hits.containsKey("/large/Remote01.png"));
        // After settling, no Remote01 file is in the cache, so the cut-off download was not kept.
        TestSupport.settle(500);
        assertFalse(new File(context.getCacheDir(), "Remote01").exists());
        // The second click downloads the whole image and opens the editor, making two requests for
        // this path.
        clickGrid(selectPhoto, 0);
        waitFor(() -> shadowOf(selectPhoto).peekNextStartedActivity() != null);
        Intent edit = shadowOf(selectPhoto).getNextStartedActivity();
        // SelectedImages holds a name inside the cache folder, not a full path.
        assertTrue(new File(context.getCacheDir(), edit.getStringArrayExtra("SelectedImages")[0]).exists());
        assertEquals(2, hits.get("/large/Remote01.png").get());
        MainActivity main = openEditor(edit);
        assertEquals(0xff884422, backgroundColor(main));

        // Offline: the cached item still opens, the other one asks for the network.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is what the app sees as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        SelectPhotoActivity again = Robolectric.buildActivity(SelectPhotoActivity.class, select).setup().get();
        clickGrid(again, 0);
        waitFor(() -> shadowOf(again).peekNextStartedActivity() != null);
        // The cached item opened without a third request.
        assertEquals(2, hits.get("/large/Remote01.png").get());
        // Consumes the editor intent so the later null check sees only what the second item
        // started.
        shadowOf(again).getNextStartedActivity();
        // Item 1 was never cached, so offline it shows the no-internet dialog, sends no request
        // and starts nothing.
        clickGrid(again, 1);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(main.getString(R.string.no_internet), shadowOf(dialog).getMessage().toString());
        assertNull(hits.get("/large/Remote02.png"));
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    /**
     * Back then discard in a category editor reopens SelectPhotoActivity with the same folder,
     * style and title.
     */
    @Test
    public void leavingACategoryEditorReturnsToThatCategory() throws Exception {
        MainActivity main = openEditor(categoryIntent(1, "GoodMorning", "Text on Good Morning",
                "file:///android_asset/GoodMorning/Large/GoodMorning02.png"));
        Intent left = leave(main);
        assertEquals(SelectPhotoActivity.class.getName(), left.getComponent().getClassName());
        assertEquals("GoodMorning", left.getStringExtra("Folder"));
        assertEquals(1, left.getIntExtra("PhotoStyle", -1));
        SelectPhotoActivity selectPhoto = Robolectric.buildActivity(SelectPhotoActivity.class, left).setup().get();
        assertEquals("Text on Good Morning", ((TextView) selectPhoto.findViewById(R.id.txtTitle)).getText().toString());
        assertEquals(3, ((GridView) selectPhoto.findViewById(R.id.photoGrid)).getAdapter().getCount());
    }

    /**
     * For each bundled category, the number of free items, an integer resource named after the
     * folder, is smaller than its item list, and every thumb and large image decodes.
     */
    @Test
    public void everyCategoryListsBundledItemsBeyondItsFreeCount() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        for (String folder : new String[]{"GoodNight", "GoodMorning", "TextOnLovePhoto", "NatureFlowerFrame", "PopularFrame", "FreeStyleBg"}) {
            ArrayList<StickerPack> packs = StickerPack.loadStickerPacks(context, folder + ".xml");
            // getIdentifier returns 0 for a missing name, and getInteger(0) then throws, so a
            // folder without its count resource fails here.
            int free = context.getResources().getInteger(context.getResources().getIdentifier(folder, "integer", context.getPackageName()));
            assertTrue(folder, free < packs.size());
            for (StickerPack pack : packs) {
                for (String url : new String[]{pack.thumb, pack.large}) {
                    try (InputStream in = context.getAssets().open(url.replace("file:///android_asset/", ""))) {
                        // decodeStream returns null for data it cannot decode.
                        assertNotNull(url, BitmapFactory.decodeStream(in));
                    }
                }
            }
        }
    }

    // --- steps a user takes ---

    private static Intent categoryIntent(int style, String folder, String name, String image) {
        // Builds the extras the editor reads; SelectPhotoActivity gets the same ones after
        // setClass, as the remote and leaving tests show.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        intent.putExtra("PhotoStyle", style);
        intent.putExtra("Folder", folder);
        intent.putExtra("CategoryName", name);
        // SelectedImages is always a one-element array; with a null image its only entry is null.
        intent.putExtra("SelectedImages", new String[]{image});
        intent.putExtra("IS_SELECT_LOCAL", false);
        return intent;
    }

    /**
     * A fresh HomeActivity per call; returns the intent the clicked view started, or null if it
     * started none.
     */
    private static Intent clickHome(String text) {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        find(home.getWindow().getDecorView(), text).performClick();
        return shadowOf(home).getNextStartedActivity();
    }

    /**
     * Depth-first search in child order for the first TextView whose text equals the given string
     * exactly; null if none matches.
     */
    private static View find(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void clickGrid(SelectPhotoActivity activity, int position) {
        GridView grid = activity.findViewById(R.id.photoGrid);
        // 50 ms of looper time lets the grid adapter fill and lay out its children before the
        // click.
        idle(50);
        grid.performItemClick(grid.getChildAt(position), position, position);
    }

    /**
     * Returns null when the click started nothing, as with a remote item that is still
     * downloading.
     */
    private static Intent clickItem(SelectPhotoActivity activity, int position) {
        clickGrid(activity, position);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Starts the editor, lets it lay out, load its background and build its toolbars (500 ms later). */
    private static MainActivity openEditor(Intent intent) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // The second of looper time covers the 500 ms delay before the toolbars are built.
        idle(1000);
        return main;
    }

    private static RecyclerView openList(MainActivity main, String button, int toolbarId) {
        // The button opens its toolbar after a delay, hence the 500 ms idle before its visibility
        // is checked.
        main.findViewById(R.id.defaultToolbar).findViewWithTag(button).performClick();
        idle(500);
        View toolbar = main.findViewById(toolbarId);
        assertEquals(View.VISIBLE, toolbar.getVisibility());
        return layout(toolbar.findViewById(R.id.recyclerView));
    }

    private static RecyclerView layout(RecyclerView list) {
        // A RecyclerView binds view holders only once measured and laid out; the fixed 320x100
        // size decides which positions get holders.
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 100);
        return list;
    }

    private static void clickItem(RecyclerView list, int position) {
        // Lays out again because the adapter may have changed since the last layout; the position
        // must fit within 320 px to have a holder.
        layout(list);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle(50);
    }

    /** Taps the add-more tile; returns how many items the overlay offers. */
    private static int openAddMore(MainActivity main, RecyclerView list) throws InterruptedException {
        // Tile 0 is add-more; the overlay appears after further looper time, so the test polls for
        // mediaDialog.
        clickItem(list, 0);
        waitFor(() -> main.mediaDialog != null);
        return ((GridView) main.mediaDialog.findViewById(R.id.gridview)).getAdapter().getCount();
    }

    /** Answers the add-more overlay: the video button; the ad never loads, so the reward is granted. */
    private static void unlock(MainActivity main) {
        // 100 ms of looper time lets the reward apply and the list refresh.
        main.mediaDialog.getHolderView().findViewWithTag("videoReward").performClick();
        idle(100);
    }

    private static Intent leave(MainActivity main) {
        // Back opens the discard dialog; dlg_discard leaves and queues the next screen.
        find(main.getWindow().getDecorView(), "Back").performClick();
        main.mediaDialog.findViewById(R.id.dlg_discard).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    private static void tap(StickerView view, PointF at) {
        // Down at 0 ms and up at 10 ms at the same point reads as a short tap, not a drag.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at.x, at.y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, at.x, at.y, 0));
    }

    /** The view point at this fraction of the background image. */
    private static PointF onBackground(StickerView view, float fx, float fy) {
        // e.g. fx=0.5 on a 400x300 image under a matrix scaling by 0.5 and moving by (10,20) gives
        // (110, 95).
        Sticker background = view.getBackgroundSticker();
        float[] point = {fx * background.getWidth(), fy * background.getHeight()};
        background.getMatrix().mapPoints(point);
        return new PointF(point[0], point[1]);
    }

    private static int backgroundColor(MainActivity main) {
        // Pixel (0,0) identifies the background, since the compared assets and photos differ at
        // their top-left corner.
        return ((BitmapDrawable) main.getStickerView().getBackgroundSticker().getDrawable()).getBitmap().getPixel(0, 0);
    }

    /** Filled pieces are drawn under the frame: its image must be clear over each piece and opaque at its edge. */
    private static void assertFrameShowsEveryPiece(StickerView stickers) throws Exception {
        Sticker frame = stickers.getBackgroundSticker();
        Bitmap image = ((BitmapDrawable) frame.getDrawable()).getBitmap();
        // The frame's own corner is opaque.
        assertEquals(0xff, Color.alpha(image.getPixel(0, 0)));
        Matrix toImage = new Matrix();
        // The inverse matrix maps view points back to image pixels; the centre coordinates are
        // then truncated to ints.
        frame.getMatrix().invert(toImage);
        for (ClipSticker piece : FilterEffectTest.<List<ClipSticker>>field(stickers, "clipStickers")) {
            float[] centre = {piece.getClipBounds().centerX(), piece.getClipBounds().centerY()};
            toImage.mapPoints(centre);
            assertEquals(0, Color.alpha(image.getPixel((int) centre[0], (int) centre[1])));
        }
    }

    /**
     * An IOException becomes an AssertionError, so a missing asset fails the test.
     */
    private static int assetColor(String path) {
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(path)) {
            return BitmapFactory.decodeStream(in).getPixel(0, 0);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper through this much time in steps (idleFor alone jumps the clock once). */
    private static void idle(long millis) {
        // e.g. 250 ms runs as steps of 100, 100 and 50.
        for (long t = 0; t < millis; t += 100) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(100, millis - t)));
    }

    /** Waits in steps of looper time, so frames and Glide's results both come through. */
    private static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // A ten-second real-time limit; each round checks the condition, moves 20 ms of looper
        // time and sleeps 10 ms so background threads can finish.
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); Thread.sleep(10)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            idle(20);
        }
    }
}
