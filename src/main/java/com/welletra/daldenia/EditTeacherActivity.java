/*
 * Prefills the name of a stored teacher or starts blank. On save it rejects an empty name, then
 * either updates the teacher or adds a new one before closing.
 */
package com.welletra.daldenia;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import de.daldenia.data.Teacher;

/**
 * Mode 1 renames the teacher with the extra teacherID; mode 2 (or no mode) adds a new one.
 */
public class EditTeacherActivity extends EditActivity {

	DatabaseHandler db;
	int mode;
	Teacher old;
	EditText name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_edit_teacher);

		db = new DatabaseHandler(this);
		// Any mode other than 1 adds a teacher.
		mode = getIntent().getIntExtra("mode", 2);
		name = (EditText) findViewById(R.id.edit_name);

		if (mode == 1) {
			old = db.getTeacher(getIntent().getIntExtra("teacherID", 0));
			name.setText(old.getName());
		} else {
			setTitle(R.string.new_teacher);
		}
	}

	@Override
	protected void save() {
		if (Global.isEmpty(name)) {
			Toast.makeText(this, getString(R.string.field_required), Toast.LENGTH_SHORT).show();
			return;
		}

		String n = name.getText().toString();
		if (mode == 1) {
			// The replacement keeps the old row id and teacherID, so lessons pointing at that
			// teacherID keep it; only the name changes.
			db.updateTeacher(old, new Teacher(old.getID(), old.getTeacherID(), n));
		} else {
			db.addTeacher(new Teacher(n), true);
		}
		finish();
	}
}
