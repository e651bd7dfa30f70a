/*
 * Runs a vertically scrolling shooter on a Nokia full-screen canvas. A background thread calls
 * repaint and serviceRepaints in a loop, and paint is the whole state machine: it draws and reads
 * input for whichever gameState is current. Key events only record codes in static fields, and
 * paint consumes each code once and resets it to the 999 sentinel. During play, game logic
 * advances only on ticks that the tail of paint raises every frameDelay milliseconds, and subState
 * picks the phase of a round. Each level is one line of a text map, which loadMap packs into
 * strings and updateMapEvents fires as scrollY decreases.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Implements Runnable so the same object is both the canvas and the body of the loop thread that
 * startLoop creates.
 */
public class GameCanvas extends FullCanvas implements Runnable {

    private GameMIDlet midlet;
    /**
     * Identifies the running loop thread. run keeps looping only while this still refers to its
     * own thread, so stopLoop nulling it or startLoop replacing it ends the old loop; volatile
     * makes that change visible to the loop thread.
     */
    public volatile Thread gameThread = null;
    /**
     * Tile layer geometry read by drawBackground; loadLevelAssets overwrites these values for each
     * level before play draws.
     */
    public static int tileWidth = 176;
    public static int tileHeight = 280;
    public static int tileOffsetX = 0;
    /**
     * Multiplies scrollY to give the tile layer's vertical shift in drawBackground.
     */
    public static int scrollFactorX = 1;
    /**
     * When false, drawBackground skips the cloud layer entirely, although the cloud fields below
     * keep their last values.
     */
    public static boolean hasClouds = true;
    public static int cloudWidth = 176;
    public static int cloudHeight = 280;
    public static int cloudOffsetX = 0;
    /**
     * Cloud layer speed relative to scrollY; level 1 sets 4, so the clouds shift four pixels for
     * each pixel the tiles shift at factor 1.
     */
    public static int cloudScrollFactor = 1;
    // Game states grouped by the background image they share
    private static final byte[][] backgroundGroups = {
        { 0 }, { 1 }, { 3 }, { 12, 7, 8, 6 }, { 5, 10 }, { 15, 11 }
    };
    /**
     * Last key pressed, consumed once by paint; 999 means none. Each state handler resets it after
     * reading it, and setGameState also clears it, so the key that caused a state change is not
     * read again by the new state.
     */
    private static int pendingKey = 999;
    /**
     * Key still held down, kept until keyReleased; active play reads it on every paint for
     * continuous movement, unlike the one-shot pendingKey.
     */
    private static int heldKey = 999;
    /**
     * Set by setGameState so the tail of the current paint keeps enterFrame and redrawNeeded true,
     * letting the new state see its entry frame on the next paint.
     */
    private static boolean skipFrame = false;
    /**
     * Set by setSubState so the end of the play branch keeps stateEntry and updatePending for one
     * more paint instead of clearing them.
     */
    private static boolean stateChanged = false;
    /**
     * True on the first paint of a gameState; most screens draw their static content only then.
     */
    private boolean enterFrame = true;
    /**
     * Raised on state entry and on every frameDelay tick; static screens redraw while it is set.
     */
    private boolean redrawNeeded = true;
    /**
     * True on the first paint of a play subState; used for one-time setup such as starting sounds
     * or spawning panels.
     */
    private boolean stateEntry = true;
    /**
     * Logic tick flag for the play subStates; raised together with redrawNeeded every frameDelay
     * ms and cleared after the play branch runs.
     */
    private boolean updatePending = true;
    /**
     * Sound names passed to SoundMenu.playSound.
     */
    private static String sfxBomb = "bomb",
            sfxFired = "fired",
            sfxLogo = "logo",
            sfxStart = "start",
            sfxLevelUp = "levelup",
            sfxEnd = "end";
    /**
     * Time accumulated by tickTimer since it last fired or since the last setGameState.
     */
    private long elapsedMs = 0L;
    /**
     * Time accumulated toward the next frameDelay tick at the tail of paint.
     */
    private int stateTimer = 0;
    /**
     * Milliseconds between the last two loop iterations, measured in run; it feeds both timers and
     * the ending scroll.
     */
    private int frameDeltaMs = 0;
    /**
     * Main menu labels; mainMenuIds holds, at the same index, the gameState entered when that
     * label is chosen.
     */
    private String[] mainMenuItems = { "开  始",
        "设  置", "排  名", "帮  助", "退  出" };
    /**
     * Start, settings, ranking, help and exit states; 2 leads on to 15 and from there to loading.
     */
    private byte[] mainMenuIds = { 2, 6, 7, 8, 9 };
    /**
     * Pause menu labels; the third entry is rewritten to show the current sound setting.
     */
    private String[] pauseMenuItems = { "继续游戏",
        "游戏帮助", "声音:打开", "回主菜单" };
    /**
     * Actions for the pause labels at the same index: 5 resumes play, 11 opens help, -1 toggles
     * sound and 3 returns to the main menu.
     */
    private byte[] pauseMenuIds = { 5, 11, -1, 3 };
    /**
     * Timestamp of the previous loop iteration; startLoop seeds it so the first delta is near
     * zero.
     */
    private long lastFrameTime = 0L;
    /**
     * Seeded from the clock, so the random sequence differs between runs.
     */
    private static Random random = new Random(System.currentTimeMillis());
    /**
     * Counts logic ticks since the last fireShots call.
     */
    private static int fireCounter = 0;
    /**
     * Set by initLevel; the play tick calls fireShots only while this is true.
     */
    public static boolean firingEnabled = false;
    /**
     * Level number. loadMap opens the map file only when this is 1, and updateMapEvents increments
     * it when a level's events run out.
     */
    private static int currentLevel;
    /**
     * Map stream and reader stay open across levels, because each level reads the next line from
     * the same reader.
     */
    public InputStream mapStream;
    public InputStreamReader mapReader;
    /**
     * Scratch buffer for loadMap, used both to read a line and to cut parsed records off it.
     */
    public StringBuffer mapBuffer = new StringBuffer();
    /**
     * Text of the map line being parsed; it shrinks by one record per parsing pass.
     */
    public String mapText = new String();
    /**
     * Cursor state for map events. nextEventTime and eventType belong to the next entry and are
     * read ahead when the previous entry fires, while eventValue and eventLane are parsed at
     * firing time.
     */
    private int nextEventTime = 0,
            eventValue = 0,
            eventLane = 0,
            eventType = -1;
    /**
     * Player object, created at new-game setup; resetGameState and initLevel use it, so it must
     * exist before either runs.
     */
    public Game game;
    /**
     * Passed to game.setStage at new-game setup and at every reset; nothing in this class changes
     * it from 0.
     */
    private int difficulty = 0;
    /**
     * Fixed pools rebuilt by initLevel, with 12 enemy slots and 5 item slots. Spawns take the
     * first inactive slot and are dropped when every slot is active.
     */
    public Boss[] enemyPool = new Boss[12],
            itemPool = new Boss[5];
    /**
     * Five pooled effects, started by map event types 10, 11, 14, 15 and 18.
     */
    public WaveManager[] effectPool = new WaveManager[5];
    /**
     * While true, map events stop firing. It is set by hardMode enemies and by event types 15 and
     * 18, and in this class only initLevel clears it.
     */
    public static boolean spawnBlocked = false;
    /**
     * Whether a boss-type entry has already been read ahead; music is stopped only for the first
     * one.
     */
    private boolean bossActive = false;
    private boolean resetPending = false;
    /**
     * True during the first pass of the level intro; cleared when the intro restarts for its
     * second pass.
     */
    private boolean firstRound = false;
    /**
     * setGameState swaps bgImage whenever the background group changes; itemIcons holds 16-pixel
     * icons indexed by slot value minus one.
     */
    public static Image bgImage,
            itemIcons;
    /**
     * Images used across states; loadLevelAssets replaces bgTile and cloudImage for each level.
     */
    private static Image uiImage,
            recordImage,
            bgTile,
            cloudImage,
            topBarImage;
    /**
     * One-row frame table for the intro. Element 0 is the source x and element 2 the tick count,
     * and both are rewritten between the two intro passes.
     */
    public int[][] introFrames = { { 0, 0, GameConfig.introFirstTicks } };
    /**
     * World scroll position. Each level resets it to 0 and each logic tick decrements it, so it
     * grows more negative during play, and map times are compared against its negation.
     */
    public static int scrollY = 0;
    private static int unusedCount = 0;
    /**
     * ScrollList for the help and ending screens; built when either screen is entered and dropped
     * when help closes.
     */
    private ScrollList screen;
    /**
     * gameState picks the paint branch, and subState picks the phase inside state 5.
     */
    private int gameState = 0,
            subState = 0;
    // Each event is encoded as time + 3-digit value + 2-digit type + 1-digit lane
    private String[] mapEvents = new String[130];
    /**
     * Index of the map entry that fires next.
     */
    private int eventIndex = 0;
    private int mapPos = 0;
    /**
     * Single resource read for every level, one line per level.
     */
    private String mapPath = "/m.txt";
    /**
     * Overlay animation drawn over play on each tick and stopped when it reports completion.
     */
    private static FrameAnimator dialogPanel;
    private FrameAnimator introPanel;
    /**
     * Step of the game-over panel's three-part motion, from 0 to 3.
     */
    private int gameOverStep = 0;
    private AnimatedSprite gameOverPanel;
    public static SoundMenu soundMenu;
    /**
     * Ranking records, loaded in the constructor and saved from the settings screen, the pause
     * menu and name entry.
     */
    private static ScoreBoard scorePanel;
    private ListMenu mainMenu;
    private ScrollPanel pauseMenu;
    /**
     * While true, deaths during play cost no life; the pause menu toggles it.
     */
    public static boolean cheatEnabled = false;
    /**
     * Last four keys pressed in the pause menu, written at keyHistoryIndex, which wraps from 3
     * back to 0.
     */
    public static int[] keyHistory = new int[4];
    public static int keyHistoryIndex = 0;

    static {
        // Loads the images shared by all states; if one load throws, the loads after it in this
        // block are skipped and those fields stay null.
        try {
            bgImage = loadImage("/monternet.png");
            uiImage = Image.createImage("/gametext.png");
            System.out.println("3");
            recordImage = Image.createImage("/record.png");
            itemIcons = Image.createImage("/daoju.png");
            topBarImage = Image.createImage("/top.png");
        } catch (Exception ex) {
            System.out.println("Static error:    " + ex.getMessage());
        }
    }

    /**
     * Builds the menus and panels and loads the saved records; the loop thread is started
     * separately by startLoop.
     */
    public GameCanvas(GameMIDlet midlet) {
        this.midlet = midlet;
        // Main menu anchored at (79, 173), built from the label and id arrays above.
        mainMenu =
            new ListMenu(
                79,
                173,
                mainMenuItems,
                mainMenuIds);
        // Stored in a static field so other classes can reach the same sound menu.
        soundMenu = new SoundMenu();
        scorePanel = new ScoreBoard();
        scorePanel.load(GameConfig.recordStoreName);
        pauseMenu =
            new ScrollPanel(
                63,
                68,
                pauseMenuItems,
                pauseMenuIds);
        gameOverPanel = new AnimatedSprite();
        dialogPanel = new FrameAnimator();
    }

    /**
     * Called when the canvas is hidden. During active play it switches to the pause menu and stops
     * sound, so play does not go on while unseen.
     */
    public void hideNotify() {
        if (gameState == 5 && subState == 4) {
            refreshSoundLabel();
            soundMenu.stopSound();
            resetPending = true;
        }
    }

    /**
     * Syncs the third pause label with SoundMenu.muted[0], where 1 means off, then enters the
     * pause state, so every caller also pauses.
     */
    public void refreshSoundLabel() {
        if (SoundMenu.muted[0] == 1) {
            pauseMenuItems[2] = "声音:关闭";
        } else {
            pauseMenuItems[2] = "声音:打开";
        }
        setGameState(10);
    }

    /**
     * Creates and starts a new loop thread; gameThread is assigned before start so run finds
     * itself registered from its first check.
     */
    public synchronized void startLoop() {
        gameThread = new Thread(this);
        lastFrameTime = System.currentTimeMillis();
        gameThread.start();
    }

    /**
     * Repaints as fast as the device allows. For example, two iterations that start 40 ms apart
     * give frameDeltaMs 40 for the paint of the second one.
     */
    public void run() {
        Thread registeredThread = Thread.currentThread();
        // Ends once stopLoop sets gameThread to null or startLoop replaces it.
        while (registeredThread == gameThread) {
            long now = System.currentTimeMillis();
            frameDeltaMs =
                (int) (now - lastFrameTime);
            repaint();
            // Blocks until paint has run, so frames never overlap and each measured delta spans a
            // complete frame.
            serviceRepaints();
            lastFrameTime = now;
        }
    }

    /**
     * Each case draws its screen, reads pendingKey and may call setGameState or setSubState; the
     * tail then clears the entry flags and raises the periodic tick. Exceptions are caught and
     * printed, so a failing frame returns normally instead of ending the loop thread.
     */
    public void paint(Graphics g) {
        try {
            switch (gameState) {
                // Logo screen: drawn once on entry, where the timer is also zeroed and the logo
                // sound starts.
                case 0 :
                    if (enterFrame) {
                        g.setColor(255, 255, 255);
                        g
                            .fillRect(
                                0,
                                0,
                                GameConfig.screenWidth,
                                GameConfig.screenHeight);
                        GraphicsUtil
                            .drawImageRegion(
                                g,
                                bgImage,
                                30,
                                60,
                                0,
                                0,
                                116,
                                80);
                        elapsedMs = 0L;
                        SoundMenu.playSound(sfxLogo);
                    }
                    // tickTimer accumulates once per paint; with 50 ms frames it fires on the 31st
                    // call, when 1550 exceeds 1500.
                    if (tickTimer(1500))
                        setGameState(1);
                    // Any key skips straight to the main menu.
                    if (pendingKey != 999)
                        setGameState(3);
                    break;
                // Second splash, drawn from the image that setGameState loaded when state 1 was
                // entered.
                case 1 :
                    if (enterFrame) {
                        g.setColor(255, 255, 255);
                        g
                            .fillRect(
                                0,
                                0,
                                GameConfig.screenWidth,
                                GameConfig.screenHeight);
                        GraphicsUtil
                            .drawImageRegion(
                                g,
                                bgImage,
                                26,
                                65,
                                0,
                                0,
                                123,
                                74);
                    }
                    if (tickTimer(1200))
                        setGameState(3);
                    if (pendingKey != 999)
                        setGameState(3);
                    break;
                // The start choice passes through state 15 before loading begins.
                case 2 :
                    setGameState(15);
                    break;
                // Main menu: the background is cleared on entry and redrawn on each tick.
                case 3 :
                    if (enterFrame) {
                        g
                            .setClip(
                                0,
                                0,
                                GameConfig.screenWidth,
                                GameConfig.screenHeight);
                        g.setColor(0);
                        g
                            .fillRect(
                                0,
                                0,
                                GameConfig.screenWidth,
                                GameConfig.screenHeight);
                    }
                    if (redrawNeeded) {
                        // Also decremented while on the menu; play resets it to 0 before use.
                        scrollY--;
                        GraphicsUtil
                            .drawImageRegion(
                                g,
                                bgImage,
                                0,
                                0,
                                0,
                                0,
                                GameConfig.screenWidth,
                                GameConfig.screenHeight);
                        mainMenu.draw(g);
                        GraphicsUtil
                            .drawImageRegion(
                                g,
                                uiImage,
                                4,
                                191,
                                0,
                                80,
                                34,
                                13);
                    }
                    // Up and down move the selection, and the select keys enter the state whose id
                    // the menu holds for the highlighted label.
                    if (pendingKey != 999) {
                        switch (pendingKey) {
                            case -2 :
                            case KEY_NUM8 :
                                mainMenu.selectNext();
                                break;
                            case -1 :
                            case KEY_NUM2 :
                                mainMenu.selectPrevious();
                                break;
                            case -6 :
                            case -5 :
                            case KEY_NUM5 :
                                setGameState(mainMenu.getSelectedId());
                                break;
                        }
                        pendingKey = 999;
                        mainMenu.draw(g);
                    }
                    break;
                // Loading screen: drawn for a single paint, then state 14 starts a new game.
                case 4 :
                    g
                        .setClip(
                            0,
                            0,
                            GameConfig.screenWidth,
                            GameConfig.screenHeight);
                    g.setColor(255, 255, 255);
                    g
                        .fillRect(
                            0,
                            0,
                            GameConfig.screenWidth,
                            GameConfig.screenHeight);
                    g.setColor(0, 0, 0);
                    GraphicsUtil
                        .drawText(g,
                            "读取中...",
                            64,
                            145);
                    setGameState(14);
                    break;
                // Play. The subState branch runs on every paint, but most of its work is gated by
                // stateEntry or updatePending.
                case 5 :
                    switch (subState) {
                        // New game setup. game must exist before initLevel, because initLevel
                        // calls resetGameState and clearProjectiles on it.
                        case 0 :
                            // Closes any reader left by the previous game so loadMap reopens the
                            // file for level 1.
                            eventIndex = 0;
                            mapPos = 0;
                            try {
                                if (mapReader != null)
                                    mapReader.close();
                            } catch (Exception ex) {
                            }
                            mapStream = null;
                            mapReader = null;
                            currentLevel = 1;
                            firstRound = true;
                            Effects.reset();
                            Effects.setLevel(currentLevel);
                            game = null;
                            game = new Game();
                            game.setStage(difficulty);
                            initLevel(currentLevel);
                            // Starting lives.
                            Effects.setLives(4);
                            game.spawn(80, 208);
                            game.setAction(-1);
                            game.setWeaponLevel(0);
                            // Four starting items, added before resetGameState(true), which leaves
                            // items untouched.
                            game.addItem(1);
                            game.addItem(2);
                            game.addItem(1);
                            game.addItem(2);
                            resetGameState(true);
                            // The next paint resets the scroll and then shows the intro.
                            setSubState(1);
                            resetPending = true;
                            bossActive = false;
                            break;
                        // Per-level scroll reset, reached both at new game and after each level
                        // clear.
                        case 1 :
                            scrollY = 0;
                            setSubState(2);
                            break;
                        case 2 :
                            // Intro setup on each entry: restores the first-pass source x and tick
                            // count, because the previous intro left the second-pass values.
                            if (stateEntry) {
                                drawTopBar(g);
                                introPanel = new FrameAnimator();
                                introPanel.start();
                                SoundMenu.playSound(sfxStart);
                                introFrames[0][0] = 0;
                                introFrames[0][2] = GameConfig.introFirstTicks;
                            }
                            // The intro runs twice. The first pass, with source x 0, ends by
                            // restarting at x 58. The second pass ends the intro and starts play.
                            if (updatePending) {
                                drawBackground(g, 0, 0);
                                if (firstRound)
                                    GraphicsUtil
                                        .drawNumber(
                                            g,
                                            uiImage,
                                            currentLevel - 1,
                                            84,
                                            82,
                                            0,
                                            17,
                                            12,
                                            13);
                                if (introPanel
                                    .drawAnimation(
                                        g,
                                        uiImage,
                                        65,
                                        80,
                                        introFrames,
                                        58,
                                        17) == 1) {
                                    if (firstRound) {
                                        firstRound = false;
                                        introFrames[0][0] = 58;
                                        introFrames[0][2] =
                                            GameConfig.introSecondTicks;
                                        introPanel.start();
                                    } else {
                                        introPanel.stop();
                                        introPanel = null;
                                        setSubState(4);
                                    }
                                }
                            }
                            break;
                        // Active play.
                        case 4 :
                            // Held keys steer continuously: the pair with KEY_NUM2 gives action 1,
                            // with KEY_NUM8 action 2, with KEY_NUM6 action 4 and with KEY_NUM4
                            // action 3.
                            if (heldKey != 999)
                                switch (heldKey) {
                                    case -1 :
                                    case KEY_NUM2 :
                                        game.setAction(1);
                                        break;
                                    case -2 :
                                    case KEY_NUM8 :
                                        game.setAction(2);
                                        break;
                                    case -4 :
                                    case KEY_NUM6 :
                                        game.setAction(4);
                                        break;
                                    case -3 :
                                    case KEY_NUM4 :
                                        game.setAction(3);
                                        break;
                                }
                            // Soft keys -6 and -7 pause. Select triggers a bomb only while the
                            // action is above -1, the phase is 0 and the game is not over, so
                            // presses during phase 1 do nothing.
                            if (pendingKey != 999) {
                                switch (pendingKey) {
                                    case -6 :
                                    case -7 :
                                        refreshSoundLabel();
                                        break;
                                    case -5 :
                                    case KEY_NUM5 :
                                        if (game.currentAction > -1)
                                            if (game.phase == 0
                                                && !game.gameOver) {
                                                game.setPhase(1);
                                                SoundMenu.playSound(sfxBomb);
                                            }
                                        break;
                                }
                                pendingKey = 999;
                            }
                            // One logic tick: draw the background, fire, render the pools, run the
                            // map events, advance the scroll, then handle a death and draw the
                            // HUD.
                            if (updatePending) {
                                updatePending = false;
                                drawBackground(g, scrollY, 0);
                                fireCounter++;
                                // fireShots runs once every fireInterval + 1 ticks. For example, a
                                // fireInterval of 3 gives every fourth tick.
                                if (fireCounter > (game.fireInterval)) {
                                    if (firingEnabled)
                                        game.fireShots();
                                    fireCounter = 0;
                                }
                                // One loop over the 12 enemy slots also covers the 5 item and 5
                                // effect slots, so at each index the item is drawn first, then the
                                // enemy, then the effect on top.
                                for (int i = 0; i < enemyPool
                                    .length; i++) {
                                    if (i < itemPool.length)
                                        if (itemPool[i].active)
                                            itemPool[i].render(g, game);
                                    if (enemyPool[i].active)
                                        enemyPool[i]
                                            .render(g, game);
                                    if (i < effectPool.length)
                                        if (effectPool[i].active)
                                            effectPool[i]
                                                .render(g, game);
                                }
                                game.drawFrame(g);
                                // No new map events fire while spawnBlocked is set;
                                // updateMapEvents checks the same flag.
                                if (!spawnBlocked)
                                    updateMapEvents(scrollY);
                                scrollY--;
                                // A death costs a life unless the cheat is on, and the game-over
                                // phase starts once Effects.getCount(2) reaches 0 or less. The
                                // player is reset in both cases.
                                if (game.dead) {
                                    game.dead = false;
                                    // Deaths are ignored while the cheat is on
                                    if (!cheatEnabled) {
                                        SoundMenu.playSound(sfxFired);
                                        Effects.loseLife();
                                        if (Effects.getCount(2) <= 0) {
                                            setSubState(7);
                                        }
                                    }
                                    resetGameState(false);
                                }
                                drawTopBar(g);
                                GraphicsUtil
                                    .drawImageRegion(
                                        g,
                                        uiImage,
                                        4,
                                        191,
                                        35,
                                        80,
                                        34,
                                        13);
                                // A fresh one-row table on every tick, so the overlay always draws
                                // from source (0, 0) with 10 ticks.
                                int[][] frames = { { 0, 0, 10 } };
                                if (dialogPanel
                                    .drawAnimation(
                                        g,
                                        uiImage,
                                        (GameConfig.screenWidth - 57) / 2,
                                        (GameConfig.screenHeight - 16) / 2,
                                        frames,
                                        57,
                                        16) == 1)
                                    dialogPanel.stop();
                            }
                            break;
                        // Level summary.
                        case 5 :
                            if (stateEntry) {
                                System.out.println("bGameStateDoOnce  ");
                                drawBackground(g, 0, 0);
                                drawTopBar(g);
                                soundMenu.stopSound();
                                SoundMenu.playSound(sfxLevelUp);
                                // The summary is given the item count reported by the player
                                // object.
                                Effects.setCount(game.countItems());
                            }
                            if (Effects.drawLevelClear(g, uiImage)) {
                                // currentLevel was already advanced when the map ran out, so
                                // finishing level 2 gives 3 here and shows the ending, while
                                // finishing level 1 gives 2 and loads the next level.
                                if (currentLevel > 2) {
                                    setGameState(13);
                                    currentLevel = 1;
                                    // Returning skips the rest of paint, which leaves the flags
                                    // set by setGameState in place for the ending screen.
                                    return;
                                } else {
                                    Effects.setLevel(currentLevel);
                                    // initLevel reads the next map line from the same reader and
                                    // rebuilds the pools; subState 1 then resets the scroll and
                                    // replays the intro.
                                    initLevel(currentLevel);
                                    setSubState(1);
                                }
                            }
                            break;
                        // Level-end slide: the player stops acting and projectiles are cleared on
                        // entry.
                        case 6 :
                            if (stateEntry) {
                                game.setPhase(0);
                                game.setAction(-2);
                                game.clearProjectiles();
                            }
                            // The level-end slide runs until the player's y reaches -20, and
                            // then the level summary starts.
                            if (updatePending) {
                                scrollY--;
                                drawBackground(g, scrollY, 0);
                                game.drawFrame(g);
                                drawTopBar(g);
                                if (game.y <= -20)
                                    setSubState(5);
                            }
                            break;
                        // Game over: music switches to the end sound and the panel is placed at
                        // (45, 20) on entry.
                        case 7 :
                            if (stateEntry) {
                                soundMenu.stopSound();
                                SoundMenu.playSound(sfxEnd);
                                gameOverPanel.spawn(45, 20);
                            }
                            // The background is redrawn on every paint because the panel moves
                            // across it.
                            drawBackground(g, 0, 0);
                            int[][] frames =
                                { { 0, 65, 1 } };
                            // The game-over panel moves in three steps. gameOverStep goes from
                            // 0 to 3 each time moveAndDraw returns 2 or more.
                            if (gameOverStep == 0
                                && gameOverPanel
                                    .moveAndDraw(
                                        g,
                                        uiImage,
                                        frames,
                                        85,
                                        15,
                                        45,
                                        93,
                                        0,
                                        15) >= 2)
                                gameOverStep = 1;
                            if (gameOverStep == 1
                                && gameOverPanel
                                    .moveAndDraw(
                                        g,
                                        uiImage,
                                        frames,
                                        85,
                                        15,
                                        45,
                                        90,
                                        0,
                                        -1) >= 2)
                                gameOverStep = 2;
                            if (gameOverStep >= 2
                                && gameOverPanel
                                    .moveAndDraw(
                                        g,
                                        uiImage,
                                        frames,
                                        85,
                                        15,
                                        45,
                                        93,
                                        0,
                                        1) >= 2)
                                gameOverStep = 3;
                            // After the panel stops, the code waits shortDelay ms. A ranking score
                            // goes to name entry (12), and any other score goes to the main menu.
                            if (gameOverStep == 3 && tickTimer(GameConfig.shortDelay)) {
                                gameOverStep = 0;
                                gameOverPanel.stopMoving();
                                if (Effects.getRank(scorePanel) >= 0)
                                    setGameState(12);
                                else
                                    setGameState(3);
                            }
                            break;
                    }
                    // Clears the one-time sub flags unless this paint changed subState; after a
                    // change they stay set for the new subState's first paint.
                    if (!stateChanged) {
                        stateEntry = false;
                        updatePending = false;
                    } else {
                        stateChanged = false;
                    }
                    break;
                // Sound settings. Select or soft keys save the records and return to the menu, and
                // arrows call changeSelection with 2 for the up and down pairs, 1 for the KEY_NUM6
                // pair and 0 for the KEY_NUM4 pair.
                case 6 :
                    if (redrawNeeded) {
                        soundMenu.paintMenu(g);
                        GraphicsUtil
                            .drawImageRegion(
                                g,
                                uiImage,
                                4,
                                191,
                                0,
                                80,
                                34,
                                13);
                        GraphicsUtil
                            .drawImageRegion(
                                g,
                                uiImage,
                                137,
                                191,
                                70,
                                80,
                                34,
                                13);
                    }
                    if (pendingKey != 999) {
                        switch (pendingKey) {
                            case -6 :
                            case -7 :
                            case -5 :
                            case KEY_NUM5 :
                                if (scorePanel != null)
                                    scorePanel
                                        .save(GameConfig.recordStoreName);
                                setGameState(3);
                                break;
                            case -2 :
                            case -1 :
                            case KEY_NUM2 :
                            case KEY_NUM8 :
                                soundMenu.changeSelection(2);
                                break;
                            case -4 :
                            case KEY_NUM6 :
                                soundMenu.changeSelection(1);
                                break;
                            case -3 :
                            case KEY_NUM4 :
                                soundMenu.changeSelection(0);
                                break;
                        }
                        pendingKey = 999;
                    }
                    break;
                // Ranking screen, drawn once because this case clears enterFrame itself.
                case 7 :
                    if (enterFrame) {
                        enterFrame = false;
                        scorePanel.drawRanking(g, recordImage);
                        GraphicsUtil
                            .drawImageRegion(
                                g,
                                uiImage,
                                4,
                                191,
                                0,
                                80,
                                34,
                                13);
                        GraphicsUtil
                            .drawImageRegion(
                                g,
                                uiImage,
                                137,
                                191,
                                70,
                                80,
                                34,
                                13);
                    }
                    if (pendingKey != 999) {
                        switch (pendingKey) {
                            case -6 :
                            case -7 :
                            case -5 :
                            case KEY_NUM5 :
                                setGameState(3);
                                break;
                        }
                        pendingKey = 999;
                    }
                    break;
                // Help screen, with a ScrollList built on entry from GameConfig.helpText and
                // scrolled by the up and down pairs.
                case 8 :
                    if (enterFrame) {
                        screen =
                            new ScrollList(GameConfig.screenWidth, GameConfig.screenHeight);
                        screen.setItems(GameConfig.helpText);
                    }
                    if (redrawNeeded) {
                        screen.paint(g);
                        GraphicsUtil
                            .drawImageRegion(
                                g,
                                uiImage,
                                4,
                                191,
                                0,
                                80,
                                34,
                                13);
                        GraphicsUtil
                            .drawImageRegion(
                                g,
                                uiImage,
                                137,
                                191,
                                70,
                                80,
                                34,
                                13);
                    }
                    if (pendingKey != 999) {
                        switch (pendingKey) {
                            case -2 :
                            case KEY_NUM8 :
                                ScrollList.scrollDown();
                                break;
                            case -1 :
                            case KEY_NUM2 :
                                ScrollList.scrollUp();
                                break;
                            case -6 :
                            case -7 :
                            case -5 :
                            case KEY_NUM5 :
                                screen = null;
                                setGameState(3);
                                break;
                        }
                        pendingKey = 999;
                    }
                    break;
                case 9 :
                    midlet.exitApp();
                    break;
                // Pause menu. Its first redraw stops sound, and later redraws happen only after
                // key presses.
                case 10 :
                    if (redrawNeeded) {
                        soundMenu.stopSound();
                        resetPending = true;
                        pauseMenu.paintFrame(g);
                        GraphicsUtil
                            .drawImageRegion(
                                g,
                                uiImage,
                                4,
                                186,
                                0,
                                80,
                                34,
                                13);
                        GraphicsUtil
                            .drawImageRegion(
                                g,
                                uiImage,
                                137,
                                186,
                                70,
                                80,
                                34,
                                13);
                        redrawNeeded = false;
                    }
                    if (pendingKey != 999) {
                        // Typing 3-7-3-6 in the pause menu toggles the cheat
                        keyHistory[keyHistoryIndex] = pendingKey;
                        // The check goes by slot, so the four keys must land in slots 0 to 3 in
                        // order; the sequence works when it starts while keyHistoryIndex is 0,
                        // which each menu selection sets. After a match the cleared history and
                        // the wrap back to 0 on the fourth key keep the slots aligned.
                        if ((keyHistory[0] == KEY_NUM3) && (keyHistory[1] == KEY_NUM7)
                            && (keyHistory[2] == KEY_NUM3) && (keyHistory[3] == KEY_NUM6)) {
                            if (cheatEnabled)
                                cheatEnabled = false;
                            else
                                cheatEnabled = true;
                            keyHistory = new int[4];
                        }
                        System.out.println("key_press " + pendingKey
                            + " getKey[0] " + keyHistory[0] + " getKey[1] "
                            + keyHistory[1] + " getKey[2] " + keyHistory[2]
                            + " getKey[3] " + keyHistory[3]);
                        keyHistoryIndex++;
                        if (keyHistoryIndex >= 4)
                            keyHistoryIndex = 0;
                        // Selection keys reset keyHistoryIndex, so confirming any item realigns
                        // the cheat sequence.
                        switch (pendingKey) {
                            case -1 :
                            case KEY_NUM2 :
                                pauseMenu.selectPrevious();
                                break;
                            case -2 :
                            case KEY_NUM8 :
                                pauseMenu.selectNext();
                                break;
                            case -5 :
                            case KEY_NUM5 :
                            case -6 :
                                keyHistoryIndex = 0;
                                switch (pauseMenu.getSelectedId()) {
                                    // Resumes the subState left running and saves the records;
                                    // states 5 and 10 share a background group, so no image is
                                    // reloaded.
                                    case 5 :
                                        if (scorePanel != null)
                                            scorePanel
                                                .save(GameConfig.recordStoreName);
                                        keyHistoryIndex = 0;
                                        stateEntry = true;
                                        setGameState(5);
                                        break;
                                    case -1 :
                                        // Flips muted[0] between 0 and 1 and updates the label to
                                        // match.
                                        SoundMenu.muted[0] = 1 - SoundMenu.muted[0];
                                        if (SoundMenu.muted[0] == 1) {
                                            soundMenu.stopSound();
                                            pauseMenuItems[2] = "声音:关闭";
                                        } else {
                                            pauseMenuItems[2] = "声音:打开";
                                        }
                                        break;
                                    case 11 :
                                        keyHistoryIndex = 0;
                                        setGameState(11);
                                        break;
                                    // subState is set to 0 after leaving play, so no play phase is
                                    // left pending.
                                    case 3 :
                                        soundMenu.stopSound();
                                        setGameState(3);
                                        subState = 0;
                                        break;
                                }
                                break;
                            // The right soft key resumes play directly.
                            case -7 :
                                stateEntry = true;
                                setGameState(5);
                                break;
                        }
                        // Redraws after any key so the highlighted item and the sound label are
                        // current.
                        pauseMenu.paintFrame(g);
                        pendingKey = 999;
                    }
                    break;
                // In-game help, reached from pause. States 11 and 15 share a background group, and
                // returning to pause switches groups, so /game.png is loaded again.
                case 11 :
                    if (enterFrame) {
                        GraphicsUtil
                            .drawImageRegion(
                                g,
                                bgImage,
                                0,
                                0,
                                0,
                                0,
                                GameConfig.screenWidth,
                                GameConfig.screenHeight);
                        GraphicsUtil
                            .drawImageRegion(
                                g,
                                uiImage,
                                4,
                                191,
                                0,
                                80,
                                34,
                                13);
                        GraphicsUtil
                            .drawImageRegion(
                                g,
                                uiImage,
                                137,
                                191,
                                70,
                                80,
                                34,
                                13);
                        enterFrame = false;
                    }
                    if (pendingKey != 999) {
                        switch (pendingKey) {
                            case -6 :
                            case -7 :
                            case -5 :
                            case KEY_NUM5 :
                                setGameState(10);
                                break;
                        }
                        pendingKey = 999;
                    }
                    break;
                // Name entry for a ranking score: the left and right pairs move between positions,
                // and the up and down pairs change the letter.
                case 12 :
                    if (redrawNeeded) {
                        scorePanel.drawNameEntry(g, recordImage);
                        GraphicsUtil
                            .drawImageRegion(
                                g,
                                uiImage,
                                4,
                                191,
                                0,
                                80,
                                34,
                                13);
                        GraphicsUtil
                            .drawImageRegion(
                                g,
                                uiImage,
                                137,
                                191,
                                70,
                                80,
                                34,
                                13);
                    }
                    if (pendingKey != 999) {
                        switch (pendingKey) {
                            case -4 :
                            case KEY_NUM6 :
                                scorePanel.nextPosition();
                                break;
                            case -1 :
                            case KEY_NUM2 :
                                scorePanel.previousLetter();
                                break;
                            case -2 :
                            case KEY_NUM8 :
                                scorePanel.nextLetter();
                                break;
                            case -3 :
                            case KEY_NUM4 :
                                scorePanel.previousPosition();
                                break;
                            case -6 :
                            case -5 :
                            case KEY_NUM5 :
                                // Confirms only when the entry reports it is done, then shows the
                                // ranking and saves the records.
                                if (scorePanel.isDone()) {
                                    setGameState(7);
                                    if (scorePanel != null)
                                        scorePanel
                                            .save(GameConfig.recordStoreName);
                                }
                                break;
                            // The right soft key discards the entry and returns to the menu.
                            case -7 :
                                scorePanel.clear();
                                setGameState(3);
                                break;
                        }
                        pendingKey = 999;
                    }
                    break;
                // Ending screen: the ScrollList is built once from GameConfig.endingText.
                case 13 :
                    if (enterFrame) {
                        screen =
                            new ScrollList(GameConfig.screenWidth, GameConfig.screenHeight);
                        screen.setItems(GameConfig.endingText);
                        enterFrame = false;
                    }
                    // Scroll speed follows real elapsed time through frameDeltaMs.
                    screen.animateScroll(g, frameDeltaMs);
                    GraphicsUtil
                        .drawImageRegion(
                            g,
                            uiImage,
                            4,
                            191,
                            0,
                            80,
                            34,
                            13);
                    GraphicsUtil
                        .drawImageRegion(
                            g,
                            uiImage,
                            137,
                            191,
                            70,
                            80,
                            34,
                            13);
                    // When the credits finish, or a soft key forces scrollComplete, the screen waits
                    // longDelay ms before the rank check.
                    if (ScrollList.scrollComplete && tickTimer(GameConfig.longDelay)) {
                        soundMenu.stopSound();
                        if (Effects.getRank(scorePanel) >= 0)
                            setGameState(12);
                        else
                            setGameState(3);
                    }
                    // Select or soft keys end the ending early by setting the completion flag; the
                    // longDelay wait still follows.
                    if (pendingKey != 999) {
                        switch (pendingKey) {
                            case -6 :
                            case -7 :
                            case -5 :
                            case KEY_NUM5 :
                                ScrollList.scrollComplete = true;
                                break;
                        }
                        pendingKey = 999;
                    }
                    break;
                // Bridge from loading into play, starting at subState 0 for a new game.
                case 14 :
                    setGameState(5);
                    setSubState(0);
                    break;
                // Screen shown before a new game: select keys start loading, and the right soft
                // key returns to the menu.
                case 15 :
                    if (enterFrame) {
                        GraphicsUtil
                            .drawImageRegion(
                                g,
                                bgImage,
                                0,
                                0,
                                0,
                                0,
                                GameConfig.screenWidth,
                                GameConfig.screenHeight);
                        GraphicsUtil
                            .drawImageRegion(
                                g,
                                uiImage,
                                4,
                                191,
                                0,
                                80,
                                34,
                                13);
                        GraphicsUtil
                            .drawImageRegion(
                                g,
                                uiImage,
                                137,
                                191,
                                70,
                                80,
                                34,
                                13);
                    }
                    if (pendingKey != 999) {
                        switch (pendingKey) {
                            case -6 :
                            case -5 :
                            case KEY_NUM5 :
                                setGameState(4);
                                break;
                            case -7 :
                                setGameState(3);
                                break;
                        }
                        pendingKey = 999;
                    }
                    break;
            }
            // Clears the one-frame entry flags unless a state change happened in this paint. It
            // also sets the update tick each time at least frameDelay ms have added up.
            if (!skipFrame) {
                enterFrame = false;
                redrawNeeded = false;
                stateTimer += frameDeltaMs;
                // For example, with frameDelay 100 and 40 ms frames, the third paint brings the
                // total to 120 and raises the tick; the total then restarts from 0, so the 20 ms
                // over is not carried.
                if (stateTimer >= GameConfig.frameDelay) {
                    redrawNeeded = true;
                    updatePending = true;
                    stateTimer = 0;
                }
            } else
                skipFrame = false;
        } catch (Exception e) {
            System.out.println("paint");
            e.printStackTrace();
        }
    }

    /**
     * Records the key both for one-shot handling in pendingKey and for held movement in heldKey;
     * the actual work happens in paint.
     */
    public void keyPressed(int keyCode) {
        getGameAction(keyCode);
        System.out.println("aKeyCode  " + keyCode);
        pendingKey = keyCode;
        heldKey = keyCode;
    }

    /**
     * Releases the held key. During active play, codes -6 to -1 and codes above KEY_NUM1 stop
     * movement with action 0, while -7, KEY_NUM1 and lower codes do not.
     */
    public void keyReleased(int keyCode) {
        heldKey = 999;
        if ((keyCode > -7 && keyCode < 0 || keyCode > KEY_NUM1)
            && gameState == 5 && subState == 4)
            game.setAction(0);
    }

    /**
     * Switches gameState and reloads bgImage only when the new state's background group differs
     * from the current one. For example, 10 to 11 moves from group 4 to group 5 and loads
     * /tishi.png, while 5 to 10 stays in group 4 and loads nothing. States outside every group,
     * such as 4 or 14, never trigger a load.
     */
    public void setGameState(int state) {
        int curGroup = -1;
        int newGroup = -1;
        pendingKey = 999;
        // The break ends only the inner loop; since each state appears in one group, later
        // scanning cannot change a group that has already been found.
        for (int g = 0; g < backgroundGroups.length; g++)
            for (int i = 0; i < backgroundGroups[g].length; i++) {
                if (gameState == backgroundGroups[g][i])
                    curGroup = g;
                if (state == backgroundGroups[g][i])
                    newGroup = g;
                if (curGroup != -1 && newGroup != -1)
                    break;
            }
        // Load a new background only when moving to another group
        if (newGroup != -1 && newGroup != curGroup)
            switch (newGroup) {
                // Groups 0 and 3 keep the image already loaded.
                case 0 :
                    break;
                case 1 :
                    bgImage = loadImage("/copyright.png");
                    break;
                case 2 :
                    bgImage = loadImage("/menu.png");
                    break;
                case 3 :
                    break;
                case 4 :
                    bgImage = loadImage("/game.png");
                    break;
                // Group 5 falls through to the default label, which does nothing more.
                case 5 :
                    bgImage = loadImage("/tishi.png");
                default :
            }
        // Entry flags and both timers restart, and skipFrame makes the tail of the current paint
        // keep them for the new state's first paint.
        enterFrame = true;
        redrawNeeded = true;
        elapsedMs = 0L;
        stateTimer = 0;
        skipFrame = true;
        gameState = state;
    }

    /**
     * Switches the play phase and marks it as newly entered; stateChanged keeps the flags alive
     * past the end of the current paint's play branch.
     */
    public void setSubState(int sub) {
        stateEntry = true;
        updatePending = true;
        stateChanged = true;
        subState = sub;
        System.out.println("gameState=" + subState);
    }

    /**
     * One-shot timer shared by all states: each call adds one frame's delta and fires once the
     * total exceeds ms, then restarts from 0, so its timing relies on a single call per paint.
     */
    public boolean tickTimer(int ms) {
        elapsedMs += frameDeltaMs;
        if (elapsedMs > ms) {
            elapsedMs = 0L;
            return true;
        }
        return false;
    }

    /**
     * Loads a resource image by path through Image.createImage.
     */
    public static Image loadImage(String path) {
        try {
            return Image.createImage(path);
        } catch (Exception ex) {
            System.out.println("initMap");
            ex.printStackTrace();
            return loadImage(path);
        }
    }

    /**
     * Returns a value from 0 to bound minus 1: the shifts clear the sign bit so the remainder is
     * never negative. For example, -7 becomes 2147483641, which gives 1 for bound 10. A bound of 0
     * throws ArithmeticException.
     */
    public static int randomInt(int bound) {
        return (random.nextInt() << 1 >>> 1) % bound;
    }

    /**
     * Ends the loop after its current iteration, because run compares this field with its own
     * thread.
     */
    public synchronized void stopLoop() {
        gameThread = null;
    }

    /**
     * Draws two vertically tiled layers clipped to the 176 by 160 view at viewLeft, viewTop. Tile
     * k sits at viewTop - (k-1)*height - shift, and the loop starts at -shift/height, so only
     * tiles near the view are drawn. Example: scroll -300 with height 280 gives shift -300, tile 1
     * at viewTop+300 and tile 2 at viewTop+20, so a falling scrollY moves the images down.
     */
    public void drawBackground(
        Graphics g,
        int scroll,
        int offsetY) {
        int bgShift = scrollFactorX * scroll;
        int cloudShift =
            cloudScrollFactor * scroll;
        for (int tile =
            -bgShift
                / tileHeight; tile < GameConfig.screenHeight
                / tileHeight
                + 3
                - bgShift
                / tileHeight; tile++)
            GraphicsUtil
                .drawImageClipped(
                    g,
                    bgTile,
                    tileOffsetX,
                    GameConfig.viewTop
                        - (tile - 1) * tileHeight - bgShift,
                    0,
                    0,
                    tileWidth,
                    tileHeight,
                    GameConfig.viewLeft,
                    GameConfig.viewTop,
                    176,
                    160);
        // The cloud layer uses its own factor, so with factor 4 and scroll -300 its shift is
        // -1200, four times the tile shift at factor 1.
        if (hasClouds)
            for (int tile =
                -cloudShift
                    / cloudHeight; tile < GameConfig.screenHeight
                    / cloudHeight
                    + 3
                    - cloudShift
                    / cloudHeight; tile++)
                GraphicsUtil
                    .drawImageClipped(
                        g,
                        cloudImage,
                        cloudOffsetX,
                        GameConfig.viewTop
                            - (tile - 1)
                                * cloudHeight
                            - cloudShift,
                        0,
                        0,
                        cloudWidth,
                        cloudHeight,
                        GameConfig.viewLeft,
                        GameConfig.viewTop,
                        176,
                        160);
    }

    /**
     * Sets the tile and cloud parameters and images for currentLevel; a level number with no case
     * keeps the previous values.
     */
    public void loadLevelAssets() {
        switch (currentLevel) {
            case 1 :
            case 3 :
                GameCanvas.tileWidth = 176;
                GameCanvas.tileHeight = 280;
                GameCanvas.tileOffsetX = 0;
                GameCanvas.scrollFactorX = 1;
                GameCanvas.bgTile = loadImage("/b1.png");
                GameCanvas.hasClouds = true;
                GameCanvas.cloudWidth = 176;
                GameCanvas.cloudHeight = 230;
                GameCanvas.cloudOffsetX = 0;
                GameCanvas.cloudScrollFactor = 4;
                GameCanvas.cloudImage = loadImage("/yun1.png");
                break;
            case 2 :
            case 6 :
                GameCanvas.tileWidth = 176;
                GameCanvas.tileHeight = 160;
                GameCanvas.tileOffsetX = 0;
                GameCanvas.scrollFactorX = 1;
                GameCanvas.bgTile = loadImage("/b2.png");
                GameCanvas.hasClouds = false;
                GameCanvas.cloudWidth = 152;
                GameCanvas.cloudHeight = 150;
                GameCanvas.cloudOffsetX = 12;
                GameCanvas.cloudScrollFactor = 2;
                GameCanvas.cloudImage = loadImage("/yun.png");
                break;
            case 4 :
                GameCanvas.tileWidth = 176;
                GameCanvas.tileHeight = 160;
                GameCanvas.tileOffsetX = 0;
                GameCanvas.scrollFactorX = 1;
                GameCanvas.bgTile = loadImage("/b2.png");
                GameCanvas.hasClouds = true;
                GameCanvas.cloudWidth = 152;
                GameCanvas.cloudHeight = 150;
                GameCanvas.cloudOffsetX = 12;
                GameCanvas.cloudScrollFactor = 2;
                GameCanvas.cloudImage = loadImage("/yun.png");
                break;
            case 5 :
                GameCanvas.tileWidth = 176;
                GameCanvas.tileHeight = 160;
                GameCanvas.tileOffsetX = 0;
                GameCanvas.scrollFactorX = 2;
                GameCanvas.bgTile = loadImage("/b1.png");
                GameCanvas.hasClouds = false;
                GameCanvas.cloudWidth = 176;
                GameCanvas.cloudHeight = 230;
                GameCanvas.cloudOffsetX = 0;
                GameCanvas.cloudScrollFactor = 3;
                GameCanvas.cloudImage = loadImage("/yun1.png");
        }
    }

    /**
     * HUD: the top and bottom bars cut from topBarImage, three labels from uiImage, then the
     * Effects HUD and the item slots.
     */
    private void drawTopBar(Graphics g) {
        GraphicsUtil.drawImageRegion(g, topBarImage, 0, 0, 0, 0, GameConfig.screenWidth, 24);
        GraphicsUtil.drawImageRegion(g,
            topBarImage,
            0,
            184,
            0,
            24,
            179,
            24);
        GraphicsUtil.drawImageRegion(g,
            uiImage,
            104,
            6,
            89,
            48,
            17,
            8);
        GraphicsUtil.drawImageRegion(g,
            uiImage,
            4,
            1,
            70,
            48,
            19,
            9);
        GraphicsUtil.drawImageRegion(g,
            uiImage,
            140,
            1,
            93,
            57,
            15,
            16);
        drawItemBar(g);
    }

    /**
     * A slot value v draws the icon at source x (v-1)*16, with slots 24 pixels apart from x 51;
     * for example, the third slot holding item 2 draws source x 16 at x 99.
     */
    private void drawItemBar(Graphics g) {
        Effects.drawHud(g, uiImage);
        for (int i = 0; i < game.slots.length; i++)
            GraphicsUtil
                .drawImageRegion(
                    g,
                    itemIcons,
                    51 + i * 24,
                    188,
                    (game.slots[i] - 1) * 16,
                    0,
                    16,
                    16);
    }

    /**
     * Prepares a level: resets the event cursor and flags, resets the player, rebuilds every pool
     * with fresh objects, loads the level's art, clears projectiles and parses the level's map
     * line. The art is chosen from currentLevel rather than the argument, and both are equal at
     * every call here.
     */
    private void initLevel(int level) {
        firingEnabled = true;
        eventIndex = 0;
        nextEventTime = 0;
        eventLane = 0;
        eventValue = 0;
        eventType = -1;
        firstRound = true;
        resetPending = true;
        bossActive = false;
        spawnBlocked = false;
        resetGameState(true);
        for (int i = 0; i < enemyPool.length; i++) {
            enemyPool[i] = null;
            enemyPool[i] = new Boss(-1, level);
            if (i < itemPool.length)
                itemPool[i] = new Boss(-1, level);
            if (i < effectPool.length)
                effectPool[i] = new WaveManager();
        }
        loadLevelAssets();
        game.clearProjectiles();
        loadMap(level);
    }

    /**
     * Parses the next line of the map file into mapEvents. Each record value,time,type,lane;
     * becomes one string made of the time, the value padded to three digits, the type padded to
     * two and the lane; for example, 5,120,3,2; becomes 120005032. Errors are printed and leave
     * the slots parsed so far.
     */
    public void loadMap(int level) {
        for (int i = 0; i < mapEvents.length; i++)
            mapEvents[i] = "";
        try {
            // Only level 1 opens the file; later levels read the next line from the same reader,
            // so levels have to be loaded in order.
            if (currentLevel == 1) {
                mapStream = getClass().getResourceAsStream(mapPath);
                mapReader = new InputStreamReader(mapStream, "UTF-8");
            }
            mapBuffer = new StringBuffer();
            int firstComma = 0;
            int secondComma = 0;
            int thirdComma = 0;
            int semicolon = 0;
            int eventIdx = 0;
            int charCode;
            // One line of the map file per level
            while ((charCode = mapReader.read()) != -1) {
                if (charCode == 0)
                    continue;
                mapBuffer.append((char) charCode);
                if (charCode == 10)
                    break;
            }
            mapText = new String(mapBuffer);
            mapText = mapText.trim();
            System.out.println("all str " + mapText);
            System.out.println("first str " + mapPos + "   " + mapText);
            System.out.println("sec str " + mapText);
            // Each pass parses the first record up to its semicolon; parsing ends once 0 or 1
            // characters remain.
            while (mapText.length() > 1) {
                firstComma = mapText.indexOf(",", 0);
                secondComma = mapText.indexOf(",", firstComma + 1);
                thirdComma = mapText.indexOf(",", secondComma + 1);
                semicolon = mapText.indexOf(";", thirdComma + 1);
                System.out.println("index value  " + firstComma + " index 1" + secondComma
                    + "  index2  " + semicolon);
                String valueText = mapText.substring(0, firstComma);
                while (valueText.length() < 3) {
                    valueText = "0" + valueText;
                }
                String typeText =
                    mapText.substring(secondComma + 1, thirdComma);
                while (typeText.length() < 2) {
                    typeText = "0" + typeText;
                }
                // The lane is appended as its parsed number, and decoding takes only the last
                // character, so lanes are expected to be 0 to 9.
                mapEvents[eventIdx] =
                    ""
                        + Integer.parseInt(mapText.substring(firstComma + 1, secondComma))
                        + valueText
                        + typeText
                        + Integer
                            .parseInt(mapText.substring(thirdComma + 1, semicolon));
                System.out
                    .println("map  "
                        + eventIdx
                        + " 3 "
                        + mapEvents[eventIdx]);
                eventIdx++;
                // Cuts the parsed record off so the next pass starts at the following one.
                mapBuffer = new StringBuffer(mapText);
                mapBuffer.delete(0, semicolon + 1);
                mapText = new String(mapBuffer);
                System.out.println("str length  " + mapText.length());
            }
            mapBuffer = null;
        } catch (Exception ex) {
            System.out.println("read map  ");
            ex.printStackTrace();
        }
    }

    /**
     * Fires map events as the scroll advances. An empty entry at eventIndex ends the level:
     * currentLevel is incremented and the level-end slide starts. An entry fires once -scroll
     * passes the time read ahead for it; for example, time 120 fires on the tick when scrollY is
     * -121.
     */
    private void updateMapEvents(int scroll) {
        if (!spawnBlocked) {
            if (mapEvents[eventIndex] == "") {
                currentLevel++;
                System.out.println("mapID  " + currentLevel);
                setSubState(6);
                return;
            }
            // On the first trigger eventType is still -1 from initLevel, so nothing spawns and the
            // call only moves to entry 1 and reads its time and type; entry 0's time is never
            // read, because nextEventTime starts at 0.
            if (-scroll > nextEventTime) {
                // The lane is the last character and the value is the three characters before the
                // type, as loadMap packed them.
                eventLane =
                    Integer
                        .parseInt(mapEvents[eventIndex]
                            .substring(
                                mapEvents[eventIndex].length() - 1,
                                mapEvents[eventIndex].length()));
                eventValue =
                    Integer
                        .parseInt(mapEvents[eventIndex]
                            .substring(
                                mapEvents[eventIndex].length() - 6,
                                mapEvents[eventIndex].length() - 3));
                // Types 0, 1, 3, 6, 7 and 8 go to spawnEnemy, type 2 goes to the item pool, and
                // types 10, 11, 14, 15 and 18 start effects with the type minus 10; other types
                // spawn nothing.
                switch (eventType) {
                    case 0 :
                    case 1 :
                    case 3 :
                    case 6 :
                    case 7 :
                    case 8 :
                        spawnEnemy(eventType, eventValue, eventLane);
                        break;
                    case 2 :
                        // The first inactive item slot takes the event; with all five active, the
                        // event is dropped.
                        for (int i = 0; i < itemPool.length; i++)
                            if (!itemPool[i].active) {
                                itemPool[i]
                                    .spawn(
                                        eventType,
                                        currentLevel,
                                        eventLane,
                                        eventValue,
                                        -10);
                                itemPool[i].loadSprite(eventType);
                                break;
                            }
                        break;
                    case 10 :
                    case 11 :
                    case 14 :
                    case 15 :
                    case 18 :
                        for (int i = 0; i < effectPool.length; i++)
                            if (!effectPool[i].active) {
                                effectPool[i]
                                    .start(
                                        eventType - 10,
                                        eventValue,
                                        eventLane,
                                        currentLevel);
                                // Types 15 and 18 halt further map events.
                                if (eventType == 15 || eventType == 18)
                                    spawnBlocked = true;
                                break;
                            }
                        break;
                }
                eventIndex++;
                if (mapEvents[eventIndex] != "") {
                    // Reads ahead the next entry's time, which is every character except the last
                    // six, and its type, which is the two characters before the lane.
                    nextEventTime =
                        Integer.parseInt(mapEvents[eventIndex]
                            .substring(0, mapEvents[eventIndex].length() - 6));
                    eventType =
                        Integer.parseInt(mapEvents[eventIndex].substring(mapEvents[eventIndex].length() - 3, mapEvents[eventIndex]
                            .length() - 1));
                    // Types 6, 7, 15 and 18 mark a boss; music stops only when the first such
                    // entry is read ahead.
                    if ((eventType == 6) || (eventType == 7) || (eventType == 15) || (eventType == 18)) {
                        if (!bossActive) {
                            soundMenu.stopSound();
                            resetPending = true;
                        }
                        bossActive = true;
                    }
                }
            }
        }
    }

    /**
     * Spawns into the first inactive of the 12 enemy slots and drops the event when none is free;
     * a hardMode enemy halts further map events.
     */
    private void spawnEnemy(int type, int value, int lane) {
        for (int i = 0; i < enemyPool.length; i++)
            if (!enemyPool[i].active) {
                enemyPool[i]
                    .spawn(type, currentLevel, lane, value, -10);
                if (enemyPool[i].hardMode)
                    spawnBlocked = true;
                enemyPool[i].loadSprite(type);
                break;
            }
    }

    /**
     * Places the player at (80, 400) in phase 3 with action -1. With fullReset false, as after a
     * death, the weapon level drops to 0 and items reset; with true they are left as they are,
     * which lets new-game setup keep the items it has just added.
     */
    private void resetGameState(boolean fullReset) {
        game.setStage(difficulty);
        game.spawn(80, 400);
        game.setAction(-1);
        game.setPhase(3);
        if (!fullReset) {
            game.setWeaponLevel(0);
            game.resetItems();
        }
    }
}
