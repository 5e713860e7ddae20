/*
 * Shows one sticker folder per pager page as a four-column grid. onCreateView tags the page root
 * as "StickerTab" plus its position so that it can be found later. onViewCreated sets the grid
 * spacing and finds the StickerTabView above it to get this page's folder. bindStickerGrid limits
 * the visible stickers by saved unlocks and the activity's flags, adds "add more" tiles when the
 * list is partial, and sends taps to MainActivity.loadStickerImage.
 */
package com.quarevel.editortabs;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;

import com.quarevel.adapters.StickerAdapter;
import com.quarevel.components.StickerTabView;
import com.quarevel.goodnighttext.BaseActivity;
import com.quarevel.goodnighttext.MainActivity;
import com.quarevel.goodnighttext.R;
import com.quarevel.network.AppHelpers;
import com.quarevel.network.PrefsEditor;
import com.quarevel.network.ViewAnimations;
import com.quarevel.puzzle.StickerFolder;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem;

import java.util.ArrayList;
import java.util.List;

public class StickerPageFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int pos = FragmentPagerItem.getPosition(getArguments());
        View view = inflater.inflate(R.layout.sticker_pager_item, container, false);
        // The tag gives each page root a stable name based on its position.
        view.setTag("StickerTab" + pos);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        int pos = FragmentPagerItem.getPosition(getArguments());
        final MainActivity mainActivity = (MainActivity) getActivity();

        GridView stickerGrid = (GridView) view.findViewById(R.id.gridview);
        // The 6-unit spacing is scaled by the width factor from AppHelpers, so gaps grow with the
        // screen.
        int gridSpacing = (int) (AppHelpers.getWidthScale(mainActivity) * 6.0f);
        stickerGrid.setHorizontalSpacing(gridSpacing);
        stickerGrid.setVerticalSpacing(gridSpacing);

        // If no StickerTabView is found above the view, the grid is left unbound here.
        ViewParent parent = ViewAnimations.findParentOfType(view, StickerTabView.class);
        if (parent != null) {
            bindStickerGrid(stickerGrid, ((StickerTabView) parent).getListSticker().get(pos));
        }


    }

    public static void bindStickerGrid(final GridView stickerGrid, final StickerFolder stickerFolder) {
        // Sticker size removes 30px of padding and splits the rest into four columns; at 1080px
        // wide that is (1080 - 30) / 4 = 262px.
        int stickerSize = (stickerGrid.getResources().getDisplayMetrics().widthPixels - 10 - 10 * 2) / 4;
        PrefsEditor mPrefs = new PrefsEditor(stickerGrid.getContext().getSharedPreferences("Settings", Context.MODE_PRIVATE));
        // The unlocked count is the larger of the saved value for this folder and the folder's own
        // count, then capped at the number of stickers so that subList stays in range.
        int maxSize = Math.max(mPrefs.getInt("Sticker" + stickerFolder.folder), stickerFolder.count);
        maxSize = Math.min(maxSize, stickerFolder.stickers.size());
        // With video rewards disabled every sticker is shown; with ads disabled and nothing
        // unlocked, up to 25 are shown.
        if (((BaseActivity) stickerGrid.getContext()).isVideoRewardDisabled())
            maxSize = stickerFolder.stickers.size();
        else if (((BaseActivity) stickerGrid.getContext()).isAdsDisabled() && maxSize == 0)
            maxSize = Math.min(25, stickerFolder.stickers.size());
        List<String> stickers = new ArrayList<String>(stickerFolder.stickers.subList(0, maxSize));
        final ArrayList<String> stickerPaths = new ArrayList<String>(stickers);
        if (maxSize == 0)
            stickerPaths.clear();
        else if (stickerPaths.size() < stickerFolder.stickers.size()) {
            // A partial list gets the "add more" asset at both ends, so positions of real stickers
            // move up by one.
            stickerPaths.add("file:///android_asset/Shape/btn_addmore.png");
            stickerPaths.add(0, "file:///android_asset/Shape/btn_addmore.png");
        }
        StickerAdapter stickerAdapter = new StickerAdapter(stickerGrid.getContext(), stickerPaths, new AbsListView.LayoutParams(stickerSize, stickerSize), 0, false);
        // The click handler uses the same stickerPaths list the adapter holds, so a tap position
        // maps straight to its path, including the "add more" entries.
        stickerGrid.setAdapter(stickerAdapter);
        stickerGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ((MainActivity) stickerGrid.getContext()).loadStickerImage(stickerPaths.get(position), stickerFolder);
            }
        });
    }
}
