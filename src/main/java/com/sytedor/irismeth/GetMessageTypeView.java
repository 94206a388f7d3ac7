/*
 * Builds the row views of the conversation list from ServerForm replies. Each public method
 * inflates a layout, fills it from the form's fields through Html.fromHtml, and returns the root
 * view. The tv and iv fields are overwritten on every call. getView_weather and setDirectAnswer
 * choose between layouts or texts from flags on the form. The temperature unit held in C.count is
 * shared by every weather row, so toggling it and notifying the activity's adapter redraws the
 * list, and every weather row rebuilt afterwards shows the other unit.
 */
package com.sytedor.irismeth;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.sytedor.assist.GeneralUtility;
import com.sytedor.contsants.C;
import com.sytedor.fridayanswer.DirectAnswer;
import com.sytedor.innovate.BalancingLayout;
import com.sytedor.iris.R;
import com.sytedor.iris.ServerForm;
import com.sytedor.iris.SiriKillerActivity;
import com.sytedor.util.IrisUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class GetMessageTypeView {
/**
 * Activity that is used both to inflate every layout and to load images through
 * setViewDrawableFromUrl.
 */
SiriKillerActivity mContext = null;
/**
 * Scratch references that each builder method reassigns, so after a call they point only at the
 * widgets of the row built last.
 */
TextView tv;
ImageView iv;
BitmapDrawable mEmptyLocationDrawable;
public GetMessageTypeView(SiriKillerActivity iris) {
	mContext = iris;
}
/**
 * Picks one of four layouts by message_imageLoc, compared ignoring case. Any value other than
 * none, right, left or top leaves vt null, so null is returned. Only the none and top layouts fill
 * the rating block.
 */
public View getView_messageType(ServerForm sf) {
	View vt = null;
	String message_imageLoc = sf.message_imageLoc;
	// A message_rating_outof of zero means the form has no rating, so the rating block is left as
	// the layout defines it.
	boolean no_rating = false;
	if(sf.message_rating_outof == 0)
	no_rating = true;
	if (sf.message_imageLoc.equalsIgnoreCase("none")) {

		vt = View.inflate(mContext, R.layout.s_message_image_none, null);
		tv = (TextView) vt.findViewById(R.id.tv_message_imnone);
		if(!no_rating)
		try{
			// The text is narrowed to 55% of the display width so it shares the row with the
			// rating. For a display 1080 pixels wide, (int) 594.0 gives 594 pixels.
			tv.setMaxWidth((int) (SiriKillerActivity.mDisplayWidth * 0.55));
			vt.findViewById(R.id.rel_ratingbar).setVisibility(View.VISIBLE);
			((RatingBar)vt.findViewById(R.id.Rating)).setNumStars(sf.message_rating_outof);
			((RatingBar)vt.findViewById(R.id.Rating)).setRating(sf.message_rating_rate);
			((TextView)vt.findViewById(R.id.tv_above_rating)).setText(Html.fromHtml(sf.message_rating_abovetext));
			((TextView)vt.findViewById(R.id.tv_below_rating)).setText(Html.fromHtml(sf.message_rating_belowtext));
		}catch(Exception e)
		{}
		tv.setText(Html.fromHtml(sf.message_content));

	} else if (sf.message_imageLoc.equalsIgnoreCase("right")) {

		vt = View.inflate(mContext, R.layout.s_message_image_right, null);
		tv = (TextView) vt.findViewById(R.id.tv_message_imright);
		iv = (ImageView) vt.findViewById(R.id.iv_message_imright);
		// Images are capped at 40% of each display dimension. A 1080 by 1920 display gives at most
		// 432 by 768 pixels.
		iv.setMaxHeight((int) (SiriKillerActivity.mDisplayHeight * 0.4));
		iv.setMaxWidth((int) (SiriKillerActivity.mDisplayWidth * 0.4));
		mContext.setViewDrawableFromUrl(iv, sf.message_image);
		tv.setText(Html.fromHtml(sf.message_content));

	} else if (sf.message_imageLoc.equalsIgnoreCase("left")) {

		vt = View.inflate(mContext, R.layout.s_message_image_left, null);
		tv = (TextView) vt.findViewById(R.id.tv_message_imleft);
		iv = (ImageView) vt.findViewById(R.id.iv_message_imleft);
		iv.setMaxHeight((int) (SiriKillerActivity.mDisplayHeight * 0.4));
		iv.setMaxWidth((int) (SiriKillerActivity.mDisplayWidth * 0.4));
		mContext.setViewDrawableFromUrl(iv, sf.message_image);
		tv.setText(Html.fromHtml(sf.message_content));

	} else if (sf.message_imageLoc.equalsIgnoreCase("top")) {

		vt = View.inflate(mContext, R.layout.s_message_image_top, null);
		tv = (TextView) vt.findViewById(R.id.tv_message_imtop);
		if(!no_rating)
		try{
		vt.findViewById(R.id.rel_ratingbar).setVisibility(View.VISIBLE);
		((RatingBar)vt.findViewById(R.id.Rating)).setNumStars(sf.message_rating_outof);
		((RatingBar)vt.findViewById(R.id.Rating)).setRating(sf.message_rating_rate);
		((TextView)vt.findViewById(R.id.tv_above_rating)).setText(Html.fromHtml(sf.message_rating_abovetext));
		((TextView)vt.findViewById(R.id.tv_below_rating)).setText(Html.fromHtml(sf.message_rating_belowtext));
	  }catch(Exception e)
	  {}
		iv = (ImageView) vt.findViewById(R.id.iv_message_imtop);
		iv.setMaxHeight((int) (SiriKillerActivity.mDisplayHeight * 0.4));
		iv.setMaxWidth((int) (SiriKillerActivity.mDisplayWidth * 0.4));
		mContext.setViewDrawableFromUrl(iv,sf.message_image);
		tv.setText(Html.fromHtml(sf.message_content));

	}
	return vt;
}
/**
 * Shows the user's own query in the user-side row layout.
 */
public View getViewuser(ServerForm sf) {
	View vt = null;
	vt = View.inflate(mContext,R.layout.userlistchild, null);
	tv = (TextView) vt.findViewById(R.id.txt_list_child);
	tv.setText(Html.fromHtml(sf.userQuery));

	return vt;
}
/**
 * Uses the same user-side layout as getViewuser, but fills it from Genmessage instead of
 * userQuery.
 */
public View getView_userResponse(ServerForm sf) {
	View vt = null;
	vt = View.inflate(mContext,R.layout.userlistchild, null);
	tv = (TextView) vt.findViewById(R.id.txt_list_child);
	tv.setText(Html.fromHtml(sf.Genmessage));

	return vt;
}
/**
 * The error, cancel, call, iris-reply, search, sms and confirmation builders are identical. Each
 * puts Genmessage into the irislistchild layout with the Style_Text_Non_friday appearance.
 */
public View getViewErrorReply(ServerForm sf) {
	View vt = null;
	vt = View.inflate(mContext, R.layout.irislistchild, null);
	tv = (TextView) vt.findViewById(R.id.txt_list_child);
	tv.setText(Html.fromHtml(sf.Genmessage));
	tv.setTextAppearance(mContext, R.style.Style_Text_Non_friday);
	return vt;
}

public View getView_cancelAction(ServerForm sf) {
	View vt=null;	
	vt = View.inflate(mContext, R.layout.irislistchild, null);
	tv = (TextView) vt.findViewById(R.id.txt_list_child);
	tv.setText(Html.fromHtml(sf.Genmessage));
	tv.setTextAppearance(mContext, R.style.Style_Text_Non_friday);
	return vt;
}

public View getView_callAction(ServerForm sf) {
	View vt=null;	
	vt = View.inflate(mContext, R.layout.irislistchild, null);
	tv = (TextView) vt.findViewById(R.id.txt_list_child);
	tv.setText(Html.fromHtml(sf.Genmessage));
	tv.setTextAppearance(mContext, R.style.Style_Text_Non_friday);
	return vt;
}

/**
 * When sf.end is true, builds a current-conditions row with humidity and temperature. Otherwise it
 * builds a forecast row with an icon and max/min temperatures. Values are shown as given with an F
 * label, or passed through farToCel with a C label when C.count is 2.
 */
public View getView_weather(ServerForm sf) {
	View vt = null;
	
	if(sf.end)
	{
		vt = View.inflate(mContext, R.layout.w_message_weather, null);
		tv = (TextView) vt.findViewById(R.id.tv_w_left_most);
		tv.setText(Html.fromHtml(sf.w_day_place));
		// In the Fahrenheit branch, humidity 60 and temperature 72 give the HTML " CURRENT
		// <br/>humidity (60%) <br/>temp (72 F) <br/>", which the br tags split into separate
		// lines.
		StringBuilder info = new StringBuilder();
		info.append( " CURRENT <br/>");
		    info.append("humidity (");
		    info.append(sf.w_current_humid);
		    info.append("%) <br/>");
		    info.append("temp (");
		    if (C.count == 2) {
		    	info.append(new GeneralUtility().
		    			farToCel(sf.w_current_temp));
		      info.append(" C) <br/>");
		      ((TextView) vt
							.findViewById(R.id.tv_w_mid))
							.setText(Html
									.fromHtml(info
											.toString()));
		    } else {
		      info.append(sf.w_current_temp);
		      info.append(" F) <br/>");
		      ((TextView) vt
						.findViewById(R.id.tv_w_mid))
						.setText(Html
								.fromHtml(info
										.toString()));
		    }
	}
	else 
	{
		vt = View.inflate(mContext, R.layout.w_message_weather_x, null);
		tv = (TextView) vt.findViewById(R.id.tv_w_left_most);
		tv.setText(Html.fromHtml(sf.w_day_place));
		iv = (ImageView) vt.findViewById(R.id.iv_weather_icon);
		mContext.setViewDrawableFromUrl(iv,sf.w_icon);
		// In Celsius mode any exception from the conversion or the view lookups is swallowed,
		// which leaves the max/min labels as the layout defines them.
		if(C.count == 2)
			try{
				((TextView) vt
						.findViewById(R.id.tv_above_w_icon))
						.setText(Html
								.fromHtml(new StringBuilder()
								.append(new GeneralUtility().
								farToCel(sf.w_temp_max)).
								append(" C")
								.append(" (max)")
								.toString()));
				((TextView) vt
						.findViewById(R.id.tv_below_w_icon))
						.setText(Html.
								fromHtml(new StringBuilder()
								.append(new GeneralUtility().
								farToCel(sf.w_temp_min)).
								append(" C")
								.append(" (min)")
								.toString()));
			}catch (Exception e) 
				{}
		else 
		{
			((TextView) vt
					.findViewById(R.id.tv_above_w_icon))
					.setText(Html
							.fromHtml(new StringBuilder()
							.append(sf.w_temp_max)				
							.append(" F")
							.append(" (max)").toString()));
			((TextView) vt
					.findViewById(R.id.tv_below_w_icon))
					.setText(Html
							.fromHtml(new StringBuilder()
							.append(sf.w_temp_min)
							.append(" F")
							.append(" (min)").toString()));
		}
		// Only the forecast layout gets the unit toggle. The current-conditions row shows whatever
		// C.count holds when that row is built.
		vt.findViewById(R.id.lin_weather_degrees).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// toggle between Celsius (2) and Fahrenheit and redraw the list
				if(C.count == 2) C.count = 3;
				else
					C.count = 2;
				// Notifying the adapter makes the list redraw, and rows rebuilt through this class
				// read the new C.count.
				mContext.getAdapter().notifyDataSetChanged();
			}
		});
		
	}

	return vt;
}


public View getView_irisReply(ServerForm sf) {
	View vt=null;
	vt = View.inflate(mContext, R.layout.irislistchild, null);
	tv = (TextView) vt.findViewById(R.id.txt_list_child);
	tv.setText(Html.fromHtml(sf.Genmessage));
	tv.setTextAppearance(mContext, R.style.Style_Text_Non_friday);
	return vt;
}

public View getView_seachAction(ServerForm sf) {
	View vt=null;
	vt = View.inflate(mContext, R.layout.irislistchild, null);
	tv = (TextView) vt.findViewById(R.id.txt_list_child);
	tv.setText(Html.fromHtml(sf.Genmessage));
	tv.setTextAppearance(mContext, R.style.Style_Text_Non_friday);
	return vt;
}
public View getView_smsAction(ServerForm sf) {
	View vt=null;
	vt = View.inflate(mContext, R.layout.irislistchild, null);
	tv = (TextView) vt.findViewById(R.id.txt_list_child);
	tv.setText(Html.fromHtml(sf.Genmessage));
	tv.setTextAppearance(mContext, R.style.Style_Text_Non_friday);
	return vt;
}

public View getView_confirmation(ServerForm sf) {
	View vt = null;
	vt = View.inflate(mContext, R.layout.irislistchild, null);
	tv = (TextView) vt.findViewById(R.id.txt_list_child);
	tv.setText(Html.fromHtml(sf.Genmessage));
	tv.setTextAppearance(mContext,
			R.style.Style_Text_Non_friday);
	return vt;
}
/**
 * Without a DirectAnswer, the reply is plain Genmessage text in the friday text style. With one,
 * the direct-answer frame is inflated and then filled by setDirectAnswer.
 */
public View getFridayView(ServerForm sf)
{
	View vt=null;
	if(sf.mDirectAnswer == null){
	vt = View.inflate(mContext, R.layout.irislistchild, null);
	tv = (TextView) vt.findViewById(R.id.txt_list_child);
	tv.setText(Html.fromHtml(sf.Genmessage));
	tv.setTextAppearance(mContext, R.style.Style_Text_friday);
	}
	else{
		vt = View.inflate(mContext,
				R.layout.frame_direct_answers, null);
		setDirectAnswer(mContext, vt,
				sf.mDirectAnswer);
	}
	return vt;
}

/**
 * Fills the direct-answer frame in three steps: the main description chosen by mType, then the
 * people and places chip rows with their headings, and last the total event count. Type 2 and the
 * default case format timestamps, type 1 uses a fixed string resource, and type 3 shows the first
 * location's city. The closing label reads "event" whenever mTotalCount is 1 or less, so zero also
 * reads "event".
 */
private void setDirectAnswer(Context context,
		View container,
		DirectAnswer directAnswer) {

	switch (directAnswer.mType) {
	case 2 :
		// Equal start and end timestamps mean a single moment, shown as the time and date in one
		// string.
		if (directAnswer.mStartTimeStamp == directAnswer.mEndTimeStamp) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(directAnswer.mEndTimeStamp);
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
					"h:mm a d MMMM yy");
			((TextView) container
					.findViewById(R.id.txt_direct_answer_main_description))
					.setText(simpleDateFormat.format(calendar.getTime()));
		} else {
			Calendar calendarStart = Calendar.getInstance();
			calendarStart.setTimeInMillis(directAnswer.mStartTimeStamp);
			Calendar calendarEnd = Calendar.getInstance();
			calendarEnd.setTimeInMillis(directAnswer.mEndTimeStamp);
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
					"EEEE, d MMMM yy");
			String start = simpleDateFormat.format(calendarStart.getTime());
			String end = simpleDateFormat.format(calendarEnd.getTime());
			// Two timestamps on the same calendar day give identical day-level strings, so both
			// are reformatted with the time of day to tell them apart.
			if (start.equals(end)) {
				simpleDateFormat = new SimpleDateFormat("h:mm a d MMMM yy");
				start = simpleDateFormat.format(calendarStart.getTime());
				end = simpleDateFormat.format(calendarEnd.getTime());
			}
			((TextView) container
					.findViewById(R.id.txt_direct_answer_main_description))
					.setText("between " + start + " & " + end);
		}
		break;
	case 1 :
		((TextView) container
				.findViewById(R.id.txt_direct_answer_main_description))
				.setText(R.string.direct_contacts_people_string);
		break;
	case 3 :
		// With no locations, the description keeps the text the layout defines.
		if (directAnswer.mLocations.size() > 0) {
			((TextView) container
					.findViewById(R.id.txt_direct_answer_main_description))
					.setText(
							directAnswer.mLocations.get(0).mCity
					);
		}
		break;
	default :
		// Unlike type 2, a single moment here shows only the weekday and date, without the time.
		if (directAnswer.mStartTimeStamp == directAnswer.mEndTimeStamp) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(directAnswer.mEndTimeStamp);
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
					"EEEE, d MMMM yy");
			((TextView) container
					.findViewById(R.id.txt_direct_answer_main_description))
					.setText(simpleDateFormat.format(calendar.getTime()));
		} else {
			Calendar calendarStart = Calendar.getInstance();
			calendarStart.setTimeInMillis(directAnswer.mStartTimeStamp);
			Calendar calendarEnd = Calendar.getInstance();
			calendarEnd.setTimeInMillis(directAnswer.mEndTimeStamp);
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
					"EEEE, d MMMM yy");
			String start = simpleDateFormat.format(calendarStart.getTime());
			String end = simpleDateFormat.format(calendarEnd.getTime());
			if (start.equals(end)) {
				simpleDateFormat = new SimpleDateFormat("h:mm a d MMMM yy");
				start = simpleDateFormat.format(calendarStart.getTime());
				end = simpleDateFormat.format(calendarEnd.getTime());
			}
			((TextView) container
					.findViewById(R.id.txt_direct_answer_main_description))
					.setText("between " + start + " & " + end);
		}
		break;
	}

	// Children are cleared before the contacts are added. The heading sums each contact's mCount;
	// for example, counts 2 and 1 give "(in 3 events)", and a sum of 1 or less reads "event".
	if (directAnswer.mContact.size() > 0) {
		((BalancingLayout) container
				.findViewById(R.id.balancinglayout_direct_answers_people))
				.removeAllViews();
		int countEvents = 0;
		for (int i = 0; i < directAnswer.mContact.size(); i++) {
			TextView textView = createContactTextView(
					context,
					directAnswer.mContact.get(i).mContactName,
					R.drawable.emptyperson0
			);
			((BalancingLayout) container
					.findViewById(R.id.balancinglayout_direct_answers_people))
					.addView(textView);
			countEvents = countEvents
					+ directAnswer.mContact.get(i).mCount;
		}
		((TextView) container
				.findViewById(R.id.txt_direct_answers_separator_people))
				.setText(context
						.getString(R.string.answers_people)
						+ " (in "
						+ countEvents
						+ (countEvents > 1 ? " events)"
								: " event)"));
		// The chip row and its heading are shown together here and hidden together in the else
		// branch, so a heading never appears without its chips.
		container
				.findViewById(R.id.balancinglayout_direct_answers_people)
				.setVisibility(View.VISIBLE);
		(container
		.findViewById(R.id.rel_direct_answers_separator_people)).setVisibility(View.VISIBLE);
	} else {
		container
				.findViewById(R.id.balancinglayout_direct_answers_people)
				.setVisibility(View.GONE);
		(container
				.findViewById(R.id.rel_direct_answers_separator_people)).setVisibility(View.GONE);
	}

	// The places block mirrors the people block with three differences: the chips use the location
	// icon, the heading reads "with" instead of "in", and the last separator is shown or hidden
	// along with them. For example, two cities with counts 1 and 1 give "(with 2 events)".
	if (directAnswer.mLocations.size() > 0) {
		((BalancingLayout) container
				.findViewById(R.id.balancinglayout_direct_answers_places))
				.removeAllViews();
		int countEvents = 0;
		for (int i = 0; i < directAnswer.mLocations.size(); i++) {
			TextView textView = createContactTextView(
					context,
					directAnswer.mLocations.get(i).mCity,
					R.drawable.location
			);
			((BalancingLayout) container
					.findViewById(R.id.balancinglayout_direct_answers_places))
					.addView(textView);
			countEvents = countEvents
					+ directAnswer.mLocations.get(i).mCount;
		}
		((TextView) container
				.findViewById(R.id.txt_direct_answers_separator_places))
				.setText(context.getString(R.string.answers_places)
						+ " (with "
						+ countEvents
						+ (countEvents > 1 ? " events)"
								: " event)"));
		container
				.findViewById(R.id.balancinglayout_direct_answers_places)
				.setVisibility(View.VISIBLE);
		(container
				.findViewById(R.id.rel_direct_answers_separator_places)).setVisibility(View.VISIBLE);
		(container
				.findViewById(R.id.direct_answers_seperator_last)).setVisibility(View.VISIBLE);
	} else {
		container
				.findViewById(R.id.balancinglayout_direct_answers_places)
				.setVisibility(View.GONE);
		(container
				.findViewById(R.id.rel_direct_answers_separator_places)).setVisibility(View.GONE);
		(container
				.findViewById(R.id.direct_answers_seperator_last)).setVisibility(View.GONE);
	}
	((TextView) container
			.findViewById(R.id.txt_direct_answer_main_events_count))
			.setText(IrisUtils.getDisplayCount(directAnswer.mTotalCount));
	((TextView) container
			.findViewById(R.id.txt_direct_answer_main_events_label))
			.setText((directAnswer.mTotalCount <= 1 ? "event"
					: "events"));
}
 /**
  * Builds one chip with the name in white 12sp text on the bg_direct_answers background. The given
  * icon sits to the left of the text, separated by 10dp converted to pixels.
  */
 public TextView createContactTextView(final Context context, final String name, final int drawableIcon) {
     TextView textView = new TextView(context);
     textView.setText(name);
     textView.setGravity(Gravity.CENTER_VERTICAL);
     textView.setTextColor(0xFFFFFFFF);
     textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0f);
     textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
     textView.setBackgroundResource(R.drawable.bg_direct_answers);
     textView.setCompoundDrawablesWithIntrinsicBounds(drawableIcon, 0, 0, 0);
     textView.setCompoundDrawablePadding(IrisUtils.dpToPx(context, 10));
     return textView;
 }

}
