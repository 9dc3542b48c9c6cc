/*
 * Runs the main timetable screen. It hosts a navigation drawer, a days pane, a week pane and, on
 * wide screens, an inline to-do pane, and it picks a phone or tablet layout from screen width and
 * orientation. The field ind selects timetable A when it is 1 and B otherwise; drawer clicks and
 * received broadcasts change it, and it is passed into every rebuilt fragment. The reload receiver
 * is registered in onCreate, onResume and onRestoreInstanceState and unregistered in onStop. Menu
 * actions open editors, run cloud sync in background tasks, or import and export one JSON file; a
 * successful sync or import restarts this activity so every pane reloads.
 */
package com.welletra.daldenia;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.welletra.iab.IabHelper;
import com.welletra.iab.IabResult;
import com.welletra.utils.SDHelper;

import de.daldenia.cloud.GXCommunicator;
import de.daldenia.cloud.MTTCommunicator;
import de.daldenia.data.EntireData;

import java.io.File;

public class Timetable extends FragmentActivity {

    public static final String TAG = "SKNW";
    private static final int UI_PHONE = 1;
    private static final int UI_TABLET = 2;
	/**
	 * Stays 0 until manageDisplay sets UI_PHONE or UI_TABLET. displayDays, displayWeek and
	 * displayTodo all branch on it, so with 0 they take neither branch.
	 */
	private int uiMode;
	
	public static final int MAX_DAY_COUNT = 6;
    
    ActionBar actionBar;
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private ActionBarDrawerToggle mDrawerToggle;

	private CharSequence mDrawerTitle;
    private CharSequence mTitle;
    private String[] mSections;
    
    /**
     * Once created, fDays is reused: restartDaysFragment only retargets its adapter. fWeek, by
     * contrast, is replaced with a new fragment every time.
     */
    private DaysFragment fDays;
	private WeekFragment fWeek;
    /**
     * Created lazily, and only in tablet mode. Once it is non-null the inline to-do pane is never
     * rebuilt.
     */
    private TodoFragment fToDo;
    
    public BroadcastReceiver reloadReceiver;
    /**
     * 1 means timetable A and any other value means timetable B, as restartDaysFragment shows. It
     * is not written in onSaveInstanceState, so a re-created activity starts again at 1.
     */
    private int ind = 1;
    

	/**
	 * These are compared with click positions in the list built from R.array.action_list, so that
	 * array must list lessons A, lessons B, to-do, teachers and notes in this order.
	 */
	private static final int DRAWER_LESSONS_A = 0;
	private static final int DRAWER_LESSONS_B = 1;
	private static final int DRAWER_TODO = 2;

	private static final int DRAWER_TEACHERS = 3;
	private static final int DRAWER_NOTES = 4;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_timetable);
		
		// Global.context is static, so it points at whichever Timetable instance was created most
		// recently.
		Global.context = this;
		Global.waitDialog = new ProgressDialog(this);
        
		actionBar = getActionBar();
		actionBar.setSubtitle(getString(R.string.timetable_A));
		actionBar.setIcon(getResources().getDrawable(R.drawable.ic_launcher_light));
		
        // Both titles start as the activity title; the drawer callbacks below show mDrawerTitle
        // while the drawer is open and mTitle once it closes.
        mTitle = mDrawerTitle = getTitle();
        
        mSections = getResources().getStringArray(R.array.action_list);
        
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.left_drawer);
        
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
        mDrawerList.setAdapter(new ArrayAdapter<String>(this, R.layout.drawer_list_item, mSections));
        mDrawerList.setOnItemClickListener(new DrawerItemClickListener());
        
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);
        
        // Each callback calls invalidateOptionsMenu, which rebuilds the menu through
        // onCreateOptionsMenu and so re-reads the login and purchase state.
        mDrawerToggle = new ActionBarDrawerToggle(
                this,                  /* host Activity */
                mDrawerLayout,         /* DrawerLayout object */
                R.drawable.ic_drawer,  /* nav drawer image to replace 'Up' caret */
                R.string.drawer_open,  /* "open drawer" description for accessibility */
                R.string.drawer_close  /* "close drawer" description for accessibility */
                ) {
            public void onDrawerClosed(View view) {
                getActionBar().setTitle(mTitle);
                invalidateOptionsMenu();
            }

            public void onDrawerOpened(View drawerView) {
                getActionBar().setTitle(mDrawerTitle);
                invalidateOptionsMenu();
            }
        };
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        
        // On re-creation the fragment manager restores the earlier fragments, but fDays stays
        // null, so the next restartDaysFragment call builds and commits a fresh days fragment.
        if (savedInstanceState == null) {
        	restartDaysFragment(ind);
        	restartWeekFragment(ind);
        }
        
        
        // This must run before displayTodo below, because it sets uiMode. Until then uiMode is
        // 0, which matches neither phone nor tablet.
        manageDisplay(getResources().getConfiguration());
        
        // Every received intent updates ind from ARG_IND, defaulting to 1, but only RELOAD_WEEK
        // rebuilds the week pane. The days pane and the subtitle keep the old timetable until
        // restartDaysFragment runs again.
        this.reloadReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				Log.d(TAG, "Received "+intent.getAction());
				Timetable.this.ind = intent.getIntExtra(Global.ARG_IND, 1);
				if (intent.getAction().equals(Global.RELOAD_WEEK))
					restartWeekFragment(Timetable.this.ind);
			}
		};
		
		this.registerReloadTimetable();
		
		// IAB
		Global.mHelper = new IabHelper(this, Global.PUBLIC_IAB_KEY);
		// Setup runs asynchronously. On failure, response code 3 is only logged and any other code
		// is passed to Global.complain. On success the inventory query goes to
		// Global.mGotInventoryListener, but only if Global.mHelper is still non-null when the
		// callback runs.
		Global.mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			 public void onIabSetupFinished(IabResult result) {
			 Log.d(TAG, "Setup finished.");
			 if (!result.isSuccess()) {		 
			 // Oh noes, there was a problem.
				 if (result.getResponse() == 3) {
					 Log.d(TAG+"-IAB", "Google Play unavailable.");
				 } else {
					 Global.complain("Problem occured initiating IAB: " + result);
				 }
			 
			 } else {
				 // Have we been disposed of in the meantime? If so, quit.
				 if (Global.mHelper != null) {
					 // IAB is fully set up. Now, let's get an inventory of stuff we own.
					 Global.mHelper.queryInventoryAsync(Global.mGotInventoryListener);
				 }
			 }
			 }  
		});
		
		// On tablets the to-do pane appears inline from the start; on phones it only opens as its
		// own activity from the drawer.
		if (uiMode == UI_TABLET) displayTodo();
		
		invalidateOptionsMenu();
	}
	
	/**
	 * Only RELOAD_WEEK is in the filter, so the receiver's action check always succeeds for
	 * intents delivered through this registration.
	 */
	public void registerReloadTimetable() {
		IntentFilter i = new IntentFilter();
		i.addAction(Global.RELOAD_WEEK);
		
		Global.registerBroadcast(this, reloadReceiver, i);
	}
	public void unregisterReloadTimetable() {
		Global.unregisterBroadcast(this, reloadReceiver);
	}
	
	/**
	 * Example: screenWidthDp below Global.MIN_WIDTH_TABLET in landscape gives phone mode and a
	 * full-screen week with the action bar hidden; in portrait it gives the days pane. At or above
	 * the threshold it sets tablet mode and leaves pane visibility untouched.
	 */
	public void manageDisplay(Configuration newConfig) {

		if (newConfig.screenWidthDp < Global.MIN_WIDTH_TABLET) {
			uiMode = UI_PHONE;
			if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				displayWeek();
			} else {
				displayDays();
			}
		} else {
			uiMode = UI_TABLET;
			Log.d(TAG, "Tablet-UI");
		}
		
	}

	/**
	 * In phone mode the days and week panes exclude each other and the action bar returns. In
	 * tablet mode this only makes the days pane visible and leaves the week pane as it is.
	 */
	public void displayDays() {
		if (uiMode == UI_PHONE) {
			getActionBar().show();
			findViewById(R.id.f_week).setVisibility(View.GONE);
		}
		findViewById(R.id.f_days).setVisibility(View.VISIBLE);
	}
	
	/**
	 * Phone mode hides the action bar and the days pane to give the week grid the whole screen.
	 */
	public void displayWeek() {
		if (uiMode == UI_PHONE) {
			getActionBar().hide();
			findViewById(R.id.f_days).setVisibility(View.GONE);
		}
		findViewById(R.id.f_week).setVisibility(View.VISIBLE);
	}
	
	public void displayTodo() {
		
		if (uiMode == UI_TABLET && fToDo == null) {
			fToDo = new TodoFragment();
			getSupportFragmentManager().beginTransaction().replace(R.id.f_todo, fToDo).commitAllowingStateLoss();
		}
		if (uiMode == UI_PHONE) {
			Intent t = new Intent (this, ToDoActivity.class);
			startActivity(t);
		}
		
	}
	
	/**
	 * Example: with ind 2 and an existing fDays, the subtitle becomes timetable_B, the adapter's
	 * ind is set to 2 and notifyDataSetChanged redraws the list without replacing the fragment. A
	 * new fragment receives ind through its arguments instead.
	 */
	public void restartDaysFragment(int ind) {
		if (ind == 1) {
			getActionBar().setSubtitle(getString(R.string.timetable_A));
		} else {
			getActionBar().setSubtitle(getString(R.string.timetable_B));
		}
		if (fDays != null ) {
			fDays.adapter.ind = ind;
			fDays.adapter.notifyDataSetChanged();
		} else {
			fDays = new DaysFragment();
        	Bundle argsDays = new Bundle();
        	argsDays.putInt(Global.ARG_IND, ind);
        	fDays.setArguments(argsDays);
        	
        	getSupportFragmentManager().beginTransaction().replace(R.id.f_days, fDays).commitAllowingStateLoss();
		}
	}
	/**
	 * commitAllowingStateLoss lets this run after state has been saved, for example from the
	 * broadcast receiver or onRestart, where commit would throw an IllegalStateException.
	 */
	public void restartWeekFragment(int ind) {
		fWeek = new WeekFragment();
    	Bundle argsWeek = new Bundle();
    	argsWeek.putInt(Global.ARG_IND, ind);
    	fWeek.setArguments(argsWeek);
    	
    	getSupportFragmentManager().beginTransaction().replace(R.id.f_week, fWeek).commitAllowingStateLoss();
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.timetable, menu);
		// The cloud items are visible only when the loggedIn flag in the USER preferences is true.
		// The upgrade item is hidden once Global.mHasPlusVersion is set.
		SharedPreferences accPrefs = this.getSharedPreferences("com.welletra.daldenia.USER", Context.MODE_PRIVATE);
		MenuItem toCloud = menu.findItem(R.id.action_toCloud);
		MenuItem fromCloud = menu.findItem(R.id.action_fromCloud);
		if (accPrefs.getBoolean("com.welletra.daldenia.loggedIn", false)) {
			toCloud.setVisible(true);
			fromCloud.setVisible(true);
		} else {
			toCloud.setVisible(false);
			fromCloud.setVisible(false);
		}
		if (Global.mHasPlusVersion) {
			MenuItem upgrade = menu.findItem(R.id.action_upgrade);
			upgrade.setVisible(false);
		}
		
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		

		
		return super.onPrepareOptionsMenu(menu);
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The drawer toggle consumes the home button first, so opening and closing the drawer
		// never reaches the switch below.
		if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
		Intent i;
		switch (item.getItemId()) {
		case R.id.action_addLesson:
			showNewLessonDialog();
			break;
		case R.id.action_addToDo:
			showNewTodoDialog();
			break;
		case R.id.action_toCloud:
			syncToCloud();
			break;
		case R.id.action_fromCloud:
			syncFromCloud();
			break;
		case R.id.action_import:
			importData();
			break;
		case R.id.action_export:
			exportData();
			break;
		case R.id.action_settings:
			Intent myIntent = new Intent(this, SettingsActivity.class);
			myIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			this.startActivity(myIntent);
			break;
		case R.id.action_upgrade:
			i = new Intent(this, UpgradeActivity.class);
			this.startActivity(i);
			break;
		}
		
		// Handled items still return the superclass result rather than true.
		return super.onOptionsItemSelected(item);
	}

	
	
	/**
	 * Lessons A and B set ind, close the drawer, bring the week pane forward on tablets and
	 * rebuild both panes. Teachers and notes start their activities without closing the drawer.
	 */
	private class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id) {
        	
        	if (position == DRAWER_LESSONS_A) {
        		ind = 1;
        		mDrawerLayout.closeDrawers();
        		if (uiMode == UI_TABLET) displayWeek();
        		restartDaysFragment(ind);
        		restartWeekFragment(ind);
        	} else if (position == DRAWER_LESSONS_B) {
        		ind = 2;
        		mDrawerLayout.closeDrawers();
        		if (uiMode == UI_TABLET) displayWeek();
        		restartDaysFragment(ind);
        		restartWeekFragment(ind);
        	} else if (position == DRAWER_TEACHERS) {
        		runActivity(TeachersActivity.class);
        	} else if (position == DRAWER_TODO) {
        		mDrawerLayout.closeDrawers();
        		displayTodo();
        	} else if (position == DRAWER_NOTES) {
        		runActivity(NotesActivity.class);
        	}
        		
        	
        	
        	
        }
    }
	
	/* CLOUD */
	
	public class GXCloudTask extends AsyncTask<Integer, Float, String> {
		
		/**
		 * The task shows its dialog on this context, and a successful run restarts the enclosing
		 * Timetable.
		 */
		Context context;
		private static final String OK = "ok";
		private static final String ERROR = "error";
		public static final int TO_CLOUD = 2;
		public static final int FROM_CLOUD = 1;
		
		ProgressDialog dialog;
		
		
		public GXCloudTask (Context c) {
			this.context = c;
		}
		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(this.context);
			// The maximum of 2 matches the progress scale that GXCommunicator reports through
			// updateProgress.
			dialog.setMax(2);
			dialog.setMessage(getString(R.string.loading));
			dialog.setIndeterminate(false);
			dialog.setCancelable(false);
			dialog.setProgress(0);
			dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			dialog.show();
			
		}
		
		/**
		 * params[0] equal to FROM_CLOUD downloads and TO_CLOUD uploads; any other value runs
		 * neither and still returns OK. Any exception from the communicator turns the result into
		 * ERROR.
		 */
		protected String doInBackground(Integer... params) {
			
			DatabaseHandler db = new DatabaseHandler(this.context);
			SharedPreferences prefs = this.context.getSharedPreferences("com.welletra.daldenia.USER", Context.MODE_PRIVATE);
			String s = ERROR;
			try {
			
				if (params[0] == FROM_CLOUD) {
					
					GXCommunicator.fromCloud(db, prefs, this);
					
				} else if (params[0] == TO_CLOUD) {
					
					GXCommunicator.toCloud(db, prefs, this);
				
				}
				s = OK;
				
			} catch (Exception e) {}
			
			return s;
		}
		
		/**
		 * The communicator calls this from the background thread; publishProgress hands the value
		 * to onProgressUpdate on the UI thread.
		 */
		public void updateProgress (float p) {
			publishProgress(p);
		}
		
		@Override
		protected void onProgressUpdate(Float... progress) {
			
			// Example: a reported 1.6 rounds to 2, which fills the dialog.
			dialog.setProgress(Math.round(progress[0]));
			
		}
		
		@Override
		protected void onPostExecute(String resp) {
			
			dialog.hide();
			dialog.dismiss();
			
			// On success the activity restarts itself without animation, so every pane reloads
			// from the synced database; on failure only a toast appears.
			if (resp == OK) {
				
				Intent i = new Intent (this.context, Timetable.class);
				i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION); 

				Timetable.this.startActivity(i);
				Timetable.this.finish();
				
			} else {
				
				toast(getString(R.string.sync_error));
				
			}
			
			
		}
		
		public void toast (String c) {
			Toast.makeText(this.context, c, Toast.LENGTH_SHORT).show();
		}
	
	}
	
	/**
	 * Follows the same flow as GXCloudTask, but routes the download or upload through
	 * MTTCommunicator.
	 */
	public class MTTCloudTask extends AsyncTask<Integer, Float, String> {
		
		Context context;
		private static final String OK = "ok";
		private static final String ERROR = "error";
		public static final int TO_CLOUD = 2;
		public static final int FROM_CLOUD = 1;
		
		ProgressDialog dialog;
		
		
		public MTTCloudTask (Context c) {
			this.context = c;
		}
		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(this.context);
			dialog.setMax(2);
			dialog.setMessage(getString(R.string.loading));
			dialog.setIndeterminate(false);
			dialog.setCancelable(false);
			dialog.setProgress(0);
			dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			dialog.show();
			
		}
		
		protected String doInBackground(Integer... params) {
			
			DatabaseHandler db = new DatabaseHandler(this.context);
			SharedPreferences prefs = this.context.getSharedPreferences("com.welletra.daldenia.USER", Context.MODE_PRIVATE);
			String s = ERROR;
			try {
			
				if (params[0] == FROM_CLOUD) {
					
					MTTCommunicator.fromCloud(db, prefs, this);
					
				} else if (params[0] == TO_CLOUD) {
					
					MTTCommunicator.toCloud(db, prefs, this);
				
				}
				s = OK;
				
			} catch (Exception e) {}
			
			return s;
		}
		
		public void updateProgress (float p) {
			publishProgress(p);
		}
		
		@Override
		protected void onProgressUpdate(Float... progress) {
			
			dialog.setProgress(Math.round(progress[0]));
			
		}
		
		@Override
		protected void onPostExecute(String resp) {
			
			dialog.hide();
			dialog.dismiss();
			
			if (resp == OK) {
				
				Intent i = new Intent (this.context, Timetable.class);
				i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION); 

				Timetable.this.startActivity(i);
				Timetable.this.finish();
				
			} else {
				
				toast(getString(R.string.sync_error));
				
			}
			
			
		}
		
		public void toast (String c) {
			Toast.makeText(this.context, c, Toast.LENGTH_SHORT).show();
		}
	
	}

	/**
	 * Example: with no stored accountType the default GX is read and the GX task runs. With MTT
	 * stored, the first check fails and the second reads MTT, so the MTT task runs. With any other
	 * stored value neither task starts and nothing is shown.
	 */
	private void syncFromCloud() {
		if (!Global.isConnected(this)) {
			toast(getString(R.string.sync_not_connected));
		} else {
			SharedPreferences prefs = this.getSharedPreferences("com.welletra.daldenia.USER", Context.MODE_PRIVATE);
			if (prefs.getString("com.welletra.daldenia.accountType", "GX").equals("GX")) {
				GXCloudTask task = new GXCloudTask(this);
				task.execute(GXCloudTask.FROM_CLOUD);
			} else if (prefs.getString("com.welletra.daldenia.accountType", "MTT").equals("MTT")) {
				MTTCloudTask task = new MTTCloudTask(this);
				task.execute(MTTCloudTask.FROM_CLOUD);
			}
			
		}
	
	}

	/**
	 * Chooses the task the same way as syncFromCloud, but with the upload direction.
	 */
	private void syncToCloud() {
		if (!Global.isConnected(this)) {
			toast(getString(R.string.sync_not_connected));
		} else {
			SharedPreferences prefs = this.getSharedPreferences("com.welletra.daldenia.USER", Context.MODE_PRIVATE);
			if (prefs.getString("com.welletra.daldenia.accountType", "GX").equals("GX")) {
				GXCloudTask task = new GXCloudTask(this);
				task.execute(GXCloudTask.TO_CLOUD);
			} else if (prefs.getString("com.welletra.daldenia.accountType", "MTT").equals("MTT")) {
				MTTCloudTask task = new MTTCloudTask(this);
				task.execute(MTTCloudTask.TO_CLOUD);
			}
			
		}
	
	}
	
	/**
	 * Passes the current timetable and the static DaysFragment.currentDay and currentMaxIndex, so
	 * the editor opens on the day that is showing.
	 */
	private void showNewLessonDialog() {
		
		
		Intent editIntent = new Intent(this, EditLessonActivity.class);
		editIntent.putExtra("mode", 2);
		editIntent.putExtra(Global.ARG_IND, ind);
		editIntent.putExtra(Global.ARG_DAY, DaysFragment.currentDay);
		editIntent.putExtra(Global.ARG_MAX_INDEX, DaysFragment.currentMaxIndex);
		this.startActivity(editIntent);
		
	}
	
	private void showNewTodoDialog() {
		Intent editIntent = new Intent(this, EditToDoActivity.class);
		editIntent.putExtra("mode", 2);
		this.startActivity(editIntent);
		
	}
	
	public void runActivity (Class<?> c) {
		Intent i = new Intent(this, c);
		startActivity(i);
	}
	
	/* DATA */
	
	private void exportData() {
		// Serializes the whole database through EntireData.toString and writes it to the same path
		// that importData reads.
		EntireData data = new EntireData(new DatabaseHandler(this));
		String entireData = data.toString();
		
		File daldeniaDir = new File(SDHelper.getSDPath()+"/Daldenia");
		// mkdir creates only the Daldenia folder itself, so the SD path above it must already
		// exist.
		daldeniaDir.mkdir();
		
		File exportFile = new File(SDHelper.getSDPath()+"/Daldenia/export.sknw.json");
		SDHelper.writeToFile(exportFile, entireData);
		
		toast(this.getString(R.string.success));
		
	}
	
	/**
	 * Reads the file written by exportData, parses it with newInstanceByJSON_GX and loads it into
	 * the database on the UI thread, then restarts this activity so the panes show the imported
	 * data.
	 */
	private void importData() {
		
		File importFile = new File(SDHelper.getSDPath()+"/Daldenia/export.sknw.json");
		if (importFile.exists()) {
			
			ProgressDialog dialog = new ProgressDialog(this);
			dialog.setTitle(null);
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setMessage(getString(R.string.loading));
			dialog.show();
			String content = SDHelper.readFromFile(importFile);
			EntireData data = EntireData.newInstanceByJSON_GX(content);
			DatabaseHandler db = new DatabaseHandler(this);
			data.transferToDB(db);

			toast(this.getString(R.string.success));

			dialog.hide();
			dialog.dismiss();
			// Starts a new instance of this class and finishes the current one, the same restart
			// pattern the sync tasks use.
			Intent i = new Intent(this, getClass());
			startActivity(i);
			this.finish();
			
		} else {
			toast(this.getString(R.string.import_no_file));
		}
	}
	
	private void toast(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Storing mTitle here lets onDrawerClosed restore this title rather than the one set in
	 * onCreate.
	 */
	@Override
    public void setTitle(CharSequence title) {
        mTitle = title;
        getActionBar().setTitle(mTitle);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle.syncState();
    }

    /**
     * Re-runs the phone or tablet choice, so a rotation on a phone swaps between the days and week
     * panes.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggle
        mDrawerToggle.onConfigurationChanged(newConfig);
        manageDisplay(newConfig);
    }

	@Override
	protected void onSaveInstanceState(Bundle outState) {

		super.onSaveInstanceState(outState);
	}

	/**
	 * After this the receiver is unregistered, which is why onRestart rebuilds the week pane.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		this.unregisterReloadTimetable();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// RELOAD_WEEK sent while this activity was stopped was missed, so the week pane is rebuilt.
		restartWeekFragment(ind);
	}

	/**
	 * Re-registers the receiver each time the activity returns to the foreground, matching the
	 * unregister in onStop.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		
		this.registerReloadTimetable();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		this.registerReloadTimetable();
	}

	
}
