package com.welletra.daldenia;

import android.content.Context;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import de.daldenia.data.Lesson;
import de.daldenia.data.Teacher;

import java.util.ArrayList;
import java.util.List;

/**
 * Mode 1 (lessonID) edits a stored lesson, mode 2 (ind, day, maxIndex) adds one. Database days and
 * positions count from 1, the days spinner from 0. A position outside the day's lessons means the
 * last place.
 */
public class EditLessonActivity extends EditActivity {

	Context context;
	DatabaseHandler db;
	int mode;
	Lesson lesson;
	int ind, day, maxIndex;
	List<Teacher> teachers;

	EditText title, room, index;
	Spinner teacherSpinner, daySpinner;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_edit_lesson);

		context = this;
		db = new DatabaseHandler(context);

		title = (EditText) findViewById(R.id.title);
		room = (EditText) findViewById(R.id.room);
		index = (EditText) findViewById(R.id.index);
		teacherSpinner = (Spinner) findViewById(R.id.teachers);
		daySpinner = (Spinner) findViewById(R.id.days);

		teachers = teacherChoices(db);
		teacherSpinner.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_spinner_dropdown_item, teacherNames(context, teachers)));
		daySpinner.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_spinner_dropdown_item, getResources().getStringArray(R.array.days)));

		mode = getIntent().getIntExtra("mode", 2);
		if (mode == 1) {
			lesson = db.getLesson(getIntent().getIntExtra("lessonID", 0));
			ind = lesson.getInd();
			day = lesson.getDay();
			title.setText(lesson.getTitle());
			room.setText(lesson.getRoom());
			index.setText(Integer.toString(lesson.getIndex()));
			// A lesson with no teacher, or with the seeded teacher of the empty name, keeps entry 0,
			// "no teacher".
			for (int i = 0; i < teachers.size(); i++) {
				if (teachers.get(i).getTeacherID() == lesson.getTeacherID())
					teacherSpinner.setSelection(i);
			}
		} else {
			ind = getIntent().getIntExtra(Global.ARG_IND, 1);
			day = getIntent().getIntExtra(Global.ARG_DAY, 1);
			maxIndex = getIntent().getIntExtra(Global.ARG_MAX_INDEX, 0);
			index.setText(Integer.toString(maxIndex + 1));
			setTitle(getString(R.string.new_lesson_in) + " " + getString(ind == 1 ? R.string.timetable_A : R.string.timetable_B));
		}
		daySpinner.setSelection(day - 1);
	}

	/**
	 * "No teacher" (teacher id 0) first, then every teacher with a name. The seeded teacher 1 of
	 * the empty name is left out: Settings' Delete teachers removes it, and its id is then given
	 * to the next teacher added.
	 */
	static List<Teacher> teacherChoices(DatabaseHandler db) {
		List<Teacher> choices = new ArrayList<Teacher>();
		choices.add(new Teacher(""));
		for (Teacher t : db.getAllTeachers())
			if (!t.getName().isEmpty())
				choices.add(t);
		return choices;
	}

	/**
	 * Teacher names for a spinner; the empty name reads as "no teacher".
	 */
	static List<String> teacherNames(Context context, List<Teacher> teachers) {
		List<String> names = new ArrayList<String>();
		for (Teacher t : teachers)
			names.add(t.getName().isEmpty() ? context.getString(R.string.noTeacher) : t.getName());
		return names;
	}

	@Override
	protected void save() {
		if (Global.isEmpty(title)) {
			title.setError(getString(R.string.field_required));
			return;
		}
		int teacherPos = teacherSpinner.getSelectedItemPosition();
		int teacherID = (teacherPos >= 0) ? teachers.get(teacherPos).getTeacherID() : 0;
		int newDay = daySpinner.getSelectedItemPosition() + 1;
		int position;
		try {
			position = Integer.parseInt(index.getText().toString());
		} catch (NumberFormatException e) {
			position = 0;
		}

		if (mode == 1) {
			lesson.setTitle(title.getText().toString());
			lesson.setRoom(room.getText().toString());
			lesson.setTeacherID(teacherID);
			int count = db.countLessonsOnDay(newDay, ind);
			if (newDay != lesson.getDay()) {
				// moveLesson reads the old day and index from the lesson and writes the rest.
				db.moveLesson(lesson, newDay, ind, (position < 1 || position > count) ? count + 1 : position);
			} else {
				if (position < 1 || position > count)
					position = count;
				if (position != lesson.getIndex()) {
					db.moveExistingIndexes(newDay, ind, lesson.getIndex(), position);
					lesson.setIndex(position);
				}
				db.updateLesson(lesson);
			}
		} else {
			int count = (newDay == day) ? maxIndex : db.countLessonsOnDay(newDay, ind);
			// The prefilled place (after the shown day's last lesson) means the last place of newDay.
			if (position < 1 || position > count || position == maxIndex + 1) {
				position = count + 1;
			} else {
				db.updateIndexesPositive(newDay, ind, position);
			}
			db.addLesson(new Lesson(title.getText().toString(), teacherID, room.getText().toString(), newDay, position, ind), true);
		}

		Global.sendReloadAllBroadcast(context, ind);
		finish();
	}
}
