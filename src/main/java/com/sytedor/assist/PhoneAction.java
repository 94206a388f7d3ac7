package com.sytedor.assist;

import android.content.ContentUris;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.Message;
import android.provider.CallLog;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.PhoneLookup;
import android.text.TextUtils;

import com.sytedor.faceted.MusicFeatureAction;
import com.sytedor.iris.SiriKillerActivity;

import java.util.ArrayList;
import java.util.LinkedHashSet;

/**
 * The phone's own actions: calls, texts, web searches, contacts, the phone's status and music.
 * Replies are spoken and added as 307 rows.
 */
public class PhoneAction {

	SiriKillerActivity mActivity;
	// Misses while asking whom to text. The third miss gives up.
	int mTextTries = 0;

	FunctionPointer cancelFn = new FunctionPointer() {
		@Override
		public void callback() {
			mActivity.speak("Cancelling action.", 304, 0, "", true);
			SiriKillerActivity.mActivate = true;
			SiriKillerActivity.activeActionType = 0;
		}
	};

	public PhoneAction(SiriKillerActivity activity) {
		mActivity = activity;
	}

	public void call(String person) {
		new Call(person, mActivity);
	}

	/**
	 * Opens the messaging app on person when it is a number, as Call dials one, else on the first
	 * contact matching person. With no match it asks "Text who" and tries the heard name, up to
	 * three times.
	 */
	public void sendMessage(String person) {
		ArrayList<ContactInfo> list = person == null || person.trim().equals("") ? new ArrayList<ContactInfo>()
				: new GeneralUtility(mActivity).phonenumberListFrmNames(person, true, mActivity);
		if (person != null && person.matches("[0-9]+")) {
			ContactInfo given = new ContactInfo(0, person);
			given.number = person;
			list.add(0, given);
		}
		if (list.size() > 0) {
			SiriKillerActivity.mActivate = true;
			mActivity.speak("Texting " + list.get(0).name, 307, 0, "", true);
			mActivity.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + list.get(0).number)));
		} else if (++mTextTries < 4) {
			SiriKillerActivity.mActivate = false;
			new VoiceFunction(mActivity, cancelFn).getVoiceResponse("Text who", 307, true, new Handler(
					new Handler.Callback() {
						public boolean handleMessage(Message msg) {
							if (msg.what == 254) {
								mActivity.addToList((String) msg.obj, 306);
								sendMessage((String) msg.obj);
							}
							return true;
						}
					}));
		} else {
			SiriKillerActivity.mActivate = true;
			mActivity.speak("I could not find " + person + " in your contacts", 307, 0, "", true);
		}
	}

	public void Browse(String msearch) {
		mActivity.speak("Searching the web for " + msearch, 308, 0, "", true);
		mActivity.startActivity(new Intent(Intent.ACTION_VIEW,
				Uri.parse("https://www.google.com/search?q=" + Uri.encode(msearch))));
	}

	/**
	 * Shows the first contact whose name matches, or says that there is none.
	 */
	public void findPerson(String name) {
		ArrayList<ContactInfo> list = new GeneralUtility(mActivity).getIDFrmName(name, true, mActivity);
		if (list.size() == 0) {
			mActivity.speak("I could not find " + name + " in your contacts", 307, 0, "", true);
			return;
		}
		mActivity.speak("Here is " + list.get(0).name, 307, 0, "", true);
		mActivity.startActivity(new Intent(Intent.ACTION_VIEW,
				ContentUris.withAppendedId(Contacts.CONTENT_URI, list.get(0).id)));
	}

	/**
	 * The battery level from the sticky battery broadcast, then the unread texts and the missed
	 * calls.
	 */
	public void phoneStatus() {
		Intent battery = mActivity.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		String t = "";
		if (battery != null) {
			int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100
					/ battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
			t = "Battery is at " + level + "%. ";
		}
		t += "You have " + unreadSenders().size() + " unread messages and " + missedCallers().size()
				+ " missed calls.";
		mActivity.speak(t, 307, 0, "", true);
	}

	public void unreadMessages() {
		ArrayList<String> from = unreadSenders();
		mActivity.speak(from.size() == 0 ? "You have no unread messages."
				: "You have " + from.size() + " unread messages, from "
				+ TextUtils.join(", ", new LinkedHashSet<String>(from)) + ".", 307, 0, "", true);
	}

	/**
	 * Only the missed calls not yet seen (CallLog NEW = 1) count, as in the phone's notification.
	 */
	public void missedCalls() {
		ArrayList<String> from = missedCallers();
		mActivity.speak(from.size() == 0 ? "You have no missed calls."
				: "You have " + from.size() + " missed calls, from "
				+ TextUtils.join(", ", new LinkedHashSet<String>(from)) + ".", 307, 0, "", true);
	}

	public void playMusic(String msearch, String person) {
		// person carries the query type: song, artist, album or empty.
		new MusicFeatureAction(msearch, person, mActivity).playSong();
	}

	/**
	 * One entry per unread inbox text: the sender's contact name, or the number when unknown.
	 */
	private ArrayList<String> unreadSenders() {
		ArrayList<String> from = query(Uri.parse("content://sms/inbox"), new String[] { "address" },
				"read = ?", new String[] { "0" });
		for (int i = 0; i < from.size(); i++) {
			ArrayList<String> name = query(Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(from.get(i))),
					new String[] { PhoneLookup.DISPLAY_NAME }, null, null);
			if (name.size() > 0)
				from.set(i, name.get(0));
		}
		return from;
	}

	private ArrayList<String> missedCallers() {
		return query(CallLog.Calls.CONTENT_URI, new String[] { CallLog.Calls.CACHED_NAME, CallLog.Calls.NUMBER },
				CallLog.Calls.TYPE + " = ? AND " + CallLog.Calls.NEW + " = ?",
				new String[] { Integer.toString(CallLog.Calls.MISSED_TYPE), "1" });
	}

	/**
	 * The first non-empty column of each row, or "unknown". A failed query, e.g. a missing
	 * permission, gives what was read so far.
	 */
	private ArrayList<String> query(Uri uri, String[] projection, String selection, String[] args) {
		ArrayList<String> rows = new ArrayList<String>();
		Cursor cursor = null;
		try {
			cursor = mActivity.getContentResolver().query(uri, projection, selection, args, null);
			while (cursor != null && cursor.moveToNext()) {
				String v = cursor.getString(0);
				if ((v == null || v.equals("")) && projection.length > 1)
					v = cursor.getString(1);
				rows.add(v == null || v.equals("") ? "unknown" : v);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (cursor != null)
			cursor.close();
		return rows;
	}
}
