/*
 * Runs one enemy wave with up to three reused Boss units. start resets the state and spawns
 * units[0]. render, called each frame, draws active units and releases the next one every 15
 * frames up to unitCount. Once all three are defeated, it either ends the wave in modes 8 and 5 or
 * drops a pickup at the last on-screen unit position. In state 1 the pickup falls, and checkHits
 * tests it against the two boxes in game.hitBoxes and grants a reward by variant. active turns
 * false once no pickup and no unit is active.
 */
import javax.microedition.lcdui.Graphics;

public class WaveManager
{
	public WaveManager()
	{
		hitBox = new Rect(0, 0, 0, 0);
		for (int i = 0; i < this.units.length; i++)
			this.units[i] = new Boss(0, 0);
	}

	/**
	 * Indexed by variant; dropPickup only ever picks 0 to 4, the five entries here.
	 */
	private static int[][][] animFrames = { { { 96, 0, 2 }, { 107, 0, 2 } },
			{ { 0, 0, 3 } }, { { 16, 0, 3 } }, { { 32, 0, 3 }, { 48, 0, 3 } },
			{ { 64, 0, 3 }, { 80, 0, 3 } } };
	public boolean active = false;
	public int state = 0;
	public AnimatedSprite pickup = new AnimatedSprite();
	public Boss[] units = new Boss[3];
	private int mode = 0;
	private int nextUnit = 1;
	private int frameTimer = 0;
	private int variant = 0;
	private int hitW = 0;
	private int hitH = 0;
	private int originX = 0;
	private int originY = 0;
	private boolean pickupActive = false;
	private int unitCount = 3;
	private Rect hitBox;
	private int pattern = 0;
	private int spawnX = 0;
	private int level = 0;
	private int spawnY = -10;

	public void start(int startMode, int spawnX, int pattern, int level)
	{
		this.active = true;
		this.mode = startMode;
		this.state = 0;
		this.pickupActive = false;
		this.variant = 0;
		this.hitBox.setBounds(0, 0, 0, 0);
		this.unitCount = 3;
		this.nextUnit = 1;
		this.spawnY = -10;
		if (pattern > 8)
			pattern = GameCanvas.randomInt(8);
		if ((pattern == 5) || (pattern == 6))
			pattern = 4;
		this.pattern = pattern;
		this.spawnX = spawnX;
		this.level = level;
		// Mode 8 releases two units with spawnY 1, mode 4 a single unit, and every other mode
		// three.
		switch (startMode) {
		case 8:
			this.spawnY = 1;
			this.unitCount = 2;
			break;
		case 4:
			this.unitCount = 1;
		}
		// All three slots start defeated, so slots a mode never spawns still pass the all-defeated
		// test in render. nextUnit starts at 1 because units[0] is spawned here.
		for (int i = 0; i < 3; i++) {
			this.units[i].defeated = true;
		}
		this.units[0].spawn(startMode, level, pattern, spawnX, -10);
		this.units[0].loadSprite(startMode);
	}

	public void render(Graphics graphics, Game game)
	{
		for (int i = 0; i < this.unitCount; i++) {
			if (this.units[i].type == 9)
				System.out.println("group " + i);
			if (this.units[i].active == true) {
				// Only positive coordinates are kept, so originX/originY hold the last on-screen
				// unit position, which dropPickup uses as the drop's start.
				if (this.units[i].x > 0)
					this.originX = this.units[i].x;
				if (this.units[i].y > 0)
					this.originY = this.units[i].y;
				this.units[i].render(graphics, game);
			}
		}
		switch (this.state) {
		case 0:
			this.frameTimer += 1;
			// Every 15 frames one more unit is released, until nextUnit reaches unitCount.
			if (this.frameTimer >= 15) {
				this.frameTimer = 0;
				if (this.nextUnit < this.unitCount) {
					System.out.println("EMNUM" + this.nextUnit);
					if (this.mode == 8)
						this.spawnY = 1;
					this.units[this.nextUnit].spawn(this.mode, this.level,
							this.pattern, this.spawnX, this.spawnY);
					this.units[this.nextUnit].loadSprite(this.mode);
					this.nextUnit += 1;
				}
			}
			if ((this.units[0].defeated) && (this.units[1].defeated) && (this.units[2].defeated)) {
				System.out.println("init jinpai  ");
				// Modes 8 and 5 end the wave with no pickup, clearing each unit's projectiles and
				// setting GameCanvas.spawnBlocked back to false.
				if ((this.mode == 8) || (this.mode == 5)) {
					GameCanvas.spawnBlocked = false;
					this.units[0].clearProjectiles();
					this.units[1].clearProjectiles();
					this.units[2].clearProjectiles();
					stop();
				} else {
					dropPickup();
				}
			}
			break;
		case 1:
			int done = this.pickup.moveAndDraw(graphics, GameCanvas.itemIcons,
					animFrames[this.variant], this.hitW, this.hitH,
					this.originX, GameConfig.screenHeight, 0, 1);
			// A moveAndDraw result of 2 or more ends the pickup, and the box follows it 1 pixel to
			// the right.
			if (done >= 2)
				this.pickupActive = false;
			this.hitBox.setPosition(this.pickup.x + 1, this.pickup.y);
			checkHits(game);
			break;
		}
		if ((!this.pickupActive) && (!this.units[0].active) && (!this.units[1].active) && (!this.units[2].active)) {
			System.out.println("group stop");
			stop();
		}
	}

	public void setState(int state)
	{
		if (this.state != state)
			this.state = state;
	}

	private void dropPickup()
	{
		setState(1);
		this.pickupActive = true;
		this.pickup.spawn(this.originX, this.originY - 5);
		int r;
		// Modes 0 and 1 map r 0, 1 and 2 to variants 1, 2 and 3, and any other r to 0. Mode 4 maps
		// r 0 to 2 to variants 1 to 3, r 4 to 4, and any other r to 3. Other modes keep the
		// variant 0 that start set.
		switch (this.mode) {
		case 0:
		case 1:
			r = GameCanvas.randomInt(6);
			switch (r) {
			case 0:
			case 1:
				this.variant = (r + 1);
				break;
			case 2:
				this.variant = 3;
				break;
			default:
				this.variant = 0;
			}
			break;
		case 4:
			r = GameCanvas.randomInt(8);
			switch (r) {
			case 0:
			case 1:
			case 2:
				this.variant = (r + 1);
				break;
			case 4:
				this.variant = 4;
				break;
			default:
				this.variant = 3;
			}
			break;
		}
		setHitBox();
	}

	private void setHitBox()
	{
		// Variant 0 gets an 11 by 16 box and the rest get 16 by 16. render moves the box onto the
		// pickup each frame.
		switch (this.variant) {
		case 0:
			this.hitW = 11;
			this.hitH = 16;
			break;
		default:
			this.hitW = 16;
			this.hitH = 16;
		}
		this.hitBox.setBounds(this.originX, this.originY, this.hitW, this.hitH);
	}

	private void stop()
	{
		this.hitBox.setBounds(0, 0, 0, 0);
		this.active = false;
		this.pickupActive = false;
	}

	private void checkHits(Game game)
	{
		for (int i = 0; i < 2; i++) {
			if (Rect.intersects(game.hitBoxes[i], this.hitBox)) {
				Effects.vibrate(300);
				this.state = 3;
				// The box is cleared and state is set to 3, which render's switch does not handle,
				// so the pickup is no longer drawn or tested. The final check in render then stops
				// the wave once no unit is active.
				this.hitBox.setBounds(0, 0, 0, 0);
				this.pickupActive = false;
				switch (this.variant) {
				case 0:
					Effects.grantBonus();
					break;
				case 1:
					game.addItem(1);
					break;
				case 2:
					game.addItem(2);
					break;
				case 3:
					game.setWeaponLevel(game.weaponLevel + 1);
					break;
				case 4:
					Effects.grantPowerUp();
				}
			}
		}
	}
}
