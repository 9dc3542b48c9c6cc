package de.daldenia.cloud;

import android.content.Context;
import android.content.SharedPreferences;

public class GXAccount {

	/**
	 * True when the stored keys say a GX account is logged in; a missing type counts as GX, as in
	 * the settings. The server is not asked.
	 */
	public static boolean userLoggedInWithoutCheck(Context context, SharedPreferences prefs) {
		return prefs.getBoolean("com.welletra.daldenia.loggedIn", false)
				&& prefs.getString("com.welletra.daldenia.accountType", "GX").equals("GX");
	}
}
