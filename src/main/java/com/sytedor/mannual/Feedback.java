/*
 * Lists feedback and follow-up options and performs an action when one is tapped. onCreateView
 * inflates the list and sets its click listener. onActivityCreated, which the fragment lifecycle
 * runs after onCreateView, pairs two string arrays into items and attaches the adapter. Each
 * item's constructor picks an integer mode from keywords in its title, and mainListItemClick
 * switches on that mode to follow an account, open a store page or site, compose an email, or ask
 * the hosting Taber to switch tabs.
 */
package com.sytedor.mannual;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sytedor.iris.R;
import com.sytedor.iris.SiriKillerActivity;
import com.sytedor.irismeth.ImagefromUrl;
import com.sytedor.social.TwitterActions;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

public class Feedback extends Fragment{
    /**
     * Assigned in onCreateView and given its adapter in onActivityCreated, so the view must exist
     * before that second callback runs.
     */
    ListView mSearchesList;
    /**
     * Item list read by the adapter; it is rebuilt from scratch each time onActivityCreated runs.
     */
    ArrayList<MannualListItem> mList;
    CustomListAdapter mAdapter;
    ImagefromUrl ifu;
    public static Feedback getInstance(){
    	SoftReference<Feedback> fragment = new SoftReference<Feedback>(new Feedback());
    	return fragment.get();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
   
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mList = new ArrayList<MannualListItem>();
        String left[] = getActivity().getResources().getStringArray(R.array.feedback);
        String right[] = getActivity().getResources().getStringArray(R.array.feedback_description);
        // The title array sets the row count; e.g. 8 titles and 6 descriptions give 8 rows, and
        // the catch below gives the last two empty descriptions.
        for(int i=0;i<left.length;i++){
        try{
        	mList.add(new MannualListItem(left[i],right[i]));
        }catch (Exception e) {
        	// description array may be shorter than the title array
        	mList.add(new MannualListItem(left[i],""));
		}
        }
               
        ifu = new ImagefromUrl(getActivity());
        mAdapter = new CustomListAdapter();
        if(mAdapter != null){
            mSearchesList.setAdapter(mAdapter);
        }
    }
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.feedback, container,false);
            
    this.mSearchesList = (ListView)view.findViewById(R.id.lv_feedback);
    this.mSearchesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parentList, View item, int position,
                        long id) {
        	// The clicked position is looked up through the adapter, which reads the same mList
        	// index.
        	mainListItemClick (((MannualListItem)Feedback.this.mAdapter.getItem(position)));
        }
});  
	return view;
	}
        
    /**
     * Modes with no case here, such as 0 or 2, do nothing on click.
     */
    private void mainListItemClick(MannualListItem item) {
		switch (item.mode) {
		case 1:
			// The twitter action needs the main activity, which is fetched through its static
			// context getter rather than from this fragment's host.
			new TwitterActions((SiriKillerActivity) SiriKillerActivity.getContext()).follow("exampleProduct");
			break;
		case 3:
			{
				Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+"com.sytedor.iris"));        
		        getActivity().startActivity(in);
			}
			break;
		case 4:
			new TwitterActions((SiriKillerActivity) SiriKillerActivity.getContext()).follow("exampleMaker");
			break;
		case 5:
			{
				Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse("http://blog.maker-site.example/"));        
		        getActivity().startActivity(in);
			}
			break;
		case 6:
			{
				Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.maker-site.example/"));        
		        getActivity().startActivity(in);
			}
			break;
		case 7:
			{
                   // Sets an email MIME type and wraps the intent in a chooser so the user picks
                   // the mail app; the body starts empty and the subject is fixed.
                   Intent in = new Intent(android.content.Intent.ACTION_SEND);
                   in.setType("message/rfc822");
                   in.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"support@maker-site.example"});
                   in.putExtra(android.content.Intent.EXTRA_TEXT, "");
                   in.putExtra(android.content.Intent.EXTRA_SUBJECT, "Iris. Feedback");
                   getActivity().startActivity(Intent.createChooser(in, "Email:"));
			}
			break;
		// Casts the host to Taber, so this mode only works while the fragment sits in Taber; 4
		// selects the last tab.
		case 8:
			((Taber)getActivity()).moveToFragment(4);
		}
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
            // Each row is inflated fresh and convertView is ignored, so no recycled state carries
            // between rows.
            View view = View.inflate(getActivity(), R.layout.feedback_listitem, null); 
        	((TextView)view.findViewById(R.id.tv_leftalign)).setText(mList.get(position).left);
        	((TextView)view.findViewById(R.id.tv_rightalign)).setText(mList.get(position).right);
        	BitmapDrawable bm = null;
        	if(bm!=null)
        	((TextView)view.findViewById(R.id.tv_leftalign)).setCompoundDrawables(null, null, bm,null);
                return view;
      }


    }
    class MannualListItem {
    	String left;
    	String right;
    	int mode = 0;
    	// the action for an entry is chosen from keywords in its title
    	MannualListItem(String left,String right){
			this.left = left;
			this.right = right;
			// Checks are case-insensitive, run in order, and the first match wins; e.g. "Rate our
			// blog" contains both "rate" and "blog" and gets mode 3, while a title naming twitter
			// without "iris" or "sytedor" gets neither twitter mode.
			if (left.toLowerCase().contains("twitter") && left.toLowerCase().contains("iris")) {
				mode = 1;
			} else if (left.toLowerCase().contains("facebook")) {
				mode = 2;
			} else if (left.toLowerCase().contains("rate")) {
				mode = 3;
			} else if (left.toLowerCase().contains("twitter") && left.toLowerCase().contains("sytedor")) {
				mode = 4;
			} else if (left.toLowerCase().contains("blog")) {
				mode = 5;
			} else if (left.toLowerCase().contains("website")) {
				mode = 6;
			} else if (left.toLowerCase().contains("feedback")) {
				mode = 7;
			} else if (left.toLowerCase().contains("products")) {
				mode = 8;
			}
    	}
    }
}
