/*
 * Lists the stored note folders, lets the user long-press to select several and then edit one or
 * delete them, and opens an editor screen to add a folder. createList reads every folder from
 * DatabaseHandler, builds a new adapter and attaches fresh listeners. It runs on create, on every
 * resume, after a delete and whenever a RELOAD_NOTES_FOLDERS broadcast arrives. The action-mode
 * callbacks share selectedFolders, which fills as rows are checked and empties when the mode ends.
 * changeColor tints the action bar from the saved color preference and cross-fades from the
 * previous background when one exists.
 */
package com.welletra.daldenia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.NavUtils;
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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import de.daldenia.data.NoteFolder;

import java.util.ArrayList;
import java.util.List;

public class ManageFoldersActivity extends Activity{
	
Context context;
SharedPreferences prefs;	
DatabaseHandler db;
/**
 * Folders checked in the current action mode, in the order they were checked; emptied in
 * onDestroyActionMode so each new selection starts from nothing.
 */
List<NoteFolder> selectedFolders = new ArrayList<NoteFolder>();
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.act_manage_folders);
        
        getActionBar().setDisplayHomeAsUpEnabled(true);
        
        context = this;
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        
        db = new DatabaseHandler(context);

        // The saved color, or Global.defaultColor if none is stored, is applied once here;
        // oldBackground is still null, so changeColor sets the background without a fade.
        currentColor = prefs.getInt(Global.COLOR_KEY, Global.defaultColor);
        changeColor(currentColor, currentColor);
        
        
        
        createList();
        
        // Reloads the list when another screen broadcasts RELOAD_NOTES_FOLDERS; onStop unregisters
        // this receiver.
        Global.registerBroadcast(this, mReceiver, new IntentFilter(Global.RELOAD_NOTES_FOLDERS));
	}
	
	/**
	 * Reads every folder again and builds a new adapter over them, then attaches the multi-choice
	 * and click listeners to the list view.
	 */
	public void createList(){
		
		List<NoteFolder> folders = db.getAllNoteFolders();
    	
    	final ListView folderList = (ListView) findViewById(R.id.folders);
    	
    	ListAdapter adapter = new ListAdapter(this, R.layout.folder_item, folders);
    		        
    	folderList.setAdapter(adapter);
    	
    	folderList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
    	folderList.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {

			@Override
			public void onItemCheckedStateChanged(ActionMode mode, int position, long id,
					boolean checked) {
				NoteFolder currentListItem = (NoteFolder) folderList.getItemAtPosition(position);
				
				// A checked row adds its folder and an unchecked row removes the first equal
				// entry, so the list follows the checked rows; with two rows checked the title is
				// the plural string filled with 2, and invalidate makes onPrepareActionMode run
				// again.
				if(checked)
					selectedFolders.add(currentListItem);
				else
					selectedFolders.remove(currentListItem);
				
				int listCount = selectedFolders.size();
				mode.setTitle(getResources().getQuantityString(R.plurals.plural_selected_folders, listCount, listCount));
				mode.invalidate();

			}

			@Override
			public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
				boolean status = false;
				switch (item.getItemId()) {
				case R.id.action_edit:
					// Edit is only visible with exactly one selection, so index 0 is that folder;
					// it is read before mode.finish() because finishing clears selectedFolders.
					showEditFolder(selectedFolders.get(0));
					mode.finish();
					
					status = true;
					break;
				case R.id.action_delete:
					// delete walks selectedFolders before finish() triggers onDestroyActionMode,
					// which empties the same list.
					delete(selectedFolders);
					mode.finish();
					break;
				}
				return status;
			}

			@Override
			public boolean onCreateActionMode(ActionMode mode, Menu menu) {
				
				MenuInflater inflater = mode.getMenuInflater();
				inflater.inflate(R.menu.folder_context, menu);
				return true;
			}

			@Override
			public void onDestroyActionMode(ActionMode mode) {
				selectedFolders.clear();

			}

			@Override
			public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
				MenuItem edit = menu.findItem(R.id.action_edit);
				MenuItem delete = menu.findItem(R.id.action_delete);
				// Delete works on any number of selected folders, but editing needs exactly one,
				// so edit is hidden for two or more.
				if(selectedFolders.size() == 1){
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
    	
    	folderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// A plain tap only shows a hint; edit and delete are reached through a long press
				// that starts the action mode.
				Toast.makeText(getApplicationContext(), getString(R.string.long_tap_more_options), Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * Renders each folder as a folder_item row with only its title filled in, reusing convertView
	 * when one is passed instead of inflating a new row.
	 */
	private class ListAdapter extends ArrayAdapter<NoteFolder> {

		private List<NoteFolder> items;

		public ListAdapter(Context context, int textViewResourceId,
				List<NoteFolder> items) {
			super(context, textViewResourceId, items);
			this.items = items;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View v = convertView;

			if (v == null) {

				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.folder_item, null);

			}

			NoteFolder item = items.get(position);

			// A null entry or a layout without a title view leaves the row as inflated or passed
			// in.
			if (item != null) {

				TextView title = (TextView) v.findViewById(R.id.title);

				if (title != null) {

					String itemTitle = item.getTitle();

					title.setText(itemTitle);
				}

			}

			return v;
		}

	}
	
	/**
	 * Deletes each given folder through deleteNoteFolderKeepNotes, then rebuilds the list from the
	 * database so the removed rows disappear.
	 */
	public void delete(List<NoteFolder> list){
		for(NoteFolder folder: list)
			db.deleteNoteFolderKeepNotes(folder);
		
		createList();
	}
	
	/**
	 * Opens EditFolderActivity with the folder's id and mode 2; showAddFolder below sends mode 1
	 * and no id.
	 */
	public void showEditFolder(NoteFolder folder){
		Intent intent = new Intent(this, EditFolderActivity.class);
		intent.putExtra("folder_id", folder.getFolderID());
		intent.putExtra("mode", 2);
		startActivity(intent);
	}
	
	public void showAddFolder() {
		Intent intent = new Intent(this, EditFolderActivity.class);
		intent.putExtra("mode", 1);
        startActivity(intent);
    }
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.folders, menu);

		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean status = false;

		switch (item.getItemId()) {
		case android.R.id.home:
			
			// The Up button goes to the parent activity declared for this one rather than only
			// finishing.
			NavUtils.navigateUpFromSameTask(this);
			status = true;
			break;
		case R.id.action_addFolder:
			showAddFolder();
			status = true;
			break;
		default:

			status = super.onOptionsItemSelected(item);
		}

		return status;
	}
	
	// ///// CHANGE COLOR
	private final Handler handler = new Handler();
	private int currentColor;
	private Drawable oldBackground;

	@SuppressLint("NewApi")
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		
		Global.registerBroadcast(this, mReceiver, new IntentFilter(Global.RELOAD_NOTES_FOLDERS));
	}

	@SuppressLint({ "NewApi", "InlinedApi" })
	@Override
	protected void onResume() {
		super.onResume();
		
		// Rebuilding on every resume picks up folders added or renamed in EditFolderActivity while
		// this screen was in the background.
		createList();
	}

	/**
	 * This method will fade between the current and new color.
	 */
	@SuppressLint("NewApi")
	private void changeColor(int newColor, int indColor) {

			// Change action bar background color,
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// Change action bar color
			Drawable colorDrawable = new ColorDrawable(newColor);
			// The bar background is the new color with the actionbar_bottom drawable layered on
			// top, as layers draw in array order.
			Drawable bottomDrawable = getResources().getDrawable(R.drawable.actionbar_bottom);
			LayerDrawable returnDrawable = new LayerDrawable(new Drawable[] { colorDrawable, bottomDrawable });
			// The first call sets the layered drawable directly; later calls cross-fade from the
			// previous background, and startTransition(200) runs that fade over 200 ms.
			if (oldBackground == null) {

				// set initial background
				if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
					// Below API 17 the drawable is attached to drawableCallback instead of the
					// action bar, so the bar receives it through invalidateDrawable.
					returnDrawable.setCallback(drawableCallback);
				} else {
					getActionBar().setBackgroundDrawable(returnDrawable);
				}

			} else {

				TransitionDrawable td = new TransitionDrawable(new Drawable[] { oldBackground, returnDrawable });
				// below API 17 the drawable is applied through drawableCallback
				if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
					td.setCallback(drawableCallback);
				} else {
					getActionBar().setBackgroundDrawable(td);
				}
				td.startTransition(200);

			}

			// Kept as the starting layer for the next color change.
			oldBackground = returnDrawable;

			// Change action bar title
			getActionBar().setDisplayShowTitleEnabled(false);
			getActionBar().setDisplayShowTitleEnabled(true);
		}

		currentColor = newColor;

	}

	/**
	 * Lets a drawable that is attached only by callback animate: each invalidation sets it again
	 * as the action bar background, and frame scheduling runs on handler, which is what advances a
	 * TransitionDrawable fade on versions below API 17.
	 */
	private Drawable.Callback drawableCallback = new Drawable.Callback() {
		@Override
		public void invalidateDrawable(Drawable who) {
			getActionBar().setBackgroundDrawable(who);
		}

		@Override
		public void scheduleDrawable(Drawable who, Runnable what, long when) {
			// The when value is an uptime timestamp, which is the time base Handler.postAtTime
			// expects.
			handler.postAtTime(what, when);
		}

		@Override
		public void unscheduleDrawable(Drawable who, Runnable what) {
			handler.removeCallbacks(what);
		}
	};
	
	/**
	 * Refreshes the folder list whenever a RELOAD_NOTES_FOLDERS broadcast reaches this activity
	 * while it is registered.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			System.out.println("GOT RELOAD FOLDERS");
			
			createList();
		}
	};
	@Override
	public void onStop() {
		super.onStop();
		
		// Pairs with the registration in onCreate and onRestart.
		Global.unregisterBroadcast(this, mReceiver);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Registers again after onStop so a restarted activity keeps receiving reload broadcasts.
		Global.registerBroadcast(this, mReceiver, new IntentFilter(Global.RELOAD_NOTES_FOLDERS));
	}

}
