/*
 * Wraps one private SharedPreferences file named PREF_IRIS with typed store and get calls, so
 * callers and subclasses read and write settings without keeping their own preferences object.
 * Each call looks the file up again through getContext. getContext uses the constructor's Context,
 * or the static context from SiriKillerActivity when none was given. Each store call uses commit,
 * which writes synchronously, so later reads see the value once the call returns.
 */
package com.sytedor.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.sytedor.iris.SiriKillerActivity;

/**
 * @category  Extends this class to eliminate the need to create a local object for the shared preferences.
 *
 */
public class PrefUtil {
	public static final String KEY_msg = "social_status";
	public static final String KEY_action_code = "action_code";
	Context mContext;
	public PrefUtil(Context context)
	{	mContext = context;		
	}
	
	public PrefUtil() {
	}
	
	Context getContext(){
		// The no-argument constructor leaves mContext null, so that instance always falls back to
		// the activity's static context.
		return mContext == null ? SiriKillerActivity.getContext() : mContext ;
	}
	public void storeLong(String key, Long tsp) {
		SharedPreferences sp = getContext().getSharedPreferences("PREF_IRIS", 
				Context.MODE_PRIVATE);
		SharedPreferences.Editor e = sp.edit();
		e.putLong(key, tsp);
		// The boolean that commit returns is not checked, so a failed write goes unreported.
		e.commit();
	}
	
	public long getLong (String key)
	{
		SharedPreferences sp = getContext().getSharedPreferences("PREF_IRIS", 
				Context.MODE_PRIVATE);
		// A missing key reads as 0, which UpdateChecker takes to mean no time has been stored yet.
		return sp.getLong(key, 0);
	}
	
	public void storeBoolean(String key, boolean flag) {
		SharedPreferences sp = getContext().getSharedPreferences("PREF_IRIS", 
				Context.MODE_PRIVATE);
		SharedPreferences.Editor e = sp.edit();
		e.putBoolean(key, flag);
		e.commit();
	}
	
	public boolean getBoolean(String key, boolean defvalue) {
		// Only this getter catches exceptions: if the lookup throws, it returns defvalue.
		try {
			SharedPreferences sp = getContext().getSharedPreferences("PREF_IRIS",
					Context.MODE_PRIVATE);
			return sp.getBoolean(key, defvalue);

		} catch (Exception e) {

		}
		return defvalue;
	}
	
	public void storeInteger(String key, int flag) {
		SharedPreferences sp = getContext().getSharedPreferences("PREF_IRIS", 
				Context.MODE_PRIVATE);
		SharedPreferences.Editor e = sp.edit();
		e.putInt(key, flag);
		e.commit();
	}
	public int getInteger(String key) {
		SharedPreferences sp = getContext().getSharedPreferences("PREF_IRIS", 
				Context.MODE_PRIVATE);
		return sp.getInt(key, 0);
	} 
	public int getInteger(String key, int defvalue) {
		SharedPreferences sp = getContext().getSharedPreferences("PREF_IRIS", 
				Context.MODE_PRIVATE);
		return sp.getInt(key, defvalue);
	} 
	public void storeString(String key, String value) {
		SharedPreferences sp = getContext().getSharedPreferences("PREF_IRIS", 
				Context.MODE_PRIVATE);
		SharedPreferences.Editor e = sp.edit();
		e.putString(key, value);
		e.commit();
	}
	public String getString(String key) {
		SharedPreferences sp = getContext().getSharedPreferences("PREF_IRIS", 
				Context.MODE_PRIVATE);
		// A missing key yields the string "0", not null.
		return sp.getString(key, "0");
	}
	public String getString(String key, String def) {
		SharedPreferences sp = getContext().getSharedPreferences("PREF_IRIS", 
				Context.MODE_PRIVATE);
		return sp.getString(key, def);
	}

}
