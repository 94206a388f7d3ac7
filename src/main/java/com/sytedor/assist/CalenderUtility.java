/*
 * Adds calendar events in one of two ways, chosen by API level. Below Ice Cream Sandwich, the
 * constructor reads the device calendars into mCalendars. addEvent then inserts a row straight
 * into the calendar provider under the first of them. On Ice Cream Sandwich and above nothing is
 * loaded, and addEvent hands the details to the calendar app's editor through an intent. The
 * shorter addEvent overloads fill in a default description, a location and a 30-minute duration
 * before reaching the full one.
 */
package com.sytedor.assist;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;
import android.util.Log;
import android.widget.Toast;

import com.sytedor.iris.SiriKillerActivity;

class CalenderUtility {
	/**
	 * Filled only by getCalendars, so it stays null on Ice Cream Sandwich and above, and when the
	 * provider returns no rows.
	 */
	private CalenderInfo[] mCalendars;
	int sdk=Build.VERSION.SDK_INT;
	final int iceCreamSandwhich= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	Context mContext;
	public CalenderUtility(Context context) {
		mContext=context;
		// Only older platforms need the calendar list; the editor intent used on newer ones
		// carries no calendar id.
		if(sdk<iceCreamSandwhich){
			getCalendars();
		}
	}
	private void getCalendars() {
		String[] l_projection = new String[]{"_id", "displayName"};
		Uri l_calendars;
		// API level 8 and above use the com.android.calendar authority; earlier levels use
		// calendar.
		if(Build.VERSION.SDK_INT >= 8 ){
			l_calendars = Uri.parse("content://com.android.calendar/calendars");
		} else {
			l_calendars = Uri.parse("content://calendar/calendars");
		}

		// mContext must be a SiriKillerActivity, or the cast throws ClassCastException.
		// managedQuery leaves the cursor's lifecycle to that activity, so it is not closed here.
		Cursor l_managedCursor = ((SiriKillerActivity)mContext).managedQuery(l_calendars, l_projection, null, null, null);
		if (l_managedCursor.moveToFirst()){
			String l_calName;
			String l_calId;
			int l_cnt = 0;
			int l_nameCol = l_managedCursor.getColumnIndex(l_projection[1]); 
			int l_idCol = l_managedCursor.getColumnIndex(l_projection[0]);
			// Sized from the row count and filled in cursor order, so index 0 is the first
			// calendar the provider returns.
			mCalendars = new CalenderInfo[l_managedCursor.getCount()];
			do {
				l_calName = l_managedCursor.getString(l_nameCol);
				l_calId = l_managedCursor.getString(l_idCol);
				mCalendars[l_cnt] = new CalenderInfo(l_calName, l_calId);
				++l_cnt;
			} while (l_managedCursor.moveToNext());
		}
	}

	
	
	
    public void addEvent(String title,long dtstart) {
    	addEvent(title,"iris set this event",dtstart);
    }
    
    public void addEvent(String title, String description,long dtstart){
    	// 1800*1000 ms is 30 minutes, so an event starting at 0 ends at 1800000.
    	addEvent(title,description,"@home",dtstart,dtstart+1800*1000);
    }
    public void addEvent(String title, String description,String eventLocation,long dtstart,long dtend){
    	// Precondition: description and title must be non-null; empty ones are replaced with the
    	// default text.
    	if(description.equals(""))
    		description="iris set this event";
    	if(title.equals(""))
    		title="iris set this event";
    	if(sdk<iceCreamSandwhich){
    		ContentValues l_event = new ContentValues();
    		try{
    		// Events go into the first calendar loaded. When none was loaded, a toast is shown and
    		// no event is added.
    		l_event.put("calendar_id", mCalendars[0].id);
    		}catch (NullPointerException e){
    			Toast.makeText(mContext, "no calender found", Toast.LENGTH_SHORT).show();
    			return;
    		}
    		l_event.put("title", title);
		    l_event.put("description", description);
		    l_event.put("eventLocation", eventLocation);
		    l_event.put("dtstart", dtstart);
		    l_event.put("dtend", dtend);
		    l_event.put("allDay", 0);
		    
		    l_event.put("eventStatus", 0);
		    l_event.put("visibility", 0);
		    l_event.put("transparency", 0);
		    l_event.put("hasAlarm", 1);		    
		    Uri l_eventUri;
		    if (Build.VERSION.SDK_INT >= 8){
		    	l_eventUri = Uri.parse("content://com.android.calendar/events");
		    } else {
		    	l_eventUri = Uri.parse("content://calendar/events");
		    }
		    Log.v("++++++test", mContext.getContentResolver().insert(l_eventUri, l_event).toString());
    	}else{
    		CalenderIntentForICSandAbove(title, description, eventLocation, dtstart, dtend);
    	}
    	}
    
    
	/* Pass Event title, description, location, start and end time in Miliseconds */
	public void CalenderIntentForICSandAbove(String title,String description,String eventLocation,long dtstart,long dtend) {
		// Below Ice Cream Sandwich this does nothing, since CalendarContract is not available
		// there.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.ICE_CREAM_SANDWICH){
		// ACTION_EDIT on the events URI opens the calendar app's event editor prefilled with these
		// extras; the event is saved only if the user confirms there.
		Intent calIntent = new Intent(Intent.ACTION_EDIT);
		calIntent.setData(CalendarContract.Events.CONTENT_URI);
		calIntent.setType("vnd.android.cursor.item/event");
		calIntent.putExtra(Events.TITLE, title);
		calIntent.putExtra(Events.EVENT_LOCATION, eventLocation==null?"somewhere":eventLocation);
		calIntent.putExtra(Events.DESCRIPTION, description);
		calIntent.putExtra(Events.ALL_DAY, false);
		calIntent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, dtstart);
		calIntent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, dtend);
		mContext.startActivity(calIntent);
		}
	}
	
    class CalenderInfo {
        public String name;
        public String id;
        
        public CalenderInfo(String _name, String _id) {
        	name = _name;
        	id = _id;
        }
        
        @Override
        public String toString() {
        	// Returns only the display name, so any view that renders the object through toString
        	// shows just that.
        	return name;
        }
    }

}
