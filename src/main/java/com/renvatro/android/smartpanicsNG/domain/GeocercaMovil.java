package com.renvatro.android.smartpanicsNG.domain;

/**
 * An account ("móvil") geofence as sent to /rest/geocercamovil; metaData holds the circle as JSON
 * ({"Type":"circle","CenterLat":..,"CenterLng":..,"Radius":..}) and is null for polygons.
 */
public class GeocercaMovil {
	private String id;
	private String name;
	private String dealer;
	private String geoType;
	private String metaData;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDealer() {
		return dealer;
	}

	public void setDealer(String dealer) {
		this.dealer = dealer;
	}

	public String getGeoType() {
		return geoType;
	}

	public void setGeoType(String geoType) {
		this.geoType = geoType;
	}

	public String getMetaData() {
		return metaData;
	}

	public void setMetaData(String metaData) {
		this.metaData = metaData;
	}
}
