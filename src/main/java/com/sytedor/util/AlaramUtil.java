/*
 * Schedules one delayed empty message with code 0 on the caller's Handler, converting seconds to
 * milliseconds, then logs it.
 */
package com.sytedor.util;

import android.content.Context;
import android.os.Handler;

import com.sytedor.iris.SiriKillerActivity;

public class AlaramUtil {
	Handler mhandler;
	public AlaramUtil(Context context, Handler handler)
	{
		
		mhandler = handler;
		
	}
	
	public void startAlert(int seconds) {
		// delay is given in seconds
		
		mhandler.sendEmptyMessageDelayed(0, seconds * 1000);


		SiriKillerActivity.errorLog("AlarmUtil", "call back in " + seconds);
	}
}
