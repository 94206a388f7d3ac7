package com.sytedor.iris;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.speech.SpeechRecognizer;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.sytedor.stubs.StubServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSpeechRecognizer;

/**
 * What the tests share: the stand-in servers, a phone with speech input and TextToSpeech, the
 * main screen started as the launcher starts it, and asking it by typing or by voice.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class IrisTest {
	protected static StubServer server;
	protected Context app;
	protected ActivityController<SiriKillerActivity> controller;

	@Before
	public void pointAppAtStubs() throws Exception {
		if (server == null)
			server = StubServer.start();
		app = RuntimeEnvironment.getApplication();
		server.pointApp(app);
		Start.deviceServices();
	}

	@After
	public void resetState() {
		SiriKillerActivity.mSfArray = null;
		SiriKillerActivity.mActivate = true;
	}

	/** The main screen, with the EULA accepted unless firstRun. */
	protected SiriKillerActivity launch(boolean firstRun) {
		if (!firstRun)
			app.getSharedPreferences("PREF_IRIS", 0).edit().putBoolean("PREF_EULA", true).commit();
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setComponent(new ComponentName(app, SiriKillerActivity.class));
		controller = Robolectric.buildActivity(SiriKillerActivity.class, intent).setup();
		return controller.get();
	}

	protected SiriKillerActivity launch() {
		return launch(false);
	}

	/** Types the query in the edit field, as a long press on the talk button opens it. */
	protected void ask(SiriKillerActivity activity, String query) {
		activity.speakButton.performLongClick();
		activity.ed_userQuery.setText(query);
		activity.ed_userQuery.onEditorAction(EditorInfo.IME_ACTION_DONE);
		await(activity);
	}

	/** Presses the talk button and answers the recognizer with the words. */
	protected void say(SiriKillerActivity activity, String words) {
		activity.speakButton.performClick();
		hear(words);
		await(activity);
	}

	/** The latest recognizer hears the words. */
	protected void hear(String words) {
		Bundle results = new Bundle();
		results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION,
				new ArrayList<String>(Arrays.asList(words)));
		shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results);
		idle();
	}

	/** Runs the main looper until the answer has arrived and the talk button stops loading. */
	protected void await(SiriKillerActivity activity) {
		for (int i = 0; i < 500; i++) {
			idle();
			if (!activity.speakButton.isSearching())
				return;
			sleep(20);
		}
		throw new AssertionError("no answer");
	}

	/** Lets background threads finish their work and posts land, for about the given time. */
	protected static void settle(int millis) {
		for (int i = 0; i < millis / 20; i++) {
			idle();
			sleep(20);
		}
		idle();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void sleep(int millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	/** The texts of every row in the answer list, each row's texts joined by " | ". */
	protected List<String> rows(SiriKillerActivity activity) {
		List<String> rows = new ArrayList<String>();
		CustomListAdapter adapter = activity.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++)
			rows.add(texts(adapter.getView(i, null, activity.mSearchesList)));
		return rows;
	}

	protected static String texts(View view) {
		if (view instanceof TextView)
			return ((TextView) view).getText().toString();
		StringBuilder joined = new StringBuilder();
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				String text = texts(((ViewGroup) view).getChildAt(i));
				if (text.length() > 0)
					joined.append(joined.length() > 0 ? " | " : "").append(text);
			}
		return joined.toString();
	}

	/** The activity that was started last. */
	protected Intent started() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}
}
