/*
 * Fills the title, content and folder spinner from a stored note or from the extras. On save it
 * turns the spinner position back into a folder id and writes the note. Both paths take the date
 * from Global.getTimestamp at save time.
 */
package com.welletra.daldenia;

import android.content.Context;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import de.daldenia.data.Note;
import de.daldenia.data.NoteFolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Mode 1 edits the note with the extra noteID; otherwise a new note is written, in the folder
 * given by the extra folderID. Saving stamps the note with the current time in seconds.
 */
public class EditNoteActivity extends EditActivity {

	Context context;
	DatabaseHandler db;
	EditText mTitle;
	EditText mContent;
	Spinner mFolders;
	List<NoteFolder> folders;
	int mode;
	Note mNote;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.act_edit_note);

		context = this;
		db = new DatabaseHandler(context);

		mTitle = (EditText) findViewById(R.id.title);
		mContent = (EditText) findViewById(R.id.desc);
		mFolders = (Spinner) findViewById(R.id.folders);

		// Position 0 is "no folder", so folder i sits at position i + 1.
		folders = db.getAllNoteFolders();
		List<String> titles = new ArrayList<String>();
		titles.add(getString(R.string.no_folder));
		for (NoteFolder f : folders)
			titles.add(f.getTitle());

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, titles);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mFolders.setAdapter(adapter);

		// Any mode other than 1, including a missing extra, creates a note.
		mode = getIntent().getIntExtra("mode", 0);
		int folderID;
		if (mode == 1) {
			mNote = db.getNote(getIntent().getIntExtra("noteID", 0));
			mTitle.setText(mNote.getTitle());
			mContent.setText(mNote.getContent());
			folderID = mNote.getFolderID();
			setTitle(R.string.edit_note);
		} else {
			folderID = getIntent().getIntExtra(Global.ARG_FOLDER_ID, 0);
			setTitle(R.string.new_note);
		}

		// When no folder matches, as for folder 0 or a folder no longer in the list, the spinner
		// stays on position 0, "no folder".
		for (int i = 0; i < folders.size(); i++) {
			if (folders.get(i).getFolderID() == folderID)
				mFolders.setSelection(i + 1);
		}
	}

	@Override
	protected void save() {
		if (Global.isEmpty(mTitle)) {
			Toast.makeText(context, getString(R.string.field_required), Toast.LENGTH_SHORT).show();
			return;
		}

		String title = mTitle.getText().toString();
		String content = mContent.getText().toString();
		int position = mFolders.getSelectedItemPosition();
		// Position 0 and no selection (-1) both store folder 0.
		int folderID = (position > 0 ? folders.get(position - 1).getFolderID() : 0);
		int date = (int) Global.getTimestamp();

		if (mode == 1) {
			mNote.setTitle(title);
			mNote.setContent(content);
			mNote.setFolderID(folderID);
			mNote.setDate(date);
			db.updateNote(mNote);
		} else {
			db.addNote(new Note(title, content, date, folderID), true);
		}

		// The notes list stays on the folder it shows.
		Global.sendReloadNotesBroadcast(context, NotesFragment.currentFolderID);
		finish();
	}
}
