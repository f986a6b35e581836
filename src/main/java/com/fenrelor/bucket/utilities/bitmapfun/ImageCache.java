package com.fenrelor.bucket.utilities.bitmapfun;

import android.content.Context;

/* Settings of the memory cache the ImageFetcher builds its Picasso instance with. */
public class ImageCache {

	public static class ImageCacheParams {

		public String uniqueName;
		public int memCacheSize;

		public ImageCacheParams(Context context, String uniqueName) {
			this.uniqueName = uniqueName;
		}

		/* Memory cache size as a share (0.01 to 0.8) of the app's maximum heap. */
		public void setMemCacheSizePercent(float percent) {
			memCacheSize = Math.round(percent * Runtime.getRuntime().maxMemory());
		}
	}
}
