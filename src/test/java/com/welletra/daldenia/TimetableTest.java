/*
 * Drives the main Timetable activity under Robolectric against lessons written straight through
 * DatabaseHandler, and checks the drawer, the day pager and the week pane in phone portrait, phone
 * landscape and tablet layouts. The static helpers pager, dayPage and texts read what the screen
 * shows. start builds the activity and drains the main looper. Each test that changes the page or
 * the timetable idles the looper again before reading, because those updates are posted. The last
 * test hides days through the settings screen and relies on pausing and resuming Timetable to
 * rebuild its pages.
 */
package com.welletra.daldenia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import de.daldenia.data.Lesson;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

public class TimetableTest extends AppTestBase {

    static ViewPager pager(Timetable t) {
        return (ViewPager) t.findViewById(R.id.pager);
    }

    /** Titles of the lessons the day page for that database day shows. */
    static List<String> dayPage(Timetable t, int day) {
        // The day pages are child fragments of the DaysFragment, so they are found through its
        // child fragment manager, not the activity's.
        DaysFragment days = (DaysFragment) t.getSupportFragmentManager().findFragmentById(R.id.f_days);
        // Database days start at 1 and the days array at 0, so day 1 maps to the first entry.
        // Pages are matched by this title rather than by pager position, because hidden days shift
        // the positions.
        String dayName = t.getResources().getStringArray(R.array.days)[day - 1];
        List<String> titles = new ArrayList<String>();
        // Entries may be null, and the check skips them; casting null does not throw.
        for (Fragment f : days.getChildFragmentManager().getFragments()) {
            TimetableCard card = (TimetableCard) f;
            if (card != null && dayName.equals(card.getTitle())) {
                // The card's list is taken as the first child of its root view, so a change to
                // that layout breaks this helper.
                ListView list = (ListView) ((ViewGroup) card.getView()).getChildAt(0);
                // Titles come from each adapter item's toString, in adapter order.
                for (int i = 0; i < list.getAdapter().getCount(); i++)
                    titles.add(list.getAdapter().getItem(i).toString());
                return titles;
            }
        }
        // Reached when no created page carries that title, for example a hidden day or a page the
        // pager has not built yet.
        throw new AssertionError("no page for " + dayName);
    }

    /** Every text the view shows, depth first. */
    static List<String> texts(View v) {
        List<String> out = new ArrayList<String>();
        // A TextView subclass such as a Button also counts, and its own text is listed before any
        // children's.
        if (v instanceof TextView)
            out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        return out;
    }

    static Timetable start() {
        // setup takes the activity through create, start, resume and becoming visible. The idle
        // then runs work posted during that, such as fragment transactions, so the pages exist
        // before a test reads them.
        Timetable t = Robolectric.buildActivity(Timetable.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return t;
    }

    @Test
    public void startShowsDrawerDayPagesFromTodayAndLessons() {
        DatabaseHandler db = new DatabaseHandler(context);
        // The two lessons differ only in id, title and room, and the test expects both on Monday's
        // page in the order added.
        db.addLesson(new Lesson(1, "Maths", "R1", 1, 1, 1), true);
        db.addLesson(new Lesson(2, "Art", "R2", 1, 1, 1), true);
        Timetable t = start();

        ListView drawer = (ListView) t.findViewById(R.id.left_drawer);
        assertEquals("Timetable A", drawer.getAdapter().getItem(0));
        assertEquals("Notes", drawer.getAdapter().getItem(4));
        assertEquals("Timetable A", t.getActionBar().getSubtitle());
        // Six pages with Monday first: no day is hidden by default.
        assertEquals(6, pager(t).getAdapter().getCount());
        assertEquals("Monday", pager(t).getAdapter().getPageTitle(0));
        // The pager counts from 0 while Global.getCurrentDay counts from 1, so on day 3 the
        // current item is 2. DaysFragment keeps the day in a static field.
        assertEquals(Global.getCurrentDay() - 1, pager(t).getCurrentItem());
        assertEquals(Global.getCurrentDay(), DaysFragment.currentDay);

        // Moving to Monday and idling makes that page exist before dayPage searches for it.
        pager(t).setCurrentItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("Maths", "Art"), dayPage(t, 1));
        // The test expects currentMaxIndex to match the two lessons now shown.
        assertEquals(2, DaysFragment.currentMaxIndex);
        // In phone portrait only the day pager is shown; the week pane is gone.
        assertEquals(View.GONE, t.findViewById(R.id.f_week).getVisibility());
    }

    @Test
    @Config(qualifiers = "land")
    public void phoneLandscapeShowsTheWeek() {
        new DatabaseHandler(context).addLesson(new Lesson(1, "Physics", "Lab", 1, 3, 1), true);
        Timetable t = start();
        // The land qualifier swaps the panes: the week grid replaces the day pager, and its texts
        // include short day names plus each lesson's title and room.
        assertEquals(View.GONE, t.findViewById(R.id.f_days).getVisibility());
        assertEquals(View.VISIBLE, t.findViewById(R.id.f_week).getVisibility());
        List<String> week = texts(t.findViewById(R.id.f_week));
        assertTrue(week.containsAll(List.of("Mon", "Sat", "Physics", "Lab")));
    }

    @Test
    @Config(qualifiers = "w800dp-h1280dp")
    public void tabletShowsTheToDoPane() {
        // On a large screen both panes and the to-do fragment are present together, even with no
        // lessons stored.
        Timetable t = start();
        assertNotNull(t.getSupportFragmentManager().findFragmentById(R.id.f_todo));
        assertEquals(View.VISIBLE, t.findViewById(R.id.f_days).getVisibility());
        assertEquals(View.VISIBLE, t.findViewById(R.id.f_week).getVisibility());
    }

    @Test
    public void drawerSwitchesBetweenTimetablesAAndB() {
        DatabaseHandler db = new DatabaseHandler(context);
        // These two lessons differ only in their last argument, and the test expects Maths under
        // Timetable A and Latin under Timetable B.
        db.addLesson(new Lesson(1, "Maths", "", 1, 1, 1), true);
        db.addLesson(new Lesson(1, "Latin", "", 1, 1, 2), true);
        Timetable t = start();
        pager(t).setCurrentItem(0);
        ListView drawer = (ListView) t.findViewById(R.id.left_drawer);

        // Drawer position 1 selects Timetable B. The idle lets both the day page and the week pane
        // reload before they are read.
        drawer.performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Timetable B", t.getActionBar().getSubtitle());
        assertEquals(List.of("Latin"), dayPage(t, 1));
        assertTrue(texts(t.findViewById(R.id.f_week)).contains("Latin"));
        assertFalse(texts(t.findViewById(R.id.f_week)).contains("Maths"));

        // Position 0 switches back, and Monday's page shows only Maths again.
        drawer.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Timetable A", t.getActionBar().getSubtitle());
        assertEquals(List.of("Maths"), dayPage(t, 1));
    }

    @Test
    public void hiddenDaysHaveNoPage() {
        // The Timetable controller is kept so that it can be paused and resumed after the settings
        // change.
        ActivityController<Timetable> c = Robolectric.buildActivity(Timetable.class).setup();
        SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Preference days = SettingsTest.fragment(s).findPreference("pref_key_days");
        // Calling the click listener directly opens the day chooser. Items 0 and 5 are each
        // toggled once, and the positive button saves the choice.
        days.getOnPreferenceClickListener().onPreferenceClick(days);
        AlertDialog chooser = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        shadowOf(chooser).clickOnItem(0);
        shadowOf(chooser).clickOnItem(5);
        chooser.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The default here is true, so the check passes only if MON was actually written as false.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("MON", true));
        // Timetable picks up the new days on resume. With two of six days hidden, four pages
        // remain, Tuesday to Friday, so pager position 0 is now Tuesday.
        c.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = pager(c.get());
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals("Tuesday", pager.getAdapter().getPageTitle(0));
        assertEquals("Friday", pager.getAdapter().getPageTitle(3));
    }
}
