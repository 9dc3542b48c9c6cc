package de.daldenia.cloud;

import android.content.Context;
import android.content.SharedPreferences;

import com.welletra.daldenia.DatabaseHandler;
import com.welletra.daldenia.Timetable;

import de.daldenia.data.EntireData;

/**
 * GX account: login, and the whole data as GX JSON to and from the cloud. logout ends a login of
 * either type.
 */
public class GXCommunicator {
	private static final String KEY_TOKEN = "com.welletra.daldenia.GX.token";

	public static String login(String username, String password, Context context, SharedPreferences prefs) throws Exception {
		return CloudConnection.login(prefs, "gx", username, password);
	}

	public static void storeAppToken(String token, String username, SharedPreferences prefs) {
		prefs.edit()
			.putBoolean("com.welletra.daldenia.loggedIn", true)
			.putString("com.welletra.daldenia.accountType", "GX")
			.putString("com.welletra.daldenia.GX.username", username)
			.putString(KEY_TOKEN, token)
			.commit();
	}

	/**
	 * Forgets the stored login, GX or MTT; the server address stays.
	 */
	public static void logout(SharedPreferences prefs) {
		prefs.edit()
			.remove("com.welletra.daldenia.loggedIn")
			.remove("com.welletra.daldenia.accountType")
			.remove("com.welletra.daldenia.GX.username")
			.remove(KEY_TOKEN)
			.remove("com.welletra.daldenia.MTT.username")
			.remove("com.welletra.daldenia.MTT.token")
			.commit();
	}

	public static void toCloud(DatabaseHandler db, SharedPreferences prefs, Timetable.GXCloudTask task) throws Exception {
		String data = new EntireData(db).toGX(EntireData.MODE_GX);
		task.updateProgress(1);
		CloudConnection.request(prefs, "PUT", "/gx/data", prefs.getString(KEY_TOKEN, ""), data);
		task.updateProgress(2);
	}

	/**
	 * Replaces the local data with the account's data in the cloud.
	 */
	public static void fromCloud(DatabaseHandler db, SharedPreferences prefs, Timetable.GXCloudTask task) throws Exception {
		String answer = CloudConnection.request(prefs, "GET", "/gx/data", prefs.getString(KEY_TOKEN, ""), null);
		task.updateProgress(1);
		EntireData.newInstanceByJSON_GX(answer).transferToDB(db);
		task.updateProgress(2);
	}
}
