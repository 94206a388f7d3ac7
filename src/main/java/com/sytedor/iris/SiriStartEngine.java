package com.sytedor.iris;

import android.content.Context;
import android.os.Handler;

import com.sytedor.assist.IrisActions.v_actions;
import com.sytedor.fridayanswer.DirectAnswer;
import com.sytedor.fridayanswer.Fridaydata;
import com.sytedor.fridayanswer.TimelineResponse;
import com.sytedor.util.PrefUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Finds the answer to a ServerQuery off the UI thread. The normal tab asks the Iris answer server,
 * the Friday tab asks Friday. The forms go to SiriKillerActivity.mSfArray and the handler gets
 * 100 for an answer, 987 for an action, 99 when nothing was found, 101 for one error row and 102
 * for a Friday answer.
 */
public class SiriStartEngine {
	/** The answer server's address lives in PREF_IRIS under this key. */
	public static final String PREF_SERVER = "PREF_SERVER";
	public static final String DEFAULT_SERVER = "http://iris.sytedor.example/api/ask";
	Context mContext;

	public SiriStartEngine(Context context) {
		mContext = context;
	}

	public void digAnswer(final ServerQuery query, final Handler handler) {
		new Thread() {
			@Override
			public void run() {
				handler.sendEmptyMessage(query.tabId == R.id.tab_friday ? askFriday(query)
						: askIris(query));
			}
		}.start();
	}

	private int askIris(ServerQuery query) {
		try {
			int lat = 0, lon = 0;
			if (SiriKillerActivity.mLocationListener != null) {
				lat = SiriKillerActivity.mLocationListener.mLatitude;
				lon = SiriKillerActivity.mLocationListener.mLongitude;
			}
			JSONObject json = get(mContext, "q=" + URLEncoder.encode(query.query, "UTF-8")
					+ "&uuid=" + SiriKillerActivity.getUUID(mContext) + "&lat=" + lat + "&lon="
					+ lon + "&mode=" + query.mode);
			String sQuery = json.optString(APIJSONDictionary.QUERY_NODE, query.query);
			JSONObject action = json.optJSONObject(APIJSONDictionary.ACTION_NODE);
			JSONObject knowledge = json.optJSONObject(APIJSONDictionary.KNOWLEDGE_NODE);
			if (action != null) {
				ServerForm sf = newForm(query, sQuery);
				if (action.has("type")) {
					sf.containsActionData = true;
					sf.actionType = action.optString("type");
					sf.actionTimestamp = action.optString("timestamp");
					sf.actionSubject = action.optString("subject");
				} else {
					sf.setActionInfo(action.optString("search"),
							v_actions.valueOf(action.getString("action")),
							action.optString("person"));
				}
				SiriKillerActivity.mSfArray = new ServerForm[] { sf };
				return 987;
			}
			JSONArray messages = knowledge == null ? null : knowledge.optJSONArray(
					APIJSONDictionary.SERVER_MESSAGE_NODE);
			if (messages == null || messages.length() == 0)
				return 99;
			ServerForm[] forms = new ServerForm[messages.length()];
			JSONObject leftbox = knowledge.optJSONObject("leftbox");
			for (int i = 0; i < forms.length; i++) {
				JSONObject message = messages.getJSONObject(i);
				ServerForm sf = forms[i] = newForm(query, sQuery);
				sf.message_type = knowledge.optString("type", "simple");
				sf.Speakable = knowledge.optString("speakable");
				if (leftbox != null) {
					sf.leftbox_imageurl = leftbox.optString("image");
					sf.leftbox_clickback = leftbox.optString("click");
				}
				sf.message_content = message.optString("content");
				sf.message_image = message.optString("image", null);
				sf.message_imageLoc = message.optString("imageloc", "none");
				JSONArray callbacks = message.optJSONArray("callback");
				for (int j = 0; callbacks != null && j < callbacks.length(); j++)
					sf.message_callback.add(callbacks.getString(j));
				JSONObject rating = message.optJSONObject("rating");
				if (rating != null) {
					sf.message_rating_outof = rating.optInt("outof");
					sf.message_rating_rate = (float) rating.optDouble("rate", 0);
					sf.message_rating_abovetext = rating.optString("above");
					sf.message_rating_belowtext = rating.optString("below");
				}
				sf.end = message.optBoolean("end");
				sf.w_day_place = message.optString("place");
				sf.w_current_humid = message.optString("humidity");
				sf.w_current_temp = message.optString("temp");
				sf.w_icon = message.optString("icon", null);
				sf.w_temp_max = message.optString("max");
				sf.w_temp_min = message.optString("min");
			}
			SiriKillerActivity.mSfArray = forms;
			return 100;
		} catch (Exception e) {
			e.printStackTrace();
			ServerForm sf = newForm(query, query.query);
			sf.setGeneralMessage(Utility.randomStringFromArray(Utility.NETWORK_ERROR));
			SiriKillerActivity.mSfArray = new ServerForm[] { sf };
			return 101;
		}
	}

	private int askFriday(ServerQuery query) {
		TimelineResponse response = new TimelineResponse();
		Fridaydata.getAllFromCloud(mContext, FridayLoginOverlay.getUser(),
				FridayLoginOverlay.getToken(), response, query.query);
		ServerForm sf = newForm(query, query.query);
		sf.leftbox_imageurl = "friday";
		if (response.mSuccess) {
			try {
				DirectAnswer answer = new DirectAnswer();
				JSONObject data = response.mResult;
				answer.mType = data.optInt("type");
				answer.mTotalCount = data.optInt("total");
				answer.mStartTimeStamp = data.optLong("start");
				answer.mEndTimeStamp = data.optLong("end");
				if (data.has("contacts"))
					answer.extractDirectContacts(data.getJSONArray("contacts"));
				if (data.has("locations"))
					answer.extractDirectLocations(data.getJSONArray("locations"));
				sf.mDirectAnswer = answer;
				sf.setGeneralMessage(data.optString("message"));
			} catch (JSONException e) {
				response.mResponseCode = TimelineResponse.JSON_EXE;
				sf.setGeneralMessage(response.getMessage(mContext));
			}
		} else {
			sf.setGeneralMessage(response.getMessage(mContext));
		}
		sf.Speakable = sf.Genmessage;
		SiriKillerActivity.mSfArray = new ServerForm[] { sf };
		return 102;
	}

	private ServerForm newForm(ServerQuery query, String sQuery) {
		ServerForm sf = new ServerForm();
		sf.type = query.tabId;
		sf.userQuery = query.query;
		sf.sQuery = sQuery;
		return sf;
	}

	/**
	 * Reads the text as a time through the answer server. Returns epoch millis as text, or null
	 * when the text is no time or the server can't be reached. It blocks: call it off the UI
	 * thread.
	 */
	public static String getTimestamp(Context context, String text) {
		try {
			JSONObject json = get(context, "q=" + URLEncoder.encode(text, "UTF-8") + "&type=time");
			return json.has("timestamp") ? json.getString("timestamp") : null;
		} catch (Exception e) {
			return null;
		}
	}

	private static JSONObject get(Context context, String params) throws Exception {
		String server = new PrefUtil(context).getString(PREF_SERVER, DEFAULT_SERVER);
		HttpURLConnection connection = (HttpURLConnection) new URL(server + "?" + params)
				.openConnection();
		connection.setConnectTimeout(SiriKillerActivity.mNetworkTimeout * 1000);
		connection.setReadTimeout(SiriKillerActivity.mNetworkTimeout * 1000);
		connection.setRequestProperty("User-Agent", SiriKillerActivity.getUserAgentString());
		try {
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0;)
				out.write(buffer, 0, n);
			in.close();
			return new JSONObject(out.toString("UTF-8"));
		} finally {
			connection.disconnect();
		}
	}
}
