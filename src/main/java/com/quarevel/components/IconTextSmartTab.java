/*
 * Turns an inflated layout holding a ViewPager tagged "viewpager" and a SmartTabLayout tagged
 * "viewpagertab" into a tab bar in which every page is the same fragment class. addTabs and
 * addTabsWithId first fix the pager id, then buildTabs adds one page per title, gives the pager
 * that id and installs a tab provider that draws the text, optional Glide icons and lock badges.
 * The lock array and its handlers are read when tab views are created and again on each tab click,
 * so setTabHandlers belongs before the tabs are built. An optional "close" button clears the
 * sticker selection and slides the bar out.
 */
package com.quarevel.components;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.quarevel.goodnighttext.MainActivity;
import com.quarevel.goodnighttext.R;
import com.quarevel.network.ViewAnimations;
import com.quarevel.puzzle.ShapeCallbacks;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;

public class IconTextSmartTab extends LinearLayout {
    /**
     * The counter is static and shared by all instances, so each pager built through addTabs or
     * nextViewPagerId gets a distinct id.
     */
    public static int viewPagerIdCounter = 1999;
    /**
     * Set before buildTabs gives the pager this id; getViewPager finds the pager again by it.
     */
    private int viewPagerId;
    private SmartTabLayout tabViews;
    /**
     * Indexed by tab position; tabClickHandlers needs a non-null entry wherever tabLocks is true,
     * and both arrays must cover every tab.
     */
    private boolean[] tabLocks;
    private ShapeCallbacks.DismissCallback[] tabClickHandlers;

    public IconTextSmartTab(Context context) {
        super(context);
        setupView(context);
    }

    public IconTextSmartTab(Context context, int layoutId) {
        super(context);
        // The given layout must contain the tagged pager and strip before any addTabs call.
        inflateLayout(context,layoutId);
    }

    public IconTextSmartTab(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupView(context);
    }

    public void setTabHandlers(boolean[] tabLocks, ShapeCallbacks.DismissCallback[] tabClickHandlers) {
        this.tabLocks = tabLocks;
        this.tabClickHandlers = tabClickHandlers;
    }

    public void addTabs(Object[] icons,String[] tabs, Class<? extends Fragment> fragment) {
        // Post-increment: the first pager gets 1999, the next 2000, and so on across all
        // instances.
        viewPagerId = viewPagerIdCounter++;
        buildTabs(this, icons, tabs, fragment, ((AppCompatActivity)getContext()).getSupportFragmentManager());
    }

    /**
     * Reserves an id without building tabs, for callers that pass it to addTabsWithId or build a
     * pager elsewhere.
     */
    public int nextViewPagerId() {
        viewPagerId = viewPagerIdCounter++;
        return viewPagerId;
    }

    /**
     * Uses the caller's id and fragment manager, such as a child manager, and leaves the shared
     * counter unchanged.
     */
    public void addTabsWithId(Object[] icons,String[] tabs, Class<? extends Fragment> fragment, FragmentManager fm, int id) {
        viewPagerId = id;
        buildTabs(this, icons,tabs, fragment,  fm);
    }

    public ViewPager getViewPager() {
        // Returns null until buildTabs has set this id on a pager inside this view.
        return (ViewPager)findViewById(viewPagerId);
    }

    /**
     * The strip found by buildTabs: a tag search now could find the strip of a page that holds
     * its own tabs (ComboFilter, SelectColorView).
     */
    public SmartTabLayout getTabViews() {
       return tabViews;
    }

    public void inflateLayout(Context context, int layoutId) {
        // Clearing the old children first means inflating again replaces the layout instead of
        // appending a second copy.
        removeAllViewsInLayout();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(layoutId,this );
    }

    private void setupView(Context context) {
        inflateLayout(context,R.layout.tab_layout);
    }

    private void buildTabs(View container, final Object[] icons,final String[] tabs, Class<? extends Fragment> fragment, FragmentManager fm) {

        FragmentPagerItems pages = new FragmentPagerItems(getContext());
        for (String title : tabs) {
            pages.add(FragmentPagerItem.of(title, fragment));
        }
        FragmentPagerItemAdapter adapter = new FragmentPagerItemAdapter(
                fm,
                pages);

        final ViewPager viewPager = (ViewPager) container.findViewWithTag("viewpager");
        // FragmentPagerAdapter names its fragments after the container id, so pagers sharing a
        // fragment manager need distinct ids or they pick up each other's fragments.
        viewPager.setId(viewPagerId);
        viewPager.setAdapter(adapter);

        final SmartTabLayout viewPagerTab = (SmartTabLayout) container.findViewWithTag("viewpagertab");
        tabViews = viewPagerTab;
        viewPagerTab.setClickable(true);
        viewPagerTab.setOnTabClickListener(new SmartTabLayout.OnTabClickListener() {
            @Override
            public void onTabClicked(int position) {
                // Any tab click makes the pager visible; a locked tab also runs its handler's
                // dismiss.
                viewPager.setVisibility(VISIBLE);
                if (tabLocks!= null && tabLocks[position]) {
                    tabClickHandlers[position].dismiss();
                }
            }
        });
        viewPagerTab.setCustomTabView(new SmartTabLayout.TabProvider() {
            @Override
            public View createTabView(ViewGroup container, int index, PagerAdapter  pagerAdapter) {
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View tab;
                // With icons set, the icon layout is used and icons needs an entry for
                // every tab index.
                if (icons != null)
                    tab = inflater.inflate(R.layout.custom_tab_icon_and_text, container, false);
                else
                    tab = inflater.inflate(R.layout.custom_tab_text, container, false);

                if (icons != null) {
                    ImageView icon = (ImageView) tab.findViewById(R.id.custom_tab_icon);
                    // icons is an Object array so that Glide can load any model it accepts, such
                    // as resource ids or strings.
                    Glide.with(getContext()).load(icons[index])
                            .apply(new RequestOptions().dontAnimate().skipMemoryCache(true).placeholder(R.drawable.loading_spinner))
                            .into(icon);

                }
                final TextView txt = (TextView) tab.findViewById(R.id.custom_tab_text);
                txt.setText(tabs[index]);
                if (tabLocks!= null && tabLocks[index]) {
                    ImageView imageView = (ImageView) tab.findViewById(R.id.image_lock);
                    // The badge is half the toolbar icon size and scaled by 160/116; a 48 px icon
                    // gives 24 by 33 px.
                    imageView.getLayoutParams().width = (int)getResources().getDimension(R.dimen.main_tool_bar_icon_size)/2;
                    imageView.getLayoutParams().height = imageView.getLayoutParams().width * 160/116;
                    imageView.setVisibility(VISIBLE);
                }
                return tab;
            }
        });
        // The custom tab provider is set first so that the tabs created for this pager use it.
        viewPagerTab.setViewPager(viewPager);

        ImageButton close = (ImageButton) this.findViewWithTag("close");
        if (close != null) {
            close.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    final MainActivity activity = (MainActivity) getContext();
                    activity.getStickerView().clearSelection();
                    activity.getStickerView().invalidate();

                    ViewAnimations.hideWithAnimation(getContext(), IconTextSmartTab.this, R.anim.slide_out_bottom);
                }
            });
        }
    }

    /**
     * Does nothing when the inflated layout has no view tagged "close".
     */
    public void hideCloseButton() {
        ImageButton close = (ImageButton) this.findViewWithTag("close");
        if (close!= null) close.setVisibility(GONE);
    }
}
