/*
 * Holds an x, y position and a raw point list belonging to a HeightMap.
 */
package unnamed;

import java.util.ArrayList;

final class MapSector {
	final HeightMap owner;
	int x, y;
	ArrayList points;
	
	private MapSector(final HeightMap o){
		owner = o;
		x = 0;
		y = 0;
		points = new ArrayList<>();
	}
	
}
