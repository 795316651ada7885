package unnamed;

// Identifies which modal dialog is currently active.
public enum GameDialogType {
    newGame,
    loadGame,
    exitGame,
    confirmNewGame,
    confirmLoadGame,
    confirmStartMission,
    confirmSaveAsGame,
    confirmDeleteGame,
    confirmDeleteMission,
    confirmTerrainGame,
    waitTerrainCreation,
    speed,
    course,
    depth,
    timeAcc
}
