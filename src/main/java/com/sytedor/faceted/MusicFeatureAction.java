/*
 * Drives a spoken music request. playSong searches the library through FacetedFeatures, and on a
 * miss asks again with a random prompt from NO_SONG, whose index also decides which field the next
 * answer is matched against. The search term and field choices live in static fields shared by all
 * instances, which the constructor resets. C.variableX counts attempts across the retry loop, and
 * on the fifth non-empty attempt a random track plays instead. Each reply arrives through a
 * Handler whose callback calls playSong again.
 */
package com.sytedor.faceted;

import android.os.Handler;
import android.os.Message;

import com.sytedor.assist.FunctionPointer;
import com.sytedor.assist.VoiceActionListener;
import com.sytedor.assist.VoiceFunction;
import com.sytedor.contsants.C;
import com.sytedor.iris.SiriKillerActivity;

/**
 * Search And Play music based on the query 
 * */
public class MusicFeatureAction implements VoiceActionListener {

	SiriKillerActivity mActivity;
	static String mSong,mArtist,mAlbum,mTrack, mQueryType;
	static boolean isStrictSearch = true;
	public MusicFeatureAction(String song, String queryType, SiriKillerActivity activity) {
		mSong = song;
		mActivity = activity;
		C.variableX = 0;
		SiriKillerActivity.mActivate = false;
		isStrictSearch = true;
		mArtist = null;
		mAlbum = null;
		mTrack = null;
		mQueryType = queryType;
	}

	/**
	 * Runs when the user cancels a prompt: it re-enables the assistant through mActivate and
	 * announces the cancellation.
	 */
	FunctionPointer cancelFn = new FunctionPointer() {
		@Override
		public void callback() {			
			SiriKillerActivity.mActivate = true;
			mActivity.speak("Cancelling action.", 304, 0, "", true);
		}
	};

	/**
	 * Named types put mSong into one field and clear the others. Any other type, such as the genre
	 * from prompt index 7, puts it into all three and turns off strict search, so the query joins
	 * them with OR and a match in any column counts.
	 */
	private static void setSearchedFields(String queryType) {
		if(queryType.equalsIgnoreCase("track") || 
				queryType.equalsIgnoreCase("song") || queryType.equalsIgnoreCase("single")) {
			mTrack = mSong;
			mArtist = null;
			mAlbum = null;
			isStrictSearch = true;
		}else if(queryType.equalsIgnoreCase("album")) {
			mAlbum = mSong;
			mArtist = null;
			mTrack = null;
			isStrictSearch = true;
		}else if(queryType.equalsIgnoreCase("artist")) {
			mArtist = mSong;
			mAlbum = null;
			mTrack = null;
			isStrictSearch = true;
		}else {
			mAlbum = mArtist = mTrack = mSong;
			isStrictSearch = false;
		}
	}

	public void playSong() {
		if (mSong != null && !mSong.equals("")) {
			C.variableX ++;
			// The count starts from 0 in the constructor, so calls 1 to 4 search and the fifth
			// falls through to the random track and resets the count.
			if (C.variableX < 5) {
				// Strips every character outside the bracketed class before the term reaches the
				// LIKE patterns.
				mSong = mSong.replaceAll("([^(a-z|A-Z|0-9|\\s)])*", ""); 
				setSearchedFields(mQueryType);
				if(FacetedFeatures.getAndPlayMusic(mActivity,mTrack,mArtist,mAlbum,isStrictSearch)){
					//do nothing
				}else{
					// With mSong cleared, a message without an answer (what other than 254) sends
					// the next playSong call to the re-prompt branch without adding to the attempt
					// count.
					mSong = null;				
					new VoiceFunction(mActivity, cancelFn)
					.getVoiceResponse(noSong(), 313, true, new Handler(new Handler.Callback() {
						@Override
						public boolean handleMessage(Message msg) {
							if (msg.what == 254) {
								mSong = (String)msg.obj;
								mActivity.addToList(mSong, 306);
							}
							// playSong runs on every message, not only on answers, so each reply
							// drives another attempt.
							playSong();
							return false;
						}
					}));
				}
			} else {
				C.variableX = 0;
				SiriKillerActivity.mActivate = true;
		    	mActivity.speak("now I will select you a song for you..", 307, 0, "", true);
				FacetedFeatures.getAndPlayRandomMusic(mActivity);
			}
		} else {

			// An empty or null term is not counted as an attempt; the user is simply prompted
			// again.
			new VoiceFunction(mActivity, cancelFn)
			.getVoiceResponse(noSong(), 313, true, new Handler(new Handler.Callback() {
				@Override
				public boolean handleMessage(Message msg) {
					if (msg.what == 254) {
						mSong = (String)msg.obj;
						mActivity.addToList(mSong, 306);
					}
					playSong();
					return false;
				}
			}));
		}
	}

	@Override
	public void onVoiceResult(String result) {
		mSong = result;
		// Unregistered before searching; later retries get their answers through the Handler in
		// playSong instead.
		mActivity.unregisterVoiceListener(this);
		playSong();
	}

	private static final String NO_SONG[] = new String[] {
		"Pardon,  Which Track?",
		"Couldn't find your song. Which Song did you mean?",
		"That song is not available, Any other song?",
		"Sorry, I did not understand that song, please repeat it. ",
		"Are you sure that is a song? Say it again please",
		"Couldn't find your song. Who is the Artist again?",
		"Couldn't find your song. Which is the Album again?",
		"Try this query again with the Artist or Album name.      I'm listening"
	};

	public static String noSong() {
		// Math.random() is below 1, so the index runs from 0 to NO_SONG.length - 1, here 0 to 7.
		int selectedQuery = (int)(Math.random() * NO_SONG.length);
		// The prompt choice also sets mQueryType, so asking who the artist is makes the next
		// answer search the artist column.
		mQueryType = getType(selectedQuery);
		return NO_SONG[selectedQuery];
	}

	private static String getType(int selected) {
		switch (selected) {
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
			return "song";
		case 5:
			return "artist";
		case 6:
			return "album";
		default : return "genre";
		}
	}
}
