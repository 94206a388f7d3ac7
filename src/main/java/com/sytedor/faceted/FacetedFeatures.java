/*
 * Helpers that query the device's external audio library through the calling Activity and hand the
 * chosen file to whatever app handles ACTION_VIEW for its MIME type. getAndPlayRandomMusic picks
 * any row flagged as music. getAndPlayMusic builds a LIKE filter over title, artist and album from
 * the non-empty search terms and plays the first match. It falls back to the random path when all
 * three terms are null. Both report success as a boolean and need a context that is an Activity,
 * since the query goes through managedQuery.
 */
package com.sytedor.faceted;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;

import com.sytedor.iris.SiriKillerActivity;

import java.util.ArrayList;
import java.util.Random;

public class FacetedFeatures {

	/**
	 * set video from the source list
	 * */
	public static VideoFeature setVideoFromList(ArrayList<String> mVideoSource, ViewGroup mainView) {
		// The returned VideoFeature starts loading the first source as soon as it is built, so no
		// further call is needed to begin playback.
		return new VideoFeature(mVideoSource, mainView);
	}

	
	/**
	 * gets a random music from sdcard and plays it back
	 * */
	public static boolean getAndPlayRandomMusic(Context context) {
		Cursor cur = null;
		try {

			String WHERE = MediaStore.Audio.Media.IS_MUSIC + " != 0 ";
			String[] SELECT_MP3 = { MediaStore.Audio.Media.DATA,
					MediaStore.Audio.Media.MIME_TYPE };

			// The cast means a non-Activity context throws here; the exception is caught below and
			// the method returns false.
			cur = ((Activity) context).managedQuery(
					MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, SELECT_MP3, WHERE,
					null, null);
			
			if (cur != null && cur.getCount() > 0) {
				
				// nextInt(count) yields 0 to count-1, so with 12 music rows any of positions 0
				// through 11 can be picked.
				cur.moveToPosition(new Random().nextInt(cur.getCount()));

				String filePath = cur.getString(cur
						.getColumnIndex(MediaStore.Audio.Media.DATA));
				String mime_type = cur.getString(cur
						.getColumnIndex(MediaStore.Audio.Media.MIME_TYPE));
				cur.close();

				Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
				Uri data = Uri.parse("file://" + filePath);
				intent.setDataAndType(data, mime_type);
				context.startActivity(intent);
				return true;
			} 

		} catch (Exception e) {
			e.printStackTrace();
		}

		if (cur != null) {
			cur.close();
		}

		return false;
	}
	
	/**
	 * Finds and plays music from the query related to artist, album, and track
	 * */
	public static boolean getAndPlayMusic(Context context, String track, String artist, String album,
			boolean useAnd) {
		// Three nulls mean nothing specific was asked for, so a random track plays. Any other mix
		// of empty strings and nulls returns false.
		if(track == null && artist == null && album == null) {
			return getAndPlayRandomMusic(context);
		}else if((track == null || track.equals("")) && 
				(artist == null || artist.equals("")) && 
				(album == null || album.equals(""))) {
			return false;
		}
		
		Cursor cur = null;
		try {

			// All search terms sit inside one parenthesized group, so the IS_MUSIC test applies to
			// every OR alternative and not just the first.
			String WHERE = MediaStore.Audio.Media.IS_MUSIC + " != 0 AND (";		
			String[] SELECT_MP3 = { MediaStore.Audio.Media.DATA,
					MediaStore.Audio.Media.MIME_TYPE };
			// search terms are bound as arguments, not spliced into the selection
			ArrayList<String> args = new ArrayList<String>();
			
			if (track != null && !track.equals("")) {
				WHERE += MediaStore.Audio.Media.TITLE + " LIKE ?"
						+ (((artist == null || artist.equals("")) && (album == null || album.equals(""))) ? "" : ( useAnd ? " AND " : " OR "));
				args.add("%" + track + "%");
			}
			if (artist != null && !artist.equals("")) {
				WHERE += MediaStore.Audio.Media.ARTIST + " LIKE ?"
						+ ((album != null && !album.equals("")) ? (useAnd ? " AND " : " OR ") : "");
				args.add("%" + artist + "%");
			}
			if (album != null && !album.equals("")) {
				WHERE += MediaStore.Audio.Media.ALBUM + " LIKE ?";
				args.add("%" + album + "%");
			}
			WHERE += ")";
			
			// No sort order is passed, so which row comes first among several matches is left to
			// the provider.
			cur = ((Activity) context).managedQuery(
						MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, SELECT_MP3, WHERE,
						args.toArray(new String[args.size()]), null);
			if (cur != null) {
				if (cur.moveToFirst()) {
					try{
						String filePath = cur.getString(cur
								.getColumnIndex(MediaStore.Audio.Media.DATA));
						String mime_type = cur.getString(cur
								.getColumnIndex(MediaStore.Audio.Media.MIME_TYPE));
						cur.close();
	
						Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
						Uri data = Uri.parse("file://" + filePath);
						intent.setDataAndType(data, mime_type);
						context.startActivity(intent);
						((SiriKillerActivity)context).speak("Playing your song ", 313, 0, "", true);	
						SiriKillerActivity.mActivate = true;
						return true;
					}catch (ActivityNotFoundException e) {
						e.printStackTrace();
						return false;
					}
				} 
			} 

		} catch (Exception e) {
			e.printStackTrace();
		}

		if (cur != null) {
			cur.close();
		}

		return false;
	}

}
