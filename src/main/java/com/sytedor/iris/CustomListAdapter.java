/*
 * Supplies chat list rows from a shared list of items, drawing each one with a GetMessageTypeView
 * method chosen by the item's numeric type. Every getView call makes a new builder and a new view,
 * so row views are not recycled. Two of the types fall back to an error reply with a fixed message
 * when their builder throws or returns nothing.
 */
package com.sytedor.iris;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.sytedor.irismeth.GetMessageTypeView;

import java.util.ArrayList;

public class CustomListAdapter extends BaseAdapter {

	/**
	 * The list is held, not copied, so items the activity adds show up after notifyDataSetChanged.
	 */
	ArrayList<SiriKillerActivity.IrisListItem> mList;

	SiriKillerActivity mContext;

	public CustomListAdapter(Context context,ArrayList<SiriKillerActivity.IrisListItem> list) {
		mList = list;
		// The context must be a SiriKillerActivity; any other context makes this cast throw
		// ClassCastException.
		mContext = (SiriKillerActivity)context;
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
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// pick the row view by item type
		switch(mList.get(position).itemType)
		{
		case 310 :
			GetMessageTypeView viewObject = new GetMessageTypeView(mContext);
			convertView = viewObject.getView_confirmation(mList.get(position).sfitem); 
			break;
		case 305 :
			GetMessageTypeView viewObjectCall = new GetMessageTypeView(mContext);
			convertView = viewObjectCall.getView_callAction(mList.get(position).sfitem); 
			break;
		case 304:
			GetMessageTypeView viewObjectCallCancelled = new GetMessageTypeView(mContext);
			convertView = viewObjectCallCancelled.getView_cancelAction(mList.get(position).sfitem); 
			break;
		case 309:
			GetMessageTypeView viewObjectSMS = new GetMessageTypeView(mContext);
			convertView = viewObjectSMS.getView_smsAction(mList.get(position).sfitem); 
			break;
		case 308:
			GetMessageTypeView viewObjectSEARCH = new GetMessageTypeView(mContext);
			convertView = viewObjectSEARCH.getView_seachAction(mList.get(position).sfitem);
			break;
		case 302:
			GetMessageTypeView viewObjectErrorReply = new GetMessageTypeView(mContext);
			convertView = viewObjectErrorReply.getViewErrorReply(mList.get(position).sfitem);
			break;
		case 301:
			GetMessageTypeView viewObjectUSER = new GetMessageTypeView(mContext);
			convertView = viewObjectUSER.getViewuser(mList.get(position).sfitem);
			break;
		case 306:
			GetMessageTypeView viewObjectUserResponse = new GetMessageTypeView(mContext);
			convertView = viewObjectUserResponse.getView_userResponse(mList.get(position).sfitem);
			break;
		case 307:
			GetMessageTypeView viewObjectIRIS = new GetMessageTypeView(mContext);
			convertView = viewObjectIRIS.getView_irisReply(mList.get(position).sfitem);	
			break;
		case 300:
			// A null result is turned into an exception, so both ways of failing reach the same
			// fallback row.
			try {
				GetMessageTypeView viewObjectMessage = new GetMessageTypeView(mContext);
				convertView = viewObjectMessage.getView_messageType(mList.get(position).sfitem);
				if(convertView == null)
					throw new Exception();
			} catch (Exception e) {
				// The fallback builds a ServerForm that carries only a general message and shows
				// it with the error reply layout.
				ServerForm sfw = new ServerForm();
				sfw.setGeneralMessage("Oh my god, I dont believe that you asked me that");
				GetMessageTypeView viewObjectERROR = new GetMessageTypeView(mContext);
				convertView = viewObjectERROR.getViewErrorReply(sfw);
			}
			break;
		case 299:
			GetMessageTypeView viewObjectFRIDAY = new GetMessageTypeView(mContext);
			convertView = viewObjectFRIDAY.getFridayView(mList.get(position).sfitem);
			break;
		case 303:
			// Uses the same fallback scheme as the message type above, with its own text.
			try {
				GetMessageTypeView viewObjectWEATHER = new GetMessageTypeView(mContext);
				convertView = viewObjectWEATHER.getView_weather(mList.get(position).sfitem);
				if(convertView == null)
					throw new Exception();
			} catch (Exception e) {
				ServerForm sfw = new ServerForm();
				sfw.setGeneralMessage("why are looking at me , Look at the sky..");
				GetMessageTypeView viewObjectERROR = new GetMessageTypeView(mContext);
				convertView = viewObjectERROR.getViewErrorReply(sfw);
			}
			break;
		}
		return convertView;
	}
}
