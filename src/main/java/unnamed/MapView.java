package unnamed;

// The part of the map shown on screen, in pixels and in map units (nautical miles).
public final class MapView {
    public int left, top, right, bottom, width, height, centerX, centerY, gridStep;
    public float zoom = 1.0f, invZoom = 1.0f, viewWidth, viewHeight, offsetX, offsetY;
    public float minX, maxX, minY, maxY, unitsPerPixel, stepPerPixel;
}
