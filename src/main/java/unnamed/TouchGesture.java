package unnamed;

// Gesture types passed to MainActivity.addTouchButtonAt().
public enum TouchGesture {
    down,
    move,
    scale
}
