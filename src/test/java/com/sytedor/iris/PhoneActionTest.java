/*
 * Drives the main screen through phone actions by typing queries or feeding recognizer results,
 * then checks the Intent the app starts, the answer rows and the confirm views. The actions are
 * calling, texting, contact lookup, web and map searches, call-log and message counts, battery,
 * music, app launching, alarms and calendar events. The @Before method stores one contact and a
 * GPS fix, zeroes C's static counters and launches the screen. Each test then sends input with
 * type or hear and pumps the main looper with until. started() removes the intent it returns, so
 * intent() and each null check take the started activities in order.
 */
package com.sytedor.iris;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.provider.AlarmClock;
import android.provider.CalendarContract;
import android.speech.SpeechRecognizer;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.sytedor.contsants.C;
import com.sytedor.faceted.FacetedFeatures;

import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSpeechRecognizer;

public class PhoneActionTest extends IrisTest {
	/**
	 * Rows written into the device's content tables; install() begins with one contact, John Smith
	 * at 5550001, which the "john" queries match.
	 */
	DeviceRows phone;
	/**
	 * The main screen, launched afresh before each test.
	 */
	SiriKillerActivity a;

	@Before
	public void phone() {
		phone = DeviceRows.install().contact(1, "John Smith", "5550001");
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(12.97);
		here.setLongitude(77.59);
		// Map searches below build their geo URI from this fix, so it appears there as
		// 12.97,77.59.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
		// C's fields are static and outlive a test, so they are zeroed before launch; the no-match
		// test later checks that variableX is 0 again.
		C.specialLayoutState = C.variableX = 0;
		a = launch();
	}

	/** Types the query and waits until cond holds. */
	void type(String query, BooleanSupplier cond) {
		// Unlike ask, this does not wait for the talk button; cond decides when to stop, so a test
		// can stop as soon as the app is listening or shows a dialog.
		a.speakButton.performLongClick();
		a.ed_userQuery.setText(query);
		a.ed_userQuery.onEditorAction(EditorInfo.IME_ACTION_DONE);
		until(cond);
	}

	/**
	 * Polls for about ten seconds, 500 rounds of running the main looper and sleeping 20 ms, so
	 * background work can post back; on timeout the message lists the current rows.
	 */
	void until(BooleanSupplier cond) {
		for (int i = 0; i < 500; i++) {
			idle();
			if (cond.getAsBoolean())
				return;
			sleep(20);
		}
		throw new AssertionError("waited in vain; rows " + rows(a));
	}

	Intent intent() {
		// A one-slot array lets the lambda keep the intent it took, since started() removes it
		// from the queue and a second call would return the next one or null.
		Intent[] i = new Intent[1];
		until(() -> (i[0] = started()) != null);
		return i[0];
	}

	String last() {
		// Gives an empty string while there are no rows, so conditions such as
		// last().contains(...) can be polled before any answer arrives.
		List<String> r = rows(a);
		return r.isEmpty() ? "" : r.get(r.size() - 1);
	}

	boolean listening() {
		// The app counts as waiting for speech while any voice listener is registered; tests use
		// this to know a question was asked.
		return !a.mVoiceListeners.isEmpty();
	}

	/** The contact list (not the loading dialog before it). */
	AlertDialog dialog() {
		// The loading dialog is also the latest AlertDialog while it shows, so the wait also
		// requires a list view.
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().getListView() != null);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	void assertDialed(String number) {
		Intent i = intent();
		// ACTION_CALL places the call directly, and the number must reach the tel: URI unchanged,
		// leading zero included.
		assertEquals(Intent.ACTION_CALL, i.getAction());
		assertEquals("tel:" + number, i.getDataString());
	}

	void install(String action, String category, ComponentName c, String label) {
		// Registers the activity with Robolectric's package manager under a label, so the app can
		// find it by the spoken name.
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(c).nonLocalizedLabel = label;
		// The filter lets intent resolution match the component for this action and category, e.g.
		// MAIN with LAUNCHER for opening an app.
		IntentFilter f = new IntentFilter(action);
		f.addCategory(category);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(c, f);
	}

	@Test
	public void callNumberDialsAtOnceAsGiven() {
		// () -> true returns after one looper pass; intent() then does the waiting for the call.
		type("dial 09876543210", () -> true);
		assertDialed("09876543210");
	}

	@Test
	public void callNameWithOneMatchAsksAndDialsOnYes() {
		// Spoken rather than typed, and the question is both added as a row and shown in the
		// confirm view.
		a.speakButton.performClick();
		hear("call john");
		until(this::listening);
		assertEquals("Shall I call john", last());
		assertEquals("Shall I call john", ((TextView) a.findViewById(R.id.txt_confirm)).getText().toString());
		hear("yes");
		assertDialed("5550001");
	}

	@Test
	public void callNameWithSeveralMatchesListsThemToPick() {
		// A second contact matching "john" makes the app list the matches instead of asking yes or
		// no.
		phone.contact(2, "Johnny Cash", "5550002");
		type("call john", () -> true);
		AlertDialog d = dialog();
		// Items are numbered from 1, so adapter item 1 is the second contact.
		assertEquals("2. Johnny Cash", d.getListView().getAdapter().getItem(1));
		assertTrue(rows(a).contains("whom did you mean"));
		shadowOf(d).clickOnItem(1);
		assertDialed("5550002");
	}

	@Test
	public void callNameWithNoMatchAsksThreeTimesThenListsEveryContact() {
		phone.contact(2, "Ann Lee", "5550003");
		type("call bob", this::listening);
		// Each unmatched answer makes the app ask again; after the third it gives up and lists
		// every contact, here John Smith and Ann Lee.
		for (int i = 0; i < 3; i++) {
			assertTrue(listening());
			hear("nobody");
		}
		AlertDialog d = dialog();
		// The rows hold the first question, one echoed answer and the closing line, not one row
		// per retry.
		assertEquals("[Call Who, nobody, I am tired of asking select yourself..]", rows(a).toString());
		assertEquals(2, d.getListView().getAdapter().getCount());
		assertEquals(0, C.variableX);
		shadowOf(d).clickOnItem(1);
		assertDialed("5550003");
	}

	@Test
	public void callRetriesWithTheHeardNameAndCancels() {
		type("call bob", this::listening);
		assertEquals("Call Who", last());
		// The heard name takes the place of "bob" in the yes/no question that follows.
		hear("john");
		assertEquals("Shall I call john", last());
		// "no" cancels instead of asking again.
		hear("no");
		assertEquals("Cancelling action.", last());
		// A second attempt checks that "cancel" also works at the who-question.
		type("call bob", this::listening);
		hear("cancel");
		assertEquals("Cancelling action.", last());
		// After a cancel nothing listens, mActivate is true again and no activity was started.
		assertFalse(listening());
		assertTrue(SiriKillerActivity.mActivate);
		assertNull(started());
	}

	@Test
	public void yesNoQuestionRepeatsOnOtherAnswersAndTakesTheYesButton() {
		type("call john", this::listening);
		// Kept to show that an unclear answer starts a new recognizer rather than reusing this
		// one.
		SpeechRecognizer asked = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
		hear("maybe later");
		assertNotSame(asked, ShadowSpeechRecognizer.getLatestSpeechRecognizer());
		assertNull(started());
		View confirm = a.findViewById(R.id.lin_confirm_notification);
		// The yes button in the confirm view dials just as a spoken "yes" does.
		confirm.findViewById(R.id.lin_confirm_buttonsS_one).performClick();
		assertDialed("5550001");
		// Dialing removes the confirm text and stops listening.
		assertNull(confirm.findViewById(R.id.txt_confirm));
		assertFalse(listening());
	}

	@Test
	public void textHandsAMessageToTheContactsNumber() {
		type("text john", () -> true);
		Intent i = intent();
		assertEquals(Intent.ACTION_SENDTO, i.getAction());
		assertEquals("smsto:5550001", i.getDataString());
	}

	@Test
	public void textToANumberSendsToItAsGiven() {
		// The number and message both come from the query; only the number is checked, in the
		// smsto URI.
		type("send a message to 5551234 see you soon", () -> true);
		assertEquals("smsto:5551234", intent().getDataString());
	}

	@Test
	public void lookUpShowsTheContact() {
		type("look up john", () -> true);
		Intent i = intent();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		// Lookup opens the contact by its row id 1 in the contacts content URI, not by number.
		assertEquals("content://com.android.contacts/contacts/1", i.getDataString());
		assertEquals("Here is John Smith", last());
	}

	@Test
	public void googleOpensAWebSearchForTheWords() {
		// The words after "google" become the q parameter, "for" included.
		type("google friday for android", () -> true);
		Intent i = intent();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("friday for android", i.getData().getQueryParameter("q"));
	}

	@Test
	public void placesOpenAMapSearchNearThePhonesPosition() {
		type("find a chinese restaurant near me", () -> true);
		// The words between "find a" and "near me" become q, with spaces encoded as %20.
		assertEquals("geo:12.97,77.59?q=chinese%20restaurant", intent().getDataString());
		Location there = new Location(LocationManager.GPS_PROVIDER);
		there.setLatitude(-33.8688);
		there.setLongitude(151.2093);
		// Moving the fix shows the position is read anew for each search, a negative latitude kept
		// as given.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(there);
		type("find a pharmacy near me", () -> true);
		assertEquals("geo:-33.8688,151.2093?q=pharmacy", intent().getDataString());
	}

	@Test
	public void missedCallsAndUnreadMessagesAnswerWithCountAndWho() {
		// In CallLog, type 3 is a missed call and 1 an incoming one; only the first two rows are
		// missed and new, giving 2, named by name or else by number. For sms, read 0 picks
		// 5550001, shown as John Smith, the contact with that number, and 5558888 by number.
		phone.add("call_log", "name", "John Smith", "number", "5550001", "type", 3, "new", 1)
				.add("call_log", "name", null, "number", "5559999", "type", 3, "new", 1)
				.add("call_log", "name", "Ann", "number", "5550003", "type", 3, "new", 0)
				.add("call_log", "name", "Ann", "number", "5550003", "type", 1, "new", 1)
				.add("sms", "address", "5550001", "read", 0).add("sms", "address", "5558888", "read", 0)
				.add("sms", "address", "5550003", "read", 1);
		type("do i have any missed calls", () -> last().contains("calls"));
		assertEquals("You have 2 missed calls, from John Smith, 5559999.", last());
		type("do i have any unread messages", () -> last().contains("messages"));
		assertEquals("You have 2 unread messages, from John Smith, 5558888.", last());
	}

	@Test
	public void phoneStatusAnswersWithBatteryAndCounts() {
		// Level 40 of scale 50 gives 40 * 100 / 50 = 80%; the one new missed call gives 1 and,
		// with no sms rows, unread is 0.
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 40).putExtra("scale", 50));
		phone.add("call_log", "name", "Ann", "number", "5550003", "type", 3, "new", 1);
		type("how does my day look", () -> last().contains("Battery"));
		assertEquals("Battery is at 80%. You have 0 unread messages and 1 missed calls.", last());
	}

	void music() {
		// A ringtone with is_music 0 and two Adele songs; the random pick in the not-found test is
		// expected to end in .mp3, so not the ogg row.
		phone.add("media", "_data", "/sdcard/ring.ogg", "mime_type", "audio/ogg", "is_music", 0, "title", "Ring", "artist", "", "album", "")
				.add("media", "_data", "/sdcard/deep.mp3", "mime_type", "audio/mpeg", "is_music", 1, "title", "Rolling in the Deep", "artist", "Adele", "album", "21")
				.add("media", "_data", "/sdcard/hello.mp3", "mime_type", "audio/mpeg", "is_music", 1, "title", "Hello", "artist", "Adele", "album", "25");
	}

	@Test
	public void musicPlaysTheFirstMatchingTrack() {
		music();
		// The title after "play me the song" matches the second row; the intent carries its file
		// URI and mime type.
		type("play me the song rolling in the deep", () -> true);
		Intent i = intent();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("file:///sdcard/deep.mp3", i.getDataString());
		assertEquals("audio/mpeg", i.getType());
		// Called directly with a title, getAndPlayMusic returns true here, having found and
		// started Hello.
		assertTrue(FacetedFeatures.getAndPlayMusic(a, "Hello", "", null, true));
		assertEquals("file:///sdcard/hello.mp3", intent().getDataString());
	}

	@Test
	public void musicNotFoundAsksFourTimesThenPlaysARandomTrack() {
		music();
		type("play me the song yellow submarine", this::listening);
		// Four unmatched answers after the first question; then the app picks a track itself and
		// stops asking, with mActivate true again.
		for (int i = 0; i < 4; i++) {
			assertNull(started());
			hear("yellow submarine");
		}
		assertEquals("now I will select you a song for you..", last());
		assertTrue(intent().getDataString().endsWith(".mp3"));
		assertTrue(SiriKillerActivity.mActivate);
	}

	@Test
	public void openStartsTheAppsLauncherActivityOnARowTap() {
		ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Shoot");
		install(Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER, camera, "Camera");
		type("open camera", () -> last().equals("Opening Camera"));
		// The reply row appears once the app is found, but the launch waits for a tap on that row,
		// position 0.
		a.mSearchesList.performItemClick(null, 0, 0);
		assertEquals(camera, intent().getComponent());
	}

	void alarmApp() {
		// Implicit startActivity needs CATEGORY_DEFAULT in the filter for SET_ALARM to resolve to
		// this clock app.
		install(AlarmClock.ACTION_SET_ALARM, Intent.CATEGORY_DEFAULT, new ComponentName("com.example.clock", "Alarms"), "Clock");
	}

	void assertAlarm(int hour, int minute) {
		Intent i = intent();
		assertEquals(AlarmClock.ACTION_SET_ALARM, i.getAction());
		// -1 as the default makes a missing extra fail instead of reading as 0, which matters for
		// minute 0.
		assertEquals(hour, i.getIntExtra(AlarmClock.EXTRA_HOUR, -1));
		assertEquals(minute, i.getIntExtra(AlarmClock.EXTRA_MINUTES, -1));
	}

	@Test
	public void alarmShowsTheFormAsksAndSetsOnYes() {
		alarmApp();
		// "tomorrow morning" is read as 08:00 AM, both in the question and in the alarm form.
		type("wake me up tomorrow morning", this::listening);
		assertEquals("Shall I Set Alarm at 08:00 AM", last());
		assertEquals("Alarm at - 08:00 AM", ((TextView) a.findViewById(R.id.tv_date_end)).getText().toString());
		hear("yes");
		assertAlarm(8, 0);
		// Setting the alarm removes the form.
		assertNull(a.findViewById(R.id.tv_date_end));
	}

	@Test
	public void alarmWithoutTimeAsksAndReadsTheSpokenAnswerAsATime() {
		alarmApp();
		type("set an alarm", this::listening);
		assertEquals("When should I set the alarm", last());
		hear("whenever you like");
		// An answer with no time in it is echoed and asked again.
		until(() -> last().equals("whenever you like") && listening());
		hear("7:30 am");
		until(() -> last().startsWith("Shall I"));
		assertEquals("Shall I Set Alarm at 07:30 AM", last());
		hear("yes");
		assertAlarm(7, 30);
	}

	@Test
	public void cancelAtTheAlarmQuestionRemovesTheFormForTheNextRequest() {
		type("set an alarm", this::listening);
		hear("cancel");
		assertEquals("Cancelling action.", last());
		// The cancelled alarm form is gone, so the calendar request that follows asks its own
		// question.
		assertNull(a.findViewById(R.id.tv_date_end));
		type("remind me to feed the cat tonight at 8 pm", this::listening);
		assertEquals("where is the event location", last());
	}

	@Test
	public void calendarAsksForTheLocationShowsTheFormAndAddsTheEvent() {
		// The title "buy groceries" and the date come from the query, so only the location is
		// asked.
		type("remind me to buy groceries coming sunday", this::listening);
		assertEquals("where is the event location", last());
		// The form's bottom button offers setting the event by hand.
		assertEquals("Set Manually", ((TextView) a.findViewById(R.id.b_bottom)).getText().toString());
		hear("the market");
		Intent i = intent();
		assertEquals(Intent.ACTION_EDIT, i.getAction());
		assertEquals("buy groceries", i.getStringExtra(CalendarContract.Events.TITLE));
		assertEquals("the market", i.getStringExtra(CalendarContract.Events.EVENT_LOCATION));
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(i.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
		// The begin time falls on a Sunday in the device's zone, and the event is not all-day.
		assertEquals(Calendar.SUNDAY, c.get(Calendar.DAY_OF_WEEK));
		assertFalse(i.getBooleanExtra(CalendarContract.Events.ALL_DAY, true));
		assertEquals("event has been set", last());
	}

	@Test
	public void calendarAsksInTurnForTheMissingTitleAndTime() {
		// With the title missing, the app asks for it first, then for the location.
		type("remind me tomorrow at 5 pm", this::listening);
		assertEquals("What is the title", last());
		hear("dentist");
		assertEquals("where is the event location", last());
		hear("the clinic");
		assertEquals("dentist", intent().getStringExtra(CalendarContract.Events.TITLE));
		// "schedule a meeting" gives no time, so after the location the app asks when; the spoken
		// "5 pm" sets hour 17.
		type("schedule a meeting", this::listening);
		hear("the office");
		assertEquals("When is the event supposed to happen", last());
		hear("tomorrow at 5 pm");
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(intent().getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
		assertEquals(17, c.get(Calendar.HOUR_OF_DAY));
	}
}
