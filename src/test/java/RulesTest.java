/*
 * Drives Game, Boss, WaveManager, Projectile, ScoreBoard and the sound classes directly, frame by
 * frame, drawing into an off-screen 176 by 208 Graphics rather than through the key loop. The
 * helpers build a player at a position, step it n frames, spawn a boss of a given type with its
 * sprite, and land a player shot on a boss's first hit box. Effects is static, so the score and
 * kill checks reset it first.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules the jobs rest on, on the game's own objects, with the emulator started for the MIDP
 * classes and the loaded images.
 */
public class RulesTest
{
	static Graphics g;

	@BeforeClass
	public static void startEmulator() throws Exception
	{
		Play.menu();
		g = Image.createImage(176, 208).getGraphics();
	}

	static Game player(int x, int y)
	{
		Game game = new Game();
		game.spawn(x, y);
		game.setStage(0);
		return game;
	}

	static Game frames(Game game, int n)
	{
		for (int i = 0; i < n; i++)
			game.drawFrame(g);
		return game;
	}

	static Boss boss(int type, int x, int y)
	{
		Boss boss = new Boss(-1, 1);
		boss.spawn(type, 1, 0, x, y);
		boss.loadSprite(type);
		return boss;
	}

	/** A player shot laid over the boss's first hit box. */
	static int hit(Boss boss, Game game) throws Exception
	{
		Rect box = ((Rect[]) Play.get(boss, "hitboxes"))[0];
		// The shot is placed two pixels inside the box's top-left with zero speed, so
		// checkCollisions finds the overlap at once; its returned count is handed back.
		game.projectiles[0].configure(0, box.left + 2, box.top + 2, 0, 0);
		return boss.checkCollisions(game);
	}

	static int actionState(Boss boss) throws Exception
	{
		return ((Integer) Play.get(boss, "actionState")).intValue();
	}

	@Test
	public void rectIntersectionIsStrict()
	{
		// Boxes that share only an edge do not meet: 0 to 10 and 10 to 15 touch at x 10. A
		// zero-width box or null never meets.
		assertTrue(Rect.intersects(new Rect(0, 0, 10, 10), new Rect(9, 9, 5, 5)));
		assertFalse(Rect.intersects(new Rect(0, 0, 10, 10), new Rect(10, 0, 5, 5)));
		assertFalse(Rect.intersects(new Rect(0, 0, 10, 10), new Rect(2, 2, 0, 5)));
		assertFalse(Rect.intersects(new Rect(0, 0, 10, 10), null));
	}

	@Test
	public void frameTimingCarriesTheRemainderAndHoldsWithoutLooping()
	{
		// Two frames lasting 3 and 2 ticks at speed 4: the first call stays on frame 0, and the
		// second shows frame 1 and counts a loop. With looping off, frame 0 holds.
		int[][] frames = { { 0, 0, 3 }, { 0, 0, 2 } };
		FrameAnimator a = new FrameAnimator();
		a.start();
		a.frameSpeed = 4;
		assertEquals(0, a.drawAnimation(g, GameCanvas.bgImage, 0, 0, frames, 1, 1));
		assertEquals(1, a.drawAnimation(g, GameCanvas.bgImage, 0, 0, frames, 1, 1));
		assertEquals(1, a.loops);
		a.start();
		a.looping = false;
		for (int i = 0; i < 5; i++)
			assertEquals(0, a.drawAnimation(g, GameCanvas.bgImage, 0, 0, frames, 1, 1));
		assertEquals(0, a.loops);
	}

	@Test
	public void playerMovesSpeedsUpAndStaysInTheView()
	{
		Game game = player(80, 100);
		game.setAction(3);
		// Ten frames keep action 3; the eleventh switches to the faster action 5.
		assertEquals(3, frames(game, 10).currentAction);
		assertEquals(5, frames(game, 1).currentAction);
		// Forty more frames run into the left edge and stop there.
		assertEquals(GameConfig.viewLeft, frames(game, 40).x);
		game.setAction(0);
		game.setAction(4);
		// The right stop is the view width less the plane's width.
		assertEquals(GameConfig.viewWidth - Game.width, frames(game, 60).x);
		game.setAction(1);
		assertEquals(GameConfig.viewTop, frames(game, 40).y);
		game.setAction(2);
		// The lower stop sits the plane's height plus 3 pixels above viewBottom.
		assertEquals(GameConfig.viewBottom - Game.height - 3, frames(game, 40).y);
		game.hurting = true;
		game.setAction(1);
		// While hurting, a move request is ignored and action 2 stays.
		assertEquals(2, game.currentAction);
		game.setAction(-2);
		game.hurting = false;
		// Action -2 is not held by viewTop: the plane leaves above it.
		assertTrue(frames(game, 40).y < GameConfig.viewTop);
	}

	@Test
	public void itemBarQueuesAndPops()
	{
		Game game = player(80, 100);
		for (int i = 1; i <= 6; i++)
			game.addItem(i);
		assertArrayEquals(new int[] { 1, 2, 3, 4, 5 }, game.slots);
		// Using an item takes slot 0 and shifts the rest left, with 0 filling the end.
		game.setPhase(1);
		assertEquals(1, game.phase);
		assertArrayEquals(new int[] { 2, 3, 4, 5, 0 }, game.slots);
		game.resetItems();
		// resetItems gives two starting items, which countItems counts.
		assertArrayEquals(new int[] { 1, 2, 0, 0, 0 }, game.slots);
		assertEquals(2, game.countItems());
	}

	@Test
	public void projectilePoolsKindsAndLimits()
	{
		Game game = player(80, 100);
		for (int i = 0; i < 10; i++)
			assertEquals(i, game.spawnProjectile(0, 80, 100, 0, 0));
		assertEquals(-1, game.spawnProjectile(0, 80, 100, 0, 0));
		game.setWeaponLevel(1);
		// Level 1 opens slot 10.
		assertEquals(10, game.spawnProjectile(0, 80, 100, 0, 0));
		game.setWeaponLevel(4);
		// Level 4 is refused and level 1 is kept.
		assertEquals(1, game.weaponLevel);
		Projectile p = game.projectiles[0];
		p.paint(g);
		// A shot rises 8 pixels a frame, from 100 to 92.
		assertEquals(92, p.y);
		for (int i = 0; i < 20; i++)
			p.paint(g);
		// Within 21 frames the shot is spent and parked at x -40.
		assertEquals(-40, p.x);
		p.configure(3, 80, 100, 0, 0);
		for (int i = 0; i < 10; i++)
			p.paint(g);
		// Type 3 turns into type 7 after ten frames, then is parked within fifty more.
		assertEquals(7, p.type);
		for (int i = 0; i < 50; i++)
			p.paint(g);
		assertEquals(-40, p.x);
	}

	@Test
	public void playerFiresMoreShotsAtHigherWeaponLevels()
	{
		int[] shots = new int[3];
		for (int level = 0; level < 3; level++) {
			Game game = player(80, 100);
			game.setWeaponLevel(level);
			game.fireShots();
			for (int i = 0; i < game.maxProjectiles; i++)
				if (game.projectiles[i].x != -40)
					shots[level]++;
		}
		// One volley is 2 shots at level 0 and 3 shots at levels 1 and 2.
		assertArrayEquals(new int[] { 2, 3, 3 }, shots);
	}

	@Test
	public void mapRecordsPackIntoTimedEvents() throws Exception
	{
		java.lang.reflect.Field level = GameCanvas.class.getDeclaredField("currentLevel");
		level.setAccessible(true);
		level.set(null, new Integer(1));
		java.lang.reflect.Field path = GameCanvas.class.getDeclaredField("mapPath");
		path.setAccessible(true);
		path.set(Play.canvas, "/t.txt");
		// loadMap fills mapEvents from the file at mapPath for the static currentLevel, as
		// eight-character strings followed by an empty string.
		Play.canvas.loadMap(1);
		String[] events = (String[]) Play.get(Play.canvas, "mapEvents");
		assertEquals("10000000", events[0]);
		assertEquals("20080000", events[1]);
		assertEquals("60030060", events[2]);
		assertEquals("", events[3]);
		level.set(null, new Integer(2));
		// The same array is refilled for level 2, whose shorter list ends earlier.
		Play.canvas.loadMap(2);
		assertEquals("20030060", events[1]);
		assertEquals("", events[2]);
		// mapPath is put back for the tests that follow.
		path.set(Play.canvas, "/m.txt");
	}

	@Test
	public void wavePickupsDoWhatTheirVariantSays() throws Exception
	{
		String[] changed = new String[5];
		Game game = null;
		for (int variant = 0; variant < 5; variant++) {
			WaveManager wave = new WaveManager();
			wave.start(0, 80, 0, 1);
			for (int i = 0; i < 3; i++) {
				// With all three units gone, one render moves the wave to state 1.
				wave.units[i].active = false;
				wave.units[i].defeated = true;
			}
			game = player(0, 30);
			wave.render(g, game);
			assertEquals(1, wave.state);
			java.lang.reflect.Field f = WaveManager.class.getDeclaredField("variant");
			f.setAccessible(true);
			// variant is set after state 1 begins; renders then run until the state changes, at
			// most 80 of them.
			f.setInt(wave, variant);
			int[] was = { Play.score(), game.slots[0], game.weaponLevel, Effects.getCount(2) };
			for (int i = 0; i < 80 && wave.state == 1; i++)
				wave.render(g, game);
			changed[variant] = (Play.score() - was[0]) + " " + (game.slots[0] - was[1]) + " " + (game.weaponLevel - was[2]) + " "
				+ (Effects.getCount(2) - was[3]);
		}
		// Variant 0 adds 1000 points, variants 1 and 2 raise slots[0] by 1 and 2, variant 3 raises
		// the weapon level, and variant 4 adds a life.
		assertArrayEquals(new String[] { "1000 0 0 0", "0 1 0 0", "0 2 0 0", "0 0 1 0", "0 0 0 1" }, changed);
		WaveManager wave = new WaveManager();
		wave.start(5, 60, 0, 1);
		// A type 5 wave whose unit is defeated clears spawnBlocked and ends on its first render.
		GameCanvas.spawnBlocked = true;
		wave.units[0].defeated = true;
		wave.render(g, game);
		assertFalse(GameCanvas.spawnBlocked);
		assertFalse(wave.active);
	}

	@Test
	public void bossesTakeDamageDieAndScore() throws Exception
	{
		Game game = player(80, 150);
		Effects.reset();
		Boss enemy = boss(0, 50, 30);
		// Type 0 starts at 110 hp and one shot takes 80, which marks the shot done.
		assertEquals(110, enemy.hp);
		assertEquals(1, hit(enemy, game));
		assertEquals(30, enemy.hp);
		assertTrue(game.projectiles[0].done);
		hit(enemy, game);
		assertTrue(enemy.defeated);
		// The kill adds 20 points and one to counts[0].
		assertEquals(20, Play.score());
		assertEquals(1, Effects.getCount(0));

		Boss boss = boss(6, 30, 30);
		GameCanvas.spawnBlocked = true;
		boss.hp = 50;
		// Type 6 at 50 hp dies to one shot, giving actionState -1 and 50 more points; it then
		// renders until inactive and clears spawnBlocked.
		hit(boss, game);
		assertEquals(-1, actionState(boss));
		assertEquals(70, Play.score());
		for (int i = 0; i < 200 && boss.active; i++)
			boss.render(g, game);
		assertFalse(boss.active);
		assertFalse(GameCanvas.spawnBlocked);

		Boss twin = boss(8, 30, -10);
		twin.hp = 1;
		// Type 8 at 1 hp does not die: within 60 renders it becomes type 9 with 4120 hp.
		hit(twin, game);
		for (int i = 0; i < 60 && twin.type == 8; i++)
			twin.render(g, game);
		assertEquals(9, twin.type);
		assertEquals(4120, twin.hp);
		assertFalse(twin.defeated);
	}

	@Test
	public void cannonBossesFightInStages() throws Exception
	{
		Game game = player(80, 150);
		Effects.reset();
		Boss turret = boss(2, 50, 30);
		((Rect[]) Play.get(turret, "hitboxes"))[0].setPosition(51, 31);
		Shooter[] cannons = (Shooter[]) Play.get(turret, "cannons");
		int[] cannonHp = (int[]) Play.get(turret, "cannonHp");
		hit(turret, game);
		// The first shot leaves cannon 0 at 400; in pose 8, five more shots bring it to 0, with
		// actionState -2 and 50 points.
		assertEquals(400, cannonHp[0]);
		cannons[0].setPose(8);
		for (int i = 0; i < 5; i++)
			hit(turret, game);
		assertEquals(0, cannonHp[0]);
		assertEquals(-2, actionState(turret));
		assertEquals(50, Play.score());

		Boss fortress = boss(7, 10, 30);
		cannons = (Shooter[]) Play.get(fortress, "cannons");
		cannonHp = (int[]) Play.get(fortress, "cannonHp");
		hit(fortress, game);
		// After one shot, cannon 0 still has 4120.
		assertEquals(4120, cannonHp[0]);
		for (int i = 0; i < 5; i++) {
			cannons[i].setPose(8);
			cannonHp[i] = 0;
		}
		// With all five cannons down, one render opens pattern group 7 with only cannon 0 active
		// again.
		fortress.render(g, game);
		assertEquals(7, ((Integer) Play.get(fortress, "patternGroup")).intValue());
		assertEquals(1, ((Integer) Play.get(fortress, "activeCannons")).intValue());
		assertTrue(cannons[0].active);
		assertTrue(actionState(fortress) >= 0);
		cannons[0].setPose(8);
		fortress.render(g, game);
		// With cannon 0 in pose 8 once more, the next render sets actionState -1.
		assertEquals(-1, actionState(fortress));
	}

	@Test
	public void rankingPutsTheNewRowInPlaceUntilCleared() throws Exception
	{
		ScoreBoard board = new ScoreBoard();
		board.scores = new int[] { 500, 400, 300, 200, 100 };
		board.names = new String[] { "AAA", "BBB", "CCC", "DDD", "EEE" };
		Effects.reset();
		Effects.addScore(100);
		// 100 equals the last row's 100 and the comparison is strict, so the score does not rank.
		assertEquals(-1, Effects.getRank(board));
		Effects.addScore(250);
		// 350 beats 300, so it takes row 2 and the last row is dropped.
		assertEquals(2, Effects.getRank(board));
		assertArrayEquals(new int[] { 500, 400, 350, 300, 200 }, board.scores);
		assertEquals("___", board.names[2]);
		assertFalse(board.isDone());
		// '_' steps back to 'Z'; the cursor stops at 0 and then at 2; two nextLetter calls give
		// 'A' and then 'B', so the name is "Z_B".
		board.previousLetter();
		board.previousPosition();
		board.nextPosition();
		board.nextPosition();
		board.nextPosition();
		board.nextLetter();
		board.nextLetter();
		assertEquals("Z_B", board.names[2]);
		assertFalse(board.isDone());
		board.previousPosition();
		// Back at position 1, a blank steps to 'A', completing "ZAB".
		board.nextLetter();
		assertTrue(board.isDone());
		assertEquals("ZAB", board.names[2]);
		// Removing row 2 moves 300 and 200 up; the dropped 100 does not come back.
		board.clear();
		assertArrayEquals(new int[] { 500, 400, 300, 200, 0 }, board.scores);
		assertArrayEquals(new String[] { "AAA", "BBB", "CCC", "DDD", "---" }, board.names);
	}

	@Test
	public void tableAndSoundSettingSurviveTheStore() throws Exception
	{
		ScoreBoard empty = new ScoreBoard();
		// A store with no record keeps the defaults.
		empty.load("roundtrip");
		assertArrayEquals(new String[] { "---", "---", "---", "---", "---" }, empty.names);
		ScoreBoard board = new ScoreBoard();
		board.names[0] = "XYZ";
		board.scores[0] = 900;
		SoundMenu.muted[0] = 1;
		board.save("roundtrip");
		board.scores[1] = 800;
		// The second save overwrites record 1 rather than adding another record.
		board.save("roundtrip");
		// Cleared so that load must restore it from the record.
		SoundMenu.muted[0] = 0;
		ScoreBoard read = new ScoreBoard();
		read.load("roundtrip");
		assertEquals(1, SoundMenu.muted[0]);
		assertEquals("XYZ", read.names[0]);
		assertArrayEquals(new int[] { 900, 800, 0, 0, 0 }, read.scores);
		SoundMenu.muted[0] = 0;
	}

	@Test
	public void soundOnlyWhileOnAndTheToggleWraps() throws Exception
	{
		SoundMenu menu = new SoundMenu();
		// Choice 0 mutes the sound, and playSound then creates no player.
		menu.changeSelection(0);
		assertEquals(1, SoundMenu.muted[0]);
		Logger.stop();
		SoundMenu.playSound("bomb");
		assertNull(Play.get(Logger.class, "player"));
		// Choice 1 unmutes it.
		menu.changeSelection(1);
		assertEquals(0, SoundMenu.muted[0]);
		SoundMenu.playSound("bomb");
		assertNotNull(Play.get(Logger.class, "player"));
		// stopSound leaves no player behind.
		menu.stopSound();
		assertNull(Play.get(Logger.class, "player"));
	}

	@Test
	public void cheatCodeCountsOnlyFromTheFirstPosition() throws Exception
	{
		Play.canvas.setGameState(10);
		Thread.sleep(100);
		// With keyHistoryIndex at 1 the code starts one place in, so 3736 entered there does not
		// turn the cheat on.
		GameCanvas.keyHistoryIndex = 1;
		Play.press('3');
		Play.press('7');
		Play.press('3');
		Play.press('6');
		assertFalse(GameCanvas.cheatEnabled);
		Play.canvas.setGameState(3);
	}
}
