/*
 * Shows one day's lessons as a list built from the database for a day slot and an ind value passed
 * as fragment arguments. newInstance stores both values, onCreate reads the day slot and its
 * title, and onCreateView builds a list inside a frame and then calls createList. createList
 * reloads the lessons, adds or removes a placeholder text, attaches the adapter and sets up
 * multi-select actions. Those actions edit or delete the lessons gathered in the shared
 * selectedLessons list. update writes a new ind into the arguments before rebuilding, so a later
 * onCreateView keeps that value.
 */
package com.welletra.daldenia;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import de.daldenia.data.Lesson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TimetableCard extends Fragment implements UpdateableFragment {

	private static final String ARG_POSITION = "position";
	private static final String ARG_IND = "ind";
	private ListView lv;
	private DatabaseHandler db;
	private int position;
	private String title;
	private int ind;
	private TextView tv;
    /**
     * Number of lessons in the current list, or 0 when the day is empty; createList sets it on
     * every rebuild.
     */
    public int maxIndex = 0;
    private FrameLayout fl;
    
    protected Object mActionMode;
    protected Lesson currentListItem;

    /**
     * Lessons checked in the current action mode; emptied on each rebuild and when the mode ends,
     * and passed whole to edit or delete.
     */
    private List<Lesson> selectedLessons = new ArrayList<Lesson>();

	/**
	 * position picks both the title from the days array and the day number (position + 1) sent to
	 * the database; ind goes with it into every lesson query.
	 */
	public static TimetableCard newInstance(int position, int ind) {
		TimetableCard f = new TimetableCard();
		Bundle b = new Bundle();
		b.putInt(ARG_POSITION, position);
		b.putInt(ARG_IND, ind);
		f.setArguments(b);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // The arguments are read without a check, which relies on the fragment having been made by
        // newInstance, which always sets both keys.
        position = getArguments().getInt(ARG_POSITION);
		ind = getArguments().getInt(ARG_IND);
		// position indexes the days array, so it must be below that array's length; position 0
		// gives the first entry.
		title = getResources().getStringArray(R.array.days)[position];
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The handler made here is used by createList and delete, so neither may run before the
		// view has been created.
		db = new DatabaseHandler(getActivity());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	    
        fl = new FrameLayout(getActivity());
		fl.setLayoutParams(params);
        // 8 dp is converted to pixels for the screen density, for example 16 px at density 2.0.
        // The same params object is later given to the list, so it gets these margins too.
        int margin_values = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        params.setMargins(margin_values, margin_values, margin_values, margin_values);

		
		lv = new ListView(getActivity());
		lv.setLayoutParams(params);
		// The divider, fading edge and selector are all removed so that nothing is drawn between
		// rows or over them.
		lv.setDividerHeight(0);

        lv.setCacheColorHint(Color.TRANSPARENT);
        lv.setFadingEdgeLength(0);
        lv.setDrawSelectorOnTop(false);
        lv.setSelector(android.R.color.transparent);

        // Re-reading the argument gives the last ind, as update() stores it there too.
        ind = getArguments().getInt(ARG_IND);
        
        // The list is added first so that a placeholder text added later by createList is drawn on
        // top of it.
        fl.addView(lv);
		createList(ind);
		return fl;
	}

	@Override
	public void update(int ind) {
		// createList needs lv and db from onCreateView, so update must only be called once the
		// view exists.
		getArguments().putInt(ARG_IND, ind);
		createList(ind);
	}

	public String getTitle() {
		return title;
	}

    /**
     * Rebuilds everything on each call: it resets the selection, reloads lessons, handles the
     * placeholder and attaches a new adapter and new listeners. It also stores ind in the field,
     * which delete uses later.
     */
    public void createList(final int ind) {
    	final ListView listview = lv;
    	
        registerForContextMenu(listview);
        selectedLessons.clear();
        this.ind = ind;

        // Day numbers in the database start at 1, so position 0 maps to day 1.
        List<Lesson> listEntries = db.getAllLessonsFromDay(position + 1, ind);        

        // With no lessons, one centered placeholder text is laid over the empty list and maxIndex
        // becomes 0.
        if (listEntries.size() == 0) {
            // A previous placeholder is removed first so that repeated empty rebuilds never stack
            // several texts.
            if (tv != null)
                fl.removeView(tv);
            tv = new TextView(getActivity());
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
            tv.setLayoutParams(params);
            tv.setText("No lessons for this day.");
            tv.setTextColor(Color.parseColor("#ff9b9b9b"));
            tv.setGravity(Gravity.CENTER);
            tv.setTextSize(18);
            tv.setTypeface(Typeface.create("sans-serif-condensed", Typeface.NORMAL));
            fl.addView(tv);
            maxIndex = 0;
        } else {
            // tv is reset to null so that it only ever refers to a placeholder that is currently
            // in the frame.
            if (tv != null) {
            	fl.removeView(tv);
                tv = null;
            }
            maxIndex = listEntries.size();
        }

        // The layout id found by name only goes to the ArrayAdapter superclass; getView inflates
        // lesson_item itself.
        ListAdapter adapter = new ListAdapter(getActivity(), getActivity().getResources().getIdentifier("list_item", "layout", getActivity().getPackageName()), listEntries);
        listview.setAdapter(adapter);
        
        
        
        // In modal multi-choice mode a long press starts the action mode, and later taps toggle
        // rows, each of which reaches onItemCheckedStateChanged.
        listview.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        listview.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
        	@Override
            public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
        		// This local variable shadows the field currentListItem, so the field is left
        		// unchanged.
        		Lesson currentListItem = (Lesson) listview.getItemAtPosition(position);
        		if (checked) {
        			selectedLessons.add(currentListItem);
        			
        		} else {
        			selectedLessons.remove(currentListItem);
        		}
        		int cnt = selectedLessons.size();
                // The title shows the current count, for example cnt 3 picks the plural form and
                // fills in 3.
                mode.setTitle(getResources().getQuantityString(R.plurals.plural_selected_lessons, cnt, cnt));
                mode.invalidate(); // Important: otherwise menu wouldn't get refreshed
            }
        	
        	
        	@Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                MenuInflater inflater = mode.getMenuInflater();
                inflater.inflate(R.menu.lesson_context, menu);
                return true;
            }

            // Called each time the action mode is shown. Always called after onCreateActionMode, but
            // may be called multiple times if the mode is invalidated.
            @Override
			public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return true;
            }

            // Called when the user selects a contextual menu item
            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                // Each action runs before mode.finish(), because finishing calls
                // onDestroyActionMode, which empties selectedLessons.
                switch (item.getItemId()) {
                    case R.id.action_edit:
                    	// showEditDialog opens the single-lesson editor only for exactly one
                    	// lesson and the multi-lesson editor otherwise.
                    	showEditDialog(selectedLessons);
                    	mode.finish(); // Action picked, so close the CAB
                        return true;
                    case R.id.action_delete:
                    	delete(selectedLessons);
                    	mode.finish(); // Action picked, so close the CAB
                        return false;
                    default:
                        return false;
                }
            }

            // Called when the user exits the action mode
            @Override
            public void onDestroyActionMode(ActionMode mode) {
            	selectedLessons.clear();
            }
        });


        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parentView, View view, int position, long id) {
                // A plain tap shows a hint about long-press options and opens the info screen for
                // this lesson's id.
                Lesson l = (Lesson) parentView.getItemAtPosition(position);

                Toast.makeText(getActivity(), getString(R.string.long_tap_more_options), Toast.LENGTH_SHORT).show();
                Intent info = new Intent(getActivity(), LessonInfoActivity.class);
                info.putExtra("lesson_id", l.getLessonID());
                startActivity(info);
            }
        });
    }
    
    /**
     * Chooses the editor by count. Anything other than exactly one lesson, zero included, sends an
     * array of ids in selection order, so three lessons give an int[3]. A single lesson sends its
     * id together with mode 1.
     */
    private void showEditDialog(List<Lesson> lessons){
        Intent i;
        if (lessons.size() != 1) {
        	i = new Intent(getActivity(), EditMultipleLessonsActivity.class);
        	int lessonIDs[] = new int[lessons.size()];
        	int j = 0;
        	for (Lesson l : lessons) {
        		lessonIDs[j] = l.getLessonID();
        		j++;
        	}
        	i.putExtra("lessonIDs", lessonIDs);
        } else {
        	Lesson l = lessons.get(0);
        	i = new Intent(getActivity(), EditLessonActivity.class);
            i.putExtra("mode", 1);
            i.putExtra("lessonID", l.getLessonID());
        }
        startActivity(i);
    }
    
    /**
     * Each deletion is followed by updateIndexesNegative for that lesson's index on the same day
     * and ind, read again from the database because earlier deletions in the loop shift it. The
     * progress dialog is shown and closed on the calling thread around the loop.
     */
    private void delete(List<Lesson> items){
    	ProgressDialog dialog = ProgressDialog.show(getActivity(), "", getString(R.string.loading), true, true);    	
    	
    	for (Lesson l : items) {
    		l = db.getLesson(l.getLessonID());
    		db.deleteLesson(l);
        	// position + 1 and ind select the same day that the list query used.
        	db.updateIndexesNegative(position + 1, ind, l.getIndex());
    	}
    	
    	dialog.hide();
    	dialog.dismiss();
    	
    	// Sends a reload broadcast carrying ind; delete does not rebuild this fragment's list
    	// directly.
    	Global.sendReloadAllBroadcast(getActivity(), ind);
    }

	/**
	 * Fills lesson_item rows, with its own database handler used to look up each lesson's teacher.
	 */
	private class ListAdapter extends ArrayAdapter<Lesson> {
        private List<Lesson> items;
        private DatabaseHandler db;

        public ListAdapter(Context context, int textViewResourceId, List<Lesson> items) {
            super(context, textViewResourceId, items);
            this.items = items;
            db = new DatabaseHandler(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused when one is given; lesson_item is inflated only when
            // convertView is null.
            View v = convertView;
            if (v == null) {
                LayoutInflater vi;
                vi = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.lesson_item, null);
            }

            Lesson item = items.get(position);
            if (item != null) {
                TextView title = (TextView) v.findViewById(R.id.title);
                TextView teacher = (TextView) v.findViewById(R.id.teacher);
                TextView room = (TextView) v.findViewById(R.id.room);
                
                TextView index = (TextView) v.findViewById(R.id.index);

                if (title != null) {
                    title.setText(item.getTitle());
                }
                
                // Room and teacher are first made visible because a recycled row may still be GONE
                // from an earlier item.
                if (room != null) {
                	room.setText(item.getRoom());
                	room.setVisibility(View.VISIBLE);
                }

                if (teacher != null) {
                    teacher.setText(item.getTeacher(db).getName());
                    teacher.setVisibility(View.VISIBLE);
                }

                if (index != null) {
                    // The index is shown with a trailing dot, so 3 becomes "3.".
                    index.setText(Integer.toString(item.getIndex()) + ".");
                }

                // Hides whichever of room and teacher is empty. When both are present, " -" is
                // appended to the teacher text, giving "Name -" before the room.
                if (item.getRoom().isEmpty() && item.getTeacher(db).getName().isEmpty()) {
                	room.setVisibility(View.GONE);
                	teacher.setVisibility(View.GONE);
                } else if (item.getRoom().isEmpty()) {
                	room.setVisibility(View.GONE);
                } else if (item.getTeacher(db).getName().isEmpty()) {
                	teacher.setVisibility(View.GONE);
                } else {
                	teacher.append(" -");
                }
                
            }
            return v;
        }

 
        @SuppressLint("SimpleDateFormat")
        private String toDate(long timestamp){
            Date date = new Date(timestamp*1000);
            SimpleDateFormat sdf = new SimpleDateFormat("dd.MM, HH:mm");
            return sdf.format(date);
        }
        
    }
}
