/*
 * Renders map cluster items as small coloured dots. The constructor draws two dot bitmaps once,
 * and onBeforeClusterItemRendered picks one of them for each marker by its status value and sets
 * its title.
 */
package com.fenrelor.bucket.utilities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.fenrelor.bucket.R;
import com.fenrelor.bucket.map.MapBucket;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

/* Shows each bucket on the map as a dot titled with its name: blue when done, gray when not done. */
public class CustomClusterRenderer<T extends MapBucket> extends DefaultClusterRenderer<T> {

	private final BitmapDescriptor doneIcon;
	private final BitmapDescriptor notDoneIcon;

	public CustomClusterRenderer(Context context, GoogleMap map, ClusterManager<T> clusterManager) {
		super(context, map, clusterManager);
		// Converts 16dp to pixels so the dot has the same physical size on every screen density.
		int size = CommonUtilities.dpToPx(16, context);
		doneIcon = dot(size, context.getResources().getColor(R.color.theblue));
		notDoneIcon = dot(size, context.getResources().getColor(R.color.gray));
	}

	/**
	 * Draws a filled, anti-aliased circle that touches the edges of a transparent square; e.g.
	 * size 48 gives centre (24,24) and radius 24.
	 */
	private static BitmapDescriptor dot(int size, int color) {
		Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(color);
		new Canvas(bitmap).drawCircle(size / 2f, size / 2f, size / 2f, paint);
		return BitmapDescriptorFactory.fromBitmap(bitmap);
	}

	@Override
	protected void onBeforeClusterItemRendered(T item, MarkerOptions markerOptions) {
		// Runs before the marker is added, so the title and icon go into its options. Only a
		// bucketSatus of 1 selects doneIcon; any other value gets notDoneIcon.
		markerOptions.title(item.name).icon(item.bucketSatus == 1 ? doneIcon : notDoneIcon);
	}
}
