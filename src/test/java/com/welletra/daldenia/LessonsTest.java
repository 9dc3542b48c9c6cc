/*
 * Exercises lesson editing through the real screens: Timetable's day pages and week pane, the
 * editors started from its menu or from a list's action mode, and LessonInfoActivity. One
 * ActivityController keeps Timetable alive across editor trips. open stops Timetable when an
 * editor starts from it, and press brings it back once the editor finishes. Results are read both
 * from the views and from DatabaseHandler. Tests marked with a wide, tall screen qualifier also
 * check the week pane that this layout shows.
 */
package com.welletra.daldenia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.ActionMode;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import de.daldenia.data.Lesson;
import de.daldenia.data.Teacher;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

public class LessonsTest extends AppTestBase {

    /**
     * Kept so press can restart, start and resume the same Timetable once an editor closes.
     */
    private ActivityController<Timetable> timetable;
    /**
     * True from the moment open stops Timetable until press brings it back, so each step happens
     * once per editor trip.
     */
    private boolean stopped;

    /** Starts the app on Monday's page (whatever today is), lessons given as title@room on Monday of A. */
    private Timetable start(String... lessons) {
        DatabaseHandler db = new DatabaseHandler(context);
        for (int i = 0; i < lessons.length; i++) {
            String[] p = lessons[i].split("@");
            // Every lesson gets teacher ID 1; the i + 1 argument numbers them 1, 2, ... in the
            // order given.
            db.addLesson(new Lesson(p[0], 1, p[1], 1, i + 1, 1), true);
        }
        timetable = Robolectric.buildActivity(Timetable.class).setup();
        Timetable t = timetable.get();
        page(t, 0);
        return t;
    }

    private static void page(Timetable t, int position) {
        ((ViewPager) t.findViewById(R.id.pager)).setCurrentItem(position, false);
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens what from started; a full-screen activity on top stops Timetable, as on a device. */
    private <T extends Activity> T open(Class<T> c, Activity from) {
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(c.getName(), i.getComponent().getClassName());
        // Only a screen opened from Timetable stops it; an editor opened from LessonInfoActivity,
        // or a second opening, leaves its state as it is.
        if (from == timetable.get() && !stopped) {
            timetable.pause().stop();
            stopped = true;
        }
        return Robolectric.buildActivity(c, i).setup().get();
    }

    private static ListView list(Timetable t, String day) {
        // Day pages are TimetableCard children of the f_days fragment, matched by title; each
        // card's first child view is its list.
        Fragment days = t.getSupportFragmentManager().findFragmentById(R.id.f_days);
        for (Fragment f : days.getChildFragmentManager().getFragments())
            if (f instanceof TimetableCard && day.equals(((TimetableCard) f).getTitle()))
                return (ListView) ((ViewGroup) f.getView()).getChildAt(0);
        throw new AssertionError("no page " + day);
    }

    /** The rows the day page shows, as "index. title". */
    private static List<String> rows(Timetable t, String day) {
        ListView lv = list(t, day);
        List<String> r = new ArrayList<String>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter inflate each row fresh, so rows outside the
            // visible area are read too.
            View v = lv.getAdapter().getView(i, null, lv);
            r.add(((TextView) v.findViewById(R.id.index)).getText() + " "
                    + ((TextView) v.findViewById(R.id.title)).getText());
        }
        return r;
    }

    /** Checks the given rows of Monday's list, as a long press does, and picks a CAB action. */
    private static void cab(Timetable t, int action, int... positions) {
        ListView lv = list(t, "Monday");
        for (int p : positions)
            lv.setItemChecked(p, true);
        // setItemChecked opened the list's action mode, which is kept in a private field. Its menu
        // item is run directly, as a tap on the bar would.
        ActionMode mode = ReflectionHelpers.getField(lv, "mChoiceActionMode");
        mode.getMenu().performIdentifierAction(action, 0);
        idle();
    }

    /** Presses an action bar item; when that closes the screen, Timetable comes back to the front. */
    private void press(Activity a, int item) {
        shadowOf(a).clickMenuItem(item);
        idle();
        // A finished screen while Timetable is stopped brings Timetable back through restart,
        // start and resume, then idles so the refreshed views settle.
        if (a.isFinishing() && stopped) {
            timetable.restart().start().resume();
            stopped = false;
            idle();
        }
    }

    private void save(Activity a) {
        press(a, R.id.actionbar_done);
    }

    /** The lesson titles the week pane shows for that day column (0 = Monday), "-" for none. */
    private static List<String> week(Timetable t, int column) {
        // Column n of weekbase is day n; its daybase holds one child view per lesson, in order.
        ViewGroup day = (ViewGroup) ((ViewGroup) t.findViewById(R.id.weekbase)).getChildAt(column)
                .findViewById(R.id.daybase);
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < day.getChildCount(); i++)
            titles.add(((TextView) day.getChildAt(i).findViewById(R.id.title)).getText().toString());
        return titles;
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    @Config(qualifiers = "w800dp-h1280dp")
    public void addLessonsFromMenu() {
        Timetable t = start();
        shadowOf(t).clickMenuItem(R.id.action_addLesson);
        EditLessonActivity e = open(EditLessonActivity.class, t);
        save(e);
        // An empty title is refused with an error on the field, and nothing is saved.
        assertEquals(e.getString(R.string.field_required), ((EditText) e.findViewById(R.id.title)).getError());
        assertFalse(e.isFinishing());
        assertTrue(new DatabaseHandler(context).getAllLessons().isEmpty());
        // Cancel closes the editor and lets press bring Timetable back for the next attempt.
        press(e, R.id.actionbar_cancel);

        shadowOf(t).clickMenuItem(R.id.action_addLesson);
        e = open(EditLessonActivity.class, t);
        type(e, R.id.title, "Maths");
        save(e);
        assertTrue(e.isFinishing());
        shadowOf(t).clickMenuItem(R.id.action_addLesson);
        e = open(EditLessonActivity.class, t);
        type(e, R.id.title, "Physics");
        type(e, R.id.room, "R2");
        save(e);

        assertEquals(List.of("1. Maths", "2. Physics"), rows(t, "Monday"));
        // The list alone: no "No lessons for this day." left over the lessons.
        assertEquals(1, ((ViewGroup) list(t, "Monday").getParent()).getChildCount());
        assertEquals(List.of("Maths", "Physics"), week(t, 0));
        // The second of Monday's stored lessons is Physics, which kept the room typed for it.
        assertEquals("R2", new DatabaseHandler(context).getAllLessonsFromDay(1, 1).get(1).getRoom());
    }

    @Test
    public void lessonInfoShowsTeacherAndRoomAndOpensEditor() {
        DatabaseHandler db = new DatabaseHandler(context);
        db.addTeacher(new Teacher("Ms Smith"), true);
        db.addLesson(new Lesson("Maths", db.getTeacherByName("Ms Smith").getTeacherID(), "R1", 1, 1, 1), true);
        Timetable t = start();
        ListView lv = list(t, "Monday");
        // A short tap on a row opens LessonInfoActivity for that lesson.
        lv.performItemClick(null, 0, 0);
        LessonInfoActivity info = open(LessonInfoActivity.class, t);
        assertEquals("Maths", ((TextView) info.findViewById(R.id.title)).getText());
        assertEquals("Ms Smith", ((TextView) info.findViewById(R.id.teacher)).getText());
        assertEquals("R1", ((TextView) info.findViewById(R.id.room)).getText());
        // Up is taken (the framework navigates up to the manifest's parent) only with a parent.
        assertTrue(shadowOf(info).clickMenuItem(android.R.id.home));
        assertEquals(Timetable.class.getName(), info.getParentActivityIntent().getComponent().getClassName());

        info.findViewById(R.id.action_edit).performClick();
        EditLessonActivity e = open(EditLessonActivity.class, info);
        assertEquals("Maths", ((EditText) e.findViewById(R.id.title)).getText().toString());
        // The editor preselects the lesson's teacher by name.
        assertEquals("Ms Smith", ((Spinner) e.findViewById(R.id.teachers)).getSelectedItem());
    }

    @Test
    @Config(qualifiers = "w800dp-h1280dp")
    public void editOneLessonMovesItToTuesday() {
        Timetable t = start("Maths@R1", "Physics@R2", "Art@R3");
        cab(t, R.id.action_edit, 0);
        EditLessonActivity e = open(EditLessonActivity.class, t);
        // Lessons made by start use teacher ID 1, which the spinner shows as the no-teacher entry.
        assertEquals(e.getString(R.string.noTeacher), ((Spinner) e.findViewById(R.id.teachers)).getSelectedItem());
        type(e, R.id.title, "Algebra");
        ((Spinner) e.findViewById(R.id.days)).setSelection(1);
        save(e);
        assertEquals(List.of("1. Physics", "2. Art"), rows(t, "Monday"));
        assertEquals(List.of("1. Algebra"), rows(t, "Tuesday"));
        assertEquals(List.of("Physics", "Art"), week(t, 0));
        assertEquals(List.of("Algebra"), week(t, 1));
    }

    @Test
    public void newLessonOnAnotherDayGoesAfterItsLastLesson() {
        Timetable t = start("Maths@R1", "English@R2");
        // Adds from another day's page; choosing entry 0 in the day spinner puts the lesson on
        // Monday after its two lessons, as number 3.
        page(t, 2);
        shadowOf(t).clickMenuItem(R.id.action_addLesson);
        EditLessonActivity e = open(EditLessonActivity.class, t);
        type(e, R.id.title, "Music");
        ((Spinner) e.findViewById(R.id.days)).setSelection(0);
        save(e);
        page(t, 0);
        assertEquals(List.of("1. Maths", "2. English", "3. Music"), rows(t, "Monday"));
    }

    @Test
    public void noTeacherStaysAfterDeleteTeachers() {
        // All teachers are deleted through settings first. The no-teacher entry must still come
        // first in the spinner and still carry an empty name.
        SettingsTest.tapAndConfirm(SettingsTest.openSettings(), "pref_key_delete_teachers");
        DatabaseHandler db = new DatabaseHandler(context);
        db.addTeacher(new Teacher("Mr New"), true);
        Timetable t = start();
        shadowOf(t).clickMenuItem(R.id.action_addLesson);
        EditLessonActivity e = open(EditLessonActivity.class, t);
        Spinner teachers = (Spinner) e.findViewById(R.id.teachers);
        assertEquals(List.of(e.getString(R.string.noTeacher), "Mr New"),
                List.of(teachers.getItemAtPosition(0), teachers.getItemAtPosition(1)));
        type(e, R.id.title, "Physics");
        save(e);
        assertEquals("", db.getAllLessonsFromDay(1, 1).get(0).getTeacher(db).getName());
    }

    @Test
    public void positionsOpenAndMoveWithinTheDay() {
        Timetable t = start("Maths@R1", "Physics@R2");
        shadowOf(t).clickMenuItem(R.id.action_addLesson);
        EditLessonActivity e = open(EditLessonActivity.class, t);
        type(e, R.id.title, "Art");
        // Position 1 pushes Maths and Physics down one place each.
        type(e, R.id.index, "1");
        save(e);
        assertEquals(List.of("1. Art", "2. Maths", "3. Physics"), rows(t, "Monday"));

        cab(t, R.id.action_edit, 0);
        e = open(EditLessonActivity.class, t);
        // Moving Art from 1 to 3 pulls Maths and Physics back up.
        type(e, R.id.index, "3");
        save(e);
        assertEquals(List.of("1. Maths", "2. Physics", "3. Art"), rows(t, "Monday"));
    }

    @Test
    @Config(qualifiers = "w800dp-h1280dp")
    public void editSeveralLessonsSetsTheRoomOfAll() {
        Timetable t = start("Maths@R1", "Physics@R2", "Art@R3");
        // Two checked rows open the editor for several lessons instead of the single-lesson
        // editor.
        cab(t, R.id.action_edit, 0, 2);
        EditMultipleLessonsActivity e = open(EditMultipleLessonsActivity.class, t);
        type(e, R.id.room, "Lab");
        save(e);
        assertTrue(e.isFinishing());
        List<Lesson> l = new DatabaseHandler(context).getAllLessonsFromDay(1, 1);
        assertEquals("Maths Lab", l.get(0).getTitle() + " " + l.get(0).getRoom());
        // Unchecked Physics keeps R2, and a checked lesson keeps its teacher ID of 1.
        assertEquals("Physics R2", l.get(1).getTitle() + " " + l.get(1).getRoom());
        assertEquals("Art Lab", l.get(2).getTitle() + " " + l.get(2).getRoom());
        assertEquals(1, l.get(2).getTeacherID());
        assertTrue(TimetableTest.texts(t.findViewById(R.id.f_week)).contains("Lab"));
    }

    @Test
    public void deleteSeveralLessonsClosesPositions() {
        Timetable t = start("Maths@R1", "Physics@R2", "Art@R3", "Music@R4");
        // Deleting the first three leaves Music, renumbered to position 1 both on screen and in
        // the database.
        cab(t, R.id.action_delete, 0, 1, 2);
        assertEquals(List.of("1. Music"), rows(t, "Monday"));
        assertEquals(1, new DatabaseHandler(context).getAllLessonsFromDay(1, 1).get(0).getIndex());
    }
}
