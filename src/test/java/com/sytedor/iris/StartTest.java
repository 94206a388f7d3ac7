/*
 * Checks the first run: after launch(true) from IrisTest, the EULA dialog must be showing.
 * Accepting it must store PREF_EULA as true in the PREF_IRIS preferences. The main screen must
 * then show both tabs, an enabled speak button and the "Talk to me" prompt, with the text field
 * gone.
 */
package com.sytedor.iris;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class StartTest extends IrisTest {
	@Test
	public void firstRunShowsTheEulaAndAcceptingItShowsTheMainScreen() {
		SiriKillerActivity activity = launch(true);
		AlertDialog eula = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(eula.isShowing());
		assertTrue(shadowOf(eula).getMessage().toString().contains("End User License Agreement"));

		eula.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(app.getSharedPreferences("PREF_IRIS", 0).getBoolean("PREF_EULA", false));
		assertTrue(activity.findViewById(R.id.tab_normal).isShown());
		assertTrue(activity.findViewById(R.id.tab_friday).isShown());
		assertTrue(activity.speakButton.isShown() && activity.speakButton.isEnabled());
		assertEquals("Talk to me", activity.tv_userQuery.getText().toString());
		assertEquals(View.GONE, activity.ed_userQuery.getVisibility());
	}
}
