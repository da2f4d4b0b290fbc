import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.control.VolumeControl;

/**
 * The game's music: one looping MIDI player per track, read from /res/sound/<track>.mid. Track 0
 * is the menu music and track 1 the music in play. playing[track] says the track is switched on:
 * play sets it and stop(track, true) clears it, while stop(track, false) and pause only halt the
 * sound and keep it, so the track is started again when the game comes back (hideNotify, the
 * pause screen). A device without MIDI only prints its failures.
 */
public final class SoundManager {
	boolean[] playing = new boolean[2];
	private javax.microedition.media.Player[] players = new javax.microedition.media.Player[2];

	/**
	 * Creates the player of a track and makes it ready to start, looping for ever.
	 */
	void load(int track) {
		try {
			InputStream in = Runtime.getRuntime().getClass().getResourceAsStream(
					new StringBuffer().append("/res/sound/").append(track).append(".mid").toString());
			players[track] = Manager.createPlayer(in, "audio/midi");
			players[track].realize();
			players[track].prefetch();
			players[track].setLoopCount(-1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Switches the track on and starts it. The flag is set even if the device cannot play, so the
	 * track choice stays the same either way.
	 */
	void play(int track) {
		playing[track] = true;
		try {
			players[track].start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Halts the track. With off it is also switched off: the flag is cleared, the track goes back
	 * to its start and gives up its device until it is played again.
	 */
	void stop(int track, boolean off) {
		if (off) {
			playing[track] = false;
		}
		try {
			players[track].stop();
			if (off) {
				players[track].setMediaTime(0);
				players[track].deallocate();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Halts the track where it is and leaves it switched on.
	 */
	void pause(int track) {
		stop(track, false);
	}

	/**
	 * Sets the loudness of a track, 0 to 100.
	 */
	void setVolume(int track, int volume) {
		try {
			VolumeControl control = (VolumeControl) players[track].getControl("VolumeControl");
			control.setLevel(volume);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
