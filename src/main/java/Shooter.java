/*
 * A sprite cut from GameCanvas.bgImage that turns toward the game's (x, y), fires from a pool of
 * three Projectiles, and loses health when the game's projectiles, particles or bubble rectangle
 * touch its box. reset must run first to set mode, health, fire interval and box. render is then
 * called once per tick and aims, fires, draws and checks collisions in that order. Pose 8 is the
 * spent pose: it stops aiming, firing and collision checks.
 */
import javax.microedition.lcdui.Graphics;

public class Shooter {
    private static int cellWidth = 17;
    private static int cellHeight = 17;
    public boolean started = false;
    public int pose = 0;
    private static int[][] frameSrc = {
        {257, 202}, 
        {206, 202}, 
        {172, 202}, 
        {291, 202}, 
        {240, 202}, 
        {189, 202}, 
        {274, 202}, 
        {223, 202}, 
        {0, 92}
    };
    /**
     * Offset from the sprite's top-left where a new bullet starts, indexed by pose.
     */
    private static int[][] attackOffsets = {
        {6, cellHeight}, 
        {6, 0}, 
        {0, 6}, 
        {cellWidth, 5}, 
        {0, cellHeight}, 
        {0, 0}, 
        {cellWidth, cellHeight},
        {cellWidth, cellHeight}, 
        {0, 0}
    };
    /**
     * Per-pose position offsets, applied by setPose only in mode 0.
     */
    private static int[][] cellOffsets = {
        {2, 5}, 
        {1, 1}, 
        {0, 3}, 
        {5, 3}, 
        {1, 4}, 
        {1, 3}, 
        {5, 4}, 
        {4, 3}, 
        {4, 6}
    };
    private int bulletType = 2;
    private int state = 0;
    public int health = 0;
    private int offsetX = 0;
    private int offsetY = 0;
    public int x = 0;
    private int y = 0;
    private int frameCounter = 0;
    public boolean active = true;
    private int interval = 0;
    /**
     * A bullet with x == -40 is a free slot; it is neither fired from nor painted until
     * configured.
     */
    public Projectile[] bullets = new Projectile[3];
    public Rect box;

    public Shooter() {
        for (int i = 0; i < bullets.length; i++) {
            bullets[i] = new Projectile(0, 0);
        }
        this.box = new Rect(0, 0, 0, 0);
    }

    /**
     * Mode 0 gets 200 health, bullet type 2 and a 50-tick interval. Mode 1 gets 4200 health, type
     * 1 and 40 ticks, and starts inactive, so it holds fire. Pose is set to 0 before setPose(0),
     * so that call changes nothing and ox, oy stay.
     */
    public void reset(int newState, int ox, int oy) {
        this.state = newState;
        this.pose = 0;
        this.offsetX = ox;
        this.offsetY = oy;
        this.x = 0;
        this.y = 0;
        this.started = true;
        this.frameCounter = 0;
        switch (newState) {
            case 0:
                this.bulletType = 2;
                this.health = 200;
                this.interval = 50;
                this.active = true;
                break;
            case 1:
                this.bulletType = 1;
                this.health = 4200;
                this.interval = 40;
                this.active = false;
                break;
        }
        this.box.setBounds(0, 0, cellWidth - 1, cellHeight - 1);
        this.setPose(this.pose);
    }

    /**
     * Picks one of eight poses from where the target sits relative to the cell. For example,
     * dx=-5, dy=20 gives 4, dx=20, dy=5 gives 3, and dx=5, dy=-1 gives 1. A target overlapping the
     * cell falls through to 0.
     */
    public int getDirection(int px, int py) {
        int dx = px - this.x;
        int dy = py - this.y;
        if (dx < 0 && dy > cellHeight) {
            return 4;
        } else if (dx < cellWidth && dy > cellHeight) {
            return 0;
        } else if (dx >= cellWidth && dy > cellHeight) {
            return 6;
        } else if (dx >= cellWidth && dy >= 0 && dy <= cellHeight) {
            return 3;
        } else if (dx < 0 && dy < 0) {
            return 5;
        } else if (dx < 0 && dy <= cellHeight) {
            return 2;
        } else if (dx >= cellWidth && dy < 0) {
            return 7;
        } else if (dx < cellWidth && dy < 0) {
            return 1;
        }
        return 0;
    }

    public void setPose(int newPose) {
        // Only a real change of pose touches offsets or the box.
        if (this.pose != newPose) {
            this.pose = newPose;
            if (this.state == 0) {
                this.offsetX = cellOffsets[newPose][0];
                this.offsetY = cellOffsets[newPose][1];
            }
            if (newPose == 8) {
                this.box.setBounds(0, 0, 0, 0);
            }
        }
    }

    public void render(Graphics graphics, int baseX, int baseY, Game game) {
        this.x = baseX + this.offsetX;
        this.y = baseY + this.offsetY;
        this.frameCounter++;
        // With a 50-tick interval, re-aiming happens at ticks 15, 30 and 45 before the counter
        // resets.
        if (this.frameCounter % 15 == 0 && this.pose != 8) {
            this.setPose(this.getDirection(game.x, game.y));
        }
        // The counter resets even when no shot is taken.
        if (this.frameCounter >= this.interval) {
            if (this.pose != 8 && this.active) {
                this.fireBullet(game.x, game.y);
            }
            this.frameCounter = 0;
        }
        GraphicsUtil.drawImageClipped(graphics, GameCanvas.bgImage, 
                                this.x, this.y, 
                                frameSrc[this.pose][0], frameSrc[this.pose][1], 
                                cellWidth, cellHeight, 
                                GameConfig.viewLeft, GameConfig.viewTop, 176, 160);
        for (int i = 0; i < this.bullets.length; i++) {
            if (this.bullets[i].x > -40) {
                this.bullets[i].paint(graphics);
            }
        }
        if (this.pose != 8) {
            this.box.setPosition(this.x, this.y);
            this.checkCollisions(game);
        }
    }

    /**
     * Aims 10 pixels above the target. Integer division truncates, so gaps of 40 and 30 give steps
     * of 10 and 10. Only the first free slot fires, so with all three busy nothing is sent.
     */
    private void fireBullet(int targetX, int targetY) {
        int dx = targetX - this.x;
        int dy = targetY - 10 - this.y;
        int stepX = dx / 4;
        int stepY = dy / 3;
        for (int j = 0; j < this.bullets.length; j++) {
            if (this.bullets[j].x == -40) {
                this.bullets[j].configure(this.bulletType, 
                                    this.x + attackOffsets[this.pose][0], 
                                    this.y + attackOffsets[this.pose][1], 
                                    stepX, stepY);
                break;
            }
        }
    }

    /**
     * At most one collision is handled per call. Returns 1 for a hit taken or blocked, -1 when a
     * bullet ends the game, and 0 otherwise. Each hit costs game.shotDamage health.
     */
    private int checkCollisions(Game game) {
        // Per index it checks a game projectile, then a particle, then its own bullet, returning
        // on the first hit. While game.hurting is set, a live own bullet returns 0 and ends the
        // scan.
        for (int i = 0; i < game.maxProjectiles; i++) {
            if (game.projectiles[i].x > 0 && !game.projectiles[i].done && Rect.intersects(game.projectiles[i].box, this.box)) {
                game.projectiles[i].setPhase(2);
                this.health -= game.shotDamage;
                if (this.health <= 0) {
                    this.setPose(8);
                }
                return 1;
            } else if (i < game.particles.length && game.particles[i].x > 0 && !game.particles[i].done && Rect.intersects(game.particles[i].box, this.box)) {
                game.particles[i].setPhase(2);
                this.health -= game.shotDamage;
                if (this.health <= 0) {
                    this.setPose(8);
                }
                return 1;
            } else if (i < this.bullets.length && this.bullets[i].x > 0 && !this.bullets[i].done) {
                if (game.hurting) {
                    return 0;
                }
                // With cheatEnabled the bullet is still consumed, but the game goes on.
                for (int i1 = 0; i1 < 2; i1++) {
                    if (Rect.intersects(game.hitBoxes[i1], this.bullets[i].box)) {
                        this.bullets[i].setPhase(2);
                        if (GameCanvas.cheatEnabled) {
                            return 0;
                        }
                        game.setGameOver(true);
                        return -1;
                    }
                }
                if (game.phase > 0 && Rect.intersects(game.bubbleRect, this.bullets[i].box)) {
                    this.bullets[i].setPhase(2);
                    return 1;
                }
            }
        }
        // Touching bubbleRect costs health every tick and spawns a type-2 projectile at a random
        // point in the cell. A positive result is used as its slot, set to phase 3, or phase 2
        // once health drops to 0 or below.
        if (game.phase > 0 && Rect.intersects(game.bubbleRect, this.box)) {
            int spawned = game.spawnProjectile(2, 
                                          this.x + GameCanvas.randomInt(cellWidth), 
                                          this.y + GameCanvas.randomInt(cellHeight), 
                                          0, 0);
            this.health -= game.shotDamage;
            if (spawned > 0) {
                game.projectiles[spawned].setPhase(3);
            }
            if (this.health <= 0) {
                this.setPose(8);
                if (spawned > 0) {
                    game.projectiles[spawned].setPhase(2);
                }
            }
            return 1;
        }
        return 0;
    }
}
