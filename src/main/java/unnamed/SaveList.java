/*
 * Keeps two lists read from app storage, game saves (.dat files) and mission logs (.txt files),
 * each ordered newest file first, together with the selection index the screens use. Loading
 * resets a set of scratch fields, hands each file to gameSaver.loadGame or
 * missionParser.validateFile, and copies whatever those scratch fields then hold into a new entry.
 * The accessors read the selected entry, also storing it in current or currentLog, and fall back
 * to a fixed default when the index is past the end. wrapLines splits an entry's text into at most
 * ten lines that fit a pixel width.
 */
package unnamed;

import android.graphics.Paint;

import it.vascottod.U_BoatSimulator.MainActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

public final class SaveList {
	public ArrayList<LogEntry> logEntries;
	public ArrayList<SaveEntry> entries;
	public Calendar calendar;
	public SaveEntry current;
	public LogEntry currentLog;
	
	/**
	 * Scratch values filled during a load; resetCurrent empties them before each file, and they
	 * are copied into the new entry afterwards.
	 */
	public String label, customText, defaultText;
	public long currentTime;
	public int logCount, entryCount, logIndex, selectedIndex;
	public boolean flagged, savedGameExists;
	
	/**
	 * lineLimit bounds both the number of wrapped lines per entry and the index getLine accepts.
	 */
	public final int lineLimit = 10, charLimit = 40;
	
	public SaveList() {
		customText = "";
		currentTime = 0;
		flagged = false;
		label = "";
		defaultText = "";
		current = null;
		entries = new ArrayList<SaveEntry>();
		entryCount = 0;
		selectedIndex = 0;	
		calendar = new GregorianCalendar();
		savedGameExists = false;
		currentLog = null;
		logEntries = new ArrayList<LogEntry>();
		logCount = 0;
		logIndex = 0;
	}
	
	/**
	 * Matches only when a dot follows at least one character and the suffix is equal,
	 * case-sensitively: "a.dat" matches ".dat", while ".dat" and "a.DAT" do not.
	 */
	static public boolean hasExtension(final String s, final String e) {
		int lastDot = s.lastIndexOf('.');
		return (lastDot > 0) && s.substring(lastDot).equals(e);
	}
	
	/**
	 * Removes only the last extension, so "game.v2.dat" becomes "game.v2"; a name whose only dot
	 * is its first character is returned unchanged.
	 */
	static private String stripExtension(final String s) {
		int lastDot = s.lastIndexOf('.');
		if(lastDot > 0) return s.substring(0, lastDot);
		else return s;
	}
	
	/**
	 * Stops at the first regular file ending in .dat in the save directory.
	 */
	public static boolean hasSaveFiles() {
		boolean b = false;
		for(File f : MainActivity.appStorage.saveDir.listFiles()) {
			if(f.isFile() && hasExtension(f.getName(), ".dat")) {
				b = true;
				break;
			}
		}
		return b;
	}
	
	private void resetCurrent() {
		customText = "";
		currentTime = 0;
		label = "";
		flagged = false;
	}
	
	/**
	 * Indices above lineLimit - 1 give an empty string, and so does an empty or past-the-end
	 * selection.
	 */
	public final String getLine(int n) {
		if(n > lineLimit - 1) return "";
		if(selectedIndex >= entries.size()) return "";
		current = entries.get(selectedIndex);
		return current.lines[n];
	}
	
	/**
	 * Builds the year, the short English month name and the day, then hours, minutes and seconds
	 * padded to two digits, in the calendar's default time zone; 0 is shown as "?".
	 */
	public final String formatTime(long millis) {
		if(millis == 0) return "?";
		calendar.setTimeInMillis(millis);
		String s = "";
		
		s += Integer.toString(calendar.get(Calendar.YEAR)) + " ";
		s += calendar.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.US) + " ";
		s += Integer.toString(calendar.get(Calendar.DAY_OF_MONTH)) + " - ";
		s += String.format(Locale.US, "%02d", calendar.get(Calendar.HOUR_OF_DAY)) + ":";
		s += String.format(Locale.US, "%02d", calendar.get(Calendar.MINUTE)) + ":";
		s += String.format(Locale.US, "%02d", calendar.get(Calendar.SECOND));
		
		return s;
	}
	
	/**
	 * Empties both lists together, so loading saves discards any loaded logs, and loading logs
	 * discards any loaded saves.
	 */
	public final void clear() {
		entryCount = 0;
		selectedIndex = 0;
		entries.clear();
		current = null;
		
		logCount = 0;
		logIndex = 0;
		logEntries.clear();
		currentLog = null;
	}
	
	/**
	 * Splits the selected entry's text into up to lineLimit lines no wider than 15/16 of the save
	 * description area; an area 320 pixels wide allows 300. Any text left after the last line is
	 * dropped.
	 */
	public final void wrapLines(Paint textPaint) { // parola lunga
		if(selectedIndex >= entries.size()) return;
		current = entries.get(selectedIndex);
		
		for(int a = 0; a < lineLimit; a++) {
			current.lines[a] = "";
		}
		
		int remaining, width = (MainActivity.saveDescEndX - MainActivity.saveDescX) * 15 / 16, index = 0;
		String t = current.text;
		
		for(int a = 0; a < lineLimit; a++) {
			remaining = t.length();
			// breakText returns how many leading characters fit in the width; zero means not even
			// one character fits, and the wrapping ends.
			index = textPaint.breakText(t, true, width, null);
			if(index <= 0) break;
			if(index >= remaining) {
				current.lines[a] = t;
				break;
			}
			// A break inside a word backs up to the last space at or before the break: "ab cd"
			// with 4 characters fitting ("ab c") breaks at the space at index 2, giving "ab" and
			// leaving "cd". With no space past the first character, the word is cut at the limit.
			if(t.charAt(index - 1) != ' ') {
				int whitespace = t.lastIndexOf(' ', index);
				if(whitespace > 0) {
					current.lines[a] = t.substring(0, whitespace);
					t = t.substring(whitespace + 1);
				} else {
					current.lines[a] = t.substring(0, index);
					t = t.substring(index);
				}
			} else {
				// When the part that fits ends in a space, the line keeps that trailing space.
				current.lines[a] = t.substring(0, index);
				t = t.substring(index);
			}
		}
		current.wrapped = true;
	}
	
	/**
	 * Clearing wrapped makes isWrapped report false until wrapLines runs again on the new text.
	 */
	public final void setEntryText(String t) {
		if(selectedIndex >= entries.size()) return;
		current = entries.get(selectedIndex);
		current.text = t;
		current.wrapped = false;
	}
	
	/**
	 * Rebuilds the save list from scratch, then puts one extra entry at index 0: the SavedGame.dat
	 * file from the base directory when appendSaved is set, or a live entry for the game in
	 * progress otherwise.
	 */
	public final void loadSaves(boolean appendSaved) {
		clear();
		
		for(File f : MainActivity.appStorage.saveDir.listFiles()) {
			if(f.isFile()) {
				String fn = f.getName();
				if(!hasExtension(fn, ".dat")) continue;
				
				resetCurrent();
				// baseName is set to the file's base name before loadGame runs; files for which
				// loadGame returns false get no entry.
				MainActivity.appStorage.baseName = stripExtension(fn);
				if(MainActivity.gameSaver.loadGame(true)) {
					long millis = f.lastModified();
					current = new SaveEntry(this);
					current.saved = false;
					current.file = MainActivity.appStorage.saveDir;
					current.fileName = stripExtension(fn);
					current.lastModified = millis;
					current.timeText = formatTime(millis);
					// label, currentTime, flagged and customText were reset above, so each entry
					// receives only what the load left in them.
					current.label = label;
					current.timeMillis = currentTime;
					current.flagged = flagged;
					current.text = customText;
					current.wrapped = false;
					
					// Finds the first entry that is not newer than this file, keeping the list
					// newest first, and puts equal times ahead of existing ones. Existing times
					// 300 and 100 with a new 200 give c = 1 and the order 300, 200, 100.
					int c = 0;
					while(c < entries.size()) {
						if(millis >= entries.get(c).lastModified) break;
						c++;
					}
					entries.add(c, current);
					entryCount++;
				}
			}
		}
		
		// The scratch fields are reset again so the extra entry does not inherit the last save
		// file's values.
		resetCurrent();
		if(appendSaved) {
			File fSaved = new File(MainActivity.appStorage.baseDir, "SavedGame.dat");
			if(fSaved.exists()) {
				// A failed load adds nothing and leaves savedGameExists unchanged.
				if(MainActivity.gameSaver.loadGame(false)) {
					long millis = fSaved.lastModified();
					current = new SaveEntry(this);
					current.saved = true;
					current.file = MainActivity.appStorage.baseDir;
					current.fileName = "SavedGame.dat";
					current.timeText = formatTime(millis);
					current.label = label;
					current.timeMillis = currentTime;
					current.flagged = flagged;
					current.text = customText;
					current.wrapped = false;
					
					entries.add(0, current);
					entryCount++;
					
					savedGameExists = true;
				}
			} else {
				// A blank entry still takes slot 0 when SavedGame.dat is absent, so the saves on
				// disk still start at index 1.
				current = new SaveEntry(this);
				entries.add(0, current);
				entryCount++;
				
				savedGameExists = false;
			}
		} else {
			// The live entry has no file name, shows "[NOW]", and takes its time and flag from the
			// running game.
			current = new SaveEntry(this);
			current.saved = false;
			current.file = MainActivity.appStorage.saveDir;
			current.fileName = "";
			current.timeText = "[NOW]";
			current.text = defaultText;
			current.wrapped = false;
			current.timeMillis = MainActivity.clock.getTimeInMillis();
			current.flagged = MainActivity.currentFlagged;
			entries.add(0, current);
			entryCount++;
		}
	}
	
	/**
	 * Same wrapping as wrapLines, applied to the selected log entry using the mission description
	 * width.
	 */
	public final void wrapLogLines(Paint textPaint) { // parola lunga
		if(logIndex >= logEntries.size()) return;
		currentLog = logEntries.get(logIndex);
		
		for(int a = 0; a < lineLimit; a++) {
			currentLog.lines[a] = "";
		}
		
		int remaining, width = (MainActivity.missionDescEndX - MainActivity.missionDescX) * 15 / 16, index = 0;
		String t = currentLog.text;
		
		for(int a = 0; a < lineLimit; a++) {
			remaining = t.length();
			index = textPaint.breakText(t, true, width, null);
			if(index <= 0) break;
			if(index >= remaining) {
				currentLog.lines[a] = t;
				break;
			}
			if(t.charAt(index - 1) != ' ') {
				int whitespace = t.lastIndexOf(' ', index);
				if(whitespace > 0) {
					currentLog.lines[a] = t.substring(0, whitespace);
					t = t.substring(whitespace + 1);
				} else {
					currentLog.lines[a] = t.substring(0, index);
					t = t.substring(index);
				}
			} else {
				currentLog.lines[a] = t.substring(0, index);
				t = t.substring(index);
			}
		}
		currentLog.wrapped = true;
	}
	
	/**
	 * Rebuilds the log list from every .txt file in the text directory, newest first by
	 * modification time.
	 */
	public final void loadLogs() {
		clear();
		
		for(File f : MainActivity.appStorage.textDir.listFiles()) {
			if(f.isFile()) {
				String fn = f.getName();
				if(!hasExtension(fn, ".txt")) continue;
				
				resetCurrent();
				customText = "";
				
				// Every .txt file gets an entry whatever validateFile finds; label, currentTime
				// and customText are copied from the scratch fields after it runs.
				MainActivity.missionParser.validateFile(f);
				long millis = f.lastModified();
				currentLog = new LogEntry(this);
				currentLog.file = MainActivity.appStorage.textDir;
				currentLog.name = stripExtension(fn);
				currentLog.lastModified = millis;
				currentLog.timeText = formatTime(millis);
				currentLog.label = label;
				currentLog.timeMillis = currentTime;
				currentLog.text = customText;
				currentLog.wrapped = false;
				
				int c = 0;
				while(c < logEntries.size()) {
					if(millis >= logEntries.get(c).lastModified) break;
					c++;
				}
				logEntries.add(c, currentLog);
				logCount++;
			}
		}
	}
	
	public final String getFileName() {
		if(selectedIndex >= entries.size()) return "";
		current = entries.get(selectedIndex);
		return current.fileName;
	}
	
	public final String getLogName() {
		if(logIndex >= logEntries.size()) return "";
		currentLog = logEntries.get(logIndex);
		return currentLog.name;
	}
	
	/**
	 * Past-the-end selections return an empty string here; getFlag returns false, getTimeLabel
	 * returns "!" and isSaved returns true.
	 */
	public final String getTimeText() {
		if(selectedIndex >= entries.size()) return "";
		current = entries.get(selectedIndex);
		return current.timeText;
	}
	
	public final Boolean getFlag() {
		if(selectedIndex >= entries.size()) return false;
		current = entries.get(selectedIndex);
		return current.flagged;
	}
	
	/**
	 * Formats the entry's stored timeMillis; for loaded entries timeText instead comes from the
	 * file's modification time.
	 */
	public final String getTimeLabel() {
		if(selectedIndex >= entries.size()) return "!";
		current = entries.get(selectedIndex);
		return formatTime(current.timeMillis);
	}
		
	/**
	 * While the current game is flagged, a non-empty customText left by the most recent load
	 * overrides the selected entry's text.
	 */
	public final String getText() {
		if(MainActivity.currentFlagged && !customText.equals("")) return customText;
		if(selectedIndex >= entries.size()) return "";
		current = entries.get(selectedIndex);
		return current.text;
	}
	
	public final boolean isWrapped() {
		if(selectedIndex >= entries.size()) return false;
		current = entries.get(selectedIndex);
		return current.wrapped;
	}
	
	public final boolean isSaved() {
		if(selectedIndex >= entries.size()) return true;
		current = entries.get(selectedIndex);
		return current.saved;
	}
	
}
