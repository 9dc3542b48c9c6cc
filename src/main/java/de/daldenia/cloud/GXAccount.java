package de.daldenia.cloud;

import android.content.Context;
import android.content.SharedPreferences;

// PLACEHOLDER, to be written
public class GXAccount {
	public static boolean userLoggedInWithoutCheck(Context context, SharedPreferences prefs) { return false; }
}
