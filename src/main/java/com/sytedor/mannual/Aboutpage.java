/*
 * Shows an about screen whose icons and labels each open a web page. onCreateView inflates the
 * layout and registers the fragment itself as the click listener on ten views. onClick maps the
 * clicked view's id to a URL and hands it to the system as a view intent.
 */
package com.sytedor.mannual;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sytedor.iris.R;

import java.lang.ref.SoftReference;

public class Aboutpage extends Fragment implements View.OnClickListener{
	
	/**
	 * Builds a new fragment on each call and returns it through a soft reference wrapper, so each
	 * switch to this tab shows a fresh page.
	 */
	public static Aboutpage getInstance(){
    	SoftReference<Aboutpage> fragment = new SoftReference<Aboutpage>(new Aboutpage());
    	return fragment.get();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
   
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.aboutpage, container,false);     
    // Every view wired here needs a matching case in onClick; a view with no case leaves the URL
    // null, and the click has no visible effect.
    view.findViewById(R.id.img_irisIcon).setOnClickListener(this);
    view.findViewById(R.id.lin_irisMotto).setOnClickListener(this);
    view.findViewById(R.id.txt_sytedor).setOnClickListener(this);
    view.findViewById(R.id.img_chacha).setOnClickListener(this);
    view.findViewById(R.id.img_wwo).setOnClickListener(this);
    view.findViewById(R.id.img_yahoo).setOnClickListener(this);
    view.findViewById(R.id.img_youtube).setOnClickListener(this);
    view.findViewById(R.id.img_bing).setOnClickListener(this);
    view.findViewById(R.id.img_ddg).setOnClickListener(this);
    view.findViewById(R.id.img_twitter).setOnClickListener(this);

	return view;
	}

	@Override
	public void onClick(View v) {
		String url = null;
		try{
		switch(v.getId()){
		// Icon and motto fall through to the same case, so both open the product site.
		case R.id.img_irisIcon:
		case R.id.lin_irisMotto:
				url = "http://www.product-site.example/";
				break;
		case R.id.txt_sytedor:
				url = "http://www.maker-site.example/";
			break;
		case R.id.img_chacha:
				url = "http://answers.chacha.com/footer/terms-of-use/";
			break;
		case R.id.img_wwo:
			url = "http://www.worldweatheronline.com/terms-and-conditions.aspx";
			break;
		case R.id.img_yahoo:
			url = "http://finance.yahoo.com/badges/tos";
			break;
		case R.id.img_youtube:
			url = "http://code.google.com/apis/youtube/terms.html";
			break;
		case R.id.img_bing:
			url = "https://ssl.bing.com/webmaster/Developers/Tou/";
			break;
		case R.id.img_ddg:
			url = "http://duckduckgo.com/terms.html";
			break;
		case R.id.img_twitter:
			url = "https://dev.twitter.com/terms/api-terms";
			break;
		}
		}catch(Exception e){
			// If picking the URL fails, it falls back to the maker site instead of staying unset.
			url = "http://www.maker-site.example/";
		}
		// Any exception from parsing the URL or starting the activity is swallowed, for example
		// when no app can handle it, so a click never crashes the page.
		try{
			Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(url));    
	        getActivity().startActivity(in);
		}catch (Exception e) {
		}
	}
}
