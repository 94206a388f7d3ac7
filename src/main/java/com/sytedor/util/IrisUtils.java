/*
 * Display helpers that shorten large counts with K or M suffixes and convert dp values to pixels.
 */
package com.sytedor.util;

import android.content.Context;
import android.util.TypedValue;

public class IrisUtils {
	public static String getDisplayCount(long count)
	{
		// From 100,000 up, counts are shown in millions, so 120000 gives 0.1M; 12345 gives 12.3K.
		if (count >= 100*1000)
		{
			return String.format("%.1fM", count/1000000.0);
		}
		else if (count>=10*1000){
			return String.format("%.1fK", count/1000.0);
		}   
		else
		{
			return Long.toString(count);
		}
	}
	
	public static int dpToPx(Context c, int dp) {
		
		// The float result is truncated: 3 dp at density 1.5 gives 4.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 
		                                                             dp, c.getResources().getDisplayMetrics());
		}
}
