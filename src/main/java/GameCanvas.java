/*
 * Runs the in-game screen: a loop re-queued through Display.callSerially about every 20 ms
 * advances the world only while unpaused in STATE_READY, then repaints. Game data such as score,
 * lives, energy, the player box and the enemy, shot and bonus vectors lives in static fields, so
 * Shot reads and changes it directly, and instance points to the live canvas. Key presses move
 * between the state constants and set the movement and fire flags that updateGame consumes. Star
 * and pound, also reached through the soft commands, toggle pause and the quit prompt. The vectors
 * are only created by startLevel through resetGame, and paint iterates them, so resetGame has to
 * run before the canvas is shown.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class GameCanvas extends Canvas implements Runnable, CommandListener {

    /** Stavy a dalsi konstanty. */
    static final int STATE_READY = 0;
    /**
     * STATE_READY (0, also the default of state) is the only state in which run advances the
     * world. STATE_PLAYING is set by startLevel and only shows the level banner until 0 is
     * pressed, which sets STATE_READY.
     */
    static final int STATE_PLAYING = 1;
    static final int STATE_OVER = 2;
    static final int STATE_WON = 3;
    /**
     * Entered with the pound key; stateBeforeQuit holds the state restored when any key other than
     * 0 is pressed.
     */
    static final int STATE_QUIT = 4;
    static final int ANCHOR_TOP_LEFT = Graphics.TOP | Graphics.LEFT;
    static final int ANCHOR_TOP_LEFT_ALT = Graphics.TOP | Graphics.LEFT;
    /* Fonty. */
    javax.microedition.lcdui.Font bigFont;
    javax.microedition.lcdui.Font smallFont;
    /* Promenne pro bezproblemovy navrat z hry do menu. */
    boolean exiting;
    /**
     * Starting true means a fresh canvas shows the pause title, and star or the resume command is
     * needed before updateGame runs.
     */
    boolean paused = true;
    /* Pomocne souradnice. */
    static int textX, textY;
    /* Pomocne retezce. */
    private String title;
    private String subtitle;
    /**
     * energy holds 0 to 100 per life, with damage and addEnergy carrying it across lives;
     * fireDelay is the minimum milliseconds between shots, capped at 500 by damage; ammo counts
     * triple-shot volleys.
     */
    static int score, level, lives, energy, ammo, fireDelay;
    /**
     * fireRequested queues one player shot for the next allowed fire tick; hurt plays the
     * explosion frames and respawning holds the life-lost banner.
     */
    static boolean fireRequested, tripleShot, hurt, respawning;
    /**
     * levelStep (level mod 5) picks the enemy layout and world (level / 5 + 1) the enemy kinds;
     * moveDir is -1, 0 or 1; frame is the current player animation frame.
     */
    static int levelStep, world, moveDir, frame;
    /**
     * Player hit box; its height is one third of image 10, a strip of three frames stacked
     * vertically.
     */
    static Rect player = new Rect();
    /**
     * speed is pixels moved per frame, never below 2 after a penalty; shotKind is the Shot kind of
     * a normal shot; while powerLevel is above 0, fireRequested stays set, giving automatic fire.
     */
    static int speed, shotKind, powerLevel;
    static java.util.Vector enemies, bonuses, shots;
    private int state, stateBeforeQuit;
    /**
     * Shared enumeration reused by every loop in this class over the three vectors.
     */
    static java.util.Enumeration iterator;
    /**
     * Set by the constructor so Shot can call damage on the live canvas.
     */
    static GameCanvas instance;
    /* Prikazy pro pozastaveni hry ... */
    static Command pauseCommand = new Command("Pauza", Command.OK, 1);
    /* ... a pro navrat do menu. */
    static Command resumeCommand = new Command("Pokračovat", Command.OK, 1);
    /**
     * pauseCommand and resumeCommand both have type OK and menuCommand type ITEM; commandAction
     * dispatches on type, not identity.
     */
    static Command menuCommand = new Command("Menu", Command.ITEM, 1);

    /**
     * Starts with the resume and menu commands because paused begins true. It fixes the three
     * route arrays used by Enemy and sizes the player from image 10, so MainMidlet.images must
     * already be loaded.
     */
    public GameCanvas() {
        updateCommands(resumeCommand, menuCommand);
        setCommandListener(this);
        exiting = false;
        bigFont = javax.microedition.lcdui.Font.getFont(javax.microedition.lcdui.Font.FACE_SYSTEM, javax.microedition.lcdui.Font.STYLE_PLAIN, javax.microedition.lcdui.Font.SIZE_MEDIUM);
        smallFont = javax.microedition.lcdui.Font.getFont(javax.microedition.lcdui.Font.FACE_SYSTEM, javax.microedition.lcdui.Font.STYLE_PLAIN, javax.microedition.lcdui.Font.SIZE_SMALL);
        GameCanvas.instance = this;
        Enemy.routeA = new int[]{128, 7};
        Enemy.routeB = new int[]{128, 64};
        Enemy.routeC = new int[]{128, 128};
        player.width = MainMidlet.images[10].getWidth();
        player.height = MainMidlet.images[10].getHeight() / 3;
    }

    public void commandAction(Command c, Displayable d) {
        // Soft commands reuse keyPressed: an OK command acts as the star key and an ITEM command
        // as pound.
        if (c.getCommandType() == Command.OK) {
            this.keyPressed(Canvas.KEY_STAR);
        } else
        if (c.getCommandType() == Command.ITEM) {
            this.keyPressed(Canvas.KEY_POUND);
        }
    }

    /**
     * Removes all three commands before adding a and b, so only the given pair is shown; a null
     * skips its slot. The repaint and serviceRepaints make the change visible at once.
     */
    void updateCommands(Command a, Command b) {
        removeCommand(pauseCommand);
        removeCommand(resumeCommand);
        removeCommand(menuCommand);
        if (a != null) {
            addCommand(a);
        }
        if (b != null) {
            addCommand(b);
        }
        repaint();
        serviceRepaints();
    }

    /**
     * Pads each frame to at least 20 ms: a frame that took 8 ms sleeps 12 ms, one that took 25 ms
     * does not sleep. callSerially then queues run again on the event thread, which keeps the loop
     * going.
     */
    final void scheduleFrame(long start, long end) {
        long delta = end - start;
        if (delta < 20L) {
            try {
                Thread.sleep(20L - delta);
            } catch (Exception e) {}
        }
        Display.getDisplay( MainMidlet.app ).callSerially( this );
    }

    public void run() {
        // Returning without scheduleFrame ends the loop until showNotify starts it again, so a
        // hidden or exiting canvas stops updating.
        if (exiting || Display.getDisplay( MainMidlet.app ).getCurrent() != this) {
            return;
        }
        
        long start = System.currentTimeMillis();
        if (!paused && state == STATE_READY) {
            updateGame();
        }
        // Repaints every frame, paused or not, so banners and the pause title stay current.
        requestRedraw();
        scheduleFrame(start, System.currentTimeMillis());
    }

    protected void showNotify() {
        // Zero arguments give a delta of 0, so the first frame waits the full 20 ms before run is
        // queued.
        scheduleFrame(0, 0);
    }

    protected void hideNotify() {
        // Pauses only during active play, so coming back shows the pause title and the resume
        // command.
        if (state == STATE_READY) {
            paused = true;
            updateCommands(resumeCommand, menuCommand);
        }
    }

    /**
     * Every key other than star and pound goes through the checks below in order and stops at the
     * first match, so the respawn banner, the quit prompt and the banners take priority over
     * movement.
     */
    protected void keyPressed(int keyCode) {
        if (keyCode != Canvas.KEY_STAR && keyCode != Canvas.KEY_POUND) {
            int gameAction = getGameAction(keyCode);
            // Any key dismisses the life-lost banner at a price: triple shot is cancelled, speed
            // drops by one (not below 2), fireDelay rises by 50 (not above 500), powerLevel drops
            // by one, and the shot kind steps down, with the bonus kind going to medium.
            if (respawning) {
                tripleShot = false;
                speed = Math.max(2, speed - 1);
                fireDelay = Math.min(500, fireDelay + 50);
                powerLevel = Math.max(0, powerLevel - 1);
                switch (shotKind) {
                    case Shot.KIND_MEDIUM:
                        shotKind = Shot.KIND_SMALL;
                        break;
                    case Shot.KIND_LARGE:
                        shotKind = Shot.KIND_MEDIUM;
                        break;
                    case Shot.KIND_BONUS:
                        shotKind = Shot.KIND_MEDIUM;
                        break;
                }
                respawning = false;
                // With no lives and no energy left, dismissing the banner ends the game instead of
                // resuming.
                if (lives <= 0 && energy <= 0) {
                    state = STATE_OVER;
                }
                return;
            }
            if (state == STATE_QUIT) {
                // 0 confirms and goes to the menu, with exiting stopping the loop; any other key
                // restores the saved state.
                if (keyCode == Canvas.KEY_NUM0) {
                    exiting = true;
                    MainMidlet.showMenu();
                } else {
                    state = stateBeforeQuit;
                }
                return;
            }
            // Outside active play 0 starts or continues: after a win or game over it opens high
            // scores with the final score and level, and in every case state becomes STATE_READY.
            if (state != STATE_READY && keyCode == Canvas.KEY_NUM0) {
                if (state == STATE_WON || state == STATE_OVER) {
                    exiting = true;
                    MainMidlet.showHighScores(score, level);
                }
                state = STATE_READY;
                return;
            }
            // Fire or 5 queues a shot, up or 2 moves up (top decreases), down or 8 moves down, and
            // any other key stops movement.
            if (gameAction == Canvas.FIRE || keyCode == Canvas.KEY_NUM5) {
                fireRequested = true;
            } else if (gameAction == Canvas.UP || keyCode == Canvas.KEY_NUM2) {
                moveDir = -1;
            } else if (gameAction == Canvas.DOWN || keyCode == Canvas.KEY_NUM8) {
                moveDir = 1;
            } else {
                moveDir = 0;
            }
            return;
        }
        // Star toggles pause and swaps the first command between pause and resume, keeping the
        // menu command.
        if (keyCode == Canvas.KEY_STAR) {
            if (paused) {
                updateCommands(pauseCommand, menuCommand);
                paused = false;
            } else {
                paused = true;
                updateCommands(resumeCommand, menuCommand);
            }
        }
        if (keyCode == Canvas.KEY_POUND) {
            // Saving only when not already quitting stops a second pound from overwriting
            // stateBeforeQuit with STATE_QUIT.
            if (state != STATE_QUIT) {
                stateBeforeQuit = state;
            }
            state = STATE_QUIT;
        }
    }

    /**
     * Any release stops vertical movement. Releasing left or 4 with ammo requests a triple shot
     * and zeroes lastShotTime, so updateGame fires it on its next tick whatever fireDelay is, as
     * long as fewer than 20 shots exist.
     */
    protected void keyReleased(int keyCode) {
        // 999 matches no game action, so star and pound releases never count as left.
        int gameAction = 999;
        if (keyCode != Canvas.KEY_STAR && keyCode != Canvas.KEY_POUND) {
            gameAction = getGameAction(keyCode);
        }
        moveDir = 0;
        if (gameAction == Canvas.LEFT || keyCode == Canvas.KEY_NUM4) {
            if (ammo > 0) {
                tripleShot = true;
                lastShotTime = 0;
                fireRequested = true;
            }
        }
    }
    /**
     * Millisecond timestamps from System.currentTimeMillis; stateTime times the hurt and flying
     * animations and the respawn banner.
     */
    static long lastShotTime = 0;
    static long lastPowerTick = 0;
    static long stateTime = 0;

    /**
     * Spusti hru. Nastavi zivoty na 2, energii na 100, skore na 0
     * a uroven na 0 a zavola funkci startLevel, ktera pripravi dalsi
     * uroven.
     */
    void resetGame() {
        score = 0;
        lives = 2;
        energy = 100;
        level = 0;
        // Upgrades return to their weakest values: small shots, speed 2 and a 500 ms fire delay,
        // the same floor the penalties stop at.
        shotKind = Shot.KIND_SMALL;
        ammo = 3;
        powerLevel = 0;
        // Vertically centred on the 128-pixel screen: a 20-pixel tall frame gives top 54.
        player.top = (128 - player.height) / 2;
        player.left = 0;
        moveDir = 0;
        speed = 2;
        fireDelay = 500;
        frame = 0;
        tripleShot = false;
        // startLevel raises level to 1 and sets STATE_PLAYING, so the level banner shows before
        // play.
        startLevel();
    }

    void requestRedraw() {
        repaint();
    }

    /**
     * Obsluhuje zakladni pohyb hry. A take zmeny stavu informacni casti.
     */
    void updateGame() {
        // The life-lost banner freezes everything, enemies included; after 2.5 s it clears by
        // itself, like a key press but without the upgrade penalty.
        if (respawning) {
            if (System.currentTimeMillis() - stateTime > 2500) {
                respawning = false;
                if (lives <= 0 && energy <= 0) {
                    state = STATE_OVER;
                }
                stateTime = System.currentTimeMillis();
            }
            return;
        } else if (hurt) {
            if (System.currentTimeMillis() - stateTime > 70) {
                frame = frame < 4 ? ++frame : 0;
                if (frame == 4) {
                    respawning = true;
                    hurt = false;
                }
                stateTime = System.currentTimeMillis();
            }
        } else {
            // textY is reused as scratch: the move applies only if the new top stays strictly
            // between 7 and 118, keeping the player below the 7-pixel HUD; top 116 moving down at
            // speed 2 gives 118 and is rejected.
            textY = player.top + speed * moveDir;
            if (textY > 7 && textY < 118) {
                player.top += speed * moveDir;
            }
            // The flying sprite cycles through frames 0, 1, 2 every 70 ms.
            if (System.currentTimeMillis() - stateTime > 70) {
                frame = frame < 2 ? ++frame : 0;
                stateTime = System.currentTimeMillis();
            }
            // Every 10 s with enemies present one power level is lost; at zero fireRequested is
            // cleared and automatic fire stops. The tick resets even with no enemies.
            if (powerLevel > 0) {
                if (System.currentTimeMillis() - lastPowerTick > 10000) {
                    if (enemies.size() > 0) {
                        powerLevel = Math.max(0, powerLevel - 1);
                        fireRequested = powerLevel > 0;
                    }
                    lastPowerTick = System.currentTimeMillis();
                }
            }
            // Once fireDelay ms have passed, one normal shot and one triple volley may be added,
            // only while fewer than 20 shots exist. The timestamp resets even if nothing fired, so
            // a later request can wait up to one more delay.
            if (System.currentTimeMillis() - lastShotTime > fireDelay) {
                if (shots.size() < 20) {
                    if (fireRequested) {
                        shots.addElement(new Shot(shotKind));
                        fireRequested = powerLevel > 0;
                    }
                    if (tripleShot && ammo > 0) {
                        // A volley uses one ammo and adds three bonus shots drifting down,
                        // straight and up (dy 1, 0, -1).
                        ammo--;
                        Shot s = new Shot(Shot.KIND_BONUS);
                        s.dy = 1;
                        shots.addElement(s);
                        s = new Shot(Shot.KIND_BONUS);
                        s.dy = 0;
                        shots.addElement(s);
                        s = new Shot(Shot.KIND_BONUS);
                        s.dy = -1;
                        shots.addElement(s);
                        tripleShot = false;
                        fireRequested = powerLevel > 0;
                    }
                }
                lastShotTime = System.currentTimeMillis();
            }
        }
        // These updates run after the player step in both the hurt and normal cases.
        iterator = enemies.elements();
        while (iterator.hasMoreElements()) {
            ((Enemy) iterator.nextElement()).update();
        }
        iterator = shots.elements();
        while (iterator.hasMoreElements()) {
            ((Shot) iterator.nextElement()).update();
        }
        iterator = bonuses.elements();
        while (iterator.hasMoreElements()) {
            ((PowerUp) iterator.nextElement()).update();
        }
        // With no enemies and no bonuses left the next level starts, which also discards shots in
        // flight.
        if (enemies.size() == 0 && bonuses.size() == 0) {
            this.startLevel();
        }
    }

    /**
     * Draws in layers: background and sprites clipped to the 128 by 128 field, the HUD clipped to
     * the top 7 rows, then an optional centred title and subtitle chosen by state.
     */
    public void paint(Graphics g) {
        g.setClip(0, 0, 128, 128);
        g.drawImage(MainMidlet.background, 0, 0, ANCHOR_TOP_LEFT);
        drawSprites(g);
        g.setClip(0, 0, 128, 7);
        drawHud(g);
        g.setClip(0, 0, 128, 128);
        title = null;
        subtitle = null;
        // In STATE_READY the default branch shows only the pause title or the life-lost banner; if
        // both apply, the banner text wins because it is set last.
        switch (state) {
            case STATE_PLAYING:
                title = "Level  " + level;
                subtitle = "začněte klávesou 0";
                break;
            case STATE_OVER:
                title = "Konec hry";
                subtitle = "skóre " + score;
                break;
            case STATE_WON:
                title = "Gratulujeme!";
                subtitle = "skóre " + score;
                break;
            case STATE_QUIT:
                title = "Ukončit hru?";
                subtitle = "stiskni 0 pro ukončení";
                break;
            default:
                if (paused) {
                    title = "Pauza";
                }
                if (respawning) {
                    title = "Ztráta života!";
                    subtitle = "začněte klávesou 0";
                }
                break;
        }
        if (title != null) {
            g.setColor(0xFFFFFF);
            textX = (128 - bigFont.stringWidth(title)) / 2;
            textY = 64;
            if (subtitle != null) {
                textY -= bigFont.getHeight();
            } else {
                textY -= bigFont.getHeight() / 2;
            }
            g.setFont(bigFont);
            MainMidlet.drawShadowedString(title, g, textX, textY);
            if (subtitle != null) {
                textX = (128 - smallFont.stringWidth(subtitle)) / 2;
                textY += bigFont.getHeight();
                g.setFont(smallFont);
                MainMidlet.drawShadowedString(subtitle, g, textX, textY);
            }
        }
    }

    /**
     * Nakresli vsechny pohywbujici se veci na hraci plochu.
     *
     * @param g Vykreslovaci objekt.
     */
    void drawSprites(Graphics g) {
        // Drawn in order shots, player, enemies, bonuses, so later ones cover earlier ones.
        g.setClip(0, 0, 128, 128);
        iterator = shots.elements();
        while (iterator.hasMoreElements()) {
            ((Shot) iterator.nextElement()).draw(g);
        }
        if (hurt) {
            // Hurt frames are separate images 11 to 15, indexed by frame 0 to 4.
            g.drawImage(MainMidlet.images[11 + frame], player.left, player.top, Graphics.TOP | Graphics.LEFT);
        } else {
            // Clipping to the player box and shifting the strip up by height times frame shows one
            // of the three stacked frames: height 20 and frame 2 draw image 10 at top - 40.
            g.setClip(player.left, player.top, player.width, player.height);
            g.drawImage(MainMidlet.images[10], player.left, player.top - (player.height * frame), Graphics.TOP | Graphics.LEFT);
        }
        iterator = enemies.elements();
        while (iterator.hasMoreElements()) {
            ((Enemy) iterator.nextElement()).paint(g);
        }
        g.setClip(0, 0, 128, 128);
        iterator = bonuses.elements();
        while (iterator.hasMoreElements()) {
            ((PowerUp) iterator.nextElement()).draw(g);
        }
    }

    /**
     * Nakresli informacni skoreboard.
     *
     * @param g Vykreslovaci objekt.
     */
    private void drawHud(Graphics g) {
        /* Zobraz sloupecek energie. */
        Image hudEnergy = MainMidlet.images[23];
        // The energy bar slides left so its right end lands at x = energy / 4 + 1: energy 100 ends
        // at 26, energy 40 at 11.
        textX = -(hudEnergy.getWidth() - (energy / 4));
        g.drawImage(hudEnergy, textX + 1, 2, Graphics.TOP | Graphics.LEFT);
        /* Zobraz pocet zivotu. */
        textX = hudEnergy.getWidth() + 1;
        Image hudLive = MainMidlet.images[29];
        g.drawImage(hudLive, textX, 0, Graphics.TOP | Graphics.LEFT);
        textX += hudLive.getWidth();
        // Lives, ammo and power each follow their icon, each group 6 pixels after the previous
        // one.
        MainMidlet.drawDigits(lives, 1, g, MainMidlet.images[24], textX, 0);
        /* Zobraz pocet raket. */
        textX += 6;
        Image hudAmmo = MainMidlet.images[22];
        g.drawImage(hudAmmo, textX, 0, Graphics.TOP | Graphics.LEFT);
        textX += hudAmmo.getWidth();
        MainMidlet.drawDigits(ammo, 1, g, MainMidlet.images[25], textX, 0);
        /* Zobraz pocet power-upu. */
        textX += 6;
        Image hudPower = MainMidlet.images[28];
        g.drawImage(hudPower, textX, 0, Graphics.TOP | Graphics.LEFT);
        textX += hudPower.getWidth();
        MainMidlet.drawDigits(powerLevel, 1, g, MainMidlet.images[24], textX, 0);
        /* Zobraz aktualni skore. */
        textX += 6;
        // Score is drawn from the fixed x 104, with its label placed just left of that point.
        textX = 128 - 24;
        MainMidlet.drawDigits(score, 4, g, MainMidlet.images[25], textX, 0);
        Image hudScore = MainMidlet.images[26];
        textX -= hudScore.getWidth();
        g.drawImage(hudScore, textX, 0, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Zahaji dalsi uroven. V aktualnim levelu vygeneruju nepratele.
     */
    private void startLevel() {
        // The call after level 25 is cleared sets STATE_WON instead of building a level.
        if (level == 25) {
            state = STATE_WON;
            return;
        }
        state = STATE_PLAYING;
        enemies = null;
        bonuses = null;
        shots = null;
        level++;
        // Levels group in fives: level 4 gives world 1 and step 4, level 5 gives world 2 and step
        // 0, and level 25 gives world 6, handled by the final else like world 5.
        world = level / 5 + 1;
        levelStep = level % 5;
        int enemyKindA, enemyKindB, enemyKindC;
        // Kinds A, B and C shift toward TYPE_TWO and TYPE_THREE as world grows; the layout below
        // places them.
        if (world == 1) {
            enemyKindA = Enemy.TYPE_ONE;
            enemyKindB = Enemy.TYPE_ONE;
            enemyKindC = Enemy.TYPE_TWO;
        } else if (world == 2) {
            enemyKindA = Enemy.TYPE_ONE;
            enemyKindB = Enemy.TYPE_TWO;
            enemyKindC = Enemy.TYPE_TWO;
        } else if (world == 3) {
            enemyKindA = Enemy.TYPE_ONE;
            enemyKindB = Enemy.TYPE_TWO;
            enemyKindC = Enemy.TYPE_THREE;
        } else if (world == 4) {
            enemyKindA = Enemy.TYPE_TWO;
            enemyKindB = Enemy.TYPE_TWO;
            enemyKindC = Enemy.TYPE_THREE;
        } else {
            enemyKindA = Enemy.TYPE_TWO;
            enemyKindB = Enemy.TYPE_THREE;
            enemyKindC = Enemy.TYPE_THREE;
        }
        // A 5 by 3 grid of x, y slots: waveSpacing is 113 / 6 = 18 and unitSpacing 121 / 4 = 30,
        // so x is 33, 51, 69, 87, 105 and y is 38, 68, 98.
        int[][][] positions = new int[5][3][2];
        int waveSpacing = 113 / (positions.length + 1);
        int unitSpacing = 121 / (positions[0].length + 1);
        for (int wave = 0; wave < positions.length; ++wave) {
            for (int unit = 0; unit < positions[0].length; ++unit) {
                positions[wave][unit][0] = 15 + waveSpacing * (wave + 1);
                positions[wave][unit][1] = 8 + unitSpacing + (unit * unitSpacing);
            }
        }
        enemies = new java.util.Vector();
        // Steps 1 to 4 place 5, 6, 6 and 8 enemies; step 0, every fifth level, uses the final
        // 8-enemy layout.
        if (levelStep == 1) {
            enemies.addElement(new Enemy(enemyKindB, positions[2][0]));
            enemies.addElement(new Enemy(enemyKindC, positions[4][0]));
            enemies.addElement(new Enemy(enemyKindA, positions[1][1]));
            enemies.addElement(new Enemy(enemyKindB, positions[2][2]));
            enemies.addElement(new Enemy(enemyKindC, positions[4][2]));
        } else if (levelStep == 2) {
            enemies.addElement(new Enemy(enemyKindB, positions[1][0]));
            enemies.addElement(new Enemy(enemyKindB, positions[3][0]));
            enemies.addElement(new Enemy(enemyKindA, positions[0][1]));
            enemies.addElement(new Enemy(enemyKindC, positions[4][1]));
            enemies.addElement(new Enemy(enemyKindB, positions[1][2]));
            enemies.addElement(new Enemy(enemyKindB, positions[3][2]));
        } else if (levelStep == 3) {
            enemies.addElement(new Enemy(enemyKindA, positions[0][0]));
            enemies.addElement(new Enemy(enemyKindC, positions[4][0]));
            enemies.addElement(new Enemy(enemyKindB, positions[1][1]));
            enemies.addElement(new Enemy(enemyKindC, positions[3][1]));
            enemies.addElement(new Enemy(enemyKindA, positions[0][2]));
            enemies.addElement(new Enemy(enemyKindC, positions[4][2]));
        } else if (levelStep == 4) {
            enemies.addElement(new Enemy(enemyKindA, positions[0][0]));
            enemies.addElement(new Enemy(enemyKindB, positions[2][0]));
            enemies.addElement(new Enemy(enemyKindC, positions[4][0]));
            enemies.addElement(new Enemy(enemyKindB, positions[1][1]));
            enemies.addElement(new Enemy(enemyKindC, positions[3][1]));
            enemies.addElement(new Enemy(enemyKindA, positions[0][2]));
            enemies.addElement(new Enemy(enemyKindB, positions[2][2]));
            enemies.addElement(new Enemy(enemyKindC, positions[4][2]));
        } else {
            enemies.addElement(new Enemy(enemyKindA, positions[2][0]));
            enemies.addElement(new Enemy(enemyKindB, positions[3][0]));
            enemies.addElement(new Enemy(enemyKindC, positions[4][0]));
            enemies.addElement(new Enemy(enemyKindB, positions[1][1]));
            enemies.addElement(new Enemy(enemyKindC, positions[3][1]));
            enemies.addElement(new Enemy(enemyKindA, positions[2][2]));
            enemies.addElement(new Enemy(enemyKindB, positions[3][2]));
            enemies.addElement(new Enemy(enemyKindC, positions[4][2]));
        }
        positions = null;
        // Shots and bonuses start empty every level.
        shots = new java.util.Vector();
        bonuses = new java.util.Vector();
    }

    /**
     * Every hit costs one speed (not below 2) and adds 50 ms fire delay (not above 500). Energy at
     * or below 0 starts the hurt animation and takes a life; with lives left energy refills,
     * otherwise lives and energy are pinned at 0 so the respawn check ends the game. From 2 lives
     * the third emptied bar is fatal.
     */
    void damage(int value) {
        speed = Math.max(2, speed - 1);
        fireDelay = Math.min(500, fireDelay + 50);
        energy -= value;
        if (energy <= 0) {
            hurt = true;
            frame = 0;
            --lives;
            if (lives >= 0) {
                energy = 100;
            } else {
                lives = 0;
                energy = 0;
            }
        }
    }

    /**
     * Energy over 100 turns into a life, up to 9: 90 plus 30 gives one more life and 20 energy. If
     * lives reach or already are 9, the excess stays and energy remains above 100.
     */
    public void addEnergy(int value) {
        energy += value;
        if (energy > 100) {
            lives = Math.min(lives + 1, 9);
            if (lives < 9) {
                energy -= 100;
            }
        }
    }

}
