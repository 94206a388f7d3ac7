package com.sytedor.contsants;

import android.os.Build;
import android.os.Environment;

import com.sytedor.facebook.Facebook;

/**
 * State shared by the actions and the main screen. The initial values are the ones
 * SiriKillerActivity.RESET restores.
 */
public class C {
	/** The step of a Facebook status update: 5 posts, 6 reads the edit box, 7 checks for a cancel. */
	public static int facebookStep = 0;
	/** What lin_special_layout holds: 20 the Facebook edit box, 43 the alarm or event form; 30 and 34 once removed. */
	public static int specialLayoutState = 0;
	/** The error code of the last Facebook request: 190 invalid session, 506 duplicate post, 200 no session. */
	public static int facebookError = 0;
	/** 33 while a wall post is to be spoken and reported when it ends. */
	public static int facebookPostReport = 0;
	/** Counts the tries of a voice question, and carries the outcome of a social sign-in. */
	public static int variableX = 0;
	/** 2 shows weather rows in Celsius, any other value in Fahrenheit. */
	public static int count = 0;
	/** The voice round: 1 at rest, 2 listening, 3 a result or an error. */
	public static int sequencer = 1;
	/** The network a dictated status goes to: SocialAction.TWITTER or FACEBOOK. */
	public static int statusNetwork = 0;
	public static boolean speech2text = false;
	public static boolean action = false;
	public static boolean fromMem = false;
	public static boolean exitcheck = false;
	public static int sfaPos = 0;
	public static String uQuery = "";
	public static int deviceOS = Build.VERSION.SDK_INT;
	public static Facebook facebook;
	public static String PARENT_PATH = Environment.getExternalStorageDirectory() + "/iris/";
	public static String ERROR_PATH = PARENT_PATH + "errors/";
}
