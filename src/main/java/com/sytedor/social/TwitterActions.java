package com.sytedor.social;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.sytedor.contsants.C;
import com.sytedor.iris.SiriKillerActivity;
import com.sytedor.iris.WebviewActivity;
import com.sytedor.util.PrefUtil;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import twitter4j.AccessToken;
import twitter4j.OAuthAuthorization;
import twitter4j.RequestToken;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.v1.ResponseList;
import twitter4j.v1.Status;
import twitter4j.v1.User;

/**
 * Twitter through twitter4j: post, home timeline, follow, and the OAuth sign-in. The endpoints are
 * twitter4j's own settings (system properties twitter4j.restBaseURL, twitter4j.oauth.*URL).
 * Network calls run on a worker thread; replies are spoken as 307 rows on the UI thread.
 */
public class TwitterActions {

	public static final String CALLBACK_URL = "iris://twitter-callback";
	// Placeholders: the real application keys are not part of the project.
	static final String CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
	static final String CONSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";
	static final String PREF_TOKEN = "twitter_token", PREF_SECRET = "twitter_secret";
	/** action_code values that socialAfterlogin resumes after the sign-in. */
	public static final int ACTION_post = 101, ACTION_timeline = 102, ACTION_follow = 104;
	private static final int TIMELINE_ROWS = 10;

	// The sign-in that WebviewActivity completes; one at a time.
	private static OAuthAuthorization sOAuth;
	private static RequestToken sRequestToken;

	private final SiriKillerActivity mActivity;
	private final PrefUtil mPref;
	private final Handler mUi = new Handler(Looper.getMainLooper());

	public TwitterActions(SiriKillerActivity activity) {
		mActivity = activity;
		mPref = new PrefUtil(activity);
	}

	private interface Job {
		/** Runs on the worker thread and returns the reply to speak. */
		String run(Twitter twitter) throws Exception;
	}

	public void updateStatus(final String text) {
		if (text == null || text.trim().length() == 0) {
			reply("There is nothing to tweet");
			return;
		}
		run(ACTION_post, text, new Job() {
			public String run(Twitter twitter) throws Exception {
				Status s = twitter.v1().tweets().updateStatus(text.trim());
				return "Your tweet is posted:<br/>'" + (s.getText() != null ? s.getText() : text.trim()) + "'";
			}
		});
	}

	/** Reads the home timeline: a heading row, then one row per tweet. */
	public void timeline() {
		run(ACTION_timeline, "", new Job() {
			public String run(Twitter twitter) throws Exception {
				ResponseList<Status> list = twitter.v1().timelines().getHomeTimeline();
				if (list.isEmpty())
					return "Your timeline is empty";
				final List<String> rows = new ArrayList<String>();
				for (int i = 0; i < list.size() && i < TIMELINE_ROWS; i++) {
					Status s = list.get(i);
					rows.add((s.getUser() == null ? "" : "<b>" + s.getUser().getName() + "</b> @"
							+ s.getUser().getScreenName() + "<br/>") + s.getText());
				}
				mUi.post(new Runnable() {
					public void run() {
						mActivity.speak("Here is your Twitter timeline", 307, 0, "", true);
						for (String row : rows)
							mActivity.addToList(row, 307);
					}
				});
				return null;
			}
		});
	}

	public void follow(final String screenName) {
		final String name = screenName == null ? "" : screenName.trim().replaceFirst("^@", "");
		if (name.length() == 0 || name.equals("0")) {
			reply("Whom should I follow?");
			return;
		}
		run(ACTION_follow, name, new Job() {
			public String run(Twitter twitter) throws Exception {
				User u = twitter.v1().friendsFollowers().createFriendship(name);
				return "You are now following @" + u.getScreenName() + " on Twitter";
			}
		});
	}

	/**
	 * Runs job when a token is stored, or else remembers the action (for socialAfterlogin) and
	 * starts the sign-in.
	 */
	private void run(final int actionCode, final String status, final Job job) {
		final String token = mPref.getString(PREF_TOKEN, null), secret = mPref.getString(PREF_SECRET, null);
		if (token == null || secret == null) {
			login(actionCode, status);
			return;
		}
		new Thread(new Runnable() {
			public void run() {
				String answer;
				try {
					answer = job.run(Twitter.newBuilder().oAuthConsumer(CONSUMER_KEY, CONSUMER_SECRET)
							.oAuthAccessToken(token, secret).build());
					mPref.storeInteger(PrefUtil.KEY_action_code, 0);
				} catch (TwitterException e) {
					if (e.getStatusCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
						// Access was revoked: the next request signs in again.
						mPref.storeString(PREF_TOKEN, null);
						mPref.storeString(PREF_SECRET, null);
						answer = "I no longer have access to your Twitter account. Ask me again to sign in";
					} else if (e.isCausedByNetworkIssue()) {
						answer = "Sorry, I could not reach Twitter, please try again";
					} else {
						answer = "Sorry, Twitter said: " + (e.getErrorMessage() != null ? e.getErrorMessage()
								: "error " + e.getStatusCode());
					}
				} catch (Exception e) {
					answer = "Sorry, something went wrong with Twitter, please try again";
				}
				if (answer != null)
					reply(answer);
			}
		}, "TwitterActions").start();
	}

	/** Gets a request token and opens the authorization page in WebviewActivity. */
	private void login(int actionCode, String status) {
		mPref.storeInteger(PrefUtil.KEY_action_code, actionCode);
		mPref.storeString(PrefUtil.KEY_msg, status == null || status.length() == 0 ? "0" : status);
		mActivity.speak("I need your permission to use Twitter, please sign in", 307, 0, "", true);
		new Thread(new Runnable() {
			public void run() {
				try {
					OAuthAuthorization oauth = OAuthAuthorization.newBuilder()
							.oAuthConsumer(CONSUMER_KEY, CONSUMER_SECRET).build();
					RequestToken token = oauth.getOAuthRequestToken(CALLBACK_URL);
					synchronized (TwitterActions.class) {
						sOAuth = oauth;
						sRequestToken = token;
					}
					final String url = token.getAuthorizationURL();
					mUi.post(new Runnable() {
						public void run() {
							mActivity.startActivity(new Intent(mActivity, WebviewActivity.class)
									.putExtra("url", url).putExtra("title", "Twitter"));
						}
					});
				} catch (Exception e) {
					reply("Sorry, I could not reach Twitter to sign in, please try again later");
				}
			}
		}, "TwitterLogin").start();
	}

	/**
	 * Ends the sign-in from the callback URL: "denied" sets C.variableX 25, an oauth_verifier
	 * exchanged for an access token 54 (token stored), anything else 45. activity is finished on
	 * the UI thread afterwards.
	 */
	public static void completeLogin(final Activity activity, Uri callback) {
		final OAuthAuthorization oauth;
		final RequestToken requestToken;
		synchronized (TwitterActions.class) {
			oauth = sOAuth;
			requestToken = sRequestToken;
			sOAuth = null;
			sRequestToken = null;
		}
		final String verifier = callback.getQueryParameter("oauth_verifier");
		final String token = callback.getQueryParameter("oauth_token");
		if (callback.getQueryParameter("denied") != null || verifier == null || oauth == null
				|| (token != null && !token.equals(requestToken.getToken()))) {
			C.variableX = callback.getQueryParameter("denied") != null ? 25 : 45;
			finish(activity);
			return;
		}
		new Thread(new Runnable() {
			public void run() {
				try {
					AccessToken access = oauth.getOAuthAccessToken(requestToken, verifier);
					PrefUtil pref = new PrefUtil(activity);
					pref.storeString(PREF_TOKEN, access.getToken());
					pref.storeString(PREF_SECRET, access.getTokenSecret());
					C.variableX = 54;
				} catch (Exception e) {
					C.variableX = 45;
				}
				finish(activity);
			}
		}, "TwitterLogin").start();
	}

	private static void finish(final Activity activity) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				activity.finish();
			}
		});
	}

	private void reply(final String text) {
		mUi.post(new Runnable() {
			public void run() {
				mActivity.speak(text, 307, 0, "", true);
			}
		});
	}
}
