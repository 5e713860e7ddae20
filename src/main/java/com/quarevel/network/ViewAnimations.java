/*
 * View animation helpers plus small UI utilities. showWithAnimation and hideWithAnimation change
 * visibility around an animation resource, but only when the view starts in the matching state.
 * pulseView loops two zoom animations by having each one's end start the other. The remaining
 * helpers load a color array, apply a custom font, check connectivity and find an ancestor view by
 * type.
 */
package com.quarevel.network;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.quarevel.goodnighttext.R;

import java.util.ArrayList;

public class ViewAnimations {
    private static final AlphaAnimation fadeIn = new AlphaAnimation(0.6f , 1.0f);
    private static final  AlphaAnimation fadeOut = new AlphaAnimation(1.0f , 0.6f);


    /**
     * Only INVISIBLE views are animated in, so a GONE view is left as it is. Setting VISIBLE at
     * animation start keeps the view drawn for the whole animation.
     */
    static public void showWithAnimation(Activity activity, final View view, int resId) {
        if (view.getVisibility() == View.INVISIBLE) {
            Animation anim = AnimationUtils.loadAnimation(activity, resId);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation arg0) {
                    view.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation arg0) {
                }

                @Override
                public void onAnimationEnd(Animation arg0) {
                }
            });
            view.startAnimation(anim);
        }
    }


    /**
     * The view is hidden only at the end so it stays visible while the animation plays. INVISIBLE
     * keeps its layout space.
     */
    static public void hideWithAnimation(Context context ,final View view, int resId) {
        if (view.getVisibility() == View.VISIBLE) {
            Animation anim = AnimationUtils.loadAnimation(context, resId);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation arg0) {
                }

                @Override
                public void onAnimationRepeat(Animation arg0) {
                }

                @Override
                public void onAnimationEnd(Animation arg0) {
                    view.setVisibility(View.INVISIBLE);
                }
            });
            view.startAnimation(anim);
        }
    }

    /**
     * Each entry must be a color string that Color.parseColor accepts, such as "#RRGGBB". Anything
     * else throws IllegalArgumentException.
     */
    static public ArrayList<Integer> loadColors(Context context, int resId) {
        String[] colorsString = context.getResources().getStringArray(resId);
        ArrayList<Integer> colors = new ArrayList<>(colorsString.length);
        for (String color : colorsString) {
            colors.add(Color.parseColor(color));
        }
        return colors;
    }

    /**
     * The typeface is loaded from the asset path in default_font on every call.
     */
    static public void applyCustomFont(TextView textView, Activity activity) {
        Typeface tf = Typeface.createFromAsset(activity.getAssets(), activity.getString(R.string.default_font));
        textView.setTypeface(tf);
    }

    /**
     * Needs an active network that is also connected, which is stricter than AppHelpers.isOnline.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Walks up until an ancestor's class is assignable to type. If none matches, getParent
     * eventually returns null and parent.getClass() throws NullPointerException.
     */
    public static ViewParent findParentOfType(View child, Class type) {
        ViewParent parent = child.getParent();
        while (!type.isAssignableFrom(parent.getClass())) {
            parent = parent.getParent();
        }
        return parent;
    }

    /**
     * Zooms in and out without end, because each animation's end starts the other. Only clearing
     * or replacing the view's animation stops it.
     */
    public static void pulseView(Activity activity, final View view){
        final Animation zoomIn = AnimationUtils.loadAnimation(activity, R.anim.anim_zoomin);
        final Animation zoomOut = AnimationUtils.loadAnimation(activity, R.anim.anim_zoomout);
        zoomIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.startAnimation(zoomOut);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        zoomOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.startAnimation(zoomIn);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(zoomIn);
    }

}
