/*
 * Shares one emulator, MIDlet and canvas across all test classes through static fields; every
 * helper reads the game's private state by reflection and drives the game with key events on the
 * canvas.
 */
import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: starts GameMIDlet once a JVM in MicroEmulator's headless mode (RMS in memory) and
 * plays it through the keys of its canvas.
 */
public class Play
{
	static GameMIDlet midlet;
	static GameCanvas canvas;

	/**
	 * Synchronized so that only the first caller boots the emulator; it then polls for up to five
	 * seconds for GameMIDlet to show its canvas.
	 */
	static synchronized GameCanvas start() throws Exception
	{
		if (canvas == null) {
			Headless.main(new String[] { "--appclassloader", "system", "GameMIDlet" });
			for (int i = 0; i < 500 && canvas == null; i++) {
				Thread.sleep(10);
				MIDlet m = MIDletBridge.getCurrentMIDlet();
				if (m instanceof GameMIDlet && Display.getDisplay(m).getCurrent() instanceof GameCanvas) {
					midlet = (GameMIDlet) m;
					canvas = (GameCanvas) Display.getDisplay(m).getCurrent();
				}
			}
		}
		return canvas;
	}

	static Object get(Object o, String name) throws Exception
	{
		// A Class argument reads a static field; otherwise the object's field is read, searching
		// up the superclasses until one declares the name.
		Class c = o instanceof Class ? (Class) o : o.getClass();
		while (true)
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o instanceof Class ? null : o);
			} catch (NoSuchFieldException e) {
				// A name that no class declares ends in a NullPointerException once getSuperclass
				// returns null.
				c = c.getSuperclass();
			}
	}

	static int state() throws Exception
	{
		return ((Integer) get(canvas, "gameState")).intValue();
	}

	static int score() throws Exception
	{
		return ((Integer) get(Effects.class, "score")).intValue();
	}

	static int sub() throws Exception
	{
		return ((Integer) get(canvas, "subState")).intValue();
	}

	static void press(int key) throws Exception
	{
		canvas.keyPressed(key);
		// Each key is held for 60 ms and then left for 60 ms before the call returns.
		Thread.sleep(60);
		canvas.keyReleased(key);
		Thread.sleep(60);
	}

	/** Waits up to ms for gameState (and subState, where sub >= 0); true once both match. */
	static boolean waitFor(int state, int sub, long ms) throws Exception
	{
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			if (state() == state && (sub < 0 || sub() == sub))
				return true;
			Thread.sleep(5);
		}
		return false;
	}

	/** From wherever the game is, the main menu with its first item chosen. */
	static void menu() throws Exception
	{
		start();
		// Up to five seconds covers the start-up screens on the first call; a game left anywhere
		// else is forced to state 3.
		waitFor(3, -1, 5000);
		if (state() != 3) {
			canvas.setGameState(3);
			waitFor(3, -1, 1000);
		}
		((ListMenu) get(canvas, "mainMenu")).selectedIndex = 0;
	}

	/** A new game from the main menu, up to live play. */
	static Game newGame() throws Exception
	{
		menu();
		// -5 on the first item opens state 15, and -6 from there starts play; it waits up to 15
		// seconds for subState 4.
		press(-5);
		waitFor(15, -1, 2000);
		press(-6);
		waitFor(5, 4, 15000);
		return canvas.game;
	}
}
