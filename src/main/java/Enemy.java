/*
 * Models one enemy, whose type sets its sprite, health, shot kind and timing, with the current
 * world also shaping its turn delay. Each update call advances a dying animation, or otherwise
 * animates the live sprite, moves the enemy in 2-pixel steps and may add a shot to
 * GameCanvas.shots. damage starts the dying animation and splits type two or three into two weaker
 * enemies. When update finishes that animation, it removes the enemy from GameCanvas.enemies, adds
 * a point and may add a power-up to GameCanvas.bonuses. paint draws the explosion frame or the
 * live strip frame at the box position.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class Enemy {

  public static final int TYPE_ONE = 1;
  public static final int TYPE_TWO = 2;
  public static final int TYPE_THREE = 3;

  /**
   * Shared spawn routes: only entries 0 (left) and 1 (top) are read, and damage uses them to place
   * split-off enemies.
   */
  static int[] routeA;
  static int[] routeB;
  static int[] routeC;

  int type;
  int health;
  /**
   * Zero for a freshly constructed enemy; damage sets -1 on split-off enemies, which then move
   * left 2 pixels per move tick.
   */
  int dirX;
  /**
   * Vertical step sign applied to box.top: +1 moves down the screen, -1 up.
   */
  int dir;
  int shotKind;
  int shotsFired;
  int spriteIndex;
  /**
   * Frame index: 0 to 2 in the live sprite strip, 0 to 4 while dying.
   */
  int frame;
  int turnDelay;
  Rect box;
  int moveDelay;
  int frameWait;
  /**
   * Recomputed on every update, first as a shot interval in milliseconds and then as the firing
   * threshold.
   */
  int nextShot;

  boolean dying;
  boolean dead;

  private long lastMoveTime = 0;
  private long lastFrameTime = 0;
  private long lastShotTime = 0;
  private long lastTurnTime = 0;

  public Enemy(int typeId, int[] route) {

    // Only the low four bits select the type.
    type = typeId & 0xF;

    switch (this.type) {
      case TYPE_ONE:
        spriteIndex = 7;
        // Higher worlds turn sooner: in world 2 this gives 5000 ms, against 4500 ms for type two
        // and 2500 ms for type three.
        turnDelay = (7 - GameCanvas.world) * 1000;
        this.health = 1;
        this.shotKind = Shot.KIND_SMALL;
        break;
      case TYPE_TWO:
        spriteIndex = 8;
        turnDelay = (7 - GameCanvas.world) * 900;
        this.health = 4;
        this.shotKind = Shot.KIND_MEDIUM;
        break;
      case TYPE_THREE:
        this.health = 8;
        turnDelay = (7 - GameCanvas.world) * 500;
        spriteIndex = 9;
        this.shotKind = Shot.KIND_LARGE;
        break;
    }

    // randomUpTo can return negative values, so this shifts the delay by -250 to +250 ms.
    turnDelay += MainMidlet.randomUpTo(250);
    dirX = 0;
    dir = 1;

    box = new Rect();
    box.left = route[0];
    box.width = 15;
    box.top = route[1];
    box.height = 7;

    dead = false;
    dying = false;
    // randomByte returns 0 to n, so type two waits 80 to 180 ms between animation frames.
    frameWait = 80 + MainMidlet.randomByte(this.type * 50);
    // Gives 80, 60 or 40 ms between move steps, so stronger types move faster.
    moveDelay = 100 - this.type * 20;
  }

  void paint(Graphics g) {
    if (dead) {
      return;
    }

    if (dying) {
      // Explosion frames are separate images starting at index 11; frames 0 to 3 are shown.
      Image frameImage = MainMidlet.images[11 + frame];
      int frameW = frameImage.getWidth();
      int frameH = frameImage.getHeight();
      g.setClip(box.left, box.top, frameW, frameH);
      g.drawImage(frameImage, box.left, box.top, Graphics.LEFT | Graphics.TOP);
      frameImage = null;
      return;
    }

    g.setClip(box.left, box.top, box.width, box.height);
    // The sprite is a horizontal strip of 15-pixel frames, so shifting it left by frame times the
    // width puts the wanted frame inside the clip.
    g.drawImage(MainMidlet.images[spriteIndex], box.left - frame * box.width,
      box.top, Graphics.LEFT | Graphics.TOP);
  }

  void update() {
    if (dead) {
      return;
    }

    if (dying) {
      if (System.currentTimeMillis() - lastFrameTime > 75) {
        frame = frame < 4 ? frame + 1 : 0;
        // Reaching frame 4 ends the animation, and the enemy leaves the list before paint can draw
        // image 15.
        if (frame == 4) {
          dying = false;
          dead = true;
          GameCanvas.score++;
          GameCanvas.enemies.removeElement(this);
          dropBonus();
        }
        lastFrameTime = System.currentTimeMillis();
      }
      return;
    }

    if (System.currentTimeMillis() - lastFrameTime > frameWait) {
      frame = frame < 2 ? frame + 1 : 0;
      lastFrameTime = System.currentTimeMillis();
    }

    if (System.currentTimeMillis() - lastMoveTime > moveDelay) {
      int newY = this.box.top + 2 * this.dir;
      // The limits are 0 and 128 for box.top; on the tick a limit is crossed, the enemy does not
      // move vertically.
      if (newY < -this.box.height + 7) {
        switch (this.type) {
          case TYPE_ONE:
            // Type one wraps around to the other edge, while the other types bounce.
            this.box.top = 128;
            break;
          case TYPE_TWO:
            this.dir *= -1;
            break;
          case TYPE_THREE:
            this.dir *= -1;
            break;
        }
      } else if (newY > 128) {
        switch (this.type) {
          case TYPE_ONE:
            this.box.top = -this.box.height + 7;
            break;
          case TYPE_TWO:
            this.dir *= -1;
            break;
          case TYPE_THREE:
            this.dir *= -1;
            break;
        }
      } else {
        this.box.top += 2 * dir;
        // Turn window: at level 10 the enemy must be within 0 to 10 pixels of the player's top,
        // and turnDelay must have passed since the last check.
        if (Math.abs(this.box.top - GameCanvas.player.top) < Math.abs(GameCanvas.level -
          MainMidlet.randomByte(GameCanvas.level)) &&
          System.currentTimeMillis() - lastTurnTime > turnDelay) {

          // randomByte(50) gives 51 values, so at level 10 the chance of reversing is 10/51.
          if (MainMidlet.randomByte(50) < GameCanvas.level) {
            this.dir *= -1;
          }
          lastTurnTime = System.currentTimeMillis();
        }
      }

      if (dirX != 0) {
        int newX = this.box.left + 2 * dirX;
        // Type one stops at x 42; type two stops at x 64 and also flips vertical direction.
        if (this.type == TYPE_ONE && newX < 42) {
          dirX = 0;
        } else if (this.type == TYPE_TWO && newX < 64) {
          dirX = 0;
          dir *= -1;
        } else {
          this.box.left += 2 * dirX;
        }
      }

      lastMoveTime = System.currentTimeMillis();
    }

    // Fewer enemies fire more often: type two with three enemies on screen waits 60 + 150 = 210
    // ms.
    nextShot = type * 30 + GameCanvas.enemies.size() * 50;

    if (System.currentTimeMillis() - lastShotTime > nextShot) {
      nextShot = GameCanvas.level * 3;
      int rand = MainMidlet.randomByte(100);
      // At level 5 the threshold is 15, giving a 15/101 chance, and no shot is added once 20 are
      // on screen.
      if (rand < nextShot && GameCanvas.shots.size() < 20) {
        GameCanvas.shots.addElement(new Shot(shotKind, this));
      }
      lastShotTime = System.currentTimeMillis();
    }

  }

  /**
   * Lowers health; only the first call that brings it to zero or below starts dying, because of
   * the dying and dead checks.
   */
  void damage(int d) {

    health -= d;
    if (health <= 0 && !dying && !dead) {
      // Zeroing the timer makes the next update advance the explosion frame at once.
      lastFrameTime = 0;
      frame = 0;
      dying = true;

      // divide enemy 2
      if (type == TYPE_TWO) {
        Enemy n1 = new Enemy(TYPE_ONE, routeB);
        n1.dirX = -1;
        n1.dir = -1;
        n1.box.top += MainMidlet.randomByte(20);

        Enemy n2 = new Enemy(TYPE_ONE, routeB);
        n2.dirX = -1;
        n2.dir = 1;
        n2.box.top -= MainMidlet.randomByte(20);

        // The dying parent is still in the list, so it counts toward the cap of 7, and the second
        // child may be dropped even when the first is added.
        if (GameCanvas.enemies.size() < 7) {
          GameCanvas.enemies.addElement(n1);
        }

        if (GameCanvas.enemies.size() < 7) {
          GameCanvas.enemies.addElement(n2);
        }
      }

      // Type three splits into two type-two enemies, one from each of routeA and routeC, heading
      // in opposite vertical directions.
      if (type == TYPE_THREE) {
        Enemy n1 = new Enemy(TYPE_TWO, routeA);
        n1.dirX = -1;
        n1.dir = 1;
        n1.box.top += MainMidlet.randomByte(20);

        Enemy n2 = new Enemy(TYPE_TWO, routeC);
        n2.dirX = -1;
        n2.dir = -1;
        n2.box.top -= MainMidlet.randomByte(20);

        if (GameCanvas.enemies.size() < 7) {
          GameCanvas.enemies.addElement(n1);
        }

        if (GameCanvas.enemies.size() < 7) {
          GameCanvas.enemies.addElement(n2);
        }
      }

    }
  }

  void dropBonus() {
    // Values 0 to 49 skip the drop, so at level 0 a bonus is attempted with chance 51/101, and a
    // higher level raises it.
    if (MainMidlet.randomByte(100 + GameCanvas.level) < 50) {
      return;
    }

    int bonusClass = -1;
    // Sets the upper bound of the table roll below: type one draws from cases 0 to 10, the others
    // from wider ranges that include more health and missile entries.
    switch (type) {
      case TYPE_ONE:
        bonusClass = 10;
        break;
      case TYPE_TWO:
        bonusClass = 18;
        break;
      case TYPE_THREE:
        bonusClass = 28;
        break;
    }

    // Reached for a type outside 1 to 3.
    if (bonusClass == -1) {
      return;
    }

    switch (MainMidlet.randomByte(bonusClass)) {
      case 0:
        bonusClass = PowerUp.TYPE_ENERGY;
        break;
      case 1:
        bonusClass = PowerUp.TYPE_FIRE_RATE;
        break;
      case 2:
        bonusClass = PowerUp.TYPE_FIRE_RATE;
        break;
      case 3:
        bonusClass = PowerUp.TYPE_FIRE_RATE;
        break;
      case 4:
        bonusClass = PowerUp.TYPE_SPEED;
        break;
      case 5:
        bonusClass = PowerUp.TYPE_SPEED;
        break;
      case 6:
        bonusClass = PowerUp.TYPE_SPEED;
        break;
      case 7:
        bonusClass = PowerUp.TYPE_WEAPON;
        break;
      case 8:
        bonusClass = PowerUp.TYPE_WEAPON;
        break;
      case 9:
        bonusClass = PowerUp.TYPE_POWER;
        break;
      case 10:
        bonusClass = PowerUp.TYPE_ENERGY;
        break;
      case 11:
        bonusClass = PowerUp.TYPE_MISSILE;
        break;
      case 12:
        bonusClass = PowerUp.TYPE_ENERGY;
        break;
      case 13:
        bonusClass = PowerUp.TYPE_FIRE_RATE;
        break;
      case 14:
        bonusClass = PowerUp.TYPE_HEALTH;
        break;
      case 15:
        bonusClass = PowerUp.TYPE_SPEED;
        break;
      case 16:
        bonusClass = PowerUp.TYPE_WEAPON;
        break;
      case 17:
        bonusClass = PowerUp.TYPE_WEAPON;
        break;
      case 18:
        bonusClass = PowerUp.TYPE_POWER;
        break;
      case 19:
        bonusClass = PowerUp.TYPE_HEALTH;
        break;
      case 20:
        bonusClass = PowerUp.TYPE_ENERGY;
        break;
      case 21:
        bonusClass = PowerUp.TYPE_ENERGY;
        break;
      case 22:
        bonusClass = PowerUp.TYPE_ENERGY;
        break;
      case 23:
        bonusClass = PowerUp.TYPE_MISSILE;
        break;
      case 24:
        bonusClass = PowerUp.TYPE_MISSILE;
        break;
      case 25:
        bonusClass = PowerUp.TYPE_HEALTH;
        break;
      case 27:
        bonusClass = PowerUp.TYPE_POWER;
        break;
      case 28:
        bonusClass = PowerUp.TYPE_POWER;
        break;
    }

    if (bonusClass == -1) {
      return;
    }

    PowerUp powerUp = new PowerUp(bonusClass, this.box.left, this.box.top);
    GameCanvas.bonuses.addElement(powerUp);
  }
}
