package com.welletra.daldenia;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import de.daldenia.data.ToDo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Mode 2 creates a to-do, mode 1 edits the one with the extra todoID and keeps its done flag.
 * The lesson is stored as the lesson ID of the chosen title (0 for none), the due date as
 * seconds at the start of that day (0 when use_date is unticked).
 */
public class EditToDoActivity extends EditActivity {

	DatabaseHandler db;
	int mode;
	ToDo old;
	/**
	 * Lesson titles as the database gives them; the spinner shows "no lesson" before them, so
	 * spinner position p holds lessonTitles.get(p - 1).
	 */
	List<String> lessonTitles;

	EditText title;
	EditText desc;
	Spinner lessons;
	CheckBox useDate;
	EditText dateDay;
	EditText dateMonth;
	EditText dateYear;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_edit_todo);

		db = new DatabaseHandler(this);
		mode = getIntent().getIntExtra("mode", 2);

		title = (EditText) findViewById(R.id.title);
		desc = (EditText) findViewById(R.id.desc);
		lessons = (Spinner) findViewById(R.id.lessons);
		useDate = (CheckBox) findViewById(R.id.use_date);
		dateDay = (EditText) findViewById(R.id.dateDay);
		dateMonth = (EditText) findViewById(R.id.dateMonth);
		dateYear = (EditText) findViewById(R.id.dateYear);

		lessonTitles = db.getAllLessonsAsStrings();
		List<String> entries = new ArrayList<String>();
		entries.add(getString(R.string.noLesson));
		entries.addAll(lessonTitles);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, entries);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		lessons.setAdapter(adapter);

		// The date fields start at today unless the edited to-do has a due date.
		Calendar cal = GregorianCalendar.getInstance();
		if (mode == 1) {
			old = db.getToDo(getIntent().getIntExtra("todoID", 0));
			title.setText(old.getTitle());
			desc.setText(old.getDesc());
			if (old.getLessonID() > 0) {
				int pos = lessonTitles.indexOf(db.getLesson(old.getLessonID()).getTitle());
				if (pos >= 0)
					lessons.setSelection(pos + 1);
			}
			if (old.getDue() != 0) {
				useDate.setChecked(true);
				cal.setTimeInMillis((long) old.getDue() * 1000);
			}
		} else {
			setTitle(R.string.new_todo);
		}
		dateDay.setText(Integer.toString(cal.get(Calendar.DAY_OF_MONTH)));
		dateMonth.setText(Integer.toString(cal.get(Calendar.MONTH) + 1));
		dateYear.setText(Integer.toString(cal.get(Calendar.YEAR)));
	}

	@Override
	protected void save() {
		if (Global.isEmpty(title)) {
			Toast.makeText(this, getString(R.string.field_required), Toast.LENGTH_SHORT).show();
			return;
		}

		int due = 0;
		if (useDate.isChecked()) {
			if (Global.isEmpty(dateDay) || Global.isEmpty(dateMonth) || Global.isEmpty(dateYear)) {
				Toast.makeText(this, getString(R.string.field_required), Toast.LENGTH_SHORT).show();
				return;
			}
			Calendar cal = new GregorianCalendar(Integer.parseInt(dateYear.getText().toString()),
					Integer.parseInt(dateMonth.getText().toString()) - 1,
					Integer.parseInt(dateDay.getText().toString()));
			due = (int) (cal.getTimeInMillis() / 1000);
		}

		int lessonID = 0;
		int pos = lessons.getSelectedItemPosition();
		if (pos > 0)
			lessonID = db.getLessonByTitle(lessonTitles.get(pos - 1)).getLessonID();

		String t = title.getText().toString();
		String d = desc.getText().toString();
		if (mode == 1) {
			db.updateToDo(old, new ToDo(old.getID(), old.getTodoID(), t, d, lessonID, due, old.isDone()));
		} else {
			db.addTodo(new ToDo(t, d, due, lessonID), true);
		}

		Global.sendReloadTodoBroadcast(this);
		finish();
	}
}
