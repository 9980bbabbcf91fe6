/*
 * Plays an asset sound on a new MediaPlayer for each call, and that player releases itself when
 * playback completes; any failure is ignored silently.
 */
package meltera.rt;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

/** a short sound from the assets (a button's click / move sound) */
public class XSound {
	private final String asset;

	public XSound(String assetPath) {
		asset = assetPath;
	}

	public void play() {
		try {
			AssetFileDescriptor fd = XVal.context.getAssets().openFd(asset);
			final MediaPlayer mp = new MediaPlayer();
			mp.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
			// The descriptor can be closed once setDataSource has taken its descriptor, offset and
			// length.
			fd.close();
			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer m) {
					m.release();
				}
			});
			mp.prepare();
			mp.start();
		} catch (Exception e) {
		}
	}
}
