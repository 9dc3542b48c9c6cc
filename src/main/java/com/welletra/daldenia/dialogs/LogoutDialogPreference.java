/*
 * Settings entry that, when its dialog is confirmed with the positive button, logs the account out
 * through GXCommunicator using the private user preferences and then opens SettingsActivity.
 */
package com.welletra.daldenia.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.DialogPreference;
import android.util.AttributeSet;

import com.welletra.daldenia.SettingsActivity;

import de.daldenia.cloud.GXCommunicator;

public class LogoutDialogPreference extends DialogPreference {

    private Context c;

    public LogoutDialogPreference(Context context, AttributeSet attrs){

        super(context, attrs);
        c = context;

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which equals to DialogInterface.BUTTON_POSITIVE if 'OK' is clicked
        if (which == DialogInterface.BUTTON_POSITIVE) {
            // Account data lives in the private "com.welletra.daldenia.USER" file, not in the default
            // preferences.
            SharedPreferences sett = c.getSharedPreferences("com.welletra.daldenia.USER", Context.MODE_PRIVATE);
            // Logout is handed the preferences file holding the account data, not the default
            // preferences.
            GXCommunicator.logout(sett);
            Intent i = new Intent(c, SettingsActivity.class);
            c.startActivity(i);
        }
    }

}
