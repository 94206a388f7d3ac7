/*
 * Runs Facebook and Twitter requests through the main screen against the test server: posting a
 * status, uploading a photo, reading the timeline, following from the feedback screen, and signing
 * in first when nothing is stored. The @Before method zeroes C's flags and clears Facebook's POSTS
 * and REVOKED lists, which the tests read to see what was posted or refused. fbSession saves a
 * Facebook token and twitterAccess runs the OAuth exchange and stores the token pair, so a test
 * can either skip or go through sign-in. After a sign-in screen, comeBack brings the main screen
 * to the front, and the app resumes according to C.variableX.
 */
package com.sytedor.iris;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sytedor.contsants.C;
import com.sytedor.facebook.AsyncFacebookRunner;
import com.sytedor.facebook.Facebook;
import com.sytedor.mannual.Taber;
import com.sytedor.social.SessionStore;
import com.sytedor.util.PrefUtil;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowContentResolver;

import twitter4j.AccessToken;
import twitter4j.OAuthAuthorization;
import twitter4j.RequestToken;
import twitter4j.Twitter;

public class SocialTest extends IrisTest {
	@Before
	public void rest() {
		// These fields and lists are static, so leftovers from an earlier test would change which
		// step the app resumes at or what POSTS holds.
		C.facebookStep = C.specialLayoutState = C.facebookError = C.facebookPostReport = C.variableX = 0;
		C.speech2text = false;
		Facebook.POSTS.clear();
		Facebook.REVOKED.clear();
	}

	@Test
	public void facebookStatusIsReadBackAndPostedOnYes() {
		SiriKillerActivity a = launch();
		fbSession("tok");
		post(a, "update my facebook status as friday rocks");
		// until returns the matching row, which must also quote the text.
		assertTrue(until(a, "your post has been posted").contains("friday rocks"));
		// POSTS gets exactly one post, the text after "as".
		assertEquals(Arrays.asList("friday rocks"), Facebook.POSTS);
	}

	@Test
	public void facebookStatusWithoutTextTakesTheNextSpokenWords() {
		SiriKillerActivity a = launch();
		fbSession("tok");
		// With no text after "status" the app asks for it and sets C.speech2text, so the next
		// spoken words become the post.
		type(a, "update my facebook status", "What do you want me to post");
		assertTrue(C.speech2text);
		// The talk button starts a recognizer, which hear then answers.
		a.speakButton.performClick();
		hear("dictated words");
		assertTrue(until(a, "Your Wall post").contains("dictated words"));
		// The post still waits for the yes/no question.
		until(a, "Am I correct");
	}

	@Test
	public void facebookPhotoIsPickedAndUploaded() throws Exception {
		SiriKillerActivity a = launch();
		fbSession("tok");
		// The image is downloaded from the server into a temp file, so the provider below can hand
		// out a real path.
		final File pic = File.createTempFile("pic", ".png");
		pic.deleteOnExit();
		Files.copy(new URL(server.url("/img/pic.png")).openStream(), pic.toPath(),
				java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		// Answers media queries with the file's path in the DATA column, except for id 8, which
		// gets an empty cursor.
		ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
			public boolean onCreate() { return true; }
			public Cursor query(Uri u, String[] p, String s, String[] sa, String o) {
				MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.ImageColumns.DATA });
				if (!u.getLastPathSegment().equals("8")) // 8: a picked image with no row
					c.addRow(new Object[] { pic.getPath() });
				return c;
			}
			public String getType(Uri u) { return "image/png"; }
			public Uri insert(Uri u, ContentValues v) { return null; }
			public int delete(Uri u, String s, String[] sa) { return 0; }
			public int update(Uri u, ContentValues v, String s, String[] sa) { return 0; }
		});
		// UPLOADS is static and may hold earlier uploads, so the count is compared with its value
		// now.
		int uploads = AsyncFacebookRunner.UPLOADS.size();
		ask(a, "upload photos to facebook");
		Intent pick = started();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/8")));
		// A picked image whose path cannot be found starts no upload.
		assertEquals(uploads, AsyncFacebookRunner.UPLOADS.size());
		// A second result, for id 7, has a row and goes through.
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		until(a, "uploading the image to facebook");
		until(a, "Sucessfully uploaded to facebook");
		assertEquals(uploads + 1, AsyncFacebookRunner.UPLOADS.size());
	}

	@Test
	public void facebookLoginRunsWithoutSessionAndResumesThePost() {
		SiriKillerActivity a = launch();
		ask(a, "update my facebook status as friday rocks");
		// Without a saved session the post is not confirmed; the app starts Fbmain instead.
		assertFalse(rows(a).toString().contains("Am I correct"));
		Intent login = started();
		assertEquals(Fbmain.class.getName(), login.getComponent().getClassName());
		// Fbmain finishes at once after setup and leaves 12 in C.variableX; comeBack then resumes
		// the post with its question.
		assertTrue(Robolectric.buildActivity(Fbmain.class, login).setup().get().isFinishing());
		assertEquals(12, C.variableX);
		comeBack();
		until(a, "Am I correct");
		hear("yes");
		until(a, "your post has been posted");
		assertEquals(Arrays.asList("friday rocks"), Facebook.POSTS);
	}

	@Test
	public void twitterStatusIsPosted() throws Exception {
		SiriKillerActivity a = launch();
		twitterAccess();
		ask(a, "update my twitter status as tweeting from the test");
		until(a, "Your tweet is posted");
		// The server's twitter record holds every posted status.
		assertTrue(server.twitter.statuses.contains("tweeting from the test"));
	}

	@Test
	public void twitterTimelineListsTheHomeTimeline() throws Exception {
		SiriKillerActivity a = launch();
		// Posted with twitter4j directly, so the home timeline has a known entry.
		twitterAccess().v1().tweets().updateStatus("seen on the timeline");
		ask(a, "show my twitter timeline");
		until(a, "Here is your Twitter timeline");
		until(a, "seen on the timeline");
	}

	@Test
	public void feedbackFollowsIrisOnTwitter() throws Exception {
		SiriKillerActivity a = launch();
		twitterAccess();
		// Taber, started with the extra which = 2, shows the feedback list, whose first row
		// follows on Twitter.
		Taber taber = Robolectric.buildActivity(Taber.class, new Intent().putExtra("which", 2)).setup().get();
		ListView list = (ListView) taber.findViewById(R.id.lv_feedback);
		assertTrue(texts(list.getAdapter().getView(0, null, list)).startsWith("Follow iris on Twitter"));
		list.performItemClick(null, 0, 0);
		until(a, "You are now following");
		// The follow goes to the account named exampleProduct on the server.
		assertTrue(server.twitter.follows.contains("exampleProduct"));
	}

	@Test
	public void twitterLoginRunsFirstAndResumesThePost() {
		SiriKillerActivity a = launch();
		ask(a, "update my twitter status as posted after login");
		// With no stored token the app asks permission and starts the sign-in page.
		until(a, "I need your permission to use Twitter");
		// Following the allowing callback finishes WebviewActivity and leaves 54 in C.variableX.
		WebviewActivity web = twitterSignIn(true, null);
		assertTrue(web.isFinishing());
		assertEquals(54, C.variableX);
		comeBack();
		until(a, "Your tweet is posted");
		assertTrue(server.twitter.statuses.contains("posted after login"));
	}

	@Test
	public void statusWithoutNetworkAsksWhichOne() {
		SiriKillerActivity a = launch();
		fbSession("tok");
		// "my status" names no network, so the app asks which, and the spoken answer picks
		// Facebook.
		type(a, "update my status as asked which network", "Which network, Twitter or Facebook");
		hear("facebook");
		assertTrue(until(a, "Your Wall post").contains("asked which network"));
	}

	@Test
	public void unsupportedSocialRequestGetsTheLearningReply() {
		SiriKillerActivity a = launch();
		// Only the Twitter timeline is handled; asking for Facebook's gets the learning reply.
		ask(a, "show my facebook timeline");
		until(a, "I am still learning to do that");
	}

	/** FbAction's states: no (7) shows the edit box, SHARE (6) posts its text (5); a cancel phrase asks to stop. */
	@Test
	public void fbActionStates() {
		SiriKillerActivity a = launch();
		fbSession("tok");
		type(a, "update my facebook status as friday rocks", "Am I correct");
		// "no" opens an edit box filled with the text, and a SHARE button.
		hear("no");
		until(a, "press the IRIS button and share");
		TextView share = (TextView) a.findViewById(R.id.b_tweet);
		assertEquals("SHARE", share.getText().toString());
		EditText box = (EditText) a.findViewById(R.id.et_tweet);
		assertEquals("friday rocks", box.getText().toString());
		// The edited text is what gets posted, and the box is removed afterwards.
		box.setText("friday rocks again");
		share.performClick();
		until(a, "your post has been posted");
		assertEquals(Arrays.asList("friday rocks again"), Facebook.POSTS);
		assertNull(a.findViewById(R.id.et_tweet));

		// For a post whose text holds a cancel phrase, "no" asks whether to stop; "yes" stops it,
		// so POSTS keeps one entry.
		type(a, "update my facebook status as please cancel it", "Am I correct");
		hear("no");
		until(a, "Do you want me to stop from posting on your wall");
		hear("yes");
		until(a, "fine I wont");
		assertEquals(1, Facebook.POSTS.size());
	}

	/** FbUtility's error codes: 506 for a repeated post, 190 for a token no longer accepted. */
	@Test
	public void fbUtilityErrorCodes() {
		SiriKillerActivity a = launch();
		fbSession("tok");
		// With the same text already in POSTS, the new post is refused as repeated.
		Facebook.POSTS.add("friday rocks");
		post(a, "update my facebook status as friday rocks");
		until(a, "it was already updated");

		// A token listed in REVOKED is refused; the app asks for access again, starts Fbmain, and
		// the saved session no longer restores.
		fbSession("revoked");
		Facebook.REVOKED.add("revoked");
		post(a, "update my facebook status as friday rocks again");
		until(a, "you will have to grant me access again");
		assertEquals(Fbmain.class.getName(), started().getComponent().getClassName());
		assertFalse(SessionStore.restore(new Facebook("x"), app));
	}

	/** socialAfterlogin: Twitter denied (25) and failed (45), Facebook failed (21), resumed photo (202) and follow (104). */
	@Test
	public void resumeAfterLogin() throws Exception {
		SiriKillerActivity a = launch();
		ask(a, "show my twitter timeline");
		// Denied follows the refusing callback; failed, below, an accepted callback with a wrong
		// verifier. Either reply text passes, hence the alternation.
		twitterSignIn(false, null);
		comeBack();
		until(a, "You did not allow me to use Twitter|Twitter access was denied");
		ask(a, "show my twitter timeline");
		twitterSignIn(true, "wrong");
		comeBack();
		until(a, "Something went wrong while signing in|I could not sign in to Twitter");

		// Setting C.variableX by hand lets comeBack take the Facebook-failed path without a
		// sign-in screen.
		C.variableX = 21;
		comeBack();
		until(a, "could not verify your account properly");

		ask(a, "upload photos to facebook");
		// A photo request without a session starts Fbmain; once a session is saved, resuming with
		// 12 goes on to the image picker.
		assertEquals(Fbmain.class.getName(), started().getComponent().getClassName());
		fbSession("tok");
		C.variableX = 12;
		comeBack();
		assertEquals(Intent.ACTION_PICK, started().getAction());

		twitterAccess();
		// The follow is resumed from the stored action_code and social_status, the account to
		// follow.
		new PrefUtil(app).storeInteger("action_code", 104);
		new PrefUtil(app).storeString("social_status", "friend");
		C.variableX = 54;
		comeBack();
		until(a, "You are now following @friend");
	}

	// ---- helpers ----

	private void post(SiriKillerActivity a, String query) {
		// "yes" is heard once the question row has appeared.
		type(a, query, "Am I correct");
		hear("yes");
	}

	/** Types the query as ask does and waits for the row that holds part (the app may be listening then). */
	private void type(SiriKillerActivity a, String query, String part) {
		// Same as ask, except it waits for a row instead of the talk button, since the app may
		// still be listening.
		a.speakButton.performLongClick();
		a.ed_userQuery.setText(query);
		a.ed_userQuery.onEditorAction(EditorInfo.IME_ACTION_DONE);
		until(a, part);
	}

	private void fbSession(String token) {
		// Facebook("x") only carries the token to SessionStore, which keeps it for the app.
		Facebook fb = new Facebook("x");
		fb.setAccessToken(token);
		SessionStore.save(fb, app);
	}

	private Twitter twitterAccess() throws Exception {
		// Runs the full OAuth exchange against the server: request token, an allowing callback,
		// its verifier, then the access token.
		OAuthAuthorization o = OAuthAuthorization.newBuilder().oAuthConsumer("k", "s").build();
		RequestToken rt = o.getOAuthRequestToken("iris://twitter-callback");
		String verifier = Uri.parse(server.twitter.callbackFor(rt.getToken(), true)).getQueryParameter("oauth_verifier");
		AccessToken at = o.getOAuthAccessToken(rt, verifier);
		// Stored under the keys the app reads for its Twitter token pair.
		new PrefUtil(app).storeString("twitter_token", at.getToken());
		new PrefUtil(app).storeString("twitter_secret", at.getTokenSecret());
		// The returned client uses the same pair, so the test can act as the signed-in user.
		return Twitter.newBuilder().oAuthConsumer("k", "s").oAuthAccessToken(at.getToken(), at.getTokenSecret()).build();
	}

	/** Opens the sign-in page the app started and follows the stub's callback (with another verifier if given). */
	private WebviewActivity twitterSignIn(boolean allow, String verifier) {
		Intent intent = null;
		// Waits up to about ten seconds for the app to start the sign-in activity.
		for (int i = 0; i < 500 && intent == null; i++, sleep(20)) {
			idle();
			intent = started();
		}
		String url = intent.getStringExtra("url");
		// The page must be the server's authorize URL, whose oauth_token the callback is built
		// for.
		assertTrue(url.startsWith(server.url("/twitter/oauth/authorize")));
		String callback = server.twitter.callbackFor(Uri.parse(url).getQueryParameter("oauth_token"), allow);
		if (verifier != null)
			callback = callback.replaceAll("oauth_verifier=[^&]*", "oauth_verifier=" + verifier);
		WebviewActivity web = Robolectric.buildActivity(WebviewActivity.class, intent).setup().get();
		WebView view = (WebView) web.findViewById(R.id.webview_compontent);
		// Hands the callback URL to the page's WebViewClient as if the page had been redirected
		// there; the activity then finishes.
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, callback);
		// Finishing may wait on background work, so the looper is run until it does or the time
		// runs out.
		for (int i = 0; i < 500 && !web.isFinishing(); i++, sleep(20))
			idle();
		return web;
	}

	/** The main screen comes back to the front, as after a sign-in screen. */
	private void comeBack() {
		// Runs the lifecycle a screen goes through when another activity in front of it closes, so
		// its resume code runs.
		controller.pause().stop().restart().resume();
		idle();
	}

	/** Waits for the row that holds part (a regular expression). */
	private String until(SiriKillerActivity a, String part) {
		// The part is wrapped in (?s).*( ).* so it may match anywhere in a row, even across lines,
		// and may hold alternatives joined by |.
		for (int i = 0; i < 500; i++, sleep(20)) {
			idle();
			for (String row : rows(a))
				if (row.matches("(?s).*(" + part + ").*"))
					return row;
		}
		throw new AssertionError("no row with '" + part + "' in " + rows(a));
	}
}
