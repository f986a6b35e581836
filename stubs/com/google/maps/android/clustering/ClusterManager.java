// Stand-in for android-maps-utils (com.google.maps.android.clustering.ClusterManager): cluster() groups the items lying at
// the same place (positions rounded to 0.01 degree) and has its renderer put markers on the GoogleMap; a marker click is
// routed to the cluster or cluster-item click listener; a camera change clusters again.
package com.google.maps.android.clustering;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

/**
 * Clusters synchronously, so the markers are on the map when cluster() returns, whereas the
 * library clusters and renders on background tasks; grouping here also ignores zoom, unlike the
 * library's distance-based algorithm.
 */
public class ClusterManager<T extends ClusterItem> implements GoogleMap.OnCameraChangeListener,
		GoogleMap.OnMarkerClickListener {

	public interface OnClusterClickListener<T extends ClusterItem> {
		boolean onClusterClick(Cluster<T> cluster);
	}

	public interface OnClusterInfoWindowClickListener<T extends ClusterItem> {
		void onClusterInfoWindowClick(Cluster<T> cluster);
	}

	public interface OnClusterItemClickListener<T extends ClusterItem> {
		boolean onClusterItemClick(T item);
	}

	public interface OnClusterItemInfoWindowClickListener<T extends ClusterItem> {
		void onClusterItemInfoWindowClick(T item);
	}

	private final List<T> items = new ArrayList<T>();
	private DefaultClusterRenderer<T> renderer;
	private OnClusterClickListener<T> clusterClickListener;
	private OnClusterItemClickListener<T> clusterItemClickListener;

	public ClusterManager(Context context, GoogleMap map) {
		renderer = new DefaultClusterRenderer<T>(context, map, this);
	}

	public void setRenderer(DefaultClusterRenderer<T> renderer) {
		this.renderer = renderer;
	}

	public void setOnClusterClickListener(OnClusterClickListener<T> listener) {
		clusterClickListener = listener;
	}

	public void setOnClusterItemClickListener(OnClusterItemClickListener<T> listener) {
		clusterItemClickListener = listener;
	}

	/** The stand-in map opens no info windows, so these listeners are never called. */
	public void setOnClusterInfoWindowClickListener(OnClusterInfoWindowClickListener<T> listener) {
	}

	public void setOnClusterItemInfoWindowClickListener(OnClusterItemInfoWindowClickListener<T> listener) {
	}

	public void addItem(T item) {
		items.add(item);
	}

	public void cluster() {
		Map<String, Group<T>> groups = new LinkedHashMap<String, Group<T>>();
		for (T item : items) {
			LatLng p = item.getPosition();
			String key = Math.round(p.latitude * 100) + "," + Math.round(p.longitude * 100);
			if (!groups.containsKey(key)) {
				groups.put(key, new Group<T>());
			}
			groups.get(key).items.add(item);
		}
		renderer.onClustersChanged(new LinkedHashSet<Cluster<T>>(groups.values()));
	}

	@Override
	public void onCameraChange(CameraPosition position) {
		// Reclusters on every camera change, pans included; the library reclusters only when the
		// zoom has changed.
		cluster();
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		Cluster<T> cluster = renderer.getCluster(marker);
		if (cluster != null) {
			return clusterClickListener != null && clusterClickListener.onClusterClick(cluster);
		}
		T item = renderer.getClusterItem(marker);
		return item != null && clusterItemClickListener != null && clusterItemClickListener.onClusterItemClick(item);
	}

	private static class Group<T extends ClusterItem> implements Cluster<T> {
		final List<T> items = new ArrayList<T>();

		public LatLng getPosition() {
			double latitude = 0, longitude = 0;
			for (T item : items) {
				latitude += item.getPosition().latitude;
				longitude += item.getPosition().longitude;
			}
			return new LatLng(latitude / items.size(), longitude / items.size());
		}

		public Collection<T> getItems() {
			return items;
		}

		public int getSize() {
			return items.size();
		}
	}
}
