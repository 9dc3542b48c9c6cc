/*
 * Holds a full snapshot of lessons, teachers, to-dos, notes and note folders, and converts it
 * between a database handler, a GX JSON layout and an MTT JSON layout. A snapshot is filled from a
 * DatabaseHandler, from ready lists, or by parsing GX JSON with Gson. It is written out with
 * org.json, where toGX and toMTT wrap per-type arrays under a "data" object. transferToDB replaces
 * each database table with the snapshot's lists. The MTT exports look up teacher names and lesson
 * titles through the handler given to the database constructor; the list constructor leaves that
 * handler null.
 */
package de.daldenia.data;

import com.welletra.daldenia.DatabaseHandler;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EntireData {
	
	/**
	 * Mode strings for toGX and toMTT. Only MODE_CLOUD changes the output, by adding status and
	 * code fields; any other value gives the bare data wrapper.
	 */
	public static final String MODE_LOCAL = "local";
	public static final String MODE_CLOUD = "cloud";
	public static final String MODE_GX    = "GX";
	public static final String MODE_MTT   = "MTT";

	/**
	 * The field initialisers create empty lists, but both constructors overwrite them. The getters
	 * hand out these same list objects, so edits a caller makes to a returned list change the
	 * snapshot.
	 */
	private List<Lesson> lessons = new ArrayList<Lesson>();
	private List<Teacher> teachers = new ArrayList<Teacher>();
	private List<ToDo> todos = new ArrayList<ToDo>();
	private List<Note> notes = new ArrayList<Note>();
	private List<NoteFolder> noteFolders = new ArrayList<NoteFolder>();
	
	/**
	 * Set only by the database constructor; the MTT exports use it for their teacher and lesson
	 * lookups.
	 */
	private DatabaseHandler db;
	
	/**
	 * Loads each collection with one handler call and keeps the handler for later MTT lookups.
	 */
	public EntireData(DatabaseHandler db) {
		lessons = db.getAllLessons();
		teachers = db.getAllTeachers();
		todos = db.getAllToDos();
		notes = db.getAllNotes();
		noteFolders = db.getAllNoteFolders();
		
		this.db = db;
	}
	
	/**
	 * Stores the given lists as they are, without copying, and leaves db null.
	 */
	public EntireData(List<Lesson> lessons, List<Teacher> teachers, List<ToDo> todos, List<Note> notes, List<NoteFolder> noteFolders) {
		this.lessons = lessons;
		this.teachers = teachers;
		this.todos = todos;
		this.notes = notes;
		this.noteFolders = noteFolders;
	}
	
	public static EntireData newInstanceByJSON_GX(String json) {
		
		List<Lesson> lessonsList = new ArrayList<Lesson>();
		List<Teacher> teachersList = new ArrayList<Teacher>();
		List<ToDo> todosList = new ArrayList<ToDo>();
		List<Note> notesList = new ArrayList<Note>();
		List<NoteFolder> noteFoldersList = new ArrayList<NoteFolder>();

		int i;
		
		JsonElement jelement = new JsonParser().parse(json);
	    JsonObject  data = jelement.getAsJsonObject();
	    
	    data = data.getAsJsonObject("data");
	    
	    JsonArray teachers = data.getAsJsonArray("teachers");
	    
	    for (i=0; i<teachers.size(); i++) {
	    	JsonObject t = (JsonObject) teachers.get(i);
	    	
	    	String name      = t.get("name").getAsString();
	    	int teacherID    = t.get("teacher_id").getAsInt();
	    	
	    	// The row ID stays 0; only teacher_id is taken from the JSON.
	    	Teacher newTeacher = new Teacher(teacherID, name);
	    	teachersList.add(newTeacher);
	    }
	    
	    JsonArray lessons = data.getAsJsonArray("lessons");
	    
	    for (i=0; i<lessons.size(); i++) {
	    	JsonObject l = (JsonObject) lessons.get(i);
	    	
	    	int lessonID     = l.get("lesson_id").getAsInt();
	    	int index        = l.get("index").getAsInt();
	    	String title     = l.get("title").getAsString();
	    	String room      = l.get("room").getAsString();
	    	int teacherID    = l.get("teacher").getAsInt();
	    	int day          = l.get("day").getAsInt();
	    	int ind          = l.get("ind").getAsInt();
	    	
	    	// As with teachers, ID stays 0 and lesson_id fills lessonID.
	    	Lesson newLesson = new Lesson(lessonID, index, title, room, teacherID, day, ind);
	    	lessonsList.add(newLesson);
	    }
	    
	    JsonArray todos = data.getAsJsonArray("todos");
	    
	    for (i=0; i<todos.size(); i++) {
	    	JsonObject t = (JsonObject) todos.get(i);
	    	
	    	int todoID      = t.get("todo_id").getAsInt();
	    	String title    = t.get("title").getAsString();
	    	String desc     = t.get("desc").getAsString();
	    	int lessonID    = t.get("lesson").getAsInt();
	    	int due         = t.get("due").getAsInt();
	    	int done        = t.get("done").getAsInt();
	    	
	    	// Only done == 1 becomes true; 0, 2 or any other number gives false, which matches the
	    	// 1/0 that getTodosAsJSON_GX writes.
	    	ToDo newToDo = new ToDo(todoID, title, desc, lessonID, due, (done == 1));
	    	todosList.add(newToDo);
	    }
	    
	    JsonArray notes = data.getAsJsonArray("notes");
	    
	    for (i=0; i<notes.size(); i++) {
	    	JsonObject n = (JsonObject) notes.get(i);
	    	
	    	int noteID      = n.get("note_id").getAsInt();
	    	int date        = n.get("date").getAsInt();
	    	String content  = n.get("content").getAsString();
	    	String title    = n.get("title").getAsString();
	    	int folderID    = n.get("folder_id").getAsInt();
	    	
	    	// note_id fills both the ID and the noteID arguments.
	    	Note newNote = new Note(noteID, noteID, date, content, title, folderID);
	    	notesList.add(newNote);
	    }
	    
	    JsonArray folders = data.getAsJsonArray("folders");
	    
	    for (i=0; i<folders.size(); i++) {
	    	JsonObject f = (JsonObject) folders.get(i);
	    	
	    	int folderID    = f.get("folder_id").getAsInt();
	    	String title    = f.get("title").getAsString();
	    	
	    	// folder_id is passed as both of the first two arguments.
	    	NoteFolder newFolder = new NoteFolder(folderID, folderID, title);
	    	noteFoldersList.add(newFolder);
	    }
	    
	    return new EntireData(lessonsList, teachersList, todosList, notesList, noteFoldersList);
	}
	
	/**
	 * Each setter replaces the whole list reference rather than copying into the current list.
	 */
	public void setLessons(List<Lesson> lessons) {
		this.lessons = lessons;
	}
	
	public void setTeachers(List<Teacher> teachers) {
		this.teachers = teachers;
	}
	
	public void setTodos(List<ToDo> todos) {
		this.todos = todos;
	}
	
	public void setNotes(List<Note> notes) {
		this.notes = notes;
	}
	
	public void setNoteFolders(List<NoteFolder> noteFolders) {
		this.noteFolders = noteFolders;
	}
	
	public List<Lesson> getLessons() {
		return lessons;
	}

	public List<Teacher> getTeachers() {
		return teachers;
	}

	public List<ToDo> getTodos() {
		return todos;
	}

	public List<Note> getNotes() {
		return notes;
	}

	public List<NoteFolder> getNoteFolders() {
		return noteFolders;
	}
	
	/**
	 * These key names must match the ones newInstanceByJSON_GX reads, or a round trip through toGX
	 * and back breaks.
	 */
	public JSONArray getLessonsAsJSON_GX() throws JSONException {
		JSONArray lessons = new JSONArray();
		
		for (Lesson l : this.lessons) {
			JSONObject obj = new JSONObject();
			obj.put("lesson_id", l.getLessonID());
			obj.put("index",     l.getIndex());
			obj.put("title",     l.getTitle());
			obj.put("room",      l.getRoom());
			obj.put("teacher",   l.getTeacherID());
			obj.put("day",       l.getDay());
			obj.put("ind",       l.getInd());
			
			lessons.put(obj);
		}
		
		return lessons;
	}
	
	/**
	 * The MTT layout uses "id" in place of lesson_id, and the teacher's name in place of the
	 * teacher's ID.
	 */
	public JSONArray getLessonsAsJSON_MTT() throws JSONException {
		JSONArray lessons = new JSONArray();
		
		for (Lesson l : this.lessons) {
			JSONObject obj = new JSONObject();
			obj.put("id",      l.getLessonID());
			obj.put("index",   l.getIndex());
			obj.put("title",   l.getTitle());
			obj.put("room",    l.getRoom());
			// A teacherID of 0 or below gives an empty name without a lookup; a positive ID
			// queries db again for every lesson.
			obj.put("teacher", l.getTeacher(db).getName());
			obj.put("day",     l.getDay());
			obj.put("ind",     l.getInd());
			
			lessons.put(obj);
		}
		
		return lessons;
	}
	
	public JSONArray getTeachersAsJSON_GX() throws JSONException {
		JSONArray teachers = new JSONArray();
		
		for (Teacher t : this.teachers) {
			JSONObject obj = new JSONObject();
			obj.put("teacher_id", t.getTeacherID());
			obj.put("name",       t.getName());
			
			teachers.put(obj);
		}
		
		return teachers;
	}
	
	public JSONArray getTodosAsJSON_GX() throws JSONException {
		JSONArray todos = new JSONArray();
		
		for (ToDo t : this.todos) {
			JSONObject obj = new JSONObject();
			obj.put("todo_id", t.getTodoID());
			obj.put("title",   t.getTitle());
			obj.put("desc",    t.getDesc());
			obj.put("due",     t.getDue());
			obj.put("lesson",  t.getLessonID());
			obj.put("done",    (t.isDone()) ? 1 : 0);
			
			todos.put(obj);
		}
		
		return todos;
	}
	
	public JSONArray getTodosAsJSON_MTT() throws JSONException {
		JSONArray todos = new JSONArray();
		
		for (ToDo t : this.todos) {
			// Builds year-month-day in the default time zone, without zero padding. Calendar
			// months count from 0, which is why 1 is added. Example: due 86400 in a UTC zone gives
			// 1970-1-2.
			int due = t.getDue();
			Calendar cal = GregorianCalendar.getInstance();
			// due is in seconds; multiply as long to avoid int overflow
			cal.setTimeInMillis(due * 1000L);
			
			String dueString = Integer.toString(cal.get(Calendar.YEAR))+
					"-"+Integer.toString(cal.get(Calendar.MONTH) + 1)+
					"-"+Integer.toString(cal.get(Calendar.DAY_OF_MONTH));
			
			JSONObject obj = new JSONObject();
			obj.put("id",        t.getTodoID());
			obj.put("text",      t.getTitle());
			obj.put("desc",      t.getDesc());
			obj.put("due",       dueString);
			// The raw seconds value is written alongside the formatted date.
			obj.put("due_timestamp", t.getDue());
			// Written as the string "0" for every to-do.
			obj.put("created",   "0");
			// Looks up the lesson through db for each to-do, so that its title can be written as
			// the subject.
			obj.put("subject",   t.getLesson(db).getTitle());
			obj.put("done",      (t.isDone()) ? 1 : 0);

			todos.put(obj);
		}
		
		return todos;
	}
	
	public JSONArray getNotesAsJSON_GX() throws JSONException {
		JSONArray notes = new JSONArray();
		
		for (Note n : this.notes) {
			JSONObject obj = new JSONObject();
			obj.put("note_id",   n.getNoteID());
			obj.put("title",     n.getTitle());
			obj.put("content",   n.getContent());
			obj.put("date",      n.getDate());
			obj.put("folder_id", n.getFolderID());
			
			notes.put(obj);
		}
		
		return notes;
	}
	
	public JSONArray getFoldersAsJSON_GX() throws JSONException {
		JSONArray noteFolders = new JSONArray();
		
		for (NoteFolder f : this.noteFolders) {
			JSONObject obj = new JSONObject();
			obj.put("folder_id", f.getFolderID());
			obj.put("title",     f.getTitle());
			
			noteFolders.put(obj);
		}
		
		return noteFolders;
	}
	
	/**
	 * Clears and refills each table in turn, lessons first and note folders last. An empty list
	 * leaves its table empty. Every add call passes false as its second argument.
	 */
	public void transferToDB(DatabaseHandler db) {
		db.deleteAllLessons();
		for (Lesson l : this.getLessons()) db.addLesson(l, false);
		
		db.deleteAllTeachers();
		for (Teacher t : this.getTeachers()) db.addTeacher(t, false);
		
		db.deleteAllToDos();
		for (ToDo t : this.getTodos()) db.addTodo(t, false);
		
		db.deleteAllNotes();
		for (Note n : this.getNotes()) db.addNote(n, false);
		
		db.deleteAllNoteFolders();
		for (NoteFolder f : this.getNoteFolders()) db.addNoteFolder(f, false);
	}
	
	/**
	 * Uses local mode, so the string is the GX layout without status or code.
	 */
	public String toString() {
		return toGX(MODE_LOCAL);
	}
	
	/**
	 * Builds {"status","code","data"} in cloud mode, or {"data"} otherwise, with the five GX
	 * arrays inside data. On a JSONException it prints the trace and returns the empty string
	 * instead of partial JSON.
	 */
	public String toGX(String mode) {
		String s = "";
		try {
			JSONObject root = new JSONObject();
			JSONObject data = new JSONObject();
			
			JSONArray teachers = this.getTeachersAsJSON_GX();
			data.put("teachers", teachers);
			
			JSONArray lessons = this.getLessonsAsJSON_GX();
			data.put("lessons", lessons);

			JSONArray todos = this.getTodosAsJSON_GX();
			data.put("todos", todos);
			
			JSONArray notes = this.getNotesAsJSON_GX();
			data.put("notes", notes);
			
			JSONArray noteFolders = this.getFoldersAsJSON_GX();
			data.put("folders", noteFolders);
			
			if (MODE_CLOUD.equals(mode)) {
				root.put("status", "ok");
				root.put("code", 0);
			}
			
			root.put("data", data);
			
			s = root.toString();
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return s;
	}
	
	public String toMTT(String mode) {
		String s = "";
		try {
			JSONObject root = new JSONObject();
			JSONObject data = new JSONObject();
			
			JSONArray lessons = this.getLessonsAsJSON_MTT();
			data.put("lessons", lessons);

			JSONArray todos = this.getTodosAsJSON_MTT();
			data.put("todo", todos);
			
			if (MODE_CLOUD.equals(mode)) {
				root.put("status", "ok");
				root.put("code", 0);
			}
			
			root.put("data", data);
			
			s = root.toString();
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return s;
	}
	
}
