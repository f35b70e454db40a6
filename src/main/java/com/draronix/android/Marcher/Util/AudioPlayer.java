/*
 * Plays one music clip per instance, chosen by an option code when it is constructed. The
 * constructor makes a plain MediaPlayer on the music stream. For five known codes it releases that
 * player and swaps in one prepared from a raw resource, and the static code picks one of eighteen
 * clips at random. Other codes keep the bare player, and after releaseAudio has run, the
 * null-guarded calls do nothing.
 */
package com.draronix.android.Marcher.Util;

import android.app.Activity;
import android.app.Application;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.draronix.android.Marcher.R;

import java.util.Random;

public class AudioPlayer extends Application {
	private MediaPlayer mediaPlayer = null;
	private Activity context = null;
	private int musicOption = 0;
	
	/**
	 * Candidates for the static option; the draw uses the array length, so adding or removing
	 * entries changes the random range with no other edits.
	 */
	private int[] staticMusicRes = {
			R.raw.static_1,R.raw.static_2,R.raw.static_3,R.raw.static_4,R.raw.static_5,
			R.raw.static_6,R.raw.static_7,R.raw.static_8,R.raw.static_9,R.raw.static_10,
			R.raw.static_11,R.raw.static_12,R.raw.static_13,R.raw.static_14,R.raw.static_15,
			R.raw.static_16,R.raw.static_17,R.raw.static_18
	};
	
	public AudioPlayer(Activity context, int option) {
		this.context = context;
		this.musicOption = option;
		
		mediaPlayer = new MediaPlayer();
	    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		
		switch (musicOption) {
		case Constant.AUDIO_BACKGROUND_MUSIC:
			// MediaPlayer.create replaces the player built above, which is released, and returns null
			// if the resource cannot be prepared, which is why every method checks for null.
			mediaPlayer.release();
			mediaPlayer = MediaPlayer.create(context, R.raw.music_normal);
			break;
			
		case Constant.AUDIO_STATIC_MUSIC:
			// nextInt(18) returns 0 through 17, so every clip is equally likely and the index
			// stays in bounds.
			int randIndex = new Random().nextInt(staticMusicRes.length);
			mediaPlayer.release();
			mediaPlayer = MediaPlayer.create(context, staticMusicRes[randIndex]);
			break;
			
		case Constant.AUDIO_WARNING_MUSIC:
			mediaPlayer.release();
			mediaPlayer = MediaPlayer.create(context, R.raw.music_warning);
			break;
			
		case Constant.AUDIO_DANGER_MUSIC:
			mediaPlayer.release();
			mediaPlayer = MediaPlayer.create(context, R.raw.music_danger);
			break;
			
		case Constant.AUDIO_INTRO_AND_STEALTH_MUSIC:
			mediaPlayer.release();
			mediaPlayer = MediaPlayer.create(context, R.raw.music_intro_stealth);
			break;

		default:
			break;
		}
	}

	public void setRepeatAudio(Boolean isRepeat) {
		if (mediaPlayer != null)
			mediaPlayer.setLooping(isRepeat);
	}
	
	public void setVolume(float vol) {
		if (mediaPlayer != null)
			mediaPlayer.setVolume(vol, vol);
	}
	
	public void startAudio() {
		if (mediaPlayer != null)
			mediaPlayer.start();
	}
	
	public void pauseAudio() {
		// Pause and stop act only on a playing player, so calling them on an idle or finished one
		// does nothing.
		if (mediaPlayer != null && mediaPlayer.isPlaying())
			mediaPlayer.pause();
	}
	
	public void stopAudio() {
		if (mediaPlayer != null && mediaPlayer.isPlaying())
			mediaPlayer.stop();
	}
	
	public void releaseAudio() {
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) mediaPlayer.stop();
			mediaPlayer.release();
		}
		// Nulling the field after release means a second releaseAudio call, or a later start,
		// pause or volume call, is skipped instead of reaching a released player.
		mediaPlayer = null;
	}
	
	public Boolean isPlaying() {
		return mediaPlayer.isPlaying();
	}
	
	public int getDuration() {
		return mediaPlayer.getDuration();
	}
}
