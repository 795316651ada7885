/*
 * Coordinates plus three flags for validity, change and arrival, all starting false.
 */
package unnamed;

public final class PositionState {
    double latitude = 0.0;
    double longitude = 0.0;
    boolean valid = false;
    boolean changed = false;
    boolean reached = false;
}
