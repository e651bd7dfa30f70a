import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A scrollable list UI component with a scrollbar.
 * Displays a list of text items with vertical scrolling support.
 */
public class ScrollList {
    // Text items to display
    public String[] items;

    // List dimensions
    public int height 	= 0;
    public int width 		= 0;

    // Spacing configuration
    public static int	padding  	= 0;
    public static int	margin    = 0;

    // Item display configuration
    public static int	itemHeight		= 18;  // Height of each item in pixels
    public static int	spacing = 2;      // Spacing between items in pixels

    // Text color (0x00F7FF1A)
    public static int	textColor	= 0x00F7FF1A;

    // Rendering flags
    public static boolean needsRender	= true;  // Flag indicating if list needs to be redrawn

    // Scrollbar configuration
    public static int	scrollbarWidth = 9;    // Width of the scrollbar
    public static int	scrollbarColor 	= 0x00F7FF1A;  // Color of the scrollbar thumb
    public static int	arrowColor 		= 0x00FF6E0C;  // Color of the scroll arrows
    public static int	arrowSize 		= 4;               // Size of the scroll arrow icons

    // Scroll animation configuration
    public static int scrollStartOffset 	= 0 - itemHeight;   // Starting Y offset for scroll animation
    /**
     * Initialized before the constructor sets height, so this is 0 until setItems calls reset.
     */
    public int scrollOffset = this.height/2;				  		// Current Y offset during scroll animation
    /**
     * The scroll state is static and shared by every ScrollList instance.
     */
    public static int scrollWindowTop 		= 0;                // Index of the first visible page or item
    public static int scrollPosition 		= 0;                // Current scroll position
    public static int scrollIdleTime 		= 0;                // Idle time counter for scroll animation
    public static boolean scrollComplete 	= false;     		// Flag indicating scroll animation is complete

    /**
     * Constructor - initializes the scroll list with given dimensions.
     * @param width The width of the scroll list in pixels
     * @param height The height of the scroll list in pixels
     */
    public ScrollList(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Reset the scroll state to default values.
     */
    private void reset() {
        needsRender = true;
        scrollWindowTop = 0;
        scrollPosition = 0;
        scrollIdleTime = 0;
        scrollComplete = false;
        this.scrollOffset = this.height/2;
    }

    /**
     * Set the items to be displayed in the list.
     * @param items Array of string values to display
     */
    public void setItems(String[] items) {
        this.reset();
        this.items = items;
    }

    /**
     * Scroll the list down by one position.
     */
    public static void scrollDown() {
        needsRender = true;
        scrollWindowTop++;
        scrollPosition++;
    }

    /**
     * Scroll the list up by one position.
     */
    public static void scrollUp() {
        needsRender = true;
        scrollWindowTop--;
        scrollPosition--;
    }

    /**
     * Paint the scroll list to the graphics context.
     * Draws all visible list items and the scrollbar.
     * @param g Graphics context to draw onto
     */
    public void paint(Graphics g) {
        // Draws nothing unless setItems, scrollDown or scrollUp asked for a redraw.
        if (needsRender) {
            needsRender = false;

            // Set font for rendering
            Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
            g.setFont(font);

            // Calculate rows and total pages
            int rows = (height - margin) / (itemHeight + spacing);
            // Rows per page is (height - margin) / 20 with the defaults; 160 gives 8, and 17 items
            // then make 3 pages. height - margin must be at least 20 and items must be non-empty,
            // or a division by zero follows.
            int pageCount = 0;
            if ((items.length % rows) == 0) {
                pageCount = items.length / rows;
            } else {
                pageCount = (items.length / rows) + 1;
            }

            // Clamp scroll position to valid range
            if (scrollWindowTop > (pageCount - 1))
                scrollWindowTop = pageCount - 1;
            else if (scrollWindowTop < 0)
                scrollWindowTop = 0;

            // Reset clip region and clear background
            g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, width, height);

            // Draw scrollbar background (red)
            g.setColor(0xFF, 0x00, 0x00);
            g.fillRect(width - scrollbarWidth - 1, arrowSize + 4,
                    scrollbarWidth, height - 2 * arrowSize - 8);

            // Calculate scrollbar thumb position and size
            g.setColor(scrollbarColor);
            // Thumb height is the track height less one, divided by the page count. Height 160
            // with 3 pages gives 143 / 3 = 47, so the thumb for page 2 starts at 9 + 2 * 47 = 107.
            int itemsPerRow = (height - 2 * arrowSize - 8 - 1) / pageCount;
            if (scrollPosition > pageCount - 1)
                scrollPosition = pageCount - 1;
            else if (scrollPosition < 0)
                scrollPosition = 0;

            // Draw scrollbar thumb
            g.fillRect(width - scrollbarWidth,
                   arrowSize + 4 + 1 + scrollPosition * itemsPerRow,
                   scrollbarWidth - 2, itemsPerRow);

            // Draw scroll arrows
            if (scrollPosition != 0)
                drawArrow(g, width - scrollbarWidth - 1, 1, 0, arrowColor);  // Up arrow

            // The down arrow is hidden on the last page and the up arrow on the first.
            if (scrollPosition != pageCount - 1)
                drawArrow(g, width - scrollbarWidth - 1,
                          height - arrowSize - 1, 1, arrowColor);  // Down arrow

            // Draw list items
            for (int i = 0; i < rows && scrollWindowTop * rows + i < items.length;
                    ++i) {
                // paint scrolls by whole pages, so the first item shown is scrollWindowTop * rows.
                int textWidth = g.getFont().stringWidth(
                        items[scrollWindowTop * rows + i]);
                String itemText = items[scrollWindowTop * rows + i];
                GraphicsUtil.drawCenteredText(g, itemText, textColor,
                        centerOffset(padding, textWidth),
                        margin + (itemHeight + spacing) * i, textWidth,
                        itemHeight);
            }
        }
    }

    /**
     * Calculate the centered X offset for text rendering.
     * @param padding The padding on each side in pixels
     * @param textWidth The width of the text in pixels
     * @return The X offset for centered text rendering
     */
    public int centerOffset(int padding, int textWidth) {
        // Centers within the width left after padding on both sides, the scrollbar and a one-pixel
        // gap. Width 176, padding 0 and text 60 give (176 - 60 - 9 - 1) / 2 = 53. Text wider than
        // that starts at 0.
        int offset = (width - 2 * padding - textWidth - scrollbarWidth - 1) / 2;
        if (offset >= 0)
            return offset;
        return 0;
    }

    /**
     * Automatically scroll the items upward until the end of the list is reached.
     * @param g Graphics context to draw onto
     * @param dt Time elapsed since the last call
     */
    public void animateScroll(Graphics g, long dt) {
        // Accumulate idle time for animation
        scrollIdleTime += dt;
        // One step runs per 200 accumulated, and any excess is dropped when the counter resets.
        // After scrollComplete nothing runs until setItems.
        if (scrollIdleTime >= 200 && scrollComplete == false) {
            // Set font for rendering
            Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
            g.setFont(font);

            scrollIdleTime = 0;

            // Calculate visible rows
            int rows = (this.height - scrollStartOffset) / (itemHeight + spacing) + 2;

            // Reset clip region and clear background
            g.setClip(0, 0, this.width, this.height);
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, this.width, this.height);

            // Draw list items
            this.textColor = 0x00FFFFFF;
            // textColor is static, so the white set above also affects later paint calls. Here
            // scrollWindowTop counts items, not pages, and rows is (height + 18) / 20 + 2, which
            // gives 10 for height 160.
            for (int i = 0; i < rows && scrollWindowTop + i < items.length; ++i) {
                int textWidth = g.getFont().stringWidth(
                        items[scrollWindowTop + i]);

                int itemStartX = 0;
                int scrollAmount = 0;

                // Unlike centerOffset, this centering ignores the scrollbar.
                itemStartX = (this.width - 2 * this.padding - textWidth) / 2;
                if (itemStartX < 0)
                    itemStartX = 0;

                String itemText = items[scrollWindowTop + i];
                GraphicsUtil.drawCenteredText(g, itemText, this.textColor,
                        itemStartX, scrollStartOffset + this.scrollOffset
                                +
                        (itemHeight + spacing) * i, textWidth, itemHeight);
            }

            // Update scroll offset for animation
            this.scrollOffset -= 2;
            // Moves 2 pixels per step. Once a full item has scrolled off, the offset refills to 20
            // and the next item comes first.
            if (this.scrollOffset <= 0) {
                this.scrollOffset = itemHeight + spacing;
                ++scrollWindowTop;
            }

            // Check if scroll animation is complete
            if (scrollWindowTop > items.length - rows / 2 - 1) {
                // Stops with about half the rows still filled: 30 items and 10 rows stop at index
                // 24.
                scrollWindowTop = items.length - rows / 2 - 1;
                scrollComplete = true;
            }
        }
    }

    /**
     * Draw a scroll arrow indicator.
     * @param g Graphics context to draw onto
     * @param x X coordinate for the arrow
     * @param y Y coordinate for the arrow
     * @param direction Arrow direction (0 = up, 1 = down)
     * @param color Color of the arrow
     */
    public static void drawArrow(Graphics g, int x, int y, int direction,
            int color) {
        // The clip stays at this 9x5 box after return.
        g.setColor(color);
        // Update clipping area to draw around the arrow itself
        g.setClip(x, y, 9, 5);
        int midX, midY;
        midX = x + 4;
        midY = y;

        // Draw a triangle line by line, starting at row midY around midX
        switch (direction) {
        case 0:  // Up arrow
            int dLine;
            // Row d spans midX - d to midX + d, so the tip is on top and the base is 9 pixels wide
            // at d = 4, filling the clip exactly.
            for (dLine = 0; dLine < arrowSize + 1; dLine++) {
                g.drawLine(midX - dLine, midY + dLine, midX + dLine,
                        midY + dLine);
            }
            break;
        case 1:  // Down arrow
            // Mirrors the up arrow, starting wide and narrowing to a point at the bottom.
            for (dLine = 0; dLine < arrowSize + 1; dLine++) {
                g.drawLine(midX + dLine - arrowSize, midY + dLine,
                        midX - dLine + arrowSize, midY + dLine);
            }
            break;
        }
    }
}
