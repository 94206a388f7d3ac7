/*
 * Collects helpers used across the assistant: rounding temperature conversions on integer strings,
 * resource string lookup, HTML-to-text, time-of-day and weekday names, contact searches through
 * the contacts provider, and a rating prompt. The resource and dialog helpers use mContext, which
 * the default constructor takes from SiriKillerActivity.getContext() and the other constructor
 * receives. The contact searches use the Context passed to each call instead. Failures in parsing,
 * queries and dialog display are caught, so callers get the input back, a partial list or no
 * dialog rather than an exception.
 */
package com.sytedor.assist;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.text.Html;

import com.sytedor.iris.R;
import com.sytedor.iris.SiriKillerActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;

public class GeneralUtility {
	Context mContext;
	public GeneralUtility(){
		mContext=SiriKillerActivity.getContext();
	}
	public GeneralUtility(Context mContex){
		mContext=mContex;
	}
	
	public String celToFar(String obj){
		try{
			// Example: "25" gives 25*1.8+32 = 77.0, rounded to "77". Input that is not an integer,
			// such as "25.5", is returned unchanged.
			obj=""+Math.round(Integer.parseInt(obj)*1.8+32);
			}catch(Exception ex){}
		return obj;
	}
	public String farToCel(String obj){
		try{
			// Example: "212" gives (212-32)*.56 = 100.8, rounded to "101"; "98" gives 36.96,
			// rounded to "37".
			obj=""+Math.round((Integer.parseInt(obj)-32)*.56);
			}catch(Exception ex){}
		return obj;
	}
	public String randStringFromRes(int ResID){
		// Picks a uniform index from 0 to length-1 of the string array. Returns "" without a
		// context, and the array must be non-empty or nextInt throws.
		return mContext!=null?mContext.getResources().getStringArray(ResID)[new Random().nextInt((mContext.getResources().getStringArray(ResID).length))]:"";
	}
    public String removeTag(String obj){
    	// Html.fromHtml then parses the markup and toString keeps only the text, so the result
    	// carries no tags and its entities are decoded.
    	obj=obj.replace("<code>", "<font color=#70FF70>");
    	obj=obj.replace("</code>", "</font>");
		return Html.fromHtml(obj).toString();
    	}
	public String stringFromRes(int ResID){
		return mContext.getResources().getString(ResID);
	}
	public int dayOrNight() {
		final Calendar cal = Calendar.getInstance();
		// Returns 1 from 04:00 through 17:59 and 2 otherwise; for example 03:59 gives 2, 04:00
		// gives 1 and 18:00 gives 2.
		return (cal.get(Calendar.HOUR_OF_DAY) >= 4 && cal
				.get(Calendar.HOUR_OF_DAY) < 18) ? 1 : 2;
	}
	
	public  int getDayofWeekcode(){
	    final Calendar c = Calendar.getInstance();
	    return c.get(Calendar.DAY_OF_WEEK);
	}
	
	public  String getDayofWeek(){
		return getDay(getDayofWeekcode());

	}
	
	public String getDay(int daycode) {
		String t = "TodaY";
			// Codes follow Calendar.DAY_OF_WEEK, 1 for Sunday through 7 for Saturday; any other
			// code returns "TodaY".
			switch(daycode){
				case 1:t="Sunday";break;
				case 2:t="Monday";break;
				case 3:t="Tuesday";break;
				case 4:t="Wednesday";break;
				case 5:t="Thursday";break;
				case 6:t="Friday";break;
				case 7:t="Saturday";break;
				}		
		return t;
	}
	
	
	/**
	 * Works in two passes, both sorted by localized display name. The first collects the ids of
	 * contacts that have a phone number: filtered by name through CONTENT_FILTER_URI when strict,
	 * or all of them otherwise. The second queries each id's phone rows.
	 */
	public ArrayList<ContactInfo> phonenumberListFrmNames(final String name,boolean strict,Context con) {
		
		ArrayList<ContactInfo> firstLevelList = new ArrayList<ContactInfo>();
		Cursor cursor=null;		
		try {
			 	String orderBy = Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC";
				String selection = ContactsContract.Contacts.HAS_PHONE_NUMBER + " >= 1 ";
				Uri uri;
				if(strict){
				 uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_FILTER_URI,name);
				 cursor = con.getContentResolver().query(uri, new String[]{ContactsContract.Contacts._ID}, selection, null, orderBy);
				}
				else{
				 uri=ContactsContract.Contacts.CONTENT_URI;
				 cursor = con.getContentResolver().query(uri, null, selection, null, orderBy);
				}

				if (cursor != null && cursor.moveToFirst()) {
					do {
						long id = cursor.getLong(cursor.getColumnIndex(Contacts._ID));
						firstLevelList.add(new ContactInfo(id, ""));
					} while (cursor.moveToNext()); 
					cursor.close();
					cursor = null;
					for (int i = 0; i < firstLevelList.size(); i++) {
						cursor = con.getContentResolver().query(Phone.CONTENT_URI, new String[]{Phone.NUMBER,Contacts.DISPLAY_NAME}, Phone.CONTACT_ID + " = ?", new String[]{Long.toString(firstLevelList.get(i).id)}, orderBy);
						// Only the first phone row is kept, so a contact with several numbers
						// appears once with one number; a contact with no row keeps the empty
						// name.
						if (cursor != null && cursor.moveToFirst()) {
							firstLevelList.get(i).name = cursor.getString(cursor.getColumnIndex(Contacts.DISPLAY_NAME));
							firstLevelList.get(i).number = cursor.getString(cursor.getColumnIndex(Phone.NUMBER));
						}
						if ( cursor != null) {
							cursor.close();
						}
					}
				}

			
		} catch (Exception e) {
			// An exception mid-query is printed, and the entries built so far are returned.
			e.printStackTrace();
		}
		// Closes a cursor left open when an exception skipped the closes above.
		if (cursor != null) {
			cursor.close();
		}
		return firstLevelList;
	}
	
	// Returns the ids and names of the contacts matching the name, or of every contact when not strict.
		public ArrayList<ContactInfo> getIDFrmName(String mName,boolean strict,Context con) {
			ArrayList<ContactInfo> idArray = new ArrayList<ContactInfo>();
			Cursor cursor = null;
			try {
				// Unlike phonenumberListFrmNames, there is no phone-number filter or sort order
				// here.
				if(strict){
					 Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_FILTER_URI,mName);
					 cursor =  con.getContentResolver().query(uri, new String[]{ContactsContract.Contacts._ID,Contacts.DISPLAY_NAME}, null, null, null);
					}
					else{

					 cursor =  con.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
					}
				if (cursor != null && cursor.moveToFirst()) {
					do {
						long id = cursor.getLong(cursor.getColumnIndex(Contacts._ID));
						String name = cursor.getString(cursor.getColumnIndex(Contacts.DISPLAY_NAME));
						idArray.add(new ContactInfo(id, name));
					} while (cursor.moveToNext());
					cursor.close();
					cursor=null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (cursor != null) {
				cursor.close();
			}
			return idArray;
		}
		
		
		
		public boolean showRateDialog(){	
			final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			// Not cancelable, so the user must pick one of the three buttons.
			builder.setCancelable(false)
					.setTitle("Like iris. (alpha)?")
					.setIcon(R.drawable.icon)
					.setMessage(Html.fromHtml("If yes, then please rate it 5 stars to help us keep releasing updates!"))
				    .setPositiveButton(R.string.rate_now, new DialogInterface.OnClickListener() {
				           public void onClick(final DialogInterface dialog, final int id) {
				        	   	SharedPreferences sp=mContext.getSharedPreferences("PREF_IRIS",Context.MODE_PRIVATE);
				    			SharedPreferences.Editor e=sp.edit();
				                // Rate now and never both reset PREF_RATE_COUNT to 0 in PREF_IRIS;
				                // later closes without touching it.
				                e.putInt("PREF_RATE_COUNT",0);
				                e.commit();
				        	   	dialog.cancel();
			            		try {
				            		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.sytedor.iris"));
				                    mContext.startActivity(i);
			            		} catch (Exception e2) {
									e2.printStackTrace();

								}
				           }

				       })
						   .setNegativeButton(R.string.rate_later, new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {
				                dialog.cancel();
				           }
				       })
				       .setNeutralButton(R.string.rate_never, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(final DialogInterface dialog, final int id) { 
									SharedPreferences sp=mContext.getSharedPreferences("PREF_IRIS",Context.MODE_PRIVATE);
				    				SharedPreferences.Editor e=sp.edit();
				    		                e.putInt("PREF_RATE_COUNT",0);
				    		                e.commit();
								           dialog.cancel();
								}
							});

				AlertDialog alert = builder.create();

				try {
					alert.show();
				} catch (Exception e) {
				}
				// Returns true even when show throws and the exception is ignored.
				return true;
	
		}

}
