/*
 * Shows a video area inside a given ViewGroup and tries a list of source URIs in order until one
 * plays. The constructor inflates the layout and builds a Handler. initializeVideo shows a loading
 * dialog, sets listeners on a worker thread and posts a VideoViewInit to the UI thread to apply
 * the current URI. Errors and early stops send message 1, which advances mNext through playNextUrl
 * and repeats initializeVideo, while a prepared video sends message 0, which only dismisses the
 * dialog. Views, the dialog and the source list are static, so a second instance replaces them for
 * the first; clearVideo tears them down.
 */
package com.sytedor.faceted;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import com.sytedor.iris.R;

import java.util.ArrayList;

/**
 * Plays a list of video sources in turn, moving to the next one on error.
 * */
public class VideoFeature {

	private static View mParentView;
	private static VideoView mVideoView;
	private static VideoViewInit mVideoViewInit;
	private static MediaController mMediaController ;

	Context mContext;
	private static ProgressDialog mProgressDialog;
	private static ArrayList <String> mVideoSources;
	Handler mHandler;
	/**
	 * Index into mVideoSources of the source being tried; it only grows.
	 */
	int mNext = 0;

	/**
	 * Left true in this class, so cancelling the loading dialog clears the video.
	 */
	boolean clearOnCancel = true;

	public VideoFeature(ArrayList <String> videoSources,ViewGroup parentView) {
		try {
			mContext = parentView.getContext();
			parentView.setVisibility(View.VISIBLE);
			// With a root given, View.inflate attaches the layout to parentView and returns
			// parentView itself, which is why clearVideo can call removeAllViews on it.
			mParentView = View.inflate(mContext,R.layout.featurevideo,parentView);


			mVideoView = (VideoView)mParentView.findViewById(R.id.videoview_irisChild);
			mVideoView.clearFocus();


			mVideoSources = videoSources;

			mMediaController = new MediaController(mContext);
			mHandler = new Handler(new Handler.Callback() {						
				@Override
				public boolean handleMessage(Message msg) {
					// Every message dismisses the loading dialog; only what 1 also moves on to the
					// next source.
					mProgressDialog.dismiss();
					switch (msg.what) {						
						case 1:
							playNextUrl();
							break;
	
						default:
							break;
					}						
					return false;
				}
			});
			
			initializeVideo();
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
	}


	private void initializeVideo(){						
	
		mProgressDialog = ProgressDialog.show(mContext, "",
				"Loading...");
		mProgressDialog.setCancelable(true);
		mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {									
			@Override
			public void onCancel(DialogInterface dialog) {
				if(clearOnCancel) {
					clearVideo();	
				}
			}
		});

		// Only the listeners are set on this worker thread; the URI itself is applied by
		// VideoViewInit, which is posted to the UI thread.
		Thread t = new Thread() {
			@Override
			public void run() {
				mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {									
					@Override
					public void onCompletion(MediaPlayer player) {
						// Treats a stop before the full duration as a failure and tries the next
						// source; a run to the end does nothing.
						if(!player.isPlaying() && player.getCurrentPosition() < player.getDuration()) {
							mHandler.sendEmptyMessage(1);
						}
					}
				});
				mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {									
					@Override
					public boolean onError(MediaPlayer mp, int what, int extra) {
						mp.stop();
						mp.reset();
						mHandler.sendEmptyMessage(1);
						// Returning true marks the error as handled, so VideoView shows no error
						// dialog of its own and does not call the completion listener.
						return true;
					}
				});
				mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {													
					@Override
					public void onPrepared(MediaPlayer mp) {
						mp.start();
						mHandler.sendEmptyMessage(0);
					}
				});
				try{
					mVideoViewInit = new VideoViewInit(mMediaController, 
							mVideoView, 
							Uri.parse(mVideoSources.get(mNext)));

					Activity activity = (Activity)(mVideoView.getContext());
					activity.runOnUiThread(mVideoViewInit);	
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		t.start();
	}

	/**
	 * Runnable posted to the UI thread that applies the URI and controller to the view only when
	 * all three references are non-null.
	 */
	class VideoViewInit implements Runnable {
		
		VideoView videoView;
		Uri videouri;
		MediaController mediaController;
		
		public VideoViewInit(MediaController m, VideoView v, Uri u) {
			mediaController = m;
			videouri = u;
			videoView = v;
		}
		
		@Override
		public void run() {
			if (videoView != null) {
				if(videouri != null) {
					if(mediaController != null) {
						videoView.setVideoURI(videouri);
						videoView.setMediaController(mediaController);
					}
				}
			}
		}
		
		/**
		 * Stops playback if it is running and drops all three references, so a later run() does
		 * nothing.
		 */
		public void resetVideo() {
			if(videoView != null) {
				if(videoView.isPlaying()) {
					videoView.stopPlayback();
				}
			}
			videoView = null;
			videouri = null;
			mediaController = null;
		}
	};

	public VideoView getVideo() {
		return mVideoView;
	}

	public View getVideoLayout() {
		return mParentView;
	}

	private void playNextUrl() {

		// With three sources, errors move mNext from 0 to 1 to 2. At 2 the test 2 < 2 fails, so a
		// toast is shown and the video area is hidden.
		if(mNext < mVideoSources.size() - 1) {
			mNext++;
			initializeVideo();
		}
		else {
			Toast.makeText(mContext, "Sorry! No Video :(", Toast.LENGTH_SHORT).show();
			mParentView.setVisibility(View.GONE);
		}

	}

	public void clearVideo() {
		try{
			if(mVideoView != null) {

				if(mVideoView.isPlaying()) {
					mVideoView.stopPlayback();
				}				
			}
			// Static state is nulled so later calls and other instances see no video.
			mVideoView = null;

			if(mParentView != null) {
				((ViewGroup)mParentView).removeAllViews();		
			}
			mParentView = null;
			mVideoSources = null;

			if(mVideoViewInit != null) {
				mVideoViewInit.resetVideo();
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

}
