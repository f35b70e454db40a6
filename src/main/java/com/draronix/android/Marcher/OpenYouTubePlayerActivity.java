package com.draronix.android.Marcher;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.VideoView;

import com.draronix.android.Marcher.Util.Constant;

/**
 * Plays the clip named by the intent's data, ytv://<clip id>, full screen and
 * closes when the clip ends or fails.
 */
public class OpenYouTubePlayerActivity extends Activity {

	/**
	 * Created in onCreate and used as the whole content view.
	 */
	private VideoView videoView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		videoView = new VideoView(this);
		setContentView(videoView);

		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// Finishing here returns to the caller as soon as the clip ends.
				finish();
			}
		});
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				finish();
				// Returning true marks the error as handled, so VideoView shows no error dialog
				// and does not go on to call the completion listener.
				return true;
			}
		});

		String clipId = getIntent().getDataString().substring("ytv://".length());
		videoView.setVideoURI(Uri.parse(Constant.URL_YOUTUBE_SHARE_LINK + clipId));
		videoView.start();
	}
}
