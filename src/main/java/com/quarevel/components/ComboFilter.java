/*
 * Tabbed filter panel: it adds an IconTextSmartTab with two text tabs, "Filter" and "Advance",
 * each backed by FilterPageFragment. It also holds the ImageSaveCallback given to setHandler and
 * returns it from getFilterHandler. bindActions shows the close and apply buttons; each one slides
 * the panel out and then calls onStop or onStart. selectFilter passes an index to the FilterView
 * with id comboFilterTabId, and retries once if that view is not found yet.
 */
package com.quarevel.components;

import android.content.Context;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.quarevel.editortabs.FilterPageFragment;
import com.quarevel.goodnighttext.R;
import com.quarevel.network.ViewAnimations;
import com.quarevel.puzzle.ShapeCallbacks.ImageSaveCallback;
import com.quarevel.puzzle.ShapeCallbacks.StartStopCallback;

public class ComboFilter extends LinearLayout {
    private ImageSaveCallback filterHandler;

    public ComboFilter(Context context) {
        super(context);
        setupView(context);
    }

    public ComboFilter(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupView(context);
    }

    /**
     * The caller supplies the fragment manager and viewPagerId. The other constructors use the
     * activity's manager and pass -1.
     */
    public ComboFilter(Context context, FragmentManager fragmentManager, int viewPagerId) {
        super(context);
        setupTabs(context, fragmentManager, viewPagerId);
    }

    public void setHandler(ImageSaveCallback callbackHandler) {
        filterHandler = callbackHandler;
    }

    public ImageSaveCallback getFilterHandler() {
        return filterHandler;
    }

    private void setupView(final Context context) {
        // The one- and two-argument constructors need an AppCompatActivity context for this cast.
        FragmentManager fragmentManager = ((AppCompatActivity)getContext()).getSupportFragmentManager();

        setupTabs(context, fragmentManager, -1);
    }

    private void setupTabs(final Context context, FragmentManager fragmentManager, int viewPagerId) {
        IconTextSmartTab tabBar = new IconTextSmartTab(context, R.layout.tab_text_layout);
        String[] titles = {"Filter", "Advance"};

        // A negative id, as passed by setupView, makes the tab bar supply a fresh ViewPager id;
        // the three-argument constructor can pass its own.
        if (viewPagerId < 0)
            viewPagerId = tabBar.nextViewPagerId();

        tabBar.addTabsWithId(null, titles, FilterPageFragment.class, fragmentManager, viewPagerId);
        // Full width, with height wrapping the tab content.
        tabBar.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        addView(tabBar);
    }

    /**
     * The buttons are found by tag in this view's hierarchy, so the tabs must already be added,
     * which the constructors do.
     */
    public void bindActions(final StartStopCallback callback) {
        ImageButton closeButton = (ImageButton)findViewWithTag("close");
        closeButton.setVisibility(View.VISIBLE);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Close slides the panel out and calls onStop.
                ViewAnimations.hideWithAnimation(getContext(), ComboFilter.this, R.anim.slide_out_bottom);
                callback.onStop();
            }
        });

        ImageButton applyButton = (ImageButton)findViewWithTag("apply");
        applyButton.setVisibility(View.VISIBLE);
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Apply slides the panel out and calls onStart.
                ViewAnimations.hideWithAnimation(getContext(), ComboFilter.this, R.anim.slide_out_bottom);
                callback.onStart();
            }
        });
    }

    public void selectFilter(final int index) {
        FilterView view = (FilterView)findViewById(R.id.comboFilterTabId);
        if (view != null) {
            view.applyFilterAt(index);
        }
        else {
            // The filter tab may not be created yet, so retry after a short delay
            final Handler handler = new Handler();
            // The Handler uses the calling thread's looper, and there is a single retry after 700
            // ms; if the view is still missing then, the index is dropped.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    FilterView view = (FilterView) findViewById(R.id.comboFilterTabId);
                    if (view != null) {
                        view.applyFilterAt(index);
                    }
                }
            }, 700);
        }
    }
}
