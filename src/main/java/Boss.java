/*
 * Runs one boss enemy of a J2ME game, with ten types numbered 0 to 9 that differ in size, hit
 * points, speed, sprite table and attack scripts. spawn sets the per-type stats, picks a script
 * from patternScripts and places the boss; loadSprite supplies the image. On each frame, render
 * moves and draws the boss and its projectile pool, turns it back at the view edges, advances the
 * script through updateAttackPattern, copies the player position into the static target fields and
 * resolves hits in checkCollisions. Damage goes either to the body hp or, while cannons are
 * active, to per-cannon hp. A kill leads to despawn or to a timed death sequence, after which
 * active is cleared.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Boss extends AnimatedSprite
{
	/**
	 * Current action code, interpreted by setState and updateAttackPattern. -1 is the death
	 * sequence and -2 is falling; once it is negative, setState refuses further changes.
	 */
	private int actionState = 0;
	/**
	 * While nonzero, updateFrame adds this to the velocity in the direction of the straight move
	 * states 1 to 4 on every frame.
	 */
	private int knockback = 0;
	public int width;
	public int height;
	/**
	 * Velocities are in tenths of a pixel per frame; subX and subY hold the leftover tenths
	 * between frames.
	 */
	private int velX = 0;
	private int velY = 0;
	private int subX = 0;
	private int subY = 0;
	public int type = 0;
	private int level = 0;
	/**
	 * Type 7 uses all five boxes, one per cannon; every other type uses only index 0, which covers
	 * the body.
	 */
	public Rect[] hitboxes = new Rect[5];
	public boolean active = false;
	private int stepCount = 0;
	private boolean finalStage = false;
	public Image spriteImage;
	/**
	 * Countdown used by the death sequence in render; spawn sets it to 50.
	 */
	private int dyingTimer = 12;
	public boolean hardMode = false;
	public int attackCount = 0;
	/**
	 * Per-type speeds in tenths of a pixel; setState copies them into velX and velY, and state 10
	 * keeps raising stepY.
	 */
	private int stepX = 0;
	private int stepY = 0;
	/**
	 * Static, so every Boss instance shares one target. render updates it after
	 * updateAttackPattern, so shootAt aims at the position from the previous frame.
	 */
	private static int targetX = 0;
	private static int targetY = 0;
	/**
	 * Fixed pool. Only the first projectileCount slots are used, and a slot whose x is -40 counts
	 * as free.
	 */
	public Projectile[] projectiles = new Projectile[8];
	private int spawnLimit = 2;
	private int projectileCount = 3;
	public int hp = 0;
	public boolean dying = false;
	private int animTick = 0;
	public boolean defeated = false;
	private int patternGroup = 0;
	private int currentPattern = 0;
	private int patternStep = 0;
	/**
	 * Only the first activeCannons entries are drawn and hit-tested.
	 */
	private Shooter[] cannons = new Shooter[5];
	private int activeCannons = 0;
	/**
	 * One row per frameRow value; setState picks a row by move direction, and render passes that
	 * row to drawAnimation.
	 */
	private static final int[][][] idleFrames = {
		{{217, 0, 1}}, {{93, 0, 1}}, {{155, 0, 1}}, {{31, 0, 1}}, {{186, 0, 1}}, {{0, 0, 1}}, {{124, 0, 1}}, {{62, 0, 1}}
	};
	private static final int[][][] walkFrames = {
		{{217, 32, 1}}, {{93, 32, 1}}, {{155, 32, 1}}, {{31, 32, 1}}, {{186, 32, 1}}, {{0, 32, 1}}, {{124, 32, 1}}, {{62, 32, 1}}
	};
	private static int[][][] attackFrames = {{{0, 105, 1}}};
	private static int[][][] hurtFrames = {{{39, 105, 1}}};
	private static int[][][] deathFrames = {{{0, 0, 1}}};
	private static int[][][] castFrames = {{{0, 0, 1}}};
	private static int[][][] summonFrames = {{{37, 0, 1}}};
	/**
	 * Offsets of the five type-7 cannon hitboxes from the boss's x and y.
	 */
	private static int[][] cannonOffsets = {{9, 60}, {37, 50}, {71, 35}, {106, 49}, {133, 59}};
	private int[] cannonHp = new int[5];
	/**
	 * Index into projectiles of the shot tied to each cannon, or -1. When a cannon is destroyed,
	 * its linked shot is deactivated; state 15 also uses entry 0 to track its bomb.
	 */
	private int[] projectileLinks = new int[5];
	/**
	 * Only five rows, so type 2 never uses the diagonal rows 5 to 7; state -2 selects row 4.
	 */
	private static int[][][] phaseFrames = {
		{{0, 63, 1}, {0, 63, 1}}, {{0, 63, 1}, {0, 63, 1}}, {{28, 63, 1}, {28, 63, 1}}, {{28, 63, 1}, {28, 63, 1}}, {{56, 63, 5}, {82, 63, 5}}
	};
	private int[][][] currentFrames;
	private int frameRow;
	/**
	 * Groups of script indices. spawn and updateAttackPattern pick one member of the group in
	 * patternGroup at random.
	 */
	private static int[][] patternChoices = {
		{0, 1, 2, 3, 4, 5, 6, 7}, {8, 9, 10, 11, 12}, {13, 14, 15, 25}, {16, 17}, {18, 19}, {20, 21}, {22, 23}, {24}
	};
	/**
	 * Each script is a list of {state, count} steps. Because stepCount is incremented before it is
	 * compared, a step such as {2, 8} moves down for about nine calls before the next step starts.
	 */
	private static int[][][] patternScripts = {
		{
			{2, 8}, {9, 1}, {2, 10}, {8, 2}, {4, 12}, {2, 1}, {9, 1}, {10, 10}, {9, 1}, {7, 3}, {1, 5}, {5, 3}, {9, 1}, {3, 6}, {6, 3}, {2, 40}
		}, {
			{2, 8}, {9, 1}, {10, 8}, {9, 1}, {2, 10}, {9, 1}, {8, 1}, {4, 1}, {7, 8}, {4, 1}, {8, 1}, {2, 40}
		}, {
			{2, 8}, {9, 1}, {10, 10}, {9, 1}, {10, 10}, {2, 40}
		}, {
			{2, 8}, {9, 1}, {10, 6}, {6, 1}, {10, 1}, {9, 1}, {10, 10}, {9, 1}, {2, 30}
		}, {
			{2, 8}, {8, 1}, {9, 1}, {10, 6}, {8, 8}, {9, 1}, {3, 8}, {9, 1}, {8, 2}, {2, 50}
		}, {
			{2, 8}, {8, 1}, {9, 1}, {10, 5}, {4, 6}, {9, 1}, {7, 2}, {1, 5}, {9, 1}, {1, 40}
		}, {
			{2, 8}, {9, 1}, {10, 10}, {8, 2}, {9, 1}, {8, 2}, {4, 2}, {9, 1}, {4, 6}, {9, 1}, {4, 20}
		}, {
			{2, 8}, {9, 1}, {10, 20}, {6, 2}, {9, 1}, {6, 2}, {2, 2}, {9, 1}, {2, 6}, {9, 1}, {2, 50}
		}, {
			{3, 18}, {11, 4}, {3, 15}, {0, 1}, {11, 10}, {2, 10}, {0, 1}, {11, 7}, {1, 6}, {1, 10}, {0, 1}, {11, 10}, {4, 8}, {0, 1}, {11, 5}, {2, 100}
		}, {
			{4, 12}, {0, 1}, {11, 5}, {4, 14}, {11, 10}, {3, 15}, {2, 5}, {0, 1}, {11, 5}, {1, 5}, {11, 10}, {4, 60}
		}, {
			{3, 18}, {0, 1}, {11, 4}, {3, 15}, {2, 5}, {0, 1}, {11, 10}, {1, 6}, {4, 16}, {0, 1}, {11, 7}, {2, 100}
		}, {
			{2, 15}, {11, 10}, {3, 15}, {0, 1}, {11, 10}, {3, 20}, {2, 6}, {11, 7}, {4, 100}
		}, {
			{2, 16}, {11, 7}, {3, 10}, {1, 5}, {11, 10}, {2, 5}, {3, 6}, {0, 1}, {11, 7}, {3, 100}
		}, {
			{2, 19}, {3, 5}, {1, 5}, {0, 20}, {2, 10}, {4, 20}, {0, 20}, {2, 56}
		}, {
			{3, 25}, {0, 25}, {1, 5}, {2, 10}, {0, 15}, {4, 20}, {0, 20}, {2, 56}
		}, {
			{4, 15}, {2, 15}, {0, 20}, {1, 5}, {2, 20}, {0, 20}, {4, 20}, {0, 20}, {2, 56}
		}, {
			{2, 25}, {4, 6}, {12, 60}, {13, 1}, {0, 60}, {14, 1}, {0, 60}, {3, 12}, {12, 80}, {13, 1}, {0, 60}, {14, 1}, {0, 60}, {1, 10}
		}, {
			{2, 25}, {1, 5}, {3, 18}, {12, 60}, {13, 1}, {0, 60}, {14, 1}, {0, 60}, {4, 4}, {12, 80}, {13, 1}, {0, 60}, {14, 1}, {0, 60}, {2, 10}
		}, {
			{2, 25}, {16, 1}, {0, 60}, {3, 18}, {15, 15}, {0, 20}, {4, 18}, {15, 20}, {1, 10}, {2, 10}, {16, 1}, {0, 60}, {2, 10}
		}, {
			{2, 25}, {3, 10}, {16, 1}, {0, 60}, {15, 15}, {4, 18}, {16, 1}, {0, 60}, {15, 20}, {2, 10}
		}, {
			{2, 40}, {0, 1}, {17, 1}, {0, 3}, {17, 1}, {0, 3}, {17, 1}, {2, 20}, {0, 1}, {17, 1}, {0, 3}, {17, 1}, {0, 3}, {17, 1}, {2, 30}, {0, 1}, {17, 1}, {0, 3}, {17, 1}, {0, 3}, {17, 1}, {0, 3}, {2, 50}, {0, 1}, {17, 1}, {0, 3}, {17, 1}, {0, 3}, {17, 1}, {1, 25}, {17, 1}, {0, 3}, {17, 1}, {0, 3}, {17, 1}, {2, 10}, {0, 1}, {17, 1}, {0, 3}, {17, 1}, {0, 3}, {17, 1}, {1, 45}, {0, 1}, {17, 1}, {0, 3}, {17, 1}, {0, 3}, {17, 1}, {2, 15}, {1, 15}, {0, 3}, {17, 1}, {0, 3}, {17, 1}, {0, 3}, {17, 1}
		}, {
			{2, 20}, {0, 1}, {17, 1}, {0, 3}, {17, 1}, {0, 3}, {17, 1}, {2, 30}, {0, 1}, {17, 1}, {0, 3}, {17, 1}, {0, 3}, {17, 1}, {2, 40}, {0, 1}, {17, 1}, {0, 3}, {17, 1}, {0, 3}, {17, 1}, {0, 3}, {2, 30}, {0, 1}, {17, 1}, {0, 3}, {17, 1}, {0, 3}, {17, 1}, {1, 10}, {17, 1}, {0, 3}, {17, 1}, {0, 3}, {17, 1}, {2, 10}, {0, 1}, {17, 1}, {0, 3}, {17, 1}, {0, 3}, {17, 1}, {1, 65}, {0, 1}, {17, 1}, {0, 3}, {17, 1}, {0, 3}, {17, 1}, {2, 10}, {1, 35}, {17, 1}, {0, 3}, {17, 1}, {0, 3}, {17, 1}
		}, {
			{1, 30}, {3, 20}, {0, 1}, {18, 1}, {2, 5}, {0, 1}, {18, 1}, {4, 30}, {0, 1}, {18, 1}, {1, 25}, {0, 1}, {18, 1}, {3, 10}, {2, 12}, {0, 1}, {18, 1}
		}, {
			{1, 20}, {4, 25}, {0, 1}, {18, 1}, {2, 12}, {0, 1}, {18, 1}, {1, 18}, {0, 1}, {18, 1}, {1, 20}, {3, 25}, {0, 1}, {18, 1}, {1, 12}
		}, {
			{1, 6}, {0, 1}, {19, 1}, {0, 5}, {19, 1}, {0, 5}, {3, 6}, {0, 1}, {19, 1}, {0, 5}, {19, 1}, {0, 5}, {2, 6}, {0, 1}, {19, 1}, {0, 5}, {19, 1}, {0, 5}, {4, 6}, {0, 1}, {19, 1}, {0, 5}, {19, 1}, {0, 5}
		}, {
			{20, 300}
		}
	};

	/**
	 * Builds every pool at once: the loop runs over the eight projectiles, and the guards stop at
	 * the five-entry arrays. The boss stays inactive until spawn is called.
	 */
	public Boss(int type, int unused)
	{
		this.type = type;
		for (int i = 0; i < projectiles.length; ++i) {
			projectiles[i] = new Projectile(0, 0);
			if (i < cannons.length) {
				cannons[i] = new Shooter();
			}
			if (i < projectileLinks.length) {
				projectileLinks[i] = -1;
			}
			if (i < hitboxes.length) {
				hitboxes[i] = new Rect(0, 0, 0, 0);
			}
		}
		active = false;
	}

	/**
	 * Resets the boss for a new fight. Hit points grow linearly with level; for example, type 3 at
	 * level 2 gets 1000 + 50 * 2 = 1100. The first step of the chosen script decides where the
	 * boss appears.
	 */
	public void spawn(int type, int level, int pattern, int spawnX, int spawnY)
	{
		finalStage = false;
		dying = false;
		defeated = false;
		active = true;
		dyingTimer = 50;
		currentPattern = 0;
		patternStep = 0;
		// Clears the negative state left by an earlier death, so that setState accepts changes
		// again. Because setState skips a state equal to the current one, a script starting with
		// state 1 would begin with the velocity still at zero.
		actionState = 1;
		this.type = type;
		this.level = level;
		velX = 0;
		velY = 0;
		patternGroup = 0;
		// Also resets the aim of any other Boss instance, because these fields are static.
		targetX = 0;
		targetY = 0;
		activeCannons = 0;
		projectileCount = 2;
		for (int i = 0; i < projectileLinks.length; ++i) {
			projectileLinks[i] = -1;
		}
		hardMode = false;
		switch (this.type) {
			case 0: {
				currentFrames = idleFrames;
				width = 31;
				height = 32;
				hp = 100 + 10 * this.level;
				frameRow = 0;
				attackCount = 4;
				spawnLimit = 2;
				patternGroup = 0;
				// A pattern above 8 means a random pick from group 0. Otherwise the value is used
				// directly as a script index.
				if (pattern > 8) {
					currentPattern = patternChoices[patternGroup][GameCanvas.randomInt(patternChoices[patternGroup].length)];
				}
				else {
					currentPattern = pattern;
				}
				stepX = 10;
				stepY = 10;
				projectileCount = 1;
				break;
			}
			case 1: {
				currentFrames = walkFrames;
				width = 31;
				height = 31;
				hp = 150 + 10 * this.level;
				frameRow = 0;
				attackCount = 6;
				spawnLimit = 2;
				patternGroup = 0;
				if (pattern > 8) {
					currentPattern = patternChoices[patternGroup][GameCanvas.randomInt(patternChoices[patternGroup].length)];
				}
				else {
					currentPattern = pattern;
				}
				stepX = 25;
				stepY = 25;
				projectileCount = 2;
				break;
			}
			case 2: {
				currentFrames = phaseFrames;
				projectileCount = 1;
				width = 28;
				height = 29;
				hp = 160 + 15 * this.level;
				frameRow = 0;
				attackCount = 0;
				patternGroup = 2;
				currentPattern = patternChoices[patternGroup][GameCanvas.randomInt(patternChoices[patternGroup].length)];
				stepX = 16;
				stepY = 16;
				// Type 2 takes damage through its single cannon entry rather than hp, because
				// checkCollisions tests cannons whenever activeCannons is above zero.
				cannons[0].reset(0, 0, 0);
				cannonHp[0] = 400;
				activeCannons = 1;
				break;
			}
			case 3: {
				currentFrames = hurtFrames;
				width = 61;
				height = 42;
				hp = 1000 + 50 * this.level;
				frameRow = 0;
				attackCount = 1;
				spawnLimit = 2;
				patternGroup = 1;
				currentPattern = patternChoices[patternGroup][GameCanvas.randomInt(patternChoices[patternGroup].length)];
				stepX = 20;
				stepY = 20;
				projectileCount = 8;
				break;
			}
			case 4: {
				currentFrames = attackFrames;
				width = 39;
				height = 42;
				hp = 800 + 60 * this.level;
				frameRow = 0;
				attackCount = 1;
				spawnLimit = 2;
				patternGroup = 1;
				currentPattern = patternChoices[patternGroup][GameCanvas.randomInt(patternChoices[patternGroup].length)];
				stepX = 15;
				stepY = 15;
				projectileCount = 8;
				break;
			}
			case 5: {
				currentFrames = hurtFrames;
				width = 61;
				height = 42;
				hp = 4000 + 50 * this.level;
				frameRow = 0;
				attackCount = 1;
				spawnLimit = 2;
				patternGroup = 1;
				currentPattern = patternChoices[patternGroup][GameCanvas.randomInt(patternChoices[patternGroup].length)];
				stepX = 17;
				stepY = 17;
				projectileCount = 8;
				hardMode = true;
				break;
			}
			case 6: {
				projectileCount = 8;
				currentFrames = deathFrames;
				width = 117;
				height = 49;
				hp = 6000 + 100 * this.level;
				frameRow = 0;
				attackCount = 0;
				patternGroup = 4;
				currentPattern = patternChoices[patternGroup][GameCanvas.randomInt(patternChoices[patternGroup].length)];
				stepX = 14;
				stepY = 17;
				hardMode = true;
				break;
			}
			case 7: {
				projectileCount = 8;
				currentFrames = deathFrames;
				width = 157;
				height = 79;
				hp = 6000 + 120 * this.level;
				frameRow = 0;
				attackCount = 0;
				patternGroup = 3;
				currentPattern = patternChoices[patternGroup][GameCanvas.randomInt(patternChoices[patternGroup].length)];
				stepX = 10;
				stepY = 12;
				// Each of the five cannons gets its own hp pool, scaled by level like the body hp.
				cannons[0].reset(1, 8, 35);
				cannons[1].reset(1, 35, 25);
				cannons[2].reset(1, 70, 10);
				cannons[3].reset(1, 105, 25);
				cannons[4].reset(1, 132, 40);
				hardMode = true;
				activeCannons = 5;
				for (int k = 0; k < cannonHp.length; ++k) {
					cannonHp[k] = 4000 + 120 * this.level;
				}
				break;
			}
			case 8: {
				projectileCount = 8;
				currentFrames = castFrames;
				width = 36;
				height = 37;
				hp = 3500 + 100 * this.level;
				frameRow = 0;
				attackCount = 0;
				patternGroup = 5;
				currentPattern = patternChoices[patternGroup][GameCanvas.randomInt(patternChoices[patternGroup].length)];
				stepX = 0;
				stepY = 15;
				hardMode = true;
				break;
			}
			case 9: {
				projectileCount = 8;
				currentFrames = summonFrames;
				width = 21;
				height = 23;
				hp = 4000 + 120 * this.level;
				frameRow = 0;
				attackCount = 0;
				patternGroup = 6;
				currentPattern = patternChoices[patternGroup][GameCanvas.randomInt(patternChoices[patternGroup].length)];
				stepX = 14;
				stepY = 14;
				hardMode = true;
				break;
			}
		}
		// Runs after projectileCount is set, so only the slots this type uses are cleared.
		clearProjectiles();
		// Scripts starting with a move down (state 2 or 20) appear at the given point. Scripts
		// moving left (3 or 6) start just past the right edge, and scripts moving right (4 or 8)
		// start just past the left edge.
		switch (patternScripts[currentPattern][0][0]) {
			case 2:
			case 20: {
				spawn(spawnX, spawnY);
				break;
			}
			case 3:
			case 6: {
				spawn(GameConfig.screenWidth + width - 1, GameConfig.viewTop);
				break;
			}
			case 4:
			case 8: {
				spawn(-width + 1, GameConfig.viewTop);
				break;
			}
		}
		// Type 8 overrides that placement: it starts just above viewTop on the left or right,
		// depending on the sign of spawnY, and takes the matching script from group 5.
		if (type == 8) {
			if (spawnY <= 0) {
				spawn(10, GameConfig.viewTop-height+1);
				currentPattern = 21;
			}
			else {
				spawn(GameConfig.screenWidth-width-10, GameConfig.viewTop-height+1);
				currentPattern = 20;
			}
		}
		System.out.println("2"+patternScripts[currentPattern][0][0]);
		// Boxes are sized here; later frames only move them, through moveHitboxes.
		if (type == 7) {
			for (int j = 0; j < hitboxes.length; ++j) {
				hitboxes[j].setBounds(x + cannonOffsets[j][0], y + cannonOffsets[j][1], 15, 18);
			}
		}
		else {
			hitboxes[0].setBounds(x + 1, y + 1, width - 2, height - 2);
		}
		setState(patternScripts[currentPattern][0][0]);
	}

	public void loadSprite(int id)
	{
		switch (id) {
			case 0: {
				spriteImage = GameCanvas.bgImage;
				break;
			}
			case 1: {
				spriteImage = GameCanvas.bgImage;
				break;
			}
			case 2: {
				spriteImage = GameCanvas.bgImage;
				break;
			}
			case 3:
			case 5: {
				spriteImage = GameCanvas.bgImage;
				break;
			}
			case 4: {
				spriteImage = GameCanvas.bgImage;
				break;
			}
			case 6: {
				spriteImage = GameCanvas.loadImage("/boss1.png");
				break;
			}
			case 7: {
				spriteImage = GameCanvas.loadImage("/boss2.png");
				break;
			}
			case 8:
			case 9: {
				spriteImage = GameCanvas.loadImage("/boss0.png");
				break;
			}
		}
	}

	/**
	 * Applies a new action code and sets the velocity and sprite row for it. It does nothing once
	 * the boss is defeated or dying, and it ignores a repeat of the current code, so velocity is
	 * recomputed only on a change.
	 */
	public void setState(int next)
	{
		if (this.defeated || this.actionState < 0) {
			return;
		}
		if (this.actionState != next) {
			actionState = next;
			switch (actionState) {
				case -2: {
					// Falling state, entered only from damageCannon for type 2.
					velY = 10;
					velX = 0;
					frameRow = 4;
					break;
				}
				case -1: {
					// Zeroing the hitboxes stops any further hits during the death sequence.
					if (type == 7) {
						for (int i = 0; i < hitboxes.length; ++i) {
							hitboxes[i].setBounds(0, 0, 0, 0);
						}
					}
					else {
						hitboxes[0].setBounds(0, 0, 0, 0);
					}
					velY = 0;
					velX = 0;
					break;
				}
				case 0: {
					velY = 0;
					velX = 0;
					break;
				}
				case 1: {
					velY = -stepY;
					velX = 0;
					frameRow = 0;
					break;
				}
				case 2: {
					velY = stepY;
					velX = 0;
					// Only types whose frame tables have per-direction rows change frameRow.
					// The others keep 0.
					if (type < 3) {
						frameRow = 1;
					}
					break;
				}
				case 3: {
					velX = -stepX;
					velY = 0;
					if (type < 3) {
						frameRow = 2;
					}
					break;
				}
				case 4: {
					velX = stepX;
					velY = 0;
					if (type < 3) {
						frameRow = 3;
					}
					break;
				}
				case 5: {
					// Diagonal speed is two thirds of the step, truncated toward zero; for
					// example, stepX 10 gives -20 / 3 = -6.
					velX = -stepX * 2 / 3;
					velY = -stepY * 2 / 3;
					// Only idleFrames and walkFrames have the eight rows that the diagonal
					// frameRow values need.
					if (type < 2) {
						frameRow = 4;
					}
					break;
				}
				case 6: {
					velX = -stepX * 2 / 3;
					velY = stepY * 2 / 3;
					if (type < 2) {
						frameRow = 6;
					}
					break;
				}
				case 7: {
					velX = stepX * 2 / 3;
					velY = -stepY * 2 / 3;
					if (type < 2) {
						frameRow = 5;
					}
					break;
				}
				case 8: {
					velX = stepX * 2 / 3;
					velY = stepY * 2 / 3;
					if (type < 2) {
						frameRow = 7;
					}
					break;
				}
				// These states fire or wait in place; updateAttackPattern does their work.
				case 11:
				case 12:
				case 13:
				case 14:
				case 19: {
					velY = 0;
					velX = 0;
					break;
				}
				case 20: {
					velY = 10;
					velX = 0;
					break;
				}
			}
		}
	}

	/**
	 * Parks the boss off screen at (-80, screenHeight + 40) with zero size. render treats that y
	 * as the parked marker, and defeated makes setState a no-op from then on.
	 */
	public void despawn()
	{
		defeated = true;
		stepCount = 0;
		x = -80;
		y = GameConfig.screenHeight + 40;
		width = 0;
		height = 0;
		moveHitboxes();
		stopMoving();
	}

	/**
	 * Only the slots in use for this type are deactivated.
	 */
	public void clearProjectiles()
	{
		for (int i = 0; i < projectileCount; ++i) {
			projectiles[i].deactivate();
		}
	}

	/**
	 * Only the positions are moved, keeping the sizes set by spawn or zeroed by the death state;
	 * the body box sits one pixel inside the sprite.
	 */
	private void moveHitboxes()
	{
		if (type == 7) {
			for (int i = 0; i < hitboxes.length; ++i) {
				hitboxes[i].setPosition(x + cannonOffsets[i][0], y + cannonOffsets[i][1]);
			}
		}
		else {
			hitboxes[0].setPosition(x + 1, y + 1);
		}
	}

	/**
	 * The parameter is the projectile type and shadows the field. The shot starts at mid-height
	 * for types 0 to 3, two thirds down for types 4 to 6, and the top for the rest. Speed example:
	 * target x 100, boss x 40, level 1 gives dx = (100 - 10 - 40) / 5 + 2 = 12.
	 */
	public void shootAt(int type)
	{
		int shotY = y;
		switch (this.type) {
			case 0:
			case 1:
			case 2:
			case 3: {
				shotY = y + height / 2;
				break;
			}
			case 4:
			case 5:
			case 6: {
				shotY = y + height * 2 / 3;
				break;
			}
		}
		int dx = (targetX - 10 - x) / 5 + level*2;
		int dy = (targetY - y) / 4 + level*2;
		spawnProjectile(type, x + width / 2, shotY, dx, dy);
	}

	/**
	 * Takes the first free slot and returns its index, or -1 when all used slots are busy. That -1
	 * matches the empty value of projectileLinks, so callers can store the result directly.
	 */
	private int spawnProjectile(int type, int px, int py, int dx, int dy)
	{
		for (int i = 0; i < projectileCount; ++i) {
			if (projectiles[i].x == -40) {
				projectiles[i].configure(type, px, py, dx, dy);
				return i;
			}
		}
		return -1;
	}

	/**
	 * Moves the sprite one frame, despawns it when it leaves the play area, runs the dying
	 * countdown and draws it. It returns 1 only when drawAnimation does.
	 */
	public int updateFrame(Graphics g, int[][] frames)
	{
		if (!super.playing) {
			return 0;
		}
		if (knockback != 0) {
			switch (actionState) {
				case 1: {
					velY -= knockback;
					break;
				}
				case 2: {
					velY += knockback;
					break;
				}
				case 3: {
					velX -= knockback;
					break;
				}
				case 4: {
					velX += knockback;
					break;
				}
			}
		}
		// Caps speed at 5 pixels per frame across and 5.6 pixels per frame vertically, which also
		// caps the speed that state 10 builds up.
		if (velX > 50) {
			velX = 50;
		}
		if (velX < -50) {
			velX = -50;
		}
		if (velY > 56) {
			velY = 56;
		}
		if (velY < -56) {
			velY = -56;
		}
		// velocities are in tenths of a pixel; the remainder carries over to the next frame
		subX += velX;
		int stepDx = subX / 10;
		// Java keeps the sign of the remainder, so leftward motion accumulates correctly. With
		// velX -6, the first frame moves 0 and keeps -6; the next frame reaches -12, moves -1 and
		// keeps -2.
		subX %= 10;
		subY += velY;
		int stepDy = subY / 10;
		subY %= 10;
		x += stepDx;
		y += stepDy;
		if (y > GameConfig.viewBottom) {
			despawn();
		}
		if (y < GameConfig.viewTop) {
			if (y < -2 * height) {
				despawn();
			}
			else if (type > 2) {
				setState(2);
			}
		}
		if (x > GameConfig.screenWidth + width || x < -width) {
			despawn();
		}
		if (dying) {
			++animTick;
			// The death animation lasts eight frames. Only a defeated boss is then removed;
			// otherwise the dying flag simply clears.
			if (animTick > 7) {
				animTick = 0;
				dying = false;
				if (defeated) {
					if (type != 9 && type != 5) {
						GameCanvas.spawnBlocked = false;
					}
					System.out.println("die");
					despawn();
					active = false;
					return 0;
				}
			}
		}
		if (drawAnimation(g, spriteImage, x + FrameAnimator.cameraX, y + FrameAnimator.cameraY, frames, width, height) == 1) {
			return 1;
		}
		return 0;
	}

	/**
	 * The frame's work runs in a fixed order. updateAttackPattern runs before the target update,
	 * and hitboxes are moved before collisions are checked.
	 */
	public void render(Graphics g, Game game)
	{
		updateFrame(g, currentFrames[frameRow]);
		for (int i = 0; i < projectileCount; ++i) {
			if (projectiles[i].x > -40) {
				projectiles[i].paint(g);
			}
			// Cannons share this loop, so a cannon is drawn only if its index is also below
			// projectileCount.
			if (i >= activeCannons) {
				continue;
			}
			if (cannons[i].active) {
				cannons[i].render(g, x, y, game);
			}
		}
		// A parked boss stays active until every one of its shots is free, so shots in flight are
		// still drawn and checked after the boss leaves.
		if (y == GameConfig.screenHeight + 40) {
			int count = 0;
			for (int i = 0; i < projectileCount; ++i) {
				if (projectiles[i].x != -40 && projectiles[i].x != -80) {
					break;
				}
				++count;
			}
			if (count == projectileCount) {
				active = false;
				despawn();
				return;
			}
		}
		// Bounces off the view edges by switching to the opposite horizontal move.
		if (x < GameConfig.viewLeft) {
			setState(4);
		}
		if (x + width > GameConfig.viewWidth) {
			setState(3);
		}
		updateAttackPattern();
		targetX = game.x;
		targetY = game.y;
		moveHitboxes();
		checkCollisions(game);
		if (actionState == -1) {
			dying = true;
			--dyingTimer;
			// Starting from 50, an explosion is placed on every odd timer value, in the first free
			// slot, until the timer reaches 1.
			if (dyingTimer % 2 == 1) {
				for (int i = 0; i < projectileCount; ++i) {
					if (projectiles[i].x == -40) {
						int spawnX = x + GameCanvas.randomInt(width);
						int spawnY = y + GameCanvas.randomInt(height);
						projectiles[i].configure(2, spawnX, spawnY, 0, 0);
						projectiles[i].setPhase(2);
						break;
					}
				}
			}
			if (dyingTimer <= 1) {
				// Type 8 does not die but turns into type 9 at the same position.
				if (type == 8) {
					spawn(9, level, 0, x, y);
					loadSprite(9);
				}
				else {
					setDying(true);
				}
			}
			return;
		}
		// Type 7 draws an overlay over each surviving cannon. Once all five are destroyed and
		// cannon 0 reaches pose 8, the boss switches to group 7 with one central cannon. A later
		// frame meeting the same condition, with finalStage set, starts the death sequence.
		if (type == 7) {
			int count = 0;
			for (int j = 0; j < 5; ++j) {
				if (cannonHp[j] > 0) {
					GraphicsUtil.drawImageRegion(g, GameCanvas.bgImage, x + cannonOffsets[j][0], y + cannonOffsets[j][1], 220, 63, 15, 19);
				}
				else {
					++count;
				}
			}
			if (count == 5) {
				System.out.println("type 7 k"+cannons[0].pose);
				if (cannons[0].pose == 8) {
					if (finalStage) {
						setState(-1);
						activeCannons = 0;
						return;
					}
					patternGroup = 7;
					currentPattern = patternChoices[patternGroup][0];
					patternStep = 0;
					stepCount = 0;
					setState(patternScripts[currentPattern][patternStep][0]);
					activeCannons = 1;
					cannons[0].reset(1, 70, 10);
					cannons[0].active = true;
					finalStage = true;
				}
			}
		}
	}

	public void setDying(boolean defeated)
	{
		this.defeated = defeated;
		dying = true;
	}

	/**
	 * Advances the current script step and performs the per-frame work of the current state. When
	 * a script ends, a new one is drawn from the group, but its first entry is only timed here:
	 * the last state of the previous script continues until the second entry starts.
	 */
	public void updateAttackPattern()
	{
		++stepCount;
		if (stepCount > patternScripts[currentPattern][patternStep][1]) {
			++patternStep;
			stepCount = 0;
			if (patternStep > patternScripts[currentPattern].length - 1) {
				patternStep = 0;
				currentPattern = patternChoices[patternGroup][GameCanvas.randomInt(patternChoices[patternGroup].length)];
				return;
			}
			setState(patternScripts[currentPattern][patternStep][0]);
			return;
		}
		switch (actionState) {
			case 1: {
				// Hard-mode bosses cannot rise above viewTop; they are held there and sent down.
				if (hardMode && y < GameConfig.viewTop) {
					y = GameConfig.viewTop;
					setState(2);
					break;
				}
				break;
			}
			case 2: {
				// Each hard-mode type has its own depth at which it turns back up. Type 6 turns to
				// cannon state 12 instead, and types 5 and 9 are not clamped to that depth.
				if (hardMode) {
					switch (type) {
						case 5:
						case 9: {
							if (y > 85) {
								setState(1);
								break;
							}
							break;
						}
						case 6: {
							if (y > 50) {
								y = 50;
								setState(12);
								break;
							}
							break;
						}
						case 7: {
							if (y > 70) {
								y = 70;
								setState(1);
								break;
							}
							break;
						}
						case 8: {
							if (y > 120) {
								y = 120;
								setState(1);
								break;
							}
							break;
						}
					}
					break;
				}
				break;
			}
			case 9: {
				// Fires one aimed shot on every call of the step, when a slot is free.
				shootAt(2);
				break;
			}
			case 10: {
				// Speeds up later moves, since stepY is only reset by spawn. For example, type 0
				// at 10 becomes 175 after eleven calls, which updateFrame then caps at 56.
				stepY += 15;
				break;
			}
			case 11: {
				// Fires a pair on every third call. For type 4, the pair spreads with each volley:
				// stepCount 3 gives dx 0, 6 gives -40 and 40, and 9 gives -80 and 80.
				if (stepCount % 3 == 0) {
					if (type == 4) {
						System.out.println("flyArrow "+stepCount);
						spawnProjectile(1, x + width / 4, y + height / 2, (stepCount / 3 - 1) * -40, 25);
						spawnProjectile(1, x + width * 3 / 4, y + height / 2, (stepCount / 3 - 1) * 40, 25);
						break;
					}
					spawnProjectile(1, x + width / 4, y + height / 2, 0, 25);
					spawnProjectile(1, x + width * 3 / 4, y + height / 2, 0, 25);
					break;
				}
				break;
			}
			case 12: {
				int count = 0;
				for (int i = 0; i < 5; ++i) {
					if (cannons[i].pose != 8) {
						cannons[i].active = true;
					}
					else {
						++count;
					}
				}
				// Once all five cannons are in pose 8, the step timer runs three times as fast.
				if (count == 5) {
					stepCount += 2;
					break;
				}
				break;
			}
			case 13: {
				cannons[0].active = false;
				cannons[1].active = false;
				cannons[2].active = false;
				cannons[3].active = false;
				cannons[4].active = false;
				// The shot index is stored so that destroying the cannon also removes its shot. A
				// full pool stores -1.
				if (cannonHp[0] > 0) {
					projectileLinks[0] = spawnProjectile(3, x + 7, y + 77, 0, 0);
				}
				if (cannonHp[2] > 0) {
					projectileLinks[2] = spawnProjectile(3, x + 69, y + 52, 0, 0);
				}
				if (cannonHp[4] > 0) {
					projectileLinks[4] = spawnProjectile(3, x + 131, y + 77, 0, 0);
					break;
				}
				break;
			}
			case 14: {
				if (cannonHp[1] > 0) {
					projectileLinks[1] = spawnProjectile(3, x + 35, y + 67, 0, 0);
				}
				if (cannonHp[3] > 0) {
					projectileLinks[3] = spawnProjectile(3, x + 104, y + 67, 0, 0);
				}
				break;
			}
			case 15: {
				// Launches a bomb under the boss, then waits until it is done.
				if (projectileLinks[0] < 0) {
					projectileLinks[0] = spawnProjectile(4, x + width / 2, y + height, 0, 0);
					break;
				}
				if (projectiles[projectileLinks[0]].done) {
					// Setting stepCount to the step's limit ends the step on the next call. The
					// burst sends six shots at dx ±20 with dy -20, 0 and 20, plus one straight
					// down.
					stepCount = patternScripts[currentPattern][patternStep][1];
					for (int i = 0; i < 3; ++i) {
						spawnProjectile(2, projectiles[projectileLinks[0]].x, projectiles[projectileLinks[0]].y, 20, (i - 1) * 20);
						spawnProjectile(2, projectiles[projectileLinks[0]].x, projectiles[projectileLinks[0]].y, -20, (i - 1) * 20);
					}
					spawnProjectile(2, projectiles[projectileLinks[0]].x, projectiles[projectileLinks[0]].y, 0, 20);
					projectileLinks[0] = -1;
					break;
				}
				break;
			}
			case 16: {
				spawnProjectile(3, x + 31, y + 46, 0, 0);
				spawnProjectile(3, x + 67, y + 46, 0, 0);
				break;
			}
			case 17: {
				// Shoots horizontally toward the middle: rightward from the right edge when near
				// the left side, otherwise leftward from the left edge.
				if (x < 50) {
					spawnProjectile(6, x + width, y + height / 2, 40, 0);
					break;
				}
				spawnProjectile(6, x, y + height / 2, -40, 0);
				break;
			}
			case 18: {
				for (int i = 0; i < 4; ++i) {
					// Four shots fall from the boss's lower left with dx -40, -15, 10 and 35.
					spawnProjectile(1, x + 3, y + height, i * 25 - 40, 20);
				}
				break;
			}
			case 19: {
				for (int i = 0; i < 5; ++i) {
					// Five shots fan out from cannon 0 with dx -30 to 30 in steps of 15.
					spawnProjectile(1, cannons[0].x + 8, y + 10, (i - 2) * 15, 20);
				}
				break;
			}
		}
	}

	/**
	 * One loop index walks three pools together: the player's projectiles, the player's particles
	 * and the boss's shots, the last two guarded by their own lengths. It returns 1 when the boss
	 * is hit, -1 when the player is killed and 0 otherwise. A body hit returns at once, so at most
	 * one shot damages the body per frame; cannon hits only break out, so several can land.
	 */
	public int checkCollisions(Game game)
	{
		for (int i = 0; i < game.maxProjectiles; ++i) {
			if (game.projectiles[i].x > 0 && !game.projectiles[i].done) {
				if (dying) {
					return 0;
				}
				if (activeCannons > 0) {
					for (int c = 0; c < activeCannons; ++c) {
						if (cannons[c].pose == 8 && cannonHp[c] > 0 && Rect.intersects(game.projectiles[i].box, hitboxes[c])) {
							// Type 5 player shots are not ended on a hit; the boss's last slot
							// shows the explosion instead.
							if (game.projectiles[i].type != 5) {
								game.projectiles[i].setPhase(2);
							}
							else {
								projectiles[projectileCount - 1].configure(2, game.projectiles[i].x, game.projectiles[i].y, 0, 0);
								projectiles[projectileCount - 1].setPhase(2);
							}
							damageCannon(c, game.shotDamage);
							if (cannonHp[c] <= 0 && projectileLinks[c] > -1) {
								projectiles[projectileLinks[c]].deactivate();
							}
							break;
						}
					}
				}
				else if (Rect.intersects(game.projectiles[i].box, hitboxes[0])) {
					damage(game.shotDamage);
					if (game.projectiles[i].type != 5) {
						game.projectiles[i].setPhase(2);
					}
					else {
						projectiles[projectileCount - 1].configure(2, game.projectiles[i].x, game.projectiles[i].y, 0, 0);
						projectiles[projectileCount - 1].setPhase(2);
					}
					return 1;
				}
			}
			if (i < game.particles.length && 
				game.particles[i].x > 0 &&
				!game.particles[i].done) {
				if (dying) {
					return 0;
				}
				if (activeCannons > 0) {
					for (int c = 0; c < activeCannons; ++c) {
						if (cannons[c].pose == 8 && cannonHp[c] > 0 && Rect.intersects(game.particles[i].box, hitboxes[c])) {
							game.particles[i].setPhase(2);
							damageCannon(c, game.shotDamage);
							if (cannonHp[c] <= 0 && projectileLinks[c] > -1) {
								projectiles[projectileLinks[c]].deactivate();
							}
							break;
						}
					}
				}
				else if (Rect.intersects(game.particles[i].box, hitboxes[0])) {
					damage(game.particleDamage);
					game.particles[i].setPhase(2);
					return 1;
				}
			}
			if (i < projectileCount && 
				projectiles[i].x > 0 &&
				!projectiles[i].done) {
				// While the player is hurting, the rest of the checks are skipped, including body
				// contact.
				if (game.hurting) {
					return 0;
				}
				// Phase 0 or below means the player's two hitboxes are exposed. At a higher phase,
				// bubbleRect absorbs the shot for 10 points.
				if (game.phase <= 0) {
					for (int j = 0; j < 2; ++j) {
						if (Rect.intersects(game.hitBoxes[j], projectiles[i].box)) {
							// Type 7 boss shots stay alive after hitting the player.
							if (projectiles[i].type != 7) {
								projectiles[i].setPhase(2);
							}
							if (GameCanvas.cheatEnabled) {
								return 0;
							}
							game.setGameOver(true);
							return -1;
						}
					}
				}
				else if (Rect.intersects(game.bubbleRect, projectiles[i].box)) {
					Effects.addScore(10);
					projectiles[i].setPhase(2);
				}
			}
		}
		// A dying or falling boss causes no contact damage.
		if (actionState < 0) {
			return 0;
		}
		if (activeCannons > 0) {
			for (int c = 0; c < activeCannons; ++c) {
				if (game.phase > 0 && cannons[c].pose == 8 && cannonHp[c] > 0 && Rect.intersects(game.bubbleRect, hitboxes[c])) {
					if (dying) {
						return 0;
					}
					// Touching a live cannon while phase is above 0 damages it. The spawned game
					// projectile serves as the effect: phase 2 when the cannon is destroyed, phase
					// 3 otherwise.
					int newIndex = game.spawnProjectile(2, hitboxes[c].left, hitboxes[c].top, 0, 0);
					if (newIndex >= 0) {
						game.projectiles[newIndex].setPhase(3);
					}
					if (damageCannon(c, game.shotDamage) > 0 && newIndex >= 0) {
						game.projectiles[newIndex].setPhase(2);
					}
					return 1;
				}
				if (game.hurting) {
					return 0;
				}
				for (int j = 0; j < 2; ++j) {
					// Type 2's cannon is exempt from contact kills. The -1 is returned even when
					// phase is negative, though game over is set only at phase 0.
					if (type != 2 && Rect.intersects(game.hitBoxes[j], hitboxes[c])) {
						if (GameCanvas.cheatEnabled) {
							int newIndex = game.spawnProjectile(2, hitboxes[c].left, hitboxes[c].top, 0, 0);
							if (newIndex >= 0) {
								game.projectiles[newIndex].setPhase(3);
							}
							if (damageCannon(c, game.shotDamage) > 0 && newIndex >= 0) {
								game.projectiles[newIndex].setPhase(2);
							}
							return 0;
						}
						if (game.phase == 0) {
							game.setGameOver(true);
						}
						return -1;
					}
				}
			}
			// While cannons are active, the body itself never takes contact damage.
			return 0;
		}
		if (game.phase <= 0) {
			for (int i = 0; i < 2; ++i) {
				if (Rect.intersects(game.hitBoxes[i], hitboxes[0])) {
					if (GameCanvas.cheatEnabled) {
						projectiles[projectileCount - 1].configure(2, x, y, 0, 0);
						if (damage(game.shotDamage) > 0) {
							projectiles[projectileCount - 1].setPhase(2);
							return 0;
						}
						projectiles[projectileCount - 1].setPhase(3);
						return 0;
					}
					else {
						game.setGameOver(true);
						return -1;
					}
				}
			}
			return 0;
		}
		if (Rect.intersects(game.bubbleRect, hitboxes[0])) {
			if (dying) {
				return 0;
			}
			Effects.addScore(5);
			// Touching the body through bubbleRect scores 5, applies bubbleDamage and leaves an
			// effect at a random point, in phase 2 on a kill and phase 3 otherwise.
			int newIndex = game.spawnProjectile(2, x + GameCanvas.randomInt(width), y + GameCanvas.randomInt(height), 0, 0);
			if (damage(game.bubbleDamage) > 0) {
				if (newIndex >= 0) {
					game.projectiles[newIndex].setPhase(2);
					return 1;
				}
				return 1;
			}
			else {
				if (newIndex >= 0) {
					game.projectiles[newIndex].setPhase(3);
					return 1;
				}
				return 1;
			}
		}
		return 0;
	}

	/**
	 * Returns 0 while the cannon survives, 1 when it is destroyed, and 2 when it is destroyed on
	 * type 2, which then falls. hp is clamped at 0, so the later checks for hp above 0 skip it;
	 * for example, 30 hp minus 50 damage stores 0.
	 */
	private int damageCannon(int cannon, int amount)
	{
		cannonHp[cannon] -= amount;
		if (cannonHp[cannon] <= 0) {
			Effects.addScore(50);
			cannonHp[cannon] = 0;
			if (type == 2) {
				setState(-2);
				return 2;
			}
			return 1;
		}
		return 0;
	}

	/**
	 * Returns 0 while alive. A normal boss is removed at once for 20 points and returns 2; a
	 * hard-mode boss scores 50, clears its shots, enters the death sequence and returns 3.
	 */
	private int damage(int amount)
	{
		hp -= amount;
		if (hp < 1) {
			Effects.onKill();
			if (hardMode) {
				Effects.addScore(50);
				clearProjectiles();
				setState(-1);
				return 3;
			}
			Effects.addScore(20);
			despawn();
			return 2;
		}
		return 0;
	}
}
