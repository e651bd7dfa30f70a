/*
 * Runs a player-controlled sprite whose position moves in tenths of a pixel, with a hurt blink,
 * pooled shots and an item-driven bubble effect. setStage sets per-stage size and speeds,
 * setAction turns an action code into velocity and a frame row, and drawFrame runs once per frame:
 * it moves the sprite, draws the bubble phase, paints both pools, advances the action state and
 * moves the hit boxes. Shots live in fixed pools where x == -40 marks a free slot. Items queue in
 * slots, and setPhase pops the front one to start a bubble phase. width, height and the animation
 * fields are static, so every instance shares them.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Game extends AnimatedSprite {
  /**
   * Action code from setAction, from -2 to 6; drawFrame switches on it each frame.
   */
  public int currentAction = 0;

  /**
   * Stored only through setWeaponLevel; fireShots picks its shot pattern from it.
   */
  public int weaponLevel = 0;

  public int particleDamage = 0;
  public int spriteSet = 0;

  /**
   * Static, so all instances share one size; setStage writes them and motion clamping and bubble
   * centering read them.
   */
  public static int width = 0;
  public static int height = 0;
  /**
   * Velocities are in tenths of a pixel per frame; applyMotion adds them to fracX and fracY.
   */
  public int velocityX = 0;
  public int velocityY = 0;

  private int pendingCount = 0;
  /**
   * Leftover tenths below a whole pixel, carried from frame to frame.
   */
  private int fracX = 0;
  private int fracY = 0;
  private int speedX = 0;
  private int speedY = 0;
  public int stage = 0;

  /**
   * Two body boxes at fixed offsets from x and y; moveHitBoxes keeps them following the sprite.
   */
  public Rect[] hitBoxes = new Rect[2];

  public int shotDamage = 80;

  public int groundY = 120;
  public Image sprite;

  public int lastAction = 0;
  /**
   * Counts frames spent in a plain left or right move before it turns into the fast move.
   */
  private int actionTimer = 0;

  /**
   * Only the first maxProjectiles entries are scanned for spawning, painting and hits.
   */
  public Projectile[] projectiles = new Projectile[24];
  public Projectile[] particles = new Projectile[4];
  public int maxProjectiles = 10;
  public int fireInterval = 6;

  public boolean dead = false;
  private int blinkTimer = 0;
  public boolean hurting = false;
  public boolean gameOver = false;

  public FrameAnimator animator = new FrameAnimator();

  // Bubble/item state
  public int bubbleDamage = 0;
  /**
   * 0 means no bubble and firing is enabled; 1 to 3 are the bubble effects that setPhase starts.
   */
  public int phase = 0;
  /**
   * Item queue with 0 as empty; addItem fills the first zero and setPhase pops slots[0].
   */
  public int[] slots = new int[5];
  private AnimatedSprite bubble = new AnimatedSprite();
  private FrameAnimator bubbleAnim = new FrameAnimator();
  /**
   * drawFrame calls drawPhase only while this is true; both setPhase and the hurt blink write it.
   */
  private boolean visible = false;
  /**
   * Phase 2 lasts while this is above zero; each projectile that checkHits finds on the bubble
   * lowers it by one.
   */
  private int countdown = 0;
  private int timer = 0;
  private int bubbleWidth = 0;
  private int bubbleHeight = 0;

  public Rect bubbleRect = new Rect(0, 0, 0, 0);
  /**
   * drawPhase reads group phase - 1 in phase 1, group phase (index 2) in phase 2 and group phase -
   * 2 (index 1) in phase 3.
   */
  private int[][][] bubbleFrames = new int[][][]{{
      {0, 150, 2},
      {86, 150, 2}
  },
  {
      {174, 156, 2}
  },
  {
      {273, 63, 1},
      {273, 106, 1}
  }};
  private Image spriteImage;

  /**
   * animIndex picks the group: setAction sets 1 for upward moves and 0 for other actions.
   */
  private static int[][][] animFrames = {{
      {136, 63, 2},
      {136, 69, 2}
  },
  {
      {131, 63, 2},
      {131, 76, 2}
  }};
  private static int animIndex = 0;

  private static int animSpeed = 0;
  private static int animEnd = 0;
  /**
   * Horizontal offset of the overlay animation: 8 by default, 4 for a left move and 12 for a right
   * move.
   */
  private static int offsetX = 0;
  private static int[][][] frameSet;
  /**
   * One row of eight frames for each moveMode value from 0 to 4.
   */
  private static int[][][] moveFrames = {{
      {163, 114, 4},
      {163, 114, 2},
      {163, 114, 4},
      {163, 114, 4},
      {163, 114, 2},
      {163, 114, 4},
      {163, 114, 4},
      {163, 114, 2}
  },
  {
      {142, 114, 4},
      {142, 114, 2},
      {142, 114, 4},
      {142, 114, 4},
      {142, 114, 2},
      {142, 114, 4},
      {142, 114, 4},
      {142, 114, 2}
  },
  {
      {142, 114, 1},
      {121, 114, 1},
      {100, 114, 1},
      {247, 114, 1},
      {226, 114, 1},
      {205, 114, 1},
      {184, 114, 1},
      {163, 114, 1}
  },
  {
      {184, 114, 4},
      {184, 114, 2},
      {184, 114, 4},
      {184, 114, 4},
      {184, 114, 2},
      {184, 114, 4},
      {184, 114, 4},
      {184, 114, 2}
  },
  {
      {184, 114, 1},
      {205, 114, 1},
      {226, 114, 1},
      {247, 114, 1},
      {100, 114, 1},
      {121, 114, 1},
      {142, 114, 1},
      {163, 114, 1}
  }};

  /**
   * Row of frameSet: 0 vertical or idle, 1 left, 2 fast left, 3 right, 4 fast right.
   */
  public int moveMode = 0;
  private static int[][] hitFrames = {{0, 0, 8}, {0, 43, 8}};

  /**
   * Constructor
   */
  public Game() {
    // Built from the position and static size as they stand now; setStage later replaces these
    // bounds.
    hitBoxes[0] = new Rect(x + 1, y + 1, width - 2, height - 2);
    hitBoxes[1] = new Rect(x + 1, y + 1, width - 2, height - 2);
    bubbleRect = new Rect(0, 0, 0, 0);

    for (int i = 0; i < projectiles.length; i++) {
      projectiles[i] = new Projectile(0, 0);

      if (i < particles.length) {
        particles[i] = new Projectile(0, 0);
      }
    }
  }

  /**
   * Deactivates every slot in both pools, not only the first maxProjectiles.
   */
  public void clearProjectiles() {
    for (int i = 0; i < projectiles.length; i++) {
      projectiles[i].deactivate();
      if (i < particles.length) {
        particles[i].deactivate();
      }
    }
  }

  public void setStage(int stageIndex) {
    final int frameLayout = 0;
    final int animFrameCount = 6;
    final int standY = 120;
    final int stage0Speed = 45;
    final int stage1SpeedX = 55;
    final int stage1SpeedY = 50;
    final int bodyLeftOffset = 1;

    stage = stageIndex;
    dead = false;
    actionTimer = 0;
    animSpeed = 5;
    animEnd = animFrameCount;
    animIndex = frameLayout;
    animator.start();
    spriteImage = GameCanvas.bgImage;
    groundY = standY;

    // Any stage other than 0 or 1 keeps the previous size, speeds and damage values.
    switch (stage) {
      case 0 :
        particleDamage = 40;
        moveMode = 0;
        spriteSet = 1;
        width = 21;
        height = 31;
        frameSet = moveFrames;
        sprite = GameCanvas.bgImage;
        speedX = stage0Speed;
        speedY = stage0Speed;
        fireInterval = 3;
        break;

      case 1 :
        particleDamage = 60;
        moveMode = 0;
        spriteSet = 7;
        width = 35;
        height = 33;
        sprite = GameCanvas.bgImage;
        speedX = stage1SpeedX;
        speedY = stage1SpeedY;
        fireInterval = 4;
        break;

      default :
        break;
    }

    // These offsets match moveHitBoxes: bodyLeftOffset 1 plus 4 gives x + 5.
    hitBoxes[0].setBounds(x + 9, y + 5, 3, 20);
    hitBoxes[1].setBounds(x + bodyLeftOffset + 4, y + 17, 11, 8);
  }

  public void setAction(int action) {
    final int actLeaveTop = -2;       // move up, may leave the top edge
    final int actHurt = -1;           // hurt
    final int actIdle = 0;            // standing still
    final int actUp = 1;              // move up
    final int actDown = 2;            // move down
    final int actLeft = 3;            // move left
    final int actRight = 4;           // move right
    final int actFastLeft = 5;        // faster move left
    final int actFastRight = 6;       // faster move right

    // && binds tighter than ||, so actLeaveTop is accepted even during phase 2 or while hurting.
    // Every other action is ignored then.
    if (phase != 2 && !hurting || action == actLeaveTop) {
      // Repeating the current action does nothing, and neither does reissuing lastAction. Example:
      // a left move sets lastAction to 3 and later becomes fast left with current 5, so
      // setAction(3) returns here and the fast move goes on.
      if (currentAction != action) {
        if (lastAction == action) {
          return;
        }

        // Defaults for every accepted action; the cases below override them.
        currentAction = action;
        animIndex = 0;
        animEnd = 6;
        offsetX = 8;

        switch (action) {
          // Same as move up, but applyMotion does not clamp this action at the top edge.
          case actLeaveTop :
            animIndex = 1;
            animEnd = 13;
            velocityY = -speedY;
            velocityX = 0;
            moveMode = 0;
            lastAction = action;
            break;

          // Velocity is left as it was, but applyMotion returns early while currentAction is -1,
          // so the sprite holds still.
          case actHurt :
            hurting = true;
            lastAction = action;
            break;

          case actIdle :
            velocityY = 0;
            velocityX = 0;
            moveMode = 0;
            lastAction = action;
            break;

          case actUp :
            animIndex = 1;
            animEnd = 13;
            velocityY = -speedY;
            velocityX = 0;
            moveMode = 0;
            lastAction = action;
            break;

          case actDown :
            velocityY = speedY;
            velocityX = 0;
            moveMode = 0;
            lastAction = action;
            break;

          case actLeft :
            velocityX = -speedX;
            velocityY = 0;
            moveMode = 1;
            offsetX = 4;
            lastAction = action;
            break;

          case actRight :
            velocityX = speedX;
            velocityY = 0;
            moveMode = 3;
            offsetX = 12;
            lastAction = action;
            break;

          case actFastLeft :
            // Fast moves go 1.5 times the normal speed, truncated: speedX 45 gives 135 / 2 = 67
            // tenths of a pixel per frame. They leave lastAction unchanged.
            velocityX = -3 * speedX / 2;
            velocityY = 0;
            moveMode = 2;
            actionTimer = 0;
            break;

          case actFastRight :
            velocityX = 3 * speedX / 2;
            velocityY = 0;
            moveMode = 4;
            actionTimer = 0;
            break;
        }

        // During phase 1 the frame row stays at 0 even for sideways moves.
        if (phase == 1) {
          moveMode = 0;
        }
      }
    }
  }

  public void setWeaponLevel(int newLevel) {
    // Levels 4 and above are ignored, and the stored level's settings are applied again. A
    // negative level is stored and matches no case, so maxProjectiles and shotDamage keep their
    // values.
    if (newLevel < 4) {
      weaponLevel = newLevel;
    }
    switch (weaponLevel) {
      case 0 :
        maxProjectiles = 10;
        shotDamage = 80;
        break;
      case 1 :
        maxProjectiles = 16;
        shotDamage = 55;
        break;
      case 2 :
        maxProjectiles = 24;
        shotDamage = 45;
        break;
      case 3 :
        maxProjectiles = 24;
        shotDamage = 45;
    }

  }

  /**
   * setPhase(0) hides the bubble and enables firing again; x and y are zeroed before moveHitBoxes
   * so the boxes match.
   */
  public void reset() {
    lastAction = 0;
    x = 0;
    gameOver = false;
    bubbleRect.setBounds(0, 0, 0, 0);
    countdown = 0;
    timer = 0;
    y = 0;
    phase = 0;
    setPhase(0);
    moveHitBoxes();
    stopMoving();
    bubble.stop();
  }

  /**
   * Setting hurting starts the blink in drawSprite. The reset and the dead flag follow when
   * the blink or the hurt animation ends.
   */
  public void setGameOver(boolean gameOver) {
    this.gameOver = gameOver;
    hurting = true;
  }

  /**
   * These offsets must stay equal to those in setStage.
   */
  private void moveHitBoxes() {
    hitBoxes[0].setPosition(x + 9, y + 5);
    hitBoxes[1].setPosition(x + 5, y + 17);
  }

  public void fireShots() {

    // No shots at y <= 0 or during phase 1. Level 0 fires at x + 5 and x + 10, and levels 1 to 3
    // fire at x + 3, x + 13 and x + 8. Shots that find no free slot are dropped.
    if (y > 0 && phase != 1) {
      switch (weaponLevel) {
        case 0 :
          spawnProjectile(0, x - 5 + 10, y, 0, 0);
          spawnProjectile(0, x + 10, y, 0, 0);
          break;
        case 1 :
          spawnProjectile(0, x - 5 + 8, y, 0, 0);
          spawnProjectile(0, x + 5 + 8, y, 0, 0);
          spawnProjectile(0, x + 8, y, 0, 0);
          break;
        case 2 :
          spawnProjectile(0, x - 5 + 8, y, 0, 0);
          spawnProjectile(0, x + 5 + 8, y, 0, 0);
          spawnProjectile(0, x + 8, y, 0, 0);
          fireParticles(0);
          break;
        case 3 :
          spawnProjectile(0, x - 5 + 8, y, 0, 0);
          spawnProjectile(0, x + 5 + 8, y, 0, 0);
          spawnProjectile(0, x + 8, y, 0, 0);
          fireParticles(1);
          break;
      }
    }

  }

  // Configures the first free projectile; returns its index or -1
  public int spawnProjectile(int kind, int px, int py, int dx, int dy) {
    // Because the scan stops at maxProjectiles, the weapon level caps how many shots can be live
    // at once.
    for (int i = 0; i < maxProjectiles; i++) {
      if (projectiles[i].x == -40) {
        projectiles[i].configure(kind, px, py, dx, dy);
        return i;
      }
    }
    return -1;
  }

  public void fireParticles(int kind) {
    int free = 0;

    switch (kind) {
      case 0 :
        // The side pair is placed only when slots 0 and 1 are both free; otherwise this call adds
        // nothing.
        if (particles[0].x == -40 && particles[1].x == -40) {
          particles[free++].configure(8, x - 7, y + 12, 0, 0);
          particles[free++].configure(8, x + width + 2, y + 12, 0, 0);
        }
        break;

      case 1 :
        free = 0;

        int i;
        for (i = 0; i < particles.length; i++) {
          if (particles[i].x != -40) {
            break;
          }
        }

        if (i == particles.length) {
          // All four particles are free and are placed from index 0.
          particles[free++].configure(8, x + 1, y + 12, 0, 0);
          particles[free++].configure(8, x + width - 8, y + 12, 0, 0);
          particles[free++].configure(8, x - 9, y + 16, 0, 0);
          particles[free++].configure(8, x + width + 2, y + 16, 0, 0);
        }
        break;
    }

  }

  private void applyMotion() {
    if (currentAction == -1) {
      return;
    }

    // Example with velocityX 45: the first frame gives fracX 45, a move of 4 and 5 left over; the
    // next gives 50, a move of 5 and 0 left. Java division truncates toward zero, so -45 moves -4
    // and leaves -5.
    fracX += velocityX;

    int moveX = fracX / 10;
    fracX %= 10;

    fracY += velocityY;

    int moveY = fracY / 10;
    fracY %= 10;

    // Fractions still build up, but the position is frozen.
    if (gameOver) {
      moveX = 0;
      moveY = 0;
    }

    x += moveX;
    y += moveY;

    if (x <= GameConfig.viewLeft) {
      x = GameConfig.viewLeft;
    }

    if (x > GameConfig.viewWidth - width) {
      x = GameConfig.viewWidth - width;
    }

    // actLeaveTop (-2) may leave the top edge; the other edges always clamp.
    if (y < GameConfig.viewTop && currentAction != -2) {
      y = GameConfig.viewTop;
    }

    // The bottom edge keeps a 3-pixel margin below the sprite.
    if (y + height + 3 > GameConfig.viewBottom) {
      y = GameConfig.viewBottom - height - 3;
    }
  }

  public int drawSprite(Graphics g, int[][] spriteFrames) {
    final int hurtBlinkInterval = 2;

    // Nothing is drawn unless the inherited sprite is playing. The method returns 1 only when the
    // inherited drawAnimation returns 1.
    if (super.playing) {
      if (hurting) {
        // Blink effect when hurt
        blinkTimer++;
        visible = false;

        // With an interval of 2 the sprite shows only on even ticks, which makes the blink.
        if (blinkTimer % hurtBlinkInterval == 0) {
          visible = true;
          animator.drawAnimation(g, spriteImage, x + offsetX, y + height, animFrames[animIndex], animSpeed, animEnd);

          if (drawAnimation(g, sprite, x + FrameAnimator.cameraX, y + FrameAnimator.cameraY, spriteFrames, width, height) == 1) {
            return 1;
          }
        }

        // The blink ends on the ninth tick; if the game is over, the sprite is reset and marked
        // dead.
        if (blinkTimer > 8) {
          visible = true;
          blinkTimer = 0;
          hurting = false;

          if (gameOver) {
            System.out.println("die");
            gameOver = false;
            reset();
            dead = true;
          }
        }

        return 0;
      }

      animator.drawAnimation(g, spriteImage, x + offsetX, y + height, animFrames[animIndex], animSpeed, animEnd);

      if (drawAnimation(g, sprite, x + FrameAnimator.cameraX, y + FrameAnimator.cameraY, spriteFrames, width, height) == 1) {
        return 1;
      }
    }

    return 0;
  }

  public void drawFrame(Graphics g) {
    // Motion comes first so that drawing and hit boxes use this frame's position.
    applyMotion();

    if (visible) {
      // The bubble effect is clipped to a 176 by 160 area at the view origin.
      g.setClip(GameConfig.viewLeft, GameConfig.viewTop, 176, 160);
      drawPhase(g);
    }

    for (int i = 0; i < maxProjectiles; i++) {
      if (projectiles[i].x > -40) {
        projectiles[i].paint(g);
      }

      // Particles are painted in the same loop and exist only for i below 4; every maxProjectiles
      // value set here is at least 10.
      if (i < particles.length && particles[i].x > -40) {
        particles[i].paint(g);
      }
    }

    switch (currentAction) {
      case -1 : // actHurt: plays the animation until it ends
        animator.drawAnimation(g, spriteImage, x + offsetX, y + height, animFrames[animIndex], animSpeed, animEnd);

        if (moveAndDraw(g, sprite, frameSet[moveMode], width, height, 80, 140, 0, -10) >= 1) {
          // hurt animation done, go to idle
          hurting = false;
          // hurting is cleared first because setAction ignores this action while hurting.
          // lastAction = -1 then makes a later setAction(-1) return early until another action
          // replaces it.
          setAction(0);
          lastAction = -1;
        }

        if (gameOver) {
          System.out.println("die");
          gameOver = false;
          reset();
          dead = true;
        }
        break;
      case 0 : // actIdle
      case 1 : // actUp
      case 2 : // actDown
      case -2 : // actLeaveTop
        if (drawSprite(g, frameSet[moveMode]) >= 1 && currentAction > 4) {
          // animation done, return to the last kept action
          start();
          setAction(lastAction);
        }
        break;
      case 3 : // actLeft: switches to the faster move after 10 frames
      case 4 : // actRight: switches to the faster move after 10 frames
        // Only setStage and the fast moves clear actionTimer, so it counts frames since the last
        // of those.
        actionTimer += 1;

        // Example: after 11 frames of a left move, 3 becomes 5 (fast left); a right move turns 4
        // into 6.
        if (actionTimer > 10) {
          start();
          int nextAction = currentAction;

          if (currentAction < 5) {
            nextAction = currentAction + 2;
          }

          setAction(nextAction);
        }
      // Cases 3 and 4 have no break and fall through here, so normal moves are drawn by the same code
      // as fast moves.
      case 5 : // actFastLeft: returns to the last kept action when the animation ends
      case 6 : // actFastRight: returns to the last kept action when the animation ends
        if (drawSprite(g, frameSet[moveMode]) >= 1) {
          if (currentAction > 4) {
            start();
            setAction(lastAction);
          }
        }
    }

    // Boxes are moved last so they match the position applyMotion set this frame.
    moveHitBoxes();
  }

  public void addItem(int item) {
    // When all five slots are full, the item is dropped.
    for (int i = 0; i < slots.length; i++) {
      if (slots[i] == 0) {
        slots[i] = item;
        break;
      }
    }
  }

  public void resetItems() {
    for (int i = 0; i < slots.length; i++) {
      slots[i] = 0;
    }

    // The queue starts with items 1 and 2 in slots 0 and 1.
    addItem(1);
    addItem(2);
  }

  public int countItems() {
    int count = 0;
    for (int i = 0; i < slots.length; i++) {
      if (slots[i] > 0) {
        count++;
      }
    }

    return count;
  }

  public void setPhase(int nextPhase) {
    // Phases 0 and 3 are set directly; any other value pops the front item. Example: slots
    // {1,2,0,0,0} give phase 1 and leave {2,0,0,0,0}. An empty queue gives phase 0, and a popped
    // code outside 0 to 3 matches no case, so the bubble state stays as it was.
    if (nextPhase == 0 || nextPhase == 3) {
      // Setting specific phase directly
      phase = nextPhase;
    } else {
      // Advancing to next item in slots
      phase = slots[0];

      // Shift all items down
      for (int i = 0; i < slots.length - 1; i++) {
        slots[i] = slots[i + 1];
      }

      // Clear last slot
      slots[slots.length - 1] = 0;
    }

    switch (phase) {
      case 0 :
        visible = false;
        bubbleRect.setBounds(0, 0, 0, 0);
        GameCanvas.firingEnabled = true;
        break;

      case 1 :
        // Lasts for the timer and blocks firing; its bubble is centered above the sprite and its
        // rect is 160 tall.
        timer = 60;
        bubbleWidth = 86;
        bubbleHeight = 70;
        bubble.spawn(x + width / 2 - bubbleWidth / 2, y - 25);
        bubbleAnim.start();
        visible = true;
        GameCanvas.firingEnabled = false;
        bubbleRect.setBounds(0, 0, bubbleWidth, 160);
        bubbleDamage = 20;
        break;

      case 2 :
        bubbleWidth = 43;
        bubbleHeight = 43;
        // Lasts until 35 projectile hits on the bubble bring countdown to zero.
        countdown = 35;
        visible = true;
        GameCanvas.firingEnabled = false;
        bubble.start();
        bubbleRect.setBounds(0, 0, bubbleWidth, bubbleHeight);
        bubbleDamage = 100;
        break;

      case 3 :
        bubbleWidth = 141;
        bubbleHeight = 45;
        // Spawned centered 2 pixels above the sprite, and no timer limits it.
        bubble.spawn(x + width / 2 - bubbleWidth / 2, y - 2);
        bubbleRect.setBounds(0, 0, bubbleWidth, bubbleHeight);
        visible = true;
        GameCanvas.firingEnabled = false;
        bubbleDamage = 60;
        break;
    }
  }

  public void drawPhase(Graphics g) {
    switch (phase) {
      case 1 :

        // The timer drops before the test, so a start of 60 draws 59 frames.
        timer--;

        if (timer > 0) {
          bubble.x = x + width / 2 - bubbleWidth / 2;
          bubble.y = y - 25;
          bubble.moveAndDraw(g, GameCanvas.bgImage, bubbleFrames[phase - 1], bubbleWidth, bubbleHeight, bubble.x, bubble.y,
                             0, 0);

          // Three more copies are stacked at 38, 75 and 110 pixels above the bubble.
          bubbleAnim.drawAnimation(g, GameCanvas.bgImage, bubble.x, bubble.y - 38, bubbleFrames[phase - 1],
                                   bubbleWidth, 39);
          bubbleAnim.drawAnimation(g, GameCanvas.bgImage, bubble.x, bubble.y - 75, bubbleFrames[phase - 1],
                                   bubbleWidth, 39);
          bubbleAnim.drawAnimation(g, GameCanvas.bgImage, bubble.x, bubble.y - 110, bubbleFrames[phase - 1],
                                   bubbleWidth, 39);

          bubbleRect.setPosition(bubble.x, bubble.y - 100);
        } else {
          timer = 0;
          setPhase(0);
          bubble.stopMoving();
        }

        return;
      case 2 :
        if (countdown > 0) {
          // Example: width 21 and bubbleWidth 43 give x + 10 - 21 - 1 = x - 12.
          int bubbleX = x + width / 2 - bubbleWidth / 2 - 1;
          int bubbleY = y + height / 2 - bubbleHeight / 2;
          bubble.drawAnimation(g, GameCanvas.bgImage, bubbleX, bubbleY, bubbleFrames[phase], bubbleWidth, bubbleHeight);
          bubbleRect.setPosition(bubbleX, bubbleY);
          // Spawn a projectile above the view, aimed at the player
          int fallX = GameCanvas.randomInt(GameConfig.screenWidth);
          int fallY = GameConfig.viewTop - 9;
          // One falling projectile per frame, aimed by the offset from its start to the sprite; it
          // is skipped when no slot is free.
          spawnProjectile(5, fallX, fallY, x - fallX, y - fallY);
          checkHits();
        } else {
          countdown = 0;
          // Phase 3 spawns its bubble at the current position and draws it moving upward.
          setPhase(3);
        }

        return;
      case 3 :
        bubbleRect.setPosition(bubble.x, bubble.y);
        int result = bubble.moveAndDraw(g, GameCanvas.bgImage, bubbleFrames[phase - 2], bubbleWidth, bubbleHeight, bubble.x,
                                        -40, 0, -10);

        // A moveAndDraw result above 1 ends the effect and returns to phase 0.
        if (result > 1) {
          setPhase(0);
          bubble.stopMoving();
        }
        break;
    }
  }

  // Removes projectiles that hit the bubble and counts them down
  public void checkHits() {
    // Several hits in one frame each lower the countdown, so it can drop below zero.
    for (int i = 0; i < maxProjectiles; i++) {
      if (Rect.intersects(projectiles[i].box, bubbleRect)) {
        projectiles[i].deactivate();
        countdown -= 1;
      }
    }
  }
}
