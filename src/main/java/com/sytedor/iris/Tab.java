package com.sytedor.iris;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

/**
 * One tab of the main screen (layout tab): its icon, and a bar in the tab's colour that shows
 * while it is the selected one.
 */
public class Tab {
	Context mContext;
	View mView;
	int mTag;

	public Tab(Context context, View view) {
		mContext = context;
		mView = view;
	}

	public void setTag(int tag) {
		mTag = tag;
		mView.setTag(tag);
	}

	public void setIcon(int drawable) {
		((ImageView) mView.findViewById(R.id.iv_tab)).setImageResource(drawable);
	}

	public void setBackground(int color) {
		mView.findViewById(R.id.view_tab).setBackgroundColor(
				mContext.getResources().getColor(color));
	}

	public void setSelected(int selectedId) {
		boolean selected = selectedId == mTag;
		mView.setSelected(selected);
		mView.findViewById(R.id.view_tab).setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
	}

	public void setTabListener(OnClickListener listener) {
		mView.setOnClickListener(listener);
	}
}
