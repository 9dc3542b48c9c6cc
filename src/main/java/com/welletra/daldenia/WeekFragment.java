/*
 * Shows a six-day week, one section per day listing each lesson's title and room. The timetable
 * shown is chosen by the ARG_IND argument. onCreateView inflates one day layout for each entry of
 * days and fills it through createList with lessons read from DatabaseHandler.
 */
package com.welletra.daldenia;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.daldenia.data.Lesson;

import java.util.List;

public class WeekFragment extends Fragment {

    private DatabaseHandler db;

	/**
	 * Day numbers 1 to 6 passed to the database; a day's position here also picks its short name
	 * from days_short.
	 */
	private int[] days = { 1, 2, 3, 4, 5, 6 };

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Init database handler
        db = new DatabaseHandler(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View v = inflater.inflate(R.layout.fragment_full_week, container, false);

		// The arguments must carry ARG_IND before the view is created; without arguments
		// getArguments returns null and this throws.
		final int ind = getArguments().getInt(Global.ARG_IND);

		LinearLayout base = (LinearLayout) v.findViewById(R.id.weekbase);
		// Each day layout below gets weight 1, so with a sum of 6 the six days share the space
		// equally.
		base.setWeightSum(6F);

		// Days
		for (int i = 0; i < days.length; i++){
			LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.week_day, null);

			layout.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT, 1F));

			TextView dayTitle = (TextView) layout.findViewById(R.id.day_title);
			dayTitle.setText(getDayName(i + 1));

			base.addView(createList(layout, days[i], ind));
		}

        return v;
    }

    public String getDayName(int nr){
        // nr is 1-based: nr 1 reads index 0, so days_short needs at least six entries.
        return getResources().getStringArray(R.array.days_short)[nr - 1];
    }

    /**
     * Appends one lesson_item_week row per lesson of the given day and timetable to the daybase
     * container inside tGroup, then returns tGroup so the caller can add it to the week.
     */
    public View createList(ViewGroup tGroup, int day, int ind){

        List<Lesson> listEntries = db.getAllLessonsFromDay(day, ind);

		// Remember: every group must have at least one child
        if (listEntries.size() == 0)
            listEntries.add(new Lesson(0, "-", "", 1, day, ind));

		for (Lesson l : listEntries) {

			View v = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.lesson_item_week, null);

			TextView title = (TextView) v.findViewById(R.id.title);
			TextView room = (TextView) v.findViewById(R.id.room);

			// The null checks let the row layout leave out either text view.
			if (title != null)
				title.setText(l.getTitle());
			if (room != null)
				room.setText(l.getRoom());

			LinearLayout dayBase = (LinearLayout) tGroup.findViewById(R.id.daybase);
			dayBase.addView(v);

		}

        return tGroup;
    }

}
