import javax.microedition.lcdui.Graphics;

class PowerUp
{
	public static final int TYPE_HEALTH = 0x100;
	public static final int TYPE_AMMO = 0x200;
	public static final int TYPE_SHOTS = 0x300;
	public static final int TYPE_SLOW = 0x400;
	public static final int TYPE_WEAPON = 0x500;
	public static final int TYPE_POWER = 0x600;
	public static final int TYPE_SHIELD = 0x700;

	int     type;            // nejedna se o presne typy power-upu, ale o vlastnosti, ktere prilba/vesta poskytuje
	int     imageIndex;      // index do pole obrazku
	int     lifetime;        // jake je mit zpozdeni, aby se pohybovaly spravnou rychlosti
	Rect    box;             // pozice a rozmery v pixelech
	boolean collected;       // zda byl sebran nebo odletel z obrazovky

	private long lastTime = 0;

	public PowerUp(int inType_, int x, int y)
	{
		type = inType_ & 0xf00;

		collected = false;
		box = new Rect();
		box.left = x;
		box.top = y;

		switch (type)
		{
		// zivot
		case TYPE_HEALTH:
			imageIndex = 29;
			lifetime = 20;
			break;

		// speed up
		case TYPE_SHOTS:
			imageIndex = 32;
			lifetime = 40;
			break;

		// rychlejsi snizovani delay
		case TYPE_SLOW:
			imageIndex = 33;
			lifetime = 40;
			break;

		// silnejsi zbran
		case TYPE_WEAPON:
			imageIndex = 31;
			lifetime = 40;
			break;

		case TYPE_POWER:
			imageIndex = 30;
			lifetime = 30;
			break;

		// vyssi power level
		case TYPE_SHIELD:
			imageIndex = 28;
			lifetime = 30;
			break;


		default:
			imageIndex = 27; // ammo
			lifetime = 30;
			break;
		}

		box.width = MainMidlet.images[imageIndex].getWidth();
		box.height = MainMidlet.images[imageIndex].getHeight();
	}

	void draw(Graphics g)
	{
		if (collected)
			return;

		g.drawImage (MainMidlet.images[imageIndex], box.left, box.top, 20);
	}

	void update()
	{
		if (System.currentTimeMillis()-lastTime > lifetime)
		{
			if (collected)
				return;

			if (box.left < 0)
			{
				collected = true;
				GameCanvas.bonuses.removeElement(this);
				return;
			}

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

				case TYPE_AMMO:
					GameCanvas.instance.addEnergy(15-GameCanvas.world);
					break;

				case TYPE_SHOTS:
					GameCanvas.speed = Math.min(4, GameCanvas.speed+1);
					break;

				case TYPE_SHIELD:
					GameCanvas.powerLevel = Math.min(GameCanvas.powerLevel+1, 9);
					
					GameCanvas.fireRequested = true;
					GameCanvas.lastPowerTick = System.currentTimeMillis();
					break;

				case TYPE_SLOW:
					GameCanvas.fireDelay = Math.max(50, GameCanvas.fireDelay-50);
					break;

				case TYPE_WEAPON:
					// postupne vylepseni strely
					switch (GameCanvas.shotImage)
					{
					case 16:
						GameCanvas.shotImage = 32;
						break;

					case 32:
						GameCanvas.shotImage = 48;
						GameCanvas.ammo = Math.min(GameCanvas.ammo+1, 9);
						break;

					case 48:
						GameCanvas.shotImage = 64;
						GameCanvas.ammo = Math.min(GameCanvas.ammo+1, 9);
						break;

					case 64:
						GameCanvas.ammo = Math.min(GameCanvas.ammo+3, 9);
						break;
					}
					
					break;

				case TYPE_POWER:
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
