import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Graphics utility class
public class GraphicsUtil {
  
  private static Random random;
  private static int reservedIndex;
  private static int reservedOffset;
  private static int reservedCount;
  private static int reservedLimit;
  public static int fixedWidth;
  
  static {
    reservedIndex = -1;
    reservedOffset = -1;
    reservedCount = -1;
    reservedLimit = -1;
    // At -1, drawLabel sizes the label from the text. Another value applies to one drawLabel call
    // only.
    fixedWidth = -1;
    random = new Random(System.currentTimeMillis());
  }
  
  // Sets clip region to the intersection of the two rectangles
  // A negative x2 sets the clip to the first rectangle alone
  private static void clipIntersect(Graphics g, int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
    g.setClip(x1, y1, w1, h1);
    
    // Example: (0, 0, 100, 50) with (20, 10, 200, 20) clips to (20, 10, 80, 20). Rectangles that
    // do not overlap give a zero or negative width or height.
    if (x2 >= 0) {
      int x3 = x1;
      int y3 = y1;
      int x4 = x1 + w1;
      int y4 = y1 + h1;
      
      if (x2 > x3) {
        x3 = x2;
      }
      
      if (y2 > y3) {
        y3 = y2;
      }
      
      if (x2 + w2 < x4) {
        x4 = x2 + w2;
      }
      
      if (y2 + h2 < y4) {
        y4 = y2 + h2;
      }
      
      g.setClip(x3, y3, x4 - x3, y4 - y3);
    }
    
  }
  
  // Set draw color and draw text
  public static void drawColoredText(Graphics g, String text, int x, int y, int colorARGB) {
    g.setColor(colorARGB);
    drawText(g, text, x, y);
  }
  
  // Draw text in the small font, clipped to its bounds
  public static void drawText(Graphics g, String s, int x, int y) {
    // The font is the small plain system font. The clip is left at the text bounds
    // for whatever is drawn next.
    g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
    g.setClip(x, y, g.getFont().stringWidth(s), g.getFont().getHeight());
    g.drawString(s, x, y, 0);
  }
  
  // Draw the image region (srcX, srcY, w, h) at (x, y)
  public static void drawImageRegion(Graphics g, Image img, int x, int y, int srcX, int srcY, int w, int h) {
    g.setClip(x, y, w, h);
    // Shifts the whole image so that (srcX, srcY) lands on (x, y); the clip shows only the w by h
    // region. Example: srcX 18 at x 50 draws the image at 32.
    g.drawImage(img, x - srcX, y - srcY, 0);
  }
  
  // Draw the image region (srcX, srcY, w, h) at (x, y), limited to the clip rectangle
  public static void drawImageClipped(Graphics g, Image img, int x, int y, int srcX, int srcY, int w, int h, int clipX, int clipY,
                                      int clipW, int clipH) {
    clipIntersect(g, x, y, w, h, clipX, clipY, clipW, clipH);
    g.drawImage(img, x - srcX, y - srcY, 0);
  }
  
  // Draw text centered in the rectangle (x, y, w, h) in the given color
  public static void drawCenteredText(Graphics g, String text, int colorARGB, int x, int y, int w, int h) {
    g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
    int textWidth = g.getFont().stringWidth(text);
    int textHeight = g.getFont().getHeight();
    // Text wider than the box gets a negative offset and is cut on both sides by the clip.
    int textX = x + (w - textWidth) / 2;
    int textY = y + (h - textHeight) / 2;
    g.setClip(x, y, w, h);
    g.setColor(colorARGB);
    g.drawString(text, textX, textY, 0);
  }
  
  // Draw text label with small font and background rectangle
  // A non-negative fixedWidth sets the label width in digits once
  public static void drawLabel(Graphics g, String text, int x, int y, int colorFG, int colorBG) {
    g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
    int width = g.getFont().stringWidth(text);
    
    // fixedWidth applies to one label and is then reset; 3 gives the width of "000".
    if (fixedWidth >= 0) {
      width = g.getFont().stringWidth("0") * fixedWidth;
      fixedWidth = -1;
    }
    
    int height = g.getFont().getHeight();
    g.setClip(x, y, width, height);
    g.setColor(colorBG);
    g.fillRect(x, y, width, height);
    g.setColor(colorFG);
    g.drawString(text, x, y, 0);
  }
  
  // Draw a 9x9 arrow at (x, y); dir 0 left, 1 right, 2 up, 3 down
  public static void drawArrow(Graphics g, int x, int y, int dir, int colorARGB) {
    g.setColor(colorARGB);
    g.setClip(x, y, 9, 9);
    
    // Each shape spans 5 pixels in the pointing direction and 9 across. Up and down also draw an
    // outline in a second color.
    switch (dir) {
      case 0 :
        for (int i = 0; i < 5; i++) {
          g.drawLine(x + i, y + 4 - i, x + i, y + 4 + i);
        }
        
        break;
      case 1 :
        for (int i = 0; i < 5; i++) {
          g.drawLine(x + i, y + i, x + i, y + 8 - i);
        }
        
        break;
      case 2 :
        for (int i = 0; i < 5; i++) {
          g.drawLine(x + 4 - i, y + i, x + 4 + i, y + i);
        }
        
        g.setColor(0);
        g.drawLine(x + 4, y, x, y + 4);
        g.drawLine(x + 4, y, x + 8, y + 4);
        g.drawLine(x, y + 4, x + 8, y + 4);
        break;
      case 3 :
        for (int i = 0; i < 5; i++) {
          g.drawLine(x + i, y + i, x + 8 - i, y + i);
        }
        
        g.setColor(16737792);
        g.drawLine(x, y, x + 4, y + 4);
        g.drawLine(x + 8, y, x + 4, y + 4);
        g.drawLine(x, y, x + 8, y);
    }
    
  }
  
  // Draw letters from a 7-column letter sheet at (srcX, srcY), starting right of (x, y)
  public static void drawLetters(Graphics g, Image img, int x, int y, int srcX, int srcY, String text) {
    String s = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    
    for (int i = 0; i < text.length(); i++) {
      int j = s.indexOf(text.substring(i, i + 1));
      // Cells are 9 pixels wide, on a 9-pixel column step and a 10-pixel row step. Example: "J"
      // has index 9, so column 2 and row 1, at (srcX + 18, srcY + 10). A character outside A to Z
      // gives index -1, which selects (srcX - 9, srcY).
      int letterX = srcX + j % 7 * 9;
      int letterY = srcY + j / 7 * 10;
      // x advances before drawing, so the first letter lands at x + 10.
      x += 10;
      drawImageRegion(g, img, x, y, letterX, letterY, 9, 9);
    }
    
  }
  
  // Draw a number from a digit strip at (srcX, srcY), digits of size (w, h)
  public static void drawNumber(Graphics g, Image img, int number, int x, int y, int srcX, int srcY, int w, int h) {
    String text = "" + number;
    g.setClip(x, y, w * text.length(), h);
    
    for (int i = 0; i < text.length(); i++) {
      // Digits are w + 1 apart. Example: 305 with w 5 draws strip columns srcX + 15, srcX and srcX
      // + 25 at x, x + 6 and x + 12.
      drawImageRegion(g, img, x + i * (w + 1), y, srcX + Character.digit(text.charAt(i), 10) * w, srcY, w, h);
    }
    
  }

}
