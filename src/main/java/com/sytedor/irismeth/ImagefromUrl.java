/*
 * Wraps an ImageLoader to fill views from image URLs and ignores a null view or URL. The stored
 * context must be an Activity, because it is cast to one on each load.
 */
package com.sytedor.irismeth;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.sytedor.assist.ImageLoader;

public class ImagefromUrl {
 Context context;
 ImageLoader mImageLoader;
 public ImagefromUrl(Context context) {
	super();
	this.context = context;
	mImageLoader = new ImageLoader(context);
 }
 public void setViewDrawableFromUrl(final View view, final String imageUrl) {
	    if (view == null || imageUrl == null) {
	      return;
	    }

	    mImageLoader.DisplayImage(imageUrl,(Activity) context,view);

	  }


}
