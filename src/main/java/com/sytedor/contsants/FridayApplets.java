package com.sytedor.contsants;

import android.content.Context;
import android.content.Intent;

import com.sytedor.iris.FridayLoginOverlay;
import com.sytedor.iris.SiriKillerActivity;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

/**
 * What Iris shares with the Friday app and the Friday search server.
 */
public class FridayApplets {

	public static final String FRIDAY_PACKAGE = "com.sytedor.friday";

	public static class FridayApiBase {

		/**
		 * Adds the headers the Friday server checks: "timestamp" (epoch millis), "uuid",
		 * "version" and "signature" = md5(timestamp + uuid + version).
		 */
		public static void appendHeaders(Context context,
				ArrayList<BasicNameValuePair> headers, String version) {
			String timestamp = String.valueOf(System.currentTimeMillis());
			String uuid = SiriKillerActivity.getUUID(context);
			headers.add(new BasicNameValuePair("timestamp", timestamp));
			headers.add(new BasicNameValuePair("uuid", uuid));
			headers.add(new BasicNameValuePair("version", version));
			headers.add(new BasicNameValuePair("signature", FridayLoginOverlay
					.getMd5Hash(timestamp + uuid + version)));
		}
	}

	public static class IntentBase {

		/**
		 * The broadcast that hands a query to the Friday app.
		 */
		public static Intent getSearchIntent(Context context, String query,
				String user, int source) {
			Intent intent = new Intent(FRIDAY_PACKAGE + ".action.SEARCH");
			intent.setPackage(FRIDAY_PACKAGE);
			intent.putExtra("query", query);
			intent.putExtra("user", user);
			intent.putExtra("source", source);
			return intent;
		}
	}
}
