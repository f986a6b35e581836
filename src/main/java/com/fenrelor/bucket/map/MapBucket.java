package com.fenrelor.bucket.map;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

/* A bucket placed on the map: its position, title, picture URL and status (1 = done). */
public class MapBucket implements ClusterItem {

	private final LatLng position;
	public String name;
	public String imageURL;
	public int bucketSatus;

	public MapBucket(LatLng position, String title, String imageURL, int status) {
		this.position = position;
		this.name = title;
		this.imageURL = imageURL;
		this.bucketSatus = status;
	}

	@Override
	public LatLng getPosition() {
		return position;
	}
}
