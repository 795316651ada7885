/*
 * Stores terrain as one signed byte per integer cell on a 1001 by 1001 grid spanning -500..500 on
 * each axis, packed row by row into one shared ByteBuffer. Every accessor moves the buffer's
 * position and then reads or writes, so the synchronized getters and setters keep each
 * position-and-access pair together when more than one thread uses the map. Terrain is shaped by
 * stamping circular brushes, read back with bilinear interpolation by getHeight, and drawn by
 * renderBitmap through a 256-entry palette into a low-resolution bitmap. initialize must run
 * before any access, and buildPalette and resizeBitmap must run before renderBitmap.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;

import it.vascottod.U_BoatSimulator.MainActivity;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Random;

public final class HeightMap {
	
	public ByteBuffer data;
	public final int unit = 1, minX = -500, maxX = 500, minY = -500, maxY = 500;
	/**
	 * Width and height count both end coordinates, so each side is 500 - (-500) + 1 = 1001 cells
	 * and size is 1,002,001 bytes.
	 */
	public final int width = maxX - minX + unit, height = maxY - minY + unit, size = width * height;
	/**
	 * Named thresholds on the signed byte height scale; lowestHeight fills a fresh or cleared map,
	 * and deepWater is what getByteIfValid returns off the map.
	 */
	public final byte lowestHeight = -100, deepWater = lowestHeight + 75, highestHeight = 100, highHill = highestHeight - 25, hill = highestHeight - 50, lowHill = highestHeight - 75, shallowWater = lowestHeight + 90, lowLand = lowestHeight + 50, beach = lowestHeight + 25, lowestBand = lowestHeight;
	/**
	 * Indexed by colour index; paletteRgb holds the same colours packed as opaque ARGB ints, ready
	 * for Bitmap.setPixels.
	 */
	public int[] paletteR = new int[256], paletteG = new int[256], paletteB = new int[256], paletteRgb = new int[256];
	private int colorR, colorG, colorB; // temporary vars;
	Paint paint = new Paint();
	Rect bounds;
	Bitmap bitmap;
	int rows, sampleWidth = 250;
	private int pixels[];
	float scale;
	/**
	 * Volatile so that other threads polling these flags see the values that reset sets.
	 */
	public volatile boolean regenerating = false, pending = false;
	
	// terrain generation parameters
	public final int peakCount = 100, peakSpread = 50, valleyCount = 100, valleySpread = 50, bumpCount = 100, brushRadius = 20;
	private final int regionWidth = unit * 500, regionHeight = regionWidth, regionCount = 100, sectorCount = 100, sectorSize = 500, bumpSpread = 50;
	Random random = new Random();
	private final int riverCount = 10, riverWidth = 3, passes = 2, smoothPasses = 2, lakeCount = 50, lakeRadius = 10, islandCount = 5, islandRadius = 25;
	ArrayList regions, sectors;
	
	public HeightMap() {
		regions = new ArrayList<MapRegion>();
		sectors = new ArrayList<MapSector>();
	}
	
	/**
	 * Row-major: y selects a row of width cells, so (0,0) gives 500 + 1001*500 = 501000. Only the
	 * upper end is clamped to the last cell; an index below zero makes position throw
	 * IllegalArgumentException, which the callers catch.
	 */
	private synchronized int getBufferIndex(int x, int y) {
		int i = (x - minX + width * (y - minY));
		if(i >= size) {
			MainActivity.logMessage(false, "e", "Index too big in GetBufferIndexFromMapIntCoords() !");
			i = size - 1;
		}
		return i;
	}

	/**
	 * Off-map coordinates read as deepWater without touching the buffer, so brushes near the edge
	 * blend toward that value.
	 */
	private synchronized byte getByteIfValid(int x, int y) {
		byte b = deepWater;
		if(x >= minX && x <= maxX && y >= minY && y <= maxY) {
			try {
				((Buffer) data).position(getBufferIndex(x, y));
			} catch(IllegalArgumentException e) {
				((Buffer) data).position(size - 1);
				MainActivity.logMessage(false, "e", "IllegalArgumentException in GetBufferByteFromMapIntCoordsIfValid() !");
			}
			b = data.get();
		}
		return b;
	}
	
	/**
	 * No bounds check here: callers keep x and y inside the grid, as getHeight and renderBitmap do
	 * by clamping.
	 */
	private synchronized byte getByte(int x, int y) {
		try {
			((Buffer) data).position(getBufferIndex(x, y));
		} catch(IllegalArgumentException e) {
			((Buffer) data).position(size - 1);
			MainActivity.logMessage(false, "e", "IllegalArgumentException in GetBufferByteFromMapIntCoords() !");
		}
		return data.get();
	}
	
	public final float getHeight(float x, float y) {
		float dx, dy;
		int ix, iy;
		// Floors toward negative infinity: x = -2.5 truncates to -2, so one is subtracted to give
		// -3 and dx = 0.5.
		if(x < 0) ix = (int)x - 1;
		else ix = (int)x;
		if(y < 0) iy = (int)y - 1;
		else iy = (int)y;
		
		dx = x - ix;
		dy = y - iy;
		// The fractions are taken before clamping, and the upper clamp stops at maxX - 1 so that
		// ix + unit is still a valid column.
		if(ix < minX) ix = minX;
		if(iy < minY) iy = minY;
		if(ix > maxX - 1) ix = maxX - 1;
		if(iy > maxY - 1) iy = maxY - 1;
		
		// Bilinear interpolation
		byte p1 = getByte(ix, iy);
		byte p2 = getByte(ix + unit, iy);
		byte p3 = getByte(ix, iy + unit);
		byte p4 = getByte(ix + unit, iy + unit);
		// Example: p1 = 10, p2 = 20 and dx = 0.25 give p12 = 12.5; the same blend across the two
		// rows with dy gives the height, which is then scaled by 10.
		float p12 = p1 + dx * (p2 - p1);
		float p34 = p3 + dx * (p4 - p3);
		return (p12 + dy * (p34 - p12)) * 10.0f;
	}
	
	/**
	 * Makes two stamps, each at a random offset of up to bumpSpread (50) cells per axis from the
	 * given point; each stamp sets the centre cell and then paints a brush of brushRadius around
	 * it.
	 */
	public final void addRandomBumps(int xMap, int yMap, byte sign) {
		int nn, mx, my;
		for(nn = 0; nn < 2; nn++ ) {
			mx = random.nextInt(bumpSpread * 2 + 1) - bumpSpread;
			my = random.nextInt(bumpSpread * 2 + 1) - bumpSpread;
			mx += xMap;
			my += yMap;
			setByte(mx, my, sign);
			applyBrush(mx, my, brushRadius, sign);
		}
	}
	
	/**
	 * Blends each cell in the disc from sign at the centre to its old value at the rim. With
	 * radius 20, old -100 and sign 50, a cell at distance 10 becomes 10*-100/20 + 10*50/20 = -50 +
	 * 25 = -25 using integer division. setByte skips cells that fall off the map.
	 */
	public final void applyBrush(int xMap, int yMap, int radius, byte sign) {
		int mxy, xp, yp;
		
		for(yp = -radius; yp <= radius; yp++) {
			for(xp = -radius; xp <= radius; xp++) {
				// Truncating the distance lets the disc include cells up to just under radius + 1
				// away.
				mxy = (int)Math.sqrt(xp * xp + yp * yp);
				if(mxy <= radius) {
					// blend from the brush value at the centre to the old value at the rim
					byte old = getByteIfValid(xp + xMap, yp + yMap);
					setByte(xp + xMap, yp + yMap, (byte)(mxy * old / radius + (radius - mxy) * sign / radius));
				}
			}
		}
	}
	
	/**
	 * ByteBuffer.allocate starts zero-filled, so every cell is written with lowestHeight; the
	 * method returns true in every case.
	 */
	public final boolean initialize() {
		data = ByteBuffer.allocate(size);
		int n = 0;
		byte b = lowestHeight;
		((Buffer) data).position(0);
		while(n < size) {
			data.put(b);
			n++;
		}
		return true;
	}
	
	/**
	 * Same fill as initialize, but it reuses the existing buffer, so initialize must have run
	 * first.
	 */
	public final synchronized void clearBuffer() {
		((Buffer) data).position(0);
		int n = 0;
		byte b = lowestHeight;
		while(n < size) {
			data.put(b);
			n++;
		}
	}
	
	/**
	 * Writes outside the grid are dropped without any message.
	 */
	public final synchronized void setByte(int x, int y, byte b) {
		if(x < minX || x > maxX || y < minY || y > maxY) return;
		try {
			((Buffer) data).position(getBufferIndex(x, y));	
		} catch(IllegalArgumentException e) {
			((Buffer) data).position(size - 1);
			MainActivity.logMessage(false, "e", "IllegalArgumentException in PutBufferByteFromMapIntCoordsIfValid() !");
		}
		data.put(b);
	}

	/**
	 * Empties the map and both lists, writes the terrain file through gameSaver, then raises the
	 * flags that request regeneration, a reload and a map refresh.
	 */
	public final void reset() {
		clearBuffer();
		regions.clear();
		sectors.clear();
		MainActivity.gameSaver.writeTerrainFile(false);
		regenerating = true;
		pending = true;
		MainActivity.isLoadRequested = true;
		MainActivity.refreshMap = true;		
	}
	
	/**
	 * Maps palette index a to height h = a - 128 and picks a band: h >= 76 near white, 51..75 a
	 * red ramp, 3..50 a green ramp, 0..2 a yellow-brown ramp, and negative heights an equal
	 * green-blue ramp that darkens with depth, so h = -100 gives (0, 55, 55).
	 */
	public final void buildPalette() {
		for(int a = 0; a < 256; a++) {
			int h = a - 128;	    
			if(h >= 76) {
				h -= 76;
				colorR = 231 + h;
				colorG = 255;
				colorB = 255;
			} else if(h >= 51) {
				h -= 51;
				colorR = 80 + h * 2;
				colorG = 50;
				colorB = 50;
			} else if(h >= 3) {
				// Both terms centre on h = 30: h = 3 gives (22, 175, 0) and h = 50 gives (15, 128,
				// 0), with the division truncating toward zero.
				colorR = 18 - (h - 30) / 6;  
				colorG = 148 - (h - 30);  
				colorB = 0;
			} else if(h >= 0) {
				colorR = 150 - (h * 10);  
				colorG = 140 - (h * 10);  
				colorB = 0;
			} else {
				colorR = 0;
				colorG = 255 + h * 2;
				colorB = colorG;
			}
			paletteR[a] = colorR;
			paletteG[a] = colorG;
			paletteB[a] = colorB;
			// Packs alpha 255 into the top byte, followed by red, green and blue, so (0, 55, 55)
			// becomes 0xFF003737.
			paletteRgb[a] = (((((0xFF << 8) + colorR) << 8) + colorG) << 8) + colorB;
		}
	}
	
	/**
	 * Picks a sample width in pixels, then derives the row count that keeps the screen's aspect
	 * ratio: a 1000 x 600 screen with the dock on gives scale 4 and 150 rows. The bitmap and pixel
	 * array are rebuilt here because renderBitmap fills exactly sampleWidth * rows entries.
	 */
	public final void resizeBitmap() {
		if(MainActivity.isDockOn) sampleWidth = 250;
		else sampleWidth = 100;
		scale = (float)MainActivity.screen.width / sampleWidth;
		rows = Math.round((float)MainActivity.screen.height / scale);
		bitmap = null;
		bitmap = Bitmap.createBitmap(sampleWidth, rows, Bitmap.Config.ARGB_8888);
		bounds = null;
		bounds = new Rect(0, 0, MainActivity.screen.width, MainActivity.screen.height);
		pixels = null;
		pixels = new int[sampleWidth * rows];
    }
	
	/**
	 * Fills one pixel per bitmap cell by stepping through the map view from its top-left corner,
	 * zoom * scale map units per pixel, then copies the pixels into the bitmap.
	 */
	public final void renderBitmap() {
		final float sampleLeft = MainActivity.mapView.minX, sampleRight = MainActivity.mapView.maxX;
		float sampleY = MainActivity.mapView.minY;
		final float sampleBottom = MainActivity.mapView.maxY;
		
		int x, y, mapX, idx, mapY, mapX1, mapY1, mapColor; // integer positions for rendering map, normal width and height
		float h1, h2, h3, h4, h13, h24, rx, ry;
		
		float sampleX;
		idx = 0;
		float step = MainActivity.mapView.zoom * scale;
		
		for(y = 0; y < rows; y++ ) {
			sampleX = sampleLeft;
			for(x = 0; x < sampleWidth; x++ ) {
				// When one pixel covers less than one cell, the height is interpolated as in
				// getHeight; otherwise the cell under the sample point is used directly.
				if(step < 1.0f) {
					if(sampleX < 0) mapX = (int)sampleX - 1;
					else mapX = (int)sampleX;
					if(sampleY < 0) mapY = (int)sampleY - 1;
					else mapY = (int)sampleY;
					
					rx = sampleX - mapX;
					ry = sampleY - mapY;
					if(mapX < minX) mapX = minX;
					if(mapY < minY) mapY = minY;
					if(mapX > maxX - 1) mapX = maxX - 1;
					if(mapY > maxY - 1) mapY = maxY - 1;
					
					mapX1 = mapX + unit;
					mapY1 = mapY + unit;
					
					// Bilinear interpolation
					h1 = getByte(mapX, mapY);
					h2 = getByte(mapX1, mapY);
					h3 = getByte(mapX, mapY1);
					h4 = getByte(mapX1, mapY1);
					h13 = h1 + rx * (h2 - h1);
					h24 = h3 + rx * (h4 - h3);
					mapColor = (int)(h13 + ry * (h24 - h13)) + 127;
				} else {
					// The height plus 127 becomes the palette index.
					mapColor = getByte((int)sampleX, (int)sampleY) + 127;
				}
				
				pixels[idx] = paletteRgb[mapColor];
				idx++;
				sampleX += step;
				// Sampling stops advancing at the view's right edge, so pixels past it repeat the
				// last column; rows past the bottom edge do the same.
				if(sampleX > sampleRight) sampleX = sampleRight;
			}
			sampleY += step;
			if(sampleY > sampleBottom) sampleY = sampleBottom;
		}
		
		// Any exception from setPixels is discarded, and the bitmap keeps its previous contents.
		try {
			bitmap.setPixels(pixels, 0, sampleWidth, 0, 0, sampleWidth, rows);
		} catch(Exception e) { ; }
	}
 
}
