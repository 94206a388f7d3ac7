package com.sytedor.assist;

/**
 * The actions the answer server can recognise. The server sends the value's name in the
 * "action" node, so the names must stay as they are.
 */
public class IrisActions {
	public enum v_actions {
		CALL, TEXT, SEARCH, LOCATION, PERSON, PHONESTATUS, UNREADMESSAGES, MISSEDCALL, MUSIC,
		TWITTER_timeline, TWITTER_update, FACEBOOK_update, FACEBOOK_timeline, FACEBOOK_upload_pic,
		WHICH_update, WHICH_timeline, new_acion
	}
}
