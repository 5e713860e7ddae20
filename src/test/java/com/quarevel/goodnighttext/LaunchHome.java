/*
 * Starts a local promo server on the ImageFilter asset folder and publishes its endpoint through
 * the promo.endpoint system property. It then launches the manifest's launcher activity under
 * Robolectric and walks the screen's view tree to print its visible buttons and texts. After
 * waiting until the cache directory holds at least one file per entry recorded under the logo key,
 * it prints the cache and preference contents and asserts that something was cached.
 */
package com.quarevel.goodnighttext;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quarevel.network.CacheManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

import promo.PromoServer;

/**
 * The README's start command (not one of the tests: the name keeps it out of `mvn test`). Starts
 * the promo server on src/main/assets/ImageFilter, points SoapService at it, launches the
 * manifest's launcher activity under Robolectric on a device with mounted storage, and prints
 * what the screen shows and what the promo prefetch cached.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchHome {

    @Test
    public void launch() throws Exception {
        File images = new File("src/main/assets/ImageFilter");
        PromoServer server = new PromoServer(images, 0);
        // Set before the activity is built, so anything that reads promo.endpoint during launch
        // already sees this server.
        System.setProperty("promo.endpoint", server.endpoint());
        System.out.println("Promo server " + server.endpoint() + " serving " + images.list().length + " files of " + images);
        try {
            // External storage must report mounted before launch, because the prefetch cache
            // directory is resolved under the external storage directory.
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            Application app = RuntimeEnvironment.getApplication();
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            // setup() drives the activity through create, start and resume, so its layout is
            // inflated and attached before any view is looked up.
            Activity home = Robolectric.buildActivity(launcher, launch).setup().get();

            System.out.println("Screen: " + launcher.getSimpleName());
            TextView title = home.findViewById(R.id.txtTitle);
            System.out.println("  title: " + title.getText() + " (font " + home.getString(R.string.default_font) + ")");
            print(home.findViewById(android.R.id.content));

            File cache = new File(Environment.getExternalStorageDirectory(), CacheManager.cacheDirName);
            SharedPreferences prefs = app.getSharedPreferences(CacheManager.prefsFileName, 0);
            // Each entry takes two separator-split parts, so a value holding 3 entries splits into
            // 6 parts and the wait ends once 3 files are cached; cache.list() is null until the
            // directory exists, hence the null check.
            TestSupport.waitUntil(() -> prefs.contains(CacheManager.logoGamesKey) && cache.list() != null
                    && cache.list().length * 2 >= prefs.getString(CacheManager.logoGamesKey, "").split(CacheManager.separator).length);
            System.out.println("Promo prefetch: " + cache.list().length + " images cached in " + cache);
            for (String key : prefs.getAll().keySet()) {
                System.out.println("  " + CacheManager.prefsFileName + "/" + key + ": "
                        + prefs.getString(key, "").split(CacheManager.separator).length / 2 + " entries");
            }
            assertTrue(cache.list().length > 0);
        } finally {
            // Stopped in finally so a failed launch or assertion still shuts the server down.
            server.stop();
        }
    }

    /** The visible buttons and texts, in screen order; a clickable layout shows its label. */
    private static void print(View view) {
        // An invisible view hides its whole subtree, so none of its children are printed.
        if (view.getVisibility() != View.VISIBLE) return;
        // A clickable view is printed once with its joined label and not descended into; the title
        // is left out because it is printed above.
        if (view.isClickable()) {
            System.out.println("  button: " + label(view));
        } else if (view instanceof TextView && view.getId() != R.id.txtTitle) {
            System.out.println("  text: " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }

    private static String label(View view) {
        if (view instanceof TextView) return ((TextView) view).getText().toString();
        StringBuilder text = new StringBuilder();
        // A view that is neither a TextView nor a group adds an empty string, so a layout's label
        // is the concatenated text of its TextView descendants in child order.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            text.append(label(((ViewGroup) view).getChildAt(i)));
        }
        return text.toString();
    }
}
