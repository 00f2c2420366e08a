/*
 * Entry point of the MIDP application. The constructor records the running instance in the static
 * app field, which every screen-switching method then passes to Display.getDisplay. It also loads
 * the background image and the image bundle into static fields shared by the rest of the game.
 * Besides the screen switches, it holds the user-facing strings, sign-aware random helpers and
 * small drawing helpers for digit strips, centred images and shadowed text.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class MainMidlet extends MIDlet {

	/**
	 * Set in the constructor and required by all show and quit methods.
	 */
	static MainMidlet app;

	public static Image background;

	public static Image[] images;

	private static final Random random = new Random();

	static final String pauseLabel = "Pauza";
	static final String resumeLabel = "Pokra\u010dovat";
	static final String menuLabel = "Menu";

	static final String pauseTitle = "Pauza";

	static final String lostLifeText = "stla\u010dte lev\u00fd fun. kl.";
	static final String lostLifeMessage = "Ztr\u00e1ta \u017eivota!";
	static final String okLabel = "Ok";

	static final String backLabel = "Zp\u011bt";
	static final String scoreLabel = "Sk\u00f3re";
	static final String nameLabel = "Va\u0161e jm\u00e9no";

	static final String quitQuestion = "Ukon\u010dit hru?";
	static final String quitHint = "stiskni 0 pro ukon\u010den\u00ed";

	static final String instructionsLabel = "Pokyny";
	static final String instructionsText = "Pro pohyb pou\u017eijte \u0161ipky, pop\u0159. kl\u00e1vesy 2 a 8. " +
		"Kl\u00e1vesa 4 vyst\u0159el\u00ed raketu, kl\u00e1vesa vpravo (p\u0159\u00edp. kl\u00e1vesa 6) aktivuje \u0161t\u00edt. " +
		"Lev\u00e9 funk\u010dn\u00ed tla\u010d\u00edtko pozastav\u00ed hru. Prav\u00e9 funk\u010dn\u00ed tla\u010d\u00edtko ukon\u010d\u00ed hru. ";

	static final String bonusEnergyText = "Tenhle bonus p\u0159id\u00e1 energii.\n\n";
	static final String bonusHeartText = "Bonus srd\u00ed\u010dka dopln\u00ed plus jeden \u017eivot.\n\n";
	static final String bonusInfinityText = "Symbol nekone\u010dna zaktivuje automatickou st\u0159elbu na p\u0159ibli\u017en\u011b 10 sekund.\n\n";
	static final String bonusShieldText = "Tenhle bonus p\u0159id\u00e1 \u0161t\u00edt.\n\n";
	static final String bonusRapidText = "Velk\u00fd modr\u00fd \u010dtverec zv\u00fd\u0161\u00ed kadenci.\n\n";
	static final String bonusWeaponText = "Mal\u00fd modr\u00fd \u010dtverec vylep\u0161\u00ed zbra\u0148, nebo p\u0159id\u00e1 raketu.\n\n";
	static final String bonusSpeedText = "Velk\u00fd sv\u011btl\u00fd \u010dtverec zrychl\u00ed pohyb rakety.\n\n";

	static final String scoreHelpText = "Za ka\u017ed\u00e9ho zni\u010den\u00e9ho nep\u0159\u00edtele nebo za ka\u017ed\u00fd z\u00edskan\u00fd bonus sa p\u0159ipo\u010d\u00edt\u00e1 jeden bod ke sk\u00f3re. P\u0159ejeme hodn\u011b \u0161t\u011bst\u00ed p\u0159i zachra\u0148ov\u00e1n\u00ed planety Zem\u011b ! :-)";

	static final String aboutLabel = "O h\u0159e";
	static final String aboutCredits = "(C) 2003-2005 Sample Games - www.samplegames.example";

	static final String levelPrefix = "Level ";
	static final String startHint = "za\u010dn\u011bte kl\u00e1vesou 0";
	static final String gameOverLabel = "Konec hry";
	static final String congratsLabel = "Gratulujeme!";
	static final String scoreWord = "sk\u00f3re";

	static final int VALUE_0 = 0;
	static final int VALUE_1 = 1;
	static final int VALUE_2 = 2;
	static final int VALUE_3 = 3;
	static final int VALUE_4 = 4;
	static final int VALUE_5 = 5;
	static final int VALUE_6 = 6;
	static final int VALUE_7 = 7;
	static final int VALUE_8 = 8;
	static final int VALUE_9 = 9;
	static final int VALUE_10 = 10;
	static final int VALUE_11 = 11;
	static final int VALUE_12 = 12;
	static final int VALUE_13 = 13;
	static final int VALUE_14 = 14;
	static final int VALUE_15 = 15;
	static final int VALUE_16 = 16;
	static final int VALUE_17 = 17;
	static final int VALUE_18 = 18;
	static final int VALUE_19 = 19;
	static final int VALUE_20 = 20;
	static final int VALUE_21 = 21;
	static final int VALUE_22 = 22;
	static final int VALUE_23 = 23;
	static final int VALUE_24 = 24;
	static final int VALUE_25 = 25;
	static final int VALUE_26 = 26;
	static final int VALUE_27 = 27;
	static final int VALUE_28 = 28;
	static final int VALUE_29 = 29;
	static final int VALUE_30 = 30;
	static final int VALUE_31 = 31;
	static final int VALUE_32 = 32;
	static final int VALUE_33 = 33;
	static final int VALUE_5_ALT = 5;
	static final String aLabel = "A";
	static final int VALUE_500 = 500;
	static final int VALUE_50 = 50;
	static final int VALUE_50_ALT = 50;
	static final int VALUE_4_ALT = 4;
	static final int VALUE_2_ALT = 2;
	static final int VALUE_1_ALT = 1;
	static final int VALUE_20_ALT = 20;
	static final int VALUE_128 = 128;
	static final int VALUE_128_ALT = 128;

	public MainMidlet() {
		super();

		// Must be set before any screen switch, since every show method passes app to
		// Display.getDisplay.
		app = this;

		try {
			background = Image.createImage("/b.png");
		} catch (Exception ex) {
			// A missing background leaves the field null, so code that draws it has to allow for
			// null.
			background = null;
		}

		// Reads the bundle from the resource /g.bin.
		images = loadImages("g");
	}

	static void showMenu() {
		MenuCanvas menu = new MenuCanvas();
		Display.getDisplay(app).setCurrent(menu);
	}

	static void showHighScores(int score, int level) {
		HighScoreForm highScoreForm = new HighScoreForm(score, level);
		Display.getDisplay(app).setCurrent(highScoreForm);
	}

	static void showInstructions() {
		HelpForm instructionsForm = new HelpForm(instructionsLabel, null);
		Display.getDisplay(app).setCurrent(instructionsForm);
	}

	static void showAbout() {
		HelpForm aboutForm = new HelpForm(aboutLabel, aboutCredits);
		Display.getDisplay(app).setCurrent(aboutForm);
	}

	public static void newGame() {
		GameCanvas gameCanvas = new GameCanvas();
		// The canvas is reset before it becomes current, so its first frame already shows the new
		// game's state.
		gameCanvas.resetGame();
		Display.getDisplay(app).setCurrent(gameCanvas);
	}

	protected void startApp() {
		// MIDP also calls startApp when resuming after a pause, so each resume returns to the
		// menu.
		showMenu();
	}

	public void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
	}

	public static void quitApp() {
		// destroyApp is empty here; notifyDestroyed is the call that tells the platform the MIDlet
		// has ended.
		app.destroyApp(true);
		app.notifyDestroyed();
	}

	/**
	 * Java's % keeps the sign of the dividend, so the result lies anywhere from -n to n; for n =
	 * 250 it is -250 to 250.
	 */
	static final int randomUpTo(int n) {
		return random.nextInt() % (n + 1);
	}

	/**
	 * The absolute value of the remainder gives 0 to n-1.
	 */
	static final int randomBelow(int n) {
		return(Math.abs( random.nextInt() % n ));
	}

	/**
	 * Gives 0 to n, but the cast to byte keeps the value intact only for n up to 127.
	 */
	static final byte randomByte(int n) {
		return (byte) Math.abs(randomUpTo(n));
	}

	// Format: image count (byte), one size per image (short), then the image data.
	static Image[] loadImagesStream(InputStream stream) {
		DataInputStream inputStream = new DataInputStream(stream);

		// If the count cannot be read, it stays 0 and an empty array is returned; the count is
		// signed, so a bundle holds at most 127 images.
		byte numImages = 0;
		try {
			numImages = inputStream.readByte();
		} catch (IOException ex) {
		}
		Image[] images = new Image[numImages];

		// All sizes come before any image data, and each is a signed short, limiting an image to
		// 32767 bytes.
		short[] sizes = new short[numImages];
		for (int a = 0; a < numImages; a++) {
			try {
				sizes[a] = inputStream.readShort();
			} catch (IOException ex) {
			}
		}

		// Images are stored back to back in the same order as their sizes, so each one is decoded
		// from exactly sizes[a] bytes.
		for (int a = 0; a < numImages; a++) {
			byte[] bytes = new byte[sizes[a]];
			try {
				inputStream.readFully(bytes);
			} catch (IOException ex) {
			}
			images[a] = Image.createImage(bytes, 0, sizes[a]);
			bytes = null;
		}

		stream = null;
		inputStream = null;

		return images;
	}

	static Image[] loadImages(String prefix) {
		// The leading slash makes the path absolute, so the resource is looked up from the root of
		// the application package.
		return loadImagesStream(prefix.getClass().getResourceAsStream(
			"/" + prefix + ".bin"));
	}

	/**
	 * Draws a number as zero-padded digits cut from an image strip that holds glyphs 0 to 9 side
	 * by side; the powers table allows at most 4 digits.
	 */
	static void drawDigits(int number, int numDigits, Graphics g, Image img, int x,
		int y) {
		int[] decimals = { 1, 10, 100, 1000 };
		int digitWidth = img.getWidth() / 10;
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipW = g.getClipWidth();
		int clipH = g.getClipHeight();
		for (int a = numDigits; a > 0; a--) {
			// Takes digits from the most significant down: 427 with 4 digits draws 0, 4, 2, 7.
			int dig = number / decimals[a - 1];
			number -= dig * decimals[a - 1];
			g.setClip(x, y, digitWidth, img.getHeight());
			// Shifting the strip left by the digit times the glyph width puts that glyph inside
			// the one-glyph clip.
			g.drawImage(img, x - dig * digitWidth, y, Graphics.LEFT | Graphics.TOP);
			x += digitWidth;
		}
		// Restores the caller's clip, which the per-digit clipping replaced.
		g.setClip(clipX, clipY, clipW, clipH);
	}

	static void drawCentered(Graphics g, Image image, int x, int y) {
		// Subtracting half the image size puts the image's centre at x, y.
		g.drawImage(image, x - image.getWidth() / 2, y - image.getHeight() / 2,
			Graphics.LEFT | Graphics.TOP);
	}

	static void drawShadowedString(String text, Graphics g, int x, int y) {
		g.setColor(84, 84, 84);
		// The grey copy is drawn first, one pixel down and right, so the white text painted after
		// it sits on top as a shadow.
		g.drawString(text, x + 1, y + 1, Graphics.LEFT | Graphics.TOP);
		g.setColor(255, 255, 255);
		g.drawString(text, x, y, Graphics.LEFT | Graphics.TOP);
	}

}
