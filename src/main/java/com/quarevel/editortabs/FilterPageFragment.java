/*
 * Hosts the two tabs of a filter pager: position 0 gets a FilterView and any other position gets
 * an AdvanceFilterView. After creation, each view for position 0 or 1 takes its filter handler
 * from a ComboFilter found from the view, so both tabs feed the same handler.
 */
package com.quarevel.editortabs;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;

import com.quarevel.components.AdvanceFilterView;
import com.quarevel.components.ComboFilter;
import com.quarevel.components.FilterView;
import com.quarevel.goodnighttext.R;
import com.quarevel.network.ViewAnimations;

public class FilterPageFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Tab position stored in the fragment arguments
        if(com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem.getPosition(getArguments()) == 0)
        {
            // The id is set in code because this view is built here rather than inflated from a
            // layout.
            View view = new FilterView(getActivity());
            view.setId(R.id.comboFilterTabId);
            view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return view;
        }else{
            View view = new AdvanceFilterView(getActivity());
            view.setId(R.id.comboAdvanceFilterTabId);
            view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return view;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
         // Only positions 0 and 1 get a handler, so any view created for a higher position is left
         // without one.
         int position = com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem.getPosition(getArguments());
         if(position == 0)
         {
             FilterView filterView = (FilterView) view;
             ViewParent comboView = ViewAnimations.findParentOfType(view, ComboFilter.class);
             // With no ComboFilter found, no handler is set and the filter view is not wired to
             // anything.
             if(comboView != null){
                 ComboFilter comboFilter = (ComboFilter) comboView;
                 filterView.setHandler(comboFilter.getFilterHandler());
             }
         }else if(position == 1){
             AdvanceFilterView filterView = (AdvanceFilterView) view;
             ViewParent comboView = ViewAnimations.findParentOfType(view, ComboFilter.class);
             if(comboView != null){
                 ComboFilter comboFilter = (ComboFilter) comboView;
                 filterView.setHandler(comboFilter.getFilterHandler());
             }
         }
    }
}
