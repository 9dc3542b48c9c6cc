/*
 * Lists every stored teacher except the placeholder entry and sends edits and additions to
 * EditTeacherActivity, while deletions go straight through DatabaseHandler. createList runs on
 * each resume and after each delete, building a new adapter and a new modal multi-choice listener.
 * The listener copies checked rows into selectedTeachers. The action mode's menu reads that list
 * to decide whether edit is shown, and its actions use the list before finish() clears it. Editing
 * and adding start the same screen and differ only in the "mode" extra: 1 with a teacherID, 2
 * without.
 */
package com.welletra.daldenia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import de.daldenia.data.Teacher;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the teachers by name. A long press starts a multi-select action mode: edit works on
 * exactly one checked teacher, delete on any number. The list is rebuilt on every resume, so
 * changes made in EditTeacherActivity show up on return.
 */
public class TeachersActivity extends Activity {

	/**
	 * Opened in onCreate, which the lifecycle runs before onResume, so createList and delete
	 * always find it set.
	 */
	DatabaseHandler db;
	/**
	 * Checked teachers in the order they were checked. The action-mode callbacks fill and empty
	 * it, and edit and delete read it. onDestroyActionMode clears it, so it holds entries only
	 * while an action mode is open.
	 */
	List<Teacher> selectedTeachers = new ArrayList<Teacher>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_teachers);

		getActionBar().setDisplayHomeAsUpEnabled(true);

		db = new DatabaseHandler(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		createList();
	}

	/**
	 * Replaces the adapter and both listeners on every call, so the list shows the database as it
	 * is now.
	 */
	public void createList() {
		List<Teacher> teachers = new ArrayList<Teacher>();
		for (Teacher t : db.getAllTeachers()) {
			// The seeded teacher 1 with an empty name stands for "no teacher" and is not listed.
			if (!(t.getTeacherID() == 1 && "".equals(t.getName())))
				teachers.add(t);
		}

		final ListView teacherList = (ListView) findViewById(R.id.teachers);
		// Each row shows the teacher's toString() in the R.id.name view of teacher_item.
		teacherList.setAdapter(new ArrayAdapter<Teacher>(this, R.layout.teacher_item, R.id.name, teachers));

		// In this mode a long press checks a row and opens the action mode run by the listener
		// below. Plain taps still reach the item click listener.
		teacherList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
		teacherList.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {

			@Override
			public void onItemCheckedStateChanged(ActionMode mode, int position, long id,
					boolean checked) {
				Teacher currentListItem = (Teacher) teacherList.getItemAtPosition(position);

				if (checked)
					selectedTeachers.add(currentListItem);
				else
					selectedTeachers.remove(currentListItem);

				int listCount = selectedTeachers.size();
				// The count both chooses the plural form and fills its format argument, so 2
				// checked rows give the plural text filled with 2.
				mode.setTitle(getResources().getQuantityString(R.plurals.plural_selected_teachers, listCount, listCount));
				// Makes onPrepareActionMode run again, so edit's visibility follows the new count;
				// going from 1 to 2 checked rows hides edit.
				mode.invalidate();
			}

			@Override
			public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
				boolean status = false;
				switch (item.getItemId()) {
				case R.id.action_edit:
					// Edit is visible only when exactly one teacher is checked.
					showEditTeacher(selectedTeachers.get(0));
					mode.finish();
					status = true;
					break;
				case R.id.action_delete:
					// Before finish(), which clears selectedTeachers.
					delete(selectedTeachers);
					mode.finish();
					status = true;
					break;
				}
				// False for any other item leaves it to the framework.
				return status;
			}

			@Override
			public boolean onCreateActionMode(ActionMode mode, Menu menu) {
				MenuInflater inflater = mode.getMenuInflater();
				inflater.inflate(R.menu.teacher_context, menu);
				return true;
			}

			@Override
			public void onDestroyActionMode(ActionMode mode) {
				// Runs after finish() or a back press, so the next action mode starts with nothing
				// selected.
				selectedTeachers.clear();
			}

			@Override
			public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
				// With 0 or several teachers checked, edit is hidden and only delete remains.
				menu.findItem(R.id.action_edit).setVisible(selectedTeachers.size() == 1);
				menu.findItem(R.id.action_delete).setVisible(true);
				return true;
			}
		});

		teacherList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A short tap does nothing except point the user to the long press.
				Toast.makeText(getApplicationContext(), getString(R.string.long_tap_more_options), Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Deletes the given teachers one at a time and then rebuilds the list so their rows disappear.
	 * An empty list just rebuilds.
	 */
	public void delete(List<Teacher> list) {
		for (Teacher t : list)
			db.deleteTeacher(t);

		createList();
	}

	public void showEditTeacher(Teacher teacher) {
		Intent intent = new Intent(this, EditTeacherActivity.class);
		// Mode 1 sends the ID of the teacher to edit; showAddTeacher below sends mode 2 without an
		// ID.
		intent.putExtra("mode", 1);
		intent.putExtra("teacherID", teacher.getTeacherID());
		startActivity(intent);
	}

	public void showAddTeacher() {
		Intent intent = new Intent(this, EditTeacherActivity.class);
		intent.putExtra("mode", 2);
		startActivity(intent);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.teachers, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Goes up to the parent declared for this activity in the manifest, in the same task.
			NavUtils.navigateUpFromSameTask(this);
			return true;
		case R.id.action_addTeacher:
			showAddTeacher();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
