// Stand-in for Fabric (io.fabric.sdk.android.Fabric): no crash reporting here; with(..) does nothing.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

	public static void with(Context context, Kit... kits) {
	}
}
