/*
 * Holds one save's file details, display text, flags and a line array sized by the owning
 * SaveList.
 */
package unnamed;

import java.io.File;

public final class SaveEntry {
	final SaveList owner;
	public File file; // folder the save was loaded from
	public String fileName;
	public long lastModified;
	public String timeText;
	public String label;
	public long timeMillis;
	public boolean flagged;
	public String text;
	public boolean wrapped;
	public String[] lines;
	public int lineCount;
	public boolean saved; // used for saved and unsaved games
	
	public SaveEntry(final SaveList o){
		owner = o;
		saved = true;
		file = null;
		fileName = "";
		lastModified = 0;
		timeText = "";
		label = "?";
		timeMillis = 0;
		flagged = false;
		text = "";
		wrapped = false;
		lineCount = 0;
		// Length is read once from owner.lineLimit here, so a null owner throws a
		// NullPointerException.
		lines = new String[owner.lineLimit];
	}
	
}
