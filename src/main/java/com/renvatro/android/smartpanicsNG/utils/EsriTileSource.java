/*
 * osmdroid tile source for satellite imagery, covering zoom 0 to 19 with 256-pixel tiles, which
 * builds each tile URL from the packed tile index.
 */
package com.renvatro.android.smartpanicsNG.utils;

import org.osmdroid.tileprovider.tilesource.OnlineTileSourceBase;
import org.osmdroid.util.MapTileIndex;

/**
 * Satellite tiles of Esri World Imagery (URL order zoom/y/x).
 */
public class EsriTileSource extends OnlineTileSourceBase {

	public EsriTileSource() {
		// The image suffix is empty because each tile URL ends at the x index.
		super("EsriWorldImagery", 0, 19, 256, "",
				new String[]{"https://server.arcgisonline.com/ArcGIS/rest/services/World_Imagery/MapServer/tile/"});
	}

	@Override
	public String getTileURLString(long pMapTileIndex) {
		return getBaseUrl() + MapTileIndex.getZoom(pMapTileIndex) + "/" + MapTileIndex.getY(pMapTileIndex) + "/" + MapTileIndex.getX(pMapTileIndex);
	}
}
