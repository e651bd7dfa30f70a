/*
 * Paints a ListMenu as a full-screen panel: after draw, it fills a borderColor band and a
 * fillColor interior with outlines, puts a marker at the selected row, then draws every item.
 */
import javax.microedition.lcdui.Graphics;

public class ScrollPanel extends ListMenu
{
	public ScrollPanel(int x, int y, String[] items, byte[] ids)
	{
		super(x, y, items, ids);
		this.borderColor = 16762245;
		this.fillColor = 16777215;
	}

	public void paintFrame(Graphics g)
	{
		draw(g);
		g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		g.setColor(this.borderColor);
		g.fillRect(1, 1, GameConfig.screenWidth - 2, GameConfig.screenHeight - 2);
		g.setColor(this.fillColor);
		g.fillRect(4, 4, GameConfig.screenWidth - 7, GameConfig.screenHeight - 7);
		g.setColor(526344);
		g.drawRect(0, 0, GameConfig.screenWidth - 1, GameConfig.screenHeight - 1);
		g.drawRect(3, 3, GameConfig.screenWidth - 7, GameConfig.screenHeight - 7);
		int x = this.x - 5 - this.padding;
		int y = this.y + (this.itemHeight + this.padding) * this.selectedIndex + (this.itemHeight - 9) / 2;
		// Each pass draws a shorter vertical line, from 9 pixels at i 0 down to one point at i 4,
		// forming a right-pointing triangle centred on the selected row.
		for (int i = 0; i < 5; i++) {
			g.drawLine(x + i, y + i, x + i, y + 8 - i);
		}
		for (int i = 0; i < this.items.length; i++)
			g.drawString(this.items[i], this.x, this.y + (this.itemHeight + this.padding) * i, 0);
	}
}
