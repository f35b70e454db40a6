/*
 * Plays short sound samples from two SoundPools behind a single static instance. Button and slide
 * sounds go to a ring-stream pool with at most 14 streams, and game sounds go to a music-stream
 * pool with at most 15. initSounds must first be given a Context. It creates both pools and both
 * maps and then loads every sample, keyed by the public index constants. playSound records the
 * stream ID that each play returns, so that stopSound and repeatSound can reach that stream later.
 * cleanup releases the pools and drops the instance, and getInstance then nulls the static fields
 * so that the next initSounds builds everything again.
 */
package com.draronix.android.Marcher.Util;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.draronix.android.Marcher.R;

import java.util.Hashtable;

/**
 * @see SoundPool
 * 
 * @class SoundManager
 * 
 */
public class SoundManager {

	/**
	 * @methodtype Singleton Constructor
	 */
	private SoundManager() {
	}

	/**
	 * @methodtype Singleton accessor
	 */
	public static synchronized SoundManager getInstance() {
		// The fields are static and outlive the instance, so after cleanup they are nulled here to
		// make the next initSounds reload. mContext and mStreamMap are left as they were.
		if (_instance == null) {
			_instance = new SoundManager();
			mSoundPool = null;
			mSoundPoolGameAudio = null;
			mSoundPoolMap = null;
			mAudioManager = null;
		}
		return _instance;
	}

	/**
	 * @methodtype Init
	 */
	public void initSounds(Context theContext) {
		mContext = theContext;

		// Any missing pool, map or AudioManager causes everything to be rebuilt and reloaded, not
		// just the missing part.
		if (mSoundPool == null || mSoundPoolGameAudio == null
				|| mSoundPoolMap == null || mAudioManager == null) {
			mSoundPool = new SoundPool(14, AudioManager.STREAM_RING, 0);
			mSoundPoolGameAudio = new SoundPool(15, AudioManager.STREAM_MUSIC,
					0);
			mSoundPoolMap = new Hashtable<Integer, Integer>();
			mStreamMap = new Hashtable<Integer, Integer>();
			mAudioManager = (AudioManager) mContext
					.getSystemService(Context.AUDIO_SERVICE);
			// loadSounds reads the instance field staticMusicRes, so it needs an object to run on.
			_instance.loadSounds();
		}
	}

	/**
	 * @methodtype Init
	 * @post The Integer pointing to the sound in the pool is stored in the
	 *       soundMap.
	 */
	public void addSound(int Index, int SoundID) {
		// The sample goes into the ring-stream pool. The play, stop and loop methods use that pool
		// only for BTN_CLICK and the three slide and flicker indexes.
		mSoundPoolMap.put(Index, mSoundPool.load(mContext, SoundID, 1));
	}

	/**
	 * @methodtype Init
	 */
	public void loadSounds() {
		// SoundPool.load returns a sample ID at once and decodes in the background, so a sample
		// played right after loading may not yet sound.
		mSoundPoolMap.put(TERMINATOR_SLIDE_OPEN, mSoundPool.load(mContext,
				R.raw.slide_open, 1));
		mSoundPoolMap.put(TERMINATOR_SLIDE_CLOSED, mSoundPool.load(mContext,
				R.raw.slide_closed, 1));
		mSoundPoolMap.put(TERMINATOR_TITLE_FLICKER, mSoundPool.load(mContext,
				R.raw.title_flicker, 1));

		mSoundPoolMap.put(BTN_CLICK, mSoundPool
				.load(mContext, R.raw.click, 1));


		mSoundPoolMap.put(TERMINATOR_CHECKPOINT, mSoundPoolGameAudio.load(
				mContext, R.raw.checkpoint, 1));
		mSoundPoolMap.put(TERMINATOR_COUNTDOWN, mSoundPoolGameAudio.load(
				mContext, R.raw.countdown, 1));
		mSoundPoolMap.put(TERMINATOR_DECRYPTING, mSoundPoolGameAudio.load(
				mContext, R.raw.decrypting, 1));
		mSoundPoolMap.put(TERMINATOR_ENEMY_WARNING_1, mSoundPoolGameAudio.load(
				mContext, R.raw.enemy_warning_1, 1));
		mSoundPoolMap.put(TERMINATOR_FAIL, mSoundPoolGameAudio.load(mContext,
				R.raw.fail, 1));
		mSoundPoolMap.put(TERMINATOR_SUCCESS, mSoundPoolGameAudio.load(mContext,
				R.raw.success, 1));
		mSoundPoolMap.put(TERMINATOR_HAVEYOUBEENLOCATED, mSoundPoolGameAudio.load(
				mContext, R.raw.located, 1));
		mSoundPoolMap.put(TERMINATOR_STEALTH_START, mSoundPoolGameAudio.load(
				mContext, R.raw.stealth_start, 1));
		mSoundPoolMap.put(TERMINATOR_STEALTH_END, mSoundPoolGameAudio.load(
				mContext, R.raw.stealth_end, 1));
		// The static samples take consecutive indexes: i = 0 maps to 0x183, and i = 17 maps to
		// 0x194, which is the last of the 18 resources.
		for (int i = 0; i < staticMusicRes.length; i++) {
			mSoundPoolMap.put(TERMINATOR_STATIC + i, mSoundPoolGameAudio.load(
					mContext, staticMusicRes[i], 1));
		}
	}

	/**
	 * Plays the sound registered under the given index.
	 */
	public void playSound(int index) {
		// This reloads the samples only if cleanup or a fresh instance has nulled the pools, using
		// the Context saved by the last initSounds.
		_instance.initSounds(mContext);
		
		// The pool is chosen by index, and the same test is repeated in stopSound and repeatSound,
		// so the three methods must stay in step.
		if (index == BTN_CLICK || index == TERMINATOR_SLIDE_CLOSED
				|| index == TERMINATOR_SLIDE_OPEN || index == TERMINATOR_TITLE_FLICKER) {
			// The stream's current volume is divided by its maximum, and the result is used for
			// both the left and right channels.
			streamVolume = mAudioManager
					.getStreamVolume(AudioManager.STREAM_RING);
			streamVolume = streamVolume
					/ mAudioManager
							.getStreamMaxVolume(AudioManager.STREAM_RING);
			// The sound plays at priority 1, with no loop, at normal speed. Each new play of an
			// index overwrites its stored stream ID, so only the latest stream can be stopped or
			// looped.
			if (mSoundPool != null && mSoundPoolMap != null)
				mStreamMap.put(index, mSoundPool.play(mSoundPoolMap.get(index), streamVolume,
						streamVolume, 1, 0, 1f));
		} else {
			streamVolume = mAudioManager
					.getStreamVolume(AudioManager.STREAM_MUSIC);
			streamVolume = streamVolume
					/ mAudioManager
							.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			if (mSoundPoolGameAudio != null && mSoundPoolMap != null)
				mStreamMap.put(index, mSoundPoolGameAudio.play(mSoundPoolMap.get(index),
						streamVolume, streamVolume, 1, 0, 1f));
		}

	}
	
	/**
	 * Stops the sound registered under the given index.
	 */
	public void stopSound(int index) {
		// SoundPool.stop and setLoop take the stream ID that play returned; 0 is no stream.
		int streamId = mStreamMap.containsKey(index) ? mStreamMap.get(index) : 0;
		if (index == BTN_CLICK || index == TERMINATOR_SLIDE_CLOSED
				|| index == TERMINATOR_SLIDE_OPEN || index == TERMINATOR_TITLE_FLICKER) {
			mSoundPool.stop(streamId);
		} else {
			mSoundPoolGameAudio.stop(streamId);
		}
	}
	
	/**
	 * Sets the loop count of the sound registered under the given index.
	 */
	public void repeatSound(int index, int number) {
		// In SoundPool.setLoop, -1 loops forever, 0 plays once, and n repeats the sound n more
		// times.
		int streamId = mStreamMap.containsKey(index) ? mStreamMap.get(index) : 0;
		if (index == BTN_CLICK || index == TERMINATOR_SLIDE_CLOSED
				|| index == TERMINATOR_SLIDE_OPEN || index == TERMINATOR_TITLE_FLICKER) {
			mSoundPool.setLoop(streamId, number);
		} else {
			mSoundPoolGameAudio.setLoop(streamId, number);
		}
	}
	
	/**
	 * Releases the sound pools and drops the singleton instance.
	 */
	public void cleanup() {
		// The pools are released and set to null, and the sample map is cleared but kept. A later
		// initSounds therefore rebuilds everything, because the pools are null.
		if (mSoundPool != null)
			mSoundPool.release();
		mSoundPool = null;
		if (mSoundPoolGameAudio != null)
			mSoundPoolGameAudio.release();
		mSoundPoolGameAudio = null;
		if (mSoundPoolMap != null)
			mSoundPoolMap.clear();
		if (mAudioManager != null)
			mAudioManager.unloadSoundEffects();
		_instance = null;
	}

	/* ********************************************************************** */

	// Singleton instance
	private static SoundManager _instance;
	private static SoundPool mSoundPool;
	private static SoundPool mSoundPoolGameAudio;
	private static AudioManager mAudioManager;
	private static Context mContext;
	private static Hashtable<Integer, Integer> mSoundPoolMap;
	/** The stream that each index last played in. */
	private static Hashtable<Integer, Integer> mStreamMap;
	/**
	 * Holds the volume worked out for the current playSound call, and is overwritten on every
	 * call.
	 */
	private float streamVolume;

	/**
	 * These are keys into the sample and stream maps, not resource IDs. The values must not fall
	 * in 0x183..0x194, which the static samples use.
	 */
	public final static int BTN_CLICK = 0x182;
	public final static int TERMINATOR_SLIDE_CLOSED = 0x80;
	public final static int TERMINATOR_SLIDE_OPEN = 0x81;
	public final static int TERMINATOR_TITLE_FLICKER = 0x82;
	public final static int TERMINATOR_CHECKPOINT = 0x83;
	public final static int TERMINATOR_COUNTDOWN = 0x84;
	public final static int TERMINATOR_DECRYPTING = 0x85;
	public final static int TERMINATOR_ENEMY_WARNING_1 = 0x86;
	public final static int TERMINATOR_FAIL = 0x87;
	public final static int TERMINATOR_SUCCESS = 0x88;
	public final static int TERMINATOR_HAVEYOUBEENLOCATED = 0x89;
	public final static int TERMINATOR_STEALTH_START = 0x180;
	public final static int TERMINATOR_STEALTH_END = 0x181;
	public final static int TERMINATOR_STATIC = 0x183;
	/**
	 * The order of this array fixes each sample's index, which is TERMINATOR_STATIC plus its
	 * position.
	 */
	private int[] staticMusicRes = {R.raw.static_1,
			                                      R.raw.static_2,
			                                      R.raw.static_3,
												   R.raw.static_4,
												   R.raw.static_5,
												   R.raw.static_6,
												   R.raw.static_7,
												   R.raw.static_8,
												   R.raw.static_9,
												   R.raw.static_10,
												   R.raw.static_11,
												   R.raw.static_12,
												   R.raw.static_13,
												   R.raw.static_14,
												   R.raw.static_15,
												   R.raw.static_16,
												   R.raw.static_17,
												   R.raw.static_18};
}
