/*
 * Gathers a calendar event's title, location and start and end days, by voice or through an
 * editable form, and saves it with CalenderUtility. startAction stores what it is given, parses
 * start and end as epoch milliseconds and builds the form once. It then asks for the first missing
 * item, in the order title, location, time. Each reply handler calls the three-argument
 * startAction, which reuses the start millis as the end and passes an empty description, so the
 * loop runs until all three are present and setEvent fires. The form's own button takes the typed
 * values and calls setEvent directly.
 */
package com.sytedor.assist;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sytedor.contsants.C;
import com.sytedor.iris.R;
import com.sytedor.iris.SiriKillerActivity;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class CalenderAction {

	Context mActivity;
	LinearLayout layout; 
	VoiceFunction mVoiceFunction;
	String title = "", description = "";
	String eventLocation = "";
	boolean firstPass=false;
	/**
	 * Both setts calls in startAction write this flag, the end parse last. Re-entries pass the
	 * same text for start and end, so the two parses agree.
	 */
	boolean timeParsed = false;
	/**
	 * Both calendars start at construction time. A parsed reply replaces the whole instant, while
	 * the date picker changes only the year, month and day.
	 */
	Calendar dtstart = Calendar.getInstance();
	Calendar dtend =Calendar.getInstance();
	/**
	 * Selects the calendar the date picker edits: 1 for dtstart and 2 for dtend. The label clicks
	 * set it just before datepicker runs.
	 */
	int which=0;

	/**
	 * Cancel hook given to each VoiceFunction: it speaks, restores mActivate, resets the ask
	 * counter and action type, then removes the form.
	 */
	FunctionPointer cancelFn = new FunctionPointer() { public void callback() {

		((SiriKillerActivity)mActivity).speak("Cancelling action.", 304,  0, "", true);
		SiriKillerActivity.mActivate = true;
			C.variableX = 0;
			SiriKillerActivity.activeActionType = 0;
		edtdeflate();
	} };


	/**
	 * Marks the action as running through mActivate and activeActionType 318 but builds no form;
	 * the first startAction call does that.
	 */
	public CalenderAction(Context c)
	{

		mActivity =c;

		SiriKillerActivity.mActivate = false;
		SiriKillerActivity.activeActionType = 318;
		
		firstPass = true;



	}

	/**
	 * Used by the reply handlers to re-enter: ds serves as both start and end, and description
	 * becomes empty on each call.
	 */
	public void startAction(String title, String location, String ds)
	{
		startAction(title, "", location, ds,ds);
	}
	
	/**
	 * Parses ts as epoch milliseconds into cal and sets timeParsed. On failure cal is left
	 * unchanged, and timeParsed is cleared only when clearOnFail is true.
	 */
	private Calendar setts(String ts, Calendar cal,boolean clearOnFail)
	{
		try{
			cal.setTimeInMillis(Long.parseLong(ts));
			timeParsed =true;
		}
		catch(Exception e)
		{
			if(clearOnFail)
				timeParsed=false;

		}
		return cal;
	}

	/**
	 * Gives cal's epoch milliseconds as a decimal string, the form startAction passes back into
	 * setts.
	 */
	private String getts(Calendar cal)
	{
		String t = "asd";
		try{
			t= ""+cal.getTimeInMillis();
		}
		catch(Exception e)
		{

		}
		return t;
	}
	public void startAction(String mtitle, String mdescription, String mlocation, String ds,String de)
	{
		title = mtitle;
		description = mdescription;
		eventLocation = mlocation;
		// firstPass is true only on the first pass, so only that pass clears timeParsed on unparsable text.
		setts(ds, dtstart , firstPass);
		setts(de, dtend , firstPass);

		firstPass = false;
		// edtinflate does nothing while C.specialLayoutState is 43, so later passes keep the same
		// form and only the date labels below are rewritten.
		edtinflate();
		setDateText(R.id.tv_date_start,dtstart.get(Calendar.DATE),dtstart.get(Calendar.MONTH),dtstart.get(Calendar.YEAR));
		setDateText(R.id.tv_date_end,dtend.get(Calendar.DATE),dtend.get(Calendar.MONTH),dtend.get(Calendar.YEAR));

		

		

		// Each pass asks only for the first missing item. The reply re-enters startAction, which
		// moves on to the next missing item or to setEvent.
		if(title.equals(""))
		{
			// Counts asks since the last accepted answer: an ask is flagged as first only when the
			// counter reaches 1, and an accepted reply resets it to 0.
			C.variableX++;

			mVoiceFunction = new VoiceFunction((SiriKillerActivity) mActivity, cancelFn);
			mVoiceFunction.getVoiceResponse("What is the title", 307, C.variableX == 1, new Handler(

					new Handler.Callback() {
						public boolean handleMessage(Message msg) {
							// Only what 254 carries the spoken title; the handler returns true for
							// any other message and does nothing else with it.
							if (msg.what == 254) {
								title = (String) msg.obj;

								((SiriKillerActivity) mActivity).addToList(title, 306, C.variableX != 1);
								C.variableX = 0;
								// Passing getts(dtstart) keeps a parsed time across the re-entry.
								// Without one, "" leaves timeParsed false, so the time is still
								// asked for later.
								startAction(title,eventLocation,timeParsed ? getts(dtstart) : "");



							}
							return true;
						}
					}));
		}
		else if(eventLocation.equals(""))
		{
			C.variableX++;

			mVoiceFunction = new VoiceFunction((SiriKillerActivity) mActivity, cancelFn);
			mVoiceFunction.getVoiceResponse("where is the event location", 307, C.variableX == 1, new Handler(

					new Handler.Callback() {
						public boolean handleMessage(Message msg) {
							if (msg.what == 254) {
								eventLocation = (String) msg.obj;

								((SiriKillerActivity) mActivity).addToList(eventLocation, 306, C.variableX != 1);
								C.variableX = 0;
								startAction(title,eventLocation,timeParsed ? getts(dtstart) : "");



							}
							return true;
						}
					}));
		}
		else if(!timeParsed)
		{
			C.variableX++;

			mVoiceFunction = new VoiceFunction((SiriKillerActivity) mActivity, cancelFn);
			// The reply must be epoch milliseconds, such as "60000"; any other text fails
			// Long.parseLong, and the question repeats.
			mVoiceFunction.getServerResponse("When is the event supposed to happen", 307, C.variableX == 1, new Handler(

					new Handler.Callback() {
						public boolean handleMessage(Message msg) {
							if (msg.what == 239) {

								setts((String)msg.obj, dtstart , true);
								try {
									// Jumps to the catch so that an unparsed reply is echoed raw.
									// The re-entry below then passes "", so the time is asked again.
									if(!timeParsed)
									{
										throw new IllegalArgumentException();
									}
									((SiriKillerActivity) mActivity).addToList(getDateString(dtstart), 306, C.variableX != 1);
									C.variableX = 0;
								} catch (Exception e) {

									((SiriKillerActivity) mActivity).addToList((String)msg.obj, 306, C.variableX != 1);

								}

								// On success the re-entry sets both dtstart and dtend to the
								// parsed instant. With title and location already set, that pass
								// goes straight to setEvent.
								startAction(title,eventLocation,timeParsed ? getts(dtstart) : "");

							}

							else
							{
								((SiriKillerActivity) mActivity).addToList((String) msg.obj, 306, C.variableX != 1);
								// Clearing timeParsed and passing "" makes the next pass ask for the
								// time again.
								timeParsed =false;
								startAction(title,eventLocation,"");
							}
							return true;
						}
					}));
		}
		else
		{
			setEvent();
		}


	}


	/**
	 * Builds the event form once while it is displayed, guarded by C.specialLayoutState 43, with
	 * the manual fields hidden behind the bottom button. refresh copies the stored title,
	 * description and location into the edit fields.
	 */
	private void edtinflate() {

		if (C.specialLayoutState != 43) {
			layout = (LinearLayout) View.inflate(mActivity,
					R.layout.calender_input,
					((SiriKillerActivity) mActivity)
					.findViewById(R.id.lin_special_layout));
			C.specialLayoutState = 43;



			layout.findViewById(R.id.b_bottom).setVisibility(View.VISIBLE);
			((Button) layout.findViewById(R.id.b_bottom)).setText("Set Manually");
			((Button) layout.findViewById(R.id.b_setevent)).setText("Set new event");
			layout.findViewById(R.id.rel_hidden)
			.setVisibility(View.GONE);

			refresh();
			Calendar cal = dtstart;
			setDateText(R.id.tv_date_start,cal.get(Calendar.DATE),cal.get(Calendar.MONTH),cal.get(Calendar.YEAR));
			// The end label also shows dtstart's date here; startAction rewrites it from dtend
			// right after.
			setDateText(R.id.tv_date_end,cal.get(Calendar.DATE),cal.get(Calendar.MONTH),cal.get(Calendar.YEAR)); 

			layout.findViewById(R.id.tv_date_start)
			.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					which = 1;
					datepicker();
				}
			});

			layout.findViewById(R.id.tv_date_end)
			.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					which = 2;
					datepicker();
				}
			});

			// Toggles the manual fields. refresh runs first, so each press reloads the edit fields
			// from the stored values.
			layout.findViewById(R.id.b_bottom)
			.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					refresh();
					if(layout.findViewById(R.id.rel_hidden).getVisibility()==View.GONE)
					{
						layout.findViewById(R.id.rel_hidden).setVisibility(View.VISIBLE);
						((Button) layout.findViewById(R.id.b_bottom)).setText("Hide");
					}
					else
					{
						((Button) layout.findViewById(R.id.b_bottom)).setText("Set Manually");
						layout.findViewById(R.id.rel_hidden).setVisibility(View.GONE);
					}

				}
			});

			// The manual path: typed values replace the stored ones, and the event is saved
			// without the voice questions, using whatever dtstart and dtend hold.
			layout.findViewById(R.id.b_setevent)
			.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					title = ((EditText) layout.findViewById(R.id.et_cal_title)).getText().toString();
					description = ((EditText) layout.findViewById(R.id.et_cal_description)).getText().toString();
					eventLocation = ((EditText) layout.findViewById(R.id.et_cal_location)).getText().toString();
					setEvent();
				}
			});


		}

	}

	private void edtdeflate() {
		try {

			layout = ((SiriKillerActivity) mActivity)
					.findViewById(R.id.lin_special_layout);

			if (layout != null) {
				layout.removeAllViews();
				layout = null;
				C.specialLayoutState = 34;

			}
		} catch (Exception e) {
			e.printStackTrace();
		}


	}
	/**
	 * Calendar months count from 0, hence the + 1: day 5 with month index 0 prints as "5-1-"
	 * followed by the year. Any id other than tv_date_end gets the starting-date label.
	 */
	private void setDateText(int id, int dayOfMonth, int monthOfYear, int year) 
	{
		String t = "starting date : ";
		if(id==R.id.tv_date_end)
			t="Ending date : ";
		
		((TextView) layout.findViewById(id)).setText(t+dayOfMonth + "-" +( monthOfYear + 1) + "-" + year);

	}

	/**
	 * Opens on the date of the calendar named by which, or on today if which is neither 1 nor 2.
	 * The chosen date updates the matching label and that calendar's year, month and day, keeping
	 * its time of day.
	 */
	private void datepicker() {

		Calendar cal = GregorianCalendar.getInstance();
		if(which == 1)
			cal=dtstart;
		else if(which == 2)
			cal=dtend;
		

		DatePickerDialog dpd= new DatePickerDialog(mActivity, new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {

				if(which == 1)
				{
					setDateText(R.id.tv_date_start,dayOfMonth, monthOfYear,  year);
					dtstart.set(Calendar.YEAR, year);
					dtstart.set(Calendar.MONTH, monthOfYear);
					dtstart.set(Calendar.DATE, dayOfMonth);

				}
				else if(which == 2)
				{

					setDateText(R.id.tv_date_end,dayOfMonth, monthOfYear,  year);
					dtend.set(Calendar.YEAR, year);
					dtend.set(Calendar.MONTH, monthOfYear);
					dtend.set(Calendar.DATE, dayOfMonth);
				}



			}}, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),cal.get(Calendar.DATE));


		dpd.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				
			}
		});
		
		dpd.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				
			}
		});
		dpd.show();

	}

	/**
	 * Two-digit day, month and year separated by slashes, used to echo an accepted time.
	 */
	private String getDateString(Calendar cale)
	{
		return (String) DateFormat.format("dd/MM/yy", cale.getTime());
	}

	private void refresh()
	{
		((EditText) layout.findViewById(R.id.et_cal_title)).setText(title);
		((EditText) layout.findViewById(R.id.et_cal_description)).setText(description);
		((EditText) layout.findViewById(R.id.et_cal_location)).setText(eventLocation);
	}

	/**
	 * Removes the form and gives control back before saving, then confirms aloud. Start and end go
	 * to addEvent as epoch milliseconds, so after a voice-answered time both are the same instant.
	 */
	private void setEvent()
	{
		edtdeflate();


		SiriKillerActivity.mActivate = true;
		CalenderUtility cu= new CalenderUtility(mActivity);
		
			cu.addEvent(title,description,eventLocation,dtstart.getTimeInMillis(),dtend.getTimeInMillis());
		
		((SiriKillerActivity)mActivity).speak("event has been set", 307, 0, "", true);		
	}

}
