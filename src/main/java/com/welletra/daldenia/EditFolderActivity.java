/*
 * Loads the folder to rename, or starts blank for a new one. save rejects an empty title with a
 * toast, writes the folder through DatabaseHandler, and then sends the notes-folders reload
 * broadcast before closing.
 */
package com.welletra.daldenia;

import android.content.Context;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import de.daldenia.data.NoteFolder;

/**
 * Mode 1 adds a folder; mode 2 renames the folder with the extra folder_id.
 */
public class EditFolderActivity extends EditActivity {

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

		// Any mode other than 2, including a missing extra, adds a new folder.
		mode = getIntent().getIntExtra("mode", 1);
		if (mode == 2) {
			// A missing folder_id asks for folder 0.
			mFolder = db.getNoteFolder(getIntent().getIntExtra("folder_id", 0));
			mTitle.setText(mFolder.getTitle());
		} else {
			setTitle(R.string.new_folder);
		}
	}

	@Override
	protected void save() {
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
}
