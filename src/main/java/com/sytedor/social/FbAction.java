/*
 * Drives voice-led Facebook actions for SiriKillerActivity: posting a wall status through a
 * multi-step spoken confirmation, and uploading a chosen photo. Progress lives in shared static
 * fields of C (facebookStep, variableX, count, specialLayoutState, facebookPostReport,
 * facebookError) and in the stored action_code and social_status values. Because of this, repeated
 * calls to statusUpdate from dialog callbacks and the share button continue where the last call
 * stopped. A confirmed status goes to FBTask, which calls FbUtility.postOnWall off the main thread
 * and reports the outcome in onPostExecute. Photo upload hands the file to FbUtility.uploadPhoto,
 * whose listener sends progress codes to a Handler that writes messages into the activity's list.
 */
package com.sytedor.social;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.sytedor.assist.FunctionPointer;
import com.sytedor.assist.SocialAction;
import com.sytedor.assist.VoiceDialogType;
import com.sytedor.contsants.C;
import com.sytedor.iris.R;
import com.sytedor.iris.SiriKillerActivity;
import com.sytedor.util.ImageChooser;
import com.sytedor.util.PrefUtil;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class FbAction extends PrefUtil{
	SiriKillerActivity mActivity;

	ArrayList<String> tl;	
	public static final int REQ_CODE_imageupload=1;
	/**
	 * Created in the constructor; building an FbUtility restores the saved session and starts the
	 * Fbmain activity when that session is not valid.
	 */
	FbUtility fu;
	EditText et;
	LinearLayout layout;
	/**
	 * Text of the pending post, read by FBTask and by the dialog callbacks; statusUpdate
	 * overwrites it on every call.
	 */
	String status;
	public FbAction(SiriKillerActivity siri){
		mActivity=siri;
		// Cleared for the duration of a Facebook flow; statusUpdate sets it back to true when a
		// post is sent or cancelled.
		SiriKillerActivity.mActivate=false;
		fu=new FbUtility(mActivity);
	}
	/*facebook action types: done, status update, photo update*/
	public static final int ACTION_done=0;
	/**
	 * Values stored under action_code; ACTION_done replaces them once a post or upload succeeds.
	 */
	public static final int ACTION_status_update=201;
	public static final int ACTION_photo_update=202;
	public void uploadPhoto(String imageFilePath){
		// Action and path are stored before the empty-path check, so a pending photo update is
		// recorded even when only the picker opens.
		storeInteger("action_code", ACTION_photo_update);
		storeString("social_status", imageFilePath);
		if(imageFilePath.equalsIgnoreCase("")){
			photoUpdate();
			return;
		}
		// Created on the calling thread and maps progress codes to list entries: 1 upload started,
		// 2 failed (bad URL, unparsable reply or an exception before the request), 3 uploaded, 4
		// network error.
		Handler hand=new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				if(msg.what==1)
					mActivity.addToList("uploading the image to facebook for you", 315);
				else if(msg.what==2)
					mActivity.addToList("sorry could not upload, please try again", 315);
				else if(msg.what==3)
					mActivity.addToList("Sucessfully uploaded to facebook", 315);
				else if(msg.what==4)
					mActivity.addToList("sorry could not complete because of network error", 315);
				return false;
			}
		});
		fu.uploadPhoto(imageFilePath,new BaseRequestListener() {
			
			@Override
			public void onIOException(IOException e, Object state) {
				hand.sendEmptyMessage(4);
				super.onIOException(e, state);
			}
			@Override
			public void onMalformedURLException(MalformedURLException e,
					Object state) {
				SiriKillerActivity.errorLog("FACEBOOK", "malformed");
				hand.sendEmptyMessage(2);
				super.onMalformedURLException(e, state);
			}

			@Override
			public void onComplete(String response, Object state) {
				SiriKillerActivity.errorLog("upload", response);
				try {
					JSONObject jresp=new JSONObject(response);
					// A reply with no error_code counts as success: action_code goes back to
					// ACTION_done and social_status to "0".
					if(jresp.isNull("error_code")){
						storeInteger("action_code", ACTION_done);
						storeString("social_status", "0");
						SiriKillerActivity.errorLog("FACEBOOK", "uploaded sucessfully");
						hand.sendEmptyMessage(3);
					}else if(jresp.optString("error_code", "999").equalsIgnoreCase("190")){
						SessionStore.clear(mActivity);
						new FbUtility(mActivity);
						C.facebookError=190;
					}else if(jresp.optString("error_code", "999").equalsIgnoreCase("506")){
						C.facebookError=506;
					}

				} catch (JSONException e) {
					hand.sendEmptyMessage(2);
				}
			}
		},hand);

	}


	/**
	 * Nothing opens when the session is invalid, though action_code is still stored.
	 */
	public void photoUpdate(){

		storeInteger("action_code", ACTION_photo_update);

		if(fu.isSessionValid()){
			mActivity.speak("please select  the pic you want to upload",314,0,"",true);
			ImageChooser chooser=new ImageChooser(mActivity);
			chooser.chooser(REQ_CODE_imageupload);
		}
	}

	/**
	 * Re-entered from dialog callbacks and the share button, with C.facebookStep picking the step: 5
	 * posts, 6 reads the edit box, 7 checks for a cancel request, and any other value confirms or
	 * asks for the text. The action and text are stored first so they persist even when the
	 * session is invalid and nothing else runs.
	 */
	public void statusUpdate(String msg){
		this.status=msg;
		storeInteger("action_code", ACTION_status_update);
		storeString("social_status", msg);
		if(fu.isSessionValid()){
			if(C.facebookStep==5){

				// State 20 means the share edit box is on screen; edtdeflate removes it and sets
				// the state to 30.
				if(C.specialLayoutState==20){
					edtdeflate();
				}
				// With the step back at 0, a later call starts over at the confirm-or-ask branch.
				C.facebookStep=0;
				C.variableX=0;
				C.speech2text=false;
				C.statusNetwork=999;
				C.facebookPostReport=33;
				SiriKillerActivity.mActivate=true;
				// C.facebookPostReport 33 makes FBTask speak and report this post, and FBTask clears it
				// when done.
				new FBTask().execute(task_wallpost);

			}else if(C.facebookStep==6){
				// Step 6 comes from the SHARE button: the edited text replaces status, and the
				// method calls itself with step 5 to post it.
				status=et.getText().toString();
				C.facebookStep=5;
				statusUpdate(status);

			}else 		if(C.facebookStep==7){
				// variableX counts entries into step 7, and only every second entry asks the stop
				// question; for example 0 becomes 1 with no question, then 1 becomes 2, which asks
				// and resets to 0.
				C.variableX=C.variableX+1;
				if(C.variableX==2){
					C.variableX=0;
					FunctionPointer[] functionPointer = new FunctionPointer[] {
							new FunctionPointer() {
								// YES function pointer
								@Override
								public void callback() {
									C.facebookStep=10;
									C.variableX=0;
									C.speech2text=false;
									C.statusNetwork=999;
									SiriKillerActivity.mActivate=true;
									C.count=0;
									mActivity.speak("okay..",304,0,"",true);
									if(C.specialLayoutState==20){
										edtdeflate();
									}
								}
							}, new FunctionPointer() {
								// NO function pointer
								@Override
								public void callback() {
									// With step 11 and an empty status, the call lands in the last
									// branch, which asks what to post.
									C.facebookStep=11;
									status="";
									C.count=0;
									statusUpdate(status);
								}
							}
					};

					VoiceDialogType voice=new VoiceDialogType(mActivity);
					voice.YESorNOtype("Do you want me to stop from posting on your wall", functionPointer, 0,false);
				}
				// the user asked to cancel the post
				if(C.facebookStep!=11&&((status.contains("dont ")||status.contains("don't "))&&status.contains(" update")||
						(status.contains("stop ")||status.contains("cancel "))&&(status.contains(" it")||status.contains(" action")||status.contains(" facebook")))){
					FunctionPointer[] functionPointer = new FunctionPointer[] {
							new FunctionPointer() {
								// YES function pointer
								@Override
								public void callback() {
									C.facebookStep=10;
									SiriKillerActivity.mActivate=true;
									C.speech2text=false;
									C.statusNetwork=999;
									C.count=0;
									mActivity.speak("fine I wont",304,0,"",true);
									if(C.specialLayoutState==20){
										edtdeflate();
									}
								}
							}, new FunctionPointer() {
								// NO function pointer
								@Override
								public void callback() {
									C.facebookStep=11;
									C.count=0;
									statusUpdate(status);
								}
							}
					};

					VoiceDialogType voice=new VoiceDialogType(mActivity);
					voice.YESorNOtype("Do you want me to stop from posting on your wall", functionPointer, 0,false);

					mActivity.addToList("Do you want me to stop from posting on your wall",310);
					C.count=0;
				}else{
					// Without a cancel phrase, the text goes into an editable box, filled before
					// status is cleared. Step 15 with an empty status makes the call tell the user
					// to press the button and share.
					edtinflate();
					C.facebookStep=15;
					status="";
					statusUpdate(status);
				}
			}else

				if(status!=null&&!status.equals("")){

					// Any other step with non-empty text reads the text back. YES calls again with
					// step 5 to post; NO uses step 7 to check for a cancel request or open the
					// edit box.
					mActivity.speak("Your Wall post is  <br/>           "+status,305,0,"",true);

					FunctionPointer[] functionPointer = new FunctionPointer[] {
							new FunctionPointer() {
								// YES function pointer
								@Override
								public void callback() {
									C.facebookStep=5;
									C.count=0;
									statusUpdate(status);
								}
							}, new FunctionPointer() {
								// NO function pointer
								@Override
								public void callback() {
									C.facebookStep=7;
									C.count=0;
									statusUpdate(status);
								}
							}
					};

					VoiceDialogType voice=new VoiceDialogType(mActivity);
					voice.YESorNOtype("Am I correct?",functionPointer, 1,false);
					mActivity.addToList("Am I correct?",310);



					C.count=0;

				}else{
					status="";
					if(C.facebookStep==15){
						C.facebookStep=0;
						mActivity.speak("press the IRIS button and share",314,0,"",true);
					}else{
						if(C.specialLayoutState==20){
							edtdeflate();
						}
						mActivity.speak("What do you want me to post on wall",314,0,"",false);
						mActivity.addToList("What do you want me to post? <br/> Please press the IRIS button and speak",314);
					}
					// Both prompt branches leave speech2text on and statusNetwork at
					// SocialAction.FACEBOOK; the posting and cancel paths reset these to false and
					// 999.
					C.speech2text=true;
					C.statusNetwork=SocialAction.FACEBOOK;
					mActivity.goToListEnd();
				}
		}
	}


	/**
	 * Any existing box is removed first so only one is attached; the inflated tweet_layout goes
	 * into lin_special_layout, with its button relabelled SHARE and prefilled with status.
	 */
	private void edtinflate() {
		if(C.specialLayoutState==20){
			edtdeflate();
		}
		layout = (LinearLayout) View.inflate(mActivity, R.layout.tweet_layout,
				(LinearLayout) mActivity.findViewById(R.id.lin_special_layout));

		Button b = (Button) layout.findViewById(R.id.b_tweet);
		b.setText("SHARE");
		et = (EditText) layout.findViewById(R.id.et_tweet);
		et.setText(status);
		C.specialLayoutState=20;
		layout.findViewById(R.id.b_tweet).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Step 6 makes statusUpdate read the edited text from et, which is why the box is
				// removed only after that call.
				C.facebookStep=6;
				statusUpdate(status);	
				edtdeflate();
			}
		});

	}

	/**
	 * Removes every child of lin_special_layout and marks state 30; any exception is printed and
	 * ignored.
	 */
	public void edtdeflate(){
		try{
			layout=(LinearLayout)mActivity.findViewById(R.id.lin_special_layout);
			if(layout!=null){
				layout.removeAllViews();
				C.specialLayoutState=30;
				layout = null;
			}
		}catch (Exception e) {
			e.printStackTrace();
		}


	}
	static final String task_wallpost="TASK_wallpost";
	public class FBTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			String val="unknown";
			// Compared by reference, so only the task_wallpost constant passed by statusUpdate
			// matches; any other string returns "unknown".
			if(params[0]==task_wallpost){
				// A fresh FbUtility restores the session from the store again before posting.
				FbUtility fu=new FbUtility(mActivity);	
				val=fu.postOnWall(status);
			}
			return val;
		}
		@Override
		protected void onPreExecute() {
			if(C.facebookPostReport==33)
				mActivity.speak("your post Is being posted in your facebook wall as<br/>'"+status+"'",314,0,"",true);
			super.onPreExecute();
		}


		@Override
		protected void onPostExecute(String result) {

			if(C.facebookPostReport==33){
				// Only "posted" counts as success; "error", "invalid", "excep" or "unknown" set
				// step 50 so the error check below runs.
				if(result.equals("posted")){
					storeInteger("action_code", ACTION_done);
					mActivity.addToList("your post has been posted on your wall as<br/>'"+status+"'",315);
				}else{
					mActivity.addToList("Sorry I could'nt update your Wall<br/>'"+status+"'<br/> please try again",315);
					C.facebookStep=50;
				}
				C.facebookPostReport=0;
			}
			// C.facebookError is set by postOnWall from the response. 190 is cleared here after the
			// new FbUtility restarts login, because that session was wiped.
			if(C.facebookStep==50){
				if(C.facebookError==190){
					C.facebookError=0;
					new FbUtility(mActivity);
					mActivity.addToList("I have found a problem with your facebook account, may be its because you changed your password.<br/> you will have to grant me access again",315);
				}else if(C.facebookError==506){
					mActivity.addToList("I did not update because it was already updated.. pretty smart huh :)",315);
				}
			}

			super.onPostExecute(result);
		}
	}
}
