/*
 * Data holder for a note: title, content, an int date, a folder ID, and two identifiers, ID and
 * noteID. The constructors fill different subsets of these fields. ID and noteID can be set only
 * through a constructor, since there are no setters for them.
 */
package de.daldenia.data;

public class Note {

	protected int ID;
	protected int noteID;
	protected int date;
	
	protected String content;
	protected String title;
	
	/**
	 * Defaults to 0, and keeps that value whenever a constructor without a folderID argument is
	 * used.
	 */
	protected int folderID = 0;

	public Note(String title, String content, int folderID) {
		super();
		this.title = title;
		this.content = content;
		this.folderID = folderID;
	}

	public Note(String title, String content, int date, int folderID) {
		super();
		this.title = title;
		this.content = content;
		this.date = date;
		this.folderID = folderID;
	}

	/**
	 * Takes noteID before ID, the reverse of the constructors that start with ID; folderID stays
	 * 0.
	 */
	public Note(String title, String content, int date, int noteID, int ID) {
		super();
		this.title = title;
		this.content = content;
		this.date = date;
		this.ID = ID;
		this.noteID = noteID;
	}

	public Note(int ID, int noteID, int date, String content, String title) {
		super();
		this.ID = ID;
		this.noteID = noteID;
		this.date = date;
		this.content = content;
		this.title = title;
	}

	public Note(int ID, int noteID, int date, String content, String title, int folderID) {
		super();
		this.ID = ID;
		this.noteID = noteID;
		this.date = date;
		this.content = content;
		this.title = title;
		this.folderID = folderID;
	}
	
	public int getID() {
		return ID;
	}
	
	public int getNoteID() {
		return noteID;
	}

	public int getFolderID() {
		return folderID;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public int getDate() {
		return date;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setDate(int date) {
		this.date = date;
	}

	public void setFolderID(int folderID) {
		this.folderID = folderID;
	}
	
}
