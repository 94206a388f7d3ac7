/*
 * Stand-in for the Facebook Android SDK's Facebook class (sign-in and Graph requests). Written
 * from its callers in this project (Fbmain, FbUtility, SessionStore): sign-in completes at once
 * with a generated token, and Graph requests are answered from an in-memory record of posts.
 */
package com.sytedor.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class Facebook {

	/** Result of authorize. */
	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}

	/** Every wall post accepted by request("me/feed", .., "POST"), oldest first (for tests). */
	public static final List<String> POSTS = Collections.synchronizedList(new ArrayList<String>());
	/** Tokens the service no longer accepts, as after a password change (for tests): error 190. */
	public static final Set<String> REVOKED = Collections.synchronizedSet(new HashSet<String>());

	private final String mAppId;
	private String mAccessToken;
	/** Expiry in epoch millis; 0 means the token never expires. */
	private long mAccessExpires;

	public Facebook(String appId) {
		mAppId = appId;
	}

	public boolean isSessionValid() {
		return mAccessToken != null
				&& (mAccessExpires == 0 || System.currentTimeMillis() < mAccessExpires);
	}

	public void setAccessToken(String token) {
		mAccessToken = token;
	}

	public String getAccessToken() {
		return mAccessToken;
	}

	public void setAccessExpires(long time) {
		mAccessExpires = time;
	}

	public long getAccessExpires() {
		return mAccessExpires;
	}

	/**
	 * Signs in at once: a generated token (never expiring) is set and handed to the listener, and
	 * the sign-in activity is closed, as it would be when the sign-in screen returns.
	 */
	public void authorize(Activity activity, String[] permissions, DialogListener listener) {
		setAccessToken(mAppId + "-" + UUID.randomUUID());
		setAccessExpires(0);
		Bundle values = new Bundle();
		values.putString("access_token", mAccessToken);
		values.putString("expires_in", "0");
		listener.onComplete(values);
		if (activity != null)
			activity.finish();
	}

	/** Nothing to do: authorize never starts another activity. */
	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
	}

	public String request(String graphPath) {
		return request(graphPath, new Bundle(), "GET");
	}

	/**
	 * Answers JSON text. "me/feed" POST keeps params' "message" ({"id":..}); "feed" or "me/feed"
	 * GET lists the kept posts, newest first ({"data":[..]}). Without a valid session the answer
	 * or with a revoked token is error 190; a post equal to the latest one is error 506 (duplicate).
	 */
	public String request(String graphPath, Bundle params, String method) {
		try {
			if (!isSessionValid() || REVOKED.contains(mAccessToken))
				return error(190, "Error validating access token: the session is invalid.");
			String path = graphPath == null ? "" : graphPath.replaceAll("^/+", "");
			boolean post = "POST".equalsIgnoreCase(method);
			if (post && path.equals("me/feed")) {
				String message = params == null ? null : params.getString("message");
				if (message == null || message.trim().isEmpty())
					return error(100, "(#100) A message is required.");
				synchronized (POSTS) {
					if (!POSTS.isEmpty() && POSTS.get(POSTS.size() - 1).equals(message))
						return error(506, "(#506) Duplicate status message");
					POSTS.add(message);
					return new JSONObject().put("id", postId(POSTS.size() - 1)).toString();
				}
			}
			if (!post && (path.equals("feed") || path.equals("me/feed"))) {
				JSONArray data = new JSONArray();
				synchronized (POSTS) {
					for (int i = POSTS.size() - 1; i >= 0; i--)
						data.put(new JSONObject().put("id", postId(i)).put("message", POSTS.get(i)));
				}
				return new JSONObject().put("data", data).toString();
			}
			return error(803, "Unknown path: " + graphPath);
		} catch (Exception e) {
			return "{\"error\":{\"code\":1,\"message\":\"" + e.getClass().getSimpleName() + "\"}}";
		}
	}

	private static String postId(int index) {
		return "1000_" + (index + 1);
	}

	private static String error(int code, String message) throws Exception {
		return new JSONObject().put("error",
				new JSONObject().put("type", "OAuthException").put("code", code).put("message", message))
				.toString();
	}
}
