/*
 * Wraps the shared Facebook client in C.facebook. Each construction replaces the client, restores
 * the saved session and starts the Fbmain activity if the session is not valid. userFb and
 * postOnWall make blocking Graph requests and map the reply to a status string, recording error
 * codes in C.facebookError. uploadPhoto sends a JPEG through AsyncFacebookRunner and reports to a
 * listener and a Handler.
 */
package com.sytedor.social;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.sytedor.contsants.C;
import com.sytedor.facebook.AsyncFacebookRunner;
import com.sytedor.facebook.Facebook;
import com.sytedor.iris.Fbmain;

import java.io.ByteArrayOutputStream;

import org.json.JSONObject;

public class FbUtility{

	Context context;

	public FbUtility(Context con){
		this(con,null);
	}
	/**
	 * The handler, when given, gets message 0 only if the restored session is already valid; the
	 * one-argument constructor passes null.
	 */
	public FbUtility(Context con,Handler hand){
		context=con;
		C.facebook=new Facebook("YOUR_FACEBOOK_APP_ID");
		SessionStore.restore(C.facebook, context);
		if(!C.facebook.isSessionValid()){
			con.startActivity(new Intent(con,Fbmain.class));		
		}else{
			if(hand!=null)
				hand.sendEmptyMessage(0);
		}
	}
	/*
	 * checks session
	 */
	public boolean isSessionValid(){
		return C.facebook.isSessionValid();
	}
	/*
	 * requests the feed and reports whether the session works
	 */
	/*********************feed*******************************/
	public String userFb(){
		// Returns "user" when the feed reply has no error object, and "error" when it has one
		// (code 190 also clears the stored session). It returns "invalid", with facebookError 200,
		// without a session, and "excep" when the request or parsing throws.
		String val="user";
		String response="";
		try {
			if(C.facebook.isSessionValid()){
				Bundle param=new Bundle();
				param.putString("score", "100");
				response = C.facebook.request("feed");
				if (response == null || response.equals("") ||response.equals("false"))
					Log.v("Error", "Blank response");

				JSONObject jresp=new JSONObject(response);

				if(jresp.isNull("error")){
					val="user";
				}
				else{
					if(jresp.getJSONObject("error").optString("code","999").equalsIgnoreCase("190")){
						SessionStore.clear(context);
						C.facebookError=190;
					}else if(jresp.getJSONObject("error").optString("code","999").equalsIgnoreCase("506")){
						C.facebookError=506;
					}
					val="error";
				}
			}
			else{
				C.facebookError=200;
				val="invalid";
			}

		} catch (Exception e) {
			e.printStackTrace();

			val="excep";

		}

		return val;
	}
	/**
	 * lets the user grant the access if required
	 */

	public void useCheck(){
		// userFb can clear the session on code 190, so the validity check after it may start the
		// login activity.
		userFb();
		if(!C.facebook.isSessionValid()){
			context.startActivity(new Intent(context,Fbmain.class));		
		}
	}
	/**
	 * uploads the pic to your fb wall
	 */
	public void uploadPhoto(String imagepath,BaseRequestListener upload,Handler hand){
		try{
			AsyncFacebookRunner mAsyncRunner = new  AsyncFacebookRunner(C.facebook);
			// A path that cannot be decoded gives a null bitmap, so compress throws and the catch
			// sends message 2.
			Bitmap bitmap = BitmapFactory.decodeFile(imagepath);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// Recompressed as JPEG at quality 60; the bitmap is recycled once its bytes are in the
			// stream.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 60, baos);
			bitmap.recycle();
			Bundle params = new Bundle();
			params.putString("method", "photos.upload");
			params.putByteArray("picture", baos.toByteArray());
			// Message 1 is sent right after request is called; the outcome of the upload arrives
			// later through the upload listener.
			mAsyncRunner.request(null, params, "POST", upload , null);
			hand.sendEmptyMessage(1);
		}catch (Exception e) {
			hand.sendEmptyMessage(2);
		}
	}
	/**
	 * posts a status on your wall
	 */
	/*********************feed*******************************/
	public String postOnWall(String wallpost){
		String val="posted";
		String response="";
		try {
			if(C.facebook.isSessionValid()){
				Bundle parameters = new Bundle();
				parameters.putString("access_token", C.facebook.getAccessToken());           
				parameters.putString( "message",wallpost); 

				response = C.facebook.request("me/feed", parameters,"POST");
				if (response == null || response.equals("") ||response.equals("false"))
					Log.v("Error", "Blank response");

				// An empty, null or "false" response is only logged, and parsing it then throws,
				// giving "excep". The method returns "posted", "error" (code 190 also clears the
				// session), "invalid" (with C.facebookError set to 200) or "excep".
				JSONObject jresp=new JSONObject(response);

				if(jresp.isNull("error")){
					val="posted";
				}
				else{
					if(jresp.getJSONObject("error").optString("code","999").equalsIgnoreCase("190")){
						SessionStore.clear(context);
						C.facebookError=190;
					}else if(jresp.getJSONObject("error").optString("code","999").equalsIgnoreCase("506")){
						C.facebookError=506;
					}
					val="error";
				}
			}
			else{
				C.facebookError=200;
				val="invalid";
			}

		} catch (Exception e) {
			e.printStackTrace();

			val="excep";

		}

		return val;
	}

}
