package com.sytedor.util;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.provider.MediaStore;

import com.sytedor.iris.SiriKillerActivity;

/**
 * Lets the user pick an image from the gallery. The picked content URI comes back to the
 * activity's onActivityResult under requestCode.
 */
public class ImageChooser {

	private final SiriKillerActivity mActivity;

	public ImageChooser(SiriKillerActivity activity) {
		mActivity = activity;
	}

	public void chooser(int requestCode) {
		try {
			mActivity.startActivityForResult(
					new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), requestCode);
		} catch (ActivityNotFoundException e) {
			// No gallery app: any app that can hand over an image.
			Intent get = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
					.addCategory(Intent.CATEGORY_OPENABLE);
			mActivity.startActivityForResult(Intent.createChooser(get, "Select a picture"), requestCode);
		}
	}
}
