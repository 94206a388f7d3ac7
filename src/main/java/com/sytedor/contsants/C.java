package com.sytedor.contsants;

import android.os.Build;
import android.os.Environment;

import com.sytedor.facebook.Facebook;

/**
 * State shared by the actions and the main screen. The initial values are the ones
 * SiriKillerActivity.RESET restores.
 */
public class C {
	public static int variableA = 0, variableB = 0, variableC = 0, variableD = 0, variableX = 0;
	/** 2 shows weather rows in Celsius, any other value in Fahrenheit. */
	public static int count = 0;
	/** The voice round: 1 at rest, 2 listening, 3 a result or an error. */
	public static int sequencer = 1;
	/** 1 dictates a Twitter status, 2 a Facebook status. */
	public static int StaticVarible = 0;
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
