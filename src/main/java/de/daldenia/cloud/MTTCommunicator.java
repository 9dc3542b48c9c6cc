package de.daldenia.cloud;

import android.content.Context;
import android.content.SharedPreferences;

import com.welletra.daldenia.DatabaseHandler;
import com.welletra.daldenia.Timetable;

import de.daldenia.data.EntireData;
import de.daldenia.data.Lesson;
import de.daldenia.data.Teacher;
import de.daldenia.data.ToDo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * MTT account: login, and the lessons and to-dos as MTT JSON to and from the cloud. MTT names
 * teachers and to-do subjects instead of giving their IDs.
 */
public class MTTCommunicator {
	private static final String KEY_TOKEN = "com.welletra.daldenia.MTT.token";

	public static String login(String username, String password, Context context, SharedPreferences prefs) throws Exception {
		return CloudConnection.login(prefs, "mtt", username, password);
	}

	public static void storeAppToken(String token, String username, SharedPreferences prefs) {
		prefs.edit()
			.putBoolean("com.welletra.daldenia.loggedIn", true)
			.putString("com.welletra.daldenia.accountType", "MTT")
			.putString("com.welletra.daldenia.MTT.username", username)
			.putString(KEY_TOKEN, token)
			.commit();
	}

	public static void toCloud(DatabaseHandler db, SharedPreferences prefs, Timetable.MTTCloudTask task) throws Exception {
		String data = new EntireData(db).toMTT(EntireData.MODE_MTT);
		task.updateProgress(1);
		CloudConnection.request(prefs, "PUT", "/mtt/data", prefs.getString(KEY_TOKEN, ""), data);
		task.updateProgress(2);
	}

	/**
	 * Replaces the local lessons and to-dos with the cloud's. A teacher name not known here is
	 * added as a teacher, an empty one means no teacher; a to-do's subject is the lesson of that
	 * title, if any.
	 */
	public static void fromCloud(DatabaseHandler db, SharedPreferences prefs, Timetable.MTTCloudTask task) throws Exception {
		String answer = CloudConnection.request(prefs, "GET", "/mtt/data", prefs.getString(KEY_TOKEN, ""), null);
		JSONObject data = new JSONObject(answer).getJSONObject("data");
		JSONArray lessons = data.getJSONArray("lessons");
		JSONArray todos = data.getJSONArray("todo");
		task.updateProgress(1);

		List<Lesson> lessonsList = new ArrayList<Lesson>();
		for (int i = 0; i < lessons.length(); i++) {
			JSONObject l = lessons.getJSONObject(i);
			String name = l.getString("teacher");
			int teacherID = 0;
			if (!name.isEmpty()) {
				Teacher t = db.getTeacherByName(name);
				if (t == null) {
					db.addTeacher(new Teacher(name), true);
					t = db.getTeacherByName(name);
				}
				teacherID = t.getTeacherID();
			}
			lessonsList.add(new Lesson(l.getInt("index"), l.getString("title"), l.getString("room"), teacherID, l.getInt("day"), l.getInt("ind")));
		}

		db.deleteAllLessons();
		for (Lesson l : lessonsList) db.addLesson(l, true);

		// Subjects are looked up once the lessons are in place.
		db.deleteAllToDos();
		for (int i = 0; i < todos.length(); i++) {
			JSONObject t = todos.getJSONObject(i);
			Lesson subject = db.getLessonByTitle(t.getString("subject"));
			ToDo todo = new ToDo(t.getString("text"), t.getString("desc"), t.getInt("due_timestamp"), (subject != null) ? subject.getLessonID() : 0);
			todo.setDone(t.getInt("done") == 1);
			db.addTodo(todo, true);
		}
		task.updateProgress(2);
	}
}
