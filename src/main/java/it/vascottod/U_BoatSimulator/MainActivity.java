/*
 * Runs the game's Android activity and keeps, in static fields, the state that other classes read
 * and write: storage, the unit and convoy lists, camera values, the game clock and the screen
 * layout. onCreate builds these parts in a fixed order, loads or generates the sea-bed terrain,
 * allocates three rotating sets of frame buffers and hands the screen to an OpenGL ES 2 view drawn
 * by SceneRenderer. A Handler on the main looper calls gameTick every screen.frameTime seconds
 * once startMission, loadGame or onResume starts the loop. Each tick advances the clock, moves
 * convoys and units and, on the periscope screen, writes a frame for the renderer. Save, load,
 * licence dialogs and geometry helpers complete it: bearings are in degrees with 0 toward -Y and
 * 90 toward +X.
 */
package it.vascottod.U_BoatSimulator;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Matrix;
import android.graphics.Path;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.vending.licensing.LicenseChecker;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Random;

import unnamed.ConvoyStatus;
import unnamed.ConvoyUnit;
import unnamed.DismissListener;
import unnamed.EffectSystem;
import unnamed.EglConfigChooser;
import unnamed.ExitOrRateListener;
import unnamed.FireEffect;
import unnamed.Formation;
import unnamed.HeightMap;
import unnamed.LayoutDefaults;
import unnamed.LicenseCheckHandler;
import unnamed.MapView;
import unnamed.MessageBuilder;
import unnamed.MissionParser;
import unnamed.PinchZoomListener;
import unnamed.SaveGameCodec;
import unnamed.SaveList;
import unnamed.SaveManager;
import unnamed.SceneRenderer;
import unnamed.Screen;
import unnamed.ScreenState;
import unnamed.ShipUnit;
import unnamed.SoundManager;
import unnamed.Target;
import unnamed.TextInputConfirmListener;
import unnamed.TouchGesture;
import unnamed.UnitCatalog;
import unnamed.UnitNavigator;

// The game's activity: its start, the shared game state and the helpers the other classes call.
public class MainActivity extends Activity {

    // storage, lists, parsers and the other parts created at start
    public static Context appContext;
    public static SaveManager appStorage;
    public static SaveList saveList;
    public static MissionParser missionParser;
    public static SaveGameCodec gameSaver;
    public static EffectSystem effectSystem;
    public static MessageBuilder eventLog;
    public static HeightMap terrain;
    public static SoundManager soundManager;
    public static SceneRenderer renderer;
    public static GLSurfaceView glView;
    /**
     * Game time, not wall time: gameTick adds screen.frameTime to it on every tick, and
     * startMission may set its hour and minute.
     */
    public static Calendar clock = new GregorianCalendar();
    public static Random rng = new Random();
    public static Screen screen = new Screen();
    public static MapView mapView = new MapView();
    public static Matrix mapScaleMatrix = new Matrix(), chartScaleMatrix = new Matrix();

    // the running game
    public static ArrayList<ShipUnit> allUnits = new ArrayList<>();
    public static ArrayList<Formation> convoys = new ArrayList<>();
    public static ShipUnit playerBoat, viifBoat;
    /**
     * Starts as unknown until other code sets the link state.
     */
    public static ConvoyStatus linkState = ConvoyStatus.unknown;
    /**
     * The phase decides whether gameTick writes periscope frames, which it does only in
     * ScreenState.periscope.
     */
    public static ScreenState currentPhase = ScreenState.start;
    public static int bitmapIndex, allyShipsSpawned, allySubsSpawned, allyAirSpawned, enemyShipsSpawned, enemySubsSpawned;
    public static int currentWaveId, currentTurn, defaultMode, alarmLevel, convoyIndex, convoyAlive, convoyCountB;
    public static int borderConvoyCountA, borderConvoyCountB, score, hitCount, difficultyLevel = 4;
    public static long elapsedMillis;
    public static float lastSpeed, lastHeading, bearingError, cameraRange, viewZoomOffset, maxZoom = 1.0f;
    public static float scaleX = 1.0f, scaleY = 1.0f;
    public static double lastX, lastY, cameraX, cameraY, cameraZ, cameraHeading, cameraPitch, cameraYaw, cameraElevation;
    public static double[] pastX = new double[5], pastY = new double[5];
    public static boolean currentFlagged, showAllUnits, denyNewShipsAtBorder, denyNewPatrolsAtBorder, aimMode, autoTrack, cameraFollow, convoyPreset;
    public static boolean flagC2, flagD2, flagF2, flagII, flagJ, flagK, flagL, flagYi, highlightGreen;
    public static boolean isSurfaceReady, isWeatherChanged, isRendering, isMenuOpen, isLogOn, isDockOn, isIslandOn;
    public static boolean isDayTime, isClockRunning, isAlarmActive, isCommsDown, hudVisible, hasMission;
    public static boolean soundOn = true, muteLoopSound, licensed;
    public static volatile boolean gameLoopRunning, gameRunning, isReady, projectionChanged, isLoadingScene;
    public static volatile boolean isLoadRequested, refreshMap;

    // render buffers of the periscope view: three frames in rotation
    public static ByteBuffer[] viewBuffers = new ByteBuffer[3], unitBuffers = new ByteBuffer[3], fireBuffers = new ByteBuffer[3];
    public static ByteBuffer[] depthChargeBuffers = new ByteBuffer[3], torpedoBuffers = new ByteBuffer[3], wakeBuffers = new ByteBuffer[3];
    public static volatile boolean bufferReady;
    /**
     * After writeFrame, writeIndex names the slot just filled and readIndex names the slot the
     * next writeFrame will fill; both stay within 0 to 2.
     */
    public static volatile int readIndex, writeIndex;

    // layout of the screens, set by LayoutDefaults
    public static int textureSize, btnGameNewX, btnGameNewY, btnGameNewLabelX, btnGameNewLabelY, btnGameNewLabel2X;
    public static int btnGameNewLabel2Y, btnGameNewTextSize, btnGameNewTextColor, btnMissionNewX, btnMissionNewY, btnMissionNewLabelX;
    public static int btnMissionNewLabelY, btnMissionNewLabel2X, btnMissionNewLabel2Y, btnMissionNewTextSize, btnMissionNewTextColor;
    public static int btnGameLoadX, btnGameLoadY, btnGameLoadLabelX, btnGameLoadLabelY, btnGameLoadLabel2X, btnGameLoadLabel2Y;
    public static int btnGameLoadTextSize, btnGameLoadTextColor, btnGameSaveAsX, btnGameSaveAsY, btnGameSaveAsLabelX;
    public static int btnGameSaveAsLabelY, btnGameSaveAsLabel2X, btnGameSaveAsLabel2Y, btnGameSaveAsTextSize, btnGameSaveAsTextColor;
    public static int btnGameExitX, btnGameExitY, btnGameExitLabelX, btnGameExitLabelY, btnGameExitLabel2X, btnGameExitLabel2Y;
    public static int btnGameExitTextSize, btnGameExitTextColor, savingTextX, savingTextY, savingTextSize, loadingTextX;
    public static int loadingTextY, loadingTextSize, saveFileTitleX, saveFileTitleY, saveFileTitleSize, saveFileNumX;
    public static int saveFileNumY, saveFileNumSize, saveFilePageX, saveFilePageY, saveFilePageSize, saveFileNameLabelX;
    public static int saveFileNameLabelY, saveFileNameLabelSize, saveFileNameX, saveFileNameY, saveFileNameEndX;
    public static int saveFileNameH, saveFileNameFieldX, saveFileNameFieldY, saveFileNameFieldSize, saveFileDateLabelX;
    public static int saveFileDateLabelY, saveFileDateLabelSize, saveFileDateX, saveFileDateY, saveFileDateEndX;
    public static int saveFileDateH, saveFileDateFieldX, saveFileDateFieldY, saveFileDateFieldSize, saveGameDateLabelX;
    public static int saveGameDateLabelY, saveGameDateLabelSize, saveGameDateX, saveGameDateY, saveGameDateEndX;
    public static int saveGameDateH, saveGameDateFieldX, saveGameDateFieldY, saveGameDateFieldSize, saveGameTypeLabelX;
    public static int saveGameTypeLabelY, saveGameTypeLabelSize, saveGameTypeX, saveGameTypeY, saveGameTypeEndX;
    public static int saveGameTypeH, saveGameTypeFieldX, saveGameTypeFieldY, saveGameTypeFieldSize, saveDescLabelX;
    public static int saveDescLabelY, saveDescLabelSize, saveDescX, saveDescY, saveDescEndX, saveDescH, saveDescFieldX;
    public static int saveDescFieldY, saveDescFieldSize, btnSaveBsPrevX, btnSaveBsPrevY, btnSaveBsNextX, btnSaveBsNextY;
    public static int btnSaveX, btnSaveY, btnSaveLabelX, btnSaveLabelY, btnSaveTextSize, btnOverwriteX, btnOverwriteY;
    public static int btnOverwriteLabelX, btnOverwriteLabelY, btnOverwriteTextSize, btnSaveDeleteX, btnSaveDeleteY;
    public static int btnSaveDeleteLabelX, btnSaveDeleteLabelY, btnSaveDeleteTextSize, btnSaveBackX, btnSaveBackY;
    public static int btnSaveBackLabelX, btnSaveBackLabelY, btnSaveBackTextSize, saveScrollStartX, saveScrollStartY;
    public static int saveScrollEndX, saveScrollEndY, loadFileTitleX, loadFileTitleY, loadFileTitleSize, loadFileNumX;
    public static int loadFileNumY, loadFileNumSize, loadFilePageX, loadFilePageY, loadFilePageSize, loadFileNameLabelX;
    public static int loadFileNameLabelY, loadFileNameLabelSize, loadFileNameX, loadFileNameY, loadFileNameEndX;
    public static int loadFileNameH, loadFileNameFieldX, loadFileNameFieldY, loadFileNameFieldSize, loadFileDateLabelX;
    public static int loadFileDateLabelY, loadFileDateLabelSize, loadFileDateX, loadFileDateY, loadFileDateEndX;
    public static int loadFileDateH, loadFileDateFieldX, loadFileDateFieldY, loadFileDateFieldSize, loadGameDateLabelX;
    public static int loadGameDateLabelY, loadGameDateLabelSize, loadGameDateX, loadGameDateY, loadGameDateEndX;
    public static int loadGameDateH, loadGameDateFieldX, loadGameDateFieldY, loadGameDateFieldSize, loadGameTypeLabelX;
    public static int loadGameTypeLabelY, loadGameTypeLabelSize, loadGameTypeX, loadGameTypeY, loadGameTypeEndX;
    public static int loadGameTypeH, loadGameTypeFieldX, loadGameTypeFieldY, loadGameTypeFieldSize, loadDescLabelX;
    public static int loadDescLabelY, loadDescLabelSize, loadDescX, loadDescY, loadDescEndX, loadDescH, loadDescFieldX;
    public static int loadDescFieldY, loadDescFieldSize, btnLoadPrevX, btnLoadPrevY, btnLoadNextX, btnLoadNextY;
    public static int btnLoadX, btnLoadY, btnLoadLabelX, btnLoadLabelY, btnLoadTextSize, btnLoadDeleteX, btnLoadDeleteY;
    public static int btnLoadDeleteLabelX, btnLoadDeleteLabelY, btnLoadDeleteTextSize, btnLoadBackX, btnLoadBackY;
    public static int btnLoadBackLabelX, btnLoadBackLabelY, btnLoadBackTextSize, missionTitleX, missionTitleY, missionTitleSize;
    public static int missionNumX, missionNumY, missionNumSize, missionPageX, missionPageY, missionPageSize;
    public static int missionNameLabelX, missionNameLabelY, missionNameLabelSize, missionNameX, missionNameY;
    public static int missionNameEndX, missionNameH, missionNameFieldX, missionNameFieldY, missionNameFieldSize;
    public static int missionFileDateLabelX, missionFileDateLabelY, missionFileDateLabelSize, missionFileDateX;
    public static int missionFileDateY, missionFileDateEndX, missionFileDateH, missionFileDateFieldX;
    public static int missionFileDateFieldY, missionFileDateFieldSize, missionGameDateLabelX, missionGameDateLabelY;
    public static int missionGameDateLabelSize, missionGameDateX, missionGameDateY, missionGameDateEndX;
    public static int missionGameDateH, missionGameDateFieldX, missionGameDateFieldY, missionGameDateFieldSize;
    public static int missionDescLabelX, missionDescLabelY, missionDescLabelSize, missionDescX, missionDescY;
    public static int missionDescEndX, missionDescH, missionDescFieldX, missionDescFieldY, missionDescFieldSize;
    public static int btnMissionPrevX, btnMissionPrevY, btnMissionNextX, btnMissionNextY, btnMissionStartX;
    public static int btnMissionStartY, btnMissionStartLabelX, btnMissionStartLabelY, btnMissionStartTextSize;
    public static int btnMissionDeleteX, btnMissionDeleteY, btnMissionDeleteLabelX, btnMissionDeleteLabelY;
    public static int btnMissionDeleteTextSize, btnMissionBackX, btnMissionBackY, btnMissionBackLabelX, btnMissionBackLabelY;
    public static int btnMissionBackTextSize, headerHeight, headerOffset, mapTopY, topBarGapX, topBarItemWidth;
    public static int footerHeight, footerTopY, titleBarStartX, titleBarEndX, titleX, titleY, titleSize, topItem1Left;
    public static int topItem1Top, topItem1Right, topItem1Bottom, topItem1LabelX, topItem1LabelY, topItem1ValueX;
    public static int topItem1ValueY, topItem2Left, topItem2Top, topItem2Right, topItem2Bottom, topItem2LabelX;
    public static int topItem2LabelY, topItem2ValueX, topItem2ValueY, topItem3Left, topItem3Top, topItem3Right;
    public static int topItem3Bottom, topItem3LabelX, topItem3LabelY, topItem3ValueX, topItem3ValueY, topItem4Left;
    public static int topItem4Top, topItem4Right, topItem4Bottom, topItem4LabelX, topItem4LabelY, topItem4ValueX;
    public static int topItem4ValueY, topItem5Left, topItem5Top, topItem5Right, topItem5Bottom, topItem5LabelX;
    public static int topItem5LabelY, topItem5ValueX, topItem5ValueY, topItem6Left, topItem6Top, topItem6Right;
    public static int topItem6Bottom, topItem6LabelX, topItem6LabelY, topItem6ValueX, topItem6ValueY, topItem7Left;
    public static int topItem7Top, topItem7Right, topItem7Bottom, topItem7LabelX, topItem7LabelY, topItem7ValueX;
    public static int topItem7ValueY, topItem8Left, topItem8Top, topItem8Right, topItem8Bottom, topItem8LabelX;
    public static int topItem8LabelY, topItem8ValueX, topItem8ValueY, topItem9Left, topItem9Top, topItem9Right;
    public static int topItem9Bottom, topItem9LabelX, topItem9LabelY, topItem9ValueX, topItem9ValueY, mapAreaX;
    public static int mapAreaY, mapAreaWidth, mapAreaHeight, newGameDlgX, newGameDlgY, newGameDlgRight;
    public static int newGameDlgBottom, newGameDlgTitleX, newGameDlgTitleY, newGameDlgTitleSize, newGameDlgLine1X;
    public static int newGameDlgLine1Y, newGameDlgLine2X, newGameDlgLine2Y, newGameDlgTextSize, newGameDlgLeftBtnX;
    public static int newGameDlgLeftBtnY, newGameDlgRightBtnX, newGameDlgRightBtnY, loadDlgX, loadDlgY, loadDlgRight;
    public static int loadDlgBottom, loadDlgTitleX, loadDlgTitleY, loadDlgTitleSize, loadDlgLine1X, loadDlgLine1Y;
    public static int loadDlgLine2X, loadDlgLine2Y, loadDlgTextSize, loadDlgLeftBtnX, loadDlgLeftBtnY, loadDlgRightBtnX;
    public static int loadDlgRightBtnY, overwriteDlgX, overwriteDlgY, overwriteDlgRight, overwriteDlgBottom;
    public static int overwriteDlgTitleX, overwriteDlgTitleY, overwriteDlgTitleSize, overwriteDlgLine1X;
    public static int overwriteDlgLine1Y, overwriteDlgLine2X, overwriteDlgLine2Y, overwriteDlgTextSize;
    public static int overwriteDlgLeftBtnX, overwriteDlgLeftBtnY, overwriteDlgRightBtnX, overwriteDlgRightBtnY;
    public static int startMissionDlgX, startMissionDlgY, startMissionDlgRight, startMissionDlgBottom;
    public static int startMissionDlgTitleX, startMissionDlgTitleY, startMissionDlgTitleSize, startMissionDlgLine1X;
    public static int startMissionDlgLine1Y, startMissionDlgLine2X, startMissionDlgLine2Y, startMissionDlgTextSize;
    public static int startMissionDlgLeftBtnX, startMissionDlgLeftBtnY, startMissionDlgRightBtnX;
    public static int startMissionDlgRightBtnY, deleteGameDlgX, deleteGameDlgY, deleteGameDlgRight, deleteGameDlgBottom;
    public static int deleteGameDlgTitleX, deleteGameDlgTitleY, deleteGameDlgTitleSize, deleteGameDlgLine1X;
    public static int deleteGameDlgLine1Y, deleteGameDlgLine2X, deleteGameDlgLine2Y, deleteGameDlgTextSize;
    public static int deleteGameDlgLeftBtnX, deleteGameDlgLeftBtnY, deleteGameDlgRightBtnX, deleteGameDlgRightBtnY;
    public static int deleteMissionDlgX, deleteMissionDlgY, deleteMissionDlgRight, deleteMissionDlgBottom;
    public static int deleteMissionDlgTitleX, deleteMissionDlgTitleY, deleteMissionDlgTitleSize, deleteMissionDlgLine1X;
    public static int deleteMissionDlgLine1Y, deleteMissionDlgLine2X, deleteMissionDlgLine2Y, deleteMissionDlgTextSize;
    public static int deleteMissionDlgLeftBtnX, deleteMissionDlgLeftBtnY, deleteMissionDlgRightBtnX;
    public static int deleteMissionDlgRightBtnY, terrainDlgX, terrainDlgY, terrainDlgRight, terrainDlgBottom;
    public static int terrainDlgTitleX, terrainDlgTitleY, terrainDlgTitleSize, terrainDlgLine1X, terrainDlgLine1Y;
    public static int terrainDlgLine2X, terrainDlgLine2Y, terrainDlgTextSize, terrainDlgLeftBtnX, terrainDlgLeftBtnY;
    public static int terrainDlgRightBtnX, terrainDlgRightBtnY, waitPanelX, waitPanelY, waitPanelRight, waitPanelBottom;
    public static int waitPanelTitleX, waitPanelTitleY, waitPanelTitleSize, waitPanelTextX, waitPanelTextY;
    public static int waitPanelTextSize, waitPanelProgressX, waitPanelProgressY, waitPanelProgressRight;
    public static int waitPanelProgressBottom, dialogSpeedX, dialogSpeedY, dialogSpeedRight, dialogSpeedBottom;
    public static int dialogSpeedHeaderX, dialogSpeedHeaderY, dialogSpeedDIX, dialogSpeedDIY, dialogSpeedDDX;
    public static int dialogSpeedDDY, dialogSpeedUIX, dialogSpeedUIY, dialogSpeedUDX, dialogSpeedUDY, dialogSpeed100FX;
    public static int dialogSpeed100FY, dialogSpeedStopX, dialogSpeedStopY, dialogSpeed100RX, dialogSpeed100RY;
    public static int dialogSpeedOkX, dialogSpeedOkY, dialogSpeedTitleX, dialogSpeedTitleY, dialogSpeedValueX;
    public static int dialogSpeedValueY, dialogSpeedValueRight, dialogSpeedValueBottom, dialogSpeedDigit1X;
    public static int dialogSpeedDigit1Y, dialogSpeedDigit2X, dialogSpeedDigit2Y, dialogSpeedDigit3X;
    public static int dialogSpeedDigit3Y, dialogCourseX, dialogCourseY, dialogCourseRight, dialogCourseBottom;
    public static int dialogCourseHeaderX, dialogCourseHeaderY, dialogCourseCIX, dialogCourseCIY, dialogCourseCDX;
    public static int dialogCourseCDY, dialogCourseDIX, dialogCourseDIY, dialogCourseDDX, dialogCourseDDY;
    public static int dialogCourseUIX, dialogCourseUIY, dialogCourseUDX, dialogCourseUDY, dialogCourseOkX;
    public static int dialogCourseOkY, dialogCourseNorthX, dialogCourseNorthY, dialogCourseSouthX, dialogCourseSouthY;
    public static int dialogCourseWestX, dialogCourseWestY, dialogCourseEastX, dialogCourseEastY, dialogCourseCenterX;
    public static int dialogCourseCenterY, dialogCourseRadius, dialogCourseArrowSize, dialogCourseTitleX;
    public static int dialogCourseTitleY, dialogCourseValueX, dialogCourseValueY, dialogCourseValueRight;
    public static int dialogCourseValueBottom, dialogCourseDigit1X, dialogCourseDigit1Y, dialogCourseDigit2X;
    public static int dialogCourseDigit2Y, dialogCourseDigit3X, dialogCourseDigit3Y, dialogDepthX, dialogDepthY;
    public static int dialogDepthRight, dialogDepthBottom, dialogDepthHeaderX, dialogDepthHeaderY, dialogDepthCIX;
    public static int dialogDepthCIY, dialogDepthCDX, dialogDepthCDY, dialogDepthDIX, dialogDepthDIY, dialogDepthDDX;
    public static int dialogDepthDDY, dialogDepthUIX, dialogDepthUIY, dialogDepthUDX, dialogDepthUDY;
    public static int dialogDepthSurfaceX, dialogDepthSurfaceY, dialogDepthPeriscX, dialogDepthPeriscY, dialogDepthMaxX;
    public static int dialogDepthMaxY, dialogDepthOkX, dialogDepthOkY, dialogDepthTitleX, dialogDepthTitleY;
    public static int dialogDepthValueX, dialogDepthValueY, dialogDepthValueRight, dialogDepthValueBottom;
    public static int dialogDepthDigit1X, dialogDepthDigit1Y, dialogDepthDigit2X, dialogDepthDigit2Y;
    public static int dialogDepthDigit3X, dialogDepthDigit3Y, periscopeX, periscopeY, periscopeRight, periscopeBottom;
    public static int periscopeLabelX, periscopeLabelY, periscopeLabelSize, btnPageUpX, btnPageUpY, btnPageDownX;
    public static int btnPageDownY, weaponPanelX, weaponPanelY, weaponPanelRight, weaponPanelBottom;
    public static int weaponPanelDividerY, btnTorpedoLaunch1X, btnTorpedoLaunch1Y, btnTorpedoLaunch2X;
    public static int btnTorpedoLaunch2Y, btnTorpedoLaunch3X, btnTorpedoLaunch3Y, btnTorpedoLaunch4X;
    public static int btnTorpedoLaunch4Y, btnTorpedoLaunchRX, btnTorpedoLaunchRY, btnCannonShipX, btnCannonShipY;
    public static int btnCannonShipLabelX, btnCannonShipLabelY, btnCannonAAX, btnCannonAAY, btnCannonAALabelX;
    public static int btnCannonAALabelY, cannonLabelSize, courseOffsetLabelX, courseOffsetLabelY, courseOffsetLabelSize;
    public static int courseOffsetBoxX, courseOffsetBoxY, courseOffsetBoxRight, courseOffsetBoxBottom;
    public static int courseOffsetTextX, courseOffsetTextY, courseOffsetTextSize, btnAlt1X, btnAlt1Y, btnAlt3X;
    public static int btnAlt3Y, btnAlt4X, btnAlt4Y, btnAlt2X, btnAlt2Y, leftPanelLeft, leftPanelTop, leftPanelRight;
    public static int leftPanelBottom, leftPanelSplitY, rightTopPanelLeft, rightTopPanelTop, rightTopPanelRight;
    public static int rightTopPanelBottom, rightTopPanelSplitY, rightBottomPanelLeft, rightBottomPanelTop;
    public static int rightBottomPanelRight, rightBottomPanelBottom, rightBottomPanelSplitY, radioTitleX, radioTitleY;
    public static int radioTitleSize, radioCallLabelX, radioCallLabelY, radioTextSize, btnRadioTransportX;
    public static int btnRadioTransportY, radioStatusLabelX, radioStatusLabelY, radioStatusLabelSize, radioStatusX;
    public static int radioStatusY, radioStatusSize, radioReplaceLabelX, radioReplaceLabelY, radioReplaceLabelSize;
    public static int btnReplaceTTX, btnReplaceTTY, optionsTitleX, optionsTitleY, optionsTitleSize, optionsTabX;
    public static int optionsTabY, selectedOptionsTab, optionsNextX, optionsNextY, optionsPrevX, optionsPrevY;
    public static int optPauseNewUnitX, optPauseNewUnitY, optPauseNewUnitTextX, optPauseNewUnitTextY;
    public static int optPauseNewUnitTextSize, optTimeAccNewUnitX, optTimeAccNewUnitY, optTimeAccNewUnitTextX;
    public static int optTimeAccNewUnitTextY, optTimeAccNewUnitTextSize, optPauseTransportX, optPauseTransportY;
    public static int optPauseTransportTextX, optPauseTransportTextY, optPauseTransportTextSize, optPauseHitX;
    public static int optPauseHitY, optPauseHitTextX, optPauseHitTextY, optPauseHitTextSize, optAllRangesX;
    public static int optAllRangesY, optAllRangesTextX, optAllRangesTextY, optAllRangesTextSize, optMyRangesX;
    public static int optMyRangesY, optMyRangesTextX, optMyRangesTextY, optMyRangesTextSize, optDarkMapX, optDarkMapY;
    public static int optDarkMapTextX, optDarkMapTextY, optDarkMapTextSize, optFontSizeBtnX, optFontSizeBtnY;
    public static int optFontSizeX, optFontSizeY, optFontSizeTextX, optFontSizeTextY, optFontSizeTextSize;
    public static int optFontSizeSampleX, optFontSizeSampleY, optAutoReloadX, optAutoReloadY, optAutoReloadTextX;
    public static int optAutoReloadTextY, optAutoReloadTextSize, optTransportNearX, optTransportNearY;
    public static int optTransportNearTextX, optTransportNearTextY, optTransportNearTextSize, optSoundsX, optSoundsY;
    public static int optSoundsTextX, optSoundsTextY, optSoundsTextSize, optHiResTerrainX, optHiResTerrainY;
    public static int optHiResTerrainTextX, optHiResTerrainTextY, optHiResTerrainTextSize, optDarkInfoPanelX;
    public static int optDarkInfoPanelY, optDarkInfoPanelTextX, optDarkInfoPanelTextY, optDarkInfoPanelTextSize;
    public static int optRealSensorRangesX, optRealSensorRangesY, optRealSensorRangesTextX, optRealSensorRangesTextY;
    public static int optRealSensorRangesTextSize, optRealSensorAccuracyX, optRealSensorAccuracyY;
    public static int optRealSensorAccuracyTextX, optRealSensorAccuracyTextY, optRealSensorAccuracyTextSize;
    public static int optRealReloadTimeX, optRealReloadTimeY, optRealReloadTimeTextX, optRealReloadTimeTextY;
    public static int optRealReloadTimeTextSize, optRealTurningX, optRealTurningY, optRealTurningTextX;
    public static int optRealTurningTextY, optRealTurningTextSize, optRealUnitSpeedX, optRealUnitSpeedY;
    public static int optRealUnitSpeedTextX, optRealUnitSpeedTextY, optRealUnitSpeedTextSize, optRealDiveSpeedX;
    public static int optRealDiveSpeedY, optRealDiveSpeedTextX, optRealDiveSpeedTextY, optRealDiveSpeedTextSize;
    public static int optSonarX, optSonarY, optSonarTextX, optSonarTextY, optSonarTextSize, optHydrophonesX;
    public static int optHydrophonesY, optHydrophonesTextX, optHydrophonesTextY, optHydrophonesTextSize, optRadarX;
    public static int optRadarY, optRadarTextX, optRadarTextY, optRadarTextSize, optRadioX, optRadioY, optRadioTextX;
    public static int optRadioTextY, optRadioTextSize, helpTitleX, helpTitleY, helpTitleSize, helpWebsiteX;
    public static int helpWebsiteY, helpWebsiteTextX, helpWebsiteTextY, helpWebsiteTextSize, helpPlayDemoX;
    public static int helpPlayDemoY, helpPlayDemoTextX, helpPlayDemoTextY, helpPlayDemoTextSize, helpFacebookX;
    public static int helpFacebookY, helpFacebookTextX, helpFacebookTextY, helpFacebookTextSize, helpTwitterX;
    public static int helpTwitterY, helpTwitterTextX, helpTwitterTextY, helpTwitterTextSize, helpYouTubeX, helpYouTubeY;
    public static int helpYouTubeTextX, helpYouTubeTextY, helpYouTubeTextSize, helpPlayFullX, helpPlayFullY;
    public static int helpPlayFullTextX, helpPlayFullTextY, helpPlayFullTextSize, helpGooglePlusX, helpGooglePlusY;
    public static int helpGooglePlusTextX, helpGooglePlusTextY, helpGooglePlusTextSize, logTitleX, logTitleY;
    public static int logTitleSize, logTopY, logBottomY, bottomBtn1X, bottomBtn1Y, bottomBtn2X, bottomBtn2Y;
    public static int bottomBtn3X, bottomBtn3Y, bottomBtn4X, bottomBtn4Y, bottomBtn5X, bottomBtn5Y, bottomBtn6X;
    public static int bottomBtn6Y, bottomBtn7X, bottomBtn7Y, periscopeLoweredX, periscopeLoweredY, periscopeLoweredSize;
    public static int notAtSurface1X, notAtSurface1Y, notAtSurface1Size, notAtSurface2X, notAtSurface2Y;
    public static int notAtSurface2Size, cornerBtn1X, cornerBtn1Y, cornerBtn2X, cornerBtn2Y, cornerBtn3X, cornerBtn3Y;
    public static int unitSymbolSize, unitSymbolSmallSize, markerSize, markerSmallSize, lineWidth1, lineWidth2;
    public static int lineWidth3, distanceMark50, distanceMark100, distanceMark200, distanceMark300, distanceMark400;
    public static int iconSize, iconLargeSize, mapLegendX, mapLegendY, mapLegendWidth, mapLegendSize, mapScaleX;
    public static int mapScaleY, popup1X, popup1Y, popup2X, popup2Y, popup3X, popup3Y, popupTextSize, smallGap;
    public static int largeGap, panelColumnAX, panelColumnBX, panelColumnCX, logMarginX, logBottom, logLineGap;
    public static int logLineSpacing, logTextSize, logSmallTextSize, logTextSizeBase, logLinesBase, infoPanelTextSize;
    public static int infoPanelFontSize;
    public static boolean largeTextures;
    public static float viewOffsetX, viewOffsetY;
    public static String btnGameNewLabel, btnGameNewLabel2, btnMissionNewLabel, btnMissionNewLabel2, btnGameLoadLabel;
    public static String btnGameLoadLabel2, btnGameSaveAsLabel, btnGameSaveAsLabel2, btnGameExitLabel, btnGameExitLabel2;
    public static String savingText, loadingText, saveFileTitle, saveFileNumLabel, saveFileNumValue, saveFileNameLabel;
    public static String saveFileDateLabel, saveGameDateLabel, saveGameTypeLabel, saveDescLabel, btnSaveLabel;
    public static String btnOverwriteLabel, btnSaveDeleteLabel, btnSaveBackLabel, loadFileTitle, loadFileNumLabel;
    public static String loadFileNumValue, loadFileNameLabel, loadFileDateLabel, loadGameDateLabel, loadGameTypeLabel;
    public static String loadDescLabel, btnLoadLabel, btnLoadDeleteLabel, btnLoadBackLabel, missionTitle;
    public static String missionNumLabel, missionNumValue, missionNameLabel, missionFileDateLabel, missionGameDateLabel;
    public static String missionDescLabel, btnMissionStartLabel, btnMissionDeleteLabel, btnMissionBackLabel, titleText;
    public static String newGameDlgTitle, newGameDlgLine1, newGameDlgLine2, loadDlgTitle, loadDlgLine1, loadDlgLine2;
    public static String overwriteDlgTitle, overwriteDlgLine1, overwriteDlgLine2, startMissionDlgTitle;
    public static String startMissionDlgLine1, startMissionDlgLine2, deleteGameDlgTitle, deleteGameDlgLine1;
    public static String deleteGameDlgLine2, deleteMissionDlgTitle, deleteMissionDlgLine1, deleteMissionDlgLine2;
    public static String terrainDlgTitle, terrainDlgLine1, terrainDlgLine2, waitPanelTitle, waitPanelText;
    public static String dialogSpeedTitle, dialogCourseTitle, dialogDepthTitle, periscopeLabel, courseOffsetLabel;
    public static String radioTitle, radioCallLabel, radioStatusLabel, radioStatusUnknown, radioStatusIdle;
    public static String radioStatusIncoming, radioStatusWaiting, radioStatusLinked, radioReplaceLabel, optionsTitle;
    public static String optPauseNewUnitText, optTimeAccNewUnitText, optPauseTransportText, optPauseHitText;
    public static String optAllRangesText, optMyRangesText, optDarkMapText, optFontSizeText, optFontSizeSample;
    public static String optAutoReloadText, optTransportNearText, optSoundsText, optHiResTerrainText;
    public static String optDarkInfoPanelText, optRealSensorRangesText, optRealSensorAccuracyText;
    public static String optRealReloadTimeText, optRealTurningText, optRealUnitSpeedText, optRealDiveSpeedText;
    public static String optSonarText, optHydrophonesText, optRadarText, optRadioText, helpTitle, helpWebsiteText;
    public static String helpPlayDemoText, helpFacebookText, helpTwitterText, helpYouTubeText, helpPlayFullText;
    public static String helpGooglePlusText, logTitle, periscopeLoweredText, notAtSurface1Text, notAtSurface2Text;
    public static int[] tubeBoxTop = new int[5], tubeBoxLeft = new int[5], tubeBoxRight = new int[5];
    public static int[] tubeBoxBottom = new int[5], tubeLabelX = new int[5], tubeLabelY = new int[5];
    public static int[] tubeStatusX = new int[5], tubeStatusY = new int[5], tubeIconX = new int[5];
    public static int[] tubeIconY = new int[5];
    public static String[] tubeLabels = new String[5];
    public static int[] reserveBoxTop = new int[9], reserveBoxLeft = new int[9], reserveBoxRight = new int[9];
    public static int[] reserveBoxBottom = new int[9], reserveIconX = new int[9], reserveIconY = new int[9];
    public static int[] reserveStatusX = new int[9], reserveStatusY = new int[9];
    public static String[] reserveLabels = new String[9];
    public static int[] extReserveX = new int[2], extReserveY = new int[2];
    public static String[] optionsTabNames = new String[7];

    /**
     * Tag for every line logMessage writes to the Android log.
     */
    private static final String TAG = "U-Boat Simulator";
    /**
     * Bound to the main looper, so the ticks, the toasts of sendTextMessage and gameTick itself
     * all run on the UI thread.
     */
    private static Handler mainHandler;
    private ScaleGestureDetector scaleDetector;
    /**
     * Remembers across onPause whether the loop was running, so that onResume restarts it only in
     * that case.
     */
    private boolean resumeLoop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate must come first. appContext and mainHandler are set next because the
        // helpers below, and anything they call, use them.
        super.onCreate(savedInstanceState);
        appContext = this;
        mainHandler = new Handler(Looper.getMainLooper());
        gameLoopRunning = false;

        // storage folders and the bundled missions
        appStorage = new SaveManager();
        appStorage.baseDir = getFilesDir();
        appStorage.saveDir = new File(appStorage.baseDir, "Saves");
        appStorage.textDir = new File(appStorage.baseDir, "Missions");
        appStorage.saveDir.mkdirs();
        appStorage.textDir.mkdirs();
        appStorage.logFile = new File(appStorage.baseDir, "Log.txt");
        appStorage.logReady = true;
        // Runs after the Missions folder exists, because the copies go into textDir.
        appStorage.copyMissionsFromAssets();

        // layout of the screens, scaled from the 1280x720 grid to this screen
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        screen = new Screen();
        screen.width = metrics.widthPixels;
        screen.height = metrics.heightPixels;
        // The scales are grid units per device pixel. For a 1920x1080 screen both are 0.667. For
        // 2400x1080, scaleX is 0.533 and scaleY is 0.667, and scaleUniform takes the larger,
        // 0.667.
        screen.scaleX = 1280.0f / screen.width;
        screen.scaleY = 720.0f / screen.height;
        screen.scaleUniform = Math.max(screen.scaleX, screen.scaleY);
        mapView = new MapView();
        // The screen fields are filled in before these two calls, and the defaults are set before
        // they are scaled to this screen.
        LayoutDefaults.initLayout();
        LayoutDefaults.scaleLayoutToScreen();

        UnitCatalog.initUnits();
        saveList = new SaveList();
        missionParser = new MissionParser();
        gameSaver = new SaveGameCodec();
        effectSystem = new EffectSystem();
        eventLog = new MessageBuilder();
        clock = new GregorianCalendar();
        // Must follow the creation of eventLog, because clearGame clears eventLog.records and
        // would throw a NullPointerException on a null log.
        clearGame();

        terrain = new HeightMap();
        terrain.initialize();
        // The false flag reads the same internal terrain that buildTerrain writes with
        // writeTerrainFile(false). When that read fails, reset starts a fresh map.
        if (!gameSaver.readTerrain(false)) {
            terrain.reset();
        }
        // pending is true when reset has asked for new terrain. buildTerrain fills it and clears
        // the flag before the palette and bitmap are made from the heights.
        if (terrain.pending) buildTerrain();
        terrain.buildPalette();
        terrain.resizeBitmap();

        // Three slots of each buffer kind rotate: writeFrame fills one slot while another may be
        // drawn. A unit record takes 60 bytes plus 32 per part and a 4-byte end mark. When a frame
        // needs more than the 200000 bytes allocated here, put throws BufferOverflowException.
        for (int i = 0; i < 3; i++) {
            viewBuffers[i] = ByteBuffer.allocate(1024);
            unitBuffers[i] = ByteBuffer.allocate(200000);
            fireBuffers[i] = ByteBuffer.allocate(200000);
            depthChargeBuffers[i] = ByteBuffer.allocate(1024);
            torpedoBuffers[i] = ByteBuffer.allocate(1024);
            wakeBuffers[i] = ByteBuffer.allocate(1024);
        }
        // With both indices at 0 and bufferReady false, the renderer has no frame until the first
        // writeFrame.
        readIndex = 0;
        writeIndex = 0;
        bufferReady = false;

        soundManager = new SoundManager(this);
        soundManager.loadSound(7, R.raw.engine_loop);

        glView = new GLSurfaceView(this);
        // GLSurfaceView requires the client version and the config chooser to be set before
        // setRenderer, which starts the render thread.
        glView.setEGLContextClientVersion(2);
        glView.setEGLConfigChooser(new EglConfigChooser());
        renderer = new SceneRenderer();
        glView.setRenderer(renderer);
        setContentView(glView);

        // All touch input goes to this detector, and PinchZoomListener passes the pinch on to
        // onTouchGesture.
        scaleDetector = new ScaleGestureDetector(this, new PinchZoomListener(this));

        // The licence answer arrives later through LicenseCheckHandler. The Retry button of the
        // "not licensed" dialog calls this method again.
        checkLicense();
    }

    // in the background the game waits, its engine sound pauses and the periscope view stops drawing
    @Override
    protected void onPause() {
        super.onPause();
        // The flag is cleared as well as the queued tick removed. A tick that is already running
        // then returns at its first check instead of posting itself again.
        resumeLoop = gameLoopRunning;
        gameLoopRunning = false;
        mainHandler.removeCallbacks(tickRunnable);
        soundManager.updateSound();
        // GLSurfaceView needs onPause and onResume forwarded from the activity to stop and restart
        // its render thread.
        glView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        glView.onResume();
        // startGameLoop returns at once if the loop already runs, so a second resume cannot start
        // a second chain of ticks.
        if (resumeLoop) startGameLoop();
    }

    public final void checkLicense() {
        new LicenseChecker(this).checkAccess(new LicenseCheckHandler(this, (byte) 0));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns whatever the detector reports, so no other touch handling happens in this
        // activity.
        return scaleDetector.onTouchEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only Back is taken over. It opens the exit, rate or cancel dialog and returns true, so
        // the system does not close the activity.
        if (keyCode != KeyEvent.KEYCODE_BACK) return super.onKeyDown(keyCode, event);
        new AlertDialog.Builder(this).setTitle(R.string.app_name).setMessage("Exit the game ?")
                .setPositiveButton("Exit", new ExitOrRateListener(this, true))
                .setNeutralButton("Rate", new ExitOrRateListener(this, false))
                .setNegativeButton("Cancel", new DismissListener(this)).show();
        return true;
    }

    // dialog that sets the description of the selected save
    public final void showTextInput() {
        EditText input = new EditText(this);
        // The field opens with the save's current text. TextInputConfirmListener receives the same
        // EditText and reads the edited value from it.
        input.setText(saveList.getText());
        new AlertDialog.Builder(this).setTitle(saveDescLabel).setView(input)
                .setPositiveButton("OK", new TextInputConfirmListener(this, input))
                .setNegativeButton("Cancel", new DismissListener(this)).show();
    }

    /**
     * Empties the unit and convoy lists and the log and drops both boat references. Counters such
     * as score and the clock are left as they are, so callers that need a new time set it
     * afterward.
     */
    public static void clearGame() {
        allUnits.clear();
        convoys.clear();
        eventLog.records.clear();
        playerBoat = null;
        viifBoat = null;
        convoyIndex = 0;
        currentFlagged = false;
        hudVisible = true;
    }

    // starts the mission selected in the mission list
    public static boolean startMission() {
        clearGame();
        // -1 marks "no hour given". When the mission sets an hour, the clock jumps to that hour at
        // minute 0: hour 22 gives 22:00, with seconds and milliseconds kept. Otherwise the clock
        // keeps its current time.
        missionParser.hour = -1;
        // On failure the game stays cleared and no loop starts.
        if (!missionParser.loadMission()) return false;
        if (missionParser.hour != -1) {
            clock.set(Calendar.HOUR_OF_DAY, missionParser.hour);
            clock.set(Calendar.MINUTE, 0);
        }
        currentFlagged = true;
        startGameLoop();
        return true;
    }

    // isSave: the named save SaveManager.baseName, else the internal SavedGame.dat
    public static boolean saveGame(boolean isSave) {
        // The && short-circuits, so the terrain file is written only after the game itself was
        // saved.
        return gameSaver.saveGame(isSave) && SaveGameCodec.writeTerrainFile(isSave);
    }

    public static boolean loadGame(boolean isSave) {
        clearGame();
        // The steps run in this order and stop at the first false: set up the buffer, read the
        // file, apply the mask, check the checksum, read the header, zones and terrain.
        boolean ok = gameSaver.byteBufferInit(false) && gameSaver.readFromFile(isSave) && gameSaver.applyXorMask(false)
                && gameSaver.readComputeChecksum() && gameSaver.readHeader() && gameSaver.readZones()
                && gameSaver.readTerrain(isSave);
        // The buffer is released whether or not loading succeeded.
        gameSaver.buffer = null;
        // Both flags are raised even on failure, so the map is drawn again from whatever state the
        // load left.
        isLoadRequested = true;
        refreshMap = true;
        if (ok) {
            currentFlagged = saveList.flagged;
            startGameLoop();
        }
        return ok;
    }

    // writes one frame of the periscope view in the order SceneRenderer.onDrawFrame reads it
    private static void writeFrame() {
        // The frame goes into the slot named by readIndex. clear resets position and limit but
        // leaves old bytes, which the end marks and flip below make unreachable.
        int slot = readIndex;
        ByteBuffer view = viewBuffers[slot].clear(), units = unitBuffers[slot].clear(), fire = fireBuffers[slot].clear();

        // The order and types must match what SceneRenderer.onDrawFrame reads; a change on one
        // side only shifts every later value. This header is 84 bytes, well under the 1024
        // allocated.
        view.putDouble(cameraX).putDouble(cameraZ).putDouble(cameraY).putDouble(cameraHeading).putDouble(cameraPitch);
        // the sun's angle: 0 at midnight under the sea, 90 at six on the east horizon, 180 at noon
        view.putFloat((float) cameraHeading).putFloat((float) cameraPitch)
                .putFloat((clock.get(Calendar.HOUR_OF_DAY) * 60 + clock.get(Calendar.MINUTE)) / 4.0f);
        // Needs a non-null playerBoat, which gameTick checks before calling.
        view.putDouble(playerBoat.posX).putDouble(playerBoat.posY).putFloat(playerBoat.depth);
        view.putFloat(playerBoat.heading).putDouble(Math.toRadians(playerBoat.heading));

        // Each unit other than the player's boat becomes a record that starts with 1. Its parts
        // follow, each also starting with 1, and a 0 ends the part list.
        for (ShipUnit unit : allUnits) {
            if (unit == playerBoat) continue;
            units.putInt(1).putInt(unit.unitKind).putInt(unit.mode).putInt(unit.selected ? 1 : 0);
            units.putDouble(unit.posX).putDouble(unit.posY).putFloat(unit.depth).putFloat(unit.heading).putFloat(unit.rollAngle);
            // The flag is 1 when depth is above zero. The two zero floats keep the record at the
            // length the reader expects.
            units.putInt(unit.depth > 0.0f ? 1 : 0).putFloat(unit.rudderAngle).putFloat(0.0f).putFloat(0.0f);
            for (int i = 0; i < unit.type.partCount; i++) {
                units.putInt(1).putInt(unit.type.partStates[i]).putInt(unit.type.partTypes[i]);
                units.putFloat(unit.type.partOffsetX[i]).putFloat(unit.type.partOffsetY[i]).putFloat(unit.type.partOffsetZ[i]);
                units.putInt(unit.type.partBufferIds[i]).putInt(unit.type.partVertexCounts[i]);
            }
            units.putInt(0);

            // Units without fires add nothing to the fire buffer. A burning unit adds its
            // position, heading and distance from the player, then one 1-prefixed record per
            // FireEffect, then 0.
            if (unit.fires.isEmpty()) continue;
            fire.putInt(1).putDouble(unit.posX).putDouble(unit.posY).putFloat(unit.depth).putFloat(unit.heading);
            fire.putDouble(distance(playerBoat.posX, playerBoat.posY, unit.posX, unit.posY));
            for (FireEffect effect : unit.fires) {
                fire.putInt(1).putFloat(effect.age).putFloat(0.0f).putFloat(effect.spreadOffset).putFloat(effect.level);
            }
            fire.putInt(0);
        }
        // The final 0 after the last unit ends each list, so an empty allUnits gives a buffer
        // holding only 0.
        units.putInt(0);
        fire.putInt(0);
        // depth charges, torpedo explosions and wakes: none are made yet
        depthChargeBuffers[slot].clear().putInt(0);
        torpedoBuffers[slot].clear().putInt(0);
        wakeBuffers[slot].clear().putInt(0);
        // flip sets each limit to the bytes written and the position to 0, so a reader gets
        // exactly this frame's data.
        for (ByteBuffer[] set : new ByteBuffer[][] {viewBuffers, unitBuffers, fireBuffers, depthChargeBuffers, torpedoBuffers, wakeBuffers}) {
            set[slot].flip();
        }

        // These writes come after the flips. Because the fields are volatile, a thread that sees
        // bufferReady true also sees the finished buffers. The slot just filled becomes writeIndex
        // and readIndex advances: slot 2 gives writeIndex 2 and readIndex 0.
        writeIndex = slot;
        readIndex = (slot + 1) % 3;
        bufferReady = true;
    }

    // builds the new terrain that HeightMap.reset flagged: sea beds of different depths, banks and islands
    public static void buildTerrain() {
        // Heights run from lowestHeight up to deepWater - 1, because nextInt excludes its bound.
        // deepWater must exceed lowestHeight, or nextInt throws IllegalArgumentException.
        for (int i = 0; i < terrain.valleyCount; i++) {
            terrain.addRandomBumps(randomMapPoint(terrain.valleySpread), randomMapPoint(terrain.valleySpread),
                    (byte) (terrain.lowestHeight + rng.nextInt(terrain.deepWater - terrain.lowestHeight)));
        }
        // The banks and islands take heights from shallowWater up to highHill - 1, with the same
        // need for highHill to exceed shallowWater.
        for (int i = 0; i < terrain.peakCount; i++) {
            terrain.addRandomBumps(randomMapPoint(terrain.peakSpread), randomMapPoint(terrain.peakSpread),
                    (byte) (terrain.shallowWater + rng.nextInt(terrain.highHill - terrain.shallowWater)));
        }
        // Both flags are cleared before saving, so the file holds finished terrain. The next start
        // reads it back through readTerrain(false) instead of building new terrain.
        terrain.regenerating = false;
        terrain.pending = false;
        SaveGameCodec.writeTerrainFile(false);
        isLoadRequested = true;
        refreshMap = true;
    }

    // a map coordinate at least spread away from the border
    private static int randomMapPoint(int spread) {
        // The result lies from -(maxX - spread) to maxX - spread inclusive. With maxX 100 and
        // spread 20, nextInt(161) - 80 gives -80 to 80. spread may not exceed maxX, or the bound
        // turns negative and nextInt throws.
        return rng.nextInt(2 * (terrain.maxX - spread) + 1) - (terrain.maxX - spread);
    }

    /**
     * Re-posts itself after each tick, so the loop is one chain of delayed messages on
     * mainHandler. With frameTime 0.05 the delay is 50 ms.
     */
    private static final Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            // The first check ends the chain after gameLoopRunning turns false, even when a post
            // was already queued.
            if (!gameLoopRunning) return;
            gameTick();
            mainHandler.postDelayed(this, Math.round(screen.frameTime * 1000.0f));
        }
    };

    public static void startGameLoop() {
        // The guard keeps a second call from starting a parallel chain, which would run ticks
        // twice as fast.
        if (gameLoopRunning) return;
        gameLoopRunning = true;
        hasMission = true;
        mainHandler.postDelayed(tickRunnable, Math.round(screen.frameTime * 1000.0f));
    }

    // one step of the game, screen.frameTime seconds long
    public static void gameTick() {
        // The clock moves by exactly one tick, rounded to whole milliseconds.
        clock.add(Calendar.MILLISECOND, Math.round(screen.frameTime * 1000.0f));

        for (Formation convoy : convoys) {
            // A new course takes effect at the start of the next tick, before the convoy moves.
            if (convoy.courseChanged) {
                convoy.course = convoy.newCourse;
                convoy.courseChanged = false;
            }
            // Speed is per hour and frameTime is in seconds. At speed 10 and frameTime 0.05, the
            // convoy moves 10 * 0.05 / 3600, about 0.000139, in this tick.
            double miles = convoy.speed * screen.frameTime / 3600.0;
            convoy.originX = projectPosition(true, convoy.originX, convoy.course, 0.0, miles);
            convoy.originY = projectPosition(false, convoy.originY, convoy.course, 0.0, miles);
            convoy.projectSlots();
            // a ship with a target turns its convoy away, at most once in ten minutes
            for (ConvoyUnit slot : convoy.slots) {
                // Ships without targets are skipped, and so is every ship while no more than
                // 600000 ms (ten minutes) have passed since convoy.courseChangeTime. Only the
                // first target counts.
                if (slot.ship.targets.isEmpty() || clock.getTimeInMillis() - convoy.courseChangeTime <= 600000) continue;
                Target target = slot.ship.targets.get(0);
                // A target id outside allUnits gives null here, so a target that is no longer in
                // the list is ignored.
                if (findVesselById(target.unitId) != null) UnitNavigator.setCourseTowardsTarget(slot.ship, target);
            }
        }

        for (ShipUnit unit : allUnits) {
            // Mode 0 is the player's boat, which keeps the orders it was given. Every other unit
            // works out its speed and course and may turn away.
            if (unit.mode != 0) {
                UnitNavigator.updateStandardSpeedCourse(unit);
                UnitNavigator.findEvasiveCourse(unit);
            }
            if (unit.depth > 0.0f) {
                // For a unit below the surface, setDepthLimit may raise the limit, but the ordered
                // depth is kept whenever it is shallower. An order of 50 against a computed 80
                // stays 50, while a computed 30 replaces 50.
                int ordered = unit.depthLimit;
                UnitNavigator.setDepthLimit(unit);
                if (unit.depthLimit > ordered) unit.depthLimit = ordered;
            }
            // Speed, heading and depth take their ordered values at once, with no acceleration or
            // turn rate.
            unit.speed = unit.targetSpeed;
            unit.heading = unit.desiredCourse;
            unit.depth = unit.depthLimit;
            double miles = unit.speed * screen.frameTime / 3600.0;
            unit.posX = projectPosition(true, unit.posX, unit.heading, 0.0, miles);
            unit.posY = projectPosition(false, unit.posY, unit.heading, 0.0, miles);
        }

        // visibility: ramps through the dawn (6) and dusk (18) hours, full by day, least by night
        int hour = clock.get(Calendar.HOUR_OF_DAY);
        // Exactly one of the four flags is true for each hour: the first at 6, the second at 18,
        // daytime from 7 to 17 and the last from 19 through 5.
        isCommsDown = hour == 6;
        isAlarmActive = hour == 18;
        isDayTime = hour > 6 && hour < 18;
        isClockRunning = hour > 18 || hour < 6;
        // Passes the second within the current hour, 0 to 3599.
        UnitCatalog.animate(clock.get(Calendar.MINUTE) * 60 + clock.get(Calendar.SECOND));

        if (playerBoat != null) soundManager.updateSound();
        if (currentPhase == ScreenState.periscope && playerBoat != null) writeFrame();
        if (refreshMap) {
            // The flag is cleared before rendering, so a request raised while the bitmap is drawn
            // is handled on the next tick.
            refreshMap = false;
            terrain.renderBitmap();
        }
    }

    public static void logMessage(boolean important, String level, String text) {
        // A level of "e" logs as ERROR when important is true and as WARN otherwise. Any other
        // level, null included, logs as INFO.
        Log.println("e".equals(level) ? (important ? Log.ERROR : Log.WARN) : Log.INFO, TAG, text);
    }

    // shows a text to the player
    public static void sendTextMessage(final String text) {
        logMessage(false, "i", text);
        // The toast is posted to the main looper, so this method can be called from any thread.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(appContext, text, Toast.LENGTH_LONG).show();
            }
        });
    }

    public static void postOnMainThread(final MainActivity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Runs on the UI thread, because view calls from other threads are not allowed.
                activity.setProgressBarIndeterminateVisibility(false);
            }
        });
    }

    // the "not licensed" dialog
    public static void postActivityUpdate(final MainActivity activity, final boolean retry) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The dialog cannot be cancelled, so the player has to choose Buy, Exit or, when
                // offered, Retry.
                AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(R.string.dont_allow)
                        .setMessage("Please buy the game on Google Play.").setCancelable(false)
                        .setPositiveButton("Buy", new ExitOrRateListener(activity, false))
                        .setNegativeButton("Exit", new ExitOrRateListener(activity, true));
                // Retry appears only when retry is true, and it starts a new licence check.
                if (retry) builder.setNeutralButton("Retry", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.checkLicense();
                    }
                });
                builder.show();
            }
        });
    }

    // records the licence answer
    public static void setPaused(boolean allowed) {
        licensed = allowed;
    }

    // saves the running game and closes the activity
    public static void runDataFlush() {
        // The loop flag is cleared first, so a queued tick returns without moving the game while
        // the save runs. The save goes to the internal file, not a named save.
        gameLoopRunning = false;
        gameSaver.saveGame(false);
        soundManager.stopSound();
        ((Activity) appContext).finish();
    }

    // pinch zoom of the map around its centre
    public static void onTouchGesture(MainActivity activity, TouchGesture gesture, float x, float y) {
        // x is the pinch factor. Other gestures and factors of zero or less are ignored, which
        // also keeps the division below from dividing by zero.
        if (gesture != TouchGesture.scale || x <= 0.0f) return;
        // The centre is taken before zoom changes, so the view stays centred on the same map
        // point.
        float centerX = (mapView.minX + mapView.maxX) / 2.0f, centerY = (mapView.minY + mapView.maxY) / 2.0f;
        // Spreading the fingers gives x above 1 and shrinks the shown span. With minX 0, maxX 100,
        // width 100 and zoom 1, x = 2 gives zoom 0.5, span 50, minX 25 and maxX 75.
        mapView.zoom /= x;
        mapView.invZoom = 1.0f / mapView.zoom;
        mapView.maxX = centerX + mapView.zoom * mapView.width / 2.0f;
        mapView.minX = centerX - mapView.zoom * mapView.width / 2.0f;
        mapView.maxY = centerY + mapView.zoom * mapView.height / 2.0f;
        mapView.minY = centerY - mapView.zoom * mapView.height / 2.0f;
        refreshMap = true;
    }

    public static double distance(double x1, double y1, double x2, double y2) {
        return Math.hypot(x2 - x1, y2 - y1);
    }

    // bearing from (x1, y1) to (x2, y2) in degrees, 0 = -Y, 90 = +X
    public static double bearingDegrees(double x1, double y1, double x2, double y2) {
        // atan2(dx, -dy) puts 0 toward -Y and 90 toward +X. A target at (1, 0) from (0, 0) gives
        // 90, and one at (-1, 0) gives -90, which becomes 270.
        double b = Math.toDegrees(Math.atan2(x2 - x1, y1 - y2));
        return b < 0.0 ? b + 360.0 : b;
    }

    // one coordinate of the point at distance d from origin, at the bearing course + bearing
    public static double projectPosition(boolean isX, double origin, double course, double bearing, double d) {
        double a = Math.toRadians(course + bearing);
        // This matches bearingDegrees: course 90 adds d to x, and course 0 subtracts d from y.
        return isX ? origin + d * Math.sin(a) : origin - d * Math.cos(a);
    }

    // a - b in degrees, from -180 to 180
    public static float angleDelta(float a, float b) {
        // Java's % keeps the sign of a - b, so the two checks bring the result into the range
        // above -180 and up to 180. With a = 10 and b = 350 the result is -340, which becomes 20.
        // A difference of -180 becomes 180.
        float d = (a - b) % 360.0f;
        if (d > 180.0f) d -= 360.0f;
        if (d <= -180.0f) d += 360.0f;
        return d;
    }

    public static float bearingTo(ShipUnit unit, double x, double y) {
        return (float) bearingDegrees(unit.posX, unit.posY, x, y);
    }

    // bearing of (x, y) from the unit's bow, from -180 to 180
    public static float relativeBearing(ShipUnit unit, double x, double y) {
        // A point dead ahead gives 0, one to starboard gives a positive value, and one to port a
        // negative value.
        return angleDelta(bearingTo(unit, x, y), unit.heading);
    }

    public static float boatDistance(Formation convoy, ShipUnit unit) {
        return (float) distance(convoy.originX, convoy.originY, unit.posX, unit.posY);
    }

    // the course turned away by 120 degrees
    public static float rotateBy120(float course, float distance) {
        // A course of 300 gives 420 % 360 = 60.
        return (course + 120.0f) % 360.0f;
    }

    // a unit's id is its index in allUnits
    public static ShipUnit findVesselById(int id) {
        // Negative or too-large ids return null instead of throwing.
        return id >= 0 && id < allUnits.size() ? allUnits.get(id) : null;
    }

    // gives a parsed unit what its type fixes; mode 0 marks the player's U-Boat VIIC
    public static void prepareUnit(ShipUnit unit) {
        // unitKind and subtype must lie within UnitCatalog.units, or the lookup throws
        // ArrayIndexOutOfBoundsException.
        unit.type = UnitCatalog.units[unit.unitKind][unit.subtype];
        unit.maxSpeed = unit.type.maxSpeed;
        // Only kind 0 with subtype 0 gets mode 0, the mode that gameTick leaves to the player's
        // orders.
        unit.mode = unit.unitKind == 0 && unit.subtype == 0 ? 0 : 1;
    }

    // completes a unit for play, after a mission or a save gave its values
    public static void finishUnit(ShipUnit unit) {
        // An existing path keeps its earlier segments and only starts a new one at the current
        // position.
        if (unit.trailPath == null) unit.trailPath = new Path();
        unit.trailPath.moveTo((float) unit.posX, (float) unit.posY);
    }

    // one ship per slot of the convoy, at the slot's position with the convoy's course and speed
    public static void spawnFormation(Formation convoy) {
        for (ConvoyUnit slot : convoy.slots) {
            ShipUnit unit = new ShipUnit();
            unit.unitKind = slot.kind;
            unit.subtype = slot.type;
            unit.team = convoy.team;
            unit.posX = slot.projectedX;
            unit.posY = slot.projectedY;
            unit.heading = convoy.course;
            // The int casts drop any fraction. A course of 87.6 gives desiredCourse 87, and since
            // gameTick copies desiredCourse into heading, the ship steers 87 from its first tick.
            unit.desiredCourse = unit.standardCourse = (int) convoy.course;
            unit.speed = convoy.speed;
            // gameTick also copies targetSpeed into speed on every tick, so a convoy speed of 7.9
            // runs as 7.
            unit.targetSpeed = (int) convoy.speed;
            unit.isConvoy = true;
            unit.formation = convoy;
            unit.convoyPosition = slot;
            prepareUnit(unit);
            finishUnit(unit);
            slot.ship = unit;
            // Read before add, so vesselIndex equals the ship's index in allUnits, the id
            // findVesselById expects.
            slot.vesselIndex = allUnits.size();
            allUnits.add(unit);
        }
    }
}
