/*
 * Replacement for the crop library (com.android.camera), which no registry serves: only the
 * members the app calls. See README.md, stubs/.
 */
package com.android.camera;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Crops the centred square of the image in the intent's data, scales it to outputX x outputY and
 * writes it as JPEG to the EXTRA_OUTPUT uri. Finishes with RESULT_OK, or RESULT_CANCELED when the
 * image can't be read or written.
 */
public class CropImage extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(crop() ? RESULT_OK : RESULT_CANCELED);
		finish();
	}

	private boolean crop() {
		Uri output = getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		int outputX = getIntent().getIntExtra(CropImageIntentBuilder.OUTPUT_X, 0);
		int outputY = getIntent().getIntExtra(CropImageIntentBuilder.OUTPUT_Y, 0);
		try {
			Bitmap source;
			InputStream in = getContentResolver().openInputStream(getIntent().getData());
			try {
				source = BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
			if (source == null) {
				return false;
			}
			int side = Math.min(source.getWidth(), source.getHeight());
			Bitmap square = Bitmap.createBitmap(source, (source.getWidth() - side) / 2,
					(source.getHeight() - side) / 2, side, side);
			Bitmap scaled = Bitmap.createScaledBitmap(square, outputX, outputY, true);

			OutputStream out = getContentResolver().openOutputStream(output);
			try {
				return scaled.compress(Bitmap.CompressFormat.JPEG, 90, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			return false;
		}
	}
}
