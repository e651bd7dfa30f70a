/*
 * Runs one shot sprite. configure picks one of nine behaviors by type, setting size, hit radius,
 * velocity, vertical acceleration and box, and paint then runs each frame. In phase 1 paint calls
 * move, which steps the shot in tenths of a pixel, ends it when it leaves the screen and applies
 * per-type rules. Phases 2 and 3 play a hit animation and then deactivate. finished becomes 1 once
 * paint sees the shot end.
 */
import javax.microedition.lcdui.Graphics;

public class Projectile extends AnimatedSprite
{
	/**
	 * Parks the sprite at x -40, which move treats as off screen. Width and height are still 0
	 * here, so the box starts empty.
	 */
	public Projectile(int x, int y)
	{
		spawn(x, y);
		super.x = -40;
		super.y = 0;
		this.box = new Rect(x, y - 1, this.width, this.height);
	}

	/**
	 * Resets velocities, lifetime, startY and phase before the switch, but subPixelX and subPixelY
	 * keep their earlier remainders.
	 */
	public void configure(int type, int x, int y, int x_vel, int y_vel)
	{
		this.type = type;
		this.done = false;
		this.velocityX = 0;
		this.velocityY = 0;
		this.phase = 1;
		this.startY = 0;
		this.lifetime = 0;
		switch (this.type) {
		case 0:
			this.kind = 0;
			this.width = 5;
			this.height = 12;
			this.collideRadius = 4;
			// Rises and speeds up: velocityY becomes -82 on the first frame, moving 8 pixels up
			// with 2 tenths carried.
			this.velocityY = -80;
			this.accelY = -2;
			this.box.setBounds(x, y, this.width, this.height);
			break;
		case 1:
			this.kind = 1;
			this.width = 9;
			this.height = 9;
			this.collideRadius = 6;
			// Acceleration takes the sign of y_vel, so the shot speeds up in the direction it
			// already moves, and a zero y_vel drifts down.
			if (y_vel >= 0)
				this.accelY = 1;
			else
				this.accelY = -1;
			this.velocityX = x_vel;
			this.velocityY = y_vel;
			this.box.setBounds(x + 1, y + 1, this.width - 2, this.height - 2);
			break;
		case 2:
			this.kind = 2;
			this.width = 6;
			this.height = 6;
			this.collideRadius = 8;
			this.velocityX = x_vel;
			this.velocityY = y_vel;
			if (y_vel >= 0)
				this.accelY = 1;
			else
				this.accelY = -1;
			this.box.setBounds(x, y + 1, this.width, this.height - 2);
			break;
		case 3:
			this.kind = 3;
			this.width = 19;
			this.height = 10;
			this.collideRadius = 8;
			this.velocityX = 0;
			this.velocityY = 0;
			this.accelY = 0;
			this.box.setBounds(x, y + 1, this.width, this.height - 2);
			this.lifetime = 10;
			break;
		case 4:
			this.kind = 4;
			this.width = 18;
			this.height = 49;
			this.collideRadius = 16;
			this.velocityX = 0;
			this.velocityY = 15;
			this.accelY = 1;
			this.startY = y;
			this.box.setBounds(x, y, this.width - 2, this.height - 2);
			break;
		case 5:
			this.kind = 5;
			this.width = 10;
			this.height = 10;
			this.collideRadius = 20;
			this.accelY = 3;
			this.velocityX = x_vel;
			this.velocityY = y_vel;
			this.box.setBounds(x + 1, y + 1, this.width - 2, this.height - 2);
			break;
		case 6:
			// Same look and box as type 1, but velocityY never changes.
			this.kind = 1;
			this.width = 9;
			this.height = 9;
			this.collideRadius = 6;
			this.accelY = 0;
			this.velocityX = x_vel;
			this.velocityY = y_vel;
			this.box.setBounds(x + 1, y + 1, this.width - 2, this.height - 2);
			break;
		case 7:
			this.kind = 3;
			this.width = 19;
			this.height = 50;
			this.collideRadius = 8;
			this.velocityX = 0;
			this.velocityY = 0;
			this.accelY = 0;
			this.box.setBounds(x, y + 1, this.width, this.height - 2);
			this.lifetime = 50;
			break;
		case 8:
			this.kind = 6;
			this.width = 5;
			this.height = 13;
			this.collideRadius = 8;
			this.velocityX = 0;
			this.velocityY = 80;
			// Slows and reverses: velocityY goes 66, 52, 38, 24, 10, then -4 on the sixth frame.
			// The box reaches 18 pixels above y to cover the trail move() draws there.
			this.accelY = -14;
			this.box.setBounds(x, y - 18, this.width, 30);
		}
		spawn(x, y);
		setPhase(this.phase);
	}

	/**
	 * Indexed by kind, not type, so types 1 and 6 share one row and types 3 and 7 share another.
	 * Each row lists the frames drawAnimation cycles through.
	 */
	private static int[][][] frameTable = { { { 119, 63, 1 } },
			{ { 110, 63, 2 }, { 110, 72, 2 } }, { { 110, 81, 3 }, { 110, 81, 3 } },
			{ { 254, 63, 3 }, { 371, 220, 1 } }, { { 236, 63, 1 } },
			{ { 17, 93, 1 }, { 27, 93, 1 } }, { { 131, 63, 2 }, { 131, 76, 2 } } };
	public int type = 0;
	public int collideRadius = 0;
	private int kind = 0;
	private int width = 0;
	private int height = 0;
	private int velocityX = 0;
	private int accelY = 1;
	private int startY = 0;
	private int phase = 1;
	private int velocityY = 0;
	private int subPixelX = 0;
	private int subPixelY = 0;
	public Rect box;
	public static int[][] hitFrames = { { 116, 89, 2 }, { 146, 89, 2 },
			{ 178, 89, 2 }, { 208, 89, 2 }, { 141, 63, 2 }, { 171, 63, 2 } };//击中动画帧
	public static int[][] altFrames = { { 208, 93, 2 }, { 141, 63, 2 }, { 171, 63, 2 } };
	public static int frameWidth = 30, frameHeight = 25;
	public int finished = 0;
	private int lifetime = 0;
	public boolean done = false;

	public int move(Graphics g)
	{
		if (super.playing == true) {
			this.velocityY += this.accelY;
			if (this.velocityX > 80)
				this.velocityX = 80;
			// Positions move in tenths of a pixel with the remainder carried: velocityX 25 moves 2
			// pixels and keeps 5, then the next frame's sum of 30 moves 3 and keeps 0. Negative
			// sums truncate toward zero, so -82 moves -8 and keeps -2.
			this.subPixelX += this.velocityX;
			int moveX = this.subPixelX / 10;
			this.subPixelX %= 10;
			super.x += moveX;
			this.subPixelY += this.velocityY;
			int moveY = this.subPixelY / 10;
			this.subPixelY %= 10;
			super.y += moveY;
			this.box.setPosition(super.x, super.y);
			// Leaving the screen sideways, rising fully above viewTop or falling more than 10
			// pixels below viewBottom returns -1, which paint turns into finished 1.
			if ((super.x >= GameConfig.screenWidth) || (super.x <= 0)) {
				deactivate();
				return -1;
			}
			if ((super.y + this.height <= GameConfig.viewTop)
					|| (super.y > GameConfig.viewBottom + 10)) {
				deactivate();
				return -1;
			}
			switch (this.type) {
			case 3:
			case 7:
				this.lifetime -= 1;
				if (this.lifetime <= 0) {
					this.lifetime = 0;
					// Type 3 becomes the taller type 7 in place, while type 7 ends. Returning 0
					// here skips drawing for this frame.
					if (this.type == 3)
						configure(7, super.x, super.y, 0, 0);
					else
						deactivate();
					return 0;
				}
				break;
			case 4:
				if (super.y >= this.startY + 20)
					setPhase(2);
				break;
			case 8:
				// Draws the 19-pixel trail just above the shot and lifts the box 18 pixels,
				// matching the box configure gave this type.
				GraphicsUtil.drawImageClipped(g, GameCanvas.bgImage, super.x - 1, super.y - 19, 124, 63, 7, 19,
						GameConfig.viewLeft, GameConfig.viewTop, 176, 160);
				this.box.setPosition(super.x, super.y - 18);
				break;
			}
			g.setClip(GameConfig.viewLeft, GameConfig.viewTop, 176, 160);
			if (drawAnimation(g, GameCanvas.bgImage, super.x, super.y,
					frameTable[this.kind], this.width, this.height) == 1)
				return 1;
		}
		return 0;
	}

	public void setPhase(int phase)
	{
		if (this.phase != phase) {
			this.phase = phase;
			if ((phase == 2) || (phase == 3))
				this.done = true;
		}
	}

	/**
	 * Zeroes the box and parks the sprite at x -40. finished is reset here, and paint sets it to 1
	 * again after each deactivate it triggers.
	 */
	public void deactivate()
	{
		stopMoving();
		this.box.setBounds(0, 0, 0, 0);
		super.x = -40;
		super.y = 0;
		this.finished = 0;
	}

	public void paint(Graphics g)
	{
		g.setClip(GameConfig.viewLeft, GameConfig.viewTop, 176, 160);
		int x = super.x;
		switch (this.phase) {
		case 1:
			if (move(g) < 0)
				this.finished = 1;
			break;
		case 2:
			// A rightward shot shows its hit animation at its right edge, raised by frameHeight /
			// 3, which is 8 pixels.
			if (this.velocityX > 0)
				x = super.x + this.width;
			if (drawAnimation(g, GameCanvas.bgImage, x, super.y - frameHeight / 3, hitFrames, frameWidth, frameHeight) == 1) {
				deactivate();
				this.finished = 1;
			}
			break;
		case 3:
			if (this.velocityX > 0)
				x = super.x + this.width / 2;
			if (drawAnimation(g, GameCanvas.bgImage, x, super.y - frameHeight / 3, altFrames, frameWidth, frameHeight) == 1) {
				deactivate();
				this.finished = 1;
			}
		}
	}
}
