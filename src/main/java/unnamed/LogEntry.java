/*
 * Holds one log's file details, display text and a line array sized by the owning SaveList.
 */
package unnamed;

import java.io.File;

public final class LogEntry {
	final SaveList owner;
	public File file; // folder the log was loaded from
	public String name; // filename without .txt
	public long lastModified;
	public String timeText;
	public String label;
	public long timeMillis;
	public String text;
	public boolean wrapped;
	public String[] lines;
	public int lineCount;
	
	public LogEntry(final SaveList o){
		owner = o;
		file = null;
		name = "";
		lastModified = 0;
		timeText = "";
		label = "?";
		timeMillis = 0;
		text = "";
		wrapped = false;
		lineCount = 0;
		// Length is read once from owner.lineLimit, so a null owner throws here.
		lines = new String[owner.lineLimit];
	}
	
}
