/*
 * Shows the notes of one folder, opening a note on tap and offering edit and delete through a
 * long-press action mode; without the plus version only the first FREE_LIMIT notes are listed,
 * along with an upgrade prompt. The folder comes from the static currentFolderID, which a
 * RELOAD_NOTES broadcast updates before createList reloads the rows from DatabaseHandler. Deleting
 * notes sends that same broadcast for the current folder, so the list refreshes through the
 * receiver. The receiver is registered in onCreateView and onResume and unregistered in onStop,
 * and onResume also rebuilds the list.
 */
package com.welletra.daldenia;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import de.daldenia.data.Note;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class NotesFragment extends Fragment {
	private ListView mItems;
	private DatabaseHandler db;
	private Context context;
	private List<Note> listEntries = new ArrayList<Note>();
	private List<Note> db_listEntries = new ArrayList<Note>();
	private TextView tv;
	private LinearLayout v;
	private BroadcastReceiver mReceiver;
	private List<Note> selectedNotes;
	/**
	 * Static, so every instance shares the chosen folder; 0 is both the starting value and the
	 * fallback when a broadcast carries no folder id.
	 */
	public static int currentFolderID = 0;
	private LinearLayout more_notes;
	
	public static String EXTRA_ID = "id";
	/**
	 * Number of notes shown without the plus version; the need_more_notes text also shows this
	 * number.
	 */
	public static final int FREE_LIMIT = 2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		db = new DatabaseHandler(getActivity());
		context = getActivity();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		v = (LinearLayout) inflater.inflate(R.layout.fragment_notes,
				container, false);
		mItems = (ListView) v.findViewById(R.id.notelist);
		tv = (TextView) v.findViewById(R.id.no_items);
		selectedNotes = new ArrayList<Note>();
		
		more_notes = (LinearLayout) v.findViewById(R.id.more_notes);
		
		Button upgrade_now = (Button) more_notes.findViewById(R.id.upgrade_now);
		TextView need_more_notes = (TextView) more_notes.findViewById(R.id.need_more_notes);
		
		upgrade_now.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getActivity(), UpgradeActivity.class);
		        startActivity(intent);
				
			}
		});
		
		// The more_notes string's placeholder is filled with FREE_LIMIT.
		need_more_notes.setText(String.format(context.getString(R.string.more_notes), FREE_LIMIT));
		
		
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// The broadcast's folder id becomes the current folder, or 0 if the extra is
				// absent, so a reload can also switch to another folder.
				Bundle extras = intent.getExtras();
				currentFolderID = extras.getInt(Global.ARG_FOLDER_ID, 0);
				createList(currentFolderID);
			}
		};

		Global.registerBroadcast(getActivity(), mReceiver, new IntentFilter(Global.RELOAD_NOTES));
		
		createList(currentFolderID);

		return v;
	}

	public void createList(final int folderID) {
		
		registerForContextMenu(mItems);
		
		// All three lists are emptied first; after a plus-version run listEntries and
		// db_listEntries are the same list object, so that list is emptied here as well.
		selectedNotes.clear();
		listEntries.clear();
		db_listEntries.clear();

		db_listEntries = db.getAllNotesInFolder(folderID);
		
		// The empty message depends on the full database result, not on the trimmed list.
		if (db_listEntries.size() == 0)
			tv.setVisibility(View.VISIBLE);
		else
			tv.setVisibility(View.GONE);
		
		// Keeps notes whose 1-based position is at most FREE_LIMIT: with five notes and a limit of
		// 2, i runs from 1 to 5 and only the first two are added; the upgrade panel is shown even
		// when no note was cut.
		if(!Global.mHasPlusVersion){
			int i = 1;
			for(Note n: db_listEntries){
				if(i <= FREE_LIMIT){
					listEntries.add(n);
					
				}
				i++;
			}
			more_notes.setVisibility(View.VISIBLE);
		}
		else{
			// The plus version shows every note from the database and hides the upgrade panel.
			listEntries = db_listEntries;
			more_notes.setVisibility(View.GONE);
		}

		ListAdapter adapter = new ListAdapter(context, R.layout.note_item,
				listEntries);

		mItems.setAdapter(adapter);
		mItems.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
		mItems.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {

			@Override
			public void onItemCheckedStateChanged(ActionMode mode, int position, long id,
					boolean checked) {
				// Checking a row adds its note and unchecking removes the first equal entry; the
				// title then shows the count, and invalidate makes onPrepareActionMode run again.
				Note currentListItem = (Note) mItems.getItemAtPosition(position);
				
				if(checked)
					selectedNotes.add(currentListItem);
				else
					selectedNotes.remove(currentListItem);
				
				int listCount = selectedNotes.size();
				mode.setTitle(getResources().getQuantityString(R.plurals.plural_selected_notes, listCount, listCount));
				mode.invalidate();

			}

			@Override
			public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
				boolean status = false;
				switch (item.getItemId()) {
				case R.id.action_edit:
					// Index 0 is valid because edit is only visible with exactly one selected
					// note, and it is read before finish() clears selectedNotes.
					showEditDialog(getActivity(), selectedNotes.get(0));
					mode.finish();
					
					status = true;
					break;
				case R.id.action_delete:
					// delete iterates selectedNotes before finish() empties it through
					// onDestroyActionMode.
					delete(selectedNotes);
					mode.finish();
					break;
				}
				return status;
			}

			@Override
			public boolean onCreateActionMode(ActionMode mode, Menu menu) {
				
				MenuInflater inflater = mode.getMenuInflater();
				inflater.inflate(R.menu.notes_context, menu);
				return true;
			}

			@Override
			public void onDestroyActionMode(ActionMode mode) {
				selectedNotes.clear();

			}

			@Override
			public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
				MenuItem edit = menu.findItem(R.id.action_edit);
				MenuItem delete = menu.findItem(R.id.action_delete);
				if(selectedNotes.size() == 1){
					edit.setVisible(true);
					delete.setVisible(true);
				}
				else{
					edit.setVisible(false);
					delete.setVisible(true);
				}
					
				
				return true;
			}
		});

		mItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Opens the tapped note in SingleNoteActivity, passing its id as note_id.
				Note n = (Note) parent.getItemAtPosition(position);

				Intent intent = new Intent(context, SingleNoteActivity.class); 
				intent.putExtra("note_id", n.getNoteID());
				startActivity(intent);

			}
		});
	}

	/**
	 * Fills a note_item row with the title, a content preview and the date, reusing convertView
	 * when one is passed.
	 */
	private class ListAdapter extends ArrayAdapter<Note> {

		private List<Note> items;

		public ListAdapter(Context context, int textViewResourceId,
				List<Note> items) {
			super(context, textViewResourceId, items);
			this.items=items;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View v = convertView;

			if (v == null) {

				LayoutInflater vi = (LayoutInflater) getActivity()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.note_item, null);

			}

			Note item = items.get(position);

			if (item != null) {

				TextView title = (TextView) v.findViewById(R.id.title);
				TextView desc = (TextView) v.findViewById(R.id.desc);
				TextView date = (TextView) v.findViewById(R.id.date);

				if (title != null) {

					String itemTitle = item.getTitle();

					title.setText(itemTitle);
				}
				if (desc != null) {

					String itemDesc = item.getContent();
					// Content longer than 300 characters is cut to its first 300 plus an ellipsis,
					// so 450 characters become 303; 300 or fewer stay whole.
					if(itemDesc.length()>300){
						itemDesc = itemDesc.substring(0, 300)+"...";
					}
					
					desc.setText(itemDesc);
				}
				if (date != null) {
					long timestamp = item.getDate();
					
					date.setText(toDate(timestamp));
				}

			}

			return v;
		}
		
		@SuppressLint("SimpleDateFormat")
		private String toDate(long timestamp){
			// Stored timestamps are seconds, multiplied by 1000 for Date's milliseconds; the
			// output is day.month.year without zero padding, and one is added to Calendar's
			// 0-based month, so month index 2 prints as 3.
			Date date = new Date(timestamp*1000);
	        Calendar cal = GregorianCalendar.getInstance();
	        cal.setTime(date);
	        cal.setFirstDayOfWeek(Calendar.MONDAY);
	        
	        return Integer.toString(cal.get(Calendar.DATE)) + "." + Integer.toString(cal.get(Calendar.MONTH)+1)+ "." + Integer.toString(cal.get(Calendar.YEAR));
			
		}

	}
	
	/**
	 * Static and given a context so it can start EditNoteActivity, passing the id under noteID and
	 * mode 1.
	 */
	private static void showEditDialog(Context context, Note note){
	
		
		Intent i = new Intent(context, EditNoteActivity.class);
		
		i.putExtra("noteID", note.getNoteID());
		i.putExtra("mode", 1);
					
		context.startActivity(i);
	}
	
	/**
	 * After each note is deleted, the broadcast reaches this fragment's own receiver, which
	 * reloads the current folder.
	 */
	private void delete(List<Note> list){
		for(Note n: list)
			db.deleteNote(n);

		Global.sendReloadNotesBroadcast(getActivity(), currentFolderID);
	}

	@Override
	public void onStop() {
		super.onStop();
		Global.unregisterBroadcast(getActivity(), mReceiver);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registering again and rebuilding on resume picks up changes made while the fragment was
		// stopped, because broadcasts are not received after onStop.
		Global.registerBroadcast(getActivity(), mReceiver, new IntentFilter(Global.RELOAD_NOTES));
		createList(currentFolderID);
		

	}

}
