/*
 * Sets up list navigation in the action bar and adds NotesFragment on a fresh start.
 * createFolderList reloads the folders, builds the titles with "all" first, installs a new
 * navigation adapter and selects the entry for NotesFragment.currentFolderID. It runs on every
 * resume, and on each RELOAD_NOTES_FOLDERS broadcast while the receiver is registered. The
 * add-note action passes the current folder to EditNoteActivity.
 */
package com.welletra.daldenia;

import android.app.ActionBar;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;

import de.daldenia.data.NoteFolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds NotesFragment. The action bar lists "all" (folder 0) and then every folder; choosing one
 * sends a RELOAD_NOTES broadcast with that folder, which NotesFragment follows.
 */
public class NotesActivity extends Activity {

	Context context;
	DatabaseHandler db;
	/**
	 * The navigation listener maps positions through this list, so it must match the titles from
	 * the latest createFolderList call.
	 */
	List<NoteFolder> folders = new ArrayList<NoteFolder>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.act_notes);

		context = this;
		db = new DatabaseHandler(context);

		ActionBar ab = getActionBar();
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setDisplayShowTitleEnabled(false);
		ab.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);

		// After recreation the fragment manager restores the fragment itself, so it is only added
		// on a fresh start.
		if (savedInstanceState == null)
			getFragmentManager().beginTransaction().replace(R.id.f_notes, new NotesFragment()).commit();
	}

	public void createFolderList() {
		folders = db.getAllNoteFolders();

		List<String> titles = new ArrayList<String>();
		titles.add(getString(R.string.all));
		// Stays 0, "all", when the current folder is 0 or is no longer in the list.
		int selected = 0;
		for (int i = 0; i < folders.size(); i++) {
			titles.add(folders.get(i).getTitle());
			if (folders.get(i).getFolderID() == NotesFragment.currentFolderID)
				selected = i + 1;
		}

		ActionBar ab = getActionBar();
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(ab.getThemedContext(),
				android.R.layout.simple_spinner_dropdown_item, titles);

		ab.setListNavigationCallbacks(adapter, new ActionBar.OnNavigationListener() {

			@Override
			public boolean onNavigationItemSelected(int itemPosition, long itemId) {
				// Position 0 is "all", so folder i sits at position i + 1.
				int folderID = 0;
				if (itemPosition > 0)
					folderID = folders.get(itemPosition - 1).getFolderID();

				Global.sendReloadNotesBroadcast(context, folderID);
				return true;
			}
		});
		ab.setSelectedNavigationItem(selected);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.notes, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			NavUtils.navigateUpFromSameTask(this);
			return true;
		case R.id.action_addNote:
			Intent addNote = new Intent(this, EditNoteActivity.class);
			// New notes start in the folder the list shows; 0 ("all") becomes "no folder" in
			// EditNoteActivity.
			addNote.putExtra(Global.ARG_FOLDER_ID, NotesFragment.currentFolderID);
			startActivity(addNote);
			return true;
		case R.id.action_manageFolders:
			startActivity(new Intent(this, ManageFoldersActivity.class));
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			createFolderList();
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Registered here and removed in onStop, so the folder list follows broadcasts only
		// between resume and stop.
		Global.registerBroadcast(this, mReceiver, new IntentFilter(Global.RELOAD_NOTES_FOLDERS));
		// Folders added, renamed or deleted in ManageFoldersActivity show up after returning.
		createFolderList();
	}

	@Override
	protected void onStop() {
		super.onStop();
		Global.unregisterBroadcast(this, mReceiver);
	}
}
