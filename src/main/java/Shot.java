/*
 * Models one projectile moving horizontally: enemy shots move left 4 pixels per step and hurt the
 * player through GameCanvas.instance, while player shots move right 4 pixels and hurt any enemy
 * they overlap. configure sets damage and image from kind and shooter, and the box size comes from
 * that image. A shot removes itself from the shared GameCanvas.shots vector when it leaves the
 * 128-pixel field or hits.
 */
import javax.microedition.lcdui.Graphics;

class Shot {

    // <editor-fold desc="constants">
    public static final int KIND_SMALL = 16;
    public static final int KIND_MEDIUM = 32;
    public static final int KIND_LARGE = 48;
    public static final int KIND_BONUS = 64;
    // </editor-fold>

    // <editor-fold desc="members">
    boolean fromPlayer; //** Střela vystřelena hráčem? */
    /**
     * Set when the shot leaves the field; a dead shot neither moves nor draws.
     */
    boolean dead;
    Rect bounds;
    int kind;
    /**
     * Vertical drift in pixels, used only by player shots.
     */
    int dy;
    int imageIndex;
    int damageValue;

    int nextX, drawY;
    private long lastMoveTime = 0;
    // </editor-fold>

    /**
     * Střela vystřelena nepřítelem.
     *
     * @param kind Typ střely, podle toho se bere barva, velikost a síla.
     * @param enemy Bojovník, který ji vystřelil.
     */
    public Shot(final int kind, final Enemy enemy) {
        // Starts at the enemy's left edge, 3 pixels below its top, flying straight.
        fromPlayer = false;
        this.kind = kind;
        bounds = new Rect();
        bounds.left = enemy.box.left;
        bounds.top = enemy.box.top + 3;
        dy = 0;
        configure();
    }

    /**
    * Střela vystřelena hráčem.
    *
    * @param kind Typ střely, podle toho se bere barva, velikost a síla.
    */
    public Shot(final int kind) {
        fromPlayer = true;
        this.kind = kind;
        bounds = new Rect();
        // Starts at x equal to the player width, just in front of the sprite, 3 pixels below the
        // player top.
        bounds.left = GameCanvas.player.width;
        bounds.top = GameCanvas.player.top + 3;
        dy = 0;
        configure();
    }

    /**
    * Konfiguruj vystřelenou střelu. Použij na střelu atributy podle
    * jejího typu.
    */
    private void configure() {
        // Enemy shots deal 5, 15 or 50 plus the level, player shots 1, 2 or 3, and the bonus kind
        // 4 from either side; at level 3 a large enemy shot deals 53.
        dead = false;
        switch (kind) {
        case Shot.KIND_SMALL:
            if (fromPlayer) {
                imageIndex = 19;
                damageValue = 1;
            } else {
                damageValue = 5 + GameCanvas.level;
                imageIndex = 16;
            }
            break;
        case Shot.KIND_MEDIUM:
            if (fromPlayer) {
                damageValue = 2;
                imageIndex = 20;
            } else {
                damageValue = 15 + GameCanvas.level;
                imageIndex = 17;
            }
            break;
        case Shot.KIND_LARGE:
            if (fromPlayer) {
                damageValue = 3;
                imageIndex = 21;
            } else {
                damageValue = 50 + GameCanvas.level;
                imageIndex = 18;
            }
            break;
        case Shot.KIND_BONUS:
            damageValue = 4;
            imageIndex = 22;
            break;
        }
        // The box takes its size from the chosen image, so this must follow the switch.
        bounds.width = MainMidlet.images[imageIndex].getWidth();
        bounds.height = MainMidlet.images[imageIndex].getHeight();
    }

    /**
    * Vykresli střelu.
    *
    * @param g Grafický kontext.
    */
    void draw(Graphics g) {
        if (dead) {
            return;
        }
        g.drawImage(MainMidlet.images[imageIndex], bounds.left, bounds.top,
                Graphics.TOP | Graphics.LEFT);
    }

    /**
    * Posuň střelu dál. Zkontroluj, jestli nedopadla.
    */
    void update() {
        if (dead) {
            return;
        }
        // Moves at most once per 10 ms, independent of the frame rate.
        if (System.currentTimeMillis() - lastMoveTime > 10) {
            if (!fromPlayer) {
                nextX = bounds.left - 4;
                // The player check only runs for shots with nextX under 17, near the player column
                // at the left edge.
                if (nextX < 0) {
                    dead = true;
                    GameCanvas.shots.removeElement(this);
                } else if (nextX < 17 && bounds.intersects(GameCanvas.player)) {
                    GameCanvas.shots.removeElement(this);
                    GameCanvas.instance.damage(damageValue);
                    return;
                }
                bounds.left -= 4;
            } else {
                // left changes in steps of 4, so its parity at launch, taken from player.width,
                // decides whether dy applies on every step or on none.
                if (bounds.left % 2 == 0) {
                    bounds.top += dy;
                }
                nextX = bounds.left + 4;
                // Past x 128 the shot is off screen.
                if (nextX > 128) {
                    dead = true;
                    GameCanvas.shots.removeElement(this);                    
                } else {
                    drawY = bounds.top - MainMidlet.images[imageIndex].getHeight() / 2;
                    java.util.Enumeration iterator = GameCanvas.enemies.elements();
                    while (iterator.hasMoreElements()) {
                        Enemy e = (Enemy) iterator.nextElement();
                        // Each overlapping enemy takes damageValue. A normal shot stops at its
                        // first hit; a bonus shot goes on but is reconfigured as a large shot, so
                        // its next hit deals 3 and removes it.
                        if (e.box.intersects(bounds)) {
                            e.damage(damageValue);
                            if (kind != Shot.KIND_BONUS) {
                                GameCanvas.shots.removeElement(this);
                                return;
                            }
                            kind = Shot.KIND_LARGE;
                            configure();
                        }
                    }
                }
                bounds.left += 4;
            }
            // Updating the time only after a step keeps steps at least 10 ms apart.
            lastMoveTime = System.currentTimeMillis();
        }
    }

}
