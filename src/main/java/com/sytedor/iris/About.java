/*
 * A full-screen about screen with no title bar, whose text link and logos each open a web page.
 * onCreate makes this activity the click listener for every tappable view. onClick maps the tapped
 * view's id to an address and hands it to whatever app handles ACTION_VIEW.
 */
package com.sytedor.iris;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class About extends Activity implements View.OnClickListener{

	Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title feature has to be requested before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		setContentView(R.layout.about);
		mContext = this;
		findViewById(R.id.txt_sytedor).setOnClickListener(this);

		findViewById(R.id.img_chacha).setOnClickListener(this);
		findViewById(R.id.img_wwo).setOnClickListener(this);
		findViewById(R.id.img_yahoo).setOnClickListener(this);
		findViewById(R.id.img_youtube).setOnClickListener(this);
		findViewById(R.id.img_bing).setOnClickListener(this);
		findViewById(R.id.img_ddg).setOnClickListener(this);
		findViewById(R.id.img_twitter).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		String serviceUrl = null;
		Intent i;
		switch (v.getId()) {
		case R.id.txt_sytedor :
			serviceUrl = "http://blog.example/";
			break;
		case R.id.img_chacha :
			serviceUrl = "http://answers.chacha.com/footer/terms-of-use/";
			break;
		case R.id.img_wwo :
			serviceUrl = "http://www.worldweatheronline.com/terms-and-conditions.aspx";
			break;
		case R.id.img_yahoo :
			serviceUrl = "http://finance.yahoo.com/badges/tos";
			break;
		case R.id.img_youtube:
			serviceUrl = "http://code.google.com/apis/youtube/terms.html";
			break;
		case R.id.img_bing:
			serviceUrl = "https://ssl.bing.com/webmaster/Developers/Tou/";
			break;
		case R.id.img_ddg:
			serviceUrl = "http://duckduckgo.com/terms.html";
			break;
		case R.id.img_twitter:
			serviceUrl = "https://dev.twitter.com/terms/api-terms";
			break;
		}
		// An id without a case leaves the address null, and the tap does nothing. If no app can
		// open the address, startActivity throws; the exception is logged here instead of ending
		// the activity.
		if(serviceUrl != null)
			try {
				i = new Intent(Intent.ACTION_VIEW, Uri.parse(serviceUrl));
				startActivity(i);
			} catch (Exception e) 
		{	e.printStackTrace();}
	}
}
