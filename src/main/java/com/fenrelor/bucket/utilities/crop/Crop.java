/*
 * Collects crop settings into one Intent through chained calls, then launches CropImageActivity
 * with it for a result under REQUEST_CROP. pickImage separately opens a content chooser for any
 * image under REQUEST_PICK. The caller's onActivityResult tells the two results apart by these
 * request codes.
 */
package com.fenrelor.bucket.utilities.crop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

/* Builds the request for CropImageActivity, and starts the gallery pick. */
public class Crop {

	public static final int REQUEST_CROP = 6709;
	public static final int REQUEST_PICK = 9162;
	public static final int RESULT_ERROR = 404;

	/**
	 * Keys under which the request's settings are stored as Intent extras.
	 */
	static final String EXTRA_REAL_PATH = "realPath";
	static final String EXTRA_ASPECT_X = "aspect_x";
	static final String EXTRA_ASPECT_Y = "aspect_y";
	static final String EXTRA_MAX_X = "max_x";
	static final String EXTRA_MAX_Y = "max_y";

	private Intent cropIntent;

	/* realPath is the file of the image behind source. */
	public Crop(String realPath, Uri source) {
		cropIntent = new Intent();
		// The source image travels as the Intent's data, and its file path travels as a separate
		// extra.
		cropIntent.setData(source);
		cropIntent.putExtra(EXTRA_REAL_PATH, realPath);
	}

	public Crop output(Uri output) {
		// MediaStore.EXTRA_OUTPUT is the platform's standard key for where a result should be
		// written.
		cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, output);
		return this;
	}

	public Crop withAspect(int x, int y) {
		cropIntent.putExtra(EXTRA_ASPECT_X, x);
		cropIntent.putExtra(EXTRA_ASPECT_Y, y);
		return this;
	}

	public Crop withMaxSize(int width, int height) {
		cropIntent.putExtra(EXTRA_MAX_X, width);
		cropIntent.putExtra(EXTRA_MAX_Y, height);
		return this;
	}

	public void start(Activity activity) {
		// setClass makes the Intent explicit, so only CropImageActivity receives it.
		cropIntent.setClass(activity, CropImageActivity.class);
		activity.startActivityForResult(cropIntent, REQUEST_CROP);
	}

	public static void pickImage(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
		activity.startActivityForResult(intent, REQUEST_PICK);
	}
}
