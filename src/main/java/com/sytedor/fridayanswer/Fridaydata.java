package com.sytedor.fridayanswer;

import android.content.Context;
import android.content.res.Resources;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

/**
 * {@link Fridaydata} is a Basic Client for Friday to download search results.
 * Since this implementation operates directly with the
 * responses received from the server, no attempt is made to persist any of the
 * data and it the responsibility of the caller to do so.
 */
public class Fridaydata {

    /**
     * Never throws checked exceptions: each is turned into mSuccess false and a code from 1000 to
     * 1003 matching ResponseCode, so getMessage can still produce text. timelineResponse must not
     * be null.
     */
    public static void getAllFromCloud(Context context, String emailaddress, String passkey,
            TimelineResponse timelineResponse, String query) {

        try {

            ApiFactory.getTimeline(emailaddress, passkey, context, timelineResponse,query);

        } catch (ClientProtocolException e) {
            timelineResponse.mResponseCode = ResponseCode.CLIENT_PROTOCOL_EXE;
            timelineResponse.mSuccess = false;
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            timelineResponse.mResponseCode = ResponseCode.NO_ALOGRITHM_EXE;
            timelineResponse.mSuccess = false;
            e.printStackTrace();
        } catch (IOException e) {
            timelineResponse.mResponseCode = ResponseCode.IO_EXE;
            timelineResponse.mSuccess = false;
            e.printStackTrace();
        } catch (Resources.NotFoundException e) {
            // Resources.NotFoundException is unchecked; other runtime exceptions still reach the
            // caller.
            e.printStackTrace();
            timelineResponse.mResponseCode = ResponseCode.NOT_FOUND;
            timelineResponse.mSuccess = false;
        } catch (JSONException e) {
            e.printStackTrace();
            timelineResponse.mResponseCode = ResponseCode.JSON_EXE;
            timelineResponse.mSuccess = false;
        }
    }

}
