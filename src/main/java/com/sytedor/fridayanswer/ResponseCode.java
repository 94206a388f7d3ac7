/*
 * Shared result fields and code constants for server responses. Subclasses turn mResponseCode into
 * a user message through getMessage.
 */
package com.sytedor.fridayanswer;

import android.content.Context;

import org.json.JSONObject;

public abstract class ResponseCode {
    /**
     * Only OKAY makes ExtractResponse set success from the HTTP status; the other server codes
     * reach mResponseCode either as that status or from the body's status code.
     */
    public static final int OKAY = 200;
    public static final int BAD_REQUEST = 400;
    public static final int UNAUTHORIZED = 401;
    public static final int REQUEST_TIMEOUT = 408;
    public static final int GONE = 410;
    public static final int UPGRADE_REQUIRED = 426;
    public static final int FREE_CORE_NOT_FOUND = 427;
    public static final int FORBIDDEN = 403;
    public static final int NOT_FOUND = 404;
    public static final int INTERNAL_SERVER_ERROR = 500;
    public static final int NOT_IMPLEMENTED = 501;
    public static final int THROTTLED = 503;

    public static final int PARAMETER_TS_MISSING = 480;
    public static final int PARAMETER_UUID_MISSING = 481;
    public static final int PARAMETER_ACCOUNT_MISSING = 482;
    public static final int PARAMETER_INCORRECT = 483;
    public static final int PARAMETER_PASSWORD_MISSING = 484;
    public static final int PARAMETER_AUTH_MISSING = 486;
    public static final int PARAMETER_NOT_MATCHING = 487;
    public static final int PARAMETER_SIGNATURE_MISSING = 488;

    public static final int SOLR_EXCEPTION = 512;
    public static final int NLP_EXCEPTION = 513;

    public static final int NO_MORE_DATA = 212;

    public static final int NO_RESULT = 213;
    
    public static final int AUTHENCTICATION_SERVER_FAILED = 582;
    public static final int AUTHENCTICATION_CREDENTIALS_NOT_OBTAINED = 583;
    public static final int AUTHENCTICATION_SERVER_RESPONSE_ERROR = 584;
    public static final int AUTHENCTICATION_USER_UPDATE_ERROR = 585;

    /**
     * Client-side codes lie above any HTTP status. Fridaydata sets them when the matching
     * exception is caught, and ApiFactory also sets IO_EXE when offline.
     */
    public static final int CLIENT_PROTOCOL_EXE = 1000;
    public static final int IO_EXE = 1001;
    public static final int NO_ALOGRITHM_EXE = 1002;
    public static final int JSON_EXE = 1003;
    
    public static final int NO_THIRDPARTY_FOUND = 580;
    public static final int UUID_MISMATCH = 581;
    
    /**
     * mSuccess can be false while the code is OKAY, for example HTTP 200 with empty data, so
     * callers should check the flag rather than the code.
     */
    public boolean mSuccess;
    public String mSignature;
    public int mResponseCode;
    public JSONObject mStatus;
    public int mSnapType;

    public abstract String getMessage(Context context);

}
