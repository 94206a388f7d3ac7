package com.sytedor.iris;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sytedor.social.TwitterActions;
import com.sytedor.util.PrefUtil;

/**
 * Shows a sign-in page (extras "url" and "title"). The Friday sign-in ends on a
 * redirect carrying "result" (0/43 linked, with "user" and "cs"; 44 try again;
 * 45 no Friday user), which becomes this activity's result for
 * {@link FridayLoginOverlay}. The Twitter callback goes to {@link TwitterActions}.
 */
public class WebviewActivity extends Activity {

	/** Back without an answer reads as "try again"; RESULT_CANCELED (0) would mean linked. */
	public static final int RESULT_TRY_AGAIN = 44;

	private boolean mDone = false;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		setResult(RESULT_TRY_AGAIN);

		String title = getIntent().getStringExtra("title");
		if (title != null)
			setTitle(title);

		WebView webView = (WebView) findViewById(R.id.webview_compontent);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new LoginWebViewClient());
		String url = getIntent().getStringExtra("url");
		if (url != null && !handleUrl(url))
			webView.loadUrl(url);
	}

	@Override
	public void onBackPressed() {
		setResult(RESULT_TRY_AGAIN);
		super.onBackPressed();
	}

	/**
	 * Returns true when the url ends the sign-in (it is then not loaded).
	 */
	boolean handleUrl(String url) {
		if (mDone)
			return true;
		if (url.startsWith(TwitterActions.CALLBACK_URL)) {
			mDone = true;
			// completeLogin finishes this activity once the token exchange ends.
			TwitterActions.completeLogin(this, Uri.parse(url));
			return true;
		}
		Uri uri = Uri.parse(url);
		if (!uri.isHierarchical() || uri.getQueryParameter("result") == null)
			return false;
		int result;
		try {
			result = Integer.parseInt(uri.getQueryParameter("result").trim());
		} catch (NumberFormatException e) {
			return false;
		}
		if (result != 0 && result != 43 && result != 44 && result != 45)
			return false;

		mDone = true;
		if (result == 0 || result == 43) {
			PrefUtil pref = new PrefUtil(this);
			pref.storeString(FridayLoginOverlay.PREF_USER, uri.getQueryParameter("user"));
			pref.storeString(FridayLoginOverlay.PREF_CS, uri.getQueryParameter("cs"));
			pref.storeBoolean(FridayLoginOverlay.PREF_NOUSER, false);
		}
		setResult(result);
		finish();
		return true;
	}

	private class LoginWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return handleUrl(url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			if (handleUrl(url)) {
				view.stopLoading();
				return;
			}
			super.onPageStarted(view, url, favicon);
		}
	}
}
