/*
 * Data holder for a teacher's name plus two IDs, ID and teacherID; toString gives the name.
 */
package de.daldenia.data;

public class Teacher {
	
	protected int ID;
	protected int teacherID;
	protected String name;

	/**
	 * Leaves both IDs at 0; Lesson.getTeacher uses this form for its empty placeholder.
	 */
	public Teacher(String name) {
		this.name = name;
	}
	
	/**
	 * Sets the same fields as the next constructor, but takes its arguments in a different order.
	 */
	public Teacher(String name, int teacherID, int ID) {
		this.name = name;
		this.ID = ID;
		this.teacherID = teacherID;
	}
	
	public Teacher(int ID, int teacherID, String name) {
		this.ID = ID;
		this.teacherID = teacherID;
		this.name = name;
	}
	
	public Teacher(int teacherID, String name) {
		this.teacherID = teacherID;
		this.name = name;
	}
	
	public int getID() {
		return ID;
	}
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	public String toString() {
		return name;
	}

	public int getTeacherID() {
		return teacherID;
	}
	
}
