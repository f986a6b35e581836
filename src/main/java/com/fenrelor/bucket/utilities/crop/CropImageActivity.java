/*
 * onCreate reads the path, aspect and size extras from the starting intent, and cropImage decodes
 * and crops the image. The result is kept in croppedBitmap until onDoneClicked writes it out.
 * Extras that are left out arrive as 0, which turns off the aspect crop or the size limit.
 */
package com.fenrelor.bucket.utilities.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.fenrelor.bucket.R;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/* Crops the centre of the image to the aspect asked, scales it down to the maximum size and shows it;
 * "done" writes it as a JPEG to the output file Uri and answers RESULT_OK with that Uri in
 * MediaStore.EXTRA_OUTPUT, "cancel" answers RESULT_CANCELED. An image that can't be read or written
 * answers Crop.RESULT_ERROR. */
public class CropImageActivity extends Activity {

	private Bitmap croppedBitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.crop_image_activity);

		Intent intent = getIntent();
		croppedBitmap = cropImage(intent.getStringExtra(Crop.EXTRA_REAL_PATH),
				intent.getIntExtra(Crop.EXTRA_ASPECT_X, 0), intent.getIntExtra(Crop.EXTRA_ASPECT_Y, 0),
				intent.getIntExtra(Crop.EXTRA_MAX_X, 0), intent.getIntExtra(Crop.EXTRA_MAX_Y, 0));
		if (croppedBitmap == null) {
			setResult(Crop.RESULT_ERROR);
			finish();
			return;
		}
		((ImageView) findViewById(R.id.crop_image)).setImageBitmap(croppedBitmap);
	}

	private Bitmap cropImage(String path, int aspectX, int aspectY, int maxX, int maxY) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// This first pass reads only the size. If it fails, the width and height stay too small
		// for the loop, so the sample size stays at 1 and the second decode decides.
		options.inJustDecodeBounds = true;
		decodeFile(path, options);
		options.inJustDecodeBounds = false;
		options.inSampleSize = 1;
		if (maxX > 0 && maxY > 0) {
			// Doubles the sample size while the halved image would still reach both limits:
			// 4000×3000 with a maximum of 1000×1000 stops at 2 and decodes 2000×1500.
			while (options.outWidth / (options.inSampleSize * 2) >= maxX && options.outHeight / (options.inSampleSize * 2) >= maxY) {
				options.inSampleSize *= 2;
			}
		}
		Bitmap source = decodeFile(path, options);
		if (source == null) {
			return null;
		}

		int width = source.getWidth();
		int height = source.getHeight();
		if (aspectX > 0 && aspectY > 0) {
			// Keeps the largest centred region with the requested aspect: 2000×1500 at 1:1 becomes
			// 1500×1500, cut 250 px in from each side.
			if (width * aspectY > height * aspectX) {
				width = height * aspectX / aspectY;
			} else {
				height = width * aspectY / aspectX;
			}
		}
		Matrix matrix = new Matrix();
		if (maxX > 0 && maxY > 0 && (width > maxX || height > maxY)) {
			// The smaller ratio keeps both sides within bounds: 1500×1500 with a maximum of
			// 1000×1000 scales by 0.667 to 1000×1000.
			float scale = Math.min((float) maxX / width, (float) maxY / height);
			matrix.setScale(scale, scale);
		}
		return Bitmap.createBitmap(source, (source.getWidth() - width) / 2, (source.getHeight() - height) / 2,
				width, height, matrix, true);
	}

	private Bitmap decodeFile(String path, BitmapFactory.Options options) {
		try {
			InputStream stream = new FileInputStream(path);
			Bitmap bitmap = BitmapFactory.decodeStream(stream, null, options);
			stream.close();
			return bitmap;
		} catch (IOException e) {
			return null;
		}
	}

	public void onDoneClicked(View view) {
		// The output Uri's path is opened as a plain file, so the caller must pass a file Uri.
		Uri output = getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try {
			OutputStream stream = new FileOutputStream(output.getPath());
			// Writes a JPEG at quality 90. A false return from compress is turned into the same
			// error result as a failed write.
			boolean written = croppedBitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
			stream.close();
			if (!written) {
				throw new IOException("The cropped picture could not be written");
			}
			setResult(RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output));
		} catch (IOException e) {
			setResult(Crop.RESULT_ERROR);
		}
		finish();
	}

	public void onCancelClicked(View view) {
		setResult(RESULT_CANCELED);
		finish();
	}
}
