/*
 * Holds one search result and maps its response code to a user-facing message. mResult starts as
 * an empty JSONObject, and ExtractResponse replaces it only when the server returns a non-empty
 * data object. Callers can therefore read it without a null check.
 */
package com.sytedor.fridayanswer;

import android.content.Context;

import com.sytedor.iris.FridayLoginOverlay;
import com.sytedor.iris.R;

import org.json.JSONObject;

public class TimelineResponse extends ResponseCode {

    public String mFilter;

    public long mRequestTs = -1, mTimestamp, mLastSyncTs = -1, mFirstTs = -1;

    public JSONObject mResult;

    {
        mResult = new JSONObject();
    }

    /**
     * These key names match the literals ExtractResponse reads from the body.
     */
    public static class ErrorCodeConstants {
        public static String STATUS = "status";
        public static String CUSTOM_CODE = "code";
        public static String USER_MESSAGE = "user_message";
    }

    @Override
    public String getMessage(Context context) {
        String rMessage;

        // Codes without a case, such as 427, the 48x parameter codes or 512, fall through to
        // default_error.
        switch (mResponseCode) {
            case OKAY:
                rMessage = "";
                break;

            // Both no-data codes return literal text rather than a string resource.
            case NO_MORE_DATA:
                rMessage = "No result found";
                break;
            case NO_RESULT:
                rMessage = "No result found";
                break;
            case BAD_REQUEST:
                rMessage = context.getString(R.string.bad_request);
                break;
            // With 401 or 403, getMessage also calls FridayLoginOverlay.clearFriday, so it is not
            // a pure lookup. 403 is what ApiFactory sets when email or passkey is null.
            case UNAUTHORIZED:
                FridayLoginOverlay.clearFriday(context);
                rMessage = context.getString(R.string.forbidden);
                break;
            case FORBIDDEN:
                FridayLoginOverlay.clearFriday(context);
                rMessage = context.getString(R.string.forbidden);
                break;
            // NOT_FOUND, which Fridaydata also sets for a missing resource, shares the
            // not_implemented text with GONE and NOT_IMPLEMENTED.
            case NOT_FOUND:
                rMessage = context.getString(R.string.not_implemented);
                break;


            case CLIENT_PROTOCOL_EXE:

                rMessage = context.getString(R.string.client_protocol_error);

                break;

            case INTERNAL_SERVER_ERROR:

                rMessage = context.getString(R.string.default_error);

                break;

            case IO_EXE:
                rMessage = context.getString(R.string.io_error);

                break;

            case NO_ALOGRITHM_EXE:
                rMessage = context.getString(R.string.no_algorithm_error);

                break;
            case JSON_EXE:
                rMessage = context.getString(R.string.json_error);

                break;

            case GONE:
                rMessage = context.getString(R.string.not_implemented);

                break;

            // A timeout shows the same io_error text as IO_EXE.
            case REQUEST_TIMEOUT:
                rMessage = context.getString(R.string.io_error);

                break;

            case UPGRADE_REQUIRED:
                rMessage = context.getString(R.string.friday_server_install_version);

                break;

            case THROTTLED:
                rMessage = context.getString(R.string.throttled);

                break;

            case NOT_IMPLEMENTED:
                rMessage = context.getString(R.string.not_implemented);

                break;

            default:

                rMessage = context.getString(R.string.default_error);
                break;

        }

        return rMessage;
    }

}
