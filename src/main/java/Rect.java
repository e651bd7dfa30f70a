// Simple rectangle: left top width height
public class Rect
{
  /**
   * width and height extend right and down from left and top.
   */
  public int left = 0;
  public int top = 0;
  public int width = 0;
  public int height = 0;

  /**
   * Constructor
   */
  public Rect(int left, int top, int width, int height)
  {
    this.left = left;
    this.top = top;
    this.width = width;
    this.height = height;
  }

  public void setBounds(int left, int top, int width, int height)
  {
    this.left = left;
    this.top = top;
    this.width = width;
    this.height = height;
  }

  // Return true if two rectangles intersect
  public static boolean intersects(Rect rect1, Rect rect2) {
    // A null rect never intersects anything. Edges that only touch do not count: (0,0,10,10) and
    // (10,0,5,5) give maxLeft 10 and minRight 10, and 10 > 10 is false.
    if (rect1 != null && rect2 != null)
    {
       final int maxLeft = rect1.left > rect2.left ? rect1.left : rect2.left;
       final int minRight = rect1.left + rect1.width < rect2.left + rect2.width ? rect1.left + rect1.width : rect2.left + rect2.width;
       final int maxTop = rect1.top > rect2.top ? rect1.top : rect2.top;
       final int minBottom = rect1.top + rect1.height < rect2.top + rect2.height ? rect1.top + rect1.height : rect2.top + rect2.height;

       if (minRight > maxLeft && minBottom > maxTop)
       {
         return true;
       } else {
         return false;
        }
    }
    return false;

  }

  /**
   * Moves the rect and keeps its size.
   */
  public void setPosition(int x, int y)
  {
    this.left = x;
    this.top = y;
  }
}
