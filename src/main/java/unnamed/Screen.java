package unnamed;

// Size of the screen, its scale against the 1280x720 layout grid and the game tick length.
public final class Screen {
    public int width = 1280, height = 720;
    public float scaleX = 1.0f, scaleY = 1.0f, scaleUniform = 1.0f, frameTime = 0.1f;
}
