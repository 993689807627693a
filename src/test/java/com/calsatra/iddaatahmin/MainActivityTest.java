package com.calsatra.iddaatahmin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsToolbarTabsAndMainList() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertTrue(activity.getSupportActionBar() != null);
        assertEquals(View.VISIBLE, toolbar.getVisibility());
        assertNotNull(activity.findViewById(R.id.resultsLayout));
        assertNotNull(activity.findViewById(R.id.footballLayout));
        assertNotNull(activity.findViewById(R.id.basketballLayout));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.frameMain).getVisibility());
    }
}
