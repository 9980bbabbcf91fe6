/*
 * Plays music, ambient loops, sound effects and voice on four channels, each with its own
 * MediaPlayer; the sound's volume and the settings volume are multiplied together. Play keeps a
 * looping channel that is already playing the same name. Otherwise it stops the channel and opens
 * the sound from game.oge in the assets or on disk, or from a loose file. Update must run once per
 * frame to drive fades from BgmFade and BgsFade, and AudioStop and AudioStart pause and resume
 * around the screen lifecycle. State changes go through methods synchronized on the class, and
 * that includes the completion callback.
 */
package main.rbrs;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;

import main.box.data.DFileData;
import main.box.data.DRemberValue;
import meltera.rt.XVal;

/** 声音：BGM、BGS、SE、语音各一个MediaPlayer，声音从资源包中播放 */
public class OAudio {
	/**
	 * Channel indexes into the parallel arrays below.
	 */
	private static final int BGM = 0, BGS = 1, SE = 2, VOICE = 3;
	private static final MediaPlayer[] players = new MediaPlayer[4];
	private static final String[] names = new String[4];
	private static final int[] volumes = new int[4];// 声音自己的音量 0..100
	private static final int[] gameVolumes = { 100, 100, 100, 100 };// 设置中的音量 0..100
	/**
	 * fadeMax keeps the starting frame count so Apply can scale the volume by fadeLeft/fadeMax.
	 */
	private static final int[] fadeMax = new int[4];
	private static final int[] fadeLeft = new int[4];// 淡出剩下的帧数
	private static final boolean[] paused = new boolean[4];

	public static void StartBGM(String name, int volume) {
		Play(BGM, name, volume, true);
	}

	public static void StartBGS(String name, int volume) {
		Play(BGS, name, volume, true);
	}

	public static void PalyerSE(String name, int volume) {
		Play(SE, name, volume, false);
	}

	public static void PalyerVoice(String name, int volume) {
		Play(VOICE, name, volume, false);
	}

	/** 在frames帧（Update的次数）内淡出后停止 */
	public static void BgmFade(int frames) {
		Fade(BGM, frames);
	}

	public static void BgsFade(int frames) {
		Fade(BGS, frames);
	}

	public static void StopBGM() {
		Stop(BGM);
	}

	public static void StopBGS() {
		Stop(BGS);
	}

	public static void StopSE() {
		Stop(SE);
	}

	public static void StopVoice() {
		Stop(VOICE);
	}

	public static void SetBgmVolumeGame(int volume) {
		SetGameVolume(BGM, volume);
	}

	public static void SetBGSVolumeGame(int volume) {
		SetGameVolume(BGS, volume);
	}

	public static void SetSeVolumeGame(int volume) {
		SetGameVolume(SE, volume);
	}

	public static void SetVoiceVolumeGame(int volume) {
		SetGameVolume(VOICE, volume);
	}

	/** 每帧一次：淡出 */
	public static synchronized void Update() {
		for (int i = 0; i < 4; i++) {
			// BgmFade(4) plays the next three frames at 3/4, 2/4 and 1/4 volume and stops the
			// channel on the fourth.
			if (fadeLeft[i] > 0 && players[i] != null) {
				fadeLeft[i]--;
				if (fadeLeft[i] == 0) {
					Stop(i);
				} else {
					Apply(i);
				}
			}
		}
	}

	/** 界面暂停时暂停所有声音 */
	public static synchronized void AudioStop() {
		for (int i = 0; i < 4; i++) {
			if (players[i] != null && players[i].isPlaying()) {
				players[i].pause();
				paused[i] = true;
			}
		}
	}

	/** 界面恢复时继续播放 */
	public static synchronized void AudioStart() {
		for (int i = 0; i < 4; i++) {
			// Only channels paused by AudioStop are resumed; the paused flags are cleared on every
			// channel.
			if (paused[i] && players[i] != null) {
				players[i].start();
			}
			paused[i] = false;
		}
	}

	private static synchronized void Play(int ch, String name, int volume, boolean loop) {
		volume = Math.max(0, Math.min(100, volume));
		// A looping sound already playing under the same name only gets its new volume, so it does
		// not restart. A channel that is fading is restarted instead.
		if (loop && players[ch] != null && fadeLeft[ch] == 0 && name != null && name.equals(names[ch])) {
			volumes[ch] = volume;// 同一首正在播放，不重新开始
			Apply(ch);
			return;
		}
		Stop(ch);
		// An empty name, or one ending in a slash as when a folder prefix meets an empty file
		// name, leaves the channel stopped.
		if (name == null || name.length() == 0 || name.endsWith("/")) {
			return;
		}
		final MediaPlayer mp = Open(name);
		if (mp == null) {
			return;
		}
		players[ch] = mp;
		names[ch] = name;
		volumes[ch] = volume;
		mp.setLooping(loop);
		if (!loop) {
			final int c = ch;
			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer p) {
					synchronized (OAudio.class) {
						// The check keeps a callback from a replaced player from stopping the
						// channel's new player.
						if (players[c] == p) {
							Stop(c);
						}
					}
				}
			});
		}
		Apply(ch);
		mp.start();
	}

	private static synchronized void Fade(int ch, int frames) {
		if (players[ch] == null) {
			return;
		}
		// Zero or negative frames stop the channel at once.
		if (frames <= 0) {
			Stop(ch);
			return;
		}
		fadeMax[ch] = frames;
		fadeLeft[ch] = frames;
	}

	private static synchronized void Stop(int ch) {
		MediaPlayer mp = players[ch];
		// State is cleared before stop, and a failing stop is caught, so release still runs and
		// the channel is left empty.
		players[ch] = null;
		names[ch] = null;
		fadeLeft[ch] = 0;
		paused[ch] = false;
		if (mp != null) {
			try {
				mp.stop();
			} catch (Exception e) {
				e.printStackTrace();
			}
			mp.release();
		}
	}

	private static synchronized void SetGameVolume(int ch, int volume) {
		gameVolumes[ch] = Math.max(0, Math.min(100, volume));
		Apply(ch);
	}

	private static void Apply(int ch) {
		if (players[ch] == null) {
			return;
		}
		// Both volumes are percentages and are multiplied: sound 80 with setting 50 gives 0.4, and
		// 0.2 halfway through a fade.
		float v = volumes[ch] / 100f * gameVolumes[ch] / 100f;
		if (fadeLeft[ch] > 0) {
			v = v * fadeLeft[ch] / fadeMax[ch];
		}
		players[ch].setVolume(v, v);
	}

	/** 资源包中的声音：game.oge的文件描述符加上文件的位置和长度；旧的散文件为GamePath+name+"0" */
	private static MediaPlayer Open(String name) {
		DFileData d = OStreamToRes.Find(name);
		MediaPlayer mp = new MediaPlayer();
		Closeable file = null;
		try {
			if (d != null && DRemberValue.sourceFromAssets) {
				AssetFileDescriptor afd = XVal.context.getAssets().openFd("game/game.oge");
				file = afd;
				// The asset descriptor covers a region of the APK, so the asset's start offset is
				// added to the entry's position.
				mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset() + d.startPos, d.fileSize);
			} else if (d != null) {
				FileInputStream in = new FileInputStream(XGameValue.GamePath + "game.oge");
				file = in;
				mp.setDataSource(in.getFD(), d.startPos, d.fileSize);
			} else {
				// Without an index entry, the loose file is GamePath + name + "0"; if it is
				// missing, the player is released and null returned.
				File f = new File(XGameValue.GamePath + name + "0");
				if (!f.exists()) {
					mp.release();
					return null;
				}
				mp.setDataSource(f.getPath());
			}
			mp.prepare();
			return mp;
		} catch (Exception e) {
			e.printStackTrace();
			mp.release();
			return null;
		} finally {
			try {
				if (file != null) {
					file.close();// MediaPlayer已复制了文件描述符
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
