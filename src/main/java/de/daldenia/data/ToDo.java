package de.daldenia.data;

import com.welletra.daldenia.DatabaseHandler;

public class ToDo {
	
	/**
	 * Named values for the done flag, usable with setDone and with the constructors that take it.
	 */
	public static final boolean TASK_DONE     = true;
	public static final boolean TASK_NOT_DONE = false;
	
	protected int ID;
	protected int todoID;
	protected String title;
	protected String desc;
	protected int lessonID;
	/**
	 * EntireData treats this as seconds since the epoch; it is held as an int.
	 */
	protected int due;
	protected boolean done;
	
	/**
	 * Leaves due, lessonID and both IDs at 0, and done false.
	 */
	public ToDo(String title, String desc) {
		super();
		this.title = title;
		this.desc = desc;
	}

	public ToDo(String title, String desc, int due, boolean done) {
		this.title = title;
		this.desc = desc;
		this.due = due;
		this.done = done;
	}

	public ToDo(String title, String desc, int due, int lessonID) {
		this.title = title;
		this.desc = desc;
		this.due = due;
		this.lessonID = lessonID;
	}

	/**
	 * The lesson parameter fills lessonID; ID has no setter, so this constructor is the only way
	 * to set it.
	 */
	public ToDo(int ID, int todoID, String title, String desc, int lesson, int due, boolean done) {
		this.ID = ID;
		this.todoID = todoID;
		this.title = title;
		this.desc = desc;
		this.lessonID = lesson;
		this.due = due;
		this.done = done;
	}
	
	public ToDo(int todoID, String title, String desc, int lesson, int due, boolean done) {
		this.todoID = todoID;
		this.title = title;
		this.desc = desc;
		this.lessonID = lesson;
		this.due = due;
		this.done = done;
	}
	
	public int getTodoID() {
		return todoID;
	}

	public int getID() {
		return ID;
	}

	public String getTitle() {
		return title;
	}

	public String getDesc() {
		return desc;
	}

	public int getLessonID() {
		return lessonID;
	}
	
	/**
	 * Queries db with the stored lessonID on every call; the result is not cached.
	 */
	public Lesson getLesson(DatabaseHandler db) {
		return db.getLesson(lessonID);
	}

	public int getDue() {
		return due;
	}

	public boolean isDone() {
		return done;
	}

	public void setTodoID(int id) {
		this.todoID = id;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public void setLessonID(int lessonID) {
		this.lessonID = lessonID;
	}

	public void setDue(int due) {
		this.due = due;
	}

	public void setDone(boolean done) {
		this.done = done;
	}

	public String toString() {
		return title;
	}
	
}
