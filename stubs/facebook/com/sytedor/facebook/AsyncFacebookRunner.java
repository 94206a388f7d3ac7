/*
 * Stand-in for the Facebook Android SDK's AsyncFacebookRunner (Graph and REST requests on a
 * background thread). Written from its callers in this project (FbUtility, BaseRequestListener):
 * "photos.upload" keeps the picture bytes; other requests go to Facebook.request.
 */
package com.sytedor.facebook;

import android.os.Bundle;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class AsyncFacebookRunner {

	/** Told of the outcome of request, on the background thread. */
	public interface RequestListener {
		void onComplete(String response, Object state);

		void onIOException(IOException e, Object state);

		void onFileNotFoundException(FileNotFoundException e, Object state);

		void onMalformedURLException(MalformedURLException e, Object state);

		void onFacebookError(FacebookError e, Object state);
	}

	/** Every picture accepted by "photos.upload", oldest first (for tests). */
	public static final List<byte[]> UPLOADS = Collections.synchronizedList(new ArrayList<byte[]>());

	private final Facebook mFacebook;

	public AsyncFacebookRunner(Facebook facebook) {
		mFacebook = facebook;
	}

	public void request(final String graphPath, final Bundle params, final String httpMethod,
			final RequestListener listener, final Object state) {
		new Thread(new Runnable() {
			public void run() {
				String response;
				try {
					response = answer(graphPath, params == null ? new Bundle() : params, httpMethod);
				} catch (Exception e) {
					listener.onIOException(new IOException(e.getMessage()), state);
					return;
				}
				listener.onComplete(response, state);
			}
		}, "AsyncFacebookRunner").start();
	}

	private String answer(String graphPath, Bundle params, String httpMethod) throws Exception {
		if (graphPath != null)
			return mFacebook.request(graphPath, params, httpMethod);
		// Old REST calls answer errors as {"error_code":"..","error_msg":".."}.
		if (!mFacebook.isSessionValid() || Facebook.REVOKED.contains(mFacebook.getAccessToken()))
			return restError("190", "Invalid OAuth 2.0 Access Token");
		if (!"photos.upload".equals(params.getString("method")))
			return restError("3", "Unknown method");
		byte[] picture = params.getByteArray("picture");
		if (picture == null || picture.length == 0)
			return restError("324", "Requires upload file");
		synchronized (UPLOADS) {
			UPLOADS.add(picture);
			String id = "2000_" + UPLOADS.size();
			return new JSONObject().put("id", id).put("pid", id).toString();
		}
	}

	private static String restError(String code, String message) throws Exception {
		return new JSONObject().put("error_code", code).put("error_msg", message).toString();
	}
}
