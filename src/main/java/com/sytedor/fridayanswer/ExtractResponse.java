/*
 * Fills a TimelineResponse from a raw status and body. The code and success flag come from the
 * HTTP status first; the JSON body may then set the result and override the code.
 */
package com.sytedor.fridayanswer;

import java.lang.ref.SoftReference;

import org.json.JSONException;
import org.json.JSONObject;

public class ExtractResponse {

    public static void extractTimelineResponse(
            TimelineResponse timelineResponse,
            FridayHttpResponse fridayHttpResponse) throws JSONException {
        timelineResponse.mResponseCode = fridayHttpResponse.mStatusCode;
        if (fridayHttpResponse.mStatusCode == ResponseCode.OKAY)
            timelineResponse.mSuccess = true;
        else
            timelineResponse.mSuccess = false;
        // Bodies of 401 and 503 responses are never parsed; a body that isn't valid JSON throws
        // JSONException.
        if (fridayHttpResponse.mContent != null
                && fridayHttpResponse.mStatusCode != ResponseCode.UNAUTHORIZED
                && timelineResponse.mResponseCode != ResponseCode.THROTTLED) {

            JSONObject responseJson = new JSONObject(fridayHttpResponse.mContent);
            //data content
            if (timelineResponse.mSuccess && responseJson.has("data")) {

                SoftReference<JSONObject> totalResult = new SoftReference<JSONObject>(
                        responseJson.getJSONObject("data"));

                // An empty data object counts as failure even on HTTP 200.
                if (totalResult != null && totalResult.get() != null && totalResult.get().length()!= 0) {

                    timelineResponse.mResult = totalResult.get();

                } else {
                    timelineResponse.mSuccess = false;
                }

            } else
                timelineResponse.mSuccess = false;

            //status code check

            if (responseJson.has("status")) {
                // The body's status.code replaces the HTTP code without touching mSuccess: HTTP
                // 200 with empty data and code 213 ends as failure with 213, which getMessage
                // shows as "No result found".
                timelineResponse.mStatus = responseJson.getJSONObject(
                        "status");
                timelineResponse.mResponseCode = timelineResponse.mStatus
                        .getInt("code");
            }

        } else {
            timelineResponse.mSuccess = false;
        }


    }
}
