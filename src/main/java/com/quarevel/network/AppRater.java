/*
 * Counts app launches in the "apprater" preferences and offers a prompt to rate the app.
 * trackLaunch should run on each launch. It stores the app and package names in static fields that
 * the dialog's title, message and store links use, increments launch_count and records the
 * first-launch time. showRateDialog shows a hand-built dialog only when the count is exactly 5 and
 * dontshowagain is unset. Both Rate App and No Thanks set dontshowagain.
 */
package com.quarevel.network;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarevel.goodnighttext.R;

@SuppressWarnings("deprecation")
public class AppRater {

    /**
     * Stays empty until trackLaunch runs. showRateDialog reads it for the title and message but
     * never sets it.
     */
    private static String appName = "";
    private static String packageName = "";

    static String getPackageName() {
        return packageName;
    }


    /**
     * The launch count is incremented and saved even after the user has opted out.
     */
    public static void trackLaunch(final Context context) {
        appName = context.getString(R.string.app_name);
        packageName = context.getPackageName();
        SharedPreferences prefs = context.getSharedPreferences("apprater", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        // Increment launch counter
        long launch_count = prefs.getLong("launch_count", 0) + 1;
        editor.putLong("launch_count", launch_count);

        // Nothing more to record once the user opted out
        if (prefs.getBoolean("dontshowagain", false)) {
            // Committing before the early return keeps the incremented count.
            editor.commit();
            return;
        }

        // Get date of first launch
        Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
        // Zero means no time was stored yet, so the first-launch time is written once and never
        // replaced.
        if (date_firstLaunch == 0)
            editor.putLong("date_firstlaunch", System.currentTimeMillis());

        editor.commit();
    }

    /**
     * The context must be an Activity or the cast throws. Both branches finish it and return
     * false, whatever the preference holds.
     */
    public static Boolean closeActivity(final Context context) {
        packageName = context.getPackageName();
        final SharedPreferences prefs = context.getSharedPreferences("apprater", Context.MODE_PRIVATE);
        if (prefs.getBoolean("dontshowagain", false)) {
            ((Activity) context).finish();
            return false;
        }
        ((Activity) context).finish();
        return false;
    }

    public static Boolean showRateDialog(final Context context) {
        packageName = context.getPackageName();
        final SharedPreferences prefs = context.getSharedPreferences("apprater", Context.MODE_PRIVATE);

        // Get state of don't show again button
        if (prefs.getBoolean("dontshowagain", false)) {
            return false;
        }

        final Long launch_count = prefs.getLong("launch_count", 0);
        final Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);

        // Exact equality means only the fifth launch qualifies. trackLaunch keeps counting, so
        // later launches never match, even after "later" is chosen.
        if (launch_count == 5L) {
            final Dialog dialog = new Dialog(context);
            dialog.setTitle("Rate " + appName);

            LinearLayout ll = new LinearLayout(context);
            ll.setOrientation(LinearLayout.VERTICAL);
            ll.setBackgroundColor(Color.parseColor("#fbcfcf"));

            TextView tv = new TextView(context);
            // rate_app_msg is a format string whose placeholder receives appName.
            tv.setText(String.format(context.getResources().getString(R.string.rate_app_msg), appName));
            // setWidth and setPadding take raw pixels, so the size does not follow screen density.
            tv.setWidth(240);
            tv.setPadding(4, 0, 4, 10);
            ll.addView(tv);
            tv.setTextColor(Color.BLACK);

            Button b1 = new Button(context);
            b1.setText("Rate App");
            b1.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    SharedPreferences.Editor editor = prefs.edit();
                    if (editor != null) {
                        // The flag is saved before the store is launched, so the prompt stays
                        // suppressed whatever happens next.
                        editor.putBoolean("dontshowagain", true);
                        editor.commit();
                    }
                    Intent browserIntent1 = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + AppRater.getPackageName()));
                    try {
                        context.startActivity(browserIntent1);
                    } catch (ActivityNotFoundException e) {
                        // Falls back to the store web page when no app handles the market scheme.
                        browserIntent1.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + AppRater.getPackageName()));
                        context.startActivity(browserIntent1);
                    }
                    dialog.dismiss();
                }
            });
            ll.addView(b1);

            Button b2 = new Button(context);
            b2.setText(R.string.rate_later);
            b2.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            ll.addView(b2);

            Button b3 = new Button(context);
            b3.setText(R.string.no_thanks);
            b3.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    SharedPreferences.Editor editor = prefs.edit();
                    if (editor != null) {
                        editor.putBoolean("dontshowagain", true);
                        editor.commit();
                    }
                    dialog.dismiss();
                }
            });
            ll.addView(b3);

            dialog.setContentView(ll);
            dialog.show();
            return true;
        }

        return false;
    }
}
