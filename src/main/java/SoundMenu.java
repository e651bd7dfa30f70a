/*
 * Draws and edits the single sound setting. muted[0] indexes the label row, so 0 shows the first
 * label. changeSelection steps the value of the row given by selectedIndex, which this class keeps
 * at 0.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class SoundMenu
{
	public static int[] muted =
	{ 0 };
	public static boolean soundOn = false;
	private static final int[] optionColors =
	{ 16777215, 16252698 };
	private static final String[][] optionLabels =
	{ { "打开", "关闭" } };
	private int selectedIndex = 0;

	public static void playSound(String name)
	{
		// Sounds play only while muted[0] is 0, the first option.
		if (muted[0] == 0)
			Logger.play(name);
	}

	public void stopSound()
	{
		Logger.stop();
	}

	public void paintMenu(Graphics g)
	{
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		g.setColor(0, 0, 0);
		g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		g.setColor(247, 255, 26);
		GraphicsUtil.drawText(g, "设  置", 69, 40);
		if (this.selectedIndex == 0) {
			// The arrows on either side of the value show only while row 0 is selected.
			GraphicsUtil.drawArrow(g, 91, 96, 0, 14773772);
			GraphicsUtil.drawArrow(g, 133, 96, 1, 14773772);
		}
		g.setColor(optionColors[this.selectedIndex]);
		GraphicsUtil.drawText(g, "声    音", 39, 94);
		GraphicsUtil.drawLabel(g, optionLabels[0][muted[0]], 103, 94, optionColors[this.selectedIndex], 0);
	}

	public void changeSelection(int keyCode)
	{
		switch (keyCode) {
		// Key 0 steps back and key 1 steps forward, wrapping over the labels. With two labels, 0
		// goes to 1 on key 0, and 1 goes back to 0 on key 1.
		case 0:
			muted[this.selectedIndex] -= 1;
			if (muted[this.selectedIndex] < 0)
				muted[this.selectedIndex] = (optionLabels[this.selectedIndex].length - 1);
			break;
		case 1:
			muted[this.selectedIndex] += 1;
			if (muted[this.selectedIndex] > optionLabels[this.selectedIndex].length - 1)
				muted[this.selectedIndex] = 0;
		}
	}
}
