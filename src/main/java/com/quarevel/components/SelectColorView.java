/*
 * Hosts three tabs, Solid, Gradient and Pattern, each a ColorPickerFragment, in a pager under a
 * SmartTabLayout strip from tab_text_layout. After construction, init stores the pager id and both
 * enabled flags, then builds the tabs with the given fragment manager. The view only stores the
 * color handler and the flags and returns them through getters; it never calls the handler itself.
 * A "close" button clears the sticker selection and slides the view out.
 */
package com.quarevel.components;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.quarevel.editortabs.ColorPickerFragment;
import com.quarevel.goodnighttext.MainActivity;
import com.quarevel.goodnighttext.R;
import com.quarevel.network.ViewAnimations;
import com.quarevel.puzzle.ShapeCallbacks;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;

public class SelectColorView extends LinearLayout {
    private ShapeCallbacks.ImageEditCallback colorHandler;
    private int viewPagerId;
    /**
     * Set only by init; they stay false until it runs.
     */
    private boolean primaryEnabled, secondaryEnabled;

    public SelectColorView(Context context) {
        super(context);
        setupView(context);
    }

    public SelectColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupView(context);
    }

    private void setupView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.tab_text_layout,this );
    }

    public void setHandler(ShapeCallbacks.ImageEditCallback callback) {
        colorHandler = callback;
    }

    public ShapeCallbacks.ImageEditCallback getSelectColorHandler() {
        return colorHandler;
    }

    /**
     * viewPagerId should differ from every other pager on the same fragment manager, such as an id
     * from IconTextSmartTab.nextViewPagerId, since the fragments are named after it.
     */
    public void init(FragmentManager supportFragmentManager, int viewPagerId, boolean primaryEnabled, boolean secondaryEnabled) {
        this.viewPagerId = viewPagerId;
        this.primaryEnabled = primaryEnabled;
        this.secondaryEnabled = secondaryEnabled;
        buildTabs(this, new String[]{"Solid","Gradient","Pattern"}, ColorPickerFragment.class, supportFragmentManager);
    }

    private void buildTabs(View container, final String[] tabs, Class<? extends Fragment> fragment, FragmentManager fm) {
        FragmentPagerItems pages = new FragmentPagerItems(getContext());
        for (String title : tabs) {
            pages.add(FragmentPagerItem.of(title, fragment));
        }
        FragmentPagerItemAdapter adapter = new FragmentPagerItemAdapter(
                fm,
                pages);
        final ViewPager viewPager = (ViewPager) container.findViewWithTag("viewpager");
        // The id is set before the adapter so that the fragments are created under it.
        viewPager.setId(viewPagerId);
        viewPager.setAdapter(adapter);

        final SmartTabLayout viewPagerTab = (SmartTabLayout) container.findViewWithTag("viewpagertab");
        viewPagerTab.setClickable(true);
        // No custom tab provider is set, so the strip uses its default tab views.
        viewPagerTab.setViewPager(viewPager);

        ImageButton close = (ImageButton) this.findViewWithTag("close");
        if (close != null) {
            close.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    final MainActivity activity = (MainActivity) getContext();
                    activity.getStickerView().clearSelection();
                    activity.getStickerView().invalidate();

                    ViewAnimations.hideWithAnimation(getContext(), SelectColorView.this, R.anim.slide_out_bottom);
                }
            });
        }
    }

    public boolean isPrimaryEnabled() {
        return primaryEnabled;
    }

    public boolean isSecondaryEnabled() {
        return secondaryEnabled;
    }
}
