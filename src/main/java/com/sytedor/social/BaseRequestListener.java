/*
 * Gives every request callback a default body that only writes to the log under the tag Facebook,
 * so a subclass overrides just the outcomes it acts on. The state argument is ignored throughout.
 */
package com.sytedor.social;

import android.util.Log;

import com.sytedor.facebook.AsyncFacebookRunner;
import com.sytedor.facebook.FacebookError;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

/**
 * A request listener whose default bodies only log; subclasses override what they handle.
 */
public abstract class BaseRequestListener implements AsyncFacebookRunner.RequestListener {

	private static final String TAG = "Facebook";

	@Override
	public void onComplete(String response, Object state) {
		Log.d(TAG, "response: " + response);
	}

	@Override
	public void onIOException(IOException e, Object state) {
		// The error callbacks log only the exception message, without its stack trace, at error
		// level; onComplete logs the whole response at debug level.
		Log.e(TAG, "network error: " + e.getMessage());
	}

	@Override
	public void onFileNotFoundException(FileNotFoundException e, Object state) {
		Log.e(TAG, "resource not found: " + e.getMessage());
	}

	@Override
	public void onMalformedURLException(MalformedURLException e, Object state) {
		Log.e(TAG, "invalid URL: " + e.getMessage());
	}

	@Override
	public void onFacebookError(FacebookError e, Object state) {
		Log.e(TAG, "Facebook error: " + e.getMessage());
	}
}
