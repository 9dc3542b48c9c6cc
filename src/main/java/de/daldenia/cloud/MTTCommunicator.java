package de.daldenia.cloud;

import android.content.Context;
import android.content.SharedPreferences;

import com.welletra.daldenia.DatabaseHandler;
import com.welletra.daldenia.Timetable;

// PLACEHOLDER, to be written
public class MTTCommunicator {
	public static String login(String username, String password, Context context, SharedPreferences prefs) throws Exception { throw new Exception("todo"); }
	public static void storeAppToken(String token, String username, SharedPreferences prefs) {}
	public static void logout(SharedPreferences prefs) {}
	public static void toCloud(DatabaseHandler db, SharedPreferences prefs, Timetable.MTTCloudTask task) throws Exception {}
	public static void fromCloud(DatabaseHandler db, SharedPreferences prefs, Timetable.MTTCloudTask task) throws Exception {}
}
