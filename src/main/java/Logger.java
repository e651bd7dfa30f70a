/*
 * Keeps at most one MIDI player; each play closes the previous one before loading the named
 * resource.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Plays the named sounds, "/" + name + ".mid", one at a time. SoundMenu passes names on only while
 * the sound is on.
 */
public class Logger
{
	private static Player player;

	public static void play(String name)
	{
		stop();
		try {
			player = Manager.createPlayer(Logger.class.getResourceAsStream("/" + name + ".mid"), "audio/midi");
			player.start();
		} catch (Exception e) {
			System.out.println("sound " + name);
			e.printStackTrace();
		}
	}

	public static void stop()
	{
		if (player != null) {
			try {
				player.stop();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The close and the null run even when stop threw, so the next play starts with no
			// player.
			player.close();
			player = null;
		}
	}
}
