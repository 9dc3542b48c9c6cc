/*
 * Stores a school timetable's lessons, to-dos, teachers, notes, note folders and one key/value
 * flag in six SQLite tables, and turns their rows into the data objects the rest of the app uses.
 * Each table has an auto row id plus its own UNIQUE id column; the add methods either store the
 * caller's id or assign a free one that starts at the new row id. Lessons are grouped by day and
 * ind and kept in order by `index`, and several methods shift ranges of that column so that
 * positions stay in sequence. Most methods open the database through the helper, do one job and
 * close it, so composite operations such as moveLesson and copyTimetable chain other methods, each
 * of which reopens the handle. Raw UPDATE and DELETE statements go through rawQuery and run only
 * when the returned cursor is stepped.
 */
package com.welletra.daldenia;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import de.daldenia.data.Lesson;
import de.daldenia.data.Note;
import de.daldenia.data.NoteFolder;
import de.daldenia.data.Teacher;
import de.daldenia.data.ToDo;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHandler extends SQLiteOpenHelper{
	public static final String TAG = "SKNW";
	
	/**
	 * Passed to the helper so that a stored database with a lower version triggers onUpgrade;
	 * onUpgrade acts only when the new version is 6, so with any other value here an upgrade
	 * leaves the existing tables unchanged.
	 */
	private static final int DATABASE_VERSION = 6;

    // Database Name
    private static final String DATABASE_NAME = "DaldeniaSKNW_N";
    
    // Table names
    private static final String TABLE_LESSONS = "lessons";
    private static final String TABLE_TODO = "todo";
    private static final String TABLE_TEACHERS = "teachers";
    private static final String TABLE_NOTES = "notes";
    private static final String TABLE_NOTES_FOLDERS = "notes_folders";
    /**
     * Key/value table of string pairs; the only key this class reads or writes is C_PREF_KEY_PLUS,
     * through isPlusVersion and setPlusVersion.
     */
    private static final String TABLE_C_PREF = "cpref";

    private static final String C_PREF_KEY = "key";
    private static final String C_PREF_VALUE = "value";
    private static final String C_PREF_KEY_PLUS = "CPNW";
    
    /**
     * Positions follow the column order in CREATE_C_PREF_TABLE, which SELECT * returns as it is;
     * the names and these indexes must change together.
     */
    private static final int C_PREF_IND_ID = 0;
    private static final int C_PREF_IND_KEY = 1;
    private static final int C_PREF_IND_VALUE = 2;
    
    
    // Lesson table column names
    private static final String KEY_ID = "id";
    /**
     * Each table pairs the row id KEY_ID with a UNIQUE id column like this one; most gets, updates
     * and deletes address records by that second id, and the add methods fill it.
     */
    private static final String LESSON_ID = "lesson_id";
    /**
     * Backticks are needed because index is an SQL keyword; the quoted form is used both in CREATE
     * TABLE and in every ORDER BY and index shift.
     */
    private static final String LESSON_INDEX = "`index`";
    private static final String LESSON_TITLE = "title";
    private static final String LESSON_ROOM = "room";
    private static final String LESSON_TEACHER = "teacher";
    private static final String LESSON_DAY = "day";
    /**
     * Splits lessons on the same day into groups; getAllLessonsFromDay, the index shifts,
     * copyTimetable and swapTimetables all filter or rewrite by this value.
     */
    private static final String LESSON_IND = "ind";
    
    /**
     * Match the column order of CREATE_LESSON_TABLE: id, lesson_id, index, title, room, teacher,
     * day, ind. Every Lesson built from a SELECT * cursor reads these positions.
     */
    private static final int LESSON_IND_ID = 0;
    private static final int LESSON_IND_LESSON_ID = 1;
    private static final int LESSON_IND_INDEX = 2;
    private static final int LESSON_IND_TITLE = 3;
    private static final int LESSON_IND_ROOM = 4;
    private static final int LESSON_IND_TEACHER = 5;
    private static final int LESSON_IND_DAY = 6;
    private static final int LESSON_IND_IND = 7;
    
    // Todo column names
    private static final String TODO_ID = "todo_id";
    private static final String TODO_TITLE = "title";
    private static final String TODO_DESC = "description";
    private static final String TODO_LESSON_ID = "lesson";
    private static final String TODO_DUE = "due";
    private static final String TODO_DONE = "done";
    
    /**
     * Match the column order of CREATE_TODO_TABLE; done sits last at 6 and holds 0 or 1.
     */
    private static final int TODO_IND_ID = 0;
    private static final int TODO_IND_TODO_ID = 1;
    private static final int TODO_IND_TITLE = 2;
    private static final int TODO_IND_DESC = 3;
    private static final int TODO_IND_LESSON = 4;
    private static final int TODO_IND_DUE = 5;
    private static final int TODO_IND_DONE = 6;
    
    // Teachers col names
    private static final String TEACHER_ID = "teacher_id";
    private static final String TEACHER_NAME = "name";
    
    private static final int TEACHER_IND_ID = 0;
    private static final int TEACHER_IND_TEACHER_ID = 1;
    private static final int TEACHER_IND_NAME = 2;
    
    // Notes column names
    private static final String NOTE_ID = "note_id";
    private static final String NOTE_TITLE = "title";
    private static final String NOTE_DATE = "date";
    private static final String NOTE_CONTENT = "content";
    private static final String NOTE_FOLDER_ID = "folder_id";
    
    /**
     * The table stores date before content and title, so these positions follow the table and not
     * the order of the name constants above.
     */
    private static final int NOTE_IND_ID = 0;
    private static final int NOTE_IND_NOTE_ID = 1;
    private static final int NOTE_IND_DATE = 2;
    private static final int NOTE_IND_CONTENT = 3;
    private static final int NOTE_IND_TITLE = 4;
    private static final int NOTE_IND_FOLDER_ID = 5;
    
    // Note folders column names
    private static final String NOTE_FOLDER_TITLE = "title";
    /**
     * Holds the same column name as NOTE_FOLDER_ID, which is the constant onCreate and the folder
     * methods use for this table.
     */
    private static final String NOTE_FOLDER_FOLDER_ID = "folder_id";
    
    private static final int NOTE_FOLDER_IND_ID = 0;
    private static final int NOTE_FOLDER_IND_FOLDER_ID = 1;
    private static final int NOTE_FOLDER_IND_TITLE = 2;    
    
    /**
     * The helper opens nothing here; the file is created or upgraded on the first
     * getReadableDatabase or getWritableDatabase call.
     */
    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
    
    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {
        // An INTEGER PRIMARY KEY column is SQLite's rowid alias, so db.insert returns the KEY_ID
        // value; the add methods rely on that to find the row they just inserted.
        String CREATE_LESSON_TABLE = "CREATE TABLE IF NOT EXISTS " 
        							+ TABLE_LESSONS  + " ( "  
        							+ KEY_ID + " INTEGER NOT NULL PRIMARY KEY UNIQUE, "
        							+ LESSON_ID + " INTEGER UNIQUE, " 
        							+ LESSON_INDEX + " INTEGER, " 
        							+ LESSON_TITLE + " TEXT, " 
        							+ LESSON_ROOM + " TEXT, "
        							+ LESSON_TEACHER + " INTEGER, "
        							+ LESSON_DAY + " INTEGER, " 
        							+ LESSON_IND + " INTEGER "
        							+ ")";
        String CREATE_TODO_TABLE = "CREATE TABLE IF NOT EXISTS " 
        							+ TABLE_TODO  + " ( "  
        							+ KEY_ID + " INTEGER NOT NULL PRIMARY KEY UNIQUE, "
        							+ TODO_ID + " INTEGER UNIQUE, " 
        							+ TODO_TITLE + " TEXT, " 
        							+ TODO_DESC + " TEXT, "
        							+ TODO_LESSON_ID + " INTEGER, "
        							+ TODO_DUE + " INTEGER, " 
        							+ TODO_DONE + " INTEGER DEFAULT 0 "
        							+ ")";
        String CREATE_TEACHERS_TABLE = "CREATE TABLE IF NOT EXISTS " 
    									+ TABLE_TEACHERS  + " ( "  
    									+ KEY_ID + " INTEGER NOT NULL PRIMARY KEY UNIQUE, "
    									+ TEACHER_ID + " INTEGER UNIQUE, " 
    									+ TEACHER_NAME + " TEXT " 
									+ ")";
        String CREATE_NOTES_TABLE = "CREATE TABLE IF NOT EXISTS "
        							+ TABLE_NOTES + " ( "		
        							+ KEY_ID + " INTEGER NOT NULL PRIMARY KEY UNIQUE, "
        							+ NOTE_ID + " INTEGER UNIQUE, "
        							+ NOTE_DATE + " INTEGER, "
        							+ NOTE_CONTENT + " TEXT, "
        							+ NOTE_TITLE + " TEXT, "
        							+ NOTE_FOLDER_ID + " INTEGER "
        							+ ")";
        // Unlike the other id columns, folder_id has a default of 0, so a folder inserted without
        // an id briefly holds 0.
        String CREATE_NOTES_FOLDERS_TABLE = "CREATE TABLE IF NOT EXISTS "
        									+ TABLE_NOTES_FOLDERS + " ( "
        									+ KEY_ID + " INTEGER NOT NULL PRIMARY KEY UNIQUE, "
        									+ NOTE_FOLDER_ID + " INTEGER UNIQUE DEFAULT(0), "
        									+ NOTE_FOLDER_TITLE + " VARCHAR "
        									+ ")";
        String CREATE_C_PREF_TABLE = "CREATE TABLE IF NOT EXISTS "
        						   + TABLE_C_PREF + " ( "
        						   + KEY_ID + " INTEGER NOT NULL PRIMARY KEY UNIQUE, "
        						   + C_PREF_KEY + " VARCHAR, "
        						   + C_PREF_VALUE + " VARCHAR "
        						   + ")";        
        db.execSQL(CREATE_LESSON_TABLE);
        db.execSQL(CREATE_TODO_TABLE);
        db.execSQL(CREATE_TEACHERS_TABLE);
        db.execSQL(CREATE_NOTES_TABLE);
        db.execSQL(CREATE_NOTES_FOLDERS_TABLE);
        db.execSQL(CREATE_C_PREF_TABLE);
        // Seeds one teacher with teacher_id 1 and an empty name. That row takes row id 1, so the
        // first teacher added with def gets row id 2.
        db.execSQL("INSERT INTO " + TABLE_TEACHERS + " (" +TEACHER_ID + ", " + TEACHER_NAME +") VALUES (1, '')");
    }
 
    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    	// Only an upgrade to 6 from 5 or lower is handled, and it drops every table, so all stored
    	// lessons, to-dos, teachers, notes and the flag row are lost.
    	if(oldVersion <= 5 && newVersion == 6){
    		db.execSQL("DROP TABLE IF EXISTS " + TABLE_LESSONS);
    		db.execSQL("DROP TABLE IF EXISTS " + TABLE_TODO);
    		db.execSQL("DROP TABLE IF EXISTS " + TABLE_TEACHERS);
    		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NOTES);
    		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NOTES_FOLDERS);
    		db.execSQL("DROP TABLE IF EXISTS " + TABLE_C_PREF);
    		
            // Recreates the schema, including the seeded teacher row.
            onCreate(db); 
    	}	
    }
 
    /**
     * sqlEscapeString returns the text wrapped in single quotes with inner quotes doubled, e.g.
     * it's becomes 'it''s', so callers concatenate the result without adding quotes.
     */
    public String escape(String str){
    	return DatabaseUtils.sqlEscapeString(str);
    }
    
    /**
     * Reads the cpref row with key C_PREF_KEY_PLUS and returns true only when its value equals the
     * fixed string below.
     */
    public boolean isPlusVersion(){
    	SQLiteDatabase db = this.getReadableDatabase();
    	boolean result = false;
        String selectQuery = "SELECT * FROM " + TABLE_C_PREF + " WHERE key = '" + C_PREF_KEY_PLUS + "'";      
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor != null){
        	// On an empty result moveToFirst returns false and the cursor stays before the first
        	// row, so getString throws CursorIndexOutOfBoundsException; the catch turns a missing
        	// row into false.
        	cursor.moveToFirst(); 
        	try{
        		// Any other stored value, including the "0" that setPlusVersion writes for false,
        		// yields false.
        		if("0x428100".equals(cursor.getString(C_PREF_IND_VALUE))){
        			result = true; 
        		}
        	}
        	catch(CursorIndexOutOfBoundsException e)
        	{
        		
        	}
        	
        }
        return result;	
    }
    
    /**
     * Writes the fixed string for true or "0" for false into the value column of the
     * C_PREF_KEY_PLUS row.
     */
    public void setPlusVersion(boolean yes){
    	SQLiteDatabase db = this.getWritableDatabase();
    	ContentValues values = new ContentValues();
    	values.put(C_PREF_VALUE,(yes ? "0x428100" : "0"));
    	// update changes only an existing row; when no row has this key, nothing is written and
    	// isPlusVersion keeps returning false.
    	db.update(TABLE_C_PREF,values,C_PREF_KEY + " = ?", new String[]{C_PREF_KEY_PLUS});
    	db.close(); 
    }      
    
    /*
     * Database access methods
     */
    
    public void addLesson(Lesson l, boolean def){
        // With def set, the lesson_id of l is ignored and a free one is assigned after the insert;
        // without def, l.getLessonID() is stored as given.
        SQLiteDatabase db = this.getWritableDatabase();    
        ContentValues values = new ContentValues();
        values.put(LESSON_INDEX, l.getIndex());
        values.put(LESSON_TITLE, l.getTitle()); // Lesson Title
        values.put(LESSON_ROOM, l.getRoom());
        values.put(LESSON_TEACHER, l.getTeacherID());
        values.put(LESSON_DAY, l.getDay());
        values.put(LESSON_IND, l.getInd());

        // A caller-supplied lesson_id that is already taken breaks the UNIQUE constraint;
        // SQLiteDatabase.insert reports this by returning -1 instead of throwing, and no row is
        // added.
        if(!def){
        values.put(LESSON_ID, l.getLessonID());
        }
        
        // With def, lesson_id is left out and the row gets NULL there; SQLite's UNIQUE allows any
        // number of NULLs, so this insert cannot clash, and lastID is the new row id.
        long lastID = db.insert(TABLE_LESSONS, null, values);
        
        // Assign a unique lesson id, starting at the row id and counting up on conflicts
        if(def){
	        // i starts at lastID, which is at least 1, and only grows, so an assigned lesson_id is
	        // never 0.
	        long i = lastID;
	        boolean searching = true;
	        // db.update throws SQLiteConstraintException when the value is already taken, so i
	        // climbs until a free one is found. Example: the new row gets row id 7 and lesson_id 7
	        // and 8 already exist, so the lesson gets lesson_id 9.
	        while(searching){
	        	ContentValues ids = new ContentValues();
	        	ids.put(LESSON_ID, i);
	        	try{
	        		// The update addresses the new row by KEY_ID, so each retry rewrites the same
	        		// row until a value is accepted.
	        		db.update(TABLE_LESSONS, ids, KEY_ID + " = " + lastID, null);
	        		searching = false;
	        	}
	        	catch(SQLiteConstraintException e)
	        	{
	        		i++;
	        	}
	        }
        }
    	
        db.close(); // Closing database connection
    }

    /**
     * Returns the new row id, not teacher_id. Example: the seeded row 1 holds teacher_id 1 and a
     * teacher added without def took teacher_id 3 at row 2; the next add with def gets row 3,
     * finds 3 taken and stores 4, yet returns 3.
     */
    public long addTeacher(Teacher t, boolean def) {
        SQLiteDatabase db = this.getWritableDatabase();       
        ContentValues values = new ContentValues();
        values.put(TEACHER_NAME, t.getName());

        if(!def){
            values.put(TEACHER_ID, t.getTeacherID());
        }
        
        long lastID = db.insert(TABLE_TEACHERS, null, values);
        
        if(def){
	        long i = lastID;
	        boolean searching = true;
	        while(searching){
	        	ContentValues ids = new ContentValues();
	        	ids.put(TEACHER_ID, i);
	        	try{
	        		db.update(TABLE_TEACHERS, ids, KEY_ID + " = " + lastID, null);
	        		searching = false;
	        	}
	        	catch(SQLiteConstraintException e)
	        	{
	        		i++;
	        	}
	        }
        }
    	
        db.close(); // Closing database connection    	
        return lastID;        
    }
    
    public void addTodo(ToDo t, boolean def){
        SQLiteDatabase db = this.getWritableDatabase();    
        ContentValues values = new ContentValues();
        values.put(TODO_TITLE, t.getTitle()); 
        values.put(TODO_DESC, t.getDesc()); 
        values.put(TODO_LESSON_ID, t.getLessonID()); 
        values.put(TODO_DUE, t.getDue()); 
        // The Boolean is stored as 1 or 0, which the readers turn back into a boolean by comparing
        // with 1.
        values.put(TODO_DONE, t.isDone()); 

        if(!def){
            values.put(TODO_ID, t.getTodoID());
        }
        long lastID = db.insert(TABLE_TODO, null, values);
        
        if(def){
	        long i = lastID;
	        boolean searching = true;
	        while(searching){
	        	ContentValues ids = new ContentValues();
	        	ids.put(TODO_ID, i);
	        	try{
	        		db.update(TABLE_TODO, ids, KEY_ID + " = " + lastID, null);
	        		searching = false;
	        	}
	        	catch(SQLiteConstraintException e)
	        	{
	        		i++;
	        	}
	        }
        }
    	db.close(); // Closing database connection
    }
    
    /**
     * Same insert-then-assign scheme, keyed on note_id. The folder id is stored as given; 0 is the
     * value deleteNoteFolderKeepNotes puts on notes whose folder was removed.
     */
    public void addNote(Note n, boolean def){
        SQLiteDatabase db = this.getWritableDatabase();    
        ContentValues values = new ContentValues();
        values.put(NOTE_CONTENT, n.getContent()); 
        values.put(NOTE_DATE, n.getDate()); 
        values.put(NOTE_TITLE, n.getTitle()); 
        values.put(NOTE_FOLDER_ID, n.getFolderID()); 

        if(!def){
        	values.put(NOTE_ID, n.getNoteID());
        }
        long lastID = db.insert(TABLE_NOTES, null, values);
        
        if(def){
	        long i = lastID;
	        boolean searching = true;
	        while(searching){
	        	ContentValues ids = new ContentValues();
	        	ids.put(NOTE_ID, i);
	        	try{
	        		db.update(TABLE_NOTES, ids, KEY_ID + " = " + lastID, null);
	        		searching = false;
	        	}
	        	catch(SQLiteConstraintException e)
	        	{
	        		i++;
	        	}
	        }
        }
		db.close(); // Closing database connection	    	
    }
    
    public void addNoteFolder(NoteFolder f, boolean def){
        SQLiteDatabase db = this.getWritableDatabase();    
        ContentValues values = new ContentValues();
        values.put(NOTE_FOLDER_TITLE, f.getTitle()); 

        if(!def){
        	values.put(NOTE_FOLDER_ID, f.getFolderID());
        }
        // With def, the new row first takes the column default 0 and keeps it until the loop below
        // replaces it. Because folder_id is UNIQUE, this insert fails if another row holds 0 at
        // that moment.
        long lastID = db.insert(TABLE_NOTES_FOLDERS, null, values);
        
        if(def){
	        long i = lastID;
	        boolean searching = true;
	        while(searching){
	        	ContentValues ids = new ContentValues();
	        	ids.put(NOTE_FOLDER_ID, i);
	        	try{
	        		db.update(TABLE_NOTES_FOLDERS, ids, KEY_ID + " = " + lastID, null);
	        		searching = false;
	        	}
	        	catch(SQLiteConstraintException e)
	        	{
	        		i++;
	        	}
	        }
        }
		db.close(); // Closing database connection
    }
    
	/**
	 * Looks up one lesson by lesson_id and returns a placeholder lesson, not null, when no row
	 * matches.
	 */
	public Lesson getLesson(int id) {
		Lesson l = null;
		SQLiteDatabase db = this.getWritableDatabase();
		// The id is quoted as text, but the INTEGER affinity of lesson_id converts '5' to 5 before
		// comparing, so the match still works.
		String selectQuery = "SELECT * FROM " + TABLE_LESSONS + " WHERE " + LESSON_ID + " = '"+id+"'";		
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor != null){
        	// On an empty cursor moveToFirst leaves no current row, and the first getInt throws
        	// CursorIndexOutOfBoundsException, which selects the placeholder below.
        	cursor.moveToFirst(); 
        	try{
        		l = new Lesson(cursor.getInt(LESSON_IND_ID), cursor.getInt(LESSON_IND_LESSON_ID), cursor.getInt(LESSON_IND_INDEX), cursor.getString(LESSON_IND_TITLE), cursor.getString(LESSON_IND_ROOM), cursor.getInt(LESSON_IND_TEACHER), cursor.getInt(LESSON_IND_DAY), cursor.getInt(LESSON_IND_IND));	
        	}
        	catch(CursorIndexOutOfBoundsException e)
        	{
        		 // Built with Lesson's six-argument constructor; callers must tell it apart from a
        		 // real lesson by its fields, because the method does not return null.
        		 l = new Lesson(0,"","",0, 1, 1);
        	}
        	finally{
        		// Runs on both paths, so the cursor and the database are closed whether or not a
        		// row was found.
        		cursor.close();
    			db.close();
        	}
        }
		return l;
	}
	
	/**
	 * Returns the lesson with this exact title that has the lowest ind, or null when no lesson has
	 * that title.
	 */
	public Lesson getLessonByTitle(String title) {
		SQLiteDatabase db = this.getWritableDatabase();
		// escape supplies the quotes, and LIMIT 1 after ORDER BY ind keeps just the first match.
		String selectQuery = "SELECT * FROM " + TABLE_LESSONS + " WHERE " + LESSON_TITLE + " = " + escape(title) + " ORDER BY ind ASC LIMIT 1";
        Lesson l = null;      
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor != null){
        	cursor.moveToFirst(); 
        	try{
        		l = new Lesson(cursor.getInt(LESSON_IND_ID), cursor.getInt(LESSON_IND_LESSON_ID), cursor.getInt(LESSON_IND_INDEX), cursor.getString(LESSON_IND_TITLE), cursor.getString(LESSON_IND_ROOM), cursor.getInt(LESSON_IND_TEACHER), cursor.getInt(LESSON_IND_DAY), cursor.getInt(LESSON_IND_IND));	
        		// The finally block still runs after this return, so cursor and database are
        		// closed before the caller gets l.
        		return l;
        	}
        	catch(CursorIndexOutOfBoundsException e)
        	{
        		return null;
        	}
        	finally{
        		cursor.close();
    			db.close();
        	}
        }
        else
        {
        	return null;
        }
		
	}

	/**
	 * Looks up a teacher by teacher_id; a miss yields a new Teacher with an empty name instead of
	 * null.
	 */
	public Teacher getTeacher(int id) {
		Teacher t = null;
    	SQLiteDatabase db = this.getWritableDatabase();
		String selectQuery = "SELECT * FROM " + TABLE_TEACHERS + " WHERE " + TEACHER_ID + " = '"+id+"'";
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor != null){
        	cursor.moveToFirst(); 
        	try{
        		t = new Teacher(cursor.getInt(TEACHER_IND_ID), cursor.getInt(TEACHER_IND_TEACHER_ID), cursor.getString(TEACHER_IND_NAME));
        	}
        	catch(CursorIndexOutOfBoundsException e)
        	{
        		t = new Teacher("");
        	}
        	finally{
        		cursor.close();
    			db.close();
        	}
        }
		return t;
	}

	/**
	 * Unlike getTeacher, this returns null when no teacher has the name.
	 */
	public Teacher getTeacherByName(String name) {
    	SQLiteDatabase db = this.getWritableDatabase();
		// No ORDER BY, so when several teachers share a name, SQLite decides which row comes first
		// and is returned.
		String selectQuery = "SELECT * FROM " + TABLE_TEACHERS + " WHERE " + TEACHER_NAME + " = " + escape(name);
		Teacher t = null;
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor != null){
        	cursor.moveToFirst(); 
        	try{
        		t = new Teacher(cursor.getInt(TEACHER_IND_ID), cursor.getInt(TEACHER_IND_TEACHER_ID), cursor.getString(TEACHER_IND_NAME));
        	}
        	catch(CursorIndexOutOfBoundsException e)
        	{
        		// The finally block closes cursor and database before this null is returned.
        		return null;
        	}
        	finally{
        		cursor.close();
    			db.close();
        	}
        }
        else
        {
        	return null;
        }
		return t;
	}

	public ToDo getToDo(int id) {
		ToDo td = null;
		SQLiteDatabase db = this.getWritableDatabase();
		String selectQuery = "SELECT * FROM " +TABLE_TODO+ " WHERE "+TODO_ID+" = '"+id+"'";		
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor != null){
        	cursor.moveToFirst(); 
        	try{
        		td = new ToDo(cursor.getInt(TODO_IND_ID), 
								cursor.getInt(TODO_IND_TODO_ID), 
								cursor.getString(TODO_IND_TITLE), 
								cursor.getString(TODO_IND_DESC), 
								cursor.getInt(TODO_IND_LESSON), 
								cursor.getInt(TODO_IND_DUE), 
								(cursor.getInt(TODO_IND_DONE) == 1)); 
        	}
        	catch(CursorIndexOutOfBoundsException e)
        	{
        		td = new ToDo("Not found","");
        	}
        	finally{
            	cursor.close();
    			db.close();
        	}
	    }
		return td;
	}
	
	/**
	 * Looks up one note by note_id; a miss yields a placeholder built from two empty strings and
	 * 0.
	 */
	public Note getNote(int id) {
		Note n = null;
		SQLiteDatabase db = this.getWritableDatabase();
		String selectQuery = "SELECT * FROM " +TABLE_NOTES+ " WHERE "+NOTE_ID+" = '"+id+"'";		
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor != null){
        	cursor.moveToFirst(); 
        	try{
	        	n = new Note(cursor.getInt(NOTE_IND_ID), 
	        				cursor.getInt(NOTE_IND_NOTE_ID), 
	        				cursor.getInt(NOTE_IND_DATE), 
	        				cursor.getString(NOTE_IND_CONTENT), 
	        				cursor.getString(NOTE_IND_TITLE),
	        				cursor.getInt(NOTE_IND_FOLDER_ID)); 
        	}
        	catch(CursorIndexOutOfBoundsException e)
        	{
        		n = new Note("","",0);
        	}
        	finally{
	        	cursor.close();
	    		db.close();
        	}
        }
		return n;
	}
	
	/**
	 * Looks up one folder by folder_id; a miss yields a folder with an empty title.
	 */
	public NoteFolder getNoteFolder(int id) {
		NoteFolder f = null;
		SQLiteDatabase db = this.getWritableDatabase();
		String selectQuery = "SELECT * FROM " +TABLE_NOTES_FOLDERS+ " WHERE "+NOTE_FOLDER_ID+" = '"+id+"'";		
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor != null){
        	cursor.moveToFirst(); 
        	try{
        		f = new NoteFolder(cursor.getInt(NOTE_FOLDER_IND_ID), 
        								cursor.getInt(NOTE_FOLDER_IND_FOLDER_ID), 
        								cursor.getString(NOTE_FOLDER_IND_TITLE)); 
        	}
        	catch(CursorIndexOutOfBoundsException e)
        	{
        		f = new NoteFolder("");
        	}
        	finally{
	        	cursor.close();
	    		db.close();
        	}
        }
		return f;
	}
	
   	/**
   	 * Returns every lesson of every day and ind in the order SQLite yields them; an empty table
   	 * gives an empty list.
   	 */
   	public List<Lesson> getAllLessons() {
   		List<Lesson> lessonList = new ArrayList<Lesson>();
        String selectQuery = "SELECT * FROM " + TABLE_LESSONS;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
 
        // Loop through all rows and add to list
        if (cursor.moveToFirst()) {
            do {
            	Lesson l = new Lesson(cursor.getInt(LESSON_IND_ID), cursor.getInt(LESSON_IND_LESSON_ID), cursor.getInt(LESSON_IND_INDEX), cursor.getString(LESSON_IND_TITLE), cursor.getString(LESSON_IND_ROOM), cursor.getInt(LESSON_IND_TEACHER), cursor.getInt(LESSON_IND_DAY), cursor.getInt(LESSON_IND_IND));	
            	lessonList.add(l);
            } while (cursor.moveToNext());
        }
        cursor.close();
		db.close();
        return lessonList;
	}
   	
   	public List<ToDo> getAllToDos() {
   		List<ToDo> toDoList = new ArrayList<ToDo>();
   		// Open to-dos (done 0) come before finished ones (done 1), and within each group the
   		// earliest due comes first. Example: due 5 open, due 2 done, due 9 open give 5, 9, 2.
   		String selectQuery = "SELECT * FROM " + TABLE_TODO + " ORDER BY done ASC, due ASC";
   		SQLiteDatabase db = this.getWritableDatabase();
   		Cursor cursor = db.rawQuery(selectQuery, null);
   		
   		if (cursor.moveToFirst()) {
   			do {
   				ToDo t = new ToDo(cursor.getInt(TODO_IND_ID), cursor.getInt(TODO_IND_TODO_ID), cursor.getString(TODO_IND_TITLE), cursor.getString(TODO_IND_DESC), cursor.getInt(TODO_IND_LESSON), cursor.getInt(TODO_IND_DUE) , (cursor.getInt(TODO_IND_DONE) == 1));	
   				toDoList.add(t);
   			} while (cursor.moveToNext());
   		}
   		cursor.close();
   		db.close();
   		return toDoList;                      
	}
   	
   	public List<Note> getAllNotes() {
   		List<Note> noteList = new ArrayList<Note>();
        String selectQuery = "SELECT * FROM " + TABLE_NOTES;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
 
        // Loop through all rows and add to list
        if (cursor.moveToFirst()) {
            do {
            	Note n = new Note(cursor.getInt(NOTE_IND_ID), 
            			cursor.getInt(NOTE_IND_NOTE_ID), 
            			cursor.getInt(NOTE_IND_DATE), 
            			cursor.getString(NOTE_IND_CONTENT), 
            			cursor.getString(NOTE_IND_TITLE),
            			cursor.getInt(NOTE_IND_FOLDER_ID));	
            	noteList.add(n);
            } while (cursor.moveToNext());
        }
        cursor.close();
		db.close();
        return noteList;
	}
   	
   	/**
   	 * folderID 0 returns every note in every folder, not only notes whose folder_id is 0.
   	 */
   	public List<Note> getAllNotesInFolder(int folderID) {
   		List<Note> noteList = new ArrayList<Note>();
   		if(folderID == 0){
   			noteList = getAllNotes();
   		}
   		else
   		{
   			// Other ids select notes whose folder_id equals folderID; a folder with no notes gives
   			// an empty list.
   			String selectQuery = "SELECT * FROM " + TABLE_NOTES + " WHERE "+NOTE_FOLDER_ID+" = " + folderID;
   			SQLiteDatabase db = this.getWritableDatabase();
                Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                	Note n = new Note(cursor.getInt(NOTE_IND_ID), 
                			cursor.getInt(NOTE_IND_NOTE_ID), 
                			cursor.getInt(NOTE_IND_DATE), 
                			cursor.getString(NOTE_IND_CONTENT), 
                			cursor.getString(NOTE_IND_TITLE),
                			cursor.getInt(NOTE_IND_FOLDER_ID));	
                	noteList.add(n);
                } while (cursor.moveToNext());
            }
            cursor.close();
		    db.close();
   		}
		return noteList;
	}
   	
   	public List<NoteFolder> getAllNoteFolders() {
   		List<NoteFolder> noteFolderList = new ArrayList<NoteFolder>();
        // Sorted by title, so the list order does not follow folder_id or creation order.
        String selectQuery = "SELECT * FROM " + TABLE_NOTES_FOLDERS + " ORDER BY title ASC";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
 
        // Loop through all rows and add to list
        if (cursor.moveToFirst()) {
            do {
            	NoteFolder f = new NoteFolder(cursor.getInt(NOTE_FOLDER_IND_ID), 
            			cursor.getInt(NOTE_FOLDER_IND_FOLDER_ID), 
            			cursor.getString(NOTE_FOLDER_IND_TITLE));	
            	noteFolderList.add(f);
            } while (cursor.moveToNext());
        }
        cursor.close();
		db.close();
        return noteFolderList;
	}
   	
   	public List<Teacher> getAllTeachers() {
   		List<Teacher> teacherList = new ArrayList<Teacher>();
   		// Sorted by name, so the seeded teacher with an empty name comes ahead of any teacher with
   		// a non-empty name.
   		String selectQuery = "SELECT * FROM " + TABLE_TEACHERS + " ORDER BY name ASC";
   		SQLiteDatabase db = this.getWritableDatabase();
   		Cursor cursor = db.rawQuery(selectQuery, null);
   		
   		if (cursor.moveToFirst()) {
   			do {
   				Teacher t = new Teacher(cursor.getInt(TEACHER_IND_ID), cursor.getInt(TEACHER_IND_TEACHER_ID), cursor.getString(TEACHER_IND_NAME));	
   				teacherList.add(t);
   			} while (cursor.moveToNext());
   		}
   		cursor.close();
   		db.close();
   		return teacherList;                      
	}
   	
   	/**
   	 * Lessons of one day within one ind, ordered by their position index.
   	 */
   	public List<Lesson> getAllLessonsFromDay(int day, int ind) {
   		List<Lesson> lessonList = new ArrayList<Lesson>();
   		String selectQuery = "SELECT * FROM " + TABLE_LESSONS 
   							+ " WHERE " + LESSON_DAY + " = '" + day + "'"
   							+ " AND " + LESSON_IND + " = '" + ind + "'"
   							+ " ORDER BY " + LESSON_INDEX +" ASC";
   		SQLiteDatabase db = this.getWritableDatabase();
   		Cursor cursor = db.rawQuery(selectQuery,null);
   		
   		if (cursor.moveToFirst()) {
   			do {
   				lessonList.add(new Lesson(cursor.getInt(LESSON_IND_ID), cursor.getInt(LESSON_IND_LESSON_ID), cursor.getInt(LESSON_IND_INDEX), cursor.getString(LESSON_IND_TITLE), cursor.getString(LESSON_IND_ROOM), cursor.getInt(LESSON_IND_TEACHER), cursor.getInt(LESSON_IND_DAY), cursor.getInt(LESSON_IND_IND)));
   			} while (cursor.moveToNext());
   		}
   		cursor.close();
   		db.close();
		return lessonList;
	}
   	
   	/**
   	 * All days of one ind, ordered only by index, so lessons from different days interleave, e.g.
   	 * day 1 index 1, day 3 index 1, day 1 index 2.
   	 */
   	public List<Lesson> getAllLessonsFromInd(int ind) {
   		List<Lesson> lessonList = new ArrayList<Lesson>();
   		String selectQuery = "SELECT * FROM " + TABLE_LESSONS 
   							+ " WHERE " + LESSON_IND + " = '" + ind + "'"
   							+ " ORDER BY " + LESSON_INDEX +" ASC";
   		SQLiteDatabase db = this.getWritableDatabase();
   		Cursor cursor = db.rawQuery(selectQuery,null);
   		
   		if (cursor.moveToFirst()) {
   			do {
   				lessonList.add(new Lesson(cursor.getInt(LESSON_IND_ID), cursor.getInt(LESSON_IND_LESSON_ID), cursor.getInt(LESSON_IND_INDEX), cursor.getString(LESSON_IND_TITLE), cursor.getString(LESSON_IND_ROOM), cursor.getInt(LESSON_IND_TEACHER), cursor.getInt(LESSON_IND_DAY), cursor.getInt(LESSON_IND_IND)));
   			} while (cursor.moveToNext());
   		}
   		cursor.close();
   		db.close();
		return lessonList;
	}
   	
   	/**
   	 * Returns each distinct lesson title once, in ascending order, across all days and ind values.
   	 */
   	public List<String> getAllLessonsAsStrings() {
   		List<String> lessonList = new ArrayList<String>();
   		List<String> hadThem = new ArrayList<String>();
   		String selectQuery = "SELECT * FROM " + TABLE_LESSONS
   							+ " ORDER BY " + LESSON_TITLE +" ASC";
   		SQLiteDatabase db = this.getWritableDatabase();
   		Cursor cursor = db.rawQuery(selectQuery,null);
   		
   		if (cursor.moveToFirst()) {
   			do {
   				String s = cursor.getString(LESSON_IND_TITLE);
   				// hadThem holds the same strings as lessonList; the rows arrive sorted by title,
   				// so repeats are adjacent and each title is added only the first time it appears.
   				if(!hadThem.contains(s))
   				{
   					lessonList.add(s);
   					hadThem.add(s);
   				}
   				
   			} while (cursor.moveToNext());
   		}
   		cursor.close();
   		db.close();
   		return lessonList;
	}
   	
   	
   	/**
   	 * Each deleteAll method empties one whole table through deleteAll; for teachers this also
   	 * removes the teacher row seeded by onCreate.
   	 */
   	public void deleteAllLessons(){   		
   		deleteAll(TABLE_LESSONS);
	}
   	
   	public void deleteAllTeachers(){   		
   		deleteAll(TABLE_TEACHERS);
	}
   	
   	public void deleteAllToDos(){   		
   		deleteAll(TABLE_TODO); 		
	}
   	
   	public void deleteAllNotes(){   		
   		deleteAll(TABLE_NOTES);   		
	}
   	
   	public void deleteAllNoteFolders(){   		
   		deleteAll(TABLE_NOTES_FOLDERS);
	}
   	
   	/**
   	 * Removes every lesson whose ind matches, on all days.
   	 */
   	public void deleteAllLessonsByInd(int ind){   		
   		String query = "DELETE FROM " + TABLE_LESSONS +" WHERE " + LESSON_IND + " = '"+ind+"'";
   		SQLiteDatabase db = this.getWritableDatabase();
        // rawQuery only prepares the statement; stepping the cursor with moveToFirst is what runs
        // the DELETE, so that call has to stay.
        Cursor cursor = db.rawQuery(query, null);
        cursor.moveToFirst();
        cursor.close();
		db.close();
	}
   	
   	private void deleteAll(String table){
   		// Removes every row of the named table; the table name is concatenated, so only the table
   		// constants above are passed in.
   		String query = "DELETE FROM " + table +" WHERE 1";		
		SQLiteDatabase db = this.getWritableDatabase();
		// A where clause of "1" is true for every row, so this delete clears the table.
		db.delete(table, "1", null);
		Cursor cursor = db.rawQuery(query, null);
        cursor.close();
		db.close();
   	}
   	
    /**
     * Removes a folder but keeps its notes by moving them to folder id 0, where
     * getAllNotesInFolder(0) still lists them.
     */
    public void deleteNoteFolderKeepNotes(NoteFolder f){
	    SQLiteDatabase db = this.getWritableDatabase();	
   		// The folder row is matched by its row id (getID), while its notes are found by the
   		// folder's folder_id below.
   		String delQuery = "DELETE FROM " + TABLE_NOTES_FOLDERS +" WHERE "+KEY_ID+" = "+f.getID();		
        Cursor cursor = db.rawQuery(delQuery, null);
        cursor.moveToFirst();
        cursor.close();
        
   		String updateQuery = "UPDATE " + TABLE_NOTES + " SET " 
   								+ NOTE_FOLDER_ID + " = 0" 
   								+ " WHERE "+NOTE_FOLDER_ID+" = " + f.getFolderID();
        // As with the other raw statements, moveToFirst executes the UPDATE.
        cursor = db.rawQuery(updateQuery, null);
        cursor.moveToFirst();
	    // Closing database connection
	    cursor.close();
		db.close();
	}
    
    /**
     * Deletes by the note's row id, whereas updateNote and getNote address notes by note_id.
     */
    public void deleteNote(Note n){
   		String query = "DELETE FROM " + TABLE_NOTES +" WHERE "+KEY_ID+" = "+n.getID();		
		SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(query, null);
        cursor.moveToFirst();
        cursor.close();
		db.close();
	}
   	
   	/**
   	 * Finds the row by old's lesson_id and overwrites the other fields from l; lesson_id is not in
   	 * values, so l's own lesson_id is never written.
   	 */
   	public int updateLesson(Lesson old, Lesson l){
    	SQLiteDatabase db = this.getWritableDatabase();
    	ContentValues values = new ContentValues();
        values.put(LESSON_INDEX, l.getIndex());
        values.put(LESSON_TITLE, l.getTitle());
        values.put(LESSON_ROOM, l.getRoom());
        values.put(LESSON_TEACHER, l.getTeacherID());
        values.put(LESSON_DAY, l.getDay());
        values.put(LESSON_IND, l.getInd());
        // update returns the number of changed rows, 0 when no lesson has that lesson_id.
        int status = db.update(TABLE_LESSONS,values,LESSON_ID + " = ?", new String[]{Integer.toString(old.getLessonID())});

        // Closing database connection
    	db.close(); 
    	
    	return status;
    }
    
    /**
     * Same as the two-argument form with l used both to find the row and to supply its new values.
     */
    public int updateLesson(Lesson l){
    	SQLiteDatabase db = this.getWritableDatabase();
    	ContentValues values = new ContentValues();
        values.put(LESSON_INDEX, l.getIndex());
        values.put(LESSON_TITLE, l.getTitle());
        values.put(LESSON_ROOM, l.getRoom());
        values.put(LESSON_TEACHER, l.getTeacherID());
        values.put(LESSON_DAY, l.getDay());
        values.put(LESSON_IND, l.getInd());
        int status = db.update(TABLE_LESSONS,values,LESSON_ID + " = ?", new String[]{Integer.toString(l.getLessonID())});

        // Closing database connection
    	db.close(); 
    	
    	return status;
    }
    
    public int updateToDo(ToDo old, ToDo t){
    	SQLiteDatabase db = this.getWritableDatabase();
    	ContentValues values = new ContentValues();
        values.put(TODO_DESC, t.getDesc());
        // done is written as an explicit 1 or 0, which getToDo and getAllToDos compare with 1.
        values.put(TODO_DONE, (t.isDone() ? 1 : 0));
        values.put(TODO_DUE, t.getDue());
        values.put(TODO_LESSON_ID, t.getLessonID());
        values.put(TODO_TITLE, t.getTitle());
        int status = db.update(TABLE_TODO,values,TODO_ID + " = ?", new String[]{Integer.toString(old.getTodoID())});

        // Closing database connection
    	db.close(); 
    	
    	return status;
    }
    
    /**
     * Only the name changes; the row is found by old's teacher_id, so t's teacher_id is ignored.
     */
    public int updateTeacher(Teacher old, Teacher t){
    	SQLiteDatabase db = this.getWritableDatabase();
    	ContentValues values = new ContentValues();
        values.put(TEACHER_NAME, t.getName());
        int status = db.update(TABLE_TEACHERS,values,TEACHER_ID + " = ?", new String[]{Integer.toString(old.getTeacherID())});

        // Closing database connection
    	db.close(); 
    	
    	return status;
    }
    
    /**
     * The row is found by n's note_id, so that id has to be the stored one; the return value
     * counts changed rows.
     */
    public int updateNote(Note n){
    	SQLiteDatabase db = this.getWritableDatabase();
    	ContentValues values = new ContentValues();
    	values.put(NOTE_CONTENT, n.getContent()); 
        values.put(NOTE_DATE, n.getDate()); 
        values.put(NOTE_TITLE, n.getTitle());
        values.put(NOTE_FOLDER_ID, n.getFolderID());
        int status = db.update(TABLE_NOTES,values,NOTE_ID + " = ?", new String[]{Integer.toString(n.getNoteID())});

        // Closing database connection
    	db.close(); 
    	
    	return status;
    }
    
    /**
     * Renames the folder whose folder_id matches f; notes are not touched.
     */
    public int updateNoteFolder(NoteFolder f){
    	SQLiteDatabase db = this.getWritableDatabase();
    	ContentValues values = new ContentValues();
        values.put(NOTE_FOLDER_TITLE, f.getTitle());
        int status = db.update(TABLE_NOTES_FOLDERS,values,NOTE_FOLDER_ID + " = ?", new String[]{Integer.toString(f.getFolderID())});

        // Closing database connection
    	db.close(); 
    	
    	return status;
    }
    
    /**
     * Removes the lesson by lesson_id; to-dos are not removed with it.
     */
    public void deleteLesson(Lesson l){
    	SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLE_LESSONS,LESSON_ID + " = ?", new String[]{Integer.toString(l.getLessonID())});
		

        // Closing database connection
        db.close();
    }
    
    public void deleteToDo(ToDo t){
    	SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLE_TODO,TODO_ID + " = ?", new String[]{Integer.toString(t.getTodoID())});
		

        // Closing database connection
        db.close();
    }
    
    public void deleteTeacher(Teacher t){
    	SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLE_TEACHERS,TEACHER_ID + " = ?", new String[]{Integer.toString(t.getTeacherID())});
		

        // Closing database connection
        db.close();
    }
    
    /**
     * Counts by running SELECT * and reading the cursor's row count, which fills the cursor with
     * the rows.
     */
    public int getCount(String table) {
        String countQuery = "SELECT * FROM " + table;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }
    
    /**
     * Opens a slot: every lesson of that day and ind with index at or above the given one moves up
     * by one. Example: indexes 1, 2, 3 with index 2 become 1, 3, 4, leaving 2 free.
     */
    public void updateIndexesPositive(int day, int ind, int index){
    	SQLiteDatabase db = this.getWritableDatabase();
        // The string arguments are compared with INTEGER columns, and SQLite converts them to
        // numbers before comparing.
        String query = "UPDATE "+TABLE_LESSONS+ " SET " + LESSON_INDEX + " = " + LESSON_INDEX + " + 1" + " WHERE "+LESSON_INDEX+" >= ? AND "+LESSON_DAY+" = ? AND "+LESSON_IND+" = ?";
        String[] arg = {Integer.toString(index),Integer.toString(day),Integer.toString(ind)};
        Cursor cursor = db.rawQuery(query,arg);
        cursor.moveToFirst();
        cursor.close();
		db.close();
    }
    
    /**
     * Closes a gap: lessons at or above index move down by one. Example: 1, 3, 4 with index 3
     * become 1, 2, 3.
     */
    public void updateIndexesNegative(int day, int ind, int index){
    	SQLiteDatabase db = this.getWritableDatabase();
        String query = "UPDATE "+TABLE_LESSONS+ " SET " + LESSON_INDEX + " = " + LESSON_INDEX + " - 1" + " WHERE "+LESSON_INDEX+" >= ? AND "+LESSON_DAY+" = ? AND "+LESSON_IND+" = ?";
        String[] arg = {Integer.toString(index),Integer.toString(day),Integer.toString(ind)};
        Cursor cursor = db.rawQuery(query,arg);
        cursor.moveToFirst();
        cursor.close();
		db.close();
    }
    
    /**
     * Moves l to position index on the given day: it rewrites the day, opens a slot on the new
     * day, closes the gap on the old day and then writes the final index. Example: l at day 1
     * index 2 moves to day 3 index 1; day 3's 1, 2 shift to 2, 3 (l, already there at 2, goes to
     * 3), day 1's 3 becomes 2, and l is set to 1.
     */
    public void moveLesson(Lesson l, int day, int ind, int index){
    	SQLiteDatabase db = this.getWritableDatabase();
        // The day is changed first so that the shift on the old day below no longer counts l.
        String query = "UPDATE "+TABLE_LESSONS+ " SET " + LESSON_DAY + " = ?" + " WHERE "+LESSON_ID+" = ?";
        String[] arg = {Integer.toString(day),Integer.toString(l.getLessonID())};
        Cursor cursor = db.rawQuery(query,arg);
        cursor.moveToFirst();
        cursor.close();
		db.close();
		// Each helper reopens the database through getWritableDatabase, since the handle was
		// closed just above.
		updateIndexesPositive(day, ind, index);
		// Both shifts act on the given ind, while newOne keeps l.getInd(); the two only line up
		// when they are equal.
		updateIndexesNegative(l.getDay(), ind, l.getIndex());
		Lesson newOne = new Lesson(l.getID(), l.getLessonID(), index, l.getTitle(), l.getRoom(), l.getTeacherID(), day, l.getInd());
		// Matched by l's lesson_id, which the shifts did not change, so this sets l's final index
		// and day.
		updateLesson(l,newOne);
    }
    
    /**
     * Moves the lesson at position from to position target within one day and ind. Example: A1 B2
     * C3 D4 with from 1 and target 3: A goes to 0, B C D become 1 2 3, D becomes 4, then A becomes
     * 3, giving B1 C2 A3 D4.
     */
    public void moveExistingIndexes(int day, int ind, int from, int target){
    	SQLiteDatabase db = this.getWritableDatabase();
        // Park the moved lesson at index 0, close the gap, open a slot at the target, then drop it in
        String query = "UPDATE "+TABLE_LESSONS+ " SET " + LESSON_INDEX + " = 0" + " WHERE "+LESSON_INDEX+" = ? AND "+LESSON_DAY+" = ? AND "+LESSON_IND+" = ?";
        String[] arg = {Integer.toString(from),Integer.toString(day),Integer.toString(ind)};
        Cursor cursor = db.rawQuery(query,arg);
        cursor.moveToFirst();
        cursor.close();
        
        // arg still holds from here, so only lessons at or above from close up; the parked lesson
        // at 0 stays put as long as from is at least 1.
        query = "UPDATE "+TABLE_LESSONS+ " SET " + LESSON_INDEX + " = " + LESSON_INDEX + " - 1" + " WHERE "+LESSON_INDEX+" >= ? AND "+LESSON_DAY+" = ? AND "+LESSON_IND+" = ?";
        cursor = db.rawQuery(query,arg);
        cursor.moveToFirst();
        cursor.close();
        
        query = "UPDATE "+TABLE_LESSONS+ " SET " + LESSON_INDEX + " = " + LESSON_INDEX + " + 1" + " WHERE "+LESSON_INDEX+" >= ? AND "+LESSON_DAY+" = ? AND "+LESSON_IND+" = ?";
        // Reuses arg with target in place of from; day and ind stay in positions 1 and 2.
        arg[0] = Integer.toString(target);
        cursor = db.rawQuery(query,arg);
        cursor.moveToFirst();
        cursor.close();
        
        // Any lesson of that day and ind at index 0 is moved to target, so this step relies on 0
        // being held only by the parked lesson.
        query = "UPDATE "+TABLE_LESSONS+ " SET " + LESSON_INDEX + " = ?" + " WHERE "+LESSON_INDEX+" = 0 AND "+LESSON_DAY+" = ? AND "+LESSON_IND+" = ?";
        arg[0] = Integer.toString(target);
        cursor = db.rawQuery(query,arg);
        cursor.moveToFirst();
        cursor.close();
        
		db.close();
    }
    
    /**
     * Replaces timetable to with a copy of timetable from; when from equals to, the delete empties
     * it before the read, so nothing is copied back.
     */
    public void copyTimetable(int from, int to){
    	deleteAllLessonsByInd(to);
    	List <Lesson> ll = getAllLessonsFromInd(from);
    	for(Lesson l:ll){
    		l.setInd(to);
    		// def gives each copy a fresh lesson_id, since the originals keep theirs and the
    		// column is UNIQUE.
    		addLesson(l, true);
    	}
    }
    
    /**
     * Swaps ind values 1 and 2, using 0 as the temporary value: 1→0, 2→1, 0→2. Lessons that
     * already had ind 0 also end at 2.
     */
    public void swapTimetables(){
    	SQLiteDatabase db = this.getWritableDatabase();
        String query = "UPDATE "+TABLE_LESSONS+ " SET " + LESSON_IND + " = " + "0" + " WHERE "+LESSON_IND+" = 1";
        Cursor cursor = db.rawQuery(query,null);
        cursor.moveToFirst();
        cursor.close();     
        query = "UPDATE "+TABLE_LESSONS+ " SET " + LESSON_IND + " = " + "1" + " WHERE "+LESSON_IND+" = 2";
        cursor = db.rawQuery(query,null);
        cursor.moveToFirst();
        cursor.close();     
        query = "UPDATE "+TABLE_LESSONS+ " SET " + LESSON_IND + " = " + "2" + " WHERE "+LESSON_IND+" = 0";
        cursor = db.rawQuery(query,null);
        cursor.moveToFirst();
        cursor.close();          
		db.close();
    }
    
    /**
     * Counts lessons on day d across every ind value.
     */
    public int countLessonsOnDay(int d){
    	SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT COUNT(" + KEY_ID + ") AS count FROM " + TABLE_LESSONS + " WHERE " + LESSON_DAY + " = " + d, new String[]{});
        // A COUNT query always returns one row, so moveToFirst succeeds and the 0 fallback only
        // covers an empty cursor.
        int count = cursor.moveToFirst() ? cursor.getInt(0) : 0;
        cursor.close();
        db.close();
        return count;
    }
    
    /**
     * Counts lessons on day d for one ind only.
     */
    public int countLessonsOnDay(int d, int ind){
    	SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT COUNT(" + KEY_ID + ") AS count FROM " + TABLE_LESSONS + " WHERE " + LESSON_DAY + " = " + d +" AND " + LESSON_IND + " = " + ind, new String[]{});
        int count = cursor.moveToFirst() ? cursor.getInt(0) : 0;
        cursor.close();
        db.close();
        return count;
    }
}
