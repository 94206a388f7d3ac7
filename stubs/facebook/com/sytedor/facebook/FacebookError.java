/*
 * Stand-in for the Facebook Android SDK's FacebookError (an error answered by the Facebook
 * service). Written from its callers in this project: only the message is read.
 */
package com.sytedor.facebook;

public class FacebookError extends Exception {
	public FacebookError(String message) {
		super(message);
	}
}
