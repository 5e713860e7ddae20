package com.quarevel.goodnighttext;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Test
    public void homeComesUp() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TextView title = home.findViewById(R.id.txtTitle);
        assertNotNull(title.getTypeface());
        assertEquals(View.GONE, home.findViewById(R.id.native_ad_container).getVisibility());
    }
}
