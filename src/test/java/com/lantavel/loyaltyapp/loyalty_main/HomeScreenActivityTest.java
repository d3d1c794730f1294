package com.lantavel.loyaltyapp.loyalty_main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalnetor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenActivityTest {

    @Test
    public void launchesThroughTheManifestAndShowsItsEntries() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.zalnetor");
        assertEquals(HomeScreenActivity.class.getName(), launch.getComponent().getClassName());
        HomeScreenActivity home = Robolectric.buildActivity(HomeScreenActivity.class, launch).setup().get();
        TextView title = home.findViewById(R.id.homeTitle);
        assertEquals(home.getString(R.string.home_title), title.getText().toString());
        assertTrue(HomeScreenActivity.widthPixels > 0);

        LinearLayout entries = home.findViewById(R.id.homeEntries);
        List<String> labels = new ArrayList<>();
        Button programs = null;
        for (int i = 0; i < entries.getChildCount(); i++) {
            if (entries.getChildAt(i) instanceof Button) {
                Button entry = (Button) entries.getChildAt(i);
                labels.add(entry.getText().toString());
                if (entry.getText().toString().equals(home.getString(R.string.loyalty_programs))) programs = entry;
            }
        }
        assertTrue(labels.toString(), labels.containsAll(List.of(home.getString(R.string.payment_sale),
                home.getString(R.string.payment_void), home.getString(R.string.prepaid_home_entry),
                home.getString(R.string.loyalty_programs), home.getString(R.string.merchant_account))));
        programs.performClick();
        assertEquals(ProgramType.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
