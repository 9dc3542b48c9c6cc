/*
 * Shows the app's settings screen and tints its action bar with the saved color. The activity
 * hosts a preference fragment built from the preferences XML, then reads the color stored under
 * Global.COLOR_KEY. The fragment trims the sync category to fit the stored account type and login
 * state. It routes clicks on the sync, design, days and about entries to other activities or to a
 * dialog, and saves day choices to the default shared preferences. changeColor keeps the last
 * background in a field so that a later call can crossfade from it.
 */
package com.welletra.daldenia;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.DialogPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;

import com.androidquery.AQuery;

import de.daldenia.cloud.GXAccount;
import de.daldenia.cloud.MTTAccount;

public class SettingsActivity extends PreferenceActivity{
	AQuery aq;
	Context context;
	SharedPreferences prefs;
	
	/**
	 * Runs the Runnables that a drawable schedules through drawableCallback; it belongs to the
	 * thread that created the activity.
	 */
	private final Handler handler = new Handler();
	private int currentColor;
	/**
	 * The last LayerDrawable applied by changeColor, or null before the first call; a non-null
	 * value makes the next call animate from it.
	 */
	private Drawable oldBackground;
	
	public static final String PREF_STORAGE = "com.welletra.daldenia";
	public static final String PREF_USER = PREF_STORAGE + ".USER";
	
	/**
	 * Six day keys, one boolean each in the default shared preferences, where true means the day
	 * is shown; openDaysChooser indexes them in step with the days string array.
	 */
	public static final String PREF_SHOW_DAY[] = {"MON", "TUE", "WED", "THU", "FRI", "SAT"};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		aq = new AQuery(this);
		context = this;
		
		// Puts the preferences fragment in place of the whole content view, so the screen needs no
		// layout of its own.
		getFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment()).commit();
		
		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		currentColor = prefs.getInt(Global.COLOR_KEY, Global.defaultColor);
		
		// Passing the saved color as both arguments applies it without a visible change;
		// oldBackground is still null here, so no transition runs.
		changeColor(currentColor, currentColor);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	        case android.R.id.home:
	            // app icon in action bar clicked; go home
	            NavUtils.navigateUpFromSameTask(this);
	            return true;
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	}
	
	/**
	 * Builds the preference list from R.xml.preferences, removes or wires sync entries according
	 * to the account state, and owns the hide-days dialog whose checked states live in
	 * daysChecked.
	 */
	public static class SettingsFragment extends PreferenceFragment {
		Context context;
		CharSequence[] days;
		/**
		 * Holds one checked flag per entry in days; a checked entry means the day is hidden, the
		 * inverse of the stored value.
		 */
		boolean[] daysChecked;
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

		    addPreferencesFromResource(R.xml.preferences);
		    
		    days = getResources().getStringArray(R.array.days);
		    daysChecked = new boolean[days.length];
		    
		    context = getActivity();
		    
		    // Account data lives in its own private preferences file. A
		    // missing type counts as GX. Any type other than GX or MTT leaves the sync category as
		    // inflated.
		    SharedPreferences accPrefs = context.getSharedPreferences(PREF_USER, Context.MODE_PRIVATE);
		    String accountType = accPrefs.getString("com.welletra.daldenia.accountType", "GX");
		    
		    if(accountType.equals("GX")){
		    	try{
		    		PreferenceCategory syncCat = (PreferenceCategory)findPreference("pref_key_sync");
		    		// When logged in, the connect buttons are removed and the disabled accountName
		    		// entry shows the stored user name under the account type's label.
		    		if(GXAccount.userLoggedInWithoutCheck(context, accPrefs)){
		    			Preference connectGX = findPreference("connectGX");
		    			Preference connectMTT = findPreference("connectMTT");
		    			syncCat.removePreference(connectGX);
		    			syncCat.removePreference(connectMTT);
		    			
		    			Preference accountName = findPreference("accountName");
		    			accountName.setTitle(accPrefs.getString("com.welletra.daldenia.GX.username", "Chuck Norris"));
		    			accountName.setSummary(getString(R.string.GXAccount));
		    			accountName.setEnabled(false);
		    		}else{
		    			//User not logged in, show Login-Buttons
		    			Preference accountName = findPreference("accountName");
		    			DialogPreference logout = (DialogPreference)findPreference("logout");
		    			
		    			// When logged out, logout and accountName are removed, so only the two
		    			// connect entries stay and each opens its own login activity.
		    			syncCat.removePreference(logout);
		    			syncCat.removePreference(accountName);
		    			
		    			Preference connectGX = findPreference("connectGX");
		    			connectGX.setOnPreferenceClickListener(new OnPreferenceClickListener(){

							@Override
							public boolean onPreferenceClick(Preference preference) {
								Intent intent = new Intent(context, GXAccountActivity.class);
								startActivity(intent);
								// Returning false reports the click as unhandled, so the
								// preference's default click handling still runs after the
								// activity starts.
								return false;
							}
		    				
		    			});
		    			Preference connectMTT = findPreference("connectMTT");
		    			connectMTT.setOnPreferenceClickListener(new OnPreferenceClickListener(){

							@Override
							public boolean onPreferenceClick(Preference preference) {
								Intent intent = new Intent(context, MTTAccountActivity.class);
								startActivity(intent);
								return false;
							}
		    				
		    			});
		    		}
		    		
		    		
		    	}catch(Exception e){
		    		// Any failure, such as a key missing from the XML, is only printed, and the
		    		// sync category keeps whatever removals were done before it.
		    		e.printStackTrace();
		    	}
		    	
		    }else if(accountType.equals("MTT")){
		    	try{
		    		PreferenceCategory syncCat = (PreferenceCategory)findPreference("pref_key_sync");
		    		if(MTTAccount.userLoggedInWithoutCheck(context, accPrefs)){
		    			Preference connectGX = findPreference("connectGX");
		    			Preference connectMTT = findPreference("connectMTT");
		    			syncCat.removePreference(connectGX);
		    			syncCat.removePreference(connectMTT);
		    			
		    			Preference accountName = findPreference("accountName");
		    			accountName.setTitle(accPrefs.getString("com.welletra.daldenia.MTT.username", "Chuck Norris"));
		    			accountName.setSummary(getString(R.string.MTTAccount));
		    			accountName.setEnabled(false);
		    		}else{
		    			//User not logged in, show Login-Buttons
		    			Preference accountName = findPreference("accountName");
		    			DialogPreference logout = (DialogPreference)findPreference("logout");
		    			
		    			syncCat.removePreference(logout);
		    			syncCat.removePreference(accountName);
		    			
		    			Preference connectGX = findPreference("connectGX");
		    			connectGX.setOnPreferenceClickListener(new OnPreferenceClickListener(){

							@Override
							public boolean onPreferenceClick(Preference preference) {
								Intent intent = new Intent(context, GXAccountActivity.class);
								startActivity(intent);
								return false;
							}
		    				
		    			});
		    			Preference connectMTT = findPreference("connectMTT");
		    			connectMTT.setOnPreferenceClickListener(new OnPreferenceClickListener(){

							@Override
							public boolean onPreferenceClick(Preference preference) {
								Intent intent = new Intent(context, MTTAccountActivity.class);
								startActivity(intent);
								return false;
							}
		    				
		    			});
		    		}
		    		
		    		
		    	}catch(Exception e){
		    		e.printStackTrace();
		    	}
		    }
		    
		    final Preference designPrefs = findPreference("pref_key_design");
		    designPrefs.setOnPreferenceClickListener(new OnPreferenceClickListener(){

				@Override
				public boolean onPreferenceClick(Preference preference) {
					Intent intent;
					
					// Without the plus version the design entry opens the upgrade screen instead
					// of the design screen.
					if(Global.mHasPlusVersion){
						intent = new Intent(context, DesignActivity.class);
					}else{
						intent = new Intent(context, UpgradeActivity.class);
					}
					
					startActivity(intent);
					return false;
				}
		    	
		    });
		    
		    Preference hideDays = findPreference("pref_key_days");
		    hideDays.setOnPreferenceClickListener(new OnPreferenceClickListener(){

				@Override
				public boolean onPreferenceClick(Preference preference) {
					openDaysChooser();
					return false;
				}
				
		    });
		    
		    
		    Preference about = findPreference("pref_key_about");
		    about.setOnPreferenceClickListener(new OnPreferenceClickListener(){

				@Override
				public boolean onPreferenceClick(Preference preference) {
					startActivity(new Intent(context, AboutActivity.class));
					return false;
				}
		    	
		    });
		}
		
		/**
		 * Loads the six stored show flags into daysChecked, opens a multi-choice dialog over days,
		 * and writes the flags back only when OK is pressed.
		 */
		final void openDaysChooser(){
			final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
			
			for(int i = 0; i <= 5; i++){
				boolean showDay = prefs.getBoolean(PREF_SHOW_DAY[i], true);	
				// The dialog asks which days to hide, so each stored value is inverted: MON stored
				// as true (shown) opens unchecked.
				daysChecked[i] = !showDay;
			}
			
			
			// The dialog updates the daysChecked array in place as items are toggled, so the empty
			// item listener is enough and OK reads the array directly; Cancel writes nothing, and
			// the in-memory flags are reloaded from preferences on the next open.
			Builder daysBuilder = new AlertDialog.Builder(getActivity())
				.setTitle(getString(R.string.pref_hide_days))
				.setPositiveButton("OK", new DialogInterface.OnClickListener(){
	
					@Override
					public void onClick(DialogInterface dialog,	int which) {
						Editor editor = prefs.edit();
						for(int i = 0; i < days.length; i++){
							// Inverts back when saving: checking MON stores false under "MON".
							editor.putBoolean(PREF_SHOW_DAY[i], !daysChecked[i]);
						}
						editor.commit();		
					}
				})
				.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener(){
	
					@Override
					public void onClick(DialogInterface dialog, int which) {
	
						
					}
					
				})
				.setMultiChoiceItems(days, daysChecked, new DialogInterface.OnMultiChoiceClickListener() {
	
					@Override
					public void onClick(DialogInterface dialog, int which, boolean isChecked) {
	
						
					}
				});
			
			Dialog daysChooser = daysBuilder.create();
			daysChooser.show();	
		}
		
	}
	
	/**
	 * FLAG_ACTIVITY_NO_HISTORY keeps the started activity off the back stack once the user leaves
	 * it.
	 */
	public void runActivity(Class<?> activityClass){
		final Intent intent = new Intent(this, activityClass);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		startActivity(intent);
	}
	
	/**
	 * Lets a drawable with this callback update the action bar itself: each invalidation sets the
	 * drawable as the bar background, and frame scheduling goes through handler.
	 */
	private Drawable.Callback drawableCallback = new Drawable.Callback() {
	    @Override
	    public void invalidateDrawable(Drawable who) {
	        getActionBar().setBackgroundDrawable(who);
	    }

	    @Override
	    public void scheduleDrawable(Drawable who, Runnable what, long when) {
	        // Drawables pass an uptime-based time, which is the clock that Handler.postAtTime
	        // expects.
	        handler.postAtTime(what, when);
	    }

	    @Override
	    public void unscheduleDrawable(Drawable who, Runnable what) {
	        handler.removeCallbacks(what);
	    }
	};
	
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi") 
	private void changeColor(int newColor, int indColor) {
	    // Below Honeycomb the bar is left as it is and only currentColor is updated.
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
	    	
	    	Drawable colorDrawable = new ColorDrawable(newColor);
	        Drawable bottomDrawable = getResources().getDrawable(R.drawable.actionbar_bottom);
	        // Stacks the flat color under the actionbar_bottom drawable, so the bottom graphic
	        // stays on top of every color.
	        LayerDrawable ld = new LayerDrawable(new Drawable[] { colorDrawable, bottomDrawable });
	
	        if (oldBackground == null) {
	
	            // Before API 17 the action bar is updated through the drawable callback
	            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
	                ld.setCallback(drawableCallback);
	            } else {
	                getActionBar().setBackgroundDrawable(ld);
	            }
	
	        } else {
	
	            // Crossfades from the previous layer to the new one over 200 ms instead of
	            // switching at once.
	            TransitionDrawable td = new TransitionDrawable(new Drawable[] { oldBackground, ld });
	
	            // Before API 17 the action bar is updated through the drawable callback
	            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
	                td.setCallback(drawableCallback);
	            } else {
	                getActionBar().setBackgroundDrawable(td);
	            }
	
	            td.startTransition(200);
	
	        }
	
	        // Stored so that the next call has a start drawable for its transition.
	        oldBackground = ld;
	
	        // Toggle the title so the action bar redraws its background
	        getActionBar().setDisplayShowTitleEnabled(false);
	        getActionBar().setDisplayShowTitleEnabled(true);

	    }
	    currentColor = newColor;
	}
}
