/*
 * Checks the free and plus states of the app. With no purchase, the upgrade menu item shows, and
 * both upgrading and donating end in an error dialog. A plus purchase recorded through
 * SettingsTest.buyPlus for one account sets Global.mHasPlusVersion, hides the upgrade item and
 * lists every note. A purchase for another account leaves the app free.
 */
package com.welletra.daldenia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;

import de.daldenia.data.Note;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

public class UpgradeTest extends AppTestBase {

    static boolean upgradeOffered(Timetable t) {
        // A fresh RoboMenu is filled by the activity's own onCreateOptionsMenu, so the check
        // reflects the plus state at the time of the call.
        Menu menu = new RoboMenu(t);
        t.onCreateOptionsMenu(menu);
        return menu.findItem(R.id.action_upgrade).isVisible();
    }

    @Test
    public void upgradeAndDonateFailWithoutBillingAndTheAppStaysFree() {
        Timetable t = TimetableTest.start();
        assertTrue(upgradeOffered(t));
        // Each button gets a fresh UpgradeActivity opened from the upgrade menu item.
        // IabHelper.launchPurchaseFlow reports a canceled result, and both buttons are expected to
        // turn it into an error dialog and a finishing activity.
        for (int button : new int[] { R.id.upgrade_now, R.id.just_donate }) {
            shadowOf(t).clickMenuItem(R.id.action_upgrade);
            Intent upgrade = shadowOf(t).getNextStartedActivity();
            UpgradeActivity u = Robolectric.buildActivity(UpgradeActivity.class, upgrade).setup().get();
            u.findViewById(button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
            assertTrue(message, message.startsWith("Error: The purchase failed."));
            assertTrue(u.isFinishing());
            assertFalse(Global.mHasPlusVersion);
        }
    }

    @Test
    public void aPlusPurchaseForThisAccountMakesTheAppPlus() throws Exception {
        SettingsTest.buyPlus(context, "pupil@example.com");
        // start is expected to find the purchase recorded above and set the plus flag during
        // setup.
        Timetable t = TimetableTest.start();
        assertTrue(Global.mHasPlusVersion);
        assertFalse(upgradeOffered(t));

        DatabaseHandler db = new DatabaseHandler(context);
        for (String title : new String[] { "One", "Two", "Three" })
            db.addNote(new Note(title, "", 0), true);
        NotesActivity notes = Robolectric.buildActivity(NotesActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // With plus, all three notes are listed and the more_notes view is hidden.
        assertEquals(3, ((ListView) notes.findViewById(R.id.notelist)).getAdapter().getCount());
        assertEquals(View.GONE, notes.findViewById(R.id.more_notes).getVisibility());
    }

    @Test
    public void aPlusPurchaseForAnotherAccountLeavesTheAppFree() throws Exception {
        // A purchase recorded under a different account name must not count.
        SettingsTest.buyPlus(context, "someone.else@example.com");
        Timetable t = TimetableTest.start();
        assertFalse(Global.mHasPlusVersion);
        assertTrue(upgradeOffered(t));
    }
}
