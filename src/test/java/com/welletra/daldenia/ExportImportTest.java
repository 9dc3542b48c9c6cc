/*
 * Checks Timetable's export and import menu items against a real database and Robolectric's
 * external storage. A full round trip must restore the same data, and an import with no file must
 * leave the data alone and say so. Sameness is judged by comparing the string form of EntireData
 * before and after.
 */
package com.welletra.daldenia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;

import de.daldenia.data.EntireData;
import de.daldenia.data.Lesson;
import de.daldenia.data.Note;
import de.daldenia.data.NoteFolder;
import de.daldenia.data.Teacher;
import de.daldenia.data.ToDo;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ExportImportTest extends AppTestBase {

    @Test
    public void exportThenImportRestoresTheData() {
        DatabaseHandler db = new DatabaseHandler(context);
        db.addTeacher(new Teacher("Mr O'Neil"), true);
        db.addLesson(new Lesson(1, "Maths", "R1", 2, 1, 1), true);
        db.addLesson(new Lesson(1, "Latin", "R2", 1, 3, 2), true);
        db.addTodo(new ToDo(0, 0, "Essay", "two pages", 1, 1700000000, true), true);
        db.addNoteFolder(new NoteFolder("School"), true);
        db.addNote(new Note("Idea", "text", 1700000000, 1), true);
        // A snapshot of all the data as one string, which the import must reproduce exactly.
        String before = new EntireData(db).toString();

        Timetable t = TimetableTest.start();
        shadowOf(t).clickMenuItem(R.id.action_export);
        assertEquals("Done successfully.", ShadowToast.getTextOfLatestToast());
        // The export is expected at this fixed path under external storage.
        File file = new File(Environment.getExternalStorageDirectory(), "Daldenia/export.sknw.json");
        assertTrue(file.exists());

        // The data is changed in three ways after the export: lessons removed, notes removed and a
        // to-do added. Only a full replacement can match the snapshot.
        db.deleteAllLessons();
        db.deleteAllNotes();
        db.addTodo(new ToDo("Other", ""), true);
        shadowOf(t).clickMenuItem(R.id.action_import);
        assertEquals(before, new EntireData(db).toString());
        // A successful import finishes Timetable and starts it again.
        assertTrue(t.isFinishing());
        assertEquals(Timetable.class.getName(), shadowOf(t).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void importWithoutAFileSaysSo() {
        new DatabaseHandler(context).addLesson(new Lesson(1, "Maths", "", 1, 1, 1), true);
        Timetable t = TimetableTest.start();
        shadowOf(t).clickMenuItem(R.id.action_import);
        // The message shown when there is no file.
        assertEquals("No export file found.", ShadowToast.getTextOfLatestToast());
        // The existing lesson survives the failed import.
        assertEquals(1, new DatabaseHandler(context).getAllLessons().size());
    }
}
