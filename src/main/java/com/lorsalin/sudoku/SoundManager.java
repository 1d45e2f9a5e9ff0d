/*
 * Plays the game's audio from the APK's "sounds" asset folder. Short effects go through a
 * SoundPool that loads every file in that folder once. Music is streamed through one reused
 * MediaPlayer. init must run after MyActivity has set its instance, because loading reads assets
 * through it. All play and stop requests are posted to the UI thread, and the activity's pause and
 * resume calls pause music and restart it later.
 */
package com.lorsalin.sudoku;

import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import java.io.FileDescriptor;
import java.io.IOException;
import java.util.TreeMap;

public class SoundManager {
	private static final int SOUND_POOL_MAX_STREAMS = 10;
	/**
	 * Pairs a loaded pool sample with the stream last started from it; a streamID of 0 marks that
	 * no stream is tracked.
	 */
	private static class SoundInfo {
		int soundID;
		int streamID;
		SoundInfo(int id) {
			soundID = id;
			streamID = 0;
		}

	}
	/**
	 * Keyed by the plain asset file name, without the "sounds/" prefix, which is also the name
	 * playSound and stopSound expect.
	 */
	static TreeMap<String, SoundInfo> soundsMap = new TreeMap<String, SoundInfo>();
	static SoundPool soundPool = null;
	static MediaPlayer mediaPlayer = null;
	/**
	 * Set only when music was actually playing at pause, so music stopped on purpose is not
	 * restarted on resume.
	 */
	static boolean needResumeMediaPlayer = false;

	public static void init() {
		FirebaseProxy.logMessage("SoundManager.init()");
		createSoundPool();

		mediaPlayer = new MediaPlayer();
		mediaPlayer.setLooping(false);
		// On API 21 and later, music is tagged as media/music. Older devices keep MediaPlayer's
		// default stream.
		if (android.os.Build.VERSION.SDK_INT >= 21) {
			AudioAttributes audioAttributes = new AudioAttributes.Builder()
					.setUsage(AudioAttributes.USAGE_MEDIA)
					.setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
					.setLegacyStreamType(AudioManager.STREAM_MUSIC)
					.build();
			mediaPlayer.setAudioAttributes(audioAttributes);
		}
	}

	public static void onPause() {
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
			needResumeMediaPlayer = true;
		}
	}

	public static void onResume() {
		if (mediaPlayer != null && needResumeMediaPlayer) {
			needResumeMediaPlayer = false;
			mediaPlayer.start();
		}
	}

	/**
	 * Builds the pool for API 21+ or through the older constructor, then loads every asset in
	 * "sounds". A file that fails to open is logged and skipped; a failed folder listing leaves
	 * the map empty.
	 */
	public static void createSoundPool() {
		FirebaseProxy.logMessage("SoundManager.createSoundPool()");

		if (android.os.Build.VERSION.SDK_INT >= 21) {
			AudioAttributes audioAttributes = new AudioAttributes.Builder()
					.setUsage(AudioAttributes.USAGE_MEDIA)
					.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
					.setLegacyStreamType(AudioManager.STREAM_MUSIC)
					.build();
			SoundPool.Builder soundPoolBuilder = new SoundPool.Builder();
			soundPoolBuilder.setMaxStreams(SOUND_POOL_MAX_STREAMS);
			soundPoolBuilder.setAudioAttributes(audioAttributes);
			soundPool = soundPoolBuilder.build();
		} else {
			soundPool = new SoundPool(SOUND_POOL_MAX_STREAMS, android.media.AudioManager.STREAM_MUSIC, 0);
		}
		try {
			String[] listFiles = MyActivity.getInstance().getAssets().list("sounds");

			if(listFiles != null && listFiles.length > 0) {
				for(String file : listFiles) {
					try {
						AssetFileDescriptor afd = MyActivity.getInstance().getAssets().openFd("sounds/" + file);
						// load returns an ID right away with priority 1, and that ID is kept for
						// later play calls.
						int soundID = soundPool.load(afd, 1);
						afd.close();
						soundsMap.put(file, new SoundInfo(soundID));
					} catch (java.io.IOException ex) {
						FirebaseProxy.logMessage("SoundManager.createSoundPool error loading file: " + file);
					}
				}
			}
		} catch (java.io.IOException ex) {
			FirebaseProxy.logException(ex);
		}
	}

	public static void playMusic(final String name, final boolean loop) {
		FirebaseProxy.logMessage("SoundManager.playMusic: '"+ name + "' loop: " + loop);

		MyActivity.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					// reset returns the player to idle from any state, so a new source can be set
					// even while a track plays.
					mediaPlayer.reset();

					AssetFileDescriptor afd = MyActivity.getInstance().getAssets().openFd("sounds/" + name);
					FileDescriptor fd = afd.getFileDescriptor();

					mediaPlayer.setDataSource(fd, afd.getStartOffset(), afd.getLength());
					// prepare is synchronous, and the descriptor is closed only after it succeeds.
					mediaPlayer.prepare();
					afd.close();
					mediaPlayer.setLooping(loop);
					mediaPlayer.start();
				} catch (IOException ex) {
					FirebaseProxy.logMessage("SoundManager.playMusic: IOException = " + ex.getMessage());
					FirebaseProxy.logException(ex);
				}
			}
		});
	}

	public static void stopMusic() {
		FirebaseProxy.logMessage("SoundManager.stopMusic");
		MyActivity.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mediaPlayer.stop();
			}
		});
	}

	public static void playSound(final String name, final boolean loop) {
		MyActivity.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				SoundInfo soundInfo = soundsMap.get(name);
				if (soundInfo != null) {
					// A loop count of -1 repeats until stopped. Playing the same name again
					// replaces the stored stream ID, so stopSound stops only the newest stream.
					soundInfo.streamID = soundPool.play(soundInfo.soundID, 1.0f, 1.0f, 0, loop ? -1 : 0, 1.0f);
				} else {
					FirebaseProxy.logMessage("SoundManager.playSound: sound '" + name + "' not found");
				}
			}
		});
	}

	public static void stopSound(final String name) {
		MyActivity.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				SoundInfo soundInfo = soundsMap.get(name);
				if (soundInfo != null) {
					// The ID is set back to 0 after stopping, so a second stop only logs that the
					// sound isn't playing.
					if (soundInfo.streamID != 0) {
						soundPool.stop(soundInfo.streamID);
						soundInfo.streamID = 0;
					} else {
						FirebaseProxy.logMessage("SoundManager.stopSound: sound '" + name + "' isn't playing");
					}
				} else {
					FirebaseProxy.logMessage("SoundManager.stopSound: sound '" + name + "' not found");
				}
			}
		});

	}
}
