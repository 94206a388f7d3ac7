/*
 * Places a phone call from a spoken number or contact name. Digit-only input dials at once; any
 * other input is looked up strictly by contact name, and the number of matches decides the next
 * step. No match re-prompts by voice up to three times and then loads every contact with a number
 * into a picker; one match asks a yes/no confirmation; several matches show the picker. Confirming
 * or picking dials mNumber, while declining or dismissing the picker runs cancelFn. The static
 * SiriKillerActivity.mActivate flag is cleared while the flow runs and set again when a call
 * starts or is cancelled, and C.variableX counts the re-prompts.
 */
package com.sytedor.assist;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.widget.ArrayAdapter;

import com.sytedor.contsants.C;
import com.sytedor.iris.SiriKillerActivity;

import java.util.ArrayList;

public class Call {

	private String mNumber;

	ArrayList<ContactInfo> mPhoneList=new ArrayList<ContactInfo>();
	SiriKillerActivity mActivity;
	VoiceFunction mVoiceFunction;
	AlertDialog mAlertDialog;
	
	private String name;
	private String num;
	ProgressDialog pd;

	/**
	 * option selects a step: 0 dials num, 1 dials mNumber, 2 asks for confirmation, 3 looks up
	 * name; other values do nothing.
	 */
	public void makeCall(int option) {
		Intent callintent;
		switch (option) {
		case 0:
			// ACTION_CALL dials without showing the dialer, so it needs the CALL_PHONE permission.
			callintent = new Intent(Intent.ACTION_CALL);
			callintent.setData(Uri.parse("tel:" + num));
			SiriKillerActivity.mActivate = true;
			SiriKillerActivity.activeActionType = 0;
			mActivity.startActivity(callintent);
			break;
			
		case 1:
			callintent = new Intent(Intent.ACTION_CALL);
			callintent.setData(Uri.parse("tel:" + mNumber));
			SiriKillerActivity.mActivate = true;
			SiriKillerActivity.activeActionType = 0;
			mActivity.startActivity(callintent);
			break;
			
		case 2:
			// Both callbacks go to the yes/no prompt: the first dials through case 1, and the
			// second, cancelFn, backs out.
			FunctionPointer[] y_fns = new FunctionPointer[] {
					new FunctionPointer() {
						@Override
						public void callback() {
							makeCall(1);
						}
					}, cancelFn
			};
			VoiceDialogType dialog = new VoiceDialogType(mActivity);
			dialog.YESorNOtype("Shall I call "+name,y_fns,1,false);
			mActivity.addToList("Shall I call "+name,310);
			break;
			
		case 3:
			
			mPhoneList = new GeneralUtility().phonenumberListFrmNames(name,true, mActivity);
			
			switch (mPhoneList.size()) {
			case 0:
				// Trace: the constructor sets C.variableX to 0, and misses raise it to 1, 2 and 3,
				// each asking again. The fourth miss reaches 4, resets it to 0 and falls back to
				// the full list.
				C.variableX=C.variableX+1;
				if(C.variableX<4){
					mVoiceFunction = new VoiceFunction(mActivity,cancelFn);
			        Handler mhandler= new Handler(new Handler.Callback() {						
						@Override
						public boolean handleMessage(Message msg) {
							// Any reply reruns the lookup. Only what 254 first replaces name with
							// the new words; otherwise the same name is tried again.
							if(msg.what==254){
								name=(String)msg.obj;
							    mActivity.addToList(name,306,!(C.variableX==1));
							}								
							makeCall(3);
							return true;
						}
					});
					 mVoiceFunction.getVoiceResponse("Call Who",307,C.variableX==1?true:false,mhandler);
				}else{
				C.variableX=0;
				new calltask().execute("");
				}		
			break;

			case 1:
				// A single match skips the picker but still asks before dialing.
				mNumber= mPhoneList.get(0).number;
				makeCall(2);              
				break;

			default:
				mActivity.speak("whom did you mean", 307, 0, "",true);
				showPhoneNumberList();
				break;
			}

		break;

		}
	}

	/**
	 * Set when a row in the picker is chosen, so the dismiss that follows does not run cancelFn.
	 */
	boolean isDecentDismiss=false;
	FunctionPointer cancelFn=new FunctionPointer() {
		
		@Override
		public void callback() {
			mActivity.speak("Cancelling action.",304,0,"",true);
			SiriKillerActivity.mActivate =true;
			SiriKillerActivity.activeActionType =0;
			if (mAlertDialog != null) {
				if (mAlertDialog.isShowing()) {
					mAlertDialog.dismiss();
				}
			}
			
		}
	};
	
	private void showPhoneNumberList() {
		try {
			
			// Rows are labelled from 1, for example "1. Name", while the click index stays
			// zero-based into mPhoneList.
			String[] nameArray = new String[mPhoneList.size()];
			for (int i = 0; i < mPhoneList.size(); i++) {
				nameArray[i] = Integer.toString(i + 1) + ". "+ mPhoneList.get(i).name;
			}
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(mActivity,
					android.R.layout.simple_spinner_dropdown_item, nameArray);
			mAlertDialog = new AlertDialog.Builder(mActivity).setTitle("Select the Contact!")
					.setAdapter(adapter, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int selectedno) {
							try {
								name = mPhoneList.get(selectedno).name;
								mNumber = mPhoneList.get(selectedno).number;
								mActivity.addToList(name +" - "+mNumber,306);
								isDecentDismiss=true;
								
							} catch (Exception e) {
								e.printStackTrace();
							}
							makeCall(1);
							// Dismissing here fires onDismiss, which skips cancelFn because
							// isDecentDismiss is already true.
							dialog.dismiss();
						}
					}).create();
			
			mAlertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialog) {
					// A back press or outside tap dismisses without a pick, and that counts as
					// cancelling.
					if(!isDecentDismiss)
					cancelFn.callback();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		try {
			mAlertDialog.show();
		} catch (Exception e) {
		}
	}

	/**
	 * Fallback after repeated misses: loads every contact with a phone number off the UI thread,
	 * then shows the picker.
	 */
	public class calltask extends AsyncTask<String, Integer, String>{

		@Override
		protected void onPreExecute() {
			mActivity.speak("I am tired of asking select yourself..", 307,0,"",true);
			super.onPreExecute();
		}
		@Override
		protected void onProgressUpdate(Integer... values) {
			// Progress 2 is published before the load and 5 after it. Both arrive on the UI
			// thread, which shows and then dismisses the non-cancelable progress dialog.
			if(values[0]==2){
				pd=ProgressDialog.show(mActivity, "","loading contact list");
				pd.setCancelable(false);
			}
			else if(values[0]==5)
				pd.dismiss();
				
			super.onProgressUpdate(values);
		}
		
		
		@Override
		protected String doInBackground(String... params) {
			publishProgress(2);
			 mPhoneList = new GeneralUtility().phonenumberListFrmNames("",false, mActivity);
			publishProgress(5);
			return null;
		}
		@Override
		protected void onPostExecute(String result) {
			// Runs on the UI thread after doInBackground has replaced mPhoneList.
			showPhoneNumberList();
			super.onPostExecute(result);
		}
		
	}
	
	/**
	 * Input of digits alone is dialed directly as given, whatever its length. Everything else goes
	 * through name lookup with the attempt count reset to 0.
	 */
	public Call(String numberOrName, SiriKillerActivity mSiriKiller){
		mActivity = mSiriKiller;
		SiriKillerActivity.mActivate = false;

		try {
			// Only ASCII digits pass, so "5551234" dials directly while "555-1234" or "+15551234"
			// goes to name lookup.
			if (!numberOrName.matches("[0-9]+"))
				throw new NumberFormatException(numberOrName);
			num = numberOrName;
			makeCall(0);
		} catch (Exception e1) {
			//string is not a number trying name now;
			name=numberOrName;
			SiriKillerActivity.activeActionType =305;
			C.variableX=0;
			makeCall(3);
		}

	}

}
