package com.sytedor.assist;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.sytedor.contsants.C;
import com.sytedor.iris.SiriKillerActivity;
import com.sytedor.social.FbAction;
import com.sytedor.social.TwitterActions;

/**
 * The social actions SiriKillerActivity dispatches. network: 1 Twitter, 2 Facebook, 99 not said
 * (the user is asked which one).
 */
public class SocialAction {

	public static final int TWITTER = 1, FACEBOOK = 2, EITHER = 99;

	private final SiriKillerActivity mActivity;
	private final int mNetwork;

	public SocialAction(SiriKillerActivity activity, int network) {
		mActivity = activity;
		mNetwork = network;
	}

	/** Twitter's home timeline; Facebook's is not supported yet. */
	public void timeline() {
		if (mNetwork == TWITTER)
			new TwitterActions(mActivity).timeline();
		else if (mNetwork == FACEBOOK)
			learning();
		else
			askNetwork(false, "");
	}

	public void updateStatus(String msg) {
		if (msg == null || msg.equalsIgnoreCase("none"))
			msg = "";
		if (mNetwork == TWITTER) {
			if (msg.trim().length() == 0) {
				// The next dictation comes back through SiriKillerActivity's reqcode + 1000 path
				// as a TWITTER_update action carrying the text.
				mActivity.speak("What do you want me to tweet?", 314, 0, "", false);
				mActivity.addToList("What do you want me to tweet? <br/> Please press the IRIS button and speak", 314);
				C.speech2text = true;
				C.statusNetwork = TWITTER;
				mActivity.goToListEnd();
			} else {
				new TwitterActions(mActivity).updateStatus(msg);
			}
		} else if (mNetwork == FACEBOOK) {
			new FbAction(mActivity).statusUpdate(msg);
		} else {
			askNetwork(true, msg);
		}
	}

	public void uploadPic() {
		new FbAction(mActivity).uploadPhoto("");
	}

	public void learning() {
		String where = mNetwork == TWITTER ? " on Twitter" : mNetwork == FACEBOOK ? " on Facebook" : "";
		mActivity.speak("I am still learning to do that" + where, 307, 0, "", true);
	}

	/** Asks "Twitter or Facebook?" and runs the post (or the timeline) on the network heard. */
	private void askNetwork(final boolean post, final String msg) {
		FunctionPointer cancel = new FunctionPointer() {
			public void callback() {
				mActivity.speak("okay..", 307, 0, "", true);
			}
		};
		new VoiceFunction(mActivity, cancel).getVoiceResponse("Which network, Twitter or Facebook?", 307, true,
				new Handler(Looper.getMainLooper(), new Handler.Callback() {
					public boolean handleMessage(Message m) {
						if (m.what != 254 || m.obj == null)
							return false;
						String heard = m.obj.toString().toLowerCase();
						mActivity.addToList(m.obj.toString(), 306);
						int network = heard.contains("twitter") || heard.contains("tweet") ? TWITTER
								: heard.contains("facebook") ? FACEBOOK : 0;
						if (network == 0) {
							mActivity.speak("Sorry, I can post only on Twitter or Facebook", 307, 0, "", true);
						} else if (post) {
							new SocialAction(mActivity, network).updateStatus(msg);
						} else {
							new SocialAction(mActivity, network).timeline();
						}
						return true;
					}
				}));
	}
}
