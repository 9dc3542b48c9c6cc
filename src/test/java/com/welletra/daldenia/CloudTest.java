/*
 * Runs the cloud account flows through the real activities against a CloudServer on a loopback
 * port: logging in from settings, syncing from the timetable menu in both account formats, and
 * logging out. Robolectric records started activities instead of launching them, so the helpers
 * build each next screen from the intent the previous screen started. A sync counts as a success
 * when Timetable relaunches itself with no toast, and as a failure when the sync_error toast shows
 * and the screen stays.
 */
package com.welletra.daldenia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.Menu;
import android.widget.EditText;
import android.widget.ListView;

import de.daldenia.cloud.server.CloudServer;
import de.daldenia.data.Lesson;
import de.daldenia.data.Teacher;
import de.daldenia.data.ToDo;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

public class CloudTest extends AppTestBase {
    /**
     * The key the account classes write at login. The false default means not logged in.
     */
    private static final String LOGGED_IN = "com.welletra.daldenia.loggedIn";
    private int port;
    private CloudServer server;
    private SharedPreferences user;
    private DatabaseHandler db;

    @Before
    public void startServer() throws Exception {
        // Binding port 0 lets the system choose a free loopback port. The socket closes at the end
        // of the try, so CloudServer can bind the same port.
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = s.getLocalPort();
        }
        // Logins in these tests succeed only with the name and password given here.
        server = new CloudServer(port, "anna:secret");
        user = context.getSharedPreferences("com.welletra.daldenia.USER", 0);
        // The stored server address replaces CloudConnection's default, so every request in the
        // test goes to this server.
        user.edit().putString("com.welletra.daldenia.server", "http://127.0.0.1:" + port).commit();
        // The tasks' background work runs at once, so idling the main looper delivers their results.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        db = new DatabaseHandler(context);
    }

    @After
    public void stopServer() {
        // Stops whichever server is current, including the one gxSyncAndErrors creates again.
        server.stop();
    }

    private Timetable timetable() {
        // A new Timetable each call, so its options menu reflects the login state at that moment.
        return Robolectric.buildActivity(Timetable.class).setup().get();
    }

    private SettingsActivity settings() {
        Timetable t = timetable();
        shadowOf(t).clickMenuItem(R.id.action_settings);
        // Settings is built from the intent that Timetable's settings menu item recorded.
        return Robolectric.buildActivity(SettingsActivity.class, shadowOf(t).getNextStartedActivity()).setup().get();
    }

    private PreferenceFragment fragment(SettingsActivity s) {
        return (PreferenceFragment) s.getFragmentManager().findFragmentById(android.R.id.content);
    }

    private Preference pref(SettingsActivity s, String key) {
        return fragment(s).findPreference(key);
    }

    /** Taps the preference's row in the settings list. */
    private void click(SettingsActivity s, String key) {
        Preference p = pref(s, key);
        // The row is found by comparing each adapter item with the Preference object itself.
        ListView list = (ListView) fragment(s).getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // performItemClick on the matching row runs the preference's click handling as a tap
            // would. Idling then delivers anything that was posted.
            if (list.getAdapter().getItem(i) == p) list.performItemClick(null, i, i);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    private Activity start(Intent i) throws Exception {
        // Builds whatever activity class the intent names and passes the intent in, so the screen
        // receives its extras.
        return Robolectric.buildActivity((Class<Activity>) Class.forName(i.getComponent().getClassName()), i).setup().get();
    }

    /** Opens the account screen from the settings' connect entry. */
    private Activity accountScreen(String connectKey) throws Exception {
        SettingsActivity s = settings();
        click(s, connectKey);
        return start(shadowOf(s).getNextStartedActivity());
    }

    private void submit(Activity a, String name, String password) {
        ((EditText) a.findViewById(R.id.accountName)).setText(name);
        ((EditText) a.findViewById(R.id.accountPassword)).setText(password);
        a.findViewById(R.id.submit).performClick();
        // Idling lets the login's background work and its result reach the screen before the test
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean cloudMenuShown() {
        Menu menu = shadowOf(timetable()).getOptionsMenu();
        // The two cloud items must be shown or hidden together, so one result stands for both.
        assertEquals(menu.findItem(R.id.action_toCloud).isVisible(), menu.findItem(R.id.action_fromCloud).isVisible());
        return menu.findItem(R.id.action_toCloud).isVisible();
    }

    /** Runs a cloud menu item; true when the timetable relaunched (success). */
    private boolean sync(int item) {
        // Reset first, so a leftover toast from an earlier step cannot count for this sync.
        ShadowToast.reset();
        Timetable t = timetable();
        shadowOf(t).clickMenuItem(item);
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(t).getNextStartedActivity();
        // A success shows up as Timetable starting Timetable again; no started intent, or one for
        // another screen, means failure.
        boolean ok = next != null && Timetable.class.getName().equals(next.getComponent().getClassName());
        assertEquals(ok, t.isFinishing());
        // A success must leave no toast at all; a failure must show sync_error as the latest
        // toast.
        assertEquals(ok ? null : context.getString(R.string.sync_error), ShadowToast.getTextOfLatestToast());
        return ok;
    }

    private SettingsActivity logIn(String connectKey) throws Exception {
        Activity a = accountScreen(connectKey);
        submit(a, "anna", "secret");
        // A successful login finishes the account screen and starts settings, which is returned.
        assertTrue(a.isFinishing());
        return (SettingsActivity) start(shadowOf(a).getNextStartedActivity());
    }

    /** Maths with teacher Smith, a to-do on Maths. */
    private void fillLocalData() {
        db.addTeacher(new Teacher("Smith"), true);
        db.addLesson(new Lesson("Maths", db.getTeacherByName("Smith").getTeacherID(), "R1", 1, 1, 1), true);
        ToDo todo = new ToDo("Homework", "p. 12", 1500000000, db.getLessonByTitle("Maths").getLessonID());
        todo.setDone(true);
        db.addTodo(todo, true);
    }

    private void replaceLocalData() {
        db.deleteAllLessons();
        db.deleteAllToDos();
        db.deleteAllTeachers();
        // Different local data after the upload, so assertLocalDataBack passes only if the
        // download overwrites it.
        db.addLesson(new Lesson("Art", 0, "R9", 2, 1, 2), true);
    }

    private void assertLocalDataBack() {
        List<Lesson> lessons = db.getAllLessons();
        assertEquals(1, lessons.size());
        Lesson l = lessons.get(0);
        assertEquals("Maths", l.getTitle());
        assertEquals("R1", l.getRoom());
        // The teacher is compared by name, which is also all that an MTT download carries.
        assertEquals("Smith", l.getTeacher(db).getName());
        List<ToDo> todos = db.getAllToDos();
        assertEquals(1, todos.size());
        ToDo t = todos.get(0);
        assertEquals("Homework", t.getTitle());
        assertEquals("p. 12", t.getDesc());
        assertEquals(1500000000, t.getDue());
        assertTrue(t.isDone());
        // The to-do must still point to the Maths lesson after the round trip.
        assertEquals("Maths", t.getLesson(db).getTitle());
    }

    @Test
    public void gxLogin() throws Exception {
        Activity a = accountScreen("connectGX");
        assertTrue(a instanceof GXAccountActivity);
        // A wrong password shows wrongCredentials, keeps the screen open, stores no login, and
        // leaves the cloud items hidden.
        submit(a, "anna", "wrong");
        assertEquals(context.getString(R.string.wrongCredentials), ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        assertFalse(user.getBoolean(LOGGED_IN, false));
        assertFalse(cloudMenuShown());

        submit(a, "anna", "secret");
        assertTrue(a.isFinishing());
        // Settings now shows the account name, names the account type in the summary, and no
        // longer offers connectGX.
        SettingsActivity s = (SettingsActivity) start(shadowOf(a).getNextStartedActivity());
        assertEquals("anna", pref(s, "accountName").getTitle());
        assertEquals(context.getString(R.string.GXAccount), pref(s, "accountName").getSummary());
        assertNull(pref(s, "connectGX"));
        assertTrue(cloudMenuShown());
    }

    @Test
    public void mttLogin() throws Exception {
        Activity a = accountScreen("connectMTT");
        assertTrue(a instanceof MTTAccountActivity);
        // An unknown name is refused in the same way as a wrong password.
        submit(a, "bob", "secret");
        assertEquals(context.getString(R.string.wrongCredentials), ShadowToast.getTextOfLatestToast());
        assertFalse(user.getBoolean(LOGGED_IN, false));

        // The same account screen accepts a second try after the failed one.
        submit(a, "anna", "secret");
        SettingsActivity s = (SettingsActivity) start(shadowOf(a).getNextStartedActivity());
        assertEquals("anna", pref(s, "accountName").getTitle());
        assertEquals(context.getString(R.string.MTTAccount), pref(s, "accountName").getSummary());
        assertTrue(cloudMenuShown());
    }

    @Test
    public void gxSyncAndErrors() throws Exception {
        logIn("connectGX");
        fillLocalData();
        assertTrue(sync(R.id.action_toCloud));
        replaceLocalData();
        // Uploading and then downloading must bring back exactly the data from fillLocalData.
        assertTrue(sync(R.id.action_fromCloud));
        assertLocalDataBack();

        // Server down: the sync fails.
        server.stop();
        // The request cannot connect, so sync must report the failure.
        assertFalse(sync(R.id.action_toCloud));
        // Server back without the token it gave: refused, and the data stays.
        server = new CloudServer(port, "anna:secret");
        assertFalse(sync(R.id.action_fromCloud));
        assertLocalDataBack();
    }

    @Test
    public void mttSync() throws Exception {
        logIn("connectMTT");
        fillLocalData();
        assertTrue(sync(R.id.action_toCloud));
        replaceLocalData();
        assertTrue(sync(R.id.action_fromCloud));
        // For MTT the teacher travels by name and the to-do's subject by lesson title; the checks
        // confirm both resolve to the same records again.
        assertLocalDataBack();
    }

    @Test
    public void logout() throws Exception {
        SettingsActivity s = logIn("connectGX");
        click(s, "logout");
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // Confirms the logout dialog.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(user.getBoolean(LOGGED_IN, false));
        // Logout relaunches settings, which then shows no account and offers the connect entries
        // again.
        SettingsActivity again = (SettingsActivity) start(shadowOf(s).getNextStartedActivity());
        assertNull(pref(again, "accountName"));
        assertNotNull(pref(again, "connectGX"));
        assertFalse(cloudMenuShown());
    }
}
