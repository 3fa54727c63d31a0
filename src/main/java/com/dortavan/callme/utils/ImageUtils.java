/*
 * Converts between Bitmap and Base64 text by compressing to the given format, then decoding back
 * with BitmapFactory.
 */
package com.dortavan.callme.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * Bitmaps as Base64 text, for preferences and for the API. null stays null both ways.
 */
public class ImageUtils {

	public static String convertBitmapToString(Bitmap.CompressFormat format, int quality, Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		// Quality runs from 0 to 100 and PNG ignores it, so a PNG round trip is exact.
		bitmap.compress(format, quality, stream);
		// DEFAULT puts line breaks into long output; the DEFAULT decode below accepts them.
		return Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);
	}

	public static Bitmap convertStringToBitmap(String string) {
		if (string == null) {
			return null;
		}
		byte[] bytes = Base64.decode(string, Base64.DEFAULT);
		// Returns null when the bytes are not an image BitmapFactory can read.
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}
}
