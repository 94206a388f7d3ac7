/*
 * Collects an alarm time by voice or from an on-screen time picker, then passes its hour and
 * minute to the system alarm app through AlarmClock.ACTION_SET_ALARM. The constructor builds the
 * form and marks an action as running. StartAction then loops: it parses incoming text as epoch
 * milliseconds into alarmtime, and while no time has been read it asks by voice and calls itself
 * again from the reply handler. Once a time is held, setAlarm asks for a yes or no, and yes calls
 * set, which removes the form and launches the alarm intent. Progress lives in static fields on
 * SiriKillerActivity and C, which cancelFn and set restore.
 */
package com.sytedor.assist;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.provider.AlarmClock;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.sytedor.contsants.C;
import com.sytedor.iris.R;
import com.sytedor.iris.SiriKillerActivity;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class AlarmAction {

	Context context;
	VoiceFunction mVoiceFunction;
	/**
	 * True once alarmtime holds a time read from text; StartAction uses it to choose between
	 * asking again and asking for confirmation.
	 */
	boolean timeParsed = false;
	/**
	 * The container returned by View.inflate in edtinflate, and null after edtdeflate; setDateText
	 * catches the failure this causes.
	 */
	LinearLayout layout;
	boolean firstPass = false;
	/**
	 * Starts at the construction time. A parsed reply replaces the whole instant, while the time
	 * picker changes only hour and minute and keeps the date.
	 */
	Calendar alarmtime = Calendar.getInstance();

	/**
	 * Given to each VoiceFunction as its cancel hook: it announces the cancel, gives control back
	 * through mActivate and resets the ask counter and action type before clearing the form.
	 */
	FunctionPointer cancelFn = new FunctionPointer() { public void callback() {

		((SiriKillerActivity)context).speak("Cancelling action.", 304,  0, "", true);

		SiriKillerActivity.mActivate = true;
		C.variableX = 0;
		SiriKillerActivity.activeActionType = 0;
		edtdeflate();

	} };
	
	/**
	 * Must run before StartAction: it clears mActivate, sets activeActionType to 317 and builds
	 * the form that setDateText writes to. cancelFn and the old-Android branch put both flags
	 * back, while set restores only mActivate.
	 */
	public AlarmAction(Context c) {

		context = c;
		SiriKillerActivity.mActivate = false;
		edtinflate();
		SiriKillerActivity.activeActionType = 317;

		// With firstPass true, the first setts call in StartAction clears timeParsed if the given text does
		// not parse.
		firstPass = true;
	}

	public void StartAction(String t) {

		// On deviceOS 9 or lower the alarm intent is never tried; the form is removed and the
		// shared flags are reset before the apology is listed.
		if (C.deviceOS <= 9){
			edtdeflate();
			SiriKillerActivity.mActivate = true;
			SiriKillerActivity.activeActionType = 0;
			((SiriKillerActivity)context).addToList("Sorry I cant access your alarm in this version of Android" , 307);
		} else {


			// firstPass is only true on the first call. Later failed parses leave timeParsed as it was, so
			// callers that want a fresh question clear timeParsed themselves.
			setts(t, alarmtime , firstPass);

			// Runs even when nothing parsed, so the label shows alarmtime as it stands, which at
			// first is the construction time.
			setDateText(R.id.tv_date_end,alarmtime.get(Calendar.HOUR_OF_DAY),alarmtime.get(Calendar.MINUTE)); 
			firstPass = false;

			if (!timeParsed) {

				// Counts asks since the last accepted reply, and C.variableX == 1 marks the first
				// ask. A reply that fails to parse leaves the counter at 1, so the next ask raises
				// it to 2 and is no longer flagged as first.
				C.variableX++;

				mVoiceFunction = new VoiceFunction((SiriKillerActivity)context, cancelFn);
				mVoiceFunction.getServerResponse("When should I set the alarm", 307 , C.variableX == 1,new Handler(
						new Handler.Callback() {
							public boolean handleMessage(Message msg) {

								// Only what 239 carries text to parse; any other reply is echoed
								// and the time is asked for again. For example, the reply "60000"
								// parses, is listed as a formatted time and resets C.variableX to
								// 0, and StartAction("60000") then parses it again and reaches
								// setAlarm.
								if (msg.what == 239) {

									setts((String)msg.obj, alarmtime , true);
									try {
										if (!timeParsed) {
											// Throwing sends the unparsed case into the catch,
											// which lists the raw reply instead of a formatted
											// time.
											throw new IllegalArgumentException();
										}
										((SiriKillerActivity) context)
										.addToList(getTimeString(alarmtime),
												306, C.variableX != 1);
										C.variableX = 0;

									} catch (Exception e) {
										((SiriKillerActivity) context)
										.addToList((String) msg.obj,
												306, C.variableX != 1);
									}

									// Re-enters with alarmtime's own millis once a time was read,
									// else with "", so the next pass asks again.
									StartAction(timeParsed ? getts(alarmtime) : "");
								}

								else {
									((SiriKillerActivity) context)
									.addToList((String) msg.obj, 306,
											C.variableX != 1);
									// Clearing timeParsed before passing "" makes the next pass ask the
									// question again.
									timeParsed = false;
									StartAction("");
								}

								return true;
							}
						}));


			}
			else{
				// A held time is put to a spoken yes or no before anything is set.
				setAlarm();
			}
		}
	}

	/**
	 * Gives cal's epoch milliseconds as a decimal string, the form setts parses back; "asd" is
	 * returned only if getTimeInMillis throws.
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

	/**
	 * Parses a millisecond string into cal, e.g. "60000" gives one minute past the epoch. Success
	 * sets timeParsed. Failure clears timeParsed only when clearOnFail is true.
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
	 * Builds the alarm form in lin_special_layout unless C.specialLayoutState is already 43, so a
	 * call while the form is shown does nothing. The calendar fields and bottom button are hidden,
	 * both labels open the time picker, and the event button sets the alarm from whatever
	 * alarmtime then holds.
	 */
	private void edtinflate() {

		if (C.specialLayoutState != 43) {
			// With a non-null root, View.inflate attaches the inflated views to that root and
			// returns the root, so layout is the container itself.
			layout = (LinearLayout) View.inflate(context,
					R.layout.calender_input,
					((SiriKillerActivity) context)
					.findViewById(R.id.lin_special_layout));
			C.specialLayoutState = 43;


			layout.findViewById(R.id.b_bottom).setVisibility(View.GONE);
			layout.findViewById(R.id.rel_hidden)
			.setVisibility(View.VISIBLE);
			layout.findViewById(R.id.et_cal_title).setVisibility(View.GONE);
			layout.findViewById(R.id.et_cal_description).setVisibility(View.GONE);
			layout.findViewById(R.id.et_cal_location).setVisibility(View.GONE);

			layout.findViewById(R.id.tv_date_end).setVisibility(View.VISIBLE);
			Calendar cal =GregorianCalendar.getInstance();
			// The label starts at the current time, not at alarmtime.
			setDateText(R.id.tv_date_end,cal.get(Calendar.HOUR_OF_DAY),cal.get(Calendar.MINUTE)); 

			layout.findViewById(R.id.tv_date_start).setVisibility(View.VISIBLE);
			((TextView) layout.findViewById(R.id.tv_date_start)).setText("Click to change time"); 

			layout.findViewById(R.id.tv_date_end)
			.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					timepicker();
				}
			});

			layout.findViewById(R.id.tv_date_start)
			.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					timepicker();
				}
			});

			((Button) layout.findViewById(R.id.b_setevent)).setText("Set Alarm");
			layout.findViewById(R.id.b_setevent)
			.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					set();
				}
			});


		}

	}

	/**
	 * Empties lin_special_layout and changes C.specialLayoutState from 43, so the next edtinflate builds
	 * the form again.
	 */
	private void edtdeflate() {
		try {

			layout = ((SiriKillerActivity) context)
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
	 * Opens a 12-hour picker preset to the current time. Choosing a time rewrites the label and
	 * only the hour and minute of alarmtime; the cancel and dismiss listeners change nothing.
	 */
	private void timepicker() {

		Calendar cal = GregorianCalendar.getInstance();

		TimePickerDialog tpd = new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {

			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {


				setDateText(R.id.tv_date_end,hourOfDay,minute); 
				alarmtime.set(Calendar.HOUR_OF_DAY, hourOfDay);
				alarmtime.set(Calendar.MINUTE, minute);
			}}, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), false);

		tpd.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
			}
		});

		tpd.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {

			}
		});
		tpd.show();

	}

	/**
	 * Formats the hour and minute on today's date: for example, 14 and 5 give "Alarm at - 02:05
	 * PM". The try covers a null layout after edtdeflate, so callers need no guard.
	 */
	private void setDateText(int id, int hourOfDay, int minute) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, hourOfDay);
		c.set(Calendar.MINUTE, minute);
		String t = "Alarm at - ";
		
		
		
		try {
			((TextView) layout.findViewById(id)).setText(t+ getTimeString(c));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * hh gives a two-digit 12-hour clock and a adds the AM or PM marker.
	 */
	private String getTimeString(Calendar cale)
	{
		return (String) DateFormat.format("hh:mm a", cale.getTime());
	}


	/**
	 * Removes the form and gives control back before launching. Only HOUR_OF_DAY and MINUTE of
	 * alarmtime go into the intent, and when no activity handles ACTION_SET_ALARM nothing is
	 * launched.
	 */
	private void set()
	{

		SiriKillerActivity.mActivate = true;
		edtdeflate();
		
		try{
	        
	        if(SiriKillerActivity.isIntentAvailable(context.getApplicationContext(),AlarmClock.ACTION_SET_ALARM))
	        {
	                Intent i=new Intent(AlarmClock.ACTION_SET_ALARM);
	                i.putExtra(AlarmClock.EXTRA_MESSAGE, "iris. has set this Alarm");
	                i.putExtra(AlarmClock.EXTRA_HOUR, alarmtime.get(Calendar.HOUR_OF_DAY));
	                i.putExtra(AlarmClock.EXTRA_MINUTES,  alarmtime.get(Calendar.MINUTE));
	                context.startActivity(i);
	        }
	}
	catch (Exception e) {
	        e.printStackTrace();
	}

	}

	/**
	 * Index 0 of the pointer array is the yes action and index 1 the no action handed to
	 * YESorNOtype. The same question is also added to the conversation list, and the method always
	 * returns false.
	 */
	private boolean setAlarm() {
		FunctionPointer[] functionPointer = new FunctionPointer[2];
		functionPointer[0] = new FunctionPointer() {
			public void callback() {
				set();
			}
		};
		// "No" clears timeParsed, so StartAction("") asks for the time again.
		functionPointer[1] = new FunctionPointer() {
			public void callback() {
				timeParsed = false;
				StartAction("");
			}
		};

		VoiceDialogType vt = new VoiceDialogType((SiriKillerActivity) context);
		vt.YESorNOtype("Shall I Set Alarm at " + getTimeString(alarmtime),
				functionPointer, 1, false);
		C.count = 0;
		((SiriKillerActivity) context).addToList(
				"Shall I Set Alarm at " + getTimeString(alarmtime),
				310);
		return false;
	}

}
