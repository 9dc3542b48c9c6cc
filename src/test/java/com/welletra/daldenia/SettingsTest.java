/*
 * Tests SettingsActivity under Robolectric. Small helpers find the settings fragment, open the
 * activity with the looper idled, tap a preference and confirm its dialog, call a preference's
 * click listener directly, and store a plus purchase. The tests check the entries a logged-out
 * user sees, the timetable copy, swap and delete actions against the database, the design-colour
 * flow for plus and the upgrade path for free users, and the About screen.
 */
package com.welletra.daldenia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.welletra.iab.IabHelper;
import com.welletra.iab.Purchase;

import de.daldenia.data.Lesson;
import de.daldenia.data.Note;
import de.daldenia.data.Teacher;
import de.daldenia.data.ToDo;

import java.security.MessageDigest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class SettingsTest extends AppTestBase {

    static SettingsActivity.SettingsFragment fragment(SettingsActivity s) {
        // The fragment sits in android.R.id.content; the cast fails if something else is placed
        // there.
        return (SettingsActivity.SettingsFragment) s.getFragmentManager().findFragmentById(android.R.id.content);
    }

    static SettingsActivity openSettings() {
        SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Idling lets the fragment transaction and posted work finish before any preference is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        return s;
    }

    /** Taps the preference with that key in the list, as a user does, and answers its dialog with OK. */
    static void tapAndConfirm(SettingsActivity s, String key) {
        PreferenceScreen screen = fragment(s).getPreferenceScreen();
        // The preference is tapped through the root adapter and onItemClick, so its own click
        // handling opens its dialog. click, by contrast, calls the listener directly.
        for (int i = 0; i < screen.getRootAdapter().getCount(); i++) {
            Preference p = (Preference) screen.getRootAdapter().getItem(i);
            if (key.equals(p.getKey())) {
                screen.onItemClick(null, null, i, 0);
                // Expects the tap to have opened an AlertDialog and presses its positive button.
                // The looper is then idled so that work the action posts is done before the
                // caller's checks.
                ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // Reached when no listed preference has this key, for example one that isn't shown in the
        // current state.
        throw new AssertionError("no preference " + key);
    }

    static void click(SettingsActivity s, String key) {
        Preference p = fragment(s).findPreference(key);
        // Skips the list and calls the listener itself; this throws if the preference is missing
        // or has no listener.
        p.getOnPreferenceClickListener().onPreferenceClick(p);
    }

    /** Makes the app plus as a real purchase would: the store holds sknw_plus for this account. */
    static void buyPlus(android.content.Context context, String payloadAccount) throws Exception {
        // Registers a Google-type account on the shadow AccountManager. The purchase payload is
        // made separately from payloadAccount: the SHA-1 digest of its UTF-8 bytes as hex, stored
        // with Global.SKU_PLUS.
        shadowOf(AccountManager.get(context)).addAccount(new Account("pupil@example.com", "com.google"));
        MessageDigest md = MessageDigest.getInstance("SHA1");
        StringBuilder hex = new StringBuilder();
        for (byte b : md.digest(payloadAccount.getBytes("UTF-8")))
            hex.append(String.format("%02x", b));
        IabHelper.addPurchaseForTest(new Purchase(Global.SKU_PLUS, hex.toString()));
    }

    @Test
    public void settingsOpenLoggedOutWithConnectEntries() {
        SettingsActivity s = openSettings();
        assertNotNull(fragment(s).findPreference("connectGX"));
        assertNotNull(fragment(s).findPreference("connectMTT"));
        assertNull(fragment(s).findPreference("logout"));
        assertNull(fragment(s).findPreference("accountName"));
    }

    @Test
    @Config(qualifiers = "w800dp-h1280dp")
    public void dataActionsChangeTheDatabase() {
        DatabaseHandler db = new DatabaseHandler(context);
        // The checks below read these as one lesson in timetable 1 (Maths) and one in timetable 2
        // (Latin), through getAllLessonsFromInd.
        db.addLesson(new Lesson(1, "Maths", "", 1, 1, 1), true);
        db.addLesson(new Lesson(1, "Latin", "", 1, 2, 2), true);
        ActivityController<Timetable> timetable = Robolectric.buildActivity(Timetable.class).setup();
        assertTrue(TimetableTest.texts(timetable.get().findViewById(R.id.f_week)).contains("Maths"));
        // The timetable is stopped now and restarted at the end, to see whether its week view
        // drops the deleted lessons.
        timetable.pause().stop();
        SettingsActivity s = openSettings();

        // Copying A to B replaces B: Latin is gone and B holds a single Maths lesson.
        tapAndConfirm(s, "pref_key_copy_AtoB");
        assertEquals("Maths", db.getAllLessonsFromInd(2).get(0).getTitle());
        assertEquals(1, db.getAllLessonsFromInd(2).size());
        assertEquals("Done successfully.", ShadowToast.getTextOfLatestToast());

        // With B holding Maths and Latin and A holding Maths, the swap leaves A with two lessons
        // and Maths first in B.
        db.addLesson(new Lesson(1, "Latin", "", 1, 2, 2), true);
        tapAndConfirm(s, "pref_key_swap");
        assertEquals(2, db.getAllLessonsFromInd(1).size());
        assertEquals("Maths", db.getAllLessonsFromInd(2).get(0).getTitle());

        tapAndConfirm(s, "pref_key_copy_BtoA");
        // Copying B to A again replaces A, which is left with one lesson.
        assertEquals(1, db.getAllLessonsFromInd(1).size());

        // Deleting A leaves B's one lesson; deleting B then empties the lessons; the last delete
        // clears the Maths lesson added again just before it.
        tapAndConfirm(s, "pref_key_delete_a");
        assertEquals(0, db.getAllLessonsFromInd(1).size());
        assertEquals(1, db.getAllLessonsFromInd(2).size());
        tapAndConfirm(s, "pref_key_delete_b");
        assertEquals(0, db.getAllLessons().size());
        db.addLesson(new Lesson(1, "Maths", "", 1, 1, 1), true);
        tapAndConfirm(s, "pref_key_delete_timetables");
        assertEquals(0, db.getAllLessons().size());

        // To-dos, teachers and notes are each filled, then each cleared by its own preference.
        db.addTodo(new ToDo("Essay", ""), true);
        db.addTeacher(new Teacher("Ms Grey"), true);
        db.addNote(new Note("Idea", "text", 0), true);
        tapAndConfirm(s, "pref_key_delete_todo");
        tapAndConfirm(s, "pref_key_delete_teachers");
        tapAndConfirm(s, "pref_key_delete_notes");
        assertEquals(0, db.getAllToDos().size());
        assertEquals(0, db.getAllTeachers().size());
        assertEquals(0, db.getAllNotes().size());

        timetable.restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(TimetableTest.texts(timetable.get().findViewById(R.id.f_week)).contains("Maths"));
    }

    @Test
    public void plusChoosesTheDesignColourThatTintsSettings() throws Exception {
        // The purchase is stored before TimetableTest.start runs, and the plus flag is checked
        // after it.
        buyPlus(context, "pupil@example.com");
        TimetableTest.start();
        assertTrue(Global.mHasPlusVersion);

        SettingsActivity s = openSettings();
        click(s, "pref_key_design");
        Intent design = shadowOf(s).getNextStartedActivity();
        assertEquals(DesignActivity.class.getName(), design.getComponent().getClassName());
        DesignActivity d = Robolectric.buildActivity(DesignActivity.class, design).setup().get();
        GridView colors = (GridView) d.findViewById(R.id.colors);
        // Grid item 5 is expected to store holo_red under design_color and close DesignActivity.
        colors.performItemClick(null, 5, 5);
        int red = context.getResources().getColor(R.color.holo_red);
        assertEquals(red, PreferenceManager.getDefaultSharedPreferences(context).getInt("design_color", 0));
        assertTrue(d.isFinishing());

        SettingsActivity again = openSettings();
        // A new SettingsActivity should draw its action bar in the chosen colour. The framework's
        // action_bar_container is found by its system ID, and the first layer of its private
        // mBackground is read by reflection.
        View container = again.getWindow().getDecorView().findViewById(
                Resources.getSystem().getIdentifier("action_bar_container", "id", "android"));
        LayerDrawable bar = ReflectionHelpers.getField(container, "mBackground");
        assertEquals(red, ((ColorDrawable) bar.getDrawable(0)).getColor());
    }

    @Test
    public void freeUsersGetTheUpgradeInsteadOfDesign() {
        SettingsActivity s = openSettings();
        // With no purchase stored, the same design click starts UpgradeActivity.
        click(s, "pref_key_design");
        assertEquals(UpgradeActivity.class.getName(),
                shadowOf(s).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aboutShowsTheVersion() {
        SettingsActivity s = openSettings();
        click(s, "pref_key_about");
        Intent about = shadowOf(s).getNextStartedActivity();
        AboutActivity a = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        assertEquals("1.0", ((TextView) a.findViewById(R.id.app_version)).getText().toString());
        assertEquals("Daldenia", ((TextView) a.findViewById(R.id.app_name)).getText().toString());
    }
}
