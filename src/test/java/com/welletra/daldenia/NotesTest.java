/*
 * Drives the notes screens under Robolectric from end to end. Each test fills the database through
 * DatabaseHandler, reaches NotesActivity by tapping the Timetable drawer, and checks what the
 * action-bar folder spinner, the note list and the editors show. Moving between screens works by
 * taking the intent the current activity started and building the next activity from it, so taps
 * and getNextStartedActivity calls must come in matching order. The looper is idled before a list
 * is read. The list screen is stopped while an editor runs and restarted after, so later checks
 * see what it shows once it comes back.
 */
package com.welletra.daldenia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static java.util.Arrays.asList;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ActionMode;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import de.daldenia.data.Note;
import de.daldenia.data.NoteFolder;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class NotesTest extends AppTestBase {

    /** J10: the action-bar folder list filters the notes (free: two and the prompt); a tap opens the note; a CAB delete keeps the folder. */
    @Test
    public void listsNotesByFolderAndOpensOne() {
        DatabaseHandler db = new DatabaseHandler(context);
        db.addNoteFolder(new NoteFolder("Maths"), true);
        db.addNoteFolder(new NoteFolder("Bio"), true);
        // Folder IDs are looked up by title after insertion instead of being written in; folderId
        // gives -1 if no folder has that title.
        int maths = folderId(db, "Maths"), bio = folderId(db, "Bio");
        db.addNote(new Note("Vectors", "arrows", 1700049600, maths), true);
        db.addNote(new Note("Cells", "tiny", 1700049600, bio), true);
        db.addNote(new Note("Matrices", "grids", 1700049600, maths), true);

        NotesActivity notes = openNotes().get();
        // "All" comes first, then the folders in alphabetical order, so Bio comes before Maths
        // even though Maths was added first.
        assertEquals(asList("All", "Bio", "Maths"), navTitles(notes));
        ListView list = (ListView) notes.findViewById(R.id.notelist);
        // Three notes exist but only the first two are listed with "All" chosen, the free-version
        // limit that the need_more_notes text states.
        assertEquals(asList("Vectors", "Cells"), titles(list));
        assertEquals(View.VISIBLE, notes.findViewById(R.id.more_notes).getVisibility());
        assertEquals("The free version shows 2 notes.",
                ((TextView) notes.findViewById(R.id.need_more_notes)).getText().toString());

        // Following the order checked above, spinner position 2 is Maths and position 1 is Bio;
        // choose idles the looper so the filtered list is in place before titles reads it.
        choose(notes, 2);
        assertEquals(asList("Vectors", "Matrices"), titles(list));
        choose(notes, 1);
        assertEquals(asList("Cells"), titles(list));

        // Row 0 of the Bio list is Cells; the recorded intent is replayed into a new
        // SingleNoteActivity to check the note it shows.
        list.performItemClick(null, 0, 0);
        Intent open = shadowOf(notes).getNextStartedActivity();
        Activity single = Robolectric.buildActivity(SingleNoteActivity.class, open).setup().get();
        assertEquals("tiny", text(single, R.id.content));
        // The expected date text is made by the same Global.toDate call, so the test doesn't
        // depend on the date format or time zone.
        assertEquals(Global.toDate(1700049600), text(single, R.id.date));
        assertEquals("Cells", single.getActionBar().getTitle());

        // Deleting in a folder keeps that folder's list, as the action bar still names it.
        choose(notes, 2);
        // Row 0 of the Maths list is Vectors; after the delete, two of the three notes are left
        // and the list still shows only Maths.
        cab(list, 0, R.id.action_delete);
        idle();
        assertEquals(2, db.getAllNotes().size());
        assertEquals(asList("Matrices"), titles(list));
    }

    /** J11: add a note in the shown folder (empty title refused; the list stays on that folder), then edit it from the single note. */
    @Test
    public void writesAndEditsNote() {
        DatabaseHandler db = new DatabaseHandler(context);
        db.addNoteFolder(new NoteFolder("Maths"), true);
        int maths = folderId(db, "Maths");
        // Folder ID 0 is the value that spinner position 0 stores and that a note gets when its
        // folder is deleted (both checked below), so Cells stays out of the Maths list.
        db.addNote(new Note("Cells", "tiny", 1700049600, 0), true);
        ActivityController<NotesActivity> c = openNotes();
        NotesActivity notes = c.get();
        // Maths is the only folder and sits at position 1, which the editor's folder spinner is
        // then expected to preselect.
        choose(notes, 1);

        notes.onOptionsItemSelected(new RoboMenuItem(R.id.action_addNote));
        Intent add = shadowOf(notes).getNextStartedActivity();
        // The notes list is paused and stopped while the editor runs; its restart further down is
        // what makes it show the new note.
        c.pause().stop();
        EditNoteActivity edit = Robolectric.buildActivity(EditNoteActivity.class, add).setup().get();
        Spinner folders = (Spinner) edit.findViewById(R.id.folders);
        assertEquals(1, folders.getSelectedItemPosition());
        ((EditText) edit.findViewById(R.id.desc)).setText("arrows");
        // This first save has content but no title: it gives the field_required toast, stores
        // nothing and leaves the editor open.
        edit.onOptionsItemSelected(new RoboMenuItem(R.id.actionbar_done));
        assertEquals(context.getString(R.string.field_required), ShadowToast.getTextOfLatestToast());
        assertEquals(1, db.getAllNotes().size());
        assertFalse(edit.isFinishing());

        ((EditText) edit.findViewById(R.id.title)).setText("Vectors");
        edit.onOptionsItemSelected(new RoboMenuItem(R.id.actionbar_done));
        assertTrue(edit.isFinishing());
        // Index 1 is the new note only because getAllNotes is read as returning notes in insertion
        // order, with Cells at index 0.
        Note n = db.getAllNotes().get(1);
        assertEquals(maths, n.getFolderID());
        // The stored date must be within 60 of Global.getTimestamp(), i.e. set at the time of
        // saving.
        assertTrue(Math.abs(Global.getTimestamp() - n.getDate()) < 60);
        // After the restart the list is still on Maths, so only Vectors shows and Cells doesn't.
        c.restart().start().resume();
        idle();
        ListView list = (ListView) notes.findViewById(R.id.notelist);
        assertEquals(asList("Vectors"), titles(list));

        list.performItemClick(null, 0, 0);
        Activity single = Robolectric.buildActivity(SingleNoteActivity.class,
                shadowOf(notes).getNextStartedActivity()).setup().get();
        // The single-note activity stays alive behind the editor; its content field is checked at
        // the end to see that it shows the edit.
        single.onOptionsItemSelected(new RoboMenuItem(R.id.action_editNote));
        edit = Robolectric.buildActivity(EditNoteActivity.class,
                shadowOf(single).getNextStartedActivity()).setup().get();
        assertEquals("Vectors", text(edit, R.id.title));
        ((EditText) edit.findViewById(R.id.desc)).setText("arrows and lengths");
        ((Spinner) edit.findViewById(R.id.folders)).setSelection(0);
        edit.onOptionsItemSelected(new RoboMenuItem(R.id.actionbar_done));
        idle();
        // The note is read again by ID because the object from earlier was loaded before the edit.
        n = db.getNote(n.getNoteID());
        assertEquals("arrows and lengths", n.getContent());
        assertEquals(0, n.getFolderID());
        // Still two notes: the edit updated Vectors in place and added no third row.
        assertEquals(2, db.getAllNotes().size());
        assertEquals("arrows and lengths", text(single, R.id.content));
    }

    /** J12: add folders (empty name refused), rename one, delete one keeping its note. */
    @Test
    public void managesFolders() {
        DatabaseHandler db = new DatabaseHandler(context);
        ActivityController<NotesActivity> c = openNotes();
        NotesActivity notes = c.get();
        notes.onOptionsItemSelected(new RoboMenuItem(R.id.action_manageFolders));
        ManageFoldersActivity manage = Robolectric.buildActivity(ManageFoldersActivity.class,
                shadowOf(notes).getNextStartedActivity()).setup().get();
        // The notes screen is stopped here and restarted at the end, where its folder spinner and
        // list are checked again.
        c.pause().stop();

        // Only the empty name should leave its editor open; it is tried first, so the latest toast
        // after the loop is its field_required message, as the two saves that work leave no newer
        // one.
        for (String name : new String[] { "", "Bio", "Chem" }) {
            manage.onOptionsItemSelected(new RoboMenuItem(R.id.action_addFolder));
            EditFolderActivity edit = Robolectric.buildActivity(EditFolderActivity.class,
                    shadowOf(manage).getNextStartedActivity()).setup().get();
            ((EditText) edit.findViewById(R.id.title)).setText(name);
            edit.onOptionsItemSelected(new RoboMenuItem(R.id.actionbar_done));
            assertEquals(name.isEmpty(), !edit.isFinishing());
        }
        assertEquals(context.getString(R.string.field_required), ShadowToast.getTextOfLatestToast());
        idle();
        ListView folders = (ListView) manage.findViewById(R.id.folders);
        assertEquals(asList("Bio", "Chem"), titles(folders));
        // The note goes into Chem so that deleting Chem further down shows what becomes of a
        // folder's notes.
        db.addNote(new Note("Acids", "pH", 1700049600, folderId(db, "Chem")), true);

        // Row 0 is Bio; its CAB edit action should open EditFolderActivity filled in with that
        // title.
        cab(folders, 0, R.id.action_edit);
        EditFolderActivity edit = Robolectric.buildActivity(EditFolderActivity.class,
                shadowOf(manage).getNextStartedActivity()).setup().get();
        assertEquals("Bio", text(edit, R.id.title));
        ((EditText) edit.findViewById(R.id.title)).setText("Biology");
        edit.onOptionsItemSelected(new RoboMenuItem(R.id.actionbar_done));
        idle();
        assertEquals(asList("Biology", "Chem"), titles(folders));

        // Row 1 is Chem; the row is gone without an idle, and its note Acids stays with folder ID
        // 0.
        cab(folders, 1, R.id.action_delete);
        assertEquals(asList("Biology"), titles(folders));
        Note acids = db.getAllNotes().get(0);
        assertEquals("Acids", acids.getTitle());
        assertEquals(0, acids.getFolderID());

        c.restart().start().resume();
        idle();
        // Chem is gone from the spinner, and Acids shows under "All" now that it belongs to no
        // folder.
        assertEquals(asList("All", "Biology"), navTitles(notes));
        assertEquals(asList("Acids"), titles((ListView) notes.findViewById(R.id.notelist)));
    }

    /**
     * Reaches the notes screen the way a user does: drawer row 4 of Timetable starts
     * NotesActivity. The controller is returned so that tests can stop and restart it.
     */
    private ActivityController<NotesActivity> openNotes() {
        Timetable t = Robolectric.buildActivity(Timetable.class).setup().get();
        ((ListView) t.findViewById(R.id.left_drawer)).performItemClick(null, 4, 4);
        Intent i = shadowOf(t).getNextStartedActivity();
        ActivityController<NotesActivity> c = Robolectric.buildActivity(NotesActivity.class, i).setup();
        idle();
        return c;
    }

    private static void choose(Activity a, int position) {
        // idle lets the spinner's selection callback and any reload it posts finish before the
        // list is read.
        a.getActionBar().setSelectedNavigationItem(position);
        idle();
    }

    /** Checks a row of a modal list, as a long press does, and taps an action of its CAB. */
    private static void cab(ListView list, int position, int itemId) {
        // On a ListView in modal multiple-choice mode, checking a row starts the contextual action
        // mode. The mode is kept in AbsListView's private mChoiceActionMode field, read here by
        // reflection, and its menu item is run directly.
        list.setItemChecked(position, true);
        ActionMode mode = ReflectionHelpers.getField(list, "mChoiceActionMode");
        mode.getMenu().performIdentifierAction(itemId, 0);
    }

    private static List<String> navTitles(Activity a) {
        // The action bar's list navigation is drawn as a Spinner. The first Spinner found in the
        // window's view tree is taken, and the toString of each of its adapter items is collected.
        Spinner nav = find(a.getWindow().getDecorView());
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < nav.getAdapter().getCount(); i++)
            out.add(nav.getAdapter().getItem(i).toString());
        return out;
    }

    private static Spinner find(View v) {
        // Depth-first search that returns the first Spinner or null; a null makes navTitles fail
        // with a NullPointerException.
        if (v instanceof Spinner) return (Spinner) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                Spinner s = find(((ViewGroup) v).getChildAt(i));
                if (s != null) return s;
            }
        return null;
    }

    private static List<String> titles(ListView list) {
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built fresh from the adapter instead of read from the ListView's
            // children, so rows that aren't laid out count too; every row needs a TextView with ID
            // title.
            View row = list.getAdapter().getView(i, null, list);
            out.add(((TextView) row.findViewById(R.id.title)).getText().toString());
        }
        return out;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int folderId(DatabaseHandler db, String title) {
        for (NoteFolder f : db.getAllNoteFolders())
            if (f.getTitle().equals(title)) return f.getFolderID();
        return -1;
    }

    private static void idle() {
        // Runs every task queued on the main looper so that posted work is done before assertions
        // read the views.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
