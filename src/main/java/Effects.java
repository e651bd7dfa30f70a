/*
 * Holds the run's static score, level and counts, changed by small setters during play and read
 * back by the HUD, the level-clear panel and the ranking. drawLevelClear relies on setCount having
 * run for the level, because setCount re-arms the one-time item bonus and its timer. getRank
 * writes directly into a ScoreBoard's public arrays and sets its row and cursor for name entry.
 */
import com.nokia.mid.ui.DeviceControl;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The run's score and counts: counts[0] kills, counts[1] items left at the level end, counts[2]
 * lives.
 */
public class Effects
{
	private static int score = 0;
	private static int level = 1;
	private static int[] counts = new int[3];
	/**
	 * Paid per item left at a level end: three items give 3 * 500 = 1500 points in drawLevelClear.
	 */
	private static final int itemBonus = 500;
	private static final int pickupBonus = 1000;
	/**
	 * 0 until drawLevelClear first runs for the counts that setCount kept.
	 */
	private static long introStart = 0L;

	public static int getCount(int kind)
	{
		return counts[kind];
	}

	/**
	 * Clears only the score and the kills; lives and the item count keep their values until
	 * setLives and setCount set them.
	 */
	public static void reset()
	{
		score = 0;
		counts[0] = 0;
	}

	public static void setLives(int lives)
	{
		counts[2] = lives;
	}

	public static void loseLife()
	{
		counts[2]--;
	}

	public static void setLevel(int n)
	{
		level = n;
	}

	public static void setCount(int items)
	{
		counts[1] = items;
		// Zero re-arms drawLevelClear, so the next panel adds its bonus and starts its timer
		// afresh.
		introStart = 0L;
	}

	public static void addScore(int n)
	{
		score += n;
	}

	public static void onKill()
	{
		counts[0]++;
	}

	public static void grantBonus()
	{
		score += pickupBonus;
	}

	public static void grantPowerUp()
	{
		counts[2]++;
	}

	public static void vibrate(int ms)
	{
		DeviceControl.startVibra(100, ms);
	}

	public static void drawHud(Graphics g, Image img)
	{
		GraphicsUtil.fixedWidth = 7;
		GraphicsUtil.drawLabel(g, "" + score, 25, 1, 16777215, 0);
		GraphicsUtil.fixedWidth = 2;
		GraphicsUtil.drawLabel(g, "" + counts[2], 122, 3, 16777215, 0);
	}

	/**
	 * The level-clear panel. The bonus for the items left is added on the first call; returns true
	 * once the panel has stood longDelay ms.
	 */
	public static boolean drawLevelClear(Graphics g, Image img)
	{
		// Without a setCount between two panels this block is skipped: no bonus is added, and the
		// old start time makes the method return true at once.
		if (introStart == 0L) {
			introStart = System.currentTimeMillis();
			score += counts[1] * itemBonus;
		}
		g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		g.setColor(0);
		g.fillRect(28, 60, 120, 88);
		g.setColor(16252698);
		g.drawRect(28, 60, 119, 87);
		GraphicsUtil.drawText(g, "第 " + level + " 关 完成", 48, 66);
		GraphicsUtil.drawText(g, "击落: " + counts[0], 48, 86);
		GraphicsUtil.drawText(g, "道具: " + counts[1], 48, 106);
		GraphicsUtil.drawText(g, "奖励: " + counts[1] * itemBonus, 48, 126);
		drawHud(g, img);
		return System.currentTimeMillis() - introStart >= GameConfig.longDelay;
	}

	/**
	 * Puts the score into the board's table where it ranks, with a blank name, and returns that
	 * row (0 is the top), or -1 where it does not rank.
	 */
	public static int getRank(ScoreBoard board)
	{
		// The comparison is strict: a score equal to a row ranks below it, and one equal to the
		// last row does not rank.
		for (int i = 0; i < board.scores.length; i++)
			if (score > board.scores[i]) {
				// Shifting from the bottom up drops the old last row.
				for (int j = board.scores.length - 1; j > i; j--) {
					board.scores[j] = board.scores[j - 1];
					board.names[j] = board.names[j - 1];
				}
				board.scores[i] = score;
				board.names[i] = "___";
				board.row = i;
				board.cursor = 0;
				return i;
			}
		return -1;
	}
}
