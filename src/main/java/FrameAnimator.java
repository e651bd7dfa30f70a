/*
 * Steps through a frame table whose rows hold source x, source y and a duration in ticks, drawing
 * the current frame from an image. start must run before drawAnimation so frameIndex points at row
 * 0. The static camera offsets are shared by every instance.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class FrameAnimator {
    public int frameSpeed = 1;
    public static int cameraX = 0;
    public static int cameraY = 0;
    public boolean playing = false;
    public int loops = 0;
    public boolean frameChanged = false;
    public boolean looping = true;
    /**
     * -9999 marks that the current frame's duration has not been loaded yet.
     */
    private int frameTimer = -9999;
    private int frameIndex = -1;

    public void start() {
        this.playing = true;
        this.loops = 0;
        this.frameIndex = 0;
        this.frameTimer = -9999;
        this.looping = true;
    }

    public void stop() {
        this.playing = false;
        this.loops = 0;
        this.frameTimer = -9999;
        this.frameIndex = -1;
    }

    /**
     * Draws before subtracting frameSpeed, so with durations of 3 and frameSpeed 1 each frame is
     * drawn three times. When the timer runs out it advances, adding durations until positive, and
     * returns 1 on wrapping past the last row. With looping false, the same frame's duration is
     * re-added.
     */
    public int drawAnimation(Graphics graphics, Image image, int x, int y, int[][] frames, int w, int h) {
        int result = 0;
        if (this.playing) {
            if (this.frameTimer == -9999) {
                this.frameTimer = frames[this.frameIndex][2];
            }
            if (this.frameTimer > 0) {
                GraphicsUtil.drawImageRegion(graphics, image, x, y, frames[this.frameIndex][0], frames[this.frameIndex][1], w, h);
            }
            this.frameTimer -= this.frameSpeed;
            if (this.frameTimer <= 0) {
                while (this.frameTimer <= 0) {
                    if (this.looping) {
                        this.frameIndex++;
                        this.frameChanged = true;
                        if (this.frameIndex == frames.length) {
                            this.frameIndex = 0;
                            this.loops++;
                            result = 1;
                        }
                    }
                    this.frameTimer += frames[this.frameIndex][2];
                }
                return result;
            }
            this.frameChanged = false;
        }
        return result;
    }
}
