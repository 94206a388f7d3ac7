package com.sytedor.fridayanswer;

/**
 * Holds the downloaded json response and its http status code.
 */

public class FridayHttpResponse {

    /**
     * A new instance has null content and status 0.
     */
    public String mContent;
    public int mStatusCode;
}
