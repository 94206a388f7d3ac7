/*
 * Opens a URL in one of two ways: in a dialog holding a zoomable WebView with JavaScript enabled,
 * or in an external app through an ACTION_VIEW intent. The external route is used when the dialog
 * is bypassed or fails. Only mode 1 does anything. The progress bar and label fields are set while
 * the dialog is built, and the inner WebViewClient hides them when a page finishes.
 */
package com.sytedor.irismeth;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sytedor.iris.R;

public class WebShow {
ProgressBar Pbar;
TextView txtview;
public WebShow(Context context, String url, int mode)
{
	if(mode ==1 )
		showDialog(context,url);
}
@SuppressLint("SetJavaScriptEnabled")
private void showDialog(Context context, String url)
{
	 Dialog dialog = new Dialog(context);
	 // A null or empty URL falls back to a fixed default page.
	 if(url==null || url.equals(""))
		 url = "http://www.homepage.example/";
	 try {
	 // "##browser" URLs skip the dialog and go, without the marker, to the external browser below
	 if(url.startsWith("##browser")){
		 url = url.substring("##browser".length()).trim();
		 // Throwing here jumps straight to the catch block, which opens the stripped URL
		 // externally.
		 throw new IllegalArgumentException();
	}
	 
	 dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	 dialog.setContentView(R.layout.webshow);
	 Pbar = (ProgressBar)dialog.findViewById(R.id.pb_webview_loading);
	 txtview = (TextView)dialog.findViewById(R.id.tv_webview_loading);
	 WebView wb =(WebView) dialog.findViewById(R.id.webview_general);
		wb.getSettings().setJavaScriptEnabled(true);
		wb.getSettings().setBuiltInZoomControls(true);
		wb.getSettings().setSupportZoom(true);
		wb.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
		wb.loadUrl(url);
		wb.setWebViewClient(new IrisWebViewClient());
	 dialog.setCancelable(true);
	 dialog.show();
	 Pbar.setVisibility(View.VISIBLE);
	 txtview.setVisibility(View.VISIBLE);
	 Pbar.setIndeterminate(true);
	 
   }
	 catch (Exception e) {
		 // Any failure while building the dialog lands here. The dialog is dismissed and the URL
		 // is handed to an ACTION_VIEW intent, and any exception from that is swallowed too.
		 try
		 {
		 if(dialog!=null)
			 dialog.dismiss();
		  Intent i = new Intent(Intent.ACTION_VIEW,
		  Uri.parse(url)); 
		  context.startActivity(i);
		 }catch(Exception e1){}
		}
}
private class IrisWebViewClient extends WebViewClient{
	
	@Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
    }

	@Override
	public void onPageFinished(WebView view, String url) {
		onProgressStop();
		super.onPageFinished(view, url);
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description,
			String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
	}
	
	public void onProgressStop(){
		Pbar.setVisibility(View.GONE);
		txtview.setVisibility(View.GONE);
	}
}
}
