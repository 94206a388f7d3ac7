/*
 * Runs the launcher activity under Robolectric against the local stub servers and reports what its
 * first screen shows. The stub server is started and the application is pointed at it.
 * deviceServices then registers speech and TextToSpeech components, and only after both is the
 * activity built, so its setup already sees them. The window's decor view is drawn into a bitmap
 * saved as target/start.png, printTexts lists the visible texts, and the message of any showing
 * alert dialog is printed before the server stops.
 */
package com.sytedor.iris;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sytedor.stubs.StubServer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * The start: launches the stand-in servers, points the app at them, starts the launcher activity
 * under Robolectric as a device with speech input and TextToSpeech would, writes a screenshot of
 * its window to target/start.png and prints the texts on screen. Run it with
 * `mvn test -Dtest=Start`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	@Test
	public void start() throws Exception {
		StubServer server = StubServer.start();
		server.pointApp(RuntimeEnvironment.getApplication());
		// This has to run before the activity is built, so anything the activity looks up during
		// setup already finds these components.
		deviceServices();
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setComponent(new ComponentName(RuntimeEnvironment.getApplication(), SiriKillerActivity.class));
		// setup() takes the activity through create, start and resume and makes it visible, so the
		// decor view is laid out and has the size the bitmap below needs.
		SiriKillerActivity activity = Robolectric.buildActivity(SiriKillerActivity.class, launch).setup().get();
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/start.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + png.getAbsolutePath());
		printTexts(root);
		// A dialog has its own window, so the decor-view drawing above does not include it; its
		// message is printed here instead, and only for the latest dialog.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null && dialog.isShowing())
			System.out.println("dialog: " + Shadows.shadowOf(dialog).getMessage());
		server.stop();
	}

	/** A speech recognizer and a TextToSpeech engine, as a phone has them. */
	static void deviceServices() {
		ShadowPackageManager pm = Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		// The action string is also used as the class name, which gives each action its own
		// component. CATEGORY_DEFAULT is added because implicit activity intents only resolve to
		// filters that carry it.
		for (String action : new String[] { RecognizerIntent.ACTION_RECOGNIZE_SPEECH,
				TextToSpeech.Engine.ACTION_CHECK_TTS_DATA }) {
			ComponentName component = new ComponentName("com.example.voice", action);
			pm.addActivityIfNotPresent(component);
			IntentFilter filter = new IntentFilter(action);
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			pm.addIntentFilterForActivity(component, filter);
		}
		// Speech recognition also needs a service that answers the RecognitionService action, so
		// one is registered next to the two activities.
		ComponentName recognizer = new ComponentName("com.example.voice", "RecognitionService");
		pm.addServiceIfNotPresent(recognizer);
		pm.addIntentFilterForService(recognizer, new IntentFilter("android.speech.RecognitionService"));
	}

	static void printTexts(View view) {
		// isShown is false when this view or any ancestor is not visible, so a hidden subtree is
		// skipped whole. The walk is depth-first, in child order.
		if (!view.isShown())
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("text: " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				printTexts(((ViewGroup) view).getChildAt(i));
	}
}
