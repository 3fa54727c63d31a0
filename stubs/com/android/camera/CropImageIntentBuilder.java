/*
 * Replacement for the crop library (com.android.camera), which no registry serves: only the
 * members the app calls. See README.md, stubs/.
 */
package com.android.camera;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Builds the intent for CropImage: crop the source image to outputX x outputY and save it to
 * saveUri.
 */
public class CropImageIntentBuilder {

	static final String OUTPUT_X = "outputX";
	static final String OUTPUT_Y = "outputY";

	private final int outputX;
	private final int outputY;
	private final Uri saveUri;
	private Uri sourceImage;

	public CropImageIntentBuilder(int outputX, int outputY, Uri saveUri) {
		this.outputX = outputX;
		this.outputY = outputY;
		this.saveUri = saveUri;
	}

	/**
	 * CropImage shows no screen, so there is no outline to colour.
	 */
	public CropImageIntentBuilder setOutlineColor(int color) {
		return this;
	}

	public CropImageIntentBuilder setSourceImage(Uri sourceImage) {
		this.sourceImage = sourceImage;
		return this;
	}

	public Intent getIntent(Context context) {
		Intent intent = new Intent(context, CropImage.class);
		intent.setData(sourceImage);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, saveUri);
		intent.putExtra(OUTPUT_X, outputX);
		intent.putExtra(OUTPUT_Y, outputY);
		return intent;
	}
}
