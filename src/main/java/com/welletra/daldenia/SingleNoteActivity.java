/*
 * Displays one note, chosen by the ID in the launch intent, as title, content and a day.month.year
 * date, and reloads it from DatabaseHandler on resume and whenever a Global.RELOAD_NOTES broadcast
 * arrives. The edit menu item hands the note's ID to EditNoteActivity.
 */
package com.welletra.daldenia;

import android.app.ActionBar;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ScrollView;
import android.widget.TextView;

import de.daldenia.data.Note;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class SingleNoteActivity extends Activity{
	private DatabaseHandler db; 
	
	TextView mContent;
	TextView mDate;
	
	int noteID;
	
	private Note mNote;
	
	public static final String ARG_NOTE_ID = "note_id";
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.act_single_note);
		
		ScrollView root = (ScrollView)findViewById(R.id.note_root);
		root.setBackgroundColor(Color.WHITE);
		
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
		
		db = new DatabaseHandler(this);
		
		Intent thisIntent = getIntent();
		// getExtras() must be non-null, so this activity has to be started with an intent that
		// carries ARG_NOTE_ID.
		noteID = thisIntent.getExtras().getInt(ARG_NOTE_ID);
		
		mContent = (TextView) findViewById(R.id.content);
		mDate = (TextView) findViewById(R.id.date);
		setContents();
		
		Global.registerBroadcast(this, mReceiver, new IntentFilter(Global.RELOAD_NOTES));
	}
	
	public void setContents(){	
		mNote = db.getNote(noteID);
		
		Calendar cal = GregorianCalendar.getInstance();
		// The stored date is in seconds; the long literal keeps the product from overflowing int,
		// for example 1,700,000,000 × 1000.
		cal.setTimeInMillis(mNote.getDate() * 1000L);
		// Calendar months start at zero, so MONTH is 2 for March and prints as 3; no zero padding
		// is added, so the 5th prints as "5".
		String noteDate = Integer.toString(cal.get(Calendar.DAY_OF_MONTH)) + 
				"." + 
				Integer.toString(cal.get(Calendar.MONTH)+1) + 
				"." + 
				Integer.toString(cal.get(Calendar.YEAR));
		
		mContent.setText(mNote.getContent());
		mDate.setText(noteDate);
			
		getActionBar().setTitle(mNote.getTitle());
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	        case android.R.id.home:
	            // app icon in action bar clicked; go home
	            NavUtils.navigateUpFromSameTask(this);
	            return true;
	        case R.id.action_editNote:
		    	showEditDialog();	
		    	return true;
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.single_note, menu);
		return true;
	}
	
	/**
	 * Refreshes the shown note whenever a reload broadcast arrives, so changes saved elsewhere
	 * appear without reopening the screen.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			System.out.println("GOT RELOAD SINGLE NOTE");
			setContents();
		}
	};
	
	@Override
    public void onStop() {
        super.onStop();
        // Stops receiving reloads while the activity is not visible; onResume registers the
        // receiver again and reloads the note to catch up.
        Global.unregisterBroadcast(this, mReceiver);
    }
	
	@Override
    public void onResume() {
        super.onResume();
        Global.registerBroadcast(this, mReceiver, new IntentFilter(Global.RELOAD_NOTES));	
        setContents();
    }
	
	private void showEditDialog(){
		final Intent intent = new Intent(this, EditNoteActivity.class);
		intent.putExtra("noteID", mNote.getNoteID());
		// Besides the note ID, the editor receives the mode value 1.
		intent.putExtra("mode", 1);
		startActivity(intent);
	}
}
