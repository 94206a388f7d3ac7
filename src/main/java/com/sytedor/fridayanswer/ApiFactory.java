/*
 * Turns a search query into an authenticated GET against the search server and records the outcome
 * in a TimelineResponse. getTimeline first rejects missing credentials and an offline device. It
 * then builds the url with getUrl and the headers with getParamPair, and sends them through
 * FridayCloudRestClient.doGetRequest. The raw status and body go to the inherited
 * extractTimelineResponse, which sets the success flag, result and code. Exceptions propagate to
 * the caller, and Fridaydata.getAllFromCloud maps each one to a ResponseCode.
 */
package com.sytedor.fridayanswer;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.sytedor.contsants.FridayApplets;
import com.sytedor.iris.SiriKillerActivity;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

/**
 * {@link ApiFactory} makes url & parameter to get from the friday server
 * directly. The response is returned in a {@link FridayHttpResponse}.
 * The json is parsed in the {@link ExtractResponse}.
 */
public class ApiFactory extends ExtractResponse {

    /**
     * Set the header for global Api calls.
     */
    public static ArrayList<BasicNameValuePair> getParamPair(
            final Context context) throws NoSuchAlgorithmException {
        final int listSize = 4;
        final ArrayList<BasicNameValuePair> headers = new ArrayList<BasicNameValuePair>(
                listSize);
        FridayApplets.FridayApiBase.appendHeaders(context, headers,
                SiriKillerActivity.getVersionName(context));

        return headers;
    }

    /**
     * Return the search url for the query, with the time zone offset and
     * the direct/statistics flags as parameters.
     */

    public static String getUrl(
            String query, Context context) throws NoSuchAlgorithmException {
        final StringBuilder url = new StringBuilder();
        // The base comes from the PREF_FRIDAY_SERVER preference, with the built-in endpoint as
        // fallback; it is used verbatim, so a stored value must already end where the query string
        // can follow.
        url.append(new com.sytedor.util.PrefUtil(context).getString("PREF_FRIDAY_SERVER", "https://search.service.example/api/search/"));

        List<BasicNameValuePair> pairs = new ArrayList<>();

        // The offset from UTC is in milliseconds at this instant, so daylight saving is included:
        // in UTC+1 without DST this gives 3600000.
        pairs.add(new BasicNameValuePair("user_tz_delta", TimeZone
                .getDefault().getOffset(System.currentTimeMillis())
                 + ""));
        pairs.add(new BasicNameValuePair("query", query));
        pairs.add(new BasicNameValuePair("direct", "1"));
        pairs.add(new BasicNameValuePair("statistics", "1"));
        // The list always holds four pairs here, so the '?' is always added. For "who called" in
        // UTC+1 the suffix is ?user_tz_delta=3600000&query=who+called&direct=1&statistics=1, with
        // form encoding turning the space into '+'.
        if (pairs != null && pairs.size() != 0) {
            url.append("?");
            url.append(URLEncodedUtils.format(pairs, "utf-8"));

        }
        return url.toString();
    }

    /**
     * Fetch the search result for the query and add it to the timeline
     * response. Without credentials or network only the error code is set.
     */

    public static void getTimeline(final String email, final String passkey,
                                   final Context context, TimelineResponse timelineResponse, String query) throws ClientProtocolException,
            NoSuchAlgorithmException, JSONException, IOException {
        // Missing credentials never reach the network; FORBIDDEN later makes
        // TimelineResponse.getMessage call FridayLoginOverlay.clearFriday.
        if (email == null || passkey == null) {
            timelineResponse.mResponseCode = ResponseCode.FORBIDDEN;
            timelineResponse.mSuccess = false;
        } else {
            FridayHttpResponse fridayHttpResponse = new FridayHttpResponse();

            // Offline is reported as IO_EXE, the same code Fridaydata sets for an IOException, so
            // both show one message.
            if (isNetworkAvilable(context)) {
                fridayHttpResponse = FridayCloudRestClient.doGetRequest(
                        getUrl(query, context),
                        email, passkey, getParamPair(context));
                ExtractResponse.extractTimelineResponse(timelineResponse, fridayHttpResponse);
            } else {

                timelineResponse.mSuccess = false;

                timelineResponse.mResponseCode =ResponseCode.IO_EXE ;
            }

        }
    }

    /**
     * Get the content from the HttpResponse.
     */

    public static String getStringFromResponse(HttpResponse response)
            throws IllegalStateException, IOException {

        // Only a 200 response with an entity yields a string; any other status, or no entity,
        // returns null.
        if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

            HttpEntity mHttpEntity = response.getEntity();
            if (mHttpEntity != null) {
                SoftReference<InputStream> stream = new SoftReference<InputStream>(
                        mHttpEntity.getContent());
                String responseString = FridayCloudRestClient
                        .convertStreamToString(stream);
                stream.get().close();
                return responseString;
            } else {
                return null;
            }

        } else {
            return null;
        }

    }

    /**
     * Returns true only when a context is given and the active network is both connected and
     * available; a network still connecting, or none at all, gives false.
     */
    public static boolean isNetworkAvilable(Context context) {

        boolean isAvailable = false;

        if(context != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo networkInfo = connectivityManager
                    .getActiveNetworkInfo();

            if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
                if (networkInfo.isAvailable() && networkInfo.isConnected()) {
                    isAvailable = true;
                }
            }
        }

        return isAvailable;
    }

}
