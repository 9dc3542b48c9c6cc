package de.daldenia.cloud;

import android.content.Context;
import android.content.SharedPreferences;

public class MTTAccount {

	/**
	 * True when the stored keys say an MTT account is logged in. The server is not asked.
	 */
	public static boolean userLoggedInWithoutCheck(Context context, SharedPreferences prefs) {
		return prefs.getBoolean("com.welletra.daldenia.loggedIn", false)
				&& prefs.getString("com.welletra.daldenia.accountType", "").equals("MTT");
	}
}
