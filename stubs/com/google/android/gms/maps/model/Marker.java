// Stand-in for Google Play services maps (com.google.android.gms.maps.model.Marker): a marker kept by a stand-in GoogleMap.
package com.google.android.gms.maps.model;

import java.util.List;

public class Marker {

	private final MarkerOptions options;
	private final List<Marker> map;

	/** Made by GoogleMap.addMarker; map is the map's list of markers. */
	public Marker(MarkerOptions options, List<Marker> map) {
		this.options = options;
		this.map = map;
	}

	public LatLng getPosition() {
		return options.getPosition();
	}

	public String getTitle() {
		return options.getTitle();
	}

	public void remove() {
		map.remove(this);
	}
}
