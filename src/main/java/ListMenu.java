/*
 * Keeps a menu's position, its parallel item texts and ids, and the selection; selectNext and
 * selectPrevious move the selection with wrap-around, and getSelectedId reads the id at that
 * index.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A menu that shows one item at a time at (x, y), with an up arrow above it and a down arrow below.
 * ScrollPanel draws all the items from the same fields.
 */
public class ListMenu
{
	public int x;
	public int y;
	public String[] items;
	private byte[] ids;
	public int selectedIndex = 0;
	public int itemHeight = 16;
	public int padding = 6;
	public int borderColor = 16252698;
	public int fillColor = 0;

	public ListMenu(int x, int y, String[] items, byte[] ids)
	{
		this.x = x;
		this.y = y;
		this.items = items;
		this.ids = ids;
	}

	/**
	 * Clears its own band first, so it can be drawn again without the background.
	 */
	public void draw(Graphics g)
	{
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		int width = 0;
		// The widest item sets the band's width, so the cleared area keeps its size as the
		// selection moves.
		for (int i = 0; i < this.items.length; i++)
			if (g.getFont().stringWidth(this.items[i]) > width)
				width = g.getFont().stringWidth(this.items[i]);
		g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		g.setColor(this.fillColor);
		// The band covers the item plus room for both arrows: with itemHeight 16 and padding 6 it
		// is 16 + 18 + 12 = 46 pixels high, starting at y - 15.
		g.fillRect(this.x - this.padding, this.y - 9 - this.padding, width + 2 * this.padding, this.itemHeight + 18 + 2 * this.padding);
		GraphicsUtil.drawArrow(g, this.x + width / 2 - 4, this.y - 9 - this.padding / 2, 2, this.borderColor);
		GraphicsUtil.drawArrow(g, this.x + width / 2 - 4, this.y + this.itemHeight + this.padding / 2, 3, this.borderColor);
		GraphicsUtil.drawColoredText(g, this.items[this.selectedIndex], this.x, this.y, this.borderColor);
	}

	public void selectNext()
	{
		this.selectedIndex = (this.selectedIndex + 1) % this.items.length;
	}

	public void selectPrevious()
	{
		// Adding the length keeps the value non-negative: with five items, index 0 becomes (0 + 4)
		// % 5 = 4.
		this.selectedIndex = (this.selectedIndex + this.items.length - 1) % this.items.length;
	}

	public int getSelectedId()
	{
		return this.ids[this.selectedIndex];
	}
}
