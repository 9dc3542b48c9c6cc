/*
 * Builds a ViewPager of day cards for one timetable from the days ticked in the default
 * preferences, and keeps the static currentDay and currentMaxIndex in step with the page on
 * screen. showPages makes a new DaysPagerAdapter only when the shown days change. A
 * RELOAD_TIMETABLE broadcast, or a resume with unchanged days, only sets the adapter's ind and
 * calls notifyDataSetChanged. That call makes the pager ask getItemPosition about each live card,
 * which refreshes it in place, and then recomputes the statics through updateCurrent.
 */
package com.welletra.daldenia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages through the shown days of one timetable, one TimetableCard per day, opening on today.
 */
public class DaysFragment extends Fragment {

	/** Database day (1 = Monday) of the page shown, read by Timetable for a new lesson. */
	public static int currentDay = 1;
	/** Number of lessons on that day in the shown timetable. */
	public static int currentMaxIndex = 0;

	public DaysPagerAdapter adapter;
	private ViewPager pager;
	private DatabaseHandler db;
	private List<Integer> shownDays = new ArrayList<Integer>();
	private BroadcastReceiver reloadReceiver;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_days, container, false);
		db = new DatabaseHandler(getActivity());
		pager = (ViewPager) v.findViewById(R.id.pager);
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				updateCurrent();
			}
		});
		shownDays = readShownDays();
		// Timetable index from the arguments, 1 when none is given.
		showPages(getArguments().getInt(Global.ARG_IND, 1));

		reloadReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Switches to the broadcast's timetable index, or keeps the current one when the
				// intent carries none, then refreshes the cards in place.
				adapter.ind = intent.getIntExtra(Global.ARG_IND, adapter.ind);
				adapter.notifyDataSetChanged();
			}
		};
		Global.registerBroadcast(getActivity(), reloadReceiver, new IntentFilter(Global.RELOAD_TIMETABLE));
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The days chooser or a data action in Settings may have changed what is shown.
		List<Integer> days = readShownDays();
		// List.equals compares the day numbers in order, so only a change in which days are ticked
		// rebuilds the adapter; the timetable index is kept.
		if (!days.equals(shownDays)) {
			shownDays = days;
			showPages(adapter.ind);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Global.unregisterBroadcast(getActivity(), reloadReceiver);
	}

	private List<Integer> readShownDays() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		List<Integer> days = new ArrayList<Integer>();
		for (int i = 0; i < SettingsActivity.PREF_SHOW_DAY.length; i++) {
			// A day not yet set in the preferences counts as shown; entry i of PREF_SHOW_DAY is
			// database day i + 1.
			if (prefs.getBoolean(SettingsActivity.PREF_SHOW_DAY[i], true))
				days.add(i + 1);
		}
		return days;
	}

	private void showPages(int ind) {
		adapter = new DaysPagerAdapter(getChildFragmentManager(), ind);
		pager.setAdapter(adapter);
		// Today, or the next shown day after it, or the first shown day.
		int start = 0;
		// Scanning from the end leaves start at the lowest position whose day is the current day
		// or later. Example: shown days 1, 3, 5 and current day 4 give start 2 (day 5); current
		// day 6 matches nothing, so start stays 0.
		for (int i = shownDays.size() - 1; i >= 0; i--) {
			if (shownDays.get(i) >= Global.getCurrentDay())
				start = i;
		}
		pager.setCurrentItem(start, false);
		updateCurrent();
	}

	private void updateCurrent() {
		// With every day hidden the pager has no pages, so the statics keep their previous values.
		if (shownDays.isEmpty())
			return;
		currentDay = shownDays.get(pager.getCurrentItem());
		// Recounted on every page change and reload, so it follows lessons added or moved since.
		currentMaxIndex = db.countLessonsOnDay(currentDay, adapter.ind);
	}

	public class DaysPagerAdapter extends FragmentStatePagerAdapter {
		public int ind;

		public DaysPagerAdapter(FragmentManager fm, int ind) {
			super(fm);
			this.ind = ind;
		}

		@Override
		public Fragment getItem(int position) {
			// Cards take a 0-based day, one less than the database day.
			return TimetableCard.newInstance(shownDays.get(position) - 1, ind);
		}

		@Override
		public int getCount() {
			return shownDays.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return getResources().getStringArray(R.array.days)[shownDays.get(position) - 1];
		}

		@Override
		public int getItemPosition(Object object) {
			TimetableCard card = (TimetableCard) object;
			// Only cards whose views exist are refreshed; the default result, POSITION_UNCHANGED,
			// keeps the card instead of recreating it.
			if (card.getView() != null)
				card.update(ind);
			return super.getItemPosition(object);
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
			// Runs after the pager has asked about every card, so the statics use the adapter's
			// current ind.
			updateCurrent();
		}
	}
}
