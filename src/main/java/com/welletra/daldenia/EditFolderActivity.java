package com.welletra.daldenia;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import de.daldenia.data.NoteFolder;

/**
 * Mode 1 adds a folder; mode 2 renames the folder with the extra folder_id.
 */
public class EditFolderActivity extends Activity {

	Context context;
	DatabaseHandler db;
	EditText mTitle;
	int mode;
	NoteFolder mFolder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.act_edit_folder);

		context = this;
		db = new DatabaseHandler(context);

		mTitle = (EditText) findViewById(R.id.title);

		mode = getIntent().getIntExtra("mode", 1);
		if (mode == 2) {
			mFolder = db.getNoteFolder(getIntent().getIntExtra("folder_id", 0));
			mTitle.setText(mFolder.getTitle());
		} else {
			setTitle(R.string.new_folder);
		}
	}

	private void save() {
		if (Global.isEmpty(mTitle)) {
			Toast.makeText(context, getString(R.string.field_required), Toast.LENGTH_SHORT).show();
			return;
		}

		String title = mTitle.getText().toString();
		if (mode == 2) {
			mFolder.setTitle(title);
			db.updateNoteFolder(mFolder);
		} else {
			db.addNoteFolder(new NoteFolder(title), true);
		}

		Global.sendReloadNotesFoldersBroadcast(context);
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
