/*
 * Hosts four tab buttons above one fragment frame. onCreate wires the tabs and opens the tab named
 * by the "which" extra. moveToFragment swaps in the matching fragment through replaceFragment and
 * updates tab colours and clickability through setBC. mCurrentScreen records the shown tab so that
 * back handling can leave a question list before exiting.
 */
package com.sytedor.mannual;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.sytedor.iris.R;

public class Taber extends FragmentActivity {
	int mCurrentScreen;
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.taber);
        initListeners();
        // With no "which" extra, tab 4 opens.
        moveToFragment(getIntent().getIntExtra("which", 4));
	}
	
	public void initListeners(){
        findViewById(R.id.iris_can).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				moveToFragment(1);
			}
		});
        
        findViewById(R.id.support_us).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				moveToFragment(2);
			}
		});
        
        findViewById(R.id.creditss).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				moveToFragment(3);
			}
		});
        
        findViewById(R.id.more_about_us).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				moveToFragment(4);
			}
		});
	}
	
	/**
	 * Opens the examples tab with a given question list; Iriscan.getInstance switches it into
	 * question mode when the list is non-null.
	 */
	public void moveToFragment(String[] list) {
		mCurrentScreen = 1;
		replaceFragment(Iriscan.getInstance(list), 1);
		setBC(R.id.iris_can);
	}
	
	public void moveToFragment(int position){
		mCurrentScreen = position;
		// Values outside 1 to 4 only update mCurrentScreen and leave the frame and the tabs
		// unchanged.
		switch(position){
		case 1:{
			replaceFragment(Iriscan.getInstance(null), 1);
			setBC(R.id.iris_can);
			break;
		}
		case 2:{
			replaceFragment(Feedback.getInstance(), 2);
			setBC(R.id.support_us);
			break;
		}
		case 3:{
			replaceFragment(Aboutpage.getInstance(), 3);
			setBC(R.id.creditss);
			break;
		}
		case 4:{
			replaceFragment(Dexnews.getInstance(), 4);
			setBC(R.id.more_about_us);
			break;
		}
		}
	}
	
	/**
	 * All four tabs are reset to light grey before the chosen one is darkened, so exactly one tab
	 * shows as selected.
	 */
	private void setBC(int resid){
		disable_other_click(resid);
		findViewById(R.id.more_about_us).setBackgroundColor(Color.parseColor("#eaeaea"));
        findViewById(R.id.creditss).setBackgroundColor(Color.parseColor("#eaeaea"));
        findViewById(R.id.support_us).setBackgroundColor(Color.parseColor("#eaeaea"));
        findViewById(R.id.iris_can).setBackgroundColor(Color.parseColor("#eaeaea"));
        findViewById(resid).setBackgroundColor(Color.parseColor("#dddddd"));
	}
	private void disable_other_click(int resid){
		findViewById(R.id.more_about_us).setClickable(true);
        findViewById(R.id.creditss).setClickable(true);
        findViewById(R.id.support_us).setClickable(true);
        findViewById(R.id.iris_can).setClickable(true);
        // The selected tab is made unclickable, so tapping it again does not reload its fragment.
        findViewById(resid).setClickable(false);
	}
	
    private void replaceFragment(Fragment fragmenttoreplace,int currentcount) {
    	if(fragmenttoreplace!=null){
            FragmentTransaction fragmenttrans = getSupportFragmentManager().beginTransaction();
            // No back-stack entry is kept, so back leaves the activity instead of stepping through
            // tabs; commitAllowingStateLoss lets the switch go through even after state has been
            // saved.
            fragmenttrans.disallowAddToBackStack();
            fragmenttrans.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_left_out);
            fragmenttrans.replace(R.id.frame_mannual, fragmenttoreplace);
            fragmenttrans.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            fragmenttrans.commitAllowingStateLoss();
    	}
    }
    /**
     * moveToFragment(1) also clears mQuestionMode, because getInstance(null) resets it, so a
     * second back press exits.
     */
    @Override
    public void onBackPressed() {
    	// back from a question list returns to the default examples
    	if( mCurrentScreen==1 && Iriscan.mQuestionMode )  moveToFragment(1);
    	else super.onBackPressed();
    }
}
