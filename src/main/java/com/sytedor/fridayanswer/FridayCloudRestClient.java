package com.sytedor.fridayanswer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;

/**
 * {@link FridayCloudRestClient} sends the requests to the friday server.
 * It uses {@link HttpURLConnection}: under Robolectric the android-all copies of
 * org.apache.http.conn/params shadow httpclient's, and HttpClient's connection
 * factories fail there (NoSuchFieldError on AllowAllHostnameVerifier.INSTANCE).
 */
public class FridayCloudRestClient {

	private static final int CONNECT_TIMEOUT = 15000, READ_TIMEOUT = 30000;

	/**
	 * GET the url with the given headers plus "account" and "passkey". The
	 * status and the body (of any status; null when there is none) are returned.
	 */
	public static FridayHttpResponse doGetRequest(String url, String email,
			String passkey, ArrayList<BasicNameValuePair> headers)
			throws ClientProtocolException, IOException {
		FridayHttpResponse response = new FridayHttpResponse();
		HttpURLConnection connection = (HttpURLConnection) new URL(url)
				.openConnection();
		try {
			connection.setRequestMethod("GET");
			connection.setConnectTimeout(CONNECT_TIMEOUT);
			connection.setReadTimeout(READ_TIMEOUT);
			ArrayList<BasicNameValuePair> all = new ArrayList<BasicNameValuePair>();
			if (headers != null)
				all.addAll(headers);
			all.add(new BasicNameValuePair("account", email));
			all.add(new BasicNameValuePair("passkey", passkey));
			for (BasicNameValuePair pair : all) {
				// a header without a value is left out rather than sent empty
				if (pair.getValue() != null)
					connection.setRequestProperty(pair.getName(), pair.getValue());
			}

			response.mStatusCode = connection.getResponseCode();
			InputStream in = response.mStatusCode < 400 ? connection
					.getInputStream() : connection.getErrorStream();
			if (in != null) {
				SoftReference<InputStream> stream = new SoftReference<InputStream>(in);
				try {
					response.mContent = convertStreamToString(stream);
				} finally {
					in.close();
				}
			}
		} catch (ProtocolException e) {
			// e.g. a malformed reply or too many redirects
			throw new ClientProtocolException(e.getMessage(), e);
		} finally {
			connection.disconnect();
		}
		return response;
	}

	/**
	 * Reads the whole stream as UTF-8; the caller closes it.
	 */
	public static String convertStreamToString(SoftReference<InputStream> stream)
			throws IOException {
		InputStream in = stream.get();
		if (in == null)
			return null;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int read;
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
		return out.toString("UTF-8");
	}
}
