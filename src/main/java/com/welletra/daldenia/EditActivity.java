package com.welletra.daldenia;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuItem;

/**
 * The edit screens' action bar: Save (actionbar_done) calls save(), Cancel (actionbar_cancel)
 * closes the screen.
 */
public abstract class EditActivity extends Activity {

	protected abstract void save();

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
