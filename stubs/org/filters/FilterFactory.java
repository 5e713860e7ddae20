// Stand-in for org.filters.FilterFactory (no served artifact has it): one filter object for each
// entry of R.array.filter_list_name, built from the FilterTools filter types.
package org.filters;

import android.content.Context;

import org.imagefilter.FilterTools;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class FilterFactory {

    /**
     * Index 0 is the plain GPUImageFilter (no filter). Index i > 0 takes the FilterTools types
     * after NONE in turn, so with k of them it is type 1 + (i - 1) % k, and an adjustable filter
     * gets the slider value 30, 50, 70, ... for its first, second, third, ... round, at most 100.
     */
    public static GPUImageFilter createFilter(Context context, int index) {
        if (index == 0) {
            return new GPUImageFilter();
        }
        FilterTools.FilterType[] types = FilterTools.FilterType.values();
        int kinds = types.length - 1;
        GPUImageFilter filter = FilterTools.createFilterForType(context, types[1 + (index - 1) % kinds]);
        FilterTools.FilterAdjuster adjuster = new FilterTools.FilterAdjuster(filter);
        if (adjuster.canAdjust()) {
            adjuster.adjust(Math.min(100, 30 + 20 * ((index - 1) / kinds)));
        }
        return filter;
    }
}
