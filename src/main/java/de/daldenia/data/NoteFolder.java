/*
 * Holds one note folder's ID, folderID and title. The title-only constructor leaves both IDs at 0,
 * and toString returns the title so list adapters show it.
 */
package de.daldenia.data;

public class NoteFolder {

	protected int ID;
	protected int folderID;
	protected String title;

	public NoteFolder(String title) {
		this.title = title;
	}

	public NoteFolder(int ID, int folderID, String title) {
		this.ID = ID;
		this.folderID = folderID;
		this.title = title;
	}

	public int getID() {
		return ID;
	}

	public int getFolderID() {
		return folderID;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String toString() {
		return title;
	}

}
