package unnamed;

// Tracks which full-screen mode is currently active.
public enum ScreenState {
    start,
    wait_load,
    wait_save,
    saveAs,
    loadAs,
    newMission,
    map,
    torpedos,
    radio,
    log,
    options,
    help,
    periscope
}
