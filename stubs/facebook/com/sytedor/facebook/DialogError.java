/*
 * Stand-in for the Facebook Android SDK's DialogError (the sign-in dialog failed to load).
 * Written from its callers in this project: only the message is read.
 */
package com.sytedor.facebook;

public class DialogError extends Exception {
	public DialogError(String message) {
		super(message);
	}
}
