/*
 * Shows a list of example phrases, each with an image and optional badge, and opens a sub-list
 * when one is tapped. getInstance stores the requested question list in static fields. onCreate
 * reads them to build mList, either as plain questions or as default examples each paired with a
 * string-array resource. onActivityCreated attaches the adapter to the list view created in
 * onCreateView. Tapping a default example passes its array to Taber, which builds a new instance
 * in question mode, and Taber's back handling reads mQuestionMode to return to the defaults.
 */
package com.sytedor.mannual;

import android.annotation.SuppressLint;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sytedor.iris.R;
import com.sytedor.iris.SiriKillerActivity;
import com.sytedor.irismeth.ImagefromUrl;
import com.sytedor.util.PrefUtil;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

import org.json.JSONObject;

public class Iriscan extends Fragment{
    ListView mSearchesList;
    ArrayList<MannualListItem> mList;
    CustomListAdapter mAdapter;
    ImagefromUrl ifu;
    PrefUtil pu;
    public static String Key_mannual_response = "mannualresponse";
    public static String Key_from_resource = "fromresource";
    /**
     * Static, so the list passed to getInstance reaches onCreate of the new instance; it stays set
     * until the next getInstance call replaces it.
     */
    static String mQuestionList[];
    /**
     * True while a supplied question list is shown; Taber.onBackPressed reads it to decide whether
     * back returns to the default examples.
     */
    public static boolean mQuestionMode=false;
    
    // a non-null list shows those questions instead of the default examples
    @SuppressLint("ValidFragment")
    public static Iriscan getInstance(String[] list){
    	// Both static fields are written before the fragment is constructed, so the instance built
    	// next sees them in its onCreate.
    	mQuestionMode = (list!=null?true:false);
	    mQuestionList = list;
    	SoftReference<Iriscan> fragment = new SoftReference<Iriscan>(new Iriscan());
    	return fragment.get();
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	mList = new ArrayList<MannualListItem>();
    	pu = new PrefUtil();
    	// Question-mode items carry a null action, so tapping them is ignored by
    	// mainListItemClick.
    	if (mQuestionList!=null){
    		for(int i=0;i<mQuestionList.length;i++)
    			mList.add(new MannualListItem(mQuestionList[i], "", null, "show"));
    	}else {
    		mList = new ArrayList<MannualListItem>();
    		// Each call adds one row whose title is the phrase and whose action is the resource's
    		// string array, in the order listed here.
    		setlist(new String[] {"call john"}, R.array.call_action);
    		setlist(new String[] {"text john"}, R.array.message_action);
    		setlist(new String[] {"look up john"}, R.array.look_up);
    		setlist(new String[] {"google friday for android"}, R.array.search_action);
    		setlist(new String[] {"Do I have any missed calls"}, R.array.missed_calls);
    		setlist(new String[] {"Do I have any unread messages"}, R.array.unread_messages);
    		setlist(new String[] {"play me the song rolling in the deep"}, R.array.music);
    		setlist(new String[] {"How is the weather now"}, R.array.weather);
    		setlist(new String[] {"What is todays date"}, R.array.time_date);
    		setlist(new String[] {"What is the time now"}, R.array.time_date);
    		setlist(new String[] {"Find a chineese restaurant near me"}, R.array.location);
    		setlist(new String[] {"What is todays date"}, R.array.time_date);
    		setlist(new String[] {"update my twitter status as friday rocks"}, R.array.twitter);
    		setlist(new String[] {"update my facebook status as friday rocks"}, R.array.facebook);
    		setlist(new String[] {"upload photos to facebook"}, R.array.facebook);
    		setlist(new String[] {"give me some recipe for pepper chicken"}, R.array.recipe);
    		setlist(new String[] {"news of India"}, R.array.news);
    		setlist(new String[] {"Show me some videos of manchester united"},R.array.videos);
    		setlist(new String[] {"How does my day look"}, R.array.status);
    		setlist(new String[] {"Open Camera"}, R.array.open_apps);
    		setlist(new String[] {"wake me up tomorrow morning"}, R.array.set_alarm);
			setlist(new String[] {"remind me to buy groceries coming sunday"}, R.array.set_calender);
    	}
        super.onCreate(savedInstanceState);
    }
    private void setlist(String question[],int resource){
    	// Only the first string of question is used; getResources needs the fragment attached,
    	// which holds by the time onCreate runs.
    	mList.add(new MannualListItem(question[0], "", getResources().getStringArray(resource), "show"));
    }
    @Override
    public void onResume() {
        super.onResume();
    }
   
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ifu = new ImagefromUrl(getActivity());
        mAdapter = new CustomListAdapter();
        if(mAdapter != null){
            mSearchesList.setAdapter(mAdapter);
        }
    }
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.iriscan, container,false);
            
    this.mSearchesList = (ListView)view.findViewById(R.id.lv_mannual_main);
    this.mSearchesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parentList, View item, int position,
                        long id) {
        	mainListItemClick( (((MannualListItem)Iriscan.this.mAdapter.getItem(position))).action);
        }
});
  
    // The update button starts hidden; its listener below routes clicks to updateClick.
    view.findViewById(R.id.b_update_list).setVisibility(View.GONE);
    view.findViewById(R.id.b_update_list).setOnClickListener(new View.OnClickListener() {
	@Override
	public void onClick(View v) {
		updateClick();
	}
});
	return view;
	}
    private void updateClick() {
		// The handler is created on the calling thread, so handleMessage runs there; it expects a
		// JSONObject in msg.obj, merges it into mList and refreshes the adapter, and returning
		// false lets the handler's own handleMessage run too.
		getlistfromserver(new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				JSONObject response = (JSONObject) msg.obj;
				setListFromJson(mList, response);
				mAdapter.notifyDataSetChanged();
			    return false;
		    }
		 }));
    }
    
    private void getlistfromserver(Handler handler) {
    	
	}
    
	private boolean setListFromJson(ArrayList<MannualListItem> list, JSONObject response) {
		return true;
	}

	private void mainListItemClick(String action[]) {
		// A null action marks a question-mode row, so the click is ignored; otherwise the host
		// must be Taber for the cast to succeed.
		if(action!=null) ((Taber)getActivity()).moveToFragment(action);
	}
	
    public class CustomListAdapter extends BaseAdapter {
        public CustomListAdapter() {
        }
        @Override
        public int getCount() {
                return mList.size();
        }

        @Override
        public Object getItem(int position) {
                return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
                return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
                
            View view = View.inflate(getActivity(), R.layout.s_message_image_left, null);
            ImageView iv = ((ImageView)view.findViewById(R.id.iv_message_imleft));
            // Caps the image at 40 percent of the display; e.g. a 1280-pixel-high screen gives a
            // 512-pixel maximum height.
            iv.setMaxHeight((int)(SiriKillerActivity.mDisplayHeight*.4));
            iv.setMaxWidth((int)(SiriKillerActivity.mDisplayWidth*.4));
            ((TextView)view.findViewById(R.id.tv_message_imleft)).setText(Html.fromHtml(mList.get(position).title));
            ((TextView)view.findViewById(R.id.tv_message_imleft)).setTextSize(TypedValue.COMPLEX_UNIT_PX, SiriKillerActivity.dpToPx(12));
            ifu.setViewDrawableFromUrl(iv, mList.get(position).image_url);
            // A show_type of "new" adds a 32 by 32 star to the right of the text and "na" turns
            // the text red, compared case-insensitively; the "show" value used by onCreate adds
            // neither.
            if(mList.get(position).show_type.equalsIgnoreCase("new")){
            	BitmapDrawable bm = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.star_on));
            	bm.setBounds(0, 0, 32,32);
                ((TextView)view.findViewById(R.id.tv_message_imleft)).setCompoundDrawables(null, null, bm,null);
            }else if(mList.get(position).show_type.equalsIgnoreCase("na")){
            	((TextView)view.findViewById(R.id.tv_message_imleft)).setTextColor(Color.RED);  
            }
                return view;
      }


    }
    
    /**
     * Row data: title may hold HTML, since getView renders it with Html.fromHtml, and action is
     * the array forwarded to Taber, or null for question rows.
     */
    public class MannualListItem {
    	String title;
    	String image_url;
    	String[] action;
    	String show_type;
    	
    	MannualListItem(String title,String image_url,String[] action,String show_type){
			this.title = title;
			this.image_url = image_url;
			this.action = action;
			this.show_type = show_type;
    	}
    }
    
}
