/*
 * Drives the Friday tab of SiriKillerActivity through its sign-in overlay, its search answers and
 * errors, and the hand-off of a tapped answer to the Friday app. It also checks BalancingLayout
 * placement, ExtractResponse status rules and Fridaydata error codes directly. Shared state lives
 * in the PREF_IRIS preferences, which hold the signed-in user, key and server address, and in the
 * shadow package manager, where install decides whether Friday is present and at which
 * versionCode.
 */
package com.sytedor.iris;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytedor.contsants.C;
import com.sytedor.fridayanswer.ExtractResponse;
import com.sytedor.fridayanswer.FridayHttpResponse;
import com.sytedor.fridayanswer.Fridaydata;
import com.sytedor.fridayanswer.TimelineResponse;
import com.sytedor.innovate.BalancingLayout;
import com.sytedor.mannual.Taber;
import com.sytedor.stubs.StubServer;

import java.net.ServerSocket;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

/** The Friday tab: sign-in, search with direct answers, handing a query to the Friday app. */
public class FridayTest extends IrisTest {
	static final String FRIDAY = "com.sytedor.friday", MARKET = "market://details?id=com.sytedor.friday";

	@Before
	public void atRest() {
		// C.fromMem is static, so it is set back to false before every test and no value carries
		// over from another test.
		C.fromMem = false;
	}

	/** Friday installed, with a launcher activity, at this versionCode. */
	void install(int versionCode) {
		// Besides the package, a Main activity answering MAIN with LAUNCHER is registered so that
		// a launch intent for Friday resolves. Tests call this again with another versionCode
		// partway through.
		ShadowPackageManager pm = shadowOf(app.getPackageManager());
		PackageInfo info = new PackageInfo();
		info.packageName = FRIDAY;
		info.versionCode = versionCode;
		pm.installPackage(info);
		ComponentName main = new ComponentName(FRIDAY, FRIDAY + ".Main");
		pm.addActivityIfNotPresent(main);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(main, launcher);
	}

	void setting(String key, String value) {
		// commit writes synchronously, so the value is in place for the next step.
		app.getSharedPreferences("PREF_IRIS", 0).edit().putString(key, value).commit();
	}

	SiriKillerActivity fridayTab(String user) {
		// A null user clears both user and key, so the overlay shows; any other user is stored
		// with key k1 as signed in.
		setting(FridayLoginOverlay.PREF_USER, user);
		setting(FridayLoginOverlay.PREF_CS, user == null ? null : "k1");
		SiriKillerActivity a = launch();
		a.findViewById(R.id.tab_friday).performClick();
		return a;
	}

	static String text(SiriKillerActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static int overlay(SiriKillerActivity a) {
		return a.findViewById(R.id.overlay_friday_login).getVisibility();
	}

	/** Opens the sign-in from the button, feeds the page's redirect to WebviewActivity and returns its answer. */
	void signIn(SiriKillerActivity a, int button, String answer) {
		a.findViewById(button).performClick();
		// The sign-in page is started for a result under request code 1234.
		IntentForResult request = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(1234, request.requestCode);
		assertEquals(WebviewActivity.class.getName(), request.intent.getComponent().getClassName());
		assertTrue(request.intent.getStringExtra("url").startsWith(FridayLoginOverlay.GOOGLE_LINK + "?check_user=true"));
		WebviewActivity web = Robolectric.buildActivity(WebviewActivity.class, request.intent).setup().get();
		WebView view = web.findViewById(R.id.webview_compontent);
		// Loading the redirect, with answer as its query string, must be intercepted and must
		// finish WebviewActivity. Its result is then delivered back to a as an activity result.
		assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://auth.example/done?" + answer));
		assertTrue(web.isFinishing());
		shadowOf(a).receiveResult(request.intent, shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());
	}

	@Test
	public void fridayTabSwitchesLookAndShowsLoginOverlay() {
		SiriKillerActivity a = fridayTab(null);
		View main = a.findViewById(R.id.rel_iris_main);
		ImageView logo = a.findViewById(R.id.imb_iris_about);
		assertEquals(a.getResources().getColor(R.color.fridayback), ((ColorDrawable) main.getBackground()).getColor());
		assertEquals(R.drawable.friday_logo, shadowOf(logo.getDrawable()).getCreatedFromResId());
		assertEquals(View.VISIBLE, overlay(a));
		assertEquals("Install Friday", text(a, R.id.btn_login_primaryaction));
		// Friday is not installed, so the primary button leads to the market.
		a.findViewById(R.id.btn_login_primaryaction).performClick();
		assertEquals(MARKET, started().getDataString());

		a.findViewById(R.id.tab_normal).performClick();
		assertEquals(a.getResources().getColor(R.color.irisback), ((ColorDrawable) main.getBackground()).getColor());
		assertEquals(R.drawable.iris_logo, shadowOf(logo.getDrawable()).getCreatedFromResId());
		assertEquals(View.INVISIBLE, overlay(a));
		// Once Friday is installed, reopening the tab turns the button into adding an account.
		install(40);
		a.findViewById(R.id.tab_friday).performClick();
		assertEquals("add friday account", text(a, R.id.btn_login_primaryaction));
	}

	@Test
	public void signInAnswerComesBackToTheOverlay() {
		SiriKillerActivity a = fridayTab(null);
		// Result 45 asks for Friday to be installed, and the message's tag holds the market intent
		// that its click starts. Result 44 leaves the overlay up with no user.
		signIn(a, R.id.txt_login_secondry_action, "result=45");
		assertTrue(text(a, R.id.txt_login_message).contains("install friday"));
		assertEquals(MARKET, ((Intent) a.findViewById(R.id.txt_login_message).getTag()).getDataString());
		a.findViewById(R.id.txt_login_message).performClick();
		assertEquals(MARKET, started().getDataString());
		signIn(a, R.id.txt_login_secondry_action, "result=44");
		assertEquals("Try again", text(a, R.id.txt_login_message));
		assertEquals(View.VISIBLE, overlay(a));
		assertNull(FridayLoginOverlay.getUser());

		install(40);
		a.findViewById(R.id.tab_friday).performClick();
		// Result 43 carries a URL-encoded user and a key: the user is stored decoded, the key is
		// stored, the token is the MD5 of user plus key, and the overlay hides.
		signIn(a, R.id.btn_login_primaryaction, "result=43&user=ann%40example.com&cs=k1");
		assertEquals("ann@example.com", FridayLoginOverlay.getUser());
		assertEquals("k1", app.getSharedPreferences("PREF_IRIS", 0).getString(FridayLoginOverlay.PREF_CS, null));
		assertEquals(FridayLoginOverlay.getMd5Hash("ann@example.com" + "k1"), FridayLoginOverlay.getToken());
		assertTrue(FridayLoginOverlay.GOOGLE_LINK.startsWith("https://"));
		assertEquals(View.INVISIBLE, overlay(a));
	}

	@Test
	public void fridaySearchShowsTheDirectAnswer() {
		SiriKillerActivity a = fridayTab("ann@example.com");
		assertEquals(View.INVISIBLE, overlay(a));
		ask(a, "who did I call");
		// itemType 299 marks the direct-answer row.
		assertEquals(299, a.mList.get(0).itemType);
		assertEquals(Arrays.asList("People you were in touch with | People (in 6 events) | John Smith | Priya Rao | Mom"
				+ " | +914423000004 | Arun Kumar | Places (with 6 events) | Bangalore | Chennai | 6 | events"), rows(a));
		ask(a, "where was I in Chennai");
		assertEquals(Arrays.asList("Chennai | People (in 3 events) | Priya Rao | Mom | +914423000004"
				+ " | Places (with 4 events) | Chennai | 4 | events"), rows(a));
		ask(a, "when did I talk to John");
		List<String> rows = rows(a);
		assertEquals(1, rows.size());
		// This answer's title holds day names and dates, so it is checked by pattern and the rest
		// of the row word for word.
		assertTrue(rows.get(0), rows.get(0).matches("between \\w+, .+ & \\w+, .+ \\| People \\(in 3 events\\) \\| John Smith"
				+ " \\| Places \\(with 3 events\\) \\| Bangalore \\| 3 \\| events"));
	}

	@Test
	public void fridaySearchErrorsShowTheirMessage() {
		SiriKillerActivity a = fridayTab("ann@example.com");
		ask(a, "who did I call Zed");
		assertEquals(Arrays.asList("No result found"), rows(a));

		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo network = cm.getActiveNetworkInfo();
		// With no active network the request fails with the I/O message. The saved network is put
		// back so that the next ask reaches the server.
		shadowOf(cm).setActiveNetworkInfo(null);
		ask(a, "who did I call");
		assertEquals(Arrays.asList(a.getString(R.string.io_error)), rows(a));
		shadowOf(cm).setActiveNetworkInfo(network);

		// A server address whose reply yields the forbidden message also signs the user out and
		// brings the overlay back.
		setting("PREF_FRIDAY_SERVER", server.url(StubServer.TWITTER + "1.1/statuses/home_timeline.json"));
		ask(a, "who did I call");
		assertEquals(Arrays.asList(a.getString(R.string.forbidden)), rows(a));
		assertNull(FridayLoginOverlay.getUser());
		assertEquals(View.VISIBLE, overlay(a));
	}

	@Test
	public void tappingAFridayRowHandsTheQueryOn() {
		SiriKillerActivity a = fridayTab("ann@example.com");
		ask(a, "who did I call");
		// Without Friday installed, tapping the answer opens the market.
		a.mSearchesList.performItemClick(null, 0, 0);
		assertEquals(MARKET, started().getDataString());

		// At versionCode 36 the query and user go out as a broadcast with Friday's SEARCH action.
		install(36);
		a.mSearchesList.performItemClick(null, 0, 0);
		List<Intent> broadcasts = shadowOf((android.app.Application) app).getBroadcastIntents();
		Intent search = broadcasts.get(broadcasts.size() - 1);
		assertEquals(FRIDAY + ".action.SEARCH", search.getAction());
		assertEquals("who did I call", search.getStringExtra("query"));
		assertEquals("ann@example.com", search.getStringExtra("user"));

		// At 35 the query goes to Friday's launcher activity instead, and a toast asks for an
		// update.
		install(35);
		a.mSearchesList.performItemClick(null, 0, 0);
		Intent launcher = started();
		assertEquals(FRIDAY + ".Main", launcher.getComponent().getClassName());
		assertEquals("who did I call", launcher.getStringExtra("query"));
		assertEquals("update friday", ShadowToast.getTextOfLatestToast());

		// A no-result row opens Taber instead of Friday.
		ask(a, "who did I call Zed");
		a.mSearchesList.performItemClick(null, 0, 0);
		assertEquals(Taber.class.getName(), started().getComponent().getClassName());
	}

	@Test
	public void directAnswerChipsKeepTheirHeightsInRowsInsideThePadding() {
		// Padding of 20px leaves 160px for 60px chips, which is room for two in a row. chip[0] is
		// GONE, so chip[1] and chip[2] share the first row from top 20 and end at 40 and 60 by
		// their own heights. chip[3] wraps to a second row, and the measured 120 is its bottom of
		// 100 plus the 20px bottom padding.
		BalancingLayout chips = new BalancingLayout(app,
				Robolectric.buildAttributeSet().addAttribute(android.R.attr.padding, "20px").build());
		View[] chip = new View[4];
		int[] heights = { 30, 20, 40, 30 };
		for (int i = 0; i < 4; i++)
			chips.addView(chip[i] = new View(app), new ViewGroup.LayoutParams(60, heights[i]));
		chip[0].setVisibility(View.GONE);
		chips.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		chips.layout(0, 0, 200, chips.getMeasuredHeight());
		assertEquals(40, chip[1].getBottom());
		assertEquals(60, chip[2].getBottom());
		assertEquals(70, chip[3].getTop()); // the second row starts below the taller chip
		assertEquals(100, chip[3].getBottom());
		assertEquals(120, chips.getMeasuredHeight());
	}

	static TimelineResponse extract(int status, String body) throws Exception {
		// Feeds a fake HTTP status and body to ExtractResponse and returns the filled-in result.
		FridayHttpResponse http = new FridayHttpResponse();
		http.mStatusCode = status;
		http.mContent = body;
		TimelineResponse r = new TimelineResponse();
		ExtractResponse.extractTimelineResponse(r, http);
		return r;
	}

	@Test
	public void extractResponseSuccessAndStatusRules() throws Exception {
		// When the JSON body has a status code, that code decides: 213 in a 200 reply fails with
		// 213, and 487 in a 500 reply is reported as 487. A body without a status succeeds as 200.
		TimelineResponse r = extract(200, "{\"status\":{\"code\":200},\"data\":{\"type\":1}}");
		assertTrue(r.mSuccess);
		assertEquals(1, r.mResult.getInt("type"));
		r = extract(200, "{\"status\":{\"code\":213},\"data\":{}}");
		assertFalse(r.mSuccess);
		assertEquals(213, r.mResponseCode);
		r = extract(500, "{\"status\":{\"code\":487},\"data\":{\"type\":1}}");
		assertFalse(r.mSuccess);
		assertEquals(487, r.mResponseCode);
		r = extract(200, "{\"data\":{\"type\":1}}");
		assertTrue(r.mSuccess);
		assertEquals(200, r.mResponseCode);
		// Even with body code 200, an HTTP 401 fails with 401. A body that is not JSON keeps the
		// HTTP status, here 503.
		r = extract(401, "{\"status\":{\"code\":200}}");
		assertEquals(401, r.mResponseCode);
		assertFalse(r.mSuccess);
		r = extract(503, "<html>busy</html>");
		assertEquals(503, r.mResponseCode);
		assertFalse(r.mSuccess);
	}

	TimelineResponse fetch(String user, String key) {
		// Every call here is expected to fail, and the caller checks the code and message.
		TimelineResponse r = new TimelineResponse();
		Fridaydata.getAllFromCloud(app, user, key, r, "who did I call");
		assertFalse(r.mSuccess);
		return r;
	}

	@Test
	public void fridaydataErrorCodesAndLogout() throws Exception {
		launch();
		setting("PREF_FRIDAY_SERVER", server.url("/img/friday"));
		TimelineResponse r = fetch("ann", "key");
		assertEquals(1003, r.mResponseCode);
		assertEquals(app.getString(R.string.json_error), r.getMessage(app));
		int closed;
		// Binding to port 0 takes a free port, and closing the socket frees it again, so a
		// connection there is refused, giving 1001 and the I/O message.
		try (ServerSocket s = new ServerSocket(0)) {
			closed = s.getLocalPort();
		}
		setting("PREF_FRIDAY_SERVER", "http://127.0.0.1:" + closed + "/");
		r = fetch("ann", "key");
		assertEquals(1001, r.mResponseCode);
		assertEquals(app.getString(R.string.io_error), r.getMessage(app));

		setting(FridayLoginOverlay.PREF_USER, "ann");
		// With a stored user but a null key, the fetch gives 403 and clears the stored user.
		r = fetch("ann", null);
		assertEquals(403, r.mResponseCode);
		assertEquals(app.getString(R.string.forbidden), r.getMessage(app));
		assertNull(FridayLoginOverlay.getUser());
	}
}
