package unnamed;

// Gesture types passed to MainActivity.onTouchGesture().
public enum TouchGesture {
    down,
    move,
    /**
     * Sent by PinchZoomListener with the scale factor and span change.
     */
    scale
}
