/*
 * Shows sticker folders as a swipeable pager with one StickerPageFragment page and one custom tab
 * per folder. Each folder is locked when neither its saved count nor its own count is above zero,
 * unless the activity reports ads or video rewards disabled. Tapping a locked tab opens the
 * activity's unlock dialog with up to 25 preview stickers; its dismiss callback saves a count of
 * 25, hides the tab's lock icon and rebinds that folder's grid through refreshTab. The hosting
 * context must be a BaseActivity that is also an AppCompatActivity, because both casts are made
 * during setup.
 */
package com.quarevel.components;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.quarevel.editortabs.StickerPageFragment;
import com.quarevel.goodnighttext.BaseActivity;
import com.quarevel.goodnighttext.R;
import com.quarevel.network.PrefsEditor;
import com.quarevel.network.ViewAnimations;
import com.quarevel.puzzle.ShapeCallbacks;
import com.quarevel.puzzle.StickerFolder;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;

import java.util.ArrayList;

public class StickerTabView extends LinearLayout {
    private ArrayList<StickerFolder> stickers;
    ViewPager viewPager;
    private boolean showTitle = true;
    /**
     * Both constructors clear this before setupView runs, so setupTabs takes the default-folder
     * branch.
     */
    private String filter;

    public StickerTabView(Context context) {
        super(context);
        filter = null;
        setupView(context);
    }

    public StickerTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        filter = null;
        setupView(context);
    }

    private void setupView(Context context) {
        LayoutInflater li = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = li.inflate(R.layout.tab_layout, this);

        setupTabs(view);
    }

    private void setupTabs(View view) {
        if (filter == null)
            stickers = StickerFolder.loadDefaultFolders(getContext());
        else
            stickers = StickerFolder.loadFolders(getContext(), filter);

        final PrefsEditor settings = ((BaseActivity)getContext()).getSettings();
        final FragmentPagerItems pages = new FragmentPagerItems(getContext());
        // Indexed like stickers and the tab positions; it is captured by the tab click listener
        // and cleared per position once a folder is unlocked.
        final boolean[] locked = new boolean[stickers.size()];
        for (int i = 0; i < stickers.size(); i++) {
            pages.add(
                    FragmentPagerItem.of(getContext().getString(R.string.demo_tab_no_title), StickerPageFragment.class)
            );

            StickerFolder cur = stickers.get(i);
            // The larger of the stored count and the folder's own count, so a folder is only
            // treated as empty when both are zero.
            int freeCount = Math.max(settings.getInt("Sticker" + cur.folder), cur.count);

            // a folder with nothing free is locked unless ads or video rewards are disabled
            if (((BaseActivity) getContext()).isAdsDisabled() || ((BaseActivity) getContext()).isVideoRewardDisabled())
                locked[i] = false;
            else
                locked[i] = freeCount == 0;
        }
        final FragmentPagerItemAdapter adapter = new FragmentPagerItemAdapter(((AppCompatActivity) getContext()).getSupportFragmentManager(), pages);

        viewPager = (ViewPager) view.findViewWithTag("viewpager");
        // Each pager gets a new id from a shared counter, because fragment pager adapters name
        // their fragments by container id and two pagers with the same id would collide.
        viewPager.setId(IconTextSmartTab.viewPagerIdCounter++);
        int cellSize = (getResources().getDisplayMetrics().widthPixels - 30) / 4;
        // Sized for two rows of a four-column grid: on a 1080 px screen the cell is (1080 - 30) /
        // 4 = 262 px and the pager is 262 * 2 + 20 = 544 px tall.
        viewPager.getLayoutParams().height = cellSize * 2 + 20;
        viewPager.setAdapter(adapter);
        // The folder list rides on the pager as its tag, giving views below the pager access to
        // it.
        viewPager.setTag(stickers);
        final SmartTabLayout viewPagerTab = (SmartTabLayout) view.findViewWithTag("viewpagertab");
        viewPagerTab.setClickable(true);
        viewPagerTab.setOnTabClickListener(new SmartTabLayout.OnTabClickListener() {
            @Override
            public void onTabClicked(final int position) {
                // Only locked tabs get extra handling here; an unlocked tab does nothing more in
                // this listener.
                if (locked[position]) {
                    StickerFolder cur = stickers.get(position);
                    String message = String.format(getResources().getString(R.string.sticker_unlock), cur.folder);
                    // At most 25 previews: a folder of 40 stickers shows its first 25, and one of
                    // 10 shows all 10.
                    ArrayList<String> stickerPreview = new ArrayList<>(cur.stickers.subList(0, Math.min(25, cur.stickers.size())));
                    ((BaseActivity) getContext()).showStickerDownloadMore(message, stickerPreview, new ShapeCallbacks.DismissCallback() {
                        @Override
                        public void dismiss() {
                            // Storing 25 makes the computed free count at least 25, so the folder
                            // is no longer locked the next time this view is built.
                            settings.putInt("Sticker" + stickers.get(position).folder, 25);
                            settings.commit();
                            // The lock icon is hidden on the tab that already exists instead of
                            // rebuilding the tabs.
                            viewPagerTab.getTabAt(position).findViewById(R.id.image_lock).setVisibility(View.GONE);
                            locked[position] = false;
                            refreshTab(stickers.get(position));
                        }
                    });
                }
            }
        });
        viewPagerTab.setCustomTabView(new SmartTabLayout.TabProvider() {
            @Override
            public View createTabView(ViewGroup container, int position, PagerAdapter adapter) {

                LayoutInflater inflater = (LayoutInflater) getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                View tabLayout;
                if (showTitle) {
                    tabLayout = inflater.inflate(R.layout.custom_tab_icon_and_text, container, false);

                } else {
                    tabLayout = inflater.inflate(R.layout.custom_tab_icon1, container, false);
                }
                ImageView icon = (ImageView) tabLayout.findViewById(R.id.custom_tab_icon);
                Glide.with(getContext())
                        .load(stickers.get(position).icon)
                        .apply(new RequestOptions().dontAnimate().skipMemoryCache(true).placeholder(R.drawable.loading_spinner))
                        .into(icon);
                if (showTitle) {
                    TextView text = (TextView) tabLayout.findViewById(R.id.custom_tab_text);
                    text.setText(stickers.get(position).folder);
                }
                // The lock badge uses the same free-count rule as setupTabs, recomputed here
                // because tab views are created separately by the layout.
                int freeCount = Math.max(settings.getInt("Sticker" + stickers.get(position).folder),
                        stickers.get(position).count);
                if (freeCount == 0) {
                    ImageView lockImage = (ImageView) tabLayout.findViewById(R.id.image_lock);
                    lockImage.getLayoutParams().width = (int) getResources().getDimension(R.dimen.main_tool_bar_icon_size) / 2;
                    // Keeps a 116:160 width-to-height ratio, so a 24 px wide badge is 24 * 160 /
                    // 116 = 33 px tall.
                    lockImage.getLayoutParams().height = lockImage.getLayoutParams().width * 160 / 116;
                    lockImage.setVisibility(VISIBLE);
                }
                return tabLayout;
            }
        });

        viewPagerTab.setViewPager(viewPager);
        // The close button is looked up by tag and may not be in the layout, hence the null check.
        ImageButton button = (ImageButton) findViewWithTag("close");
        if (button != null) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ViewAnimations.hideWithAnimation(getContext(), StickerTabView.this, R.anim.slide_out_bottom);
                }
            });
        }
    }

    public ArrayList<StickerFolder> getListSticker() {
        return stickers;
    }

    public void refreshTab(StickerFolder cur) {
        // Pages are found by the tag "StickerTab" plus folder index; if the page has not been
        // created yet, or the folder is not in the list, no view matches and nothing is rebound.
        View view = viewPager.findViewWithTag("StickerTab" + stickers.indexOf(cur));
        if (view != null)
            StickerPageFragment.bindStickerGrid((GridView) view, cur);
    }

    public void setCurrentTab(int tab) {
        viewPager.setCurrentItem(tab);
    }
}
