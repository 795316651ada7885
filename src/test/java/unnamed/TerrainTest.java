package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;

import it.vascottod.U_BoatSimulator.MainActivity;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TerrainTest {

    private MainActivity activity;
    private HeightMap terrain;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        terrain = MainActivity.terrain;
    }

    @Test
    public void newTerrainIsMadeSavedAndReadBack() {
        assertTrue(new File(MainActivity.appStorage.baseDir, "Terrain.dat").isFile());
        int land = 0, deep = 0, shallow = 0;
        byte[] made = terrain.data.array().clone();
        for (byte b : made) {
            if (b >= 0) land++;
            else if (b < terrain.deepWater) deep++;
            else shallow++;
        }
        assertTrue(land > 0 && deep > 0 && shallow > 0);

        terrain.clearBuffer();
        assertTrue(MainActivity.gameSaver.readTerrain(false));
        assertArrayEquals(made, terrain.data.array());
    }

    @Test
    public void heightIsInterpolatedBetweenGridPoints() {
        terrain.setByte(0, 0, (byte) 10);
        terrain.setByte(1, 0, (byte) 20);
        terrain.setByte(0, 1, (byte) 30);
        terrain.setByte(1, 1, (byte) 40);
        assertEquals(100.0f, terrain.getHeight(0.0f, 0.0f), 1e-3f);
        assertEquals(150.0f, terrain.getHeight(0.5f, 0.0f), 1e-3f);
        assertEquals(250.0f, terrain.getHeight(0.5f, 0.5f), 1e-3f);
        terrain.setByte(-1, 0, (byte) -10);
        assertEquals(0.0f, terrain.getHeight(-0.5f, 0.0f), 1e-3f);
    }

    @Test
    public void mapBitmapShowsSeaAndLandWhereTheHeightsSay() {
        terrain.clearBuffer();
        terrain.applyBrush(0, 0, 20, (byte) 60);
        MainActivity.refreshMap = true;
        MainActivity.gameTick();
        float step = MainActivity.mapView.zoom * terrain.scale;
        for (int row = 0; row < terrain.rows; row += 7) {
            for (int col = 0; col < terrain.sampleWidth; col += 7) {
                int x = (int) Math.min(MainActivity.mapView.minX + col * step, MainActivity.mapView.maxX);
                int y = (int) Math.min(MainActivity.mapView.minY + row * step, MainActivity.mapView.maxY);
                if (x < terrain.minX || x > terrain.maxX || y < terrain.minY || y > terrain.maxY) continue;
                int height = Math.round(terrain.getHeight(x, y) / 10.0f);
                assertEquals(terrain.paletteRgb[height + 127], terrain.bitmap.getPixel(col, row));
            }
        }
        int centre = terrain.bitmap.getPixel(terrain.sampleWidth / 2, Math.round(-MainActivity.mapView.minY / step));
        assertTrue(android.graphics.Color.green(centre) > android.graphics.Color.blue(centre));
        assertEquals(terrain.paletteRgb[terrain.lowestHeight + 127], terrain.bitmap.getPixel(0, 0));
    }

    @Test
    public void pinchZoomsTheMap() {
        float zoom = MainActivity.mapView.zoom;
        float centre = (MainActivity.mapView.minX + MainActivity.mapView.maxX) / 2.0f;
        long down = SystemClock.uptimeMillis();
        activity.onTouchEvent(pinch(down, MotionEvent.ACTION_DOWN, 100, 1));
        activity.onTouchEvent(pinch(down, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 2));
        for (int span = 110; span <= 600; span += 10) {
            activity.onTouchEvent(pinch(down, MotionEvent.ACTION_MOVE, span, 2));
        }
        assertTrue(MainActivity.mapView.zoom < zoom / 2.0f);
        assertEquals(centre, (MainActivity.mapView.minX + MainActivity.mapView.maxX) / 2.0f, 1e-3f);
        assertEquals(MainActivity.mapView.zoom * MainActivity.mapView.width,
                MainActivity.mapView.maxX - MainActivity.mapView.minX, 1e-2f);
        assertTrue(MainActivity.refreshMap);
    }

    // two fingers span apart around the screen centre
    private static MotionEvent pinch(long down, int action, int span, int pointers) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[pointers];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[pointers];
        for (int i = 0; i < pointers; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = 160 + (i == 0 ? -span : span) / 2.0f;
            coords[i].y = 235;
        }
        return MotionEvent.obtain(down, down + span, action, pointers, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }
}
