/*
 * Stores the current time on first construction. On later constructions, once more than
 * check_interval milliseconds have passed since the stored time, it stores the new time and sends
 * message 123 to the handler, if one was given.
 */
package com.sytedor.util;

import android.content.Context;
import android.os.Handler;

public class UpdateChecker extends PrefUtil {

	Context context;
	String key_tspnow = "tspnow";

	public UpdateChecker(Context context, Handler mhandler, long check_interval) {
		super(context);
		if (getLong(key_tspnow) == 0) {
			storeLong(key_tspnow, System.currentTimeMillis());
		} else {
			if (System.currentTimeMillis() - getLong(key_tspnow) > check_interval) {
				storeLong(key_tspnow, System.currentTimeMillis());
				if (mhandler != null)
					mhandler.sendEmptyMessage(123);
			}
		}

	}
	public UpdateChecker(Context context, Handler mhandler) {
		// The default interval is 86,400,000 ms, which is one day.
		this(context,mhandler, 1000 * 60 * 60 * 24);
	}

}
