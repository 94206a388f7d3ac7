/*
 * Robolectric tests that drive SiriKillerActivity end to end. Queries are typed into the edit
 * field or fed through the shadow speech recognizer, and the tests check the answer rows, their
 * views, the dialogs, the started intents and the spoken text. State that is shared across steps
 * includes the static fields of C, SiriKillerActivity.mSfArray and the PREF_IRIS preferences.
 * Asynchronous answers and images are awaited with bounded polling loops over settle. The final
 * test also checks the engine's mapping to forms and codes on its own, without the activity.
 */
package com.sytedor.iris;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import com.sytedor.assist.IrisActions.v_actions;
import com.sytedor.contsants.C;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

/** Asking and answering on the main screen. */
public class AskTest extends IrisTest {
	/**
	 * Runs both before and after each test and puts C's static fields back to fixed values.
	 * Statics outlive an activity, so a test that fails midway would otherwise leak its values
	 * into the next one.
	 */
	@Before
	@After
	public void sharedStateAtRest() {
		C.count = 0;
		C.exitcheck = false;
		C.sequencer = 1;
		C.fromMem = false;
		C.speech2text = false;
	}

	/**
	 * Builds the view for position i through the adapter with no recycled view. The row therefore
	 * reflects the current ServerForm data, including edits made straight to mSfArray.
	 */
	View row(SiriKillerActivity a, int i) {
		return a.getAdapter().getView(i, null, a.mSearchesList);
	}

	/**
	 * Collapses every whitespace run, newlines included, to one space and trims the result, so
	 * multi-line weather rows can be matched by one-line regexes. This relies on rows returning a
	 * modifiable list, since replaceAll changes it in place.
	 */
	List<String> flat(SiriKillerActivity a) {
		List<String> rows = rows(a);
		rows.replaceAll(r -> r.replaceAll("\\s+", " ").trim());
		return rows;
	}

	/**
	 * Polls up to 500 rounds of settle(20) and stops once any row exists. It never fails by
	 * itself; the callers assert afterwards. The wait also keeps a late answer from landing during
	 * the next test.
	 */
	void arrive(SiriKillerActivity a) { // an answer whose loading was stopped still lands
		for (int i = 0; i < 500 && rows(a).isEmpty(); i++)
			settle(20);
	}

	/**
	 * Comparing this value before and after a press with assertSame shows whether the press
	 * created a new recognizer.
	 */
	SpeechRecognizer recognizer() {
		return ShadowSpeechRecognizer.getLatestSpeechRecognizer();
	}

	@Test
	public void typedQueryIsShownAndItsAnswerReplacesTheList() {
		// The first ask fills the list, so the final equality also proves that the typed answer
		// replaced the earlier row rather than being appended to it.
		SiriKillerActivity a = launch();
		ask(a, "capital of India");
		a.speakButton.performLongClick();
		assertEquals(View.VISIBLE, a.ed_userQuery.getVisibility());
		assertEquals(View.GONE, a.tv_userQuery.getVisibility());
		assertEquals("Type here and ask", a.ed_userQuery.getHint().toString());
		a.ed_userQuery.setText("how tall is Everest");
		// IME_ACTION_DONE is what sends the typed query; the await that follows lets the answer
		// arrive before the field and label are checked.
		a.ed_userQuery.onEditorAction(EditorInfo.IME_ACTION_DONE);
		await(a);
		assertEquals(View.GONE, a.ed_userQuery.getVisibility());
		assertEquals("how tall is Everest", a.tv_userQuery.getText().toString());
		assertEquals(Arrays.asList("Mount Everest is 8,849 metres (29,032 ft) tall."), rows(a));
	}

	@Test
	public void voiceSendsTheFirstResultListsErrorsAndASecondPressOnlyStops() {
		SiriKillerActivity a = launch();
		a.speakButton.performClick();
		assertTrue(a.speakButton.isSearching());
		Bundle results = new Bundle();
		// Two candidates are given; only the first, "capital of India", is expected as the query,
		// not "capital of Indiana".
		results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION,
				new ArrayList<String>(Arrays.asList("capital of India", "capital of Indiana")));
		shadowOf(recognizer()).triggerOnResults(results);
		await(a);
		assertEquals("capital of India", a.tv_userQuery.getText().toString());
		assertEquals(Arrays.asList("New Delhi is the capital of India."), rows(a));

		a.speakButton.performClick();
		shadowOf(recognizer()).triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
		List<String> rows = rows(a);
		// The error row is one of the DID_NOT_HEAR phrases, so the test checks membership rather
		// than one exact string.
		assertTrue(Arrays.asList(Utility.DID_NOT_HEAR).contains(rows.get(rows.size() - 1)));
		controller.pause().stop().restart().start().resume(); // stopping stops listening
		a.speakButton.performClick();
		shadowOf(recognizer()).triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
		// The count was taken before the lifecycle round trip, so exactly one new error row must
		// follow that round trip and the next press.
		assertEquals(rows.size() + 1, rows(a).size());

		a.speakButton.performClick(); // listening
		SpeechRecognizer listening = recognizer();
		a.speakButton.performClick(); // stops only
		assertFalse(a.speakButton.isSearching());
		// A second press while listening only stops: the latest recognizer is still the same
		// object, so no new listening session began.
		assertSame(listening, recognizer());

		a.speakButton.performLongClick();
		a.ed_userQuery.setText("how tall is Everest");
		a.ed_userQuery.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertTrue(a.speakButton.isSearching()); // loading
		// While a typed query is loading, a press stops the loading state without listening.
		// arrive then waits for the answer, which still comes in.
		a.speakButton.performClick();
		assertFalse(a.speakButton.isSearching());
		assertSame(listening, recognizer());
		arrive(a);
	}

	@Test
	public void simpleAndListRowsTakeTheirImagePlaceAndRating() {
		SiriKillerActivity a = launch();
		ask(a, "inception");
		View v = row(a, 0);
		// The movie answer shows its text in the image-less layout, together with a visible rating
		// bar and its caption above.
		assertTrue(texts(v.findViewById(R.id.tv_message_imnone)).startsWith("Inception (2010)"));
		assertEquals(View.VISIBLE, v.findViewById(R.id.rel_ratingbar).getVisibility());
		assertEquals(4.5f, ((RatingBar) v.findViewById(R.id.Rating)).getRating(), 0);
		assertEquals("Critics", texts(v.findViewById(R.id.tv_above_rating)));

		ask(a, "capital of India");
		ImageView image = (ImageView) row(a, 0).findViewById(R.id.iv_message_imright);
		// The image loads asynchronously, so the test polls up to 100 settles until a drawable
		// appears.
		for (int i = 0; i < 100 && image.getDrawable() == null; i++)
			settle(20);
		assertNotNull(image.getDrawable());

		ask(a, "news about India");
		assertEquals(3, rows(a).size());
		// Each of the three news rows takes the left-image layout.
		for (int i = 0; i < 3; i++)
			assertNotNull(row(a, i).findViewById(R.id.iv_message_imleft));

		ask(a, "how tall is Everest");
		v = row(a, 0);
		assertNotNull(v.findViewById(R.id.iv_message_imtop));
		assertEquals(View.GONE, v.findViewById(R.id.rel_ratingbar).getVisibility());

		ask(a, "recipes for chicken");
		assertEquals(2, rows(a).size());
		v = row(a, 0);
		assertEquals(5, ((RatingBar) v.findViewById(R.id.Rating)).getNumStars());

		ask(a, "inception");
		// Editing message_rating_outof in mSfArray and rebuilding the row shows that the star
		// count is read from the form each time the row is drawn: 10 stars here, against 5 for the
		// recipes.
		SiriKillerActivity.mSfArray[0].message_rating_outof = 10;
		assertEquals(10, ((RatingBar) row(a, 0).findViewById(R.id.Rating)).getNumStars());
		assertEquals("212 reviews", texts(v.findViewById(R.id.tv_below_rating)));
	}

	@Test
	public void weatherRowsShowNowAndForecastAndTheDegreesToggleEveryRow() {
		SiriKillerActivity a = launch();
		ask(a, "weather in London");
		List<String> rows = flat(a);
		assertEquals(5, rows.size());
		// The first weather row is the current conditions and the next ones are forecast days;
		// five rows in all, in Fahrenheit at first.
		assertTrue(rows.get(0), rows.get(0).matches("London, now \\| CURRENT humidity \\(\\d+%\\) temp \\(\\d+ F\\)"));
		assertTrue(rows.get(1), rows.get(1).matches("\\w+day \\| \\d+ F \\(max\\) \\| \\d+ F \\(min\\)"));
		ServerForm now = SiriKillerActivity.mSfArray[0], day = SiriKillerActivity.mSfArray[1];

		// A click on one row's degrees area switches every row. idle lets the visible rows redraw
		// before their text is read.
		a.mSearchesList.getChildAt(1).findViewById(R.id.lin_weather_degrees).performClick();
		idle(); // the rows on screen are redrawn
		// The expected Celsius value is round((F − 32) × 0.56). For example, 77 F gives 45 × 0.56
		// = 25.2, which rounds to 25 C.
		assertTrue(texts(a.mSearchesList.getChildAt(0)).contains(
				"temp (" + Math.round((Integer.parseInt(now.w_current_temp) - 32) * .56) + " C)"));
		assertTrue(texts(a.mSearchesList.getChildAt(1)).startsWith(
				day.w_day_place + " | " + Math.round((Integer.parseInt(day.w_temp_max) - 32) * .56) + " C"));
		// The regex allows a minus sign because a low forecast can convert below zero: 20 F gives
		// −12 × 0.56 = −6.72, which rounds to −7 C.
		assertTrue(flat(a).get(4).matches("\\w+day \\| -?\\d+ C \\(max\\) \\| -?\\d+ C \\(min\\)"));

		// A second click switches every row back to Fahrenheit.
		a.mSearchesList.getChildAt(1).findViewById(R.id.lin_weather_degrees).performClick();
		idle();
		assertTrue(texts(a.mSearchesList.getChildAt(0)).contains(" F)"));
	}

	@Test
	public void nothingFoundSaysANoAnswerAndAnUnreachableServerAnErrorRow() throws Exception {
		SiriKillerActivity a = launch();
		ask(a, "xyzzy plugh");
		// A nonsense query gives exactly one row, taken from the no_answers resource array.
		List<String> noAnswers = Arrays.asList(a.getResources().getStringArray(R.array.no_answers));
		assertEquals(1, rows(a).size());
		assertTrue(noAnswers.contains(rows(a).get(0)));

		int port;
		// Port 0 asks the system for a free port, and the socket closes at the end of the try.
		// Unless that port is reused, nothing listens there, so a request to it fails.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		// The server preference is redirected to the closed port, so the next ask must give a
		// single NETWORK_ERROR phrase.
		app.getSharedPreferences("PREF_IRIS", 0).edit()
				.putString(SiriStartEngine.PREF_SERVER, "http://127.0.0.1:" + port + "/iris/ask").commit();
		ask(a, "capital of India");
		assertEquals(1, rows(a).size());
		assertTrue(Arrays.asList(Utility.NETWORK_ERROR).contains(rows(a).get(0)));
	}

	@Test
	public void theSourceLogoOpensItsLinkAndTheAnswerIsSpoken() {
		SiriKillerActivity a = launch();
		ask(a, "news about India");
		ImageView logo = (ImageView) a.findViewById(R.id.img_tk_logo);
		// The logo image loads asynchronously; the test waits up to 100 settles before clicking
		// it.
		for (int i = 0; i < 100 && logo.getDrawable() == null; i++)
			settle(20);
		assertNotNull(logo.getDrawable());
		logo.performClick();
		Intent view = started();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://news.example/", view.getDataString());
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		// The spoken text is read from the latest shadow TextToSpeech, separately from the shown
		// rows.
		assertEquals("Here is the news about india", shadowOf(tts).getLastSpokenText());
	}

	@Test
	public void aWebResultOpensInWebShow() {
		SiriKillerActivity a = launch();
		ask(a, "capital of India");
		a.mSearchesList.performItemClick(row(a, 0), 0, 0);
		idle();
		// A row click opens a dialog whose WebView loads the row's first callback URL.
		WebView web = (WebView) ShadowDialog.getLatestDialog().findViewById(R.id.webview_general);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("http://facts.example/new-delhi", shadowOf(web).getLastLoadedUrl());

		// After two more callbacks are added, the dialog ends with the added plain URL loaded. The
		// entry with the "##browser " prefix starts an ACTION_VIEW intent with that prefix
		// removed.
		SiriKillerActivity.mSfArray[0].message_callback.add("http://facts.example/india");
		SiriKillerActivity.mSfArray[0].message_callback.add("##browser http://maps.example/delhi");
		a.mSearchesList.performItemClick(row(a, 0), 0, 0);
		idle();
		web = (WebView) ShadowDialog.getLatestDialog().findViewById(R.id.webview_general);
		assertEquals("http://facts.example/india", shadowOf(web).getLastLoadedUrl());
		Intent browser = started();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://maps.example/delhi", browser.getDataString());
	}

	@Test
	public void anRtspResultPlaysInVideoFeatureAndBackClearsIt() {
		SiriKillerActivity a = launch();
		ask(a, "videos of cats");
		a.mSearchesList.performItemClick(row(a, 0), 0, 0);
		// The video needs a short settle before its view is in the special layout and the list is
		// hidden.
		settle(100);
		LinearLayout special = (LinearLayout) a.findViewById(R.id.lin_special_layout);
		assertNotNull(special.findViewById(R.id.videoview_irisChild));
		assertEquals(View.GONE, a.mSearchesList.getVisibility());
		// Back with a video open only clears the special layout and shows the list again; it
		// neither finishes the activity nor sets C.exitcheck.
		a.onBackPressed();
		assertEquals(0, special.getChildCount());
		assertEquals(View.VISIBLE, a.mSearchesList.getVisibility());
		assertFalse(a.isFinishing());
		assertFalse(C.exitcheck);
	}

	@Test
	public void openNameStartsThatAppThroughOpener() {
		ComponentName calc = new ComponentName("com.example.calc", "com.example.calc.Main");
		// A fake activity labelled Calculator, with a launcher intent filter, is registered in the
		// shadow package manager so that "open calculator" can resolve to it.
		ActivityInfo info = shadowOf(app.getPackageManager()).addActivityIfNotPresent(calc);
		info.nonLocalizedLabel = "Calculator";
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(calc, launcher);
		SiriKillerActivity a = launch();
		ask(a, "open calculator");
		a.mSearchesList.performItemClick(row(a, 0), 0, 0);
		assertEquals(calc, started().getComponent());
	}

	@Test
	public void afterTwentyAnswersTheNextPressShowsTheRateDialog() {
		// The stored rate count starts at 19 before two answers. The following press is expected
		// to show the rate dialog instead of listening and to leave the count at 1.
		app.getSharedPreferences("PREF_IRIS", 0).edit().putInt("PREF_RATE_COUNT", 19).commit();
		SiriKillerActivity a = launch();
		ask(a, "capital of India");
		ask(a, "capital of India");
		SpeechRecognizer before = recognizer();
		a.speakButton.performClick();
		AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(rate);
		assertEquals("Like iris. (alpha)?", shadowOf(rate).getTitle().toString());
		assertSame(before, recognizer()); // not listening
		assertEquals(1, app.getSharedPreferences("PREF_IRIS", 0).getInt("PREF_RATE_COUNT", -1));
	}

	@Test
	public void backLeavesEditFieldThenLoadingThenResetsThenExits() {
		SiriKillerActivity a = launch();
		a.speakButton.performLongClick();
		// The first back only closes the edit field and shows the label again.
		a.onBackPressed();
		assertEquals(View.GONE, a.ed_userQuery.getVisibility());
		assertEquals(View.VISIBLE, a.tv_userQuery.getVisibility());

		a.speakButton.performLongClick();
		a.ed_userQuery.setText("capital of India");
		a.ed_userQuery.onEditorAction(EditorInfo.IME_ACTION_DONE);
		// A back during loading stops it, yet the answer still arrives as the single row.
		a.onBackPressed();
		assertFalse(a.speakButton.isSearching());
		arrive(a);
		assertEquals(1, rows(a).size());

		// The next back clears the list, resets the label and shows two toasts, the latest being
		// "cleared data", without finishing.
		a.onBackPressed();
		assertTrue(ShadowToast.showedToast("press once again to exit"));
		assertEquals("cleared data", ShadowToast.getTextOfLatestToast());
		assertEquals(0, rows(a).size());
		assertEquals("Talk to me", a.tv_userQuery.getText().toString());
		assertFalse(a.isFinishing());
		// After four seconds of main-looper time, one back no longer exits; the back after that
		// finishes the activity.
		ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
		a.onBackPressed();
		assertFalse(a.isFinishing());
		a.onBackPressed();
		assertTrue(a.isFinishing());
	}

	@Test
	public void theLaunchersSearchLongPressStartsListeningAtOnce() {
		app.getSharedPreferences("PREF_IRIS", 0).edit().putBoolean("PREF_EULA", true).commit();
		// With the EULA marked accepted, a SEARCH_LONG_PRESS launch is expected to create a
		// recognizer at once, and hear feeds it the spoken query.
		SiriKillerActivity a = Robolectric.buildActivity(SiriKillerActivity.class,
				new Intent("android.intent.action.SEARCH_LONG_PRESS").setClass(app, SiriKillerActivity.class))
				.setup().get();
		assertNotNull(recognizer());
		hear("how tall is Everest");
		await(a);
		assertEquals(Arrays.asList("Mount Everest is 8,849 metres (29,032 ft) tall."), rows(a));
	}

	int dig(String query) {
		// A one-element array lets the handler lambda store msg.what. The lambda returns true only
		// for a nonzero code, and the polling loop stops once the code is set.
		final int[] code = { 0 };
		new SiriStartEngine(app).digAnswer(new ServerQuery(query, R.id.tab_normal, -1),
				new Handler(Looper.getMainLooper(), m -> (code[0] = m.what) != 0));
		for (int i = 0; i < 500 && code[0] == 0; i++)
			settle(20);
		// Returns 0 when no message arrived within the 500 settle rounds.
		return code[0];
	}

	@Test
	public void theEngineMapsAnswersAndActionsToFormsAndCodes() {
		// An answer query is expected to give code 100. Its forms keep the query, image place,
		// callbacks, rating and left-box fields, and the spoken text is on the last form.
		assertEquals(100, dig("recipes for chicken"));
		ServerForm[] f = SiriKillerActivity.mSfArray;
		assertEquals(2, f.length);
		assertEquals("list", f[0].message_type);
		assertEquals("top", f[0].message_imageLoc);
		assertEquals("recipes for chicken", f[0].sQuery);
		assertEquals("Here are some recipes for chicken", f[1].Speakable);
		assertEquals(server.url("/img/pepper-chicken.png"), f[0].message_image);
		assertEquals(Arrays.asList("http://recipes.example/pepper-chicken"), f[0].message_callback);
		assertEquals(Arrays.asList("http://recipes.example/biryani"), f[1].message_callback);
		assertEquals(5, f[0].message_rating_outof);
		assertEquals(4.5f, f[0].message_rating_rate, 0);
		assertEquals(4f, f[1].message_rating_rate, 0);
		assertEquals("Pepper chicken", f[0].message_rating_abovetext);
		assertEquals("212 reviews", f[0].message_rating_belowtext);
		assertEquals(server.url("/img/recipes.png"), f[1].leftbox_imageurl);
		assertEquals("http://recipes.example/", f[1].leftbox_clickback);

		assertEquals(100, dig("weather in Chennai"));
		f = SiriKillerActivity.mSfArray;
		assertEquals("weather", f[0].message_type);
		// Only the first weather form has end set. Its temperature and humidity are digit strings,
		// and the forecast forms carry a max, a min and a png icon.
		assertTrue(f[0].end && !f[1].end);
		assertEquals("Chennai, now", f[0].w_day_place);
		assertTrue(f[0].w_current_temp.matches("\\d+") && f[0].w_current_humid.matches("\\d+"));
		assertTrue(f[1].w_temp_max.matches("\\d+") && f[1].w_temp_min.matches("\\d+"));
		assertTrue(f[1].w_icon.endsWith(".png"));

		// Action queries are expected to give 987. A call carries only a person, while the alarm
		// has action data with a digit-string timestamp.
		assertEquals(987, dig("call john"));
		f = SiriKillerActivity.mSfArray;
		assertEquals(v_actions.CALL, f[0].action);
		assertEquals("john", f[0].person);
		assertFalse(f[0].containsActionData);
		assertEquals(987, dig("wake me up at 7 am"));
		f = SiriKillerActivity.mSfArray;
		assertTrue(f[0].containsActionData);
		assertEquals("alarm", f[0].actionType);
		assertTrue(f[0].actionTimestamp.matches("\\d+"));
	}

	@Test
	public void theRateCounterCountsFreezesAtZeroAndParksAtMultiplesOfTwenty() {
		SiriKillerActivity a = launch();
		SharedPreferences sp = app.getSharedPreferences("PREF_IRIS", 0);
		// Each case lists the stored count, the show flag, the expected return and the expected
		// stored count. For example, 5 without show becomes 6, 5 with show stays 5, 0 never moves,
		// 21 with show returns true and stores 1, and 20 with show stores 999.
		int[][] cases = { // stored, show, returned (1 true), stored after
				{ 0, 0, 0, 0 }, { 0, 1, 0, 0 }, { 5, 0, 0, 6 }, { 5, 1, 0, 5 }, { 20, 1, 0, 999 },
				{ 21, 0, 0, 22 }, { 21, 1, 1, 1 } };
		for (int[] c : cases) {
			sp.edit().putInt("PREF_RATE_COUNT", c[0]).commit();
			// The case array is the assertion message, so a failure names the row that broke.
			assertEquals(Arrays.toString(c), c[2] == 1, a.ratecount(c[1] == 1));
			assertEquals(Arrays.toString(c), c[3], sp.getInt("PREF_RATE_COUNT", -1));
		}
	}
}
