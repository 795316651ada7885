/*
 * Serialises the simulation state, held in MainActivity static fields and in the unit, target,
 * fire-effect, convoy and event-log objects, into a tagged binary save, and parses such a save
 * back. saveGame fills a large ByteBuffer through the writeVariable helpers. Each helper emits a
 * zero marker byte, a type tag, a short id and the value. Records are grouped into blocks framed
 * by start and end marker bytes, then followed by padding, a length, an XOR checksum and a fixed
 * XOR mask before writeToFile stores them with a backup copy. Reading copies a file into the same
 * buffer, unmasks it with applyXorMask, steps past readHeader, and walks the blocks with readZones
 * or readSomeZones. Their block readers create the current boat, target, fireEffect, convoy or
 * convoyUnit before handing each record to readVariable, which stores the value into those shared
 * fields.
 */
package unnamed;

import android.content.pm.PackageManager;
import android.graphics.Path;

import it.vascottod.U_BoatSimulator.MainActivity;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.BufferOverflowException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ReadOnlyBufferException;
import java.util.Objects;

public final class SaveGameCodec
{

    /**
     * Type tags name the kind of value that follows a record's id, and the block markers further
     * down frame groups of records. The two sets reuse values: 0 is both tagBoolean and tagNone,
     * and 1 is both tagByte and tagVariableIndBlock. This is unambiguous only because readers
     * expect a marker byte and a type tag at different positions. All of these are switch labels,
     * so they must stay compile-time constants. Changing any value makes files saved earlier parse
     * differently.
     */
    private final byte tagBoolean = 0;
	private final byte tagByte = 1;
	/**
	 * End markers are negative so they never collide with the block-start markers 0 to 9, which
	 * block readers switch on in the same position.
	 */
	private final byte tagEndVariableInd = -15;
	private final byte tagShort = 2;
	private final byte tagEndUnit = -14;
	private final byte tagInt = 3;
	private final byte tagEndUnitInd = -13;
	private final byte tagLong = 4;
	private final byte tagEndMessages = -12;
	private final byte tagZones = 9;
	private final byte tagEndExtraHeader = -7;
	private final byte tagFloat = 5;
	private final byte tagEndMessage = -11;
	private final byte tagDouble = 6;
	private final byte tagEndConvoy = -10;
	private final byte tagString = 7;
	private final byte tagEndUnitConvoy = -9;
	private final byte tagEffect = 8;
	private final byte tagEndEffect = -8;
	/**
	 * readZones stops at this byte, and readSomeZones stops when it follows an extra header. In
	 * saveGame it is written just before the padding, length and checksum, which no zone reader
	 * touches.
	 */
	private final byte tagEndOfFile = -1;
	/**
	 * tagNone is also written by writeZoneMarker in front of every single variable record. Block
	 * readers therefore take a 0 byte to mean "a variable record follows", and any other byte as a
	 * nested block start or an end marker.
	 */
	private final byte tagNone = 0;
	private final byte tagVariableIndBlock = 1;
	private final byte tagUnitBlock = 2;
	private final byte tagUnitIndBlock = 3;
	private final byte tagMessagesBlock = 4;
	/**
	 * tagSpareBlock opens each individual message inside a tagMessagesBlock, both when saveGame
	 * writes the event log and when readMessages looks for the next message.
	 */
	private final byte tagSpareBlock = 5;
	private final byte tagConvoyBlock = 6;
	private final byte tagUnitConvoyBlock = 7;

	/**
	 * Array tags are 16 and above. readVariable uses fieldType >= 16 to switch to the array
	 * layout, which puts an int element count between the tag and the short id. readVariableValue
	 * maps each array tag to the same single-element reader as its scalar tag. tagStringArray has
	 * no reader case, so a record with that tag fails.
	 */
	private final byte tagBooleanArray = 16;
	private final byte tagByteArray = 17;
	private final byte tagShortArray = 18;
	private final byte tagIntArray = 19;
	private final byte tagLongArray = 20;
	private final byte tagFloatArray = 21;
	private final byte tagDoubleArray = 22;
	private final byte tagStringArray = 23;

	/**
	 * Record ids are the keys readVariable switches on to decide where a value goes. Each must be
	 * unique, because a repeated case label does not compile. Each must also keep its value, since
	 * saved files carry the raw short. The writer picks the value type per id. For scalars,
	 * readVariable copies from the matching scratch field without comparing the tag, so the type
	 * used here and the field read there must agree.
	 */
	private final short unitCountId = 0;
	private final short bitmapIndexId = 1;
	private final short allyShipsSpawnedId = 16;
	private final short allySubsSpawnedId = 17;
	private final short allyAirSpawnedId = 18;
	private final short enemyShipsSpawnedId = 19;
	private final short enemySubsSpawnedId = 20;
	private final short currentWaveId = 256;
	private final short clockTimeId = 512;
	private final short elapsedMillisId = 513;
	private final short surfaceReadyId = 768;
	private final short lastSpeedId = 769;
	private final short pathCountId = 770;
	private final short pastXId = 771;
	private final short pastYId = 772;
	private final short lastXId = 773;
	private final short lastYId = 774;
	private final short lastHeadingId = 775;
	private final short linkStateId = 776;
	private final short weatherChangedId = 777;
	private final short renderingId = 778;
	private final short viewOffsetXId = 1024;
	private final short viewOffsetYId = 1025;
	private final short viewZoomOffsetId = 1026;
	private final short showAllUnitsId = 1280;
	private final short currentTurnId = 1281;
	private final short defaultModeId = 1282;
	private final short denyNewShipsAtBorderId = 1283;
	private final short denyNewPatrolsAtBorderId = 1284;
	private final short alarmLevelId = 1285;
	/**
	 * saveGame writes MainActivity.mapView.offsetX under this id and readVariable restores
	 * mapView.offsetX from it. The next two ids carry mapView.offsetY and mapView.zoom in the same
	 * way.
	 */
	private final short audioVolumeLeftId = 1536;
	private final short audioVolumeRightId = 1537;
	private final short audioVolumeId = 1538;
	private final short convoyIndexId = 1792;
	private final short convoyAliveId = 1793;
	private final short convoyCountBId = 1794;
	private final short borderConvoyCountAId = 1795;
	private final short borderConvoyCountBId = 1796;
	private final short convoyPresetId = 1797;
	private final short bearingErrorId = 2048;
	private final short flagD2Id = 2064;
	private final short cameraFollowId = 2065;
	private final short flagF2Id = 2066;
	private final short autoTrackId = 2067;
	private final short aimModeId = 2080;
	private final short flagIIId = 2081;
	private final short flagJId = 2082;
	private final short flagKId = 2083;
	private final short flagLId = 2096;
	private final short cameraXId = 2112;
	private final short cameraZId = 2113;
	private final short cameraYId = 2114;
	private final short cameraHeadingId = 2115;
	private final short cameraPitchId = 2116;
	private final short cameraRangeId = 2117;
	private final short cameraYawId = 2118;
	private final short cameraElevationId = 2119;
	/**
	 * Ids from here up to the fire-effect range are per-unit fields. They are written inside a
	 * tagUnitBlock and stored by readVariable into the current boat, so they are only valid
	 * between a unit block start and tagEndUnit.
	 */
	private final short unitTeamId = 4096;
	private final short unitKindId = 4097;
	private final short unitSubtypeId = 4098;
	private final short unitStateId = 4099;
	private final short unitModeId = 4100;
	private final short unitIsConvoyId = 4176;
	private final short unitTargetIdId = 4177;
	private final short unitSpeedDeltaId = 4178;
	private final short unitSurfacedId = 4352;
	private final short unitSubmergedId = 4353;
	private final short unitAlarmedId = 4354;
	private final short unitRudderAngleId = 4355;
	private final short unitEnginePowerId = 4608;
	private final short unitBatteryLevelId = 4609;
	private final short unitFuelLevelId = 4610;
	private final short unitOxygenLevelId = 4611;
	private final short unitPosXId = 4864;
	private final short unitPosYId = 4865;
	private final short unitSpeedId = 4866;
	private final short unitTargetDepthId = 4867;
	private final short unitTargetSpeedId = 4868;
	private final short unitMaxSpeedId = 4869;
	private final short unitSpeedBiasId = 4870;
	private final short unitHeadingId = 4871;
	private final short unitDesiredCourseId = 4872;
	private final short unitRollAngleId = 4873;
	private final short unitStandardCourseId = 4874;
	private final short unitDepthId = 4875;
	private final short unitDepthLimitId = 4876;
	private final short unitPingRangeId = 4877;
	private final short unitSonarRangeId = 4878;
	private final short unitRadarRangeId = 4879;
	private final short unitTurnRateId = 4880;
	private final short unitDiveRateId = 4881;
	private final short unitReloadTimeId = 5120;
	private final short unitDamageId = 5121;
	private final short unitDetectedId = 5122;
	private final short unitTubeCountId = 5123;
	private final short unitPrevXId = 5124;
	private final short unitPrevYId = 5125;
	private final short unitSpreadAngleId = 5126;
	private final short unitSpreadDistanceId = 5127;
	private final short unitEstXId = 5128;
	private final short unitEstYId = 5129;
	private final short unitVelocityXId = 5130;
	private final short unitVelocityYId = 5131;
	private final short unitNoiseId = 5132;
	private final short unitTubeHealthId = 5360;
	private final short unitTubeTimersId = 5361;
	private final short unitHitsId = 5376;
	private final short unitMissesId = 5377;
	private final short unitKillsId = 5378;
	private final short unitSystemHealthId = 5379;
	private final short unitSystemDamagedId = 5380;
	private final short unitSelectedTubeId = 5381;
	private final short unitTubeLoadedId = 5382;
	private final short unitHasTargetId = 5383;
	private final short unitMaxRangeId = 5384;
	private final short unitViewAngleId = 5385;
	private final short unitVisibilityId = 5386;
	private final short unitSinkingId = 5392;
	private final short unitHullStrengthId = 5393;
	private final short unitFireAngleId = 5394;
	private final short unitWeaponIndexId = 5395;
	private final short unitCrewMoraleId = 5408;
	private final short unitAiStateId = 5409;
	private final short unitActiveId = 5410;
	private final short unitSpawnTimeId = 5411;
	private final short unitDestroyedId = 5440;
	private final short unitLastContactId = 5441;
	private final short unitCrewCountId = 5504;
	private final short unitLeaderIndexId = 5505;
	private final short unitConvoyIndexId = 5506;
	private final short unitViewRangeId = 5632;
	private final short unitReservedAId = 5888;
	private final short unitReservedBId = 5889;
	private final short unitHighlightedId = 6144;
	private final short unitVisibleOnMapId = 6145;
	private final short unitSelectedId = 6400;
	private final short unitHoveringId = 6401;
	private final short unitLastMoveTimeId = 6402;
	private final short unitWaypointIndexId = 6403;
	private final short unitReachedWaypointId = 6404;
	private final short unitWaitingId = 6405;
	private final short unitLastFireTimeId = 6406;
	private final short unitLastFireTargetId = 6407;
	private final short unitLastXId = 6416;
	private final short unitLastYId = 6417;
	private final short unitTurnStartId = 6418;
	private final short unitTurnEndId = 6419;
	private final short unitTurnProgressId = 6420;
	private final short unitTrailXId = 6432;
	private final short unitTrailYId = 6433;
	private final short unitTrailLengthId = 6434;
	private final short unitTrailFadeId = 6435;
	private final short unitTrailWidthId = 6436;
	private final short unitTargetsSizeId = 6656;
	private final short unitWaypointCountId = 6657;
	private final short unitContactRangeId = 6658;
	private final short unitContactBearingId = 6659;
	private final short unitContactDepthId = 6912;
	private final short unitCanDiveId = 6913;
	private final short unitSavedCourseId = 7168;
	private final short unitOrderPendingId = 7169;
	private final short unitOrderTimeId = 7170;
	/**
	 * Fire-effect ids belong inside a tagEffect block, where readUnit has just created fireEffect.
	 * Several are written only when they differ from 0 or 100.
	 */
	private final short fireEffectDoneId = 12288;
	private final short fireEffectFlagCId = 12289;
	private final short fireEffectSpreadOffsetId = 12290;
	private final short fireEffectLevelId = 12291;
	private final short fireEffectAgeId = 12292;
	private final short fireEffectValueGId = 12293;
	private final short fireEffectValueHId = 12294;
	private final short fireEffectReferencePowerId = 12295;
	private final short fireEffectStrengthId = 12296;
	private final short fireEffectActiveId = 12297;
	/**
	 * Target ids belong inside a tagUnitIndBlock, where readUnit has just created the target that
	 * readUnitInd later appends to the boat.
	 */
	private final short targetCountBId = 20480;
	private final short targetCountCId = 20481;
	private final short targetCountDId = 20482;
	private final short targetUnitIdId = 20483;
	private final short targetValueEId = 20736;
	private final short targetValueFId = 20737;
	private final short targetScaleGId = 20738;
	private final short targetScaleJId = 20739;
	private final short targetScaleKId = 20740;
	private final short targetScaleNId = 20741;
	private final short targetScaleOId = 20742;
	private final short targetScaleRId = 20816;
	private final short targetSpeedSId = 20992;
	private final short targetSpeedVId = 20993;
	private final short targetSpeedWId = 20994;
	private final short targetScaleZId = 20995;
	private final short targetTimeAId = 21248;
	private final short targetRatioCId = 21249;
	private final short targetRatioDId = 21250;
	private final short targetFlagEId = 21251;
	private final short targetFlagFId = 21252;
	private final short targetFlagGId = 21253;
	private final short targetFlagIId = 21254;
	private final short targetFlagHId = 21255;
	private final short targetFlagBId = 21504;
	private final short targetScaleHId = 21584;
	private final short targetScaleIId = 21585;
	private final short targetScaleLId = 21586;
	private final short targetScaleMId = 21587;
	private final short targetScalePId = 21588;
	private final short targetScaleQId = 21589;
	private final short targetScaleTId = 21590;
	private final short targetScaleUId = 21591;
	private final short targetScaleXId = 21592;
	private final short targetScaleYId = 21593;
	/**
	 * Message ids fill the message scratch fields below rather than an object. readMessage passes
	 * those fields to the event log once the message ends.
	 */
	private final short messageKindId = 24576;
	private final short messageTimestampId = 24577;
	private final short messageFlagsId = 24578;
	private final short messageXId = 24579;
	private final short messageYId = 24580;
	private final short messageLevelId = 24581;
	private final short messageWeightId = 24582;
	private final short messageHeadingId = 24583;
	/**
	 * Formation ids are stored into convoy and belong inside a tagConvoyBlock, after readZones has
	 * created a new Formation.
	 */
	private final short formationOriginXId = 28672;
	private final short formationOriginYId = 28673;
	private final short formationBaseCourseId = 28674;
	private final short formationMaxSpeedId = 28675;
	private final short formationCourseId = 28676;
	private final short formationNewCourseId = 28677;
	private final short formationSpeedId = 28678;
	private final short formationMarginId = 28679;
	private final short formationTeamId = 28680;
	private final short formationIndexId = 28681;
	private final short formationCountDId = 28928;
	private final short formationCourseChangedId = 28929;
	private final short formationCourseChangeTimeId = 28930;
	/**
	 * Convoy-slot ids are negative shorts. They belong inside a tagUnitConvoyBlock, where
	 * readConvoy has just created convoyUnit.
	 */
	private final short convoyUnitOffsetXId = -32768;
	private final short convoyUnitOffsetYId = -32767;
	private final short convoyUnitBearingId = -32766;
	private final short convoyUnitDistanceId = -32765;
	private final short convoyUnitKindId = -32764;
	private final short convoyUnitTypeId = -32763;
	private final short convoyUnitVesselIndexId = -32762;
	private final short convoyUnitProjectedXId = -32761;
	private final short convoyUnitProjectedYId = -32760;
	/**
	 * Save-list ids appear only in the extra header and go to MainActivity.saveList. loadGame
	 * reaches them through readSomeZones.
	 */
	private final short saveListVersionNameId = -4096;
	private final short saveListStampMillisId = -4095;
	private final short saveListLabelId = -4094;
	private final short saveListEnabledId = -4093;
	/**
	 * Shared working buffer for both directions. byteBufferInit creates it, and saveGame and
	 * loadGame set it back to null after use. The public read methods assume it has already been
	 * allocated and filled by one of the file readers.
	 */
	public ByteBuffer buffer = null;
	private final int bufferCapacity = 3000000;
	/**
	 * Size in bytes of the small buffer from byteBufferInit(true), and the most bytes
	 * readLittleFromFile copies from a save file.
	 */
	private final int maxTerrainBytes = 1000;
	/**
	 * Number of bytes written so far. Every writer adds exactly the size it put, so this tracks
	 * buffer.position() during a save. writeFileLength, writeComputeChecksum, applyXorMask and
	 * writeToFile use it to know how much of the buffer holds data.
	 */
	private int writePosition = 0;
	/**
	 * Number of bytes actually copied by the last file read. applyXorMask(false) and
	 * readComputeChecksum size their word loops from it.
	 */
	private int readLength = 0;
	/**
	 * Running XOR result, set by writeComputeChecksum before writeChecksum stores it, or by
	 * readComputeChecksum before its comparison.
	 */
	private int checksum = 0;
	/**
	 * Scratch slots for the last value readVariableValue decoded, one per type. readVariable
	 * copies from the slot its id expects, so a slot keeps its previous value until another record
	 * of that type overwrites it.
	 */
	private boolean boolValue = false;
	private byte byteValue = 0;
	private short shortValue = 0;
	private int intValue = 0;
	private long longValue = 0;
	private float floatValue = 0;
	private double doubleValue = 0;
	private String stringValue = "";
	/**
	 * Current objects being filled while reading, or used as cursors while writing. The block
	 * readers create each one before its records arrive, and readVariable dereferences them
	 * directly. While one is still null, a record for it raises a NullPointerException, which the
	 * readers catch and report as false.
	 */
	ShipUnit boat;
	Target target;
	FireEffect fireEffect;
	/**
	 * Holds the event-log record being written in saveGame's message loop.
	 */
	Record zoneMarker;
	Formation convoy;
	ConvoyUnit convoyUnit;
	/**
	 * Fields of the message being read. readMessage zeroes them first, so any field the save
	 * omitted reaches eventLog.addRecord as 0.
	 */
	private short messageKind = 0;
	private long messageTimestamp = 0;
	private short messageFlags = 0;
	private int messageX = 0;
	private int messageY = 0;
	private short messageLevel = 0;
	private float messageWeight = 0;
	private float messageHeading = 0;
	/**
	 * Id of the most recent record for which readVariable had no case.
	 */
	private short lastUnknownId = 0;

	/**
	 * Resets every scratch field to its zero value. The buffer stays null until byteBufferInit
	 * runs, so no read or write method can be used straight after construction.
	 */
	public SaveGameCodec()
	{
		buffer = null;
		writePosition = 0;
		readLength = 0;
		checksum = 0;
		boolValue = false;
		byteValue = 0;
		shortValue = 0;
		intValue = 0;
		longValue = 0;
		floatValue = 0;
		doubleValue = 0;
		stringValue = "";
		messageKind = 0;
		messageTimestamp = 0;
		messageFlags = 0;
		messageX = 0;
		messageY = 0;
		messageLevel = 0;
		messageWeight = 0;
		messageHeading = 0;
		lastUnknownId = 0;
	}

	/**
	 * Decodes one value of the given type tag at the buffer position into the matching scratch
	 * field and advances past it. Array tags read a single element, so readVariable calls this
	 * once per element. A string is an int length followed by that many 2-byte chars; length 3
	 * consumes 4 + 6 = 10 bytes. Tags without a case, such as tagEffect or tagStringArray, return
	 * false without consuming anything. Running out of data logs the underflow and returns false.
	 */
	private boolean readVariableValue( byte fieldType )
	{
		boolean isOk = false;

		try
		{
			switch (fieldType)
			{
			case tagBoolean:
			case tagBooleanArray:
				// Writers store booleans as the bytes 1 or 0. Only exactly 1 reads back as true,
				// so any other byte becomes false instead of failing.
				byteValue = buffer.get();
				if (byteValue == 1)
				{
					boolValue = true;
				}
				else
				{
					boolValue = false;
				}
				break;
			case tagByte:
			case tagByteArray:
				byteValue = buffer.get();
				break;
			case tagShort:
			case tagShortArray:
				shortValue = buffer.getShort();
				break;
			case tagInt:
			case tagIntArray:
				intValue = buffer.getInt();
				break;
			case tagFloat:
			case tagFloatArray:
				floatValue = buffer.getFloat();
				break;
			case tagDouble:
			case tagDoubleArray:
				doubleValue = buffer.getDouble();
				break;
			case tagLong:
			case tagLongArray:
				longValue = buffer.getLong();
				break;
			case tagString:
				int stringLength = buffer.getInt();
				// Cleared first so a zero-length string gives an empty value rather than the
				// previous record's string.
				stringValue = "";
				for ( int j = 0; j < stringLength; j++ )
				{
					char ch = buffer.getChar();
					stringValue += ch;
				}
				break;
			default:
				// Returns before touching the buffer, leaving the position just after the id, and
				// the caller abandons the record.
				return isOk;
			}
			isOk = true;
		}
		catch (BufferUnderflowException ex)
		{
			MainActivity.logMessage(false, "e", "BufferUnderflowException in Read_VariableValue() !");
		}

		return isOk;
	}

	/**
	 * Emits one scalar record: the tagNone marker via writeZoneMarker, the type tag, the short id,
	 * then the 8-byte value, 12 bytes in all. writePosition is kept in step with each put. On
	 * overflow it returns false with the partial bytes left in the buffer. saveGame then drops the
	 * whole buffer, so nothing partial reaches disk.
	 */
	private boolean writeVariableDouble( short varId, double doubleVal )
	{
		boolean isOk = false;

		try
		{
			// If even the 0 marker cannot be written, the record is abandoned and false is
			// returned without logging here, since writeZoneMarker has already logged.
			if (writeZoneMarker(tagNone))
			{
				buffer.put(tagDouble);
				writePosition++;

				buffer.putShort(varId);
				writePosition += 2;

				buffer.putDouble(doubleVal);
				writePosition += 8;
				isOk = true;
			}
		}
		catch (java.nio.BufferOverflowException ex)
		{
			MainActivity.logMessage( false, "e", "BufferOverflowException in Write_Variable_Double() !");
		}
		catch (ReadOnlyBufferException ex)
		{
			MainActivity.logMessage( false, "e", "ReadOnlyBufferException in Write_Variable_Double() !");
		}

		return isOk;
	}

	/**
	 * Same layout as writeVariableDouble but with a 4-byte float: marker, tag, id and value take 8
	 * bytes.
	 */
	private boolean writeVariableFloat( short varId, float floatVal )
	{
		boolean isOk = false;

		try
		{
			if (writeZoneMarker(tagNone))
			{
				buffer.put(tagFloat);
				writePosition++;

				buffer.putShort(varId);
				writePosition += 2;

				buffer.putFloat(floatVal);
				writePosition += 4;
				isOk = true;
			}
		}
		catch (java.nio.BufferOverflowException ex)
		{
			MainActivity.logMessage( false, "e", "BufferOverflowException in Write_Variable_Float() !");
		}
		catch (ReadOnlyBufferException ex)
		{
			MainActivity.logMessage( false, "e", "ReadOnlyBufferException in Write_Variable_Float() !");
		}

		return isOk;
	}

	/**
	 * Writes the record only when floatVal differs from expectedValue, and returns true when it
	 * skips so a chain of && calls continues. On load a skipped field is never set and keeps the
	 * value the new object was created with, so expectedValue must match that starting value for
	 * the field to round-trip. The test is float !=, so NaN always differs and is written, while
	 * -0.0 equals 0 and is skipped.
	 */
	private boolean writeVariableFloatIfDiff( short varId, float floatVal, float expectedValue )
	{
		boolean isOk = true;

		if (floatVal != expectedValue)
		{
			try
			{
				if (writeZoneMarker(tagNone))
				{
					buffer.put(tagFloat);
					writePosition++;

					buffer.putShort(varId);
					writePosition += 2;

					buffer.putFloat(floatVal);
					writePosition += 4;
				}
				else
				{
					isOk = false;
				}
			}
			catch (java.nio.BufferOverflowException ex)
			{
				MainActivity.logMessage( false, "e", "BufferOverflowException in Write_Variable_Float_IfDiff() !");
                isOk = false;
			}
			catch (ReadOnlyBufferException ex)
			{
				MainActivity.logMessage( false, "e", "ReadOnlyBufferException in Write_Variable_Float_IfDiff() !");
                isOk = false;
			}
		}

		return isOk;
	}

	/**
	 * Same layout as writeVariableDouble with a 4-byte int, 8 bytes per record. readVariable
	 * restores these ids from intValue.
	 */
	private boolean writeVariableInt( short varId, int intVal )
	{
		boolean isOk = false;

		try
		{
			if (writeZoneMarker(tagNone))
			{
				buffer.put(tagInt);
				writePosition++;

				buffer.putShort(varId);
				writePosition += 2;

				buffer.putInt(intVal);
				writePosition += 4;
				isOk = true;
			}
		}
		catch (java.nio.BufferOverflowException ex)
		{
            MainActivity.logMessage( false, "e", "BufferOverflowException in Write_Variable_Int() !");
        }
        catch (ReadOnlyBufferException ex)
		{
			MainActivity.logMessage( false, "e", "ReadOnlyBufferException in Write_Variable_Int() !");
        }

		return isOk;
	}

	/**
	 * Skips the record and returns true when intVal equals expectedValue. For example, saveGame
	 * passes -1 for targetId, so a unit with targetId -1 stores nothing and a unit with 5 stores
	 * an 8-byte record.
	 */
	private boolean writeVariableIntIfDiff( short varId, int intVal, int expectedValue )
	{
		boolean isOk = true;

		if (intVal != expectedValue)
		{
			try
			{
				if (writeZoneMarker(tagNone))
				{
					buffer.put(tagInt);
					writePosition++;

					buffer.putShort(varId);
					writePosition += 2;

					buffer.putInt(intVal);
					writePosition += 4;
				}
				else
				{
					isOk = false;
				}
			}
			catch (java.nio.BufferOverflowException ex)
			{
				MainActivity.logMessage( false, "e", "BufferOverflowException in Write_Variable_Int_IfDiff() !");
                isOk = false;
            }
            catch (ReadOnlyBufferException ex)
			{
				MainActivity.logMessage( false, "e", "ReadOnlyBufferException in Write_Variable_Int_IfDiff() !");
                isOk = false;
            }
		}

		return isOk;
	}

	/**
	 * Array record layout: marker, tagFloatArray, int count, short id, then count floats, so 5
	 * elements take 1 + 1 + 4 + 2 + 20 = 28 bytes. If the source array is shorter than count, an
	 * IndexOutOfBoundsException is caught here and false stops saveGame's chain.
	 */
	private boolean writeVariableFloatArray( short varId, int count, float[] arrayFloat )
	{
		boolean isOk = false;

		// The count is checked before any byte is written, so a refused count of 0 or above 255
		// leaves the buffer and writePosition unchanged.
		if ((count > 255) | (count == 0))
		{
			return isOk;
		}
		else
		{
			try
			{
				if (writeZoneMarker(tagNone))
				{
					buffer.put(tagFloatArray);
					writePosition++;

					// For arrays the count comes before the id. readVariable reads them in that
					// order whenever the tag is 16 or above.
					buffer.putInt(count);
					writePosition += 4;

					buffer.putShort(varId);
					writePosition += 2;

					for ( byte i = 0; i < count; i++ )
					{
						buffer.putFloat(arrayFloat[i]);
						writePosition += 4;
					}

					isOk = true;
				}
			}
			catch (java.nio.BufferOverflowException ex)
			{
				MainActivity.logMessage( false, "e", "BufferOverflowException in Write_Variable_AFloat() !");
            }
            catch (ReadOnlyBufferException ex)
			{
				MainActivity.logMessage( false, "e", "ReadOnlyBufferException in Write_Variable_AFloat() !");
            }
			catch (IndexOutOfBoundsException ex)
			{
				MainActivity.logMessage( false, "e", "IndexOutOfBoundsException in Write_Variable_AFloat() !");
            }
		}

		return isOk;
	}

	/**
	 * Same layout as writeVariableFloatArray with one byte per element, 1 for true and 0 for
	 * false; 5 flags take 1 + 1 + 4 + 2 + 5 = 13 bytes. readVariableValue turns these back into
	 * booleans one element at a time.
	 */
	private boolean writeVariableBooleanArray( short varId, int count, boolean[] arrayOfBool )
	{
		boolean isOk = false;

		if ((count > 255) | (count == 0))
		{
			return isOk;
		}
		else
		{
			try
			{
				if (writeZoneMarker(tagNone))
				{
					buffer.put(tagBooleanArray);
					writePosition++;

					buffer.putInt(count);
					writePosition += 4;

					buffer.putShort(varId);
					writePosition += 2;

					for ( byte i = 0; i < count; i++ )
					{
						if (arrayOfBool[i])
						{
							buffer.put((byte) 1);
						}
						else
						{
							buffer.put((byte) 0);
						}
						writePosition++;
					}

					isOk = true;
				}
			}
			catch (java.nio.BufferOverflowException ex)
			{
				MainActivity.logMessage( false, "e", "BufferOverflowException in Write_Variable_ABoolean() !");
            }
            catch (ReadOnlyBufferException ex)
			{
				MainActivity.logMessage( false, "e", "ReadOnlyBufferException in Write_Variable_ABoolean() !");
            }
			catch (IndexOutOfBoundsException ex)
			{
				MainActivity.logMessage( false, "e", "IndexOutOfBoundsException in Write_Variable_ABoolean() !");
            }
		}

		return isOk;
	}

	/**
	 * Scalar record with an 8-byte long, 12 bytes in all. The parameter hides the longValue
	 * scratch field, so only the argument is written and the field keeps its last read value.
	 */
	private boolean writeVariableLong( short varId, long longValue )
	{
		boolean isOk = false;

		try
		{
			if (writeZoneMarker(tagNone))
			{
				buffer.put(tagLong);
				writePosition++;

				buffer.putShort(varId);
				writePosition += 2;

				buffer.putLong(longValue);
				writePosition += 8;
				isOk = true;
			}
		}
		catch (java.nio.BufferOverflowException ex)
		{
			MainActivity.logMessage( false, "e", "BufferOverflowException in Write_Variable_Long() !");
        }
		catch (ReadOnlyBufferException ex)
		{
            MainActivity.logMessage( false, "e", "ReadOnlyBufferException in Write_Variable_Long() !");
        }

		return isOk;
	}

	/**
	 * Writes the marker, tagString, the id, an int char count, then each char as 2 bytes; "ab"
	 * takes 1 + 1 + 2 + 4 + 4 = 12 bytes. The id comes before the length, the reverse of array
	 * records. readVariable mirrors this by reading the id before calling readVariableValue, which
	 * then reads the length.
	 */
	private boolean writeVariableString( short varId, String stringValue )
	{
		boolean isOk = false;

		char ch;
		int len = stringValue.length();

		try
		{
			if (writeZoneMarker(tagNone))
			{
				buffer.put(tagString);
				writePosition++;

				buffer.putShort(varId);
				writePosition += 2;

				buffer.putInt(len);
				writePosition += 4;

				for ( int i = 0; i < len; i++ )
				{
					ch = stringValue.charAt(i);
					buffer.putChar(ch);
					writePosition += 2;
				}
				isOk = true;
			}
		}
		catch (java.nio.BufferOverflowException ex)
		{
            MainActivity.logMessage( false, "e", "BufferOverflowException in Write_Variable_String() !");
		}
		catch (ReadOnlyBufferException ex)
		{
			MainActivity.logMessage( false, "e", "ReadOnlyBufferException in Write_Variable_String() !");
        }
        catch (IndexOutOfBoundsException ex)
		{
            MainActivity.logMessage( false, "e", "IndexOutOfBoundsException in Write_Variable_String() !");
        }

		return isOk;
	}

	/**
	 * Scalar record with a 2-byte value: marker, tag, id and value take 6 bytes. Only the message
	 * kind, flags and level use it.
	 */
	private boolean writeVariableShort( short varId, short shortValue )
	{
		boolean isOk = false;

		try
		{
			if (writeZoneMarker(tagNone))
			{
				buffer.put(tagShort);
				writePosition++;

				buffer.putShort(varId);
				writePosition += 2;

				buffer.putShort(shortValue);
				writePosition += 2;
				isOk = true;
			}
		}
		catch (java.nio.BufferOverflowException ex)
		{
			MainActivity.logMessage( false, "e", "BufferOverflowException in Write_Variable_Short() !");
        }
		catch (ReadOnlyBufferException ex)
		{
			MainActivity.logMessage( false, "e", "ReadOnlyBufferException in Write_Variable_Short() !");
        }

		return isOk;
	}

	/**
	 * Scalar record of 5 bytes: marker, tag, id and a single 1 or 0 byte.
	 */
	private boolean writeVariableBoolean( short varId, boolean boolVal )
	{
		boolean isOk = false;

		try
		{
			if (writeZoneMarker(tagNone))
			{
				buffer.put(tagBoolean);
				writePosition++;

				buffer.putShort(varId);
				writePosition += 2;

				if (boolVal == true)
				{
					buffer.put((byte) 1);
				}
				else
				{
					buffer.put((byte) 0);
				}
				writePosition++;
				isOk = true;
			}
		}
		catch (java.nio.BufferOverflowException ex)
		{
			MainActivity.logMessage( false, "e", "BufferOverflowException in Write_Variable_Boolean() !");
        }
		catch (ReadOnlyBufferException ex)
		{
			MainActivity.logMessage( false, "e", "ReadOnlyBufferException in Write_Variable_Boolean() !");
        }

		return isOk;
	}

	/**
	 * Skips the record and returns true when boolVal equals expectedValue. saveGame passes true
	 * for fields such as active and canDive, so only false values are stored for those, and false
	 * for most others, so only true values are stored.
	 */
	private boolean writeVariableBooleanIfDiff( short varId, boolean boolVal, boolean expectedValue )
	{
		boolean isOk = true;

		if (boolVal != expectedValue)
		{
			try
			{
				if (writeZoneMarker(tagNone))
				{
					buffer.put(tagBoolean);
					writePosition++;

					buffer.putShort(varId);
					writePosition += 2;

					if (boolVal == true)
					{
						buffer.put((byte) 1);
					}
					else
					{
						buffer.put((byte) 0);
					}

					writePosition++;
				}
				else
				{
					isOk = false;
				}
			}
			catch (java.nio.BufferOverflowException ex)
			{
				MainActivity.logMessage( false, "e", "BufferOverflowException in Write_Variable_Boolean_IfDiff() !");
                isOk = false;
            }
            catch (ReadOnlyBufferException ex)
			{
				MainActivity.logMessage( false, "e", "ReadOnlyBufferException in Write_Variable_Boolean_IfDiff() !");
                isOk = false;
            }
		}

		return isOk;
	}

	/**
	 * Writes a fixed 5-element double array whatever arrayDb's length: marker, tag, count 5, id,
	 * then 40 bytes of doubles, 48 in all. A shorter array throws IndexOutOfBoundsException, which
	 * is caught and reported as false. Elements after the fifth are not saved.
	 */
	private boolean writeVariableDoubleArray( short varId, double[] arrayDb )
	{
		boolean isOk = false;

		try
		{
			if (writeZoneMarker(tagNone))
			{
				buffer.put(tagDoubleArray);
				writePosition++;

				buffer.putInt(5);
				writePosition += 4;

				buffer.putShort(varId);
				writePosition += 2;

				for ( byte i = 0; i < 5; i++ )
				{
					buffer.putDouble(arrayDb[i]);
					writePosition += 8;
				}

				isOk = true;
			}
		}
		catch (java.nio.BufferOverflowException ex)
		{
			MainActivity.logMessage( false, "e", "BufferOverflowException in Write_Variable_ADouble() !");
        }
		catch (ReadOnlyBufferException ex)
		{
			MainActivity.logMessage( false, "e", "ReadOnlyBufferException in Write_Variable_ADouble() !");
        }
		catch (IndexOutOfBoundsException ex)
		{
			MainActivity.logMessage( false, "e", "IndexOutOfBoundsException in Write_Variable_ADouble() !");
        }

		return isOk;
	}

	/**
	 * Copies a fixed 1002001 bytes from the backing array of MainActivity.terrain.data to the
	 * save-directory terrain file, or to Terrain.dat in the base directory. It is static and does
	 * not use this codec's buffer. terrain.data must be backed by an accessible array at least
	 * that long.
	 */
	public static boolean writeTerrainFile( boolean isSave )
	{
		boolean isOk = false;
		byte[] array;

		try
		{
			File file;
			if (isSave)
			{
				file = new File(MainActivity.appStorage.saveDir, MainActivity.appStorage.getTerrainFileName());
			}
			else
			{
				file = new File(MainActivity.appStorage.baseDir, "Terrain.dat");
			}
			
			BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
			
			// array() always exposes the whole backing array from its start, so the bytes written
			// do not depend on this position.
			MainActivity.terrain.data.position(0);
			array = MainActivity.terrain.data.array();
			bos.write(array, 0, 1002001);
			bos.flush();
			bos.close();
			
			isOk = true;
		}
		catch (FileNotFoundException ex)
		{
			MainActivity.logMessage( false, "e", "FileNotFoundException in WriteTerrain() !");
        }
		catch (IOException ex)
		{
			MainActivity.logMessage( false, "e", "IOException in WriteTerrain() !");
        }

		return isOk;
	}

	/**
	 * Always writes exactly 9 ints under unitTubeTimersId, whatever array is passed, taking 1 + 1
	 * + 4 + 2 + 36 = 44 bytes. A shorter array throws IndexOutOfBoundsException, which is caught
	 * and reported as false.
	 */
	private boolean writeVariableIntArray( int[] timerArray )
	{
		boolean isOk = false;

		try
		{
			if (writeZoneMarker(tagNone))
			{
				buffer.put(tagIntArray);
				writePosition++;

				// The byte is widened to int by putInt, so the count field has the same 4-byte
				// width as in the other array writers.
				byte count = 9;
				buffer.putInt(count);
				writePosition += 4;

				short varId = unitTubeTimersId;
				buffer.putShort(varId);
				writePosition += 2;

				for ( byte i = 0; i < 9; i++ )
				{
					buffer.putInt(timerArray[i]);
					writePosition += 4;
				}

				isOk = true;
			}
		}
		catch (java.nio.BufferOverflowException ex)
		{
			MainActivity.logMessage( false, "e", "BufferOverflowException in Write_Variable_AInt() !");
        }
		catch (ReadOnlyBufferException ex)
		{
			MainActivity.logMessage( false, "e", "ReadOnlyBufferException in Write_Variable_AInt() !");
        }
		catch (IndexOutOfBoundsException ex)
		{
			MainActivity.logMessage( false, "e", "IndexOutOfBoundsException in Write_Variable_AInt() !");
        }

		return isOk;
	}

	/**
	 * Puts a single marker byte and counts it. Every variable writer calls it with tagNone first,
	 * so each record starts with a 0 byte that the block readers use to tell a variable from a
	 * block marker.
	 */
	private boolean writeZoneMarker( byte markerId )
	{
		boolean isOk = false;

		try
		{
			buffer.put(markerId);
			writePosition++;
			isOk = true;
		}
		catch (java.nio.BufferOverflowException ex)
		{
			MainActivity.logMessage( false, "e", "BufferOverflowException in Write_ZoneMarker() !");
        }
		catch (ReadOnlyBufferException ex)
		{
			MainActivity.logMessage( false, "e", "ReadOnlyBufferException in Write_ZoneMarker() !");
        }

		return isOk;
	}

	/**
	 * Unlike the float and int variants it has no expected-value parameter; the record is skipped
	 * only when doubleVal equals 0.0, including -0.0. For a field to load back unchanged, it must
	 * therefore start at 0 on a freshly created object. Any nonzero value writes a 12-byte record.
	 */
	private boolean writeVariableDoubleIfDiff( short varId, double doubleVal )
	{
        boolean isOk = true;

		if (doubleVal != 0.0)
		{
			try
			{
				if (writeZoneMarker(tagNone))
				{
					buffer.put(tagDouble);
					writePosition++;

					buffer.putShort(varId);
					writePosition += 2;

					buffer.putDouble(doubleVal);
					writePosition += 8;
				}
				else
				{
					isOk = false;
				}
			}
			catch (java.nio.BufferOverflowException ex)
			{
				MainActivity.logMessage( false, "e", "BufferOverflowException in Write_Variable_Double_IfDiff() !");
                isOk = false;
			}
			catch (ReadOnlyBufferException ex)
			{
				MainActivity.logMessage( false, "e", "ReadOnlyBufferException in Write_Variable_Double_IfDiff() !");
                isOk = false;
			}
		}

		return isOk;
	}

	/**
	 * Skips only a value of 0. For example, a spawnTime of 0 writes nothing, while any other value
	 * writes a 12-byte record that readVariable puts back into the same field.
	 */
	private boolean writeVariableLongIfDiff( short varId, long longValue )
	{
		boolean isOk = true;

		if (longValue != 0)
		{
			try
			{
				if (writeZoneMarker(tagNone))
				{
					buffer.put(tagLong);
					writePosition++;

					buffer.putShort(varId);
					writePosition += 2;

					buffer.putLong(longValue);
					writePosition += 8;
				}
				else
				{
					isOk = false;
				}
			}
			catch (java.nio.BufferOverflowException ex)
			{
				MainActivity.logMessage( false, "e", "BufferOverflowException in Write_Variable_Long_IfDiff() !");
                isOk = false;
            }
            catch (ReadOnlyBufferException ex)
			{
				MainActivity.logMessage( false, "e", "ReadOnlyBufferException in Write_Variable_Long_IfDiff() !");
                isOk = false;
            }
		}

		return isOk;
	}

	/**
	 * Writes the 8-byte file header: an int header size of 4, which counts the bytes after that
	 * first int, and the app's versionCode from PackageManager. readHeader reads the size and the
	 * version, then skips size minus 4 further bytes, so with 4 nothing extra is skipped and zones
	 * start at offset 8.
	 */
	private boolean writeHeader()
	{
		boolean isOk = false;

		int headerSize = 4;
		buffer.putInt(headerSize);
		writePosition += 4;

		try
		{
			// A missing package name raises NameNotFoundException. It is caught below and fails
			// the header, which stops saveGame before any zone is written.
			int fileVersion = MainActivity.appContext.getPackageManager().getPackageInfo(MainActivity.appContext.getPackageName(), 0).versionCode;
			buffer.putInt(fileVersion);
			writePosition += 4;
			isOk = true;
		}
		catch (PackageManager.NameNotFoundException ex)
		{
			MainActivity.logMessage( false, "e", "NameNotFoundException in Write_Header() !");
        }
		catch (java.nio.BufferOverflowException ex)
		{
			MainActivity.logMessage( false, "e", "BufferOverflowException in Write_Header() !");
        }
		catch (ReadOnlyBufferException ex)
		{
			MainActivity.logMessage( false, "e", "ReadOnlyBufferException in Write_Header() !");
        }

		return isOk;
	}

	/**
	 * Reads only the leading run of tagZones blocks, which hold the save-list fields. It stops at
	 * the first other marker and returns true with that marker already consumed. A failed extra
	 * header ends the loop with false, and tagEndOfFile right after one ends it with true.
	 * loadGame uses this on the first bytes of a save to fill MainActivity.saveList without
	 * rebuilding units or convoys.
	 */
	private boolean readSomeZones()
	{
		boolean isOk = false;

		try
		{
			byte marker = buffer.get();
			loop: while (true)
			{
				switch (marker)
				{
				case tagZones:
					isOk = readExtraHeader();
					if (isOk)
					{
						marker = buffer.get();
						if (marker != tagEndOfFile)
						{
							// A further tagZones block loops back to the switch; any other byte
							// goes to the default branch and ends the run successfully.
							continue;
						}
					}
					break loop;
				default:
					isOk = true;
					break loop;
				}
			}
		}
		catch (BufferUnderflowException ex)
		{
			MainActivity.logMessage( false, "e", "BufferUnderflowException in Read_SomeZones() !");
			isOk = false;
        }

		return isOk;
	}

	/**
	 * Consumes bytes until tagEndExtraHeader. Each 0 byte hands the following record to
	 * readVariable, and any other non-end byte is passed over without effect. It returns false as
	 * soon as a record fails, leaving the position in the middle of that record.
	 */
	private boolean readExtraHeader()
	{
		boolean isOk = false;
		byte marker;

		try
		{
			do
			{
				marker = buffer.get();
				if (marker == tagNone)
				{
					isOk = readVariable();
					if (isOk == false)
					{
						return isOk;
					}
				}
			} while (marker != tagEndExtraHeader);
			isOk = true;
		}
		catch (BufferUnderflowException ex)
		{
			MainActivity.logMessage( false, "e", "BufferUnderflowException in Read_ExtraHeader() !");
			isOk = false;
        }

		return isOk;
	}

	/**
	 * Same loop as readExtraHeader, but ending at tagEndVariableInd. The records inside land in
	 * MainActivity static fields and in mapView.
	 */
	private boolean readVariableInd()
	{
		boolean isOk = false;
		byte marker;

		try
		{
			do
			{
				marker = buffer.get();
				if (marker == tagNone)
				{
					isOk = readVariable();
					if (isOk == false)
					{
						return isOk;
					}
				}
			} while (marker != tagEndVariableInd);
			isOk = true;
		}
		catch (BufferUnderflowException ex)
		{
			MainActivity.logMessage( false, "e", "BufferUnderflowException in Read_VariableInd() !");
			isOk = false;
        }

		return isOk;
	}

	/**
	 * Parses one unit block into the boat readZones just created. A 0 byte introduces a unit
	 * record, tagUnitIndBlock a target and tagEffect a fire effect, each created here before its
	 * records are read. At tagEndUnit the unit is completed and registered; any other byte fails
	 * the block. Kind and subtype must have arrived by then, because they index UnitCatalog.units.
	 */
	private boolean readUnit()
	{
		boolean isOk = false;

        try
		{
            loop: while (true)
            {
                switch (buffer.get())
                {
                    case tagNone:
                        isOk = readVariable();
                        if (!isOk)
                        {
                            break loop;
                        }
                        break;
                    case tagUnitIndBlock:
                        // A fresh target for each nested block, so fields its records omit keep
                        // their constructor values rather than those of the previous target.
                        target = new Target();
                        isOk = readUnitInd();
                        if (!isOk)
                        {
                            break loop;
                        }
                        break;
                    case tagEffect:
                        // The effect is built with MainActivity.effectSystem. requireNonNull turns
                        // a missing system into a NullPointerException, which this method catches
                        // as a failed unit.
                        fireEffect = new FireEffect(Objects.requireNonNull(MainActivity.effectSystem));
                        isOk = readEffectFire();
                        if (!isOk)
                        {
                            break loop;
                        }
                        break;
                    case tagEndUnit:
                        // The trail path and icons are not in the file, so they are reset here
                        // before MainActivity.finishUnit sees the unit.
                        boat.trailPath = new Path();
                        boat.icon = null;
                        boat.iconSelected = null;
                        MainActivity.finishUnit(boat);
                        // Looks up the catalogue entry from the loaded kind and subtype; a unit of
                        // kind 3 and subtype 0 uses UnitCatalog.units[3][0].
                        boat.type = UnitCatalog.units[boat.unitKind][boat.subtype];
                        if ((boat.unitKind == 3) & (boat.subtype == 0))
                        {
                            // Units of kind 3 and subtype 0 get their leader resolved from
                            // convoyIndex. This happens before the unit itself is added to
                            // allUnits below.
                            boat.leader = MainActivity.findVesselById(boat.convoyIndex);
                        }
                        MainActivity.allUnits.add(boat);
                        // A mode of 0 marks the player's boat. If several loaded units have mode
                        // 0, the last one read is kept.
                        if (boat.mode == 0)
                        {
                            MainActivity.playerBoat = boat;
                        }
                        if ((boat.unitKind == 0) & (boat.subtype == 1))
                        {
                            // Kind 0 with subtype 1 sets MainActivity.viifBoat. As with the player
                            // boat, a later match replaces an earlier one.
                            MainActivity.viifBoat = boat;
                        }
                        isOk = true;
                        break loop;
                    default:
                        isOk = false;
                        break loop;
                }
            }
        }
        catch (BufferUnderflowException ex)
		{
            MainActivity.logMessage( false, "e", "BufferUnderflowException in Read_Unit() !");
            isOk = false;
        }
        catch (NullPointerException ex)
		{
			MainActivity.logMessage( false, "e", "NullPointerException in Read_Unit() !");
			isOk = false;
        }

        return isOk;
	}

	/**
	 * Moves the existing save to the backup name, writes bytes 0 to writePosition of the buffer to
	 * the main name, and deletes the backup once the stream closes without error. If the old save
	 * cannot be renamed, nothing is written and false is returned, so the old file stays in place.
	 * On an I/O error it returns false with the backup still present, and saveGame uses that
	 * backup to restore the previous save.
	 */
	private boolean writeToFile( boolean isSave )
	{
		boolean isOk = false;
		File fileTo;
		File fileFrom;

		if (isSave)
		{
			fileTo = new File(MainActivity.appStorage.saveDir, MainActivity.appStorage.getSaveFileName(false));
			fileFrom = new File(MainActivity.appStorage.saveDir, MainActivity.appStorage.getSaveFileName(true));
		}
		else
		{
			fileTo = new File(MainActivity.appStorage.baseDir, "SavedGame.dat");
			fileFrom = new File(MainActivity.appStorage.baseDir, "SavedGameBkp.dat");
		}
		
		if (fileTo.exists())
		{
			if (fileFrom.exists())
			{
				// An old backup is removed first so renameTo has a free target name.
				fileFrom.delete();
			}
			// A failed rename leaves isOk false, so the write below is skipped and the current
			// save is not overwritten.
			isOk = fileTo.renameTo(fileFrom);
		}
		else
		{
			// No previous save exists, so there is nothing to back up and the write can go ahead.
			isOk = true;
		}
		
		if (isOk)
		{
			try
			{
				if (isSave)
				{
					fileTo = new File(MainActivity.appStorage.saveDir, MainActivity.appStorage.getSaveFileName(false));
					fileFrom = new File(MainActivity.appStorage.saveDir, MainActivity.appStorage.getSaveFileName(true));
				}
				else
				{
					fileTo = new File(MainActivity.appStorage.baseDir, "SavedGame.dat");
					fileFrom = new File(MainActivity.appStorage.baseDir, "SavedGameBkp.dat");
				}

				FileOutputStream fos = new FileOutputStream(fileTo);
				BufferedOutputStream bos = new BufferedOutputStream(fos);
				// The length writePosition, not the buffer position, bounds what is written,
				// because array() returns the backing array from index 0.
				buffer.position(0);
				bos.write(buffer.array(), 0, writePosition);
				bos.flush();
				bos.close();
			}
			catch (FileNotFoundException ex)
			{
				MainActivity.logMessage( false, "e", "FileNotFoundException in Write_ToFile() !");
                // The backup made above is kept on this path so the caller can restore it.
                return false;
            }
			catch (java.io.IOException ex)
			{
				MainActivity.logMessage( false, "e", "IOException in Write_ToFile() !");
                return false;
            }

			// Reached only after a clean close, so the new file is complete and the backup is no
			// longer needed.
			if (fileFrom.exists())
			{
				fileFrom.delete();
			}
		}
		else
		{
			isOk = false;
		}

		return isOk;
	}

	/**
	 * Fills the target readUnit created until tagEndUnitInd, then appends it to the current boat's
	 * targets list. Any byte other than a 0 record marker or that end marker fails the target and,
	 * through readUnit, the whole unit.
	 */
	private boolean readUnitInd()
	{
		boolean isOk = false;

		try
		{
            loop: while (true)
            {
                switch (buffer.get())
                {
                    case tagNone:
                        isOk = readVariable();
                        if (!isOk)
                        {
                            break loop;
                        }
                        break;
                    case tagEndUnitInd:
                        boat.targets.add(target);
                        isOk = true;
                        break loop;
                    default:
                        isOk = false;
                        break loop;
                }
            }
        }
        catch (BufferUnderflowException ex)
		{
            MainActivity.logMessage( false, "e", "BufferUnderflowException in Read_UnitInd() !");
            isOk = false;
        }
        catch (NullPointerException ex)
		{
            MainActivity.logMessage( false, "e", "NullPointerException in Read_UnitInd() !");
            isOk = false;
        }

        return isOk;
	}

	/**
	 * Copies at most maxTerrainBytes bytes from the start of the save into the buffer and sets
	 * readLength to the count copied. The loop retries short reads until 1000 bytes or end of
	 * file. For example, a 640-byte file gives readLength 640 and a 5000-byte file gives 1000. A
	 * missing or empty file reports length 0 and returns false before any stream is opened.
	 */
	private boolean readLittleFromFile( boolean isSave )
	{
		boolean isOk = false;
		File FromFile;

		try
		{
			if (isSave)
			{
				FromFile = new File(MainActivity.appStorage.saveDir, MainActivity.appStorage.getSaveFileName(false));
			}
			else
			{
				FromFile = new File(MainActivity.appStorage.baseDir, "SavedGame.dat");
			}

			int count = (int) FromFile.length();
			if (count == 0)
			{
				return isOk;
			}

			BufferedInputStream bis = new BufferedInputStream(new FileInputStream(FromFile));

			int amountGot;
			// The array has 50 spare bytes but never receives more than 1000, since each read asks
			// only for the bytes still missing up to that limit.
			byte[] bytes = new byte[maxTerrainBytes + 50];

			readLength = 0; // global in the class

			do
			{
				// read returns -1 at end of file, which ends the loop. Positive counts extend
				// readLength until it reaches 1000.
				amountGot = bis.read(bytes, readLength, maxTerrainBytes - readLength);
				if (amountGot > 0)
				{
					readLength += amountGot;
				}
			} while ((readLength < maxTerrainBytes) & (amountGot >= 0));

			bis.close();
			// The copy starts at offset 0 so readHeader and applyXorMask, which both rewind to 0,
			// see the file's first byte.
			buffer.position(0);
			buffer.put(bytes, 0, readLength);

			isOk = true;
		}
		catch (FileNotFoundException ex)
		{
			MainActivity.logMessage( false, "e", "FileNotFoundException in ReadLittle_FromFile() !");
		}
		catch (IndexOutOfBoundsException ex)
		{
			MainActivity.logMessage( false, "e", "IndexOutOfBoundsException in ReadLittle_FromFile() !");
        }
        catch (java.nio.BufferOverflowException | ReadOnlyBufferException ex)
		{
            MainActivity.logMessage( false, "e", "BufferOverflowException in ReadLittle_FromFile() !");
        }
        catch (IOException ex)
		{
            MainActivity.logMessage( false, "e", "IOException in ReadLittle_FromFile() !");
        }

        return isOk;
	}

	/**
	 * Fills the fireEffect readUnit created until tagEndEffect, then appends it to the current
	 * boat's fires list. Any other marker fails the effect and the enclosing unit.
	 */
	private boolean readEffectFire()
	{
		boolean isOk = false;

        try
		{
            loop: while (true)
            {
                switch (buffer.get())
                {
                    case tagNone:
                        isOk = readVariable();
                        if (!isOk)
                        {
                            break loop;
                        }
                        break;
                    case tagEndEffect:
                        boat.fires.add(fireEffect);
                        isOk = true;
                        break loop;
                    default:
                        isOk = false;
                        break loop;
                }
            }
        }
        catch (BufferUnderflowException ex)
		{
            MainActivity.logMessage( false, "e", "BufferUnderflowException in Read_EffectFire() !");
            isOk = false;
        }
        catch (NullPointerException ex)
		{
			MainActivity.logMessage( false, "e", "NullPointerException in Read_EffectFire() !");
			isOk = false;
        }

        return isOk;
	}

	/**
	 * Parses one convoy block into the Formation readZones created. A 0 byte introduces a
	 * formation record and tagUnitConvoyBlock one slot, created here before readUnitConvoy fills
	 * it. At tagEndConvoy the formation is appended to MainActivity.convoys.
	 */
	private boolean readConvoy()
	{
		boolean isOk = false;

        try
		{
            loop: while (true)
            {
                switch (buffer.get())
                {
                    case tagNone:
                        isOk = readVariable();
                        if (!isOk)
                        {
                            break loop;
                        }
                        break;
                    case tagUnitConvoyBlock:
                        convoyUnit = new ConvoyUnit();
                        isOk = readUnitConvoy();
                        if (!isOk)
                        {
                            break loop;
                        }
                        break;
                    case tagEndConvoy:
                        MainActivity.convoys.add(convoy);
                        isOk = true;
                        break loop;
                    default:
                        isOk = false;
                        break loop;
                }
            }
        }
        catch (BufferUnderflowException ex)
		{
            MainActivity.logMessage( false, "e", "BufferUnderflowException in Read_Convoy() !");
            isOk = false;
        }
        catch (NullPointerException ex)
		{
            MainActivity.logMessage( false, "e", "NullPointerException in Read_Convoy() !");
            isOk = false;
        }

        return isOk;
	}

	/**
	 * Fills one slot. At tagEndUnitConvoy it adds the slot to the convoy and links it both ways
	 * with the ship found by vesselIndex: the slot points to the ship, and the ship to the slot
	 * and its formation. saveGame writes convoys after every unit, so the file's units have been
	 * loaded by then. If the lookup returns null, the resulting NullPointerException is caught and
	 * returned as false.
	 */
	private boolean readUnitConvoy()
	{
		boolean isOk = false;

        try
		{
            loop: while (true)
            {
                switch (buffer.get())
                {
                    case tagNone:
                        isOk = readVariable();
                        if (!isOk)
                        {
                            break loop;
                        }
                        break;
                    case tagEndUnitConvoy:
                        convoy.slots.add(convoyUnit);
                        convoyUnit.ship = MainActivity.findVesselById(convoyUnit.vesselIndex);
                        convoyUnit.ship.convoyPosition = convoyUnit;
                        convoyUnit.ship.formation = convoy;
                        isOk = true;
                        break loop;
                    default:
                        isOk = false;
                        break loop;
                }
            }
        }
        catch (BufferUnderflowException ex)
		{
            MainActivity.logMessage( false, "e", "BufferUnderflowException in Read_UnitConvoy() !");
            isOk = false;
        }
        catch (NullPointerException ex)
		{
			MainActivity.logMessage( false, "e", "NullPointerException in Read_UnitConvoy() !");
			isOk = false;
        }

        return isOk;
	}

	/**
	 * Reads one record after its 0 marker and stores the value. Scalar records (tag below 16) are
	 * an id then a value, decoded at once into the scratch fields. Array records are a count then
	 * an id, and the id's case reads the elements. The switch then copies the value into
	 * MainActivity, the current boat, target, fireEffect, convoy or convoyUnit, or a message
	 * field. An id without a case records lastUnknownId and returns false, which aborts the
	 * enclosing block.
	 */
	private boolean readVariable()
	{
		boolean isOk = false;

		try
		{
			byte fieldType = buffer.get();

			int arrayLen = 0;
			short fieldId;

			// For arrays only the count and id are read here. The elements stay in the buffer
			// until the id's case reads them, so every array id needs a case that consumes them.
			if (fieldType >= 16)
			{
				arrayLen = buffer.getInt();
				fieldId = buffer.getShort();
			}
			else
			{
				fieldId = buffer.getShort();
				isOk = readVariableValue(fieldType);
				if (!isOk)
				{
					return isOk;
				}
			}

			isOk = true;

			switch (fieldId)
			{

			// The value has already been consumed and is ignored; the unit list is rebuilt from
			// the unit blocks instead.
			case unitCountId:
				break;
			case bitmapIndexId:
				MainActivity.bitmapIndex = intValue;
				break;
			case allyShipsSpawnedId:
				MainActivity.allyShipsSpawned = intValue;
				break;
			case allySubsSpawnedId:
				MainActivity.allySubsSpawned = intValue;
				break;
			case allyAirSpawnedId:
				MainActivity.allyAirSpawned = intValue;
				break;
			case enemyShipsSpawnedId:
				MainActivity.enemyShipsSpawned = intValue;
				break;
			case enemySubsSpawnedId:
				MainActivity.enemySubsSpawned = intValue;
				break;
			case currentWaveId:
				MainActivity.currentWaveId = intValue;
				break;
			case clockTimeId:
				MainActivity.clock.setTimeInMillis(longValue);
				break;
			case elapsedMillisId:
				MainActivity.elapsedMillis = longValue;
				break;
			case surfaceReadyId:
				MainActivity.isSurfaceReady = boolValue;
				break;
			case lastSpeedId:
				MainActivity.lastSpeed = floatValue;
				break;
			// Value ignored; the pastX and pastY records carry their own element counts.
			case pathCountId:
				break;
			case pastXId:
				// Array ids require the array tag the writer uses, then read each element with
				// that tag and store it in order. A count of 5 fills pastX[0] to pastX[4].
				if (fieldType != tagDoubleArray)
				{
					return false;
				}
				for (int i = 0; i < arrayLen; i++)
				{
					isOk = readVariableValue(fieldType);
					if (!isOk)
					{
						return isOk;
					}
					MainActivity.pastX[i] = doubleValue;
				}
				break;
			case pastYId:
				if (fieldType != tagDoubleArray)
				{
					return false;
				}
				for (int i = 0; i < arrayLen; i++)
				{
					isOk = readVariableValue(fieldType);
					if (!isOk)
					{
						return isOk;
					}
					MainActivity.pastY[i] = doubleValue;
				}
				break;
			case lastXId:
				MainActivity.lastX = doubleValue;
				break;
			case lastYId:
				MainActivity.lastY = doubleValue;
				break;
			case lastHeadingId:
				MainActivity.lastHeading = floatValue;
				break;
			case linkStateId:
				// The link state is stored as a code from 0 to 4, in the same order saveGame uses;
				// any other code fails the record.
				switch (intValue)
				{
				case 0:
					MainActivity.linkState = ConvoyStatus.unknown;
					break;
				case 1:
					MainActivity.linkState = ConvoyStatus.idle;
					break;
				case 2:
					MainActivity.linkState = ConvoyStatus.incoming;
					break;
				case 3:
					MainActivity.linkState = ConvoyStatus.atPosition;
					break;
				case 4:
					MainActivity.linkState = ConvoyStatus.linked;
					break;
				default:
                    return false;
                }
				break;
			case weatherChangedId:
				MainActivity.isWeatherChanged = boolValue;
				break;
			case renderingId:
				MainActivity.isRendering = boolValue;
				break;
			case viewOffsetXId:
				MainActivity.viewOffsetX = floatValue;
				break;
			case viewOffsetYId:
				MainActivity.viewOffsetY = floatValue;
				break;
			case viewZoomOffsetId:
				MainActivity.viewZoomOffset = floatValue;
				break;
			case showAllUnitsId:
				MainActivity.showAllUnits = boolValue;
				break;
			case currentTurnId:
				MainActivity.currentTurn = intValue;
				break;
			case defaultModeId:
				MainActivity.defaultMode = intValue;
				break;
			case denyNewShipsAtBorderId:
				MainActivity.denyNewShipsAtBorder = boolValue;
				break;
			case denyNewPatrolsAtBorderId:
				MainActivity.denyNewPatrolsAtBorder = boolValue;
				break;
			case alarmLevelId:
				MainActivity.alarmLevel = intValue;
				break;
			case audioVolumeLeftId:
				// These ids hold the map view offsets and zoom, matching what saveGame writes
				// under them.
				MainActivity.mapView.offsetX = floatValue;
				break;
			case audioVolumeRightId:
				MainActivity.mapView.offsetY = floatValue;
				break;
			case audioVolumeId:
				MainActivity.mapView.zoom = floatValue;
				break;
			case convoyIndexId:
				MainActivity.convoyIndex = intValue;
				break;
			case convoyAliveId:
				MainActivity.convoyAlive = intValue;
				break;
			case convoyCountBId:
				MainActivity.convoyCountB = intValue;
				break;
			case borderConvoyCountAId:
				MainActivity.borderConvoyCountA = intValue;
				break;
			case borderConvoyCountBId:
				MainActivity.borderConvoyCountB = intValue;
				break;
			case convoyPresetId:
				MainActivity.convoyPreset = boolValue;
				break;
			case bearingErrorId:
				MainActivity.bearingError = floatValue;
				break;
			case flagD2Id:
				MainActivity.flagD2 = boolValue;
				break;
			case cameraFollowId:
				MainActivity.cameraFollow = boolValue;
				break;
			case flagF2Id:
				MainActivity.flagF2 = boolValue;
				break;
			case autoTrackId:
				MainActivity.autoTrack = boolValue;
				break;
			case aimModeId:
				MainActivity.aimMode = boolValue;
				break;
			case flagIIId:
				MainActivity.flagII = boolValue;
				break;
			case flagJId:
				MainActivity.flagJ = boolValue;
				break;
			case flagKId:
				MainActivity.flagK = boolValue;
				break;
			case flagLId:
				MainActivity.flagL = boolValue;
				break;
			case cameraXId:
				MainActivity.cameraX = doubleValue;
				break;
			case cameraZId:
				MainActivity.cameraZ = doubleValue;
				break;
			case cameraYId:
				MainActivity.cameraY = doubleValue;
				break;
			case cameraHeadingId:
				MainActivity.cameraHeading = doubleValue;
				break;
			case cameraPitchId:
				MainActivity.cameraPitch = doubleValue;
				break;
			case cameraRangeId:
				MainActivity.cameraRange = floatValue;
				break;
			case cameraYawId:
				MainActivity.cameraYaw = doubleValue;
				break;
			case cameraElevationId:
				MainActivity.cameraElevation = doubleValue;
				break;
			case unitTeamId:
				boat.team = intValue;
				break;
			case unitKindId:
				boat.unitKind = intValue;
				break;
			case unitSubtypeId:
				boat.subtype = intValue;
				break;
			case unitStateId:
				boat.state = intValue;
				break;
			case unitModeId:
				boat.mode = intValue;
				break;
			case unitIsConvoyId:
				boat.isConvoy = boolValue;
				break;
			case unitTargetIdId:
				boat.targetId = intValue;
				break;
			case unitSpeedDeltaId:
				boat.speedDelta = floatValue;
				break;
			case unitSurfacedId:
				boat.surfaced = boolValue;
				// Each loaded unit with surfaced set adds one to MainActivity.score. saveGame
				// writes this flag only when it is true.
				if (boolValue)
				{
					MainActivity.score++;
				}
				break;
			case unitSubmergedId:
				boat.submerged = boolValue;
				break;
			case unitAlarmedId:
				boat.alarmed = boolValue;
				break;
			case unitRudderAngleId:
				boat.rudderAngle = floatValue;
				break;
			case unitEnginePowerId:
				boat.enginePower = floatValue;
				break;
			case unitBatteryLevelId:
				boat.batteryLevel = floatValue;
				break;
			case unitFuelLevelId:
				boat.fuelLevel = floatValue;
				break;
			case unitOxygenLevelId:
				boat.oxygenLevel = floatValue;
				break;
			case unitPosXId:
				boat.posX = doubleValue;
				break;
			case unitPosYId:
				boat.posY = doubleValue;
				break;
			case unitSpeedId:
				boat.speed = floatValue;
				break;
			case unitTargetDepthId:
				boat.targetDepth = floatValue;
				break;
			case unitTargetSpeedId:
				boat.targetSpeed = intValue;
				break;
			case unitMaxSpeedId:
				boat.maxSpeed = intValue;
				break;
			case unitSpeedBiasId:
				boat.speedBias = intValue;
				break;
			case unitHeadingId:
				boat.heading = floatValue;
				break;
			case unitDesiredCourseId:
				boat.desiredCourse = intValue;
				break;
			case unitRollAngleId:
				boat.rollAngle = floatValue;
				break;
			case unitStandardCourseId:
				boat.standardCourse = intValue;
				break;
			case unitDepthId:
				boat.depth = floatValue;
				break;
			case unitDepthLimitId:
				boat.depthLimit = intValue;
				break;
			case unitPingRangeId:
				boat.pingRange = floatValue;
				break;
			case unitSonarRangeId:
				boat.sonarRange = floatValue;
				break;
			case unitRadarRangeId:
				boat.radarRange = floatValue;
				break;
			case unitTurnRateId:
				boat.turnRate = intValue;
				break;
			case unitDiveRateId:
				boat.diveRate = intValue;
				break;
			case unitReloadTimeId:
				boat.reloadTime = intValue;
				break;

			case unitDamageId:
				boat.damage = floatValue;
				break;
			case unitDetectedId:
				boat.detected = boolValue;
				break;
			case unitTubeCountId:
				boat.tubeCount = intValue;
				break;
			case unitPrevXId:
				boat.prevX = doubleValue;
				break;
			case unitPrevYId:
				boat.prevY = doubleValue;
				break;
			case unitSpreadAngleId:
				boat.spreadAngle = floatValue;
				break;
			case unitSpreadDistanceId:
				boat.spreadDistance = floatValue;
				break;
			case unitEstXId:
				boat.estX = doubleValue;
				break;
			case unitEstYId:
				boat.estY = doubleValue;
				break;
			case unitVelocityXId:
				boat.velocityX = doubleValue;
				break;
			case unitVelocityYId:
				boat.velocityY = doubleValue;
				break;
			case unitNoiseId:
				boat.noise = floatValue;
				break;

			// tubeHealth is written by writeVariableFloatArray with a count of 9, so files from
			// saveGame fill indexes 0 to 8.
			case unitTubeHealthId:
				if (fieldType != tagFloatArray)
				{
					return false;
				}
				for (int i = 0; i < arrayLen; i++)
				{
					isOk = readVariableValue(fieldType);
					if (!isOk)
					{
						return isOk;
					}
					boat.tubeHealth[i] = floatValue;
				}
				break;
			// tubeTimers come from writeVariableIntArray, which always stores 9 ints, so arrayLen
			// is 9 for files from saveGame.
			case unitTubeTimersId:
				if (fieldType != tagIntArray)
				{
					return false;
				}
				for (int i = 0; i < arrayLen; i++)
				{
					isOk = readVariableValue(fieldType);
					if (!isOk)
					{
						return isOk;
					}
					boat.tubeTimers[i] = intValue;
				}
				break;
			case unitHitsId:
				boat.hits = intValue;
				break;
			case unitMissesId:
				boat.misses = intValue;
				break;
			case unitKillsId:
				boat.kills = intValue;
				break;
			case unitSystemHealthId:
				// systemHealth and systemDamaged are written with a count of 5, filling indexes 0
				// to 4.
				if (fieldType != tagFloatArray)
				{
					return false;
				}
				for (int i = 0; i < arrayLen; i++)
				{
					isOk = readVariableValue(fieldType);
					if (!isOk)
					{
						return isOk;
					}
					boat.systemHealth[i] = floatValue;
				}
				break;
			case unitSystemDamagedId:
				if (fieldType != tagBooleanArray)
				{
					return false;
				}
				for (int i = 0; i < arrayLen; i++)
				{
					isOk = readVariableValue(fieldType);
					if (!isOk)
					{
						return isOk;
					}
					boat.systemDamaged[i] = boolValue;
				}
				break;
			case unitSelectedTubeId:
				boat.selectedTube = intValue;
				break;
			case unitTubeLoadedId:
				if (fieldType != tagBooleanArray)
				{
					return false;
				}
				for (int i = 0; i < arrayLen; i++)
				{
					isOk = readVariableValue(fieldType);
					if (!isOk)
					{
						return isOk;
					}
					boat.tubeLoaded[i] = boolValue;
				}
				break;
			case unitHasTargetId:
				boat.hasTarget = boolValue;
				break;
			case unitMaxRangeId:
				boat.maxRange = intValue;
				break;
			case unitViewAngleId:
				boat.viewAngle = floatValue;
				break;
			case unitVisibilityId:
				boat.visibility = intValue;
				break;
			case unitSinkingId:
				boat.sinking = boolValue;
				break;
			case unitHullStrengthId:
				boat.hullStrength = intValue;
				break;
			case unitFireAngleId:
				boat.fireAngle = floatValue;
				break;
			case unitWeaponIndexId:
				boat.weaponIndex = intValue;
				break;
			case unitCrewMoraleId:
				boat.crewMorale = intValue;
				break;
			case unitAiStateId:
				boat.aiState = intValue;
				break;
			case unitActiveId:
				boat.active = boolValue;
				break;
			case unitSpawnTimeId:
				boat.spawnTime = longValue;
				break;
			case unitDestroyedId:
				boat.destroyed = boolValue;
				// destroyed also adds one to score, so a unit saved with both surfaced and
				// destroyed set raises it by 2.
				if (boolValue)
				{
					MainActivity.score++;
				}
				break;
			case unitLastContactId:
				boat.lastContact = intValue;
				break;
			case unitCrewCountId:
				boat.crewCount = intValue;
				break;
			case unitLeaderIndexId:
				boat.leaderIndex = intValue;
				break;
			case unitConvoyIndexId:
				boat.convoyIndex = intValue;
				break;
			// These ids have empty cases: their values are read and dropped without failing the
			// unit.
			case unitReservedAId:
				break;
			case unitReservedBId:
				break;
			case unitViewRangeId:
				boat.viewRange = intValue;
				break;

			case unitHighlightedId:
				boat.highlighted = boolValue;
				break;
			case unitVisibleOnMapId:
				boat.visibleOnMap = boolValue;
				break;
			case unitSelectedId:
				boat.selected = boolValue;
				break;
			case unitHoveringId:
				boat.hovering = boolValue;
				break;
			case unitLastMoveTimeId:
				boat.lastMoveTime = longValue;
				break;
			case unitWaypointIndexId:
				boat.waypointIndex = intValue;
				break;
			case unitReachedWaypointId:
				boat.reachedWaypoint = boolValue;
				break;
			case unitWaitingId:
				boat.waiting = boolValue;
				break;
			case unitLastFireTimeId:
				boat.lastFireTime = longValue;
				break;
			case unitLastFireTargetId:
				boat.lastFireTarget = intValue;
				break;
			case unitLastXId:
				boat.lastX = doubleValue;
				break;
			case unitLastYId:
				boat.lastY = doubleValue;
				break;

			case unitTurnStartId:
				boat.turnStart = floatValue;
				break;
			case unitTurnEndId:
				boat.turnEnd = floatValue;
				break;
			case unitTurnProgressId:
				boat.turnProgress = floatValue;
				break;

			case unitTrailXId:
				boat.trailX = doubleValue;
				break;
			case unitTrailYId:
				boat.trailY = doubleValue;
				break;
			case unitTrailLengthId:
				boat.trailLength = floatValue;
				break;
			case unitTrailFadeId:
				boat.trailFade = floatValue;
				break;
			case unitTrailWidthId:
				boat.trailWidth = floatValue;
				break;

			// The value is not used; targets are rebuilt one by one from their tagUnitIndBlock
			// blocks.
			case unitTargetsSizeId:
				break; // 6656
			case unitWaypointCountId:
				boat.waypointCount = intValue;
				break;
			case unitContactRangeId:
				boat.contactRange = floatValue;
				break;
			case unitContactBearingId:
				boat.contactBearing = floatValue;
				break;
			case unitContactDepthId:
				boat.contactDepth = floatValue;
				break;
			case unitCanDiveId:
				boat.canDive = boolValue;
				break; // 6913
			case unitSavedCourseId:
				boat.savedCourse = intValue;
				break;
			case unitOrderPendingId:
				boat.orderPending = boolValue;
				break;
			case unitOrderTimeId:
				boat.orderTime = longValue;
				break; // 7170
			case fireEffectDoneId:
				fireEffect.done = boolValue;
				break;
			case fireEffectFlagCId:
				fireEffect.flagC = boolValue;
				break;
			case fireEffectSpreadOffsetId:
				fireEffect.spreadOffset = floatValue;
				break;
			case fireEffectLevelId:
				fireEffect.level = floatValue;
				break;
			case fireEffectAgeId:
				fireEffect.age = floatValue;
				break;
			case fireEffectValueGId:
				fireEffect.valueG = floatValue;
				break;
			case fireEffectValueHId:
				fireEffect.valueH = floatValue;
				break;
			case fireEffectReferencePowerId:
				fireEffect.referencePower = floatValue;
				break;
			case fireEffectStrengthId:
				fireEffect.strength = floatValue;
				break;
			case fireEffectActiveId:
				fireEffect.active = boolValue;
				// Each active fire effect adds one to MainActivity.hitCount as it loads.
				if (boolValue)
				{
					MainActivity.hitCount++;
				}
				break;
			case targetCountBId:
				target.countB = intValue;
				break;
			case targetCountCId:
				target.countC = intValue;
				break;
			case targetCountDId:
				target.countD = intValue;
				break;
			case targetUnitIdId:
				target.unitId = intValue;
				break;
			case targetValueEId:
				target.valueE = doubleValue;
				break;
			case targetValueFId:
				target.valueF = doubleValue;
				break;
			case targetScaleGId:
				target.scaleG = floatValue;
				break;
			case targetScaleJId:
				target.scaleJ = floatValue;
				break;
			case targetScaleKId:
				target.scaleK = floatValue;
				break;
			case targetScaleNId:
				target.scaleN = floatValue;
				break;
			case targetScaleOId:
				target.scaleO = floatValue;
				break;
			case targetScaleRId:
				target.scaleR = floatValue;
				break;
			case targetSpeedSId:
				target.speedS = floatValue;
				break;
			case targetSpeedVId:
				target.speedV = floatValue;
				break;
			case targetSpeedWId:
				target.speedW = floatValue;
				break;
			case targetScaleZId:
				target.scaleZ = floatValue;
				break;
			case targetTimeAId:
				target.timeA = longValue;
				break;
			case targetRatioCId:
				target.ratioC = floatValue;
				break;
			case targetRatioDId:
				target.ratioD = floatValue;
				break;
			case targetFlagEId:
				target.flagE = boolValue;
				break;
			case targetFlagFId:
				target.flagF = boolValue;
				break;
			case targetFlagGId:
				target.flagG = boolValue;
				break;
			case targetFlagIId:
				target.flagI = boolValue;
				break;
			case targetFlagHId:
				target.flagH = boolValue;
				break;
			case targetFlagBId:
				target.flagB = boolValue;
				break;
			case targetScaleHId:
				target.scaleH = floatValue;
				break;
			case targetScaleIId:
				target.scaleI = floatValue;
				break;
			case targetScaleLId:
				target.scaleL = floatValue;
				break;
			case targetScaleMId:
				target.scaleM = floatValue;
				break;
			case targetScalePId:
				target.scaleP = floatValue;
				break;
			case targetScaleQId:
				target.scaleQ = floatValue;
				break;
			case targetScaleTId:
				target.scaleT = floatValue;
				break;
			case targetScaleUId:
				target.scaleU = floatValue;
				break;
			case targetScaleXId:
				target.scaleX = floatValue;
				break;
			case targetScaleYId:
				target.scaleY = floatValue;
				break;
			// Message fields go into scratch storage and reach the event log only when readMessage
			// sees tagEndMessage.
			case messageKindId:
				messageKind = shortValue;
				break;
			case messageTimestampId:
				messageTimestamp = longValue;
				break;
			case messageFlagsId:
				messageFlags = shortValue;
				break;
			case messageXId:
				messageX = intValue;
				break;
			case messageYId:
				messageY = intValue;
				break;
			case messageLevelId:
				messageLevel = shortValue;
				break;
			case messageWeightId:
				messageWeight = floatValue;
				break;
			case messageHeadingId:
				messageHeading = floatValue;
				break;
			case formationOriginXId:
				convoy.originX = doubleValue;
				break;
			case formationOriginYId:
				convoy.originY = doubleValue;
				break;
			case formationBaseCourseId:
				convoy.baseCourse = floatValue;
				break;
			case formationMaxSpeedId:
				convoy.maxSpeed = floatValue;
				break;
			case formationCourseId:
				convoy.course = floatValue;
				break;
			case formationNewCourseId:
				convoy.newCourse = floatValue;
				break;
			case formationSpeedId:
				convoy.speed = floatValue;
				break;
			case formationMarginId:
				convoy.margin = floatValue;
				break;
			case formationTeamId:
				convoy.team = intValue;
				break;
			case formationIndexId:
				convoy.index = intValue;
				break;
			case formationCountDId:
				convoy.countD = intValue;
				break;
			case formationCourseChangedId:
				convoy.courseChanged = boolValue;
				break;
			case formationCourseChangeTimeId:
				convoy.courseChangeTime = longValue;
				break;
			case convoyUnitOffsetXId:
				convoyUnit.offsetX = doubleValue;
				break;
			case convoyUnitOffsetYId:
				convoyUnit.offsetY = doubleValue;
				break;
			case convoyUnitBearingId:
				convoyUnit.bearing = doubleValue;
				break;
			case convoyUnitDistanceId:
				convoyUnit.distance = doubleValue;
				break;
			case convoyUnitKindId:
				convoyUnit.kind = intValue;
				break;
			case convoyUnitTypeId:
				convoyUnit.type = intValue;
				break;
			case convoyUnitVesselIndexId:
				convoyUnit.vesselIndex = intValue;
				break;
			case convoyUnitProjectedXId:
				convoyUnit.projectedX = doubleValue;
				break;
			case convoyUnitProjectedYId:
				convoyUnit.projectedY = doubleValue;
				break;
			// saveGame writes a fixed string under this id and the save-list text under
			// saveListLabelId; they load into saveList.label and saveList.customText.
			case saveListVersionNameId:
				MainActivity.saveList.label = stringValue;
				break;
			case saveListStampMillisId:
				MainActivity.saveList.currentTime = longValue;
				break;
			case saveListLabelId:
				MainActivity.saveList.customText = stringValue;
				break;
			case saveListEnabledId:
				MainActivity.saveList.flagged = boolValue;
				break;
			// An unknown id fails the record, so a file that carries an id without a case here
			// cannot be parsed past that point.
			default:
				lastUnknownId = fieldId;
				isOk = false;
				break;
            }
        }
        catch (BufferUnderflowException ex)
		{
            MainActivity.logMessage( false, "e", "BufferUnderflowException in Read_Variable() !");
            isOk = false;
        }
        catch (NullPointerException ex)
		{
            MainActivity.logMessage( false, "e", "NullPointerException in Read_Variable() !");
            isOk = false;
        }

        return isOk;
	}

	/**
	 * Walks a messages block until tagEndMessages, handing each tagSpareBlock to readMessage.
	 * Other bytes in between are skipped, and a failed message ends the whole block with false.
	 */
	private boolean readMessages()
	{
		boolean isOk = false;
		byte marker;

		try
		{
			do
			{
				marker = buffer.get();
				if (marker == tagSpareBlock)
				{
					isOk = readMessage();
					if (!isOk)
					{
						return isOk;
					}
				}
			} while (marker != tagEndMessages);
			isOk = true;
		}
		catch (BufferUnderflowException ex)
		{
			MainActivity.logMessage( false, "e", "BufferUnderflowException in Read_Messages() !");
			isOk = false;
        }

		return isOk;
	}

	/**
	 * Collects one message's fields, then calls eventLog.addRecord once at tagEndMessage and
	 * stops. A 0 byte introduces a field record; any other marker, including a nested block start,
	 * fails the message.
	 */
	private boolean readMessage()
	{
		boolean isOk = false;
		byte marker;

		try
		{
			// Reset first so a message never inherits fields from the one before it.
			messageKind = 0;
			messageTimestamp = 0;
			messageFlags = 0;
			messageX = 0;
			messageY = 0;
			messageLevel = 0;
			messageWeight = 0;
			messageHeading = 0;

			do
			{
				marker = buffer.get();
				switch (marker)
				{
				case tagNone:
					isOk = readVariable();
					if (isOk == false)
					{
						return isOk;
					}
					break;
				case tagEndMessage:
					MainActivity.eventLog.addRecord(messageKind, messageTimestamp, messageFlags, messageX, messageY, messageLevel, messageWeight, messageHeading);
					break;
				default:
					return false;
				}
			} while (marker != tagEndMessage);

			isOk = true;
		}
		catch (BufferUnderflowException ex)
		{
			MainActivity.logMessage( false, "e", "BufferUnderflowException in Read_Message() !");
			isOk = false;
        }

		return isOk;
	}

	/**
	 * Pads the data to a 4-byte boundary before the length and checksum ints: one byte holding the
	 * pad count, then that many zeros. len = 4 - ((writePosition + 1) % 4) counts the count byte
	 * itself. At writePosition 101 it is 4 - (102 % 4) = 2, ending at 104. At 103 it is 4, ending
	 * at 108, and it is never 0. applyXorMask and both checksum loops work in whole ints, so this
	 * keeps every byte covered.
	 */
	private boolean writeFillZone()
	{
		boolean isOk = false;
		int len;

		len = 4 - ((writePosition + 1) % 4);

		try
		{
			buffer.put((byte) len);
			writePosition++;
			for ( int i = 0; i < len; i++ )
			{
				buffer.put((byte) 0);
                writePosition++;
            }
			isOk = true;
		}
		catch (java.nio.BufferOverflowException ex)
		{
            MainActivity.logMessage( false, "e", "BufferOverflowException in Write_FillZone() !");
		}
		catch (ReadOnlyBufferException ex)
		{
			MainActivity.logMessage( false, "e", "ReadOnlyBufferException in Write_FillZone() !");
        }

		return isOk;
	}

	/**
	 * Stores the final file size: the current position plus this int and the checksum int. At
	 * writePosition 104 it stores 112, and writing the checksum brings the data to exactly 112
	 * bytes.
	 */
	private boolean writeFileLength()
	{
		boolean isOk = false;

		try
		{
			buffer.putInt(writePosition + 8);
			writePosition += 4;
			isOk = true;
		}
		catch (java.nio.BufferOverflowException ex)
		{
			MainActivity.logMessage( false, "e", "BufferOverflowException in Write_FileLenght() !");
        }
		catch (ReadOnlyBufferException ex)
		{
			MainActivity.logMessage( false, "e", "ReadOnlyBufferException in Write_FileLenght() !");
        }

		return isOk;
	}

	/**
	 * Appends the XOR of every word written so far. It runs after writeFileLength so the length is
	 * covered, and before applyXorMask, so a later comparison by readComputeChecksum must be made
	 * on unmasked data.
	 */
	private boolean writeChecksum()
	{
		boolean isOk = false;

		try
		{
			if (writeComputeChecksum())
			{
				buffer.putInt(checksum);
				writePosition += 4;
				isOk = true;
			}
		}
		catch (java.nio.BufferOverflowException ex)
		{
            MainActivity.logMessage( false, "e", "BufferOverflowException in Write_Checksum() !");
		}
		catch (ReadOnlyBufferException ex)
		{
			MainActivity.logMessage( false, "e", "ReadOnlyBufferException in Write_Checksum() !");
        }

		return isOk;
	}

	/**
	 * XORs every int from offset 0 up to writePosition. The first int seeds the result and
	 * (writePosition - 4) / 4 more follow; at 108 that is 1 + 26 = 27 ints, all 108 bytes. It
	 * moves the position to 0 to read, and restores it afterwards so writeChecksum's putInt lands
	 * at the end of the data.
	 */
	private boolean writeComputeChecksum()
	{
		boolean isOk = false;
		int count;

		// The write position is saved because the getInt calls below move it. Without restoring
		// it, the checksum would overwrite the start of the buffer.
		int currPos = buffer.position();
        try
		{
            buffer.position(0);

            checksum = buffer.getInt();
            count = (writePosition - 4) / 4;
            for (int i = 0; i < count; i++)
            {
                checksum = checksum ^ buffer.getInt();
            }

            buffer.position(currPos);
            isOk = true;
        }
        catch (java.nio.BufferOverflowException ex)
		{
			MainActivity.logMessage( false, "e", "BufferOverflowException in Write_ComputeChecksum() !");
        }
        catch (ReadOnlyBufferException ex)
		{
			MainActivity.logMessage( false, "e", "ReadOnlyBufferException in Write_ComputeChecksum() !");
        }
        return isOk;
	}

	/**
	 * Rewinds to 0 and steps over the header: the size int, the version int (read and dropped),
	 * then size minus 4 bytes. That is none for the 4 writeHeader stores, so the position ends at
	 * byte 8, where the first zone marker sits. It returns false only if the data is too short.
	 */
	public final boolean readHeader()
	{
		boolean isOk = false;
		int count;
		int headerSize;

		buffer.position(0);
		try
		{
            headerSize = buffer.getInt();
            buffer.getInt();

            // skip the rest of the header
            count = headerSize - 4;
            for (int i = 0; i < count; i++)
            {
                buffer.get();
            }

            isOk = true;
        }
        catch (BufferUnderflowException ex)
		{
            MainActivity.logMessage( false, "e", "BufferUnderflowException in Read_Header() !");
        }

        return isOk;
	}

	/**
	 * Parses the whole zone sequence after readHeader: extra header, variable block, the optional
	 * messages block, each unit and each convoy. It dispatches by marker until tagEndOfFile. Any
	 * unexpected marker or failed block returns false at once, and objects already added to
	 * MainActivity lists stay there. It needs the full file loaded with readFromFile into the
	 * large buffer and unmasked with applyXorMask(false).
	 */
	public final boolean readZones()
	{
		boolean isOk = false;

        try
		{
            // The first marker is read before the loop and each later one at its end, so
            // tagEndOfFile is only accepted after at least one block.
            byte marker = buffer.get();
            do
            {
                switch (marker)
                {
                    case tagVariableIndBlock:
                        isOk = readVariableInd();
                        if (!isOk)
                        {
                            return isOk;
                        }
                        break;
                    case tagUnitBlock:
                        boat = new ShipUnit();
                        isOk = readUnit();
                        if (!isOk)
                        {
                            return isOk;
                        }
                        break;
                    case tagMessagesBlock:
                        isOk = readMessages();
                        if (!isOk)
                        {
                            return isOk;
                        }
                        break;
                    case tagConvoyBlock:
                        convoy = new Formation();
                        // Clearing makes sure the new formation starts with no slots before
                        // readConvoy adds them.
                        convoy.slots.clear();
                        isOk = readConvoy();
                        if (!isOk)
                        {
                            return isOk;
                        }
                        break;
                    case tagZones:
                        isOk = readExtraHeader();
                        if (!isOk)
                        {
                            return isOk;
                        }
                        break;
                    default:
                        return false;
                }
                marker = buffer.get();
            } while (marker != tagEndOfFile);
            isOk = true;
        }
        catch (BufferUnderflowException ex)
		{
            MainActivity.logMessage( false, "e", "BufferUnderflowException in Read_Zones() !");
            isOk = false;
		}

        return isOk;
	}

	/**
	 * Loads the terrain file into MainActivity.terrain.data from its position 0, reading until the
	 * file's full length or end of stream. It returns false for a missing or empty file, or when
	 * the data does not fit in terrain.data.
	 */
	public final boolean readTerrain(boolean isSave)
	{
		boolean isOk = false;
		File FromFile;

		try
		{
			if (isSave)
			{
				FromFile = new File(MainActivity.appStorage.saveDir, MainActivity.appStorage.getTerrainFileName());
			}
			else
			{
				FromFile = new File(MainActivity.appStorage.baseDir, "Terrain.dat");
			}

			int count = (int) FromFile.length();
			if (count == 0)
			{
				return isOk;
			}

			BufferedInputStream bis = new BufferedInputStream(new FileInputStream(FromFile));

			int amountGot;
			byte[] bytes = new byte[count * 2];

			readLength = 0; // global in the class

			do
			{
				// Each read asks only for the bytes still missing, so at most count bytes reach
				// the array. -1 at end of stream ends the loop early.
				amountGot = bis.read(bytes, readLength, count - readLength);
				if (amountGot > 0)
				{
					readLength += amountGot;
				}
			} while ((readLength < count) & (amountGot >= 0));

			bis.close();
			// The copy starts at 0 so the terrain layout lines up with what writeTerrainFile saved
			// from the start of the array.
			MainActivity.terrain.data.position(0);
			MainActivity.terrain.data.put(bytes, 0, readLength);

			isOk = true;
		}
		catch (FileNotFoundException ex)
		{
			MainActivity.logMessage( false, "e", "FileNotFoundException in ReadTerrain() !");
		}
		catch (IndexOutOfBoundsException ex)
		{
			MainActivity.logMessage( false, "e", "IndexOutOfBoundsException in ReadTerrain() !");
        }
		catch (java.nio.BufferOverflowException ex)
		{
            MainActivity.logMessage( false, "e", "BufferOverflowException in ReadTerrain() !");
        }
        catch (ReadOnlyBufferException ex)
		{
            MainActivity.logMessage( false, "e", "ReadOnlyBufferException in ReadTerrain() !");
        }
        catch (IOException ex)
		{
            MainActivity.logMessage( false, "e", "IOException in ReadTerrain() !");
        }

        return isOk;
	}

	/**
	 * Recomputes the XOR over the loaded words and compares it with the int that follows them. It
	 * takes the first int plus (readLength - 8) / 4 more; for a 112-byte file that is 1 + 26 ints,
	 * then the stored checksum at offset 108. writeChecksum runs before masking, so this must be
	 * called after applyXorMask(false). It rewinds to 0 and leaves the position after the
	 * checksum.
	 */
	public final boolean readComputeChecksum()
	{
		boolean isOk = false;
		int count;
		int checksumRead;

        try
		{
            buffer.position(0);

            checksum = buffer.getInt();

            count = (readLength - 8) / 4;
            for (int i = 0; i < count; i++)
            {
                checksum = checksum ^ buffer.getInt();
            }

            checksumRead = buffer.getInt();
            if (checksum == checksumRead)
            {
                isOk = true;
            }
        }
        catch (ReadOnlyBufferException ex)
		{
			MainActivity.logMessage( false, "e", "ReadOnlyBufferException in Read_ComputeChecksum() !");
        }

        return isOk;
	}

	/**
	 * Reads only a save's leading metadata. It uses a 1000-byte buffer holding the first 1000
	 * bytes of the file, unmasks them, reads the header, then runs readSomeZones, which fills
	 * MainActivity.saveList from the extra header. Units, convoys and the other zones are not
	 * parsed here. The buffer is dropped on every path before returning, and the result says
	 * whether every step succeeded.
	 */
	public final boolean loadGame( boolean isSame )
	{
		boolean isOk = false;

		isOk = byteBufferInit(true);
		if (isOk)
		{
			isOk = readLittleFromFile(isSame);
			if (!isOk)
			{
				buffer = null;
			}
			else
			{
				// Unmasking must come before readHeader, since the stored bytes are XOR-masked; it
				// covers readLength / 4 whole words.
				isOk = applyXorMask(false);
				if (!isOk)
				{
					buffer = null;
				}
				else
				{
					isOk = readHeader();
					if (!isOk)
					{
						buffer = null;
					}
					else
					{
						// readSomeZones continues straight after the 8-byte header, where saveGame
						// always places the extra header.
						isOk = readSomeZones();
						if (isOk)
						{
							buffer = null;
						}
						else
						{
							buffer = null;
						}
					}
				}
			}
		}

		return isOk;
	}

	/**
	 * Builds the full save in a 3,000,000-byte buffer and writes it. The order is: header, extra
	 * header, the variable block of MainActivity globals, the event log if it has records, one
	 * block per unit with its targets and fire effects, one block per convoy with its slots, then
	 * the end marker, padding, length and checksum. After that the words are masked and written. A
	 * failed write drops the buffer and returns false before the file is touched.
	 */
	public final boolean saveGame( boolean isSave )
	{
		boolean isOk = false;

		// With no units nothing is written and the existing save file is left as it is.
		if (MainActivity.allUnits.isEmpty())
		{
			isOk = true;
		}
		else if (byteBufferInit(false) && writeHeader())
		{
			// Extra header
			isOk = this.writeZoneMarker(tagZones)
					&& this.writeVariableString(saveListVersionNameId, "1.32")
					&& this.writeVariableLong(saveListStampMillisId, MainActivity.clock.getTimeInMillis())
					&& this.writeVariableString(saveListLabelId, MainActivity.saveList.getText())
					&& this.writeVariableBoolean(saveListEnabledId, MainActivity.currentFlagged)
					&& this.writeZoneMarker(tagEndExtraHeader);
			// The extra header goes straight after the 8-byte header so readSomeZones reaches it
			// first. On failure nothing has reached disk yet.
			if (!isOk)
			{
				buffer = null;
				return false;
			}

			//		*************
			//		Zone 1 - Variable Indexes
			//		*************

			isOk = this.writeZoneMarker(tagVariableIndBlock)
					&& this.writeVariableInt(unitCountId, MainActivity.allUnits.size())
					&& this.writeVariableInt(bitmapIndexId, MainActivity.bitmapIndex)
					&& this.writeVariableInt(allyShipsSpawnedId, MainActivity.allyShipsSpawned)
					&& this.writeVariableInt(allySubsSpawnedId, MainActivity.allySubsSpawned)
					&& this.writeVariableInt(allyAirSpawnedId, MainActivity.allyAirSpawned)
					&& this.writeVariableInt(enemyShipsSpawnedId, MainActivity.enemyShipsSpawned)
					&& this.writeVariableInt(enemySubsSpawnedId, MainActivity.enemySubsSpawned)
					&& this.writeVariableInt(currentWaveId, MainActivity.currentWaveId)
					&& this.writeVariableLong(clockTimeId, MainActivity.clock.getTimeInMillis())
					&& this.writeVariableLong(elapsedMillisId, MainActivity.elapsedMillis)
					&& this.writeVariableBoolean(surfaceReadyId, MainActivity.isSurfaceReady)
					&& this.writeVariableFloat(lastSpeedId, MainActivity.lastSpeed)
					&& this.writeVariableInt(pathCountId, 5)
					&& this.writeVariableDoubleArray(pastXId, MainActivity.pastX)
					&& this.writeVariableDoubleArray(pastYId, MainActivity.pastY)
					&& this.writeVariableDouble(lastXId, MainActivity.lastX)
					&& this.writeVariableDouble(lastYId, MainActivity.lastY)
					&& this.writeVariableFloat(lastHeadingId, MainActivity.lastHeading);

			// The link state is written as a code from 0 to 4 matching readVariable's switch. A
			// state not listed falls back to 0, which loads as unknown.
			if (isOk)
			{
				switch (MainActivity.linkState)
				{
				case unknown:
					isOk = this.writeVariableInt(linkStateId, 0);
					break;
				case idle:
					isOk = this.writeVariableInt(linkStateId, 1);
					break;
				case incoming:
					isOk = this.writeVariableInt(linkStateId, 2);
					break;
				case atPosition:
					isOk = this.writeVariableInt(linkStateId, 3);
					break;
				case linked:
					isOk = this.writeVariableInt(linkStateId, 4);
					break;
				default:
					isOk = this.writeVariableInt(linkStateId, 0);
					break;
				}
			}

			// isOk from the steps above feeds in, so an earlier failure skips every call here.
			// Record order within a block does not matter to readVariable, because each record
			// names its own id.
			isOk = isOk
					&& this.writeVariableBoolean(weatherChangedId, MainActivity.isWeatherChanged)
					&& this.writeVariableBoolean(renderingId, MainActivity.isRendering)
					&& this.writeVariableFloat(viewOffsetXId, MainActivity.viewOffsetX)
					&& this.writeVariableFloat(viewOffsetYId, MainActivity.viewOffsetY)
					&& this.writeVariableFloat(viewZoomOffsetId, MainActivity.viewZoomOffset)
					&& this.writeVariableBoolean(showAllUnitsId, MainActivity.showAllUnits)
					&& this.writeVariableInt(currentTurnId, MainActivity.currentTurn)
					&& this.writeVariableBoolean(denyNewShipsAtBorderId, MainActivity.denyNewShipsAtBorder)
					&& this.writeVariableBoolean(denyNewPatrolsAtBorderId, MainActivity.denyNewPatrolsAtBorder)
					&& this.writeVariableInt(alarmLevelId, MainActivity.alarmLevel)
					&& this.writeVariableInt(defaultModeId, MainActivity.defaultMode)
					&& this.writeVariableFloat(audioVolumeLeftId, MainActivity.mapView.offsetX)
					&& this.writeVariableFloat(audioVolumeRightId, MainActivity.mapView.offsetY)
					&& this.writeVariableFloat(audioVolumeId, MainActivity.mapView.zoom)
					&& this.writeVariableInt(convoyIndexId, MainActivity.convoyIndex)
					&& this.writeVariableInt(convoyAliveId, MainActivity.convoyAlive)
					&& this.writeVariableInt(convoyCountBId, MainActivity.convoyCountB)
					&& this.writeVariableInt(borderConvoyCountAId, MainActivity.borderConvoyCountA)
					&& this.writeVariableInt(borderConvoyCountBId, MainActivity.borderConvoyCountB)
					&& this.writeVariableBoolean(convoyPresetId, MainActivity.convoyPreset)
					&& this.writeVariableFloat(bearingErrorId, MainActivity.bearingError)
					&& this.writeVariableBoolean(flagD2Id, MainActivity.flagD2)
					&& this.writeVariableBoolean(cameraFollowId, MainActivity.cameraFollow)
					&& this.writeVariableBoolean(flagF2Id, MainActivity.flagF2)
					&& this.writeVariableBoolean(autoTrackId, MainActivity.autoTrack)
					&& this.writeVariableBoolean(aimModeId, MainActivity.aimMode)
					&& this.writeVariableBoolean(flagIIId, MainActivity.flagII)
					&& this.writeVariableBoolean(flagJId, MainActivity.flagJ)
					&& this.writeVariableBoolean(flagKId, MainActivity.flagK)
					&& this.writeVariableBoolean(flagLId, MainActivity.flagL)
					&& this.writeVariableDouble(cameraXId, MainActivity.cameraX)
					&& this.writeVariableDouble(cameraZId, MainActivity.cameraZ)
					&& this.writeVariableDouble(cameraYId, MainActivity.cameraY)
					&& this.writeVariableDouble(cameraHeadingId, MainActivity.cameraHeading)
					&& this.writeVariableDouble(cameraPitchId, MainActivity.cameraPitch)
					&& this.writeVariableFloat(cameraRangeId, MainActivity.cameraRange)
					&& this.writeVariableDouble(cameraYawId, MainActivity.cameraYaw)
					&& this.writeVariableDouble(cameraElevationId, MainActivity.cameraElevation)
					&& this.writeZoneMarker(tagEndVariableInd);
			// Each zone is checked before the next starts, so a partly built buffer is never
			// masked or written.
			if (!isOk)
			{
				buffer = null;
				return false;
			}

			//			**************
			//			Zone 2 - Output Event Log
			//			**************

			if (!MainActivity.eventLog.records.isEmpty())
			{
				// The messages block is written only when the log has records. readZones
				// dispatches by marker, so a missing block needs no placeholder.
				isOk = this.writeZoneMarker(tagMessagesBlock);

				// Loop Y : messages
				for ( int y = 0; isOk && y < MainActivity.eventLog.records.size(); y++ )
				{
					// zoneMarker is reused as the cursor over the event log's records.
					zoneMarker = MainActivity.eventLog.records.get(y);
					isOk = this.writeZoneMarker(tagSpareBlock)
							&& this.writeVariableShort(messageKindId, zoneMarker.kind)
							&& this.writeVariableLong(messageTimestampId, zoneMarker.timestamp)
							&& this.writeVariableShort(messageFlagsId, zoneMarker.flags)
							&& this.writeVariableInt(messageXId, zoneMarker.x)
							&& this.writeVariableInt(messageYId, zoneMarker.y)
							&& this.writeVariableShort(messageLevelId, zoneMarker.level)
							&& this.writeVariableFloat(messageWeightId, zoneMarker.weight)
							&& this.writeVariableFloat(messageHeadingId, zoneMarker.heading)
							&& this.writeZoneMarker(tagEndMessage);
				}

				// end of all messages
				isOk = isOk && this.writeZoneMarker(tagEndMessages);
				if (!isOk)
				{
					buffer = null;
					return false;
				}
			} // End Zone 2

			// ********************************
			// Zone 3 - Output Ships Records
			// ********************************

			// Loop Y : ships
			for ( int y = 0; isOk && y < MainActivity.allUnits.size(); y++ )
			{
				// boat, target, fireEffect, convoy and convoyUnit are reused as cursors while
				// writing, so after a save they point at the last objects written.
				boat = MainActivity.allUnits.get(y);
				// Team, kind, subtype and mode are always written; kind and subtype are needed by
				// readUnit to index UnitCatalog. The IfDiff calls skip fields at their defaults.
				// The array calls write fixed counts, 5 system entries and 9 tube entries, so
				// those arrays must be at least that long.
				isOk = this.writeZoneMarker(tagUnitBlock)
						&& this.writeVariableInt(unitTeamId, boat.team)
						&& this.writeVariableInt(unitKindId, boat.unitKind)
						&& this.writeVariableInt(unitSubtypeId, boat.subtype)
						&& this.writeVariableIntIfDiff(unitStateId, boat.state, 0)
						&& this.writeVariableInt(unitModeId, boat.mode)
						&& this.writeVariableBooleanIfDiff(unitIsConvoyId, boat.isConvoy, false)
						&& this.writeVariableIntIfDiff(unitTargetIdId, boat.targetId, -1)
						&& this.writeVariableFloatIfDiff(unitSpeedDeltaId, boat.speedDelta, 0)
						&& this.writeVariableBooleanIfDiff(unitSurfacedId, boat.surfaced, false)
						&& this.writeVariableBooleanIfDiff(unitSubmergedId, boat.submerged, false)
						&& this.writeVariableBooleanIfDiff(unitAlarmedId, boat.alarmed, false)
						&& this.writeVariableFloatIfDiff(unitRudderAngleId, boat.rudderAngle, 0)
						&& this.writeVariableFloatIfDiff(unitEnginePowerId, boat.enginePower, 100)
						&& this.writeVariableFloatIfDiff(unitBatteryLevelId, boat.batteryLevel, 100)
						&& this.writeVariableFloatIfDiff(unitFuelLevelId, boat.fuelLevel, 100)
						&& this.writeVariableFloatIfDiff(unitOxygenLevelId, boat.oxygenLevel, 100)
						&& this.writeVariableDoubleIfDiff(unitPosXId, boat.posX)
						&& this.writeVariableDoubleIfDiff(unitPosYId, boat.posY)
						&& this.writeVariableFloatIfDiff(unitSpeedId, boat.speed, 0)
						&& this.writeVariableFloatIfDiff(unitTargetDepthId, boat.targetDepth, 0)
						&& this.writeVariableIntIfDiff(unitTargetSpeedId, boat.targetSpeed, 0)
						&& this.writeVariableIntIfDiff(unitMaxSpeedId, boat.maxSpeed, 0)
						&& this.writeVariableIntIfDiff(unitSpeedBiasId, boat.speedBias, 0)
						&& this.writeVariableFloatIfDiff(unitHeadingId, boat.heading, 0)
						&& this.writeVariableIntIfDiff(unitDesiredCourseId, boat.desiredCourse, 0)
						&& this.writeVariableFloatIfDiff(unitRollAngleId, boat.rollAngle, 0)
						&& this.writeVariableIntIfDiff(unitStandardCourseId, boat.standardCourse, 0)
						&& this.writeVariableFloatIfDiff(unitDepthId, boat.depth, 0)
						&& this.writeVariableIntIfDiff(unitDepthLimitId, boat.depthLimit, 0)
						&& this.writeVariableFloatIfDiff(unitPingRangeId, boat.pingRange, 0)
						&& this.writeVariableFloatIfDiff(unitSonarRangeId, boat.sonarRange, 0)
						&& this.writeVariableFloatIfDiff(unitRadarRangeId, boat.radarRange, 0)
						&& this.writeVariableIntIfDiff(unitTurnRateId, boat.turnRate, 0)
						&& this.writeVariableIntIfDiff(unitDiveRateId, boat.diveRate, 0)
						&& this.writeVariableFloatIfDiff(unitDamageId, boat.damage, 0)
						&& this.writeVariableBooleanIfDiff(unitDetectedId, boat.detected, false)
						&& this.writeVariableIntIfDiff(unitTubeCountId, boat.tubeCount, 0)
						&& this.writeVariableDoubleIfDiff(unitPrevXId, boat.prevX)
						&& this.writeVariableDoubleIfDiff(unitPrevYId, boat.prevY)
						&& this.writeVariableFloatIfDiff(unitSpreadAngleId, boat.spreadAngle, 0)
						&& this.writeVariableFloatIfDiff(unitSpreadDistanceId, boat.spreadDistance, 0)
						&& this.writeVariableDoubleIfDiff(unitEstXId, boat.estX)
						&& this.writeVariableDoubleIfDiff(unitEstYId, boat.estY)
						&& this.writeVariableDoubleIfDiff(unitVelocityXId, boat.velocityX)
						&& this.writeVariableDoubleIfDiff(unitVelocityYId, boat.velocityY)
						&& this.writeVariableFloatIfDiff(unitNoiseId, boat.noise, 0)
						&& this.writeVariableIntIfDiff(unitReloadTimeId, boat.reloadTime, 0)
						&& this.writeVariableIntIfDiff(unitHitsId, boat.hits, 0)
						&& this.writeVariableIntIfDiff(unitMissesId, boat.misses, 0)
						&& this.writeVariableIntIfDiff(unitKillsId, boat.kills, 0)
						&& this.writeVariableFloatArray(unitSystemHealthId, 5, boat.systemHealth)
						&& this.writeVariableBooleanArray(unitSystemDamagedId, 5, boat.systemDamaged)
						&& this.writeVariableIntIfDiff(unitSelectedTubeId, boat.selectedTube, -1)
						&& this.writeVariableBooleanArray(unitTubeLoadedId, 9, boat.tubeLoaded)
						&& this.writeVariableFloatArray(unitTubeHealthId, 9, boat.tubeHealth)
						&& this.writeVariableIntArray(boat.tubeTimers)
						&& this.writeVariableIntIfDiff(unitCrewMoraleId, boat.crewMorale, 37)
						&& this.writeVariableIntIfDiff(unitAiStateId, boat.aiState, 0)
						&& this.writeVariableBooleanIfDiff(unitActiveId, boat.active, true)
						&& this.writeVariableLongIfDiff(unitSpawnTimeId, boat.spawnTime)
						&& this.writeVariableBooleanIfDiff(unitDestroyedId, boat.destroyed, false)
						&& this.writeVariableIntIfDiff(unitLastContactId, boat.lastContact, -1)
						&& this.writeVariableIntIfDiff(unitCrewCountId, boat.crewCount, 8)
						&& this.writeVariableIntIfDiff(unitLeaderIndexId, boat.leaderIndex, -1)
						&& this.writeVariableIntIfDiff(unitConvoyIndexId, boat.convoyIndex, -1)
						&& this.writeVariableIntIfDiff(unitViewRangeId, boat.viewRange, 39)
						&& this.writeVariableBooleanIfDiff(unitHasTargetId, boat.hasTarget, false)
						&& this.writeVariableIntIfDiff(unitMaxRangeId, boat.maxRange, 220)
						&& this.writeVariableFloatIfDiff(unitViewAngleId, boat.viewAngle, 0)
						&& this.writeVariableIntIfDiff(unitVisibilityId, boat.visibility, 0)
						&& this.writeVariableBooleanIfDiff(unitSinkingId, boat.sinking, false)
						&& this.writeVariableIntIfDiff(unitHullStrengthId, boat.hullStrength, 1000)
						&& this.writeVariableFloatIfDiff(unitFireAngleId, boat.fireAngle, 0)
						&& this.writeVariableIntIfDiff(unitWeaponIndexId, boat.weaponIndex, 0)
						&& this.writeVariableBooleanIfDiff(unitHighlightedId, boat.highlighted, false)
						&& this.writeVariableBooleanIfDiff(unitVisibleOnMapId, boat.visibleOnMap, false)
						&& this.writeVariableBooleanIfDiff(unitSelectedId, boat.selected, false)
						&& this.writeVariableBooleanIfDiff(unitHoveringId, boat.hovering, false)
						&& this.writeVariableLongIfDiff(unitLastMoveTimeId, boat.lastMoveTime)
						&& this.writeVariableIntIfDiff(unitWaypointIndexId, boat.waypointIndex, -1)
						&& this.writeVariableBooleanIfDiff(unitReachedWaypointId, boat.reachedWaypoint, false)
						&& this.writeVariableBooleanIfDiff(unitWaitingId, boat.waiting, false)
						&& this.writeVariableLongIfDiff(unitLastFireTimeId, boat.lastFireTime)
						&& this.writeVariableIntIfDiff(unitLastFireTargetId, boat.lastFireTarget, -1)
						&& this.writeVariableDoubleIfDiff(unitLastXId, boat.lastX)
						&& this.writeVariableDoubleIfDiff(unitLastYId, boat.lastY)
						&& this.writeVariableFloatIfDiff(unitTurnStartId, boat.turnStart, 0)
						&& this.writeVariableFloatIfDiff(unitTurnEndId, boat.turnEnd, 0)
						&& this.writeVariableFloatIfDiff(unitTurnProgressId, boat.turnProgress, 0)
						&& this.writeVariableDoubleIfDiff(unitTrailXId, boat.trailX)
						&& this.writeVariableDoubleIfDiff(unitTrailYId, boat.trailY)
						&& this.writeVariableFloatIfDiff(unitTrailLengthId, boat.trailLength, 0)
						&& this.writeVariableFloatIfDiff(unitTrailFadeId, boat.trailFade, 0)
						&& this.writeVariableFloatIfDiff(unitTrailWidthId, boat.trailWidth, 0)
						&& this.writeVariableIntIfDiff(unitTargetsSizeId, boat.targets.size(), 0)
						&& this.writeVariableIntIfDiff(unitWaypointCountId, boat.waypointCount, 0)
						&& this.writeVariableFloatIfDiff(unitContactRangeId, boat.contactRange, 0)
						&& this.writeVariableFloatIfDiff(unitContactBearingId, boat.contactBearing, 0)
						&& this.writeVariableFloatIfDiff(unitContactDepthId, boat.contactDepth, 0)
						&& this.writeVariableBooleanIfDiff(unitCanDiveId, boat.canDive, true)
						&& this.writeVariableIntIfDiff(unitSavedCourseId, boat.savedCourse, 0)
						&& this.writeVariableBooleanIfDiff(unitOrderPendingId, boat.orderPending, false)
						&& this.writeVariableLongIfDiff(unitOrderTimeId, boat.orderTime);

				// ************************************************
				// Zone 3' - Output Ships Targets Param
				// ************************************************

				// Loop Y : targets
				for ( int x = 0; isOk && x < boat.targets.size(); x++ )
				{
					// Target blocks sit inside the unit block, after the unit's own records and
					// before tagEndUnit, because readUnit only accepts them there.
					target = boat.targets.get(x);
					isOk = this.writeZoneMarker(tagUnitIndBlock)
							&& this.writeVariableIntIfDiff(targetCountBId, target.countB, -1)
							&& this.writeVariableIntIfDiff(targetCountCId, target.countC, -1)
							&& this.writeVariableIntIfDiff(targetCountDId, target.countD, -1)
							&& this.writeVariableIntIfDiff(targetUnitIdId, target.unitId, -1)
							&& this.writeVariableDoubleIfDiff(targetValueEId, target.valueE)
							&& this.writeVariableDoubleIfDiff(targetValueFId, target.valueF)
							&& this.writeVariableFloatIfDiff(targetScaleGId, target.scaleG, 0)
							&& this.writeVariableFloatIfDiff(targetScaleJId, target.scaleJ, 0)
							&& this.writeVariableFloatIfDiff(targetScaleKId, target.scaleK, 0)
							&& this.writeVariableFloatIfDiff(targetScaleNId, target.scaleN, 0)
							&& this.writeVariableFloatIfDiff(targetScaleOId, target.scaleO, 0)
							&& this.writeVariableFloatIfDiff(targetScaleRId, target.scaleR, 100)
							&& this.writeVariableFloatIfDiff(targetSpeedSId, target.speedS, 0)
							&& this.writeVariableFloatIfDiff(targetSpeedVId, target.speedV, 0)
							&& this.writeVariableFloatIfDiff(targetSpeedWId, target.speedW, 0)
							&& this.writeVariableFloatIfDiff(targetScaleZId, target.scaleZ, 0)
							&& this.writeVariableLongIfDiff(targetTimeAId, target.timeA)
							&& this.writeVariableBooleanIfDiff(targetFlagBId, target.flagB, false)
							&& this.writeVariableFloatIfDiff(targetRatioCId, target.ratioC, 0)
							&& this.writeVariableFloatIfDiff(targetRatioDId, target.ratioD, 0)
							&& this.writeVariableBooleanIfDiff(targetFlagEId, target.flagE, false)
							&& this.writeVariableBooleanIfDiff(targetFlagFId, target.flagF, false)
							&& this.writeVariableBooleanIfDiff(targetFlagGId, target.flagG, false)
							&& this.writeVariableBooleanIfDiff(targetFlagIId, target.flagI, false)
							&& this.writeVariableBooleanIfDiff(targetFlagHId, target.flagH, false)
							&& this.writeVariableFloatIfDiff(targetScaleHId, target.scaleH, 0)
							&& this.writeVariableFloatIfDiff(targetScaleIId, target.scaleI, 0)
							&& this.writeVariableFloatIfDiff(targetScaleLId, target.scaleL, 0)
							&& this.writeVariableFloatIfDiff(targetScaleMId, target.scaleM, 0)
							&& this.writeVariableFloatIfDiff(targetScalePId, target.scaleP, 0)
							&& this.writeVariableFloatIfDiff(targetScaleQId, target.scaleQ, 0)
							&& this.writeVariableFloatIfDiff(targetScaleTId, target.scaleT, 0)
							&& this.writeVariableFloatIfDiff(targetScaleUId, target.scaleU, 0)
							&& this.writeVariableFloatIfDiff(targetScaleXId, target.scaleX, 0)
							&& this.writeVariableFloatIfDiff(targetScaleYId, target.scaleY, 0)
							&& this.writeZoneMarker(tagEndUnitInd);
				}

				// ****************************************
				// Zone 3" - Output Ships Effects Param
				// ****************************************

				// Loop Y : effect Fire
				for ( int y3 = 0; isOk && y3 < boat.fires.size(); y3++ )
				{
					// Fire-effect blocks follow the targets in the same unit block and are read
					// back by readUnit the same way.
					fireEffect = boat.fires.get(y3);
					isOk = this.writeZoneMarker(tagEffect)
							&& this.writeVariableBooleanIfDiff(fireEffectActiveId, fireEffect.active, false)
							&& this.writeVariableBooleanIfDiff(fireEffectDoneId, fireEffect.done, false)
							&& this.writeVariableBooleanIfDiff(fireEffectFlagCId, fireEffect.flagC, false)
							&& this.writeVariableFloatIfDiff(fireEffectSpreadOffsetId, fireEffect.spreadOffset, 0)
							&& this.writeVariableFloatIfDiff(fireEffectLevelId, fireEffect.level, 0)
							&& this.writeVariableFloatIfDiff(fireEffectAgeId, fireEffect.age, 0)
							&& this.writeVariableFloatIfDiff(fireEffectValueGId, fireEffect.valueG, 0)
							&& this.writeVariableFloatIfDiff(fireEffectValueHId, fireEffect.valueH, 0)
							&& this.writeVariableFloatIfDiff(fireEffectReferencePowerId, fireEffect.referencePower, 100)
							&& this.writeVariableFloatIfDiff(fireEffectStrengthId, fireEffect.strength, 100)
							&& this.writeZoneMarker(tagEndEffect);
				}

				// end of unit
				isOk = isOk && this.writeZoneMarker(tagEndUnit);
			}
			if (!isOk)
			{
				buffer = null;
				return false;
			}

			// **************
			// Zone 4 - Output Convoys Records
			// **************

			// Loop Y : Group
			for ( int y4 = 0; isOk && y4 < MainActivity.convoys.size(); y4++ )
			{
				// Convoys are written after every unit so readUnitConvoy can link each slot to a
				// ship that has already been loaded.
				convoy = MainActivity.convoys.get(y4);
				isOk = this.writeZoneMarker(tagConvoyBlock)
						&& this.writeVariableDoubleIfDiff(formationOriginXId, convoy.originX)
						&& this.writeVariableDoubleIfDiff(formationOriginYId, convoy.originY)
						&& this.writeVariableFloatIfDiff(formationBaseCourseId, convoy.baseCourse, 0)
						&& this.writeVariableFloatIfDiff(formationMaxSpeedId, convoy.maxSpeed, 0)
						&& this.writeVariableFloatIfDiff(formationCourseId, convoy.course, 0)
						&& this.writeVariableFloatIfDiff(formationNewCourseId, convoy.newCourse, 0)
						&& this.writeVariableFloatIfDiff(formationSpeedId, convoy.speed, 0)
						&& this.writeVariableFloatIfDiff(formationMarginId, convoy.margin, 0)
						&& this.writeVariableIntIfDiff(formationTeamId, convoy.team, -1)
						&& this.writeVariableIntIfDiff(formationIndexId, convoy.index, -1)
						&& this.writeVariableIntIfDiff(formationCountDId, convoy.countD, 0)
						&& this.writeVariableBooleanIfDiff(formationCourseChangedId, convoy.courseChanged, false)
						&& this.writeVariableLongIfDiff(formationCourseChangeTimeId, convoy.courseChangeTime);

				// ************************************************************
				// Zone 4'' - Output Convoys Indexes Param
				// ************************************************************

				for ( int y = 0; isOk && y < convoy.slots.size(); y++ )
				{
					// vesselIndex is the key readUnitConvoy uses to find the ship. A value of -1
					// is skipped as the default and is not stored.
					convoyUnit = convoy.slots.get(y);
					isOk = this.writeZoneMarker(tagUnitConvoyBlock)
							&& this.writeVariableDoubleIfDiff(convoyUnitOffsetXId, convoyUnit.offsetX)
							&& this.writeVariableDoubleIfDiff(convoyUnitOffsetYId, convoyUnit.offsetY)
							&& this.writeVariableDoubleIfDiff(convoyUnitBearingId, convoyUnit.bearing)
							&& this.writeVariableDoubleIfDiff(convoyUnitDistanceId, convoyUnit.distance)
							&& this.writeVariableIntIfDiff(convoyUnitKindId, convoyUnit.kind, 0)
							&& this.writeVariableIntIfDiff(convoyUnitTypeId, convoyUnit.type, 0)
							&& this.writeVariableIntIfDiff(convoyUnitVesselIndexId, convoyUnit.vesselIndex, -1)
							&& this.writeVariableDoubleIfDiff(convoyUnitProjectedXId, convoyUnit.projectedX)
							&& this.writeVariableDoubleIfDiff(convoyUnitProjectedYId, convoyUnit.projectedY)
							&& this.writeZoneMarker(tagEndUnitConvoy);
				}

				// end of Group
				isOk = isOk && this.writeZoneMarker(tagEndConvoy);
			} // Zone 4 - convoys
			if (!isOk)
			{
				buffer = null;
				return false;
			}

			//
			// end of file marker
			// fill until multiple of 4
			// file length int (+8 for type code and first int)
			// checksum
			//

			isOk = this.writeZoneMarker(tagEndOfFile)
					&& this.writeFillZone()
					&& this.writeFileLength()
					&& this.writeChecksum();
			// The length counts the checksum int that follows it, and the checksum covers the
			// length. Both are computed on unmasked bytes.
			if (!isOk)
			{
				buffer = null;
				return false;
			}

			// Masking comes last so the checksum is taken over plain data. The same routine
			// unmasks on load because XOR with one mask is its own inverse.
			if (!this.applyXorMask(true))
			{
				buffer = null;
				return false;
			}

			// If the write fails and both the backup and a new file exist, the new file is deleted
			// and the backup renamed back. If only the backup exists, it stays under the backup
			// name.
			if (!this.writeToFile(isSave))
			{
				File fileTo;
				File fileFrom;

				// restore the backup copy
				if (isSave)
				{
					fileTo = new File(MainActivity.appStorage.saveDir, MainActivity.appStorage.getSaveFileName(false));
					fileFrom = new File(MainActivity.appStorage.saveDir, MainActivity.appStorage.getSaveFileName(true));
				}
				else
				{
					fileTo = new File(MainActivity.appStorage.baseDir, "SavedGame.dat");
					fileFrom = new File(MainActivity.appStorage.baseDir, "SavedGameBkp.dat");
				}

				if (fileFrom.exists())
				{
					if (fileTo.exists())
					{
						fileTo.delete();
						fileFrom.renameTo(fileTo);
					}
				}
				buffer = null;
				return false;
			}

			// On success the buffer is released and two MainActivity flags are set. The
			// shared-preferences file MainActivity.xml, beside the app's files directory, is
			// deleted if present.
			buffer = null;
			MainActivity.isMenuOpen = false;
			MainActivity.flagYi = true;

			// remove the preferences file
			String prefPath = MainActivity.appContext.getFilesDir().getParent();
			String prefFileName = prefPath + "/shared_prefs/" + "MainActivity.xml";
			File prefFile = new File(prefFileName);
			if (prefFile.exists())
			{
				prefFile.delete();
			}
			return true;
		}
		// Reached either for an empty unit list, returning true, or when byteBufferInit or
		// writeHeader failed, returning false.
		return isOk;
	}

    /**
     * Replaces the shared buffer with a zeroed one, 1000 bytes for reading save metadata or
     * 3,000,000 for a full save, and resets writePosition; readLength is left alone. A newly
     * allocated ByteBuffer is big-endian, which is the byte order every multi-byte value in the
     * format uses.
     */
    public final boolean byteBufferInit(boolean isSmallBuf)
    {
        boolean isOk = false;
        int maxArrayBytes = 3000000;

        try
        {
            // The old buffer is dropped first, so if allocation fails the field is null rather
            // than pointing at stale data.
            buffer = null;
            if (isSmallBuf)
            {
                buffer = ByteBuffer.allocate(maxTerrainBytes);
            }
            else
            {
                buffer = ByteBuffer.allocate(maxArrayBytes);
            }

            buffer.position(0);
            writePosition = 0;
            isOk = true;
        }
        catch (java.lang.IllegalArgumentException ex)
        {
            MainActivity.logMessage(false, "e", "IllegalArgumentException in ByteBuffer_Init() !");
        }

        return isOk;
    }

    /**
     * XORs each whole int from offset 0 with one fixed mask, in place. It covers writePosition / 4
     * words when saving or readLength / 4 when loading. Applying it twice restores the data, so
     * the same code masks and unmasks. Bytes past the last whole int are left as they are; for
     * readLength 642 it covers 160 words and leaves the last 2 bytes.
     */
    public final boolean applyXorMask(boolean isWrite)
    {
        boolean isOk = false;
        int amount;

        if (isWrite)
        {
            amount = writePosition / 4;
        } else
        {
            amount = readLength / 4;
        }

        try
        {
            buffer.position(0);

            int position = 0;
            // The mask is shared by save and load. Changing it makes previously saved files
            // unreadable.
            int xorMask = 0x72727272;
            int value;

            for (int i = 0; i < amount; i++)
            {
                // getInt has already moved past the word, so the position is set back to its
                // offset before the masked value overwrites the same four bytes.
                value = buffer.getInt();

                value = value ^ xorMask;
                buffer.position(position);
                buffer.putInt(value);

                position += 4;
            }

            isOk = true;
        }
        catch (BufferOverflowException ex)
        {
            MainActivity.logMessage( false, "e", "BufferOverflowException in Write_ComputeChecksum() !");
        }
        catch (ReadOnlyBufferException ex)
        {
            MainActivity.logMessage( false, "e", "ReadOnlyBufferException in Write_ComputeChecksum() !");
        }

        return isOk;
    }

    /**
     * Copies the whole save into the buffer from offset 0 and sets readLength, looping over short
     * reads until the file length or end of stream. The buffer must be at least as large as the
     * file. With the 1000-byte buffer, a larger file overflows and returns false, so a full read
     * needs byteBufferInit(false). A missing or empty file returns false.
     */
    public final boolean readFromFile(boolean isSave)
    {
        boolean isOk = false;
        File FromFile;
        try
        {
            if (isSave)
            {
                FromFile = new File(MainActivity.appStorage.saveDir, MainActivity.appStorage.getSaveFileName(false));
            } else
            {
                FromFile = new File(MainActivity.appStorage.baseDir, "SavedGame.dat");
            }

            int count = (int) FromFile.length();
            if (count == 0)
            {
                return isOk;
            }

            BufferedInputStream bis = new BufferedInputStream(new FileInputStream(FromFile));

            int amountGot;
            byte[] bytes = new byte[count + 50];

            readLength = 0; // class global

            do
            {
                // Each read asks only for the bytes still missing, so readLength never exceeds
                // count. -1 at end of stream ends the loop early.
                amountGot = bis.read(bytes, readLength, count - readLength);
                if (amountGot > 0)
                {
                    readLength = readLength + amountGot;
                }
            } while ((readLength != count) & (amountGot >= 0));

            bis.close();

            // The data is placed at offset 0, where readHeader, applyXorMask and
            // readComputeChecksum all start.
            buffer.position(0);
            buffer.put(bytes, 0, readLength);

            isOk = true;
        }
        catch (FileNotFoundException ex)
        {
            MainActivity.logMessage( false, "e", "FileNotFoundException in Read_FromFile() !");
        }
        catch (IndexOutOfBoundsException ex)
        {
            MainActivity.logMessage( false, "e", "IndexOutOfBoundsException in Read_FromFile() !");
        }
        catch (java.nio.BufferOverflowException | ReadOnlyBufferException ex)
        {
            MainActivity.logMessage( false, "e", "BufferOverflowException in Read_FromFile() !");
        }
        catch (java.io.IOException ex)
        {
            MainActivity.logMessage( false, "e", "IOException in Read_FromFile() !");
        }

        return isOk;
    }
}
