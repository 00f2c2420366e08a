/*
 * A bonus item drifts left across the screen and, when it touches the player, applies one effect
 * to the game's shared static state. The constructor keeps only bits 8 to 11 of the id as the type
 * and picks a sprite and a per-pixel delay from it. update must be called repeatedly to move the
 * item and detect pickup or exit, and draw skips it once collected.
 */
import javax.microedition.lcdui.Graphics;

class PowerUp
{
	public static final int TYPE_HEALTH = 0x100;
	public static final int TYPE_ENERGY = 0x200;
	public static final int TYPE_SPEED = 0x300;
	public static final int TYPE_FIRE_RATE = 0x400;
	public static final int TYPE_WEAPON = 0x500;
	public static final int TYPE_MISSILE = 0x600;
	public static final int TYPE_POWER = 0x700;

	int     type;            // nejedna se o presne typy power-upu, ale o vlastnosti, ktere prilba/vesta poskytuje
	int     imageIndex;      // index do pole obrazku
	int     moveDelay;       // jake je mit zpozdeni, aby se pohybovaly spravnou rychlosti
	Rect    box;             // pozice a rozmery v pixelech
	boolean collected;       // zda byl sebran nebo odletel z obrazovky

	private long lastTime = 0;

	public PowerUp(int typeId, int x, int y)
	{
		// The low byte is dropped, so 0x105 becomes TYPE_HEALTH. TYPE_ENERGY and unknown types
		// have no case below and take the default sprite and delay.
		type = typeId & 0xf00;

		collected = false;
		box = new Rect();
		box.left = x;
		box.top = y;

		switch (type)
		{
		// zivot
		case TYPE_HEALTH:
			imageIndex = 29;
			moveDelay = 20;
			break;

		// speed up
		case TYPE_SPEED:
			imageIndex = 32;
			moveDelay = 40;
			break;

		// rychlejsi snizovani delay
		case TYPE_FIRE_RATE:
			imageIndex = 33;
			moveDelay = 40;
			break;

		// silnejsi zbran
		case TYPE_WEAPON:
			imageIndex = 31;
			moveDelay = 40;
			break;

		case TYPE_MISSILE:
			imageIndex = 30;
			moveDelay = 30;
			break;

		// vyssi power level
		case TYPE_POWER:
			imageIndex = 28;
			moveDelay = 30;
			break;


		default:
			imageIndex = 27; // ammo
			moveDelay = 30;
			break;
		}

		box.width = MainMidlet.images[imageIndex].getWidth();
		box.height = MainMidlet.images[imageIndex].getHeight();
	}

	void draw(Graphics g)
	{
		if (collected)
			return;

		g.drawImage (MainMidlet.images[imageIndex], box.left, box.top, GameCanvas.ANCHOR_TOP_LEFT);
	}

	void update()
	{
		// Moves one pixel per elapsed moveDelay at most, and lastTime starting at 0 makes the
		// first call move at once. With moveDelay 20 the item moves at most 50 pixels a second.
		if (System.currentTimeMillis()-lastTime > moveDelay)
		{
			if (collected)
				return;

			if (box.left < 0)
			{
				collected = true;
				GameCanvas.bonuses.removeElement(this);
				return;
			}

			// The cheap x test runs before the full overlap check; a pickup removes the item from
			// bonuses and scores one point.
			if (box.left < GameCanvas.player.width && box.intersects(GameCanvas.player))
			{
				GameCanvas.score ++;
				collected = true;
				GameCanvas.bonuses.removeElement(this);

				switch(type)
				{
				case TYPE_HEALTH:
					GameCanvas.instance.addEnergy(100-GameCanvas.level);
					break;

				case TYPE_ENERGY:
					GameCanvas.instance.addEnergy(15-GameCanvas.world);
					break;

				case TYPE_SPEED:
					GameCanvas.speed = Math.min(4, GameCanvas.speed+1);
					break;

				case TYPE_POWER:
					GameCanvas.powerLevel = Math.min(GameCanvas.powerLevel+1, 9);
					
					GameCanvas.fireRequested = true;
					GameCanvas.lastPowerTick = System.currentTimeMillis();
					break;

				case TYPE_FIRE_RATE:
					// Each pickup cuts 50 ms down to a floor of 50: 120 becomes 70, then 50.
					GameCanvas.fireDelay = Math.max(50, GameCanvas.fireDelay-50);
					break;

				case TYPE_WEAPON:
					// postupne vylepseni strely
					switch (GameCanvas.shotKind)
					{
					case Shot.KIND_SMALL:
						GameCanvas.shotKind = Shot.KIND_MEDIUM;
						break;

					case Shot.KIND_MEDIUM:
						GameCanvas.shotKind = Shot.KIND_LARGE;
						GameCanvas.ammo = Math.min(GameCanvas.ammo+1, 9);
						break;

					case Shot.KIND_LARGE:
						GameCanvas.shotKind = Shot.KIND_BONUS;
						GameCanvas.ammo = Math.min(GameCanvas.ammo+1, 9);
						break;

					case Shot.KIND_BONUS:
						GameCanvas.ammo = Math.min(GameCanvas.ammo+3, 9);
						break;
					}
					
					break;

				case TYPE_MISSILE:
					GameCanvas.ammo = Math.min(GameCanvas.ammo+1, 9);
					break;

				default:
					break;
				}

				return;
			}


			box.left --;
			lastTime = System.currentTimeMillis();
		}
	}
}
