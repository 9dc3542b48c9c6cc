/*
 * Walks to-dos through their whole life in the UI. The list is opened from the timetable drawer,
 * to-dos are created and edited in EditToDoActivity, and they are marked done and deleted through
 * the list's contextual action bar, with each step checked against both the rows shown and
 * DatabaseHandler. edit and save model a phone: the list activity is stopped while the editor runs
 * and is then restarted and resumed, so the list must reload its rows on that path. cab reaches
 * the action mode the list starts when a row is checked. A second test checks that a blank title
 * is refused.
 */
package com.welletra.daldenia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ActionMode;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import de.daldenia.data.Lesson;
import de.daldenia.data.ToDo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.GregorianCalendar;
import java.util.List;

public class TodoTest extends AppTestBase {

    /** Long-presses row pos (starting the list's action mode) and taps the CAB item. */
    static void cab(ListView list, int pos, int item) {
        // Checking a row is what starts the modal action mode. mChoiceActionMode is the list's
        // private field for it, read by reflection; if no mode started, it is null and the next
        // call throws.
        list.setItemChecked(pos, true);
        ActionMode mode = ReflectionHelpers.getField(list, "mChoiceActionMode");
        mode.getMenu().performIdentifierAction(item, 0);
    }

    static View row(ListView list, int pos) {
        // Builds a fresh row straight from the adapter with no convertView, so it reflects the
        // adapter's current data even if the list has not laid out again.
        return list.getAdapter().getView(pos, null, list);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Runs the editor the intent opens, with the to-do list stopped behind it as on a phone. */
    static EditToDoActivity edit(ActivityController<ToDoActivity> list, Intent i, String title) {
        // Stopping the list first means that save's restart and resume run the list's own reload
        // path, as on return from a separate screen.
        list.pause().stop();
        EditToDoActivity e = Robolectric.buildActivity(EditToDoActivity.class, i).setup().get();
        ((EditText) e.findViewById(R.id.title)).setText(title);
        return e;
    }

    static void save(ActivityController<ToDoActivity> list, EditToDoActivity e) {
        shadowOf(e).clickMenuItem(R.id.actionbar_done);
        // The done item must finish the editor; a refused save would leave the editor open and
        // fail here.
        assertTrue(e.isFinishing());
        // Restart and resume make the list reload, and idling runs any posted refresh before rows
        // are read.
        list.restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void addEditMarkDoneDelete() {
        DatabaseHandler db = new DatabaseHandler(context);
        db.addLesson(new Lesson("Math", 1, "R1", 1, 1, 1), true);
        // The id is read back because the test needs the one the handler assigned.
        int mathID = db.getLessonByTitle("Math").getLessonID();

        Timetable tt = Robolectric.buildActivity(Timetable.class).setup().get();
        ListView drawer = (ListView) tt.findViewById(R.id.left_drawer);
        // Drawer position 2 starts the to-do list. The intent is taken from the shadow and run by
        // hand, since Robolectric only records it.
        drawer.performItemClick(null, 2, 2);
        Intent open = shadowOf(tt).getNextStartedActivity();
        assertEquals(ToDoActivity.class.getName(), open.getComponent().getClassName());
        ActivityController<ToDoActivity> c = Robolectric.buildActivity(ToDoActivity.class, open).setup();
        ToDoActivity a = c.get();
        ListView list = (ListView) a.findViewById(R.id.todolist);
        // no_items shows while the list is empty.
        assertEquals(View.VISIBLE, a.findViewById(R.id.no_items).getVisibility());

        // Two new to-dos, the first linked to Math and due on 24.12.2030
        shadowOf(a).clickMenuItem(R.id.action_addToDo);
        EditToDoActivity e = edit(c, shadowOf(a).getNextStartedActivity(), "Essay");
        ((EditText) e.findViewById(R.id.desc)).setText("two pages");
        Spinner lessons = (Spinner) e.findViewById(R.id.lessons);
        // The lesson spinner starts with a no-lesson entry, followed by the stored lessons by
        // title.
        assertEquals(context.getString(R.string.noLesson), lessons.getItemAtPosition(0));
        assertEquals("Math", lessons.getItemAtPosition(1));
        lessons.setSelection(1);
        ((CheckBox) e.findViewById(R.id.use_date)).setChecked(true);
        ((EditText) e.findViewById(R.id.dateDay)).setText("24");
        ((EditText) e.findViewById(R.id.dateMonth)).setText("12");
        ((EditText) e.findViewById(R.id.dateYear)).setText("2030");
        save(c, e);
        shadowOf(a).clickMenuItem(R.id.action_addToDo);
        save(c, edit(c, shadowOf(a).getNextStartedActivity(), "Read"));

        // GregorianCalendar months count from 0, so 11 is December, while the form's month field
        // holds 12. The expected due is that local midnight in whole seconds since the epoch, cast
        // to int, which still fits in 2030.
        int due = (int) (new GregorianCalendar(2030, 11, 24).getTimeInMillis() / 1000);
        List<ToDo> all = db.getAllToDos();
        assertEquals(2, all.size());
        // The test expects getAllToDos to return Read, saved last, at index 0 and Essay at index
        // 1.
        ToDo essay = all.get(1);
        assertEquals("Essay", essay.getTitle());
        assertEquals("two pages", essay.getDesc());
        assertEquals(mathID, essay.getLessonID());
        assertEquals(due, essay.getDue());
        // Read was saved with no date and no lesson, so both are stored as 0.
        assertEquals(0, all.get(0).getDue());
        assertEquals(0, all.get(0).getLessonID());

        assertEquals(View.GONE, a.findViewById(R.id.no_items).getVisibility());
        assertEquals(2, list.getCount());
        assertEquals("Read", text(row(list, 0), R.id.title));
        View r = row(list, 1);
        assertEquals("Essay", text(r, R.id.title));
        assertEquals("Math", text(r, R.id.lesson));
        // The row shows the linked lesson's title and the due date as day.month.year.
        assertEquals("24.12.2030", text(r, R.id.due));

        // Mark the open Essay done: it fades and moves after Read
        cab(list, 1, R.id.action_mark_done);
        // The done row is expected to drop to alpha 0.3 and sort after the open ones, while the
        // open Read keeps full alpha at index 0.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Read", text(row(list, 0), R.id.title));
        assertEquals(1f, row(list, 0).findViewById(R.id.todo_item_root).getAlpha(), 0);
        assertEquals("Essay", text(row(list, 1), R.id.title));
        assertEquals(0.3f, row(list, 1).findViewById(R.id.todo_item_root).getAlpha(), 0.001);

        // Edit it: the editor opens with its values; only the title changes
        cab(list, 1, R.id.action_edit);
        e = edit(c, shadowOf(a).getNextStartedActivity(), "Essay final");
        assertEquals("Math", ((Spinner) e.findViewById(R.id.lessons)).getSelectedItem());
        assertTrue(((CheckBox) e.findViewById(R.id.use_date)).isChecked());
        save(c, e);
        // The done flag, lesson and due date survive an edit that changes only the title.
        ToDo edited = db.getToDo(essay.getTodoID());
        assertEquals("Essay final", edited.getTitle());
        assertEquals(mathID, edited.getLessonID());
        assertEquals(due, edited.getDue());
        assertTrue(edited.isDone());
        assertEquals("Essay final", text(row(list, 1), R.id.title));

        // Delete Read
        cab(list, 0, R.id.action_delete);
        // After idling, the row is gone from both the database and the list, leaving Essay final
        // at index 0.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, db.getAllToDos().size());
        assertEquals(1, list.getCount());
        assertEquals("Essay final", text(row(list, 0), R.id.title));
    }

    @Test
    public void emptyTitleIsRefused() {
        // The editor is started on its own with mode 2, with no list behind it.
        Intent i = new Intent(context, EditToDoActivity.class).putExtra("mode", 2);
        EditToDoActivity e = Robolectric.buildActivity(EditToDoActivity.class, i).setup().get();
        ((EditText) e.findViewById(R.id.title)).setText("  ");
        // The title holds only spaces, and the test expects it to count as empty: a field_required
        // toast, the editor still open and nothing stored.
        e.onOptionsItemSelected(new RoboMenuItem(R.id.actionbar_done));
        assertEquals(context.getString(R.string.field_required), ShadowToast.getTextOfLatestToast());
        assertFalse(e.isFinishing());
        assertEquals(0, new DatabaseHandler(context).getAllToDos().size());
    }
}
