/*
 * The tests run in name order on one shared emulator and one record store, so settings they
 * change, such as SoundMenu.muted[0], mapPath and cheatEnabled, are put back before they end. Each
 * starts from Play.menu or Play.newGame, drives the canvas with Play.press, and waits on gameState
 * and subState numbers through Play.waitFor.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * One test a job of the game, played through GameMIDlet's canvas in the headless emulator.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class JobsTest
{
	static ListMenu mainMenu() throws Exception
	{
		return (ListMenu) Play.get(Play.canvas, "mainMenu");
	}

	static Object sound() throws Exception
	{
		return Play.get(Logger.class, "player");
	}

	/** Waits for the plane to have flown in, with no item running. */
	static Game ready(Game game) throws Exception
	{
		// Polls for up to four seconds and returns the game whether or not it settled.
		for (int i = 0; i < 400 && (game.currentAction != 0 || game.phase != 0); i++)
			Thread.sleep(10);
		return game;
	}

	@Test
	public void job01StartShowsLogoCopyrightThenMenu() throws Exception
	{
		Play.start();
		String seen = "";
		for (int i = 0; i < 1000 && Play.state() != 3; i++) {
			// A state is added only when it differs from the last one, so the string records the
			// order of distinct single-digit states.
			if (!seen.endsWith("" + Play.state()))
				seen += Play.state();
			Thread.sleep(5);
		}
		assertEquals("01", seen);
		// After a return to state 0, the key '1' must still reach the menu.
		Play.canvas.setGameState(0);
		Thread.sleep(100);
		Play.press('1');
		assertTrue(Play.waitFor(3, -1, 2000));
	}

	@Test
	public void job02MainMenuCyclesAndOpens() throws Exception
	{
		Play.menu();
		// Five presses bring the selection back to 0, so the main menu has five items.
		for (int i = 0; i < 5; i++)
			Play.press(-2);
		assertEquals(0, mainMenu().selectedIndex);
		Play.press(-1);
		// From index 0, -1 wraps to the last item, whose id is 9.
		assertEquals(9, mainMenu().getSelectedId());
		Play.press('8');
		// From index 4, the keys '8', '8', '2', '8' end at 1 as asserted: '8' steps forward and
		// '2' steps back.
		Play.press('8');
		Play.press('2');
		Play.press('8');
		assertEquals(1, mainMenu().selectedIndex);
		Play.press('5');
		assertTrue(Play.waitFor(6, -1, 1000));
		Play.press(-7);
		assertTrue(Play.waitFor(3, -1, 1000));
	}

	@Test
	public void job03SettingsToggleSoundAndStoreIt() throws Exception
	{
		Play.menu();
		Play.press(-2);
		Play.press(-5);
		assertTrue(Play.waitFor(6, -1, 1000));
		// -4 turns the sound off, and the two -3 presses leave it off.
		Play.press(-4);
		assertEquals(1, SoundMenu.muted[0]);
		Play.press(-3);
		Play.press(-3);
		assertEquals(1, SoundMenu.muted[0]);
		Play.press(-6);
		assertTrue(Play.waitFor(3, -1, 1000));
		SoundMenu.muted[0] = 0;
		// The in-memory flag is cleared first, so reading back 1 shows the setting went to the
		// store.
		new ScoreBoard().load(GameConfig.recordStoreName);
		assertEquals(1, SoundMenu.muted[0]);
		// Put back so later tests play sound.
		SoundMenu.muted[0] = 0;
	}

	@Test
	public void job04HelpPagesAndGoesBack() throws Exception
	{
		Play.menu();
		mainMenu().selectedIndex = 3;
		Play.press(-5);
		assertTrue(Play.waitFor(8, -1, 1000));
		// Two -2 presses and one -1 leave the help list scrolled one line down.
		Play.press(-2);
		Play.press(-2);
		Play.press(-1);
		assertEquals(1, ScrollList.scrollWindowTop);
		Play.press(-5);
		assertTrue(Play.waitFor(3, -1, 1000));
	}

	@Test
	public void job05RankingShowsStoredRowsAndGoesBack() throws Exception
	{
		ScoreBoard stored = new ScoreBoard();
		stored.names[0] = "ABC";
		stored.scores[0] = 700;
		stored.save(GameConfig.recordStoreName);
		// The canvas's static ScoreBoard is loaded by hand so that it shows the row just saved.
		ScoreBoard shown = (ScoreBoard) Play.get(GameCanvas.class, "scorePanel");
		shown.load(GameConfig.recordStoreName);
		Play.menu();
		mainMenu().selectedIndex = 2;
		Play.press(-5);
		assertTrue(Play.waitFor(7, -1, 1000));
		assertEquals("ABC", shown.names[0]);
		assertEquals(700, shown.scores[0]);
		Play.press(-6);
		assertTrue(Play.waitFor(3, -1, 1000));
	}

	@Test
	public void job07NewGameGoesThroughTipsLoadingAndInto() throws Exception
	{
		Play.menu();
		Play.press(-5);
		assertTrue(Play.waitFor(15, -1, 1000));
		Play.press(-7);
		assertTrue(Play.waitFor(3, -1, 1000));
		Play.press('5');
		// '5' opens state 15 just as -5 did.
		assertTrue(Play.waitFor(15, -1, 1000));
		Play.press(-5);
		assertTrue(Play.waitFor(5, 2, 3000));
		// A new game passes from subState 2 to 4 with four lives and no score.
		assertTrue(Play.waitFor(5, 4, 5000));
		assertEquals(4, Effects.getCount(2));
		assertEquals(0, Play.score());
	}

	@Test
	public void job08HeldMoveSpeedsUpAndThePlaneFires() throws Exception
	{
		Game game = ready(Play.newGame());
		int x = game.x;
		// Held for 400 ms, the move turns into action 5; letting go returns it to 0.
		Play.canvas.keyPressed(-3);
		Thread.sleep(400);
		assertEquals(5, game.currentAction);
		assertTrue(game.x < x);
		Play.canvas.keyReleased(-3);
		Thread.sleep(100);
		assertEquals(0, game.currentAction);
		int shots = 0;
		// Projectiles parked at x -40 are unused; any other is a shot the plane fired.
		for (int i = 0; i < game.maxProjectiles; i++)
			if (game.projectiles[i].x != -40)
				shots++;
		assertTrue(shots > 0);
	}

	@Test
	public void job09EnemiesEnterAsTheMapSaysAndShotsScore() throws Exception
	{
		Play.newGame();
		// The cheat stays on until the first score, then goes off: one kill, worth 20 points.
		GameCanvas.cheatEnabled = true;
		for (int i = 0; i < 1000 && Play.score() == 0; i++)
			Thread.sleep(10);
		GameCanvas.cheatEnabled = false;
		assertEquals(20, Play.score());
		assertEquals(1, Effects.getCount(0));
		Boss first = Play.canvas.enemyPool[0];
		assertEquals(0, first.type);
		assertTrue(first.active || first.defeated);
	}

	@Test
	public void job10ItemsBeamThenShield() throws Exception
	{
		Game game = ready(Play.newGame());
		// '5' starts item phase 1, and the next item moves to the front of the bar.
		Play.press('5');
		assertEquals(1, game.phase);
		assertEquals(2, game.slots[0]);
		ready(game);
		Play.press(-5);
		assertEquals(2, game.phase);
		assertEquals(1, game.slots[0]);
		assertEquals(0, game.slots[2]);
	}

	@Test
	public void job11HitsCostLivesUntilGameOver() throws Exception
	{
		Game game = ready(Play.newGame());
		// One hit at weapon level 2 costs a life, drops the weapon to 0 and empties slots[2].
		game.setWeaponLevel(2);
		game.setGameOver(true);
		for (int i = 0; i < 300 && Effects.getCount(2) == 4; i++)
			Thread.sleep(10);
		assertEquals(3, Effects.getCount(2));
		assertEquals(0, game.weaponLevel);
		assertEquals(0, game.slots[2]);
		// The remaining three lives go one hit at a time, each waiting up to three seconds for the
		// count to fall.
		for (int lives = 3; lives > 0; lives--) {
			ready(game).setGameOver(true);
			for (int i = 0; i < 300 && Effects.getCount(2) == lives; i++)
				Thread.sleep(10);
		}
		assertTrue(Play.waitFor(5, 7, 1000));
		for (int i = 0; i < 1000 && Play.state() == 5; i++)
			Thread.sleep(10);
		// After game over the run ends in the menu or, when the score ranks, in name entry.
		assertTrue(Play.state() == 3 || Play.state() == 12);
	}

	@Test
	public void job12LevelClearThenLevelTwoThenCredits() throws Exception
	{
		Play.menu();
		java.lang.reflect.Field path = GameCanvas.class.getDeclaredField("mapPath");
		path.setAccessible(true);
		// mapPath is set to /t.txt for this run and restored in finally.
		path.set(Play.canvas, "/t.txt");
		try {
			Play.newGame();
			GameCanvas.cheatEnabled = true;
			assertTrue(Play.waitFor(5, 6, 30000));
			int before = Play.score();
			assertTrue(Play.waitFor(5, 5, 5000));
			assertTrue(Play.waitFor(5, 2, 5000));
			// The level end added the items left times 500, the itemBonus in Effects.
			assertEquals(before + Effects.getCount(1) * 500, Play.score());
			assertEquals(2, ((Integer) Play.get(GameCanvas.class, "currentLevel")).intValue());
			// After level two the run reaches state 13; -5 takes it to 12, and -7 takes it to the
			// menu.
			assertTrue(Play.waitFor(13, -1, 40000));
			Play.press(-5);
			assertTrue(Play.waitFor(12, -1, 5000));
			Play.press(-7);
			assertTrue(Play.waitFor(3, -1, 1000));
		} finally {
			path.set(Play.canvas, "/m.txt");
			GameCanvas.cheatEnabled = false;
		}
	}

	@Test
	public void job13NameEntryOnceAllLettersAreSet() throws Exception
	{
		Game game = Play.newGame();
		GameCanvas.cheatEnabled = true;
		for (int i = 0; i < 1000 && Play.score() == 0; i++)
			Thread.sleep(10);
		GameCanvas.cheatEnabled = false;
		Effects.setLives(1);
		ready(game).setGameOver(true);
		assertTrue(Play.waitFor(12, -1, 10000));
		// Pressing -5 while blanks are left keeps name entry open.
		Play.press(-5);
		assertEquals(12, Play.state());
		// Starting from "___" with the cursor at 0: -2 gives "A__", -4 moves right, -1 gives
		// "AZ_", -4 moves right, two -2 presses give "AZB", and -5 stores it.
		Play.press(-2);
		Play.press(-4);
		Play.press(-1);
		Play.press(-4);
		Play.press(-2);
		Play.press(-2);
		Play.press(-5);
		assertTrue(Play.waitFor(7, -1, 1000));
		int row = ((ScoreBoard) Play.get(GameCanvas.class, "scorePanel")).row;
		ScoreBoard stored = new ScoreBoard();
		stored.load(GameConfig.recordStoreName);
		assertEquals("AZB", stored.names[row]);
		assertEquals(Play.score(), stored.scores[row]);
	}

	@Test
	public void job14PauseMenuAndCheatCode() throws Exception
	{
		Play.newGame();
		Play.press(-6);
		assertTrue(Play.waitFor(10, -1, 1000));
		// The keys 3736 pressed during pause turn the cheat on; pressed again, they turn it off.
		Play.press('3');
		Play.press('7');
		Play.press('3');
		Play.press('6');
		assertTrue(GameCanvas.cheatEnabled);
		Play.press('3');
		Play.press('7');
		Play.press('3');
		Play.press('6');
		assertFalse(GameCanvas.cheatEnabled);
		Play.press(-2);
		Play.press(-5);
		assertTrue(Play.waitFor(11, -1, 1000));
		Play.press(-5);
		assertTrue(Play.waitFor(10, -1, 1000));
		Play.press(-1);
		Play.press(-5);
		assertTrue(Play.waitFor(5, 4, 1000));
		// Hiding the canvas during play pauses it as -6 does.
		Play.canvas.hideNotify();
		assertTrue(Play.waitFor(10, -1, 1000));
		Play.press(-2);
		Play.press(-2);
		Play.press(-2);
		Play.press(-5);
		assertTrue(Play.waitFor(3, -1, 1000));
	}

	@Test
	public void job15SoundPlaysOnlyWhileOnAndStopsOnPause() throws Exception
	{
		Game game = ready(Play.newGame());
		// An item in play creates a sound player.
		Play.press('5');
		assertNotNull(sound());
		Play.press(-6);
		assertTrue(Play.waitFor(10, -1, 1000));
		assertNull(sound());
		((ListMenu) Play.get(Play.canvas, "pauseMenu")).selectedIndex = 0;
		// From pause item 0, two -2 presses and -5 turn the sound off.
		Play.press(-2);
		Play.press(-2);
		Play.press(-5);
		assertEquals(1, SoundMenu.muted[0]);
		Play.press(-7);
		assertTrue(Play.waitFor(5, 4, 1000));
		ready(game);
		// Once muted, the next item runs without a player.
		Play.press('5');
		assertTrue(game.phase > 0);
		assertNull(sound());
		SoundMenu.muted[0] = 0;
	}
}
