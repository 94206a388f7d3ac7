/*
 * Checks the main activity's options menu and logo, the Taber help screen with its four tabs,
 * IrisPreference and About. Taber is opened through an Intent whose optional which extra picks the
 * starting tab: 1 to 3 pick the first three of TABS, and no extra picks the last. Results are read
 * from rendered list rows and from the intent each click starts.
 */
package com.sytedor.iris;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.sytedor.mannual.Taber;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

public class HelpScreensTest extends IrisTest {
	/**
	 * Tab buttons in screen order. activeTabHighlightedAndNotClickable pairs them by index with
	 * the view each tab shows.
	 */
	static final int[] TABS = { R.id.iris_can, R.id.support_us, R.id.creditss, R.id.more_about_us };

	RoboMenu menu(SiriKillerActivity activity) {
		// Built fresh on each call so that the items reflect the current state, such as whether
		// Friday is installed.
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		return menu;
	}

	Taber taber(Integer which) {
		// Taber is built after the main activity has launched; idle then runs Taber's posted work.
		launch();
		Intent intent = new Intent(app, Taber.class);
		if (which != null)
			intent.putExtra("which", which);
		Taber taber = Robolectric.buildActivity(Taber.class, intent).setup().get();
		idle();
		return taber;
	}

	static List<String> list(Activity screen, int id) {
		ListView lv = (ListView) screen.findViewById(id);
		List<String> rows = new ArrayList<String>();
		// Renders each row through the adapter, so the strings are the text a user would see.
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			rows.add(texts(lv.getAdapter().getView(i, null, lv)));
		return rows;
	}

	static void click(Activity screen, int listId, int position) {
		ListView lv = (ListView) screen.findViewById(listId);
		lv.performItemClick(null, position, 0);
		// Runs posted work so that the click's effects are visible to the next assertion.
		idle();
	}

	/** Each logo (id, then a word of its page's address) opens that page in the browser. */
	void logosOpenPages(Activity screen, Object... idsAndWords) {
		for (int i = 0; i < idsAndWords.length; i += 2) {
			screen.findViewById((Integer) idsAndWords[i]).performClick();
			Intent page = started();
			assertEquals(Intent.ACTION_VIEW, page.getAction());
			assertTrue(page.getDataString(), page.getDataString().contains((String) idsAndWords[i + 1]));
		}
	}

	@Test
	public void preferencesMenuReadsVoiceSettingsBackOnReturn() {
		SiriKillerActivity activity = launch();
		RoboMenu menu = menu(activity);
		activity.onOptionsItemSelected(menu.findItem(R.id.item_preference));
		IntentForResult prefs = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(IrisPreference.class.getName(), prefs.intent.getComponent().getClassName());
		assertEquals(1236, prefs.requestCode);
		// The voice settings are written straight to the default preferences. RESULT_OK on request
		// 1236 then makes the activity read them into its static flags, and with question voice
		// on, asking speaks the question back.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("PREF_Q_VOICE", true)
				.putBoolean("PREF_A_VOICE", false).commit();
		shadowOf(activity).receiveResult(prefs.intent, Activity.RESULT_OK, null);
		assertTrue(SiriKillerActivity.qSpeechEnabled);
		assertFalse(SiriKillerActivity.aSpeechEnabled);
		ask(activity, "capital of India");
		assertEquals("You asked capital of India",
				shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
	}

	@Test
	public void manualAndInstallFridayMenuAndLogo() {
		SiriKillerActivity activity = launch();
		RoboMenu menu = menu(activity);
		activity.onOptionsItemSelected(menu.findItem(R.id.item_manual));
		Intent manual = started();
		assertEquals(Taber.class.getName(), manual.getComponent().getClassName());
		assertEquals(1, manual.getIntExtra("which", 0));
		activity.onOptionsItemSelected(menu.findItem(R.id.item_friday));
		Intent market = started();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=com.sytedor.friday", market.getDataString());
		activity.findViewById(R.id.imb_iris_about).performClick();
		Intent logo = started();
		assertEquals(Taber.class.getName(), logo.getComponent().getClassName());
		assertEquals(1, logo.getIntExtra("which", 0));

		ComponentName friday = new ComponentName("com.sytedor.friday", "com.sytedor.friday.Main");
		// With Friday's launcher activity registered, a freshly built menu drops the
		// install-Friday item but keeps the manual.
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(friday);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(friday, launcher);
		assertNull(menu(activity).findItem(R.id.item_friday));
		assertNotNull(menu(activity).findItem(R.id.item_manual));
	}

	@Test
	public void activeTabHighlightedAndNotClickable() {
		// Taber opens on the first tab, and each later tab is clicked in turn. The active button
		// shows #dddddd and can't be clicked, while the other three show #eaeaea and can.
		Taber taber = taber(1);
		int[] shows = { R.id.lv_mannual_main, R.id.lv_feedback, R.id.img_chacha, R.id.list_dexnews };
		for (int t = 0; t < 4; t++) {
			if (t > 0) {
				taber.findViewById(TABS[t]).performClick();
				idle();
			}
			assertNotNull(taber.findViewById(shows[t]));
			for (int b = 0; b < 4; b++) {
				View button = taber.findViewById(TABS[b]);
				assertEquals(Color.parseColor(b == t ? "#dddddd" : "#eaeaea"),
						((ColorDrawable) button.getBackground()).getColor());
				assertEquals(b != t, button.isClickable());
			}
		}
	}

	@Test
	public void examplesOpenTheirSimilarQuestionsAndBackReturns() {
		// At xhdpi, with density 2, 12dp is 24px, so the text-size check tells a dp size apart
		// from a raw 12px.
		RuntimeEnvironment.setQualifiers("+xhdpi");
		Taber taber = taber(1);
		List<String> examples = list(taber, R.id.lv_mannual_main);
		assertEquals("call john", examples.get(0));
		ListView lv = (ListView) taber.findViewById(R.id.lv_mannual_main);
		TextView example = lv.getAdapter().getView(0, null, lv).findViewById(R.id.tv_message_imleft);
		assertEquals(SiriKillerActivity.dpToPx(12), example.getTextSize(), 0.5);
		for (int i = 0; i < examples.size(); i++) {
			// Each example opens its similar questions, a list of more than one row that differs
			// from the examples. Clicking a question row changes nothing, and back restores the
			// examples without finishing; only the final back closes Taber.
			click(taber, R.id.lv_mannual_main, i);
			List<String> similar = list(taber, R.id.lv_mannual_main);
			assertTrue(examples.get(i), similar.size() > 1 && !similar.equals(examples));
			if (i == 0)
				assertEquals(Arrays.asList(app.getResources().getStringArray(R.array.call_action)), similar);
			click(taber, R.id.lv_mannual_main, 1); // a question row leads nowhere
			assertEquals(similar, list(taber, R.id.lv_mannual_main));
			taber.onBackPressed();
			idle();
			assertEquals(examples, list(taber, R.id.lv_mannual_main));
			assertFalse(taber.isFinishing());
		}
		taber.onBackPressed();
		assertTrue(taber.isFinishing());
	}

	@Test
	public void supportRowTitlesPickTheirActions() {
		Taber taber = taber(2);
		List<String> titles = new ArrayList<String>();
		for (String row : list(taber, R.id.lv_feedback))
			titles.add(row.split(" \\| ")[0].toLowerCase());
		List<String> done = new ArrayList<String>();
		for (int i = 0; i < titles.size(); i++) {
			String title = titles.get(i);
			if (title.contains("twitter"))
				continue; // SocialTest follows Twitter
			click(taber, R.id.lv_feedback, i);
			Intent intent = started();
			if (title.contains("rate")) {
				assertEquals("market://details?id=com.sytedor.iris", intent.getDataString());
				done.add("rate");
			} else if (title.contains("blog") || title.contains("website")) {
				assertEquals(Intent.ACTION_VIEW, intent.getAction());
				assertTrue(intent.getDataString().startsWith("http"));
				done.add(title.contains("blog") ? "blog" : "website");
			} else if (title.contains("feedback")) {
				assertEquals(Intent.ACTION_CHOOSER, intent.getAction());
				Intent mail = intent.getParcelableExtra(Intent.EXTRA_INTENT);
				assertEquals(Intent.ACTION_SEND, mail.getAction());
				assertEquals(1, mail.getStringArrayExtra(Intent.EXTRA_EMAIL).length);
				done.add("feedback");
			} else if (title.contains("products")) {
				// The products row starts nothing but switches to the products tab. The support
				// tab is clicked again so the loop can keep clicking its rows.
				assertNull(intent);
				assertFalse(taber.findViewById(R.id.more_about_us).isClickable());
				assertNotNull(taber.findViewById(R.id.list_dexnews));
				done.add("products");
				taber.findViewById(R.id.support_us).performClick();
				idle();
			}
		}
		// done must list these five in row order, so each keyword has to match exactly one row, in
		// this order.
		assertEquals(Arrays.asList("rate", "blog", "website", "feedback", "products"), done);
	}

	@Test
	public void creditsLogosOpenTheirTermsPages() {
		Taber taber = taber(3);
		// Pairs of a logo id and a word that the opened page's address must contain.
		logosOpenPages(taber, R.id.img_irisIcon, "product-site", R.id.lin_irisMotto, "product-site",
				R.id.txt_sytedor, "maker-site", R.id.img_chacha, "chacha", R.id.img_wwo, "worldweather",
				R.id.img_yahoo, "yahoo", R.id.img_youtube, "youtube", R.id.img_bing, "bing", R.id.img_ddg,
				"duckduckgo", R.id.img_twitter, "twitter");
	}

	@Test
	public void productsTabIsTheDefaultAndListsQuestionsWithAnswers() {
		Taber taber = taber(null);
		// With no which extra, Taber opens on products, and row i pairs question i with answer i.
		String[] q = app.getResources().getStringArray(R.array.dexnews_question);
		String[] a = app.getResources().getStringArray(R.array.dexnews_answer);
		List<String> rows = list(taber, R.id.list_dexnews);
		assertEquals(q.length, rows.size());
		for (int i = 0; i < q.length; i++)
			assertEquals(q[i] + " | " + a[i], rows.get(i));
	}

	@Test
	public void preferencesVoiceBoxesAndClearFridayLogin() {
		launch();
		app.getSharedPreferences("PREF_IRIS", 0).edit().putString(FridayLoginOverlay.PREF_USER, "ann").commit();
		assertEquals("ann", FridayLoginOverlay.getUser());
		IrisPreference prefs = Robolectric.buildActivity(IrisPreference.class).setup().get();
		CheckBoxPreference q = (CheckBoxPreference) prefs.findPreference("PREF_Q_VOICE");
		CheckBoxPreference a = (CheckBoxPreference) prefs.findPreference("PREF_A_VOICE");
		// By default question voice is off and answer voice is on. The row at position 1 turns
		// answer voice off, and the row at position 2 logs out of Friday, clearing the stored user
		// and showing a toast.
		assertFalse(q.isChecked());
		assertTrue(a.isChecked());
		ListView list = prefs.getListView();
		list.performItemClick(null, 1, 0);
		assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("PREF_A_VOICE", true));
		list.performItemClick(null, 2, 0);
		idle();
		assertNull(FridayLoginOverlay.getUser());
		assertEquals("Logged out Friday", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aboutIsDeclaredFullScreenAndLogosOpenPages() throws Exception {
		// getActivityInfo throws when About is not declared, so a non-null result proves the
		// declaration.
		assertNotNull(app.getPackageManager().getActivityInfo(new ComponentName(app, About.class), 0));
		About about = Robolectric.buildActivity(About.class).setup().get();
		assertTrue((about.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		logosOpenPages(about, R.id.txt_sytedor, "blog", R.id.img_chacha, "chacha", R.id.img_wwo, "worldweather",
				R.id.img_yahoo, "yahoo", R.id.img_youtube, "youtube", R.id.img_bing, "bing", R.id.img_ddg,
				"duckduckgo", R.id.img_twitter, "twitter");
	}
}
