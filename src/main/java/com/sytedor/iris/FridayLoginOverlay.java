/*
 * Drives a login overlay that asks the user either to install the companion app or to sign in and
 * link an account, and holds static helpers for the stored credentials. uiRefresh checks again
 * whether that app is installed, relabels and rewires the two action views, and shows any pending
 * message. show() calls it, so text passed to setMessage appears only on the next show. Sign-in
 * runs through a web view started for result with request code 1234, and onActivityResult turns
 * its result codes into messages. The static helpers read and clear shared preference keys and
 * hash strings with MD5.
 */
package com.sytedor.iris;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.sytedor.assist.Opener;
import com.sytedor.util.PrefUtil;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FridayLoginOverlay {

	/**
	 * Preference keys shared by getToken, getUser and clearFriday; clearFriday sets the nouser
	 * flag and writes null over the other two.
	 */
	public final static String PREF_NOUSER = "nouser";
	public final static String PREF_CS = "keycs";
	public final static String PREF_USER = "username";
	public static String GOOGLE_LINK = "https://auth.example/GoogleAuthentication";

	View mConteainer;

	TextView mSecondryAction;

	Button mPrimaryAction;

	TextView mMessageTextview;

	/**
	 * Owning activity, used as the Context and to start activities and switch tabs.
	 */
	SiriKillerActivity mContext;

	/**
	 * Cached install check, refreshed by each uiRefresh and read by the click listeners and
	 * onActivityResult when they run.
	 */
	boolean mHasFriday;

	/**
	 * Pending text for the message view; null hides that view on the next refresh.
	 */
	String mMessage;

	public FridayLoginOverlay(SiriKillerActivity context, View container) {
		mContext = context;
		mConteainer = container;
		mSecondryAction = (TextView) container
				.findViewById(R.id.txt_login_secondry_action);
		mPrimaryAction = (Button) container
				.findViewById(R.id.btn_login_primaryaction);
		mMessageTextview = (TextView) container
				.findViewById(R.id.txt_login_message);
		uiRefresh();
	}

	/**
	 * INVISIBLE rather than GONE, so the overlay keeps its place in the layout.
	 */
	public void hide() {
		mConteainer.setVisibility(View.INVISIBLE);

	}

	public void setMessage(String message) {
		mMessage = message;
	}

	public void show() {
		uiRefresh();
		mConteainer.setVisibility(View.VISIBLE);
	}

	/**
	 * Only request code 1234, the one both sign-in paths use, is handled; results 0 and 43 clear
	 * the message, 44 asks to retry, and 45 reports that no account is linked.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1234) {
			switch (resultCode) {
			case 0:
				setMessage(null);
				mContext.configureTab(R.id.tab_friday);

				break;
			case 43:
				setMessage(null);
				mContext.configureTab(R.id.tab_friday);

				break;
			case 44:// try again
				setMessage("Try again");
				mContext.configureTab(R.id.tab_friday);

				break;

			case 45:// no user found for this account
				Toast.makeText(mContext, "no user found", Toast.LENGTH_SHORT)
						.show();
				Intent marketIntent = null;
				if (mHasFriday) {
					setMessage("You do not have a friday account linked with this account, Click here to go to friday app or try to signin with a different account");
				} else {
					setMessage("You do not have a friday account linked with this account, Click here to install friday or try to signin with a different account");
					marketIntent = getMarketIntentFriday();
				}

				// The tag decides what a tap on the message does: null (app installed) opens the
				// app, otherwise the store intent is started.
				mMessageTextview.setTag(marketIntent);
				mContext.configureTab(R.id.tab_friday);

				break;
			default:
				// ignore everything else
				break;
			}

		}
	}

	/**
	 * for checking user
	 */
	public Intent getCheckUser() {
		// The sign-in page URL carries check_user, the app version and the app name as query
		// parameters, and is handed over with a title as extras.
		Intent i = new Intent(mContext, WebviewActivity.class);
		i.putExtra(
				"url",
				Uri.parse(
						GOOGLE_LINK + "?check_user=true&version="
								+ SiriKillerActivity.getVersionName(mContext)
								+ "&app=iris").toString());
		i.putExtra("title", "Sign in");

		return i;
	}

	/**
	 * generating marketIntent to open market
	 * 
	 * @return
	 */
	public Intent getMarketIntentFriday() {
		return new Intent(Intent.ACTION_VIEW,
				Uri.parse("market://details?id=com.sytedor.friday"));
	}

	// event and ui stuff
	private void uiRefresh() {
		mHasFriday = hasFriday(mContext);

		if (mHasFriday) {
			mPrimaryAction.setText("add friday account");
			mSecondryAction.setText("Install Friday");
			mSecondryAction.setVisibility(View.INVISIBLE);
		} else {
			mPrimaryAction.setText("Install Friday");
			mSecondryAction.setText("add friday account");
		}
		// Listeners are created again on every refresh but read mHasFriday when clicked, so the
		// primary action signs in when the app is installed and opens the store otherwise; the
		// secondary does the reverse.
		mPrimaryAction.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mHasFriday) {
					mContext.startActivityForResult(getCheckUser(), 1234);
					
				} else {
					mContext.startActivity(getMarketIntentFriday());
				}

			}
		});

		mSecondryAction.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!mHasFriday) {
					mContext.startActivityForResult(getCheckUser(), 1234);
				} else {
					mContext.startActivity(getMarketIntentFriday());
				}
			}
		});

		mMessageTextview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (v.getTag() == null) {// open friday
					Opener friday = new Opener(mContext, null);
					friday.open("com.sytedor.friday");
				} else {
					mContext.startActivity((Intent) v.getTag());
				}
			}
		});

		// setMessage only stores the text without touching the view, so this is where it becomes
		// visible.
		if (mMessage != null) {
			mMessageTextview.setVisibility(View.VISIBLE);
			mMessageTextview.setText(mMessage);
		} else {
			mMessageTextview.setVisibility(View.INVISIBLE);
		}

	}

	public static boolean hasFriday(Context context) {
		// Check installed or not
		Opener friday = new Opener(context, null);
		// The app counts as installed when the lookup by package name returns at least one entry.
		return friday.getAppListFromPackagename("com.sytedor.friday").size() > 0;
	}

	public static String getToken() {
		String passkey = null;
		String user = getUser();
		// the key that the sign-in page gave, not one derived from the user name
		String password = new PrefUtil().getString(FridayLoginOverlay.PREF_CS, null);
		// Both values must be stored, otherwise null is returned; e.g. user "ann" and key "k1"
		// give the MD5 hex of "annk1".
		if (user != null && password != null) {
			passkey = getMd5Hash(user + password);
		}
		return passkey;
	}

	public static String getUser() {
		PrefUtil pref = new PrefUtil();

		return pref.getString(FridayLoginOverlay.PREF_USER, null);

	}

	public static void clearFriday(Context context) {
		PrefUtil pref = new PrefUtil();
		// Marks the account as absent and writes null over the user name and key that getToken
		// reads.
		pref.storeBoolean(FridayLoginOverlay.PREF_NOUSER, true);
		pref.storeString(FridayLoginOverlay.PREF_USER, null);
		pref.storeString(FridayLoginOverlay.PREF_CS, null);
	}

	/**
	 * Builds 15 characters from the phrase with spaces removed and lowercased, one getChar per
	 * position, then rotates left by the first character's code modulo 15; e.g. a first character
	 * 'a' (97) rotates by 7.
	 */
	private static String getPassword(String Phrase) {
		String passPhrase = "";
		Phrase = Phrase.replaceAll(" ", "");
		for (int i = 0; i < 15; i++) {
			passPhrase += getChar(Phrase.toLowerCase(), i, true, false, true);
		}
		return rotateStr(passPhrase, passPhrase.charAt(0) % passPhrase.length());
	}

	public static char getChar(String Phrase, int Pos, Boolean incUpperCase,
			Boolean incspl, Boolean incNum) {

		// Appending the position and rotating by it gives each position a different hash input.
		String tmpStr = rotateStr(Phrase + Pos, Pos);
		// The last 8 hex digits of the MD5 give a value from 0 to 4294967295 that picks the
		// character.
		long mCode = Long.parseLong(
				getMd5Hash(tmpStr).substring(24, (24 + 8)), 16);
		// One-based position: every third is a digit when allowed, else every fourth is uppercase,
		// else lowercase; position 12 becomes a digit because the digit test runs first.
		Pos = Pos + 1;
		char nC;
		if (incNum && Pos % 3 == 0)
			nC = "1234567890".charAt((int) (Math.abs(mCode) % ("1234567890"
					.length())));
		else if (incUpperCase && Pos % 4 == 0)
			nC = "ABCDEFGHIJKLMNOPQRSTUVWXYZ"
					.charAt((int) (Math
							.abs(mCode) % ("ABCDEFGHIJKLMNOPQRSTUVWXYZ"
							.length())));
		else
			nC = "abcdefghijklmnopqrstuvwxyz".charAt((int) (Math
					.abs(mCode) % ("abcdefghijklmnopqrstuvwxyz".length())));

		return nC;
	}

	public static String getUUID(Context context) {

		final TelephonyManager mPhoneManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);

		// Falls back to the secure Android ID when the telephony device ID is null.
		return (mPhoneManager.getDeviceId() != null) ? mPhoneManager
				.getDeviceId() : Settings.Secure.getString(
				context.getContentResolver(),
				Settings.Secure.ANDROID_ID);

	}

	public static String rotateStr(String Phrase, int rp) {
		String tStr = "";
		// When rp reaches past the end, the phrase is doubled until its length is at least rp;
		// e.g. "ab" with rp 3 becomes "abab" and rotates to "baba".
		if (rp > Phrase.length() - 1) {
			while (Phrase.length() < rp) {
				Phrase += Phrase;
			}

		}
		// Left rotation, the tail from rp followed by the head; "abcd" with rp 1 gives "bcda".
		for (int i = rp; i < Phrase.length(); i++) {
			tStr += Phrase.charAt(i);
		}
		for (int i = 0; i < rp; i++) {
			tStr += Phrase.charAt(i);
		}
		return tStr;
	}

	public static String getMd5Hash(String strtohash) {
		try {
			MessageDigest digest = java.security.MessageDigest
					.getInstance("MD5");
			// getBytes uses the platform default charset, so non-ASCII input hashes according to
			// the device encoding.
			digest.update(strtohash.getBytes());
			byte messageDigest[] = digest.digest();

			// Create Hex String
			BigInteger bi = new BigInteger(1, messageDigest);
			// BigInteger drops leading zeros, so a digest starting with byte 0x0f prints as 31
			// digits and is padded back to 32.
			String hashtext = bi.toString(16);
			// Now we need to zero pad it if you actually want the full 32
			// chars.
			while (hashtext.length() < 32) {
				hashtext = "0" + hashtext;
			}
			return hashtext;

		} catch (NoSuchAlgorithmException e) {
			Log.e("MD5", e.getMessage());

			// Any failure is logged and returns null, which getToken then passes on.
			return null;
		} catch (Exception e) {
			Log.e("MD5", e.getMessage());
			return null;
		}

	}
}
