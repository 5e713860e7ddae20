/*
 * Shows one store of text messages per pager page in a RecyclerView. onViewCreated takes the list
 * of MessageStore objects from the parent ViewPager's tag and binds the store for this page's
 * position. bindMessageStoreList decides how many messages are unlocked from saved preferences and
 * the activity's ad and reward flags. It adds "download more" entries at both ends when the list
 * is partial and ad placeholders inside it. The adapter callback draws each row as a native ad, a
 * bold "download more" link or a plain message, and sends clicks to MainActivity.handleStoreText.
 */
package com.quarevel.editortabs;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarevel.adapters.FilterAdapter;
import com.quarevel.goodnighttext.BaseActivity;
import com.quarevel.goodnighttext.MainActivity;
import com.quarevel.goodnighttext.R;
import com.quarevel.network.PrefsEditor;
import com.quarevel.puzzle.MessageStore;
import com.quarevel.puzzle.ShapeCallbacks;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem;

import java.util.ArrayList;

public class MessageStoreFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root of this layout must be a RecyclerView, because bindMessageStoreList casts the
        // container to one.
        return inflater.inflate(R.layout.select_font_dialog_item, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        int pos = FragmentPagerItem.getPosition(this.getArguments());
        // Binding happens here only if the view already has a ViewPager as its parent; otherwise
        // the static bind method has to be called later by whoever holds the view.
        if (view.getParent() != null && view.getParent() instanceof ViewPager) {
            // The pager's tag must hold an ArrayList of MessageStore indexed by page position.
            ArrayList<MessageStore> stores = (ArrayList<MessageStore>) ((ViewPager) view.getParent()).getTag();
            MessageStoreFragment.bindMessageStoreList(view, stores.get(pos));
        }
    }

    public static void bindMessageStoreList(final View container, final MessageStore store) {
        PrefsEditor mPrefs = new PrefsEditor(container.getContext().getSharedPreferences("Settings", Context.MODE_PRIVATE));
        // The unlocked count is the larger of the saved count for this store title and the store's
        // own number field.
        int maxSize = Math.max(mPrefs.getInt("MessageStore" + store.title), store.number);
        // With video rewards disabled every message is shown; with ads disabled and nothing
        // unlocked, the first 25 are shown, or all of them if there are fewer.
        if (((BaseActivity) container.getContext()).isVideoRewardDisabled()) {
            maxSize = store.messages.size();
        } else if (((BaseActivity) container.getContext()).isAdsDisabled() && maxSize == 0)
            maxSize = Math.min(25, store.messages.size());
        final ArrayList<String> displayList = new ArrayList<>(store.messages.subList(0, maxSize));
        // Zero unlocked leaves an empty list with no extra entries.
        if (maxSize == 0)
            displayList.clear();
        else {
            // Only a partial list gets the "download more" entry, added both at the end and at the
            // top.
            if (displayList.size() < store.messages.size()) {
                displayList.add("Click here to download more ...");
                displayList.add(0, "Click here to download more ...");
            }
            // placeholders where native ads are shown in the list
            if (!((BaseActivity) container.getContext()).isAdsDisabled()) {
                // The second check runs after the first insert, so the count includes the first
                // placeholder; for example, 25 messages plus 2 links gives 27, then 28 after the
                // insert at 10, then 29 after the insert at 20.
                if (displayList.size() > 10) {
                    displayList.add(10, "NATIVE_ADS");
                }
                if (displayList.size() > 20) {
                    displayList.add(20, "NATIVE_ADS");
                }
            }
        }
        ((RecyclerView) container).setAdapter(new FilterAdapter(displayList, new ShapeCallbacks.TextViewCallback() {
            @Override
            public void applyText(View v, final String txt) {
                // Each row starts with the ad container hidden, because recycled rows may have
                // shown an ad before.
                final LinearLayout nativeAdContainer = (LinearLayout) v.findViewById(R.id.native_ad_container);
                nativeAdContainer.setVisibility(View.GONE);
                LinearLayout linearItem = (LinearLayout) v.findViewById(R.id.message_store_item_linear);
                if (txt.equals("NATIVE_ADS")) {
                    linearItem.setVisibility(View.GONE);
                    ((BaseActivity) container.getContext()).showNativeAd(nativeAdContainer, R.layout.facebook_native_list, null);
                } else {
                    linearItem.setVisibility(View.VISIBLE);
                    TextView textView = (TextView) linearItem.findViewById(R.id.store_messaage_text_view);

                    textView.setText(txt);
                    // The "download more" row is bold in the tab color, and ordinary messages use
                    // the normal button text color.
                    if (txt.equals("Click here to download more ...")) {
                        textView.setTextColor(ContextCompat.getColor(container.getContext(), R.color.tab_child_text));
                        textView.setTypeface(textView.getTypeface(), Typeface.BOLD);
                    } else {
                        textView.setTextColor(ContextCompat.getColor(container.getContext(), R.color.button_text_color));
                        textView.setTypeface(textView.getTypeface(), Typeface.NORMAL);
                    }
                    // Every text row, "download more" included, sends its text and store to the
                    // activity, which decides what the click does.
                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((MainActivity) container.getContext()).handleStoreText(txt, store);

                        }
                    });

                }

            }

            @Override
            public View getView() {
                View v = ((Activity) container.getContext()).getLayoutInflater().inflate(R.layout.simple_store_message_item2, null, false);
                LinearLayout linearLayout = (LinearLayout) v.findViewById(R.id.native_ad_container);
                // The ad slot height keeps a 937:230 ratio to the screen width; at 1080px wide it
                // is 1080 * 230 / 937 = 265px.
                int adHeight = container.getContext().getResources().getDisplayMetrics().widthPixels * 230 / 937;
                linearLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, adHeight));
                return v;
            }
        }));
    }

}
