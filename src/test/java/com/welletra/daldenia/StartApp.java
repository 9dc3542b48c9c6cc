/*
 * Builds the launcher Timetable, idles the looper, and prints the action-bar title with free or
 * plus state, each drawer entry, each day page title with the shown one marked, and every text
 * TimetableTest.texts collects from f_days, asserting nothing.
 */
package com.welletra.daldenia;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Not part of the suite: starts the app's launcher activity under Robolectric, as the README's
 * start command does, and prints what the main screen shows.
 */
public class StartApp extends AppTestBase {
    @Test
    public void start() {
        Timetable t = Robolectric.buildActivity(Timetable.class).setup().get();
        // Idling first makes sure pages and texts created by posted work are there before they are
        // printed.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Title: " + t.getActionBar().getTitle() + " / " + t.getActionBar().getSubtitle()
                + (Global.mHasPlusVersion ? " (plus)" : " (free)"));
        ListView drawer = (ListView) t.findViewById(R.id.left_drawer);
        for (int i = 0; i < drawer.getAdapter().getCount(); i++)
            System.out.println("Drawer: " + drawer.getAdapter().getItem(i));
        ViewPager pager = (ViewPager) t.findViewById(R.id.pager);
        for (int i = 0; i < pager.getAdapter().getCount(); i++)
            System.out.println("Day page: " + pager.getAdapter().getPageTitle(i)
                    + (i == pager.getCurrentItem() ? " (shown)" : ""));
        for (String text : TimetableTest.texts(t.findViewById(R.id.f_days)))
            System.out.println("Shown: " + text);
    }
}
