/*
 * Plain data holder for one timetable lesson: title, room, a teacher referenced by ID, a day, and
 * two integer positions named index and ind. The constructors fill different subsets of these, and
 * any field a constructor skips stays 0 or null. getTeacher resolves the teacher through a
 * DatabaseHandler that the caller passes in.
 */
package de.daldenia.data;

import com.welletra.daldenia.DatabaseHandler;

public class Lesson {

	/**
	 * ID and lessonID are separate values. EntireData's JSON reads and writes only lessonID, and
	 * ID has no setter.
	 */
	protected int ID;
	protected int lessonID;
	
	protected String title;
	protected String room;
	
	protected int teacherID;
	protected int day;
	
	protected int index;
	protected int ind;

	/**
	 * The parameter order differs from the other constructors: teacherID comes before room, and
	 * day before index. ID and lessonID stay 0.
	 */
	public Lesson(String title, int teacherID, String room, int day, int index, int ind) {
		this.title = title;
		this.teacherID = teacherID;
		this.room = room;
		this.index = index;
		this.ind = ind;
		this.day = day;
	}

	public Lesson(int ID, int lessonID, int index, String title, String room, int teacherID, int day, int ind) {
		this.ID = ID;
		this.lessonID = lessonID;
		this.index = index;
		this.title = title;
		this.room = room;
		this.teacherID = teacherID;
		this.day = day;
		this.ind = ind;
	}
	
	public Lesson(int lessonID, int index, String title, String room, int teacherID, int day, int ind) {
		this.lessonID = lessonID;
		this.index = index;
		this.title = title;
		this.room = room;
		this.teacherID = teacherID;
		this.day = day;
		this.ind = ind;
	}
	
	public Lesson(int index, String title, String room, int teacherID, int day, int ind) {
		this.index = index;
		this.title = title;
		this.room = room;
		this.teacherID = teacherID;
		this.day = day;
		this.ind = ind;
	}
	
	public int getID() {
		return ID;
	}
	
	public String getTitle() {
		return title;
	}

	public int getIndex() {
		return index;
	}

	public int getInd() {
		return ind;
	}

	public int getDay() {
		return day;
	}

	public int getTeacherID() {
		return teacherID;
	}
	
	public int getLessonID() {
		return lessonID;
	}

	/**
	 * Only positive IDs are looked up. For 0 or a negative ID, the method returns a placeholder
	 * Teacher with an empty name and IDs of 0, so callers can still read getName.
	 */
	public Teacher getTeacher(DatabaseHandler db) {
		return (teacherID > 0) ? db.getTeacher(teacherID) : new Teacher("");
	}
	
	public String getRoom() {
		return room;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public void setInd(int ind) {
		this.ind = ind;
	}

	public void setDay(int day) {
		this.day = day;
	}

	public void setTeacherID(int teacherID) {
		this.teacherID = teacherID;
	}
	
	public void setLessonID(int lessonID) {
		this.lessonID = lessonID;
	}

	public void setRoom(String room) {
		this.room = room;
	}
	
	/**
	 * Returns the title, or null if it was never set.
	 */
	public String toString() {
		return title;
	}

}
