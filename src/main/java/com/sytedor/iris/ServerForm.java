package com.sytedor.iris;

import android.util.Log;

import com.sytedor.assist.IrisActions.v_actions;
import com.sytedor.fridayanswer.DirectAnswer;

import java.util.ArrayList;

/**
 * One answer row: a message ("simple", "list" or "weather"), a plain text row, a Friday answer
 * or the action the server recognised.
 */
public class ServerForm {
	public String message_type = "simple";
	public String message_content = "";
	public String message_image = null;
	public String message_imageLoc = "none";
	public int message_rating_outof = 0;
	public float message_rating_rate = 0;
	public String message_rating_abovetext = "";
	public String message_rating_belowtext = "";
	public ArrayList<String> message_callback = new ArrayList<String>();

	public String w_day_place = "", w_current_humid = "", w_current_temp = "";
	public String w_icon = null, w_temp_max = "", w_temp_min = "";
	/** A weather row of the current conditions; the others are forecast days. */
	public boolean end = false;

	public String Genmessage = "";
	public String userQuery = "";
	public String sQuery = "";
	public String Speakable = "";
	public String leftbox_imageurl = "";
	public String leftbox_clickback = "";
	/** The tab the question was asked on. */
	public int type = R.id.tab_normal;
	public DirectAnswer mDirectAnswer;

	public v_actions action;
	public String person = "";
	public String msearch = "";
	public boolean containsActionData = false;
	public String actionType = "";
	public String actionTimestamp = "";
	public String actionSubject = "";

	public void setGeneralMessage(String message) {
		Genmessage = message;
		userQuery = message;
	}

	public void setActionInfo(String msearch, v_actions action, String person) {
		this.msearch = msearch;
		this.action = action;
		this.person = person;
		containsActionData = false;
	}

	public void logEntry() {
		Log.d(SiriKillerActivity.TAG, "[" + message_type + "] " + sQuery + " -> "
				+ (action != null ? action + " " + msearch : message_content + Genmessage));
	}
}
