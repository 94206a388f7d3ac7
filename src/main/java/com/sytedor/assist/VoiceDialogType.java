package com.sytedor.assist;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sytedor.iris.R;
import com.sytedor.iris.SiriKillerActivity;

/**
 * A yes/no question answered either by voice or by the Yes and No buttons shown in
 * lin_confirm_notification. The first answer removes the buttons, stops listening for the other
 * kind and runs its callback.
 */
public class VoiceDialogType implements VoiceActionListener {

	SiriKillerActivity mActivity;
	String mQuestion;
	FunctionPointer mYes, mNo;
	LinearLayout mLayout;
	View mConfirm;

	public VoiceDialogType(SiriKillerActivity activity) {
		mActivity = activity;
	}

	/**
	 * fns holds the yes callback, then the no callback. mode is the text-to-speech queue mode the
	 * question is spoken with (0 flushes what is being said, 1 queues it after, e.g. after the
	 * post being read out). addToList also adds the question as a 310 row; callers that add the
	 * row themselves pass false.
	 */
	public void YESorNOtype(String question, FunctionPointer[] fns, int mode, boolean addToList) {
		mQuestion = question;
		mYes = fns[0];
		mNo = fns[1];

		mLayout = mActivity.findViewById(R.id.lin_confirm_notification);
		// Only one question is shown at a time.
		mLayout.removeAllViews();
		mConfirm = mActivity.getLayoutInflater().inflate(R.layout.confirm, mLayout, false);
		((TextView) mConfirm.findViewById(R.id.txt_confirm)).setText(question);
		mConfirm.findViewById(R.id.lin_confirm_buttonsS_one).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A pending recognition would otherwise come back as a new query.
				SiriKillerActivity.clearRecognizer();
				answer(true);
			}
		});
		mConfirm.findViewById(R.id.lin_confirm_buttonsS_two).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SiriKillerActivity.clearRecognizer();
				answer(false);
			}
		});
		mLayout.addView(mConfirm);

		mActivity.speak(question, 310, mode, "", addToList);
		mActivity.registerVoiceListener(this);
		mActivity.startVoiceRecognitionActivity();
	}

	@Override
	public void onVoiceResult(String result) {
		String heard = result.trim().toLowerCase();
		// Only the start of the answer counts, so "yes please" is yes and "no thanks" is no.
		if (heard.matches("(yes|yeah|yep|yup|sure|ok|okay|correct|right|of course|go ahead|do it)\\b.*"))
			answer(true);
		else if (heard.matches("(no|nope|nah|not|don't|do not|cancel|stop|never mind|wrong)\\b.*"))
			answer(false);
		else {
			// Anything else asks the question again; the buttons stay.
			mActivity.speak(mQuestion, 310, 0, "", false);
			mActivity.startVoiceRecognitionActivity();
		}
	}

	private void answer(boolean yes) {
		mLayout.removeView(mConfirm);
		mActivity.unregisterVoiceListener(this);
		if (yes)
			mYes.callback();
		else
			mNo.callback();
	}
}
