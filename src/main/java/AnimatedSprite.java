/*
 * Moves a sprite by (dx, dy) toward limit coordinates on each call and draws its current animation
 * frame, returning a small result code. spawn places it and starts the inherited animation;
 * moveAndDraw then steps, clamps, draws and clears the per-call result.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class AnimatedSprite extends FrameAnimator {
    public int x = -1;
    public int y = -1;
    public int collisions = 0;

    public void spawn(int x, int y) {
        assignPosition(x, y);
        start();
    }

    public void stopMoving() {
        stop();
    }

    /**
     * Returns 0 while not playing. Otherwise it returns 2 when x and y both clamp, plus 1 when the
     * animation wraps. For example, both clamps and a wrap give 3. An x clamp alone is dropped,
     * because hit is only copied when y clamps.
     */
    public int moveAndDraw(Graphics graphics, Image image, int[][] frames, int w, int h, int limitX, int limitY, int dx, int dy) {
        if (this.playing) {
            int hit = 0;
            this.x += dx;
            this.y += dy;
            if (dx < 0) {
                if (this.x <= limitX) {
                    this.x = limitX;
                    hit = 2;
                }
            } else if (this.x >= limitX) {
                this.x = limitX;
                hit = 2;
            }
            if (dy < 0) {
                // The y test adds dy again to the already moved y, so y clamps one step early.
                if (this.y + dy <= limitY) {
                    this.y = limitY;
                    this.collisions = hit;
                }
            } else if (this.y + dy >= limitY) {
                this.y = limitY;
                this.collisions = hit;
            }
            if (drawAnimation(graphics, image, this.x + FrameAnimator.cameraX, this.y + FrameAnimator.cameraY, frames, w, h) == 1) {
                this.collisions++;
            }
            int result = this.collisions;
            this.collisions = 0;
            return result;
        }
        return 0;
    }

    private void assignPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
