/*
 * Lists every to-do item from the database and lets the user edit, delete or toggle done on the
 * selected items through a contextual action mode. onCreate opens the database and creates a
 * broadcast receiver. onCreateView inflates the layout, finds the list and the empty-state text,
 * and calls createList. createList reloads all items, shows the empty text when there are none,
 * and attaches a new adapter and new listeners. Delete and mark-done write to the database and
 * send a reload broadcast, which runs createList again while the receiver is registered.
 */
package com.welletra.daldenia;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import de.daldenia.data.Lesson;
import de.daldenia.data.ToDo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class TodoFragment extends Fragment {
    public static String EXTRA_ID = "id";
    
	private LinearLayout v;
    private DatabaseHandler db;
	private ListView mItems;
    private TextView tv;
    
    private BroadcastReceiver mReceiver;
    /**
     * Holds the items checked in the current action mode. It is created in onCreateView, so
     * createList must not run before that.
     */
    private List<ToDo> selectedToDos;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        db = new DatabaseHandler(getActivity());

        // Registered in onResume and unregistered in onStop; every matching broadcast calls
        // createList.
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent i){
            	createList();
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	
    	v = (LinearLayout) inflater.inflate(R.layout.fragment_todo, container, false);
    	
        mItems = (ListView) v.findViewById(R.id.todolist);
        tv = (TextView) v.findViewById(R.id.no_items);
        
        selectedToDos = new ArrayList<ToDo>();

    	createList();
        return v;
    }
    
    /**
     * Rebuilds the whole list on each call. It reads mItems, tv and selectedToDos, so it only
     * works after onCreateView.
     */
    public void createList() {
    	 registerForContextMenu(mItems);
    	 
    	 selectedToDos.clear();
    	 
    	 List<ToDo> listEntries = db.getAllToDos();

    	 // An empty result only shows the no_items text; the adapter is still set with the empty
    	 // list.
    	 if (listEntries.size() == 0) {
             tv.setVisibility(View.VISIBLE);
         } else {
             tv.setVisibility(View.GONE);
         }

    	 ListAdapter adapter = new ListAdapter(getActivity(), getActivity().getResources().getIdentifier("list_item", "layout", getActivity().getPackageName()), listEntries);
         mItems.setAdapter(adapter);
         
         mItems.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
         mItems.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
         	@Override
             public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
         		// Keeps the selection in step with the checked rows, and the count then fills the
         		// plural title, for example "2" tasks selected.
         		final ToDo currentListItem = (ToDo) mItems.getItemAtPosition(position);
         		if (checked) {
         			selectedToDos.add(currentListItem);
         		} else {
         			selectedToDos.remove(currentListItem);
         		}
         		int cnt = selectedToDos.size();
                 mode.setTitle(getResources().getQuantityString(R.plurals.plural_selected_tasks, cnt, cnt));
                 // invalidate makes onPrepareActionMode run again so the menu items match the new
                 // count.
                 mode.invalidate();
             }
         	
         	
         	@Override
             public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                 MenuInflater inflater = mode.getMenuInflater();
                 inflater.inflate(R.menu.todo_context, menu);
                 return true;
             }

             @Override
 			public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                 // Edit is shown only when exactly one item is selected, while delete and
                 // mark-done are shown for any count; two selected items hide edit.
                 MenuItem edit = menu.findItem(R.id.action_edit);
                 MenuItem delete = menu.findItem(R.id.action_delete);
                 MenuItem markAsDone = menu.findItem(R.id.action_mark_done);
                 if (selectedToDos.size() == 1) {
                 	edit.setVisible(true);
                 	delete.setVisible(true);
                 	markAsDone.setVisible(true);
                 } else {
                 	edit.setVisible(false);
                 	delete.setVisible(true);
                 	markAsDone.setVisible(true);
                 }
                 return true;
             }

             // Called when the user selects a contextual menu item
             @Override
             public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                 // Each action runs before mode.finish(), since finishing empties selectedToDos
                 // through onDestroyActionMode.
                 switch (item.getItemId()) {
                     case R.id.action_edit:
                     	showEditDialog(getActivity(), selectedToDos.get(0)); // Can be only one here
                     	mode.finish(); // Action picked, so close the CAB
                         return true;
                     case R.id.action_delete:
                     	delete(selectedToDos);
                     	mode.finish(); // Action picked, so close the CAB
                     	return false;
                     case R.id.action_mark_done:
                     	// markAsDone inverts each item's own done flag, so a mixed selection is
                     	// toggled item by item rather than all becoming done.
                     	markAsDone(selectedToDos);
                     	mode.finish(); // Action picked, so close the CAB
                         return true;
                     default:
                         return false;
                 }
             }

             // Called when the user exits the action mode
             @Override
             public void onDestroyActionMode(ActionMode mode) {
             	selectedToDos.clear();
             }
         });


         mItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	 @Override
        	 public void onItemClick(AdapterView<?> parentView, View view, int position, long id) {
        		 Toast.makeText(getActivity(), getString(R.string.long_tap_more_options), Toast.LENGTH_SHORT).show();
        	 }
         });
    }
    
    /**
     * Static, so it needs only a context; opens the to-do editor with the item's id and mode 1.
     */
    private static void showEditDialog(Context context, ToDo t){
    	Log.d("SKNW", Integer.toString(t.getTodoID()));
        Intent e = new Intent(context, EditToDoActivity.class);
        e.putExtra("todoID", t.getTodoID());
        e.putExtra("mode", 1);
        context.startActivity(e);
    }
    
    private void delete(List<ToDo> list){
    	// Deletes each selected item and then sends one reload broadcast, which rebuilds this list
    	// while the receiver is registered.
    	for (ToDo t : list) {
    		db.deleteToDo(t);
    	}
    	Global.sendReloadTodoBroadcast(getActivity());
    }
    
    private void markAsDone(List<ToDo> list){
    	ToDo newTodo;
    	for (ToDo t : list) {
    		// Builds a copy that keeps every field except done, which is inverted; updateToDo
    		// receives both the old and the new item.
    		newTodo = new ToDo(t.getID(), t.getTodoID(), t.getTitle(), t.getDesc(), t.getLessonID(), t.getDue(), !t.isDone());
    		db.updateToDo(t, newTodo);
    		Global.sendReloadTodoBroadcast(getActivity());
    	}
    }
    
    @Override
    public void onResume(){
        super.onResume();
        Global.registerBroadcast(getActivity(), mReceiver, new IntentFilter(Global.RELOAD_TODO));
        // Broadcasts sent while stopped were missed, so the list is rebuilt here.
        createList();
    }

    @Override
    public void onStop(){
        super.onStop();
        Global.unregisterBroadcast(getActivity(), mReceiver);
    }
    

    private class ListAdapter extends ArrayAdapter<ToDo> {
        private List<ToDo> items;
		private DatabaseHandler db;

        public ListAdapter(Context context, int textViewResourceId, List<ToDo> items) {
            super(context, textViewResourceId, items);
            this.items = items;
            db = new DatabaseHandler(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            if (v == null) {
                LayoutInflater vi;
                vi = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.todo_item, null);
            }

            ToDo item = items.get(position);
            if (item != null) {
            	Calendar cal = GregorianCalendar.getInstance();
            	
                TextView title = (TextView) v.findViewById(R.id.title);
                TextView lesson = (TextView) v.findViewById(R.id.lesson);
                TextView due = (TextView) v.findViewById(R.id.due);
                TextView desc = (TextView) v.findViewById(R.id.desc);

                if (title != null) {
                    final String itemTitle = item.getTitle();
                    title.setText(itemTitle);
                }
                
                // The lesson line is reset to visible first because rows are recycled, and then
                // stays visible only for a positive lesson id.
                if (lesson != null) {
                	lesson.setVisibility(View.VISIBLE);
                	if (item.getLessonID() > 0) {
                		Lesson l = db.getLesson(item.getLessonID());
                		lesson.setText(l.getTitle());
                	}
                	else {
                		lesson.setVisibility(View.GONE);
                	}
                }

                if (due != null) {
                	due.setVisibility(View.VISIBLE);
                	// The colour is reset to grey first so that a recycled row does not keep red
                	// from an earlier item.
                	due.setTextColor(getResources().getColor(R.color.grey));
                    // A due value of 0 means no due date, so the field is hidden. Otherwise the
                    // value is in seconds and turns red once it has passed, for example due 100
                    // with the current time at 200 s.
                    if (item.getDue() != 0) {
                        due.setText(toDate(item.getDue()));
                        if (cal.getTimeInMillis()/1000 > item.getDue())
                            due.setTextColor(getResources().getColor(R.color.holo_red));
                    } else {
                    	due.setVisibility(View.GONE);
                    }
                }
                
                if (desc != null) {
                	desc.setVisibility(View.VISIBLE);
                	final String itemDesc = item.getDesc();
                	if (itemDesc != null && !itemDesc.isEmpty())
                		desc.setText(item.getDesc());
                	else
                		desc.setVisibility(View.GONE);
                }
                
                LinearLayout metaLayout = (LinearLayout) v.findViewById(R.id.todo_meta);
                metaLayout.setVisibility(View.VISIBLE);
                // The meta row is hidden only when the item has neither a due date nor a lesson.
                if (item.getDue() == 0 && item.getLessonID() == 0) {
                	metaLayout.setVisibility(View.GONE);
                }
                
                LinearLayout item_root = (LinearLayout) v.findViewById(R.id.todo_item_root);
                // Done items are drawn at 30% opacity; the alpha is set in both branches because
                // rows are recycled.
                if (item.isDone()) {
                	item_root.setAlpha(0.3f);
                } else {
                	item_root.setAlpha(1f);
                }
                
            }
            return v;
        }


        @SuppressLint("SimpleDateFormat")
        private String toDate(long timestamp){
            Date date = new Date(timestamp*1000);
            Calendar cal = GregorianCalendar.getInstance();
            cal.setTime(date);
            cal.setFirstDayOfWeek(Calendar.MONDAY);
            return Integer.toString(cal.get(Calendar.DAY_OF_MONTH)) + "." + Integer.toString(cal.get(Calendar.MONTH) + 1) + "." + Integer.toString(cal.get(Calendar.YEAR));
        }        
    }
}
