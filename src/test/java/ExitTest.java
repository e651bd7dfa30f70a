/*
 * Checks that confirming the main menu's last item ends the game thread and leaves the emulator
 * with another current MIDlet.
 */
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ExitTest
{
	@Test
	public void job06ExitEndsTheMidlet() throws Exception
	{
		Play.menu();
		Play.press(-1);
		Play.press(-5);
		// Polls for up to one second for the loop to end.
		for (int i = 0; i < 100 && Play.canvas.gameThread != null; i++)
			Thread.sleep(10);
		assertNull(Play.canvas.gameThread);
		assertTrue(org.microemu.MIDletBridge.getCurrentMIDlet() != Play.midlet);
	}
}
