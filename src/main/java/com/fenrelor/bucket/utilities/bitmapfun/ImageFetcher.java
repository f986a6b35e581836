/*
 * Wraps Picasso for remote image loading. The constructor starts with the shared Picasso instance,
 * and addImageCache can replace it with a separate instance that has its own memory cache.
 * loadImage builds each request from the fields the setters store, at the moment it runs, so call
 * the setters and addImageCache first.
 */
package com.fenrelor.bucket.utilities.bitmapfun;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.fenrelor.bucket.utilities.RoundedTransformationWithBorder;
import com.squareup.picasso.Callback;
import com.squareup.picasso.LruCache;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

/* Loads remote images into ImageViews through Picasso, scaled down to at most size x size. */
public class ImageFetcher {

	private Context context;
	private int imageSize;
	private Picasso picasso;
	private boolean fadeIn = true;
	private int loadingImage;

	public ImageFetcher(Context context, int imageSize) {
		// Keeping the application context means the fetcher holds no reference to an Activity.
		this.context = context.getApplicationContext();
		this.imageSize = imageSize;
		picasso = Picasso.with(context);
	}

	public void addImageCache(FragmentManager fragmentManager, ImageCache.ImageCacheParams cacheParams) {
		// memCacheSize is the LruCache limit in bytes; e.g. a 0.1 share of a 256MB heap gives
		// about 26.8 million bytes.
		picasso = new Picasso.Builder(context).memoryCache(new LruCache(cacheParams.memCacheSize)).build();
	}

	public void setImageFadeIn(boolean fadeIn) {
		this.fadeIn = fadeIn;
	}

	public void setLoadingImage(int resId) {
		loadingImage = resId;
	}

	/* Loads url into imageView (cut to a circle when rounded), then hides progressBar if given. */
	public void loadImage(String url, ImageView imageView, final ProgressBar progressBar, Boolean rounded) {
		// centerInside keeps the aspect ratio inside the imageSize box, and onlyScaleDown leaves
		// smaller images as they are. E.g. with imageSize 200, an 800x400 image becomes 200x100,
		// while a 100x50 image stays 100x50.
		RequestCreator request = picasso.load(url).resize(imageSize, imageSize).centerInside().onlyScaleDown();
		// Android resource ids are never 0, so 0 means no placeholder.
		if (loadingImage != 0) {
			request.placeholder(loadingImage);
		}
		if (!fadeIn) {
			request.noFade();
		}
		// A null rounded counts as false.
		if (Boolean.TRUE.equals(rounded)) {
			request.transform(new RoundedTransformationWithBorder(321, 0, 0));
		}
		// The progress bar is hidden on failure as well, so it does not keep spinning after an
		// error.
		request.into(imageView, new Callback() {
			@Override
			public void onSuccess() {
				if (progressBar != null) {
					progressBar.setVisibility(View.GONE);
				}
			}

			@Override
			public void onError() {
				if (progressBar != null) {
					progressBar.setVisibility(View.GONE);
				}
			}
		});
	}
}
