package com.welletra.daldenia;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.NavUtils;
import android.view.Menu;
import android.view.MenuItem;

/**
 * Holds TodoFragment on phones; on tablets the fragment sits in Timetable's to-do pane instead.
 */
public class ToDoActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_todo);

		getActionBar().setDisplayHomeAsUpEnabled(true);

		// After recreation the fragment manager restores the fragment itself.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().replace(R.id.todobase, new TodoFragment()).commit();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.todo, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			NavUtils.navigateUpFromSameTask(this);
			return true;
		case R.id.action_addToDo:
			Intent editIntent = new Intent(this, EditToDoActivity.class);
			// Starts EditToDoActivity with mode 2 and no ID, the same pattern TeachersActivity
			// uses for adding a teacher.
			editIntent.putExtra("mode", 2);
			startActivity(editIntent);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
