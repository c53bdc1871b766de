/*
 * Plays sound resources through MMAPI Players cached in a Hashtable keyed by resource id, choosing
 * the content type from bits 24 to 28 of the id. Two cod7_j2me flags shape the behaviour:
 * recreatePlayers makes prefetchSound and stopSound close the cached player, and stopAllOnPlay
 * stops every cached player before a new one starts. currentPlayer remembers the last started
 * player so that volume changes reach it.
 */
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class SoundManager {
	public static boolean soundEnabled = true;
	public static boolean vibrationOn = true;
	private static Player currentPlayer = null;
	private static Hashtable players = null;
	public static int volume = 45;

	/**
	 * Id 0 means no sound. The resource is released through Strings.release once its player is
	 * built, and with recreatePlayers an existing entry is closed and replaced rather than reused.
	 */
	public static void prefetchSound(int id) {
		if (id == 0) {
			return;
		}
		if (players == null) {
			players = new Hashtable();
		}
		Integer key = new Integer(id);
		if (players.get(key) == null) {
			if (cod7_j2me.recreatePlayers) {
				closePlayer(id);
			}
			Player p = createPlayer(id);
			try {
				p.prefetch();
			} catch (Exception e) {
			}
			if (p != null) {
				players.put(key, p);
			}
			Strings.release(id);
		} else if (cod7_j2me.recreatePlayers) {
			closePlayer(id);
			Player p = createPlayer(id);
			try {
				p.prefetch();
			} catch (Exception e) {
			}
			if (p != null) {
				players.put(key, p);
			}
			Strings.release(id);
		}
	}

	/**
	 * An id whose type bits match none of the listed values falls back to audio/x-wav. This
	 * returns null when Manager.createPlayer throws and an unrealized player when realize throws,
	 * and in both cases the stream is closed.
	 */
	private static Player createPlayer(int id) {
		Player player = null;
		InputStream in = null;
		int type = id & 0x1F000000;
		String format;
		if (type == 184549376) {
			format = "audio/midi";
		} else if (type == 167772160) {
			format = "audio/mpeg";
		} else if (type == 301989888) {
			format = "audio/amr";
		} else if (type == 268435456) {
			format = "audio/adpcm";
		} else {
			format = "audio/x-wav";
		}
		try {
			player = Manager.createPlayer(in = Strings.openStream(id),
					format);
			player.realize();
			VolumeControl v;
			if ((v = (VolumeControl) player.getControl("VolumeControl")) != null) {
				v.setLevel(volume);
			}
		} catch (Exception e) {
			try {
				in.close(); // null when the resource did not open
			} catch (Exception x) {
			}
		}
		return player;
	}

	/**
	 * Earlier playback is stopped first, either every player or only this id's. With
	 * recreatePlayers, or before any table exists, prefetchSound builds the player; a player still
	 * missing is then created here without being cached.
	 */
	public static void playSound(int id, boolean loop) {
		if (!soundEnabled) {
			return;
		}
		if (id == 0) {
			return;
		}
		if (cod7_j2me.stopAllOnPlay) {
			stopAll();
		} else {
			stopSound(id);
		}
		Player p;
		if (cod7_j2me.recreatePlayers || players == null) {
			prefetchSound(id);
			Integer key = new Integer(id);
			p = (Player) players.get(key);
		} else {
			Integer key = new Integer(id);
			p = (Player) players.get(key);
		}
		if (p == null) {
			p = createPlayer(id);
		}
		currentPlayer = p;
		try {
			if (loop) {
				// A loop count of -1 repeats without end.
				p.setLoopCount(-1);
			} else {
				p.setLoopCount(1);
			}
			p.prefetch();
			p.start();
		} catch (Exception e) {
		}
	}

	/**
	 * Moves in steps of 10, clamped to 0 to 100, so from 45 five increases give 95 and a sixth
	 * gives 100. Only currentPlayer is updated here; other players take the level when they are
	 * created.
	 */
	public static void adjustVolume(boolean increase) {
		if (increase) {
			volume += 10;
			if (volume > 100) {
				volume = 100;
			}
		} else {
			volume -= 10;
			if (volume < 0) {
				volume = 0;
			}
		}
		try {
			Player p;
			if ((p = currentPlayer) != null) {
				VolumeControl v;
				if ((v = (VolumeControl) p.getControl("VolumeControl")) != null) {
					v.setLevel(volume);
				}
			}
		} catch (Exception e) {
		}
	}

	public static void stopAll() {
		if (players == null) {
			return;
		}
		Enumeration e = players.keys();
		while (e.hasMoreElements()) {
			int key = ((Integer) e.nextElement()).intValue();
			stopSound(key);
		}
	}

	private static void stopSound(int id) {
		Player player;
		if (players == null) {
			return;
		}
		Integer key = new Integer(id);
		// Only started or prefetched players are stopped. Without recreatePlayers the player is
		// deallocated and prefetched again, so it stays ready; otherwise it is closed and removed
		// from the table.
		if ((player = (Player) players.get(key)) != null
				&& (player.getState() == Player.STARTED
						|| player.getState() == Player.PREFETCHED)) {
			try {
				player.stop();
				if (!cod7_j2me.recreatePlayers) {
					player.deallocate();
					player.prefetch();
				}
			} catch (Exception e) {
			}
			if (currentPlayer == player) {
				currentPlayer = null;
			}
			if (cod7_j2me.recreatePlayers) {
				closePlayer(id);
			}
		}
	}

	public static synchronized void vibrate() {
		if (!vibrationOn) {
			return;
		}
		cod7_j2me.vibrate();
	}

	private static void closePlayer(int id) {
		if ((id == 0) || (players == null)) {
			return;
		}
		Integer key = new Integer(id);
		Player player;
		if ((player = (Player) players.remove(key)) != null) {
			player.close();
		}
	}
}
