package com.sytedor.social;

import android.content.Context;
import android.content.SharedPreferences;

import com.sytedor.facebook.Facebook;

/**
 * Keeps the Facebook session (token and expiry) in its own preferences file.
 */
public class SessionStore {

	private static final String PREFS = "facebook-session";
	private static final String TOKEN = "access_token";
	private static final String EXPIRES = "expires_in";

	public static boolean save(Facebook session, Context context) {
		return prefs(context).edit()
				.putString(TOKEN, session.getAccessToken())
				.putLong(EXPIRES, session.getAccessExpires())
				.commit();
	}

	/** Loads the saved token and expiry into session and tells whether it is now valid. */
	public static boolean restore(Facebook session, Context context) {
		SharedPreferences sp = prefs(context);
		session.setAccessToken(sp.getString(TOKEN, null));
		session.setAccessExpires(sp.getLong(EXPIRES, 0));
		return session.isSessionValid();
	}

	public static void clear(Context context) {
		prefs(context).edit().clear().commit();
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
