/*
 * Loads each listed lesson, copies onto it only the non-empty title and room and a chosen teacher,
 * and writes it back. A reload broadcast then goes out for the timetable of the last lesson
 * handled.
 */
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
 * Writes each filled-in field to every lesson in "lessonIDs". Empty fields and the teacher
 * spinner's first entry leave the lessons' values as they are.
 */
public class EditMultipleLessonsActivity extends EditActivity {

	Context context;
	DatabaseHandler db;
	int[] lessonIDs;
	List<Teacher> teachers;

	EditText title, room;
	Spinner teacherSpinner;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_edit_multiple_lessons);

		context = this;
		db = new DatabaseHandler(context);
		lessonIDs = getIntent().getIntArrayExtra("lessonIDs");

		title = (EditText) findViewById(R.id.title);
		room = (EditText) findViewById(R.id.room);
		teacherSpinner = (Spinner) findViewById(R.id.teachers);

		teachers = EditLessonActivity.teacherChoices(db);
		List<String> names = new ArrayList<String>();
		// Entry 0, "-", means keep each lesson's teacher, so the shared teacher list sits one
		// place later in the spinner.
		names.add("-");
		names.addAll(EditLessonActivity.teacherNames(context, teachers));
		teacherSpinner.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_spinner_dropdown_item, names));
	}

	@Override
	protected void save() {
		int teacherPos = teacherSpinner.getSelectedItemPosition();
		// Stays 1 when lessonIDs is empty; otherwise it ends as the last lesson's timetable index.
		int ind = 1;
		for (int id : lessonIDs) {
			Lesson l = db.getLesson(id);
			if (!Global.isEmpty(title))
				l.setTitle(title.getText().toString());
			if (!Global.isEmpty(room))
				l.setRoom(room.getText().toString());
			// teacherPos - 1 skips the "-" entry; spinner position 1 is teacherChoices' "no
			// teacher" entry, so choosing it sets teacher id 0 on every lesson.
			if (teacherPos > 0)
				l.setTeacherID(teachers.get(teacherPos - 1).getTeacherID());
			db.updateLesson(l);
			ind = l.getInd();
		}

		Global.sendReloadAllBroadcast(context, ind);
		finish();
	}
}
