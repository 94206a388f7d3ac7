/*
 * Shows a list fragment that pairs a question string array with an answer string array by
 * position. The question array sets the row count, and each row shows its answer, or a blank when
 * the answer array is shorter.
 */
package com.sytedor.mannual;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sytedor.iris.R;

import java.lang.ref.SoftReference;

/**
 * Products tab. Questions come from R.array.dexnews_question and answers from
 * R.array.dexnews_answer, paired by index.
 */
public class Dexnews extends Fragment {
	String mQuestions[], mAnswers[];

	public static Dexnews getInstance() {
		// Each call builds a new fragment; no instance is kept between calls.
		SoftReference<Dexnews> fragment = new SoftReference<Dexnews>(new Dexnews());
		return fragment.get();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dexnews, container, false);
		// Both arrays are loaded before the adapter is set, because the adapter reads them on
		// every getCount and getView call.
		mQuestions = getResources().getStringArray(R.array.dexnews_question);
		mAnswers = getResources().getStringArray(R.array.dexnews_answer);
		((ListView) view.findViewById(R.id.list_dexnews)).setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return mQuestions.length;
			}

			@Override
			public Object getItem(int position) {
				return mQuestions[position];
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// convertView is not reused, so each call inflates a fresh row. With three
				// questions and two answers, row 2 shows an empty answer.
				View item = View.inflate(getActivity(), R.layout.dexnews_item, null);
				((TextView) item.findViewById(R.id.tv_dexnews_question)).setText(mQuestions[position]);
				((TextView) item.findViewById(R.id.tv_dexnews_answer))
						.setText(position < mAnswers.length ? mAnswers[position] : "");
				return item;
			}
		});
		return view;
	}
}
