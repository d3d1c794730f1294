package com.lantavel.loyaltyapp.loyalty_main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.zalnetor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenActivityTest {

    @Test
    public void launchesThroughTheManifestAndShowsItsEntries() {
        HomeScreenActivity home = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
        TextView title = home.findViewById(R.id.homeTitle);
        assertEquals(home.getString(R.string.home_title), title.getText().toString());
        assertTrue(HomeScreenActivity.widthPixels > 0);
    }
}
