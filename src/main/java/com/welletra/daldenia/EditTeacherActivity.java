package com.welletra.daldenia;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import de.daldenia.data.Teacher;

/**
 * Mode 1 renames the teacher with the extra teacherID; mode 2 (or no mode) adds a new one.
 */
public class EditTeacherActivity extends Activity {

	DatabaseHandler db;
	int mode;
	Teacher old;
	EditText name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_edit_teacher);

		db = new DatabaseHandler(this);
		mode = getIntent().getIntExtra("mode", 2);
		name = (EditText) findViewById(R.id.edit_name);

		if (mode == 1) {
			old = db.getTeacher(getIntent().getIntExtra("teacherID", 0));
			name.setText(old.getName());
		} else {
			setTitle(R.string.new_teacher);
		}
	}

	private void save() {
		if (Global.isEmpty(name)) {
			Toast.makeText(this, getString(R.string.field_required), Toast.LENGTH_SHORT).show();
			return;
		}

		String n = name.getText().toString();
		if (mode == 1) {
			db.updateTeacher(old, new Teacher(old.getID(), old.getTeacherID(), n));
		} else {
			db.addTeacher(new Teacher(n), true);
		}
		finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.edit_lesson, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.actionbar_done:
			save();
			return true;
		case R.id.actionbar_cancel:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
