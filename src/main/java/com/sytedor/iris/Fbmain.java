/*
 * An activity that logs the user in to Facebook and then closes. onCreate registers a listener
 * with SessionEvents and creates the client shared through C.facebook if none exists yet. It
 * starts authorization only when the session is not valid. The login result comes back through
 * onActivityResult, which passes it to the client and leaves the activity. Dialog outcomes become
 * SessionEvents calls, and the registered listener then saves the session.
 */
package com.sytedor.iris;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.sytedor.contsants.C;
import com.sytedor.facebook.DialogError;
import com.sytedor.facebook.Facebook;
import com.sytedor.facebook.FacebookError;
import com.sytedor.social.SessionEvents;
import com.sytedor.social.SessionStore;

public class Fbmain extends Activity {

	private SessionListener mSessionListener = new SessionListener();

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.twittermain);
		
		final String[] PERMISSIONS = new String[] {"publish_stream","read_stream","offline_access"};
		SessionEvents.addAuthListener(mSessionListener);

		if(C.facebook == null)
		{
			C.facebook = new Facebook("YOUR_FACEBOOK_APP_ID");	
		}

		if (!C.facebook.isSessionValid()) {
			C.facebook.setAccessExpires(0);
			C.facebook.authorize(this, PERMISSIONS, new LoginDialogListener());
		}
	}	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		C.facebook.authorizeCallback(requestCode, resultCode, data);
		// Leaves the activity once the callback has been handed on, whatever the result was.
		onBackPressed();

		return;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();	
		return;
	}

	/**
	 * Turns each dialog outcome into a SessionEvents call; a cancel is reported as a login error.
	 */
	private final class LoginDialogListener implements Facebook.DialogListener {
		@Override
		public void onComplete(Bundle values) {
			SessionEvents.onLoginSuccess();

			return;
		}

		@Override
		public void onFacebookError(FacebookError error) {
			SessionEvents.onLoginError(error.getMessage());
		}

		@Override
		public void onError(DialogError error) {
			SessionEvents.onLoginError(error.getMessage());
		}

		@Override
		public void onCancel() {
			SessionEvents.onLoginError("Action Canceled");

			return;
		}
	}

	/**
	 * Registered as an auth listener in onCreate; on success it saves the shared client's session
	 * for this context, and when logout finishes it clears the stored session.
	 */
	private class SessionListener implements SessionEvents.AuthListener, SessionEvents.LogoutListener {

		@Override
		public void onAuthSucceed() {
			C.variableX = 12;
			SessionStore.save(C.facebook, Fbmain.this);

			return;
		}

		@Override
		public void onAuthFail(String error) {			
			C.variableX = 21;
			SiriKillerActivity.errorLog("facebook", error);
		}

		@Override
		public void onLogoutBegin() {
			return;
		}

		@Override
		public void onLogoutFinish() {
			SessionStore.clear(Fbmain.this);

			return;
		}
	}
}
