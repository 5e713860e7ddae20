package com.quarevel.goodnighttext;

import static org.junit.Assert.*;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quarevel.sticker.DrawableSticker;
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

@RunWith(RobolectricTestRunner.class)
public class FilterEffectTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void tearDown() {
        Glide.tearDown();
    }

    private MainActivity openEditor() throws Exception {
        File a = TestSupport.photo(new File(tmp.getRoot(), "a.png"), 60, 40, Color.RED);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("PhotoStyle", 3).putExtra("SelectedImages", new String[] {a.getAbsolutePath()});
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        TestSupport.waitUntil(() -> main.getStickerView().getBackgroundSticker() != null);
        return main;
    }

    private static View action(MainActivity main, String title) {
        return main.findViewById(R.id.defaultToolbar).findViewWithTag(title);
    }

    /** The list item whose label reads name. */
    private static View item(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            TextView label = child.findViewById(R.id.filter_text);
            if (label.getText().toString().equals(name)) return child;
        }
        throw new AssertionError("no item " + name);
    }

    private static void idle(long ms) {
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
    }

    @Test
    public void probe() throws Exception {
        MainActivity main = openEditor();
        DrawableSticker bg = main.getStickerView().getBackgroundSticker();
        Drawable photo = bg.getDrawable();
        action(main, "Filter").performClick();
        TestSupport.settle(300);
        View combo = main.findViewById(R.id.filterToolbar);
        RecyclerView list = main.findViewById(R.id.comboFilterTabId).findViewById(R.id.recyclerView);
        System.out.println("count " + list.getAdapter().getItemCount() + " children " + list.getChildCount());
        View warm = item(list, "Warm");
        ImageView thumb = warm.findViewById(R.id.image_main);
        TestSupport.waitUntil(() -> thumb.getDrawable() instanceof BitmapDrawable);
        Bitmap tb = ((BitmapDrawable) thumb.getDrawable()).getBitmap();
        System.out.println("thumb " + tb.getWidth() + "x" + tb.getHeight() + " " + Integer.toHexString(tb.getPixel(tb.getWidth()/2, tb.getHeight()/2)));
        thumb.performClick();
        System.out.println("after warm " + (bg.getDrawable() != photo) + " backup " + (bg.getFilterDrawable() == photo));
        item(list, "Normal").findViewById(R.id.image_main).performClick();
        System.out.println("after normal " + (bg.getDrawable() == photo) + " backup " + bg.getFilterDrawable());
        item(list, "Hudson").findViewById(R.id.image_main).performClick();
        idle(100);
        View reward = main.getWindow().getDecorView().findViewWithTag("videoReward");
        System.out.println("reward " + reward + " lock " + item(list, "Hudson").findViewById(R.id.image_lock).getVisibility());
        reward.performClick();
        idle(300);
        System.out.println("after unlock " + (bg.getDrawable() != photo) + " lock " + item(list, "Hudson").findViewById(R.id.image_lock).getVisibility() + " dialog " + main.mediaDialog);
    }
}
