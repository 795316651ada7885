/*
 * Reads a mission text file line by line and turns it into game state held by MainActivity:
 * mission-wide flags, ship units and convoy formations. Lines are trimmed, and blank lines and
 * lines starting with '#' are skipped. START_/END_ block lines open and close a unit or a convoy,
 * and every other line is a key=value entry that splitKeyValue splits and applyEntry applies.
 * loadMission builds the mission and reports errors to the player and the log. validateFile runs
 * the same splitting silently with checkOnly set. Both share the parser's fields, so the two must
 * not run at the same time on one instance.
 */
package unnamed;

import it.vascottod.U_BoatSimulator.MainActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public final class MissionParser {

	/**
	 * When true, reportError, report and writeLog do nothing. validateFile sets it true and
	 * loadMission sets it false, and it keeps that value after the method returns.
	 */
	boolean silent = true;
	
	/**
	 * Counted for every physical line read by loadMission, including blank and comment lines, so
	 * the row in an error message matches the line in the file.
	 */
	int rowNumber = 0;
	String currentLine;
	
	/**
	 * True between START_UNIT and END_UNIT, while entries fill currentUnit. The unit and convoy
	 * flags are independent, so a unit block may sit inside a convoy block.
	 */
	boolean unitOpen = false;
	ShipUnit currentUnit;
	
	Formation currentConvoy;
	/**
	 * Convoy parameters are collected on the parser, not on the Formation, and are read only at
	 * END_CONVOY. They start as shipsColumn 2, columns 1 and 0 for the rest, and nothing resets
	 * them between convoys or loads, so a convoy that omits a key reuses the previous convoy's
	 * value.
	 */
	int team, shipsColumn = 2, shipsSize, shipsType, columns = 1;
	double posX, posY;
	int course;
	boolean convoyOpen = false;
	
	/**
	 * Filled by splitKeyValue and read by applyEntry, so a split must come before every apply.
	 */
	String key, value;
	
	/**
	 * -1 stands for the "?" value and is also the starting value. Otherwise it holds 0 to 23.
	 */
	public int hour = -1;
	
	// -----
	private boolean applyEntry (boolean checkOnly) {
		
		// Matches this.key case-insensitively along one else-if chain. With checkOnly true, every
		// known key is accepted without effect except Description, and an unknown key returns
		// false without a message. A number that fails to parse returns false at once. A value out
		// of range is reported and makes the result false, but it has already been stored in its
		// field by then.
		boolean no_error = true;
		
		// map description
		if(this.key.equalsIgnoreCase("Description"))
		{
			// This runs whatever checkOnly is, so validateFile also stores the description in both
			// texts.
			MainActivity.saveList.customText = value;
			MainActivity.saveList.defaultText = value;
		} else
			
		// show all units
		if(this.key.equalsIgnoreCase("ShowAllUnits"))
		{
			if (checkOnly == false)
			{
				// Any value other than "Yes" in any case, such as "no" or "true", turns the flag
				// off.
				if(this.value.equalsIgnoreCase("Yes"))
				{
					MainActivity.showAllUnits = true;
				} else {
					MainActivity.showAllUnits = false;
				}
			}
		} else
			
		// deny new ships at border
		if(this.key.equalsIgnoreCase("DenyNewShipsAtBorder"))
		{
			if (checkOnly == false)
			{
				if(this.value.equalsIgnoreCase("Yes"))
				{
					MainActivity.denyNewShipsAtBorder = true;
				} else {
					MainActivity.denyNewShipsAtBorder = false;
				}
			}
		} else
		
		// deny new patrol at border
		if(this.key.equalsIgnoreCase("DenyNewPatrolsAtBorder"))
		{
			if (checkOnly == false)
			{
				if(this.value.equalsIgnoreCase("Yes"))
				{
					MainActivity.denyNewPatrolsAtBorder = true;
				} else {
					MainActivity.denyNewPatrolsAtBorder = false;
				}
			}
		} else
			
		// time
		if(this.key.equalsIgnoreCase("Time_Hour"))
		{
			if (checkOnly == false)
			{
				// "?" leaves the hour unset (-1). Any other value must parse as an integer.
				if(this.value.equalsIgnoreCase("?"))
					{ hour = -1; }
				else {
					try {
						hour = Integer.parseInt(this.value);
					}catch (NumberFormatException e) {
						reportError("Number format error !");
						return false;
					}
					// Range is -1 to 23. A value such as 30 stays in hour even though the entry
					// fails.
					if((hour < -1)|(hour > 23))
					{
						reportError("The number cannot be < -1 or > 23 !");
						no_error = false;
					}
				}
			}
		} else
		
		// unit type
		if(this.key.equalsIgnoreCase("unit_type"))
		{
			if (checkOnly == false)
			{
				if (unitOpen == false)
				{
					reportError("START_UNIT not found !");
					no_error = false;
				} else {
				
					// Kind codes are Submarine 0, Warship 1, CommercialShip 2 and Airplane 3.
					// unit_subtype reads this field, so the kind must be set first.
					if(this.value.equalsIgnoreCase("Submarine")) { currentUnit.unitKind = 0; } else
					if(this.value.equalsIgnoreCase("Warship")) { currentUnit.unitKind = 1; } else
					if(this.value.equalsIgnoreCase("CommercialShip")) { currentUnit.unitKind = 2; } else
					if(this.value.equalsIgnoreCase("Airplane")) { currentUnit.unitKind = 3; }
					else {
						reportError("Unknown unit_type !");
						no_error = false;
					}
				}
			}
		} else
	
		// unit subtype
		if(this.key.equalsIgnoreCase("unit_subtype"))
		{
			if (checkOnly == false)
			{
				if (unitOpen == false)
				{
					reportError("START_UNIT not found !");
					no_error = false;
				} else {
		
					// The subtype name is looked up for the kind already stored, so unit_type must
					// come before unit_subtype in the block. Codes restart at 0 for each kind, so
					// Destroyer and Merchant are both 1.
					switch (currentUnit.unitKind)
					{
					case 0:
						if(this.value.equalsIgnoreCase("UBoatVIIC")) { currentUnit.subtype = 0; break; }
						if(this.value.equalsIgnoreCase("UBoatVIIF")) { currentUnit.subtype = 1; break; }
						reportError("Unknown unit_subtype !");
						no_error = false;
						break;
					case 1:
						if(this.value.equalsIgnoreCase("Frigate")) { currentUnit.subtype = 0; break; }
						if(this.value.equalsIgnoreCase("Destroyer")) { currentUnit.subtype = 1; break; }
						if(this.value.equalsIgnoreCase("HeavyCruiser")) { currentUnit.subtype = 2; break; }
						if(this.value.equalsIgnoreCase("Battleship")) { currentUnit.subtype = 3; break; }
						if(this.value.equalsIgnoreCase("AircraftCarrier")) { currentUnit.subtype = 4; break; }
						reportError("Unknown unit_subtype !");
						no_error = false;
						break;
					case 2:
						if(this.value.equalsIgnoreCase("LightMerchant")) { currentUnit.subtype = 0; break; }
						if(this.value.equalsIgnoreCase("Merchant")) { currentUnit.subtype = 1; break; }
						if(this.value.equalsIgnoreCase("BigMerchant")) { currentUnit.subtype = 2; break; }
						if(this.value.equalsIgnoreCase("Oiler")) { currentUnit.subtype = 3; break; }
						if(this.value.equalsIgnoreCase("OceanLiner")) { currentUnit.subtype = 4; break; }
						reportError("Unknown unit_subtype !");
						no_error = false;
						break;
					case 3:
						if(this.value.equalsIgnoreCase("Fighter")) { currentUnit.subtype = 0; break; }
						if(this.value.equalsIgnoreCase("Patrol")) { currentUnit.subtype = 1; break; }
						reportError("Unknown unit_subtype !");
						no_error = false;
						break;
					default:
						reportError("Unknown unit_subtype !");
						no_error = false;
						break;
					}					
				}	
			}
		} else
		
		// unit team
		if(this.key.equalsIgnoreCase("unit_team"))
		{
			if (checkOnly == false)
			{
				if (unitOpen == false)
				{
					reportError("START_UNIT not found !");
					no_error = false;
				} else {

					if(this.value.equalsIgnoreCase("Allied")) { currentUnit.team = 0; } else
					if(this.value.equalsIgnoreCase("Enemy")) { currentUnit.team = 1; } else
					if(this.value.equalsIgnoreCase("Neutral")) { currentUnit.team = 2; }
					else {
						reportError("Unknown unit_team !");
						no_error = false;
					}
				}
			}
		} else
			
		// unit longitude
		if(this.key.equalsIgnoreCase("unit_locX"))
		{
			if (checkOnly == false)
			{
				if (unitOpen == false)
				{
					reportError("START_UNIT not found !");
					no_error = false;
				} else {
					try {
						// The value is stored before the range check, so a rejected value stays on
						// the unit.
						currentUnit.posX = Double.parseDouble(this.value);
					}catch (NumberFormatException e) {
						reportError("Number format error !");
						return false;
					}
					if((currentUnit.posX < -500)|(currentUnit.posX > 500))
					{
						reportError("The number cannot be < -500 or > 500 !");
						no_error = false;
					}					
				}
			}
		} else
			
		// unit latitude
		if(this.key.equalsIgnoreCase("unit_locY"))
		{
			if (checkOnly == false)
			{
				if (unitOpen == false)
				{
					reportError("START_UNIT not found !");
					no_error = false;
				} else {
					try {
						// Y is stored negated: unit_locY=120 becomes posY -120. The range is
						// symmetric, so the check gives the same answer either way.
						currentUnit.posY = -Double.parseDouble(this.value);
					}catch (NumberFormatException e) {
						reportError("Number format error !");
						return false;
					}
					if((currentUnit.posY < -500)|(currentUnit.posY > 500))
					{
						reportError("The number cannot be < -500 or > 500 !");
						no_error = false;
					}
				}
			}
		} else
			
		// unit course
		if(this.key.equalsIgnoreCase("unit_course"))
		{
			if (checkOnly == false)
			{
				if (unitOpen == false)
				{
					reportError("START_UNIT not found !");
					no_error = false;
				} else {
					try {
						currentUnit.heading = Float.parseFloat(this.value);
					}catch (NumberFormatException e) {
						reportError("Number format error !");
						return false;
					}
					// Heading must be in [0, 360). Only on success is desiredCourse set to the
					// truncated heading, for example 359.7 to 359, and copied to standardCourse.
					if((currentUnit.heading < 0F)|(currentUnit.heading >= 360F))
					{
						reportError("The number cannot be < 0 or >= 360 !");
						no_error = false;
					} else {
						currentUnit.desiredCourse = (int)currentUnit.heading;
						currentUnit.standardCourse = currentUnit.desiredCourse;
					}
				}
			}
		} else
			
		// unit depth
		if(this.key.equalsIgnoreCase("unit_depth"))
		{
			if (checkOnly == false)
			{
				if (unitOpen == false)
				{
					reportError("START_UNIT not found !");
					no_error = false;
				} else {
					try {
						currentUnit.depth = Float.parseFloat(this.value);
					}catch (NumberFormatException e) {
						reportError("Number format error !");
						return false;
					}
					// Depth range is -1000 to 350. On success depthLimit is the truncated depth,
					// for example 120.9 to 120.
					if((currentUnit.depth < -1000F)|(currentUnit.depth > 350F))
					{
						reportError("The number cannot be < -1000 or > 350 !");
						no_error = false;
					} else {
						currentUnit.depthLimit = (int)currentUnit.depth;
					}
				}
			}
		} else
			
		// unit speed
		if(this.key.equalsIgnoreCase("unit_speed"))
		{
			if (checkOnly == false)
			{
				if (unitOpen == false)
				{
					reportError("START_UNIT not found !");
					no_error = false;
				} else {
					try {
						currentUnit.speed = Float.parseFloat(this.value);
					}catch (NumberFormatException e) {
						reportError("Number format error !");
						return false;
					}
					// Speed range is -100 to 300. On success targetSpeed is the truncated speed,
					// for example 12.5 to 12.
					if((currentUnit.speed < -100F)|(currentUnit.speed > 300F))
					{
						reportError("The number cannot be < -100 or > 300 !");
						no_error = false;
					} else {
						currentUnit.targetSpeed = (int)currentUnit.speed;
					}
				}
			}
		} else
		// convoy team
		if(this.key.equalsIgnoreCase("convoy_team"))
		{
			if (checkOnly == false)
			{
				if (convoyOpen == false)
				{
					reportError("START_CONVOY not found !");
					no_error = false;
				} else {
					
					// Unlike unit_team, a convoy accepts only Allied or Enemy. "Neutral" is
					// rejected here.
					if(this.value.equalsIgnoreCase("Allied")) { team = 0; } else
					if(this.value.equalsIgnoreCase("Enemy")) { team = 1; }
					else {
						reportError("Unknown convoy_team !");
						no_error = false;
					}
				}
			}
		} else
			
		// ships per column
		if(this.key.equalsIgnoreCase("convoy_numComShipsInColumn"))
		{
			if (checkOnly == false)
			{
				if (convoyOpen == false)
				{
					reportError("START_CONVOY not found !");
					no_error = false;
				} else {
					try {
						shipsColumn = Integer.parseInt(this.value);
					}catch (NumberFormatException e) {
						reportError("Number format error !");
						return false;
					}
					// Ships per column are 1 to 4. The value goes to buildFormation at END_CONVOY.
					if((shipsColumn <= 0)|(shipsColumn > 4))
					{
						reportError("The number cannot be < 1 or > 4 !");
						no_error = false;
					}
				}
			}
		} else
			
		// ships size
		if(this.key.equalsIgnoreCase("convoy_shipsSize"))
		{
			if (checkOnly == false)
			{
				if (convoyOpen == false)
				{
					reportError("START_CONVOY not found !");
					no_error = false;
				} else {
					try {
						shipsSize = Integer.parseInt(this.value);
					}catch (NumberFormatException e) {
						reportError("Number format error !");
						return false;
					}
					if((shipsSize < 0)|(shipsSize > 1))
					{
						reportError("The number cannot be < 0 or > 1 !");
						no_error = false;
					}
				}
			}
		} else
			
		// ships type
		if(this.key.equalsIgnoreCase("convoy_shipsSubType"))
		{
			if (checkOnly == false)
			{
				if (convoyOpen == false)
				{
					reportError("START_CONVOY not found !");
					no_error = false;
				} else {
					try {
						shipsType = Integer.parseInt(this.value);
					}catch (NumberFormatException e) {
						reportError("Number format error !");
						return false;
					}
					// Accepted subtype values are -1, 0 and 1, passed as they are to
					// buildFormation.
					if((shipsType < -1)|(shipsType > 1))
					{
						reportError("The number cannot be < -1 or > 1 !");
						no_error = false;
					}
				}
			}
		} else
			
		// number of columns
		if(this.key.equalsIgnoreCase("convoy_numColumns"))
		{
			if (checkOnly == false)
			{
				if (convoyOpen == false)
				{
					reportError("START_CONVOY not found !");
					no_error = false;
				} else {
					try {
						columns = Integer.parseInt(this.value);
					}catch (NumberFormatException e) {
						reportError("Number format error !");
						return false;
					}
					// Columns are 1 to 5, so a convoy is limited by this and the ships-per-column
					// range.
					if((columns <= 0)|(columns > 5))
					{
						reportError("The number cannot be < 1 or > 5 !");
						no_error = false;
					}
				}
			}
		} else
			
		// convoy longitude
		if(this.key.equalsIgnoreCase("convoy_locX"))
		{
			if (checkOnly == false)
			{
				if (convoyOpen == false)
				{
					reportError("START_CONVOY not found !");
					no_error = false;
				} else {
					try {
						posX = Double.parseDouble(this.value);
					}catch (NumberFormatException e) {
						reportError("Number format error !");
						return false;
					}
					if((posX < -500)|(posX > 500))
					{
						reportError("The number cannot be < -500 or > 500 !");
						no_error = false;
					}
				}
			}
		} else
			
		// convoy latitude
		if(this.key.equalsIgnoreCase("convoy_locY"))
		{
			if (checkOnly == false)
			{
				if (convoyOpen == false)
				{
					reportError("START_CONVOY not found !");
					no_error = false;
				} else {
					try {
						// Negated like unit_locY, so convoy_locY=50 becomes posY -50.
						posY = -Double.parseDouble(this.value);
					}catch (NumberFormatException e) {
						reportError("Number format error !");
						return false;
					}
					if((posY < -500)|(posY > 500))
					{
						reportError("The number cannot be < -500 or > 500 !");
						no_error = false;
					}
				}
			}
		} else
			
		// convoy course
		if(this.key.equalsIgnoreCase("convoy_course"))
		{
			if (checkOnly == false)
			{
				if (convoyOpen == false)
				{
					reportError("START_CONVOY not found !");
					no_error = false;
				} else {
					try {
						course = Integer.parseInt(this.value);
					}catch (NumberFormatException e) {
						reportError("Number format error !");
						return false;
					}
					if((course < 0)|(course >= 360))
					{
						reportError("The number cannot be < 0 or >= 360 !");
						no_error = false;
					}
				}
			}
		} else
			
		// unknown parameter
		{
			// An unknown key gives no message. In loadMission it still stops the load, and in
			// validateFile it fails the file.
			no_error = false;
		}		
		return no_error;
	}
	
	// -----
	private boolean splitKeyValue (String line) {
		
		// Splits at the first '=', so the value may itself contain '='. indexOf gives -1 when '='
		// is missing, and position 0 means an empty key, so "<= 0" covers both. An '=' in last
		// place means an empty value. The line comes in trimmed, so both parts are non-empty after
		// trimming: "unit_team = Enemy" gives "unit_team" and "Enemy".
		boolean no_error = false;
		int position;
		
		// Cleared first, so a failed split never leaves the previous line's key for a later
		// applyEntry.
		key = "";
		value = "";
		position = line.indexOf('=');
		if (position <= 0)
			{ reportError("'=' not found !"); } else
		if (position == (line.length() - 1))
			{ reportError("'=' not found !"); }
		else {
			key = line.substring(0, position);
			value = line.substring(position + 1);
			key = key.trim();
			value = value.trim();
			no_error = true;
		}
		return no_error;
	}
	
	// -----
	private static boolean isBlockCommand (String line) {
		// Exact, case-sensitive match on the trimmed line, unlike entry keys. "start_unit" is
		// treated as an entry and fails in splitKeyValue for lack of '='.
		return	(line.equals("START_UNIT"))|
				(line.equals("END_UNIT"))|
				(line.equals("START_CONVOY"))|
				(line.equals("END_CONVOY"));
	}
	
	// -----
	private void reportError(String message) {
		// Row 12 holding "unit_speed=abc" gives "Error in row 12, (unit_speed=abc) : Number format
		// error !".
		if (silent == false)
			report("Error in row " + String.valueOf(rowNumber)
				+ ", (" + currentLine + ") : " + message);
	}
	
	// -----
	private void writeLog (String message) {
		if (silent == false) {
			SaveManager storage = MainActivity.appStorage;
			// Each message ends with "\n\r" in that order.
			String line = message + "\n\r";
			// append to the mission log only when it is available and enabled
			if (storage.logReady && storage.logEnabled) {
				try {
					// The file is opened in append mode and closed again for each message, so
					// earlier lines are kept and nothing stays open between calls.
					FileOutputStream output = new FileOutputStream(storage.logFile, true);
					output.write(line.getBytes());
					output.close();
				} catch (FileNotFoundException e) {
					MainActivity.logMessage(true, "e", "Warning : Mission Log file not found !");
				} catch (IOException e) {
					MainActivity.logMessage(true, "e", "Warning : Mission Log file IO error !");
				}
			}
	    }
	}
	
	// -----
	public final void report (String message) {
		// Sends the message both to the player through MainActivity and to the mission log.
		if (silent == false) {
			MainActivity.sendTextMessage(message);
			writeLog(message);
		}
	}

	// -----
	public final boolean loadMission() {

		// Builds the mission named by saveList from textDir, adding units and convoys to
		// MainActivity as each END_ line is reached. A failed block command or entry reports the
		// error and ends the loop. The result is true only if no line set flagError. Any units and
		// convoys added before the failing line stay added.
		InputStream input;
        InputStreamReader in_str;
        BufferedReader reader;
        String buffer;
		boolean flagError = false;

		// important variables reset
		silent = false;
		// Block flags are cleared so a block left open by an earlier run does not carry over. The
		// convoy parameter fields are not cleared here.
		unitOpen = false;
		convoyOpen = false;
		rowNumber = 0;
        
		// file check
        String missionName = MainActivity.saveList.getLogName() +
        		MainActivity.appStorage.textExt;
        // Written only to the log, not shown to the player, because writeLog is called directly
        // rather than through report.
        writeLog("Loading mission file " + missionName + "...");
        
        // The file name is the save list's log name plus the text extension, looked up in the text
        // directory.
        File file = new File(MainActivity.appStorage.textDir, missionName);
		if (file.exists() == false) {
			writeLog("Error: file not exists !");
			return false;
		}
		if (file.canRead() == false) {
			writeLog("Error: impossible to read from file !");
			return false;
		}
  
		// file open
        try {
	        input = new FileInputStream(file);
        } catch (FileNotFoundException e) {
        	writeLog("Error: file not found !");
        	return false;
        }
		in_str = new InputStreamReader(input);
		reader = new BufferedReader(in_str);

		try {
			while (true) {
				
				buffer = reader.readLine();
				if (buffer == null) break;

				// Incremented before the blank and comment checks, so skipped lines still count
				// toward the row number.
				rowNumber++;
				currentLine = buffer.trim();
				
				if (currentLine.isEmpty()) continue;
				if (currentLine.startsWith("#")) continue;
				
				// block commands
				if (isBlockCommand(currentLine))
				{
					boolean commandOk;
					if(currentLine.equals("START_UNIT"))
					{
						if (unitOpen == true) {
							reportError("END_UNIT not found !");
							commandOk = false;
						} else {							
							currentUnit = new ShipUnit();
							unitOpen = true;
							commandOk = true;
						}																		
					} else
					if(currentLine.equals("END_UNIT"))
					{
						if (unitOpen == false) {
							reportError("START_UNIT not found !");
							commandOk = false;
						} else {
							// Runs prepareUnit and then finishUnit on the finished unit, and only
							// then adds it to allUnits.
							MainActivity.prepareUnit(currentUnit);
							MainActivity.finishUnit(currentUnit);
							
							// add to unit array and remember the submarines
							MainActivity.allUnits.add(currentUnit);
							
							// A submarine with subtype 0 becomes playerBoat and subtype 1 becomes
							// viifBoat. If several such units appear, the last one read is the one
							// kept.
							if((currentUnit.subtype == 0) &
								(currentUnit.unitKind == 0))
								{ MainActivity.playerBoat = currentUnit; }
							
							if((currentUnit.subtype == 1) &
								(currentUnit.unitKind == 0))
								{ MainActivity.viifBoat = currentUnit; }
							unitOpen = false;
							commandOk = true;
						}

					} else
					if(currentLine.equals("START_CONVOY"))
					{
						if (convoyOpen == true) {
							reportError("END_CONVOY not found !");
							commandOk = false;
						} else {
							currentConvoy = new Formation();
							convoyOpen = true;
							commandOk = true;
						}
					} else
					if(currentLine.equals("END_CONVOY"))
					{
						if (convoyOpen == false) {
							reportError("START_CONVOY not found !");
							commandOk = false;
						} else {
							
							// The formation is built from whatever the convoy fields hold at
							// END_CONVOY, so convoy entries may come in any order inside the
							// block. It is spawned and then added to the convoys list.
							currentConvoy.buildFormation(team, posX,
									posY, course, shipsColumn,
									shipsSize, shipsType,
									columns);
									
							MainActivity.spawnFormation(currentConvoy);
							MainActivity.convoys.add(currentConvoy);
							convoyOpen = false;
							commandOk = true;
						}				
					} else
					// unknown command
					{
						reportError("Unknown command !");
						commandOk = false;
					}
					// A block command that worked moves to the next line. One that failed sets the
					// flag and drops to the break below the else branch.
					if (commandOk) continue;
					flagError = true;
				} else
				// parse the entries
				{
					// A line without a usable '=' sets the flag but does not stop the loop, so
					// later lines are still applied even though the result is false.
					if (splitKeyValue(currentLine) == false)
						{ flagError = true; continue; }
					// A failed entry sets the flag and reaches the break, ending the read at that
					// line.
					if (applyEntry(false)) continue;
					flagError = true;
				}
				// stop at the first command or entry error
				break;
			}
			reader.close();
			input.close();
		} catch (IOException e) {
			writeLog("Error: I/O error !");
			return false;
		}
		// A block still open at end of file has not been added anywhere and does not set
		// flagError.
		if (flagError == true) {
			return false;
		} else {
			return true;
		}
	}
	
	// -----
	public final boolean validateFile(File file) {
		
		// Checks a file without changing the mission. Block lines are skipped and every entry is
		// split and tested with checkOnly, so it catches a missing or edge '=' and unknown keys.
		// It does not check values or ranges.
		InputStream input;
        InputStreamReader in_str;
        BufferedReader reader;
        String buffer;
        String line;
        
		boolean flagError = false;
		// Messages are suppressed, and silent stays true after this call until the next
		// loadMission.
		silent = true;
		unitOpen = false;
		convoyOpen = false;
		
		// file check
		if(file.exists() == false) return false;
		if(file.canRead() == false) return false;
  
		// file open
        try {
	        input = new FileInputStream(file);
        } catch (FileNotFoundException e) {
        	return false;
        }
		in_str = new InputStreamReader(input);
		reader = new BufferedReader(in_str);

		try {
			while (true) {
				buffer = reader.readLine();
				if (buffer == null) break;
				
				line = buffer.trim();
				if (line.isEmpty()) continue;
				if (line.startsWith("#")) continue;
				// block commands have no value
				if (isBlockCommand(line)) continue;

				// A bad split sets the flag and reading goes on, while an unknown key stops at
				// once. Either way the result is false.
				if (!splitKeyValue(line)) {
					flagError = true;
				} else {
					if (!applyEntry(true)) { flagError = true; break; }
				}
			}
			reader.close();
			input.close();
		} catch (IOException e) {
			return false;
		}
		
		if (flagError == true)
			{ return false; }
		else
			{ return true; }	
	}
}
