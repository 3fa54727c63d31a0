/*
 * Helpers for the image-cropping flow: a fixed temp-file path, launching a 200 by 200 crop
 * activity that writes into a destination file, and a storage-read permission check to pass before
 * reading the source image.
 */
package com.dortavan.callme.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.android.camera.CropImageIntentBuilder;

import java.io.File;

public class CropUtils {
	/**
	 * Returns the same path on every call, so all callers share one temp file.
	 */
	public static File tempFile(File appFilesDir) {
		return new File(appFilesDir, "temp.jpg");
	}

	public static void cropImageToFile(Activity context, Uri src, File dest,
			int requestCode) {
		Uri outputUri = Uri.fromFile(dest);
		CropImageIntentBuilder cropImage = new CropImageIntentBuilder(200, 200,
				outputUri);
		cropImage.setOutlineColor(0xFF03A9F4);
		cropImage.setSourceImage(src);

		// The result comes back to the activity's onActivityResult under requestCode, and the
		// cropped image goes to dest through outputUri.
		context.startActivityForResult(cropImage.getIntent(context),
				requestCode);
	}
	
	public static boolean checkStoragePermission(Activity context, int requestCode) {
		
		boolean hasStoragePermission;
        // Runtime permissions exist only from API 23; below that the install-time grant is enough,
        // so true is returned.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            	// False means a request dialog was started; the answer arrives later in
            	// onRequestPermissionsResult with requestCode, and the caller must act then.
            	hasStoragePermission = false;
            	ActivityCompat.requestPermissions(context,
            	        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
            	        requestCode);
            }
            else{
            	hasStoragePermission = true;
            }
        }
        else{
        	hasStoragePermission = true;
        }
        return hasStoragePermission;
	}
}
