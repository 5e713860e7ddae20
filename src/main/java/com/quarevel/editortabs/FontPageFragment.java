/*
 * Fills a font list with one of two sources, chosen by the tab position. Position 0 lists the
 * asset files under "Fonts" and shows each one in its own typeface and with its internal name.
 * Position 1 lists the options from FontRepository and loads each one from a file path. A tap on
 * any row passes a new Typeface to the hosting MainActivity's setTextTypeface.
 */
package com.quarevel.editortabs;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quarevel.adapters.FilterAdapter;
import com.quarevel.adapters.FontInfoAdapter;
import com.quarevel.fonts.FontNameReader;
import com.quarevel.fonts.FontRepository;
import com.quarevel.goodnighttext.MainActivity;
import com.quarevel.goodnighttext.R;
import com.quarevel.network.FileUtils;
import com.quarevel.puzzle.ShapeCallbacks;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FontPageFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            // The root of this layout must be a RecyclerView, because onViewCreated casts the view
            // to one in both branches.
            return inflater.inflate(R.layout.select_font_dialog_item, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Tab position stored in the fragment arguments
        int pos = com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem.getPosition(getArguments());
        // getActivity() must return a MainActivity or this cast throws ClassCastException.
        final MainActivity activity = (MainActivity) getActivity();
        if(pos == 0) {
            // The adapter keeps this list, and applyText receives each entry as the font asset
            // path.
            final ArrayList<String> fonts = FileUtils.listAssetFiles(getActivity(), "Fonts");
            RecyclerView fontView = (RecyclerView) view;
            // The adapter gets new rows from getView and fills each one through applyText.
            FilterAdapter adapter = new FilterAdapter(fonts, new ShapeCallbacks.TextViewCallback() {
                @Override
                public void applyText(View view, final String font) {
                    TextView tv = (TextView) view;
                    Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), font);
                    // If FontNameReader cannot read the stream, the row falls back to the label
                    // "Font" but still uses the font's typeface.
                    try {
                        tv.setText(FontNameReader.read(getActivity().getAssets().open(font)).getName());
                    } catch (IOException e) {
                        e.printStackTrace();
                        tv.setText("Font");
                    }
                    tv.setTypeface(typeface);
                    tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The Typeface is built again from the asset path on each tap, so the
                            // listener holds only the path string.
                            activity.setTextTypeface(Typeface.createFromAsset(activity.getAssets(), font));
                        }
                    });
                }

                @Override
                public View getView() {
                    TextView tv = new TextView(getActivity());
                    tv.setTextSize(30.0f);
                    int color = ContextCompat.getColor(activity, R.color.button_text_color);
                    tv.setTextColor(color);
                    return tv;
                }
            });
            fontView.setAdapter(adapter);
        }
        else if(pos == 1) {
            // Any exception from loading options or building the adapter is only printed, which
            // leaves the RecyclerView with no adapter and the list empty.
            try {
                final RecyclerView fontView = (RecyclerView) view;
                List<FontRepository.EditOption> options = FontRepository.loadOptions();
                FontInfoAdapter fontInfoAdapter = new FontInfoAdapter(options, new ShapeCallbacks.EffectViewCallback() {
                    @Override
                    public void applyEffect(View view, final FontRepository.EditOption item) {

                        final TextView tv = (TextView) view;
                        // Each option's path is used as a file-system path, not an asset name. A
                        // path that cannot be loaded makes createFromFile fail when the row is
                        // bound.
                        final Typeface typeface = Typeface.createFromFile(item.path);
                        tv.setText(item.label);
                        tv.setTypeface(typeface);
                        tv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Typeface newFont = Typeface.createFromFile(item.path);
                                activity.setTextTypeface(newFont);
                            }
                        });
                    }

                    @Override
                    public View getView() {
                        TextView tv = new TextView(getActivity());
                        tv.setTextSize(30.0f);
                        int color = ContextCompat.getColor(activity, R.color.button_text_color);
                        tv.setTextColor(color);
                        return tv;
                    }
                });
                fontView.setAdapter(fontInfoAdapter);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
