/*
 * Holds an x, y position and a raw point list tied to a HeightMap.
 */
package unnamed;

import java.util.ArrayList;

final class MapRegion {
	final HeightMap owner;
	int x, y;
	ArrayList points;
	
	private MapRegion(final HeightMap o){
		owner = o;
		x = 0;
		y = 0;
		points = new ArrayList<>();
	}
	
}
