package com.sytedor.util;

import android.content.Context;
import android.util.TypedValue;

public class IrisUtils {
	/**
	 * 9999 stays "9999", 12000 gives "12.0K", 120000 gives "0.1M"; the decimal separator follows
	 * the default locale.
	 */
	public static String getDisplayCount(long i)
	{
		if (i >= 100*1000)
		{
			return String.format("%.1fM", i/1000000.0);
		}
		else if (i>=10*1000){
			return String.format("%.1fK", i/1000.0);
		}   
		else
		{
			return Long.toString(i);
		}
	}
	
	public static int dpToPx(Context c, int dp) {
		
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 
		                                                             dp, c.getResources().getDisplayMetrics());
		}
}
