package com.calsatra.iddaatahmin;

import static com.calsatra.iddaatahmin.TestServer.loadedList;
import static com.calsatra.iddaatahmin.TestServer.match;
import static com.calsatra.iddaatahmin.TestServer.serve;
import static com.calsatra.iddaatahmin.TestServer.text;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainListTest {

    @Test
    public void mainListShowsTheServedMatches() throws Exception {
        serve(match("7", "1", "tuttu", "MS 1", "1.85"), match("8", "3", "yatti", "Alt", "2.10"));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = loadedList(activity.findViewById(R.id.frameMain));
        assertEquals(2, list.getCount());
        View row = list.getChildAt(1);
        assertEquals("Ev8 - Dep8", text(row, R.id.takimlar));
        assertEquals("Alt", text(row, R.id.tahmin));
        assertEquals("2.10", text(row, R.id.oran));
        assertEquals("M8", text(row, R.id.matchcode));
    }
}
