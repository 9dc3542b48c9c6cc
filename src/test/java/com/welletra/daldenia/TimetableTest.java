package com.welletra.daldenia;

import static org.junit.Assert.*;

import android.support.v4.view.ViewPager;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class TimetableTest extends AppTestBase {
    @Test
    public void startsWithDrawerAndDays() {
        Timetable t = Robolectric.buildActivity(Timetable.class).setup().get();
        ListView drawer = (ListView) t.findViewById(R.id.left_drawer);
        assertEquals(5, drawer.getCount());
        ViewPager pager = (ViewPager) t.findViewById(R.id.pager);
        assertEquals(6, pager.getAdapter().getCount());
        assertFalse(Global.mHasPlusVersion);
    }
}
