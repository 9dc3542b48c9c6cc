package com.welletra.daldenia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import de.daldenia.data.Teacher;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class TeachersTest extends AppTestBase {

    /** Runs the editor the intent opens, with the teacher list stopped behind it. */
    static EditTeacherActivity edit(ActivityController<TeachersActivity> list, Intent i, String name) {
        // The list must be stopped before the editor is built and restarted after done, matching
        // the lifecycle a real screen change gives.
        list.pause().stop();
        EditTeacherActivity e = Robolectric.buildActivity(EditTeacherActivity.class, i).setup().get();
        ((EditText) e.findViewById(R.id.edit_name)).setText(name);
        shadowOf(e).clickMenuItem(R.id.actionbar_done);
        list.restart().resume();
        return e;
    }

    static String name(ListView list, int pos) {
        return TodoTest.text(list.getAdapter().getView(pos, null, list), R.id.name);
    }

    @Test
    public void addRenameDeleteTeachers() {
        Timetable tt = Robolectric.buildActivity(Timetable.class).setup().get();
        ((ListView) tt.findViewById(R.id.left_drawer)).performItemClick(null, 3, 3);
        Intent open = shadowOf(tt).getNextStartedActivity();
        assertEquals(TeachersActivity.class.getName(), open.getComponent().getClassName());
        ActivityController<TeachersActivity> c = Robolectric.buildActivity(TeachersActivity.class, open).setup();
        TeachersActivity a = c.get();
        ListView list = (ListView) a.findViewById(R.id.teachers);
        // The seeded "no teacher" row is not listed
        assertEquals(0, list.getCount());

        shadowOf(a).clickMenuItem(R.id.action_addTeacher);
        assertTrue(edit(c, shadowOf(a).getNextStartedActivity(), "Zeller").isFinishing());
        shadowOf(a).clickMenuItem(R.id.action_addTeacher);
        assertTrue(edit(c, shadowOf(a).getNextStartedActivity(), "Abel").isFinishing());
        shadowOf(a).clickMenuItem(R.id.action_addTeacher);
        // A single space counts as empty: the editor stays open with the field_required toast, so
        // no third row appears.
        EditTeacherActivity empty = edit(c, shadowOf(a).getNextStartedActivity(), " ");
        assertFalse(empty.isFinishing());
        assertEquals(context.getString(R.string.field_required), ShadowToast.getTextOfLatestToast());

        // Rows are sorted by name: Abel comes before Zeller although it was added later.
        assertEquals(2, list.getCount());
        assertEquals("Abel", name(list, 0));
        assertEquals("Zeller", name(list, 1));

        TodoTest.cab(list, 1, R.id.action_edit);
        Intent rename = shadowOf(a).getNextStartedActivity();
        int zellerID = ((Teacher) list.getItemAtPosition(1)).getTeacherID();
        // The rename intent must carry Zeller's ID under the "teacherID" extra; if the extra is
        // missing, the default 0 makes the check fail.
        assertEquals(zellerID, rename.getIntExtra("teacherID", 0));
        edit(c, rename, "Young");
        assertEquals("Young", new DatabaseHandler(context).getTeacher(zellerID).getName());
        // Young still sorts after Abel, so the renamed teacher stays in row 1.
        assertEquals("Young", name(list, 1));

        // Row 0 is Abel; the delete removes the row and the database record, so getTeacherByName
        // gives null.
        TodoTest.cab(list, 0, R.id.action_delete);
        assertEquals(1, list.getCount());
        assertEquals("Young", name(list, 0));
        assertNull(new DatabaseHandler(context).getTeacherByName("Abel"));
        // The seeded teacher stays
        assertEquals(2, new DatabaseHandler(context).getAllTeachers().size());
    }
}
