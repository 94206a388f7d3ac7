package com.sytedor.assist;

import android.os.Handler;

import com.sytedor.iris.SiriKillerActivity;
import com.sytedor.iris.SiriStartEngine;

/**
 * Asks one question aloud and hands the spoken answer to a Handler. Message 254 carries the heard
 * text and 239 the epoch millis the answer server read from it; obj is a String in both. A
 * spoken cancel posts nothing and runs the cancel callback instead.
 */
public class VoiceFunction implements VoiceActionListener {

	/** Whole answers, in lower case, that cancel the running action. */
	private static final String[] CANCEL = { "cancel", "stop", "never mind", "nevermind" };

	SiriKillerActivity mActivity;
	FunctionPointer mCancel;
	Handler mHandler;
	// Set by getServerResponse, so the answer is read as a time.
	boolean mAskServer = false;

	public VoiceFunction(SiriKillerActivity activity, FunctionPointer cancel) {
		mActivity = activity;
		mCancel = cancel;
	}

	/**
	 * Speaks prompt as a rowType row (added to the list only when addToList is set), then listens.
	 * The heard text is posted as 254.
	 */
	public void getVoiceResponse(String prompt, int rowType, boolean addToList, Handler handler) {
		mHandler = handler;
		mActivity.speak(prompt, rowType, 0, "", addToList);
		mActivity.registerVoiceListener(this);
		mActivity.startVoiceRecognitionActivity();
	}

	/**
	 * Like getVoiceResponse, but the answer server reads the heard text as a time first: 239 with
	 * the millis string when it is one, otherwise 254 with the heard text.
	 */
	public void getServerResponse(String prompt, int rowType, boolean addToList, Handler handler) {
		mAskServer = true;
		getVoiceResponse(prompt, rowType, addToList, handler);
	}

	@Override
	public void onVoiceResult(final String result) {
		mActivity.unregisterVoiceListener(this);
		String heard = result.trim().toLowerCase();
		for (String c : CANCEL) {
			if (heard.equals(c)) {
				mCancel.callback();
				return;
			}
		}
		if (!mAskServer) {
			mHandler.obtainMessage(254, result).sendToTarget();
			return;
		}
		// getTimestamp blocks on the network, so it runs off the UI thread. The Handler brings
		// the reply back to the thread that made it.
		new Thread(new Runnable() {
			public void run() {
				String millis = SiriStartEngine.getTimestamp(mActivity, result);
				if (millis != null)
					mHandler.obtainMessage(239, millis).sendToTarget();
				else
					mHandler.obtainMessage(254, result).sendToTarget();
			}
		}).start();
	}
}
