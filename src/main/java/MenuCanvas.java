/*
 * Shows the main menu as one option image at a time, chosen by selected (0 to 4), with optional
 * arrows on each side; left and right cycle through the options. Fire, 5, star or pound, and the
 * Ok command by way of star, start the selected action in MainMidlet: new game, high scores,
 * instructions, about or quit. paint draws image 0 midway above the current option.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MenuCanvas extends Canvas implements CommandListener {

    public static final int GAME_FIRE = 5;
    /* Promenne pro prepinani obrazovek. */
    public int selected = 0;
    /* Sipky pro vyber menu. */
    Image leftArrow, rightArrow;
    static Command okCommand = new Command("Ok", Command.OK, 1);

    /** Jednoducho konstruktor. */
    public MenuCanvas() {
        addCommand(okCommand);
        setCommandListener(this);
        // The arrows are optional; if either fails to load, paint draws neither.
        try {
            leftArrow = Image.createImage("/al.png");
        } catch (Throwable e) {
            leftArrow = null;
        }
        try {
            rightArrow = Image.createImage("/ar.png");
        } catch (Throwable e) {
            rightArrow = null;
        }
    }

    public void commandAction(Command c, Displayable d) {
        // The Ok command acts as star, which keyPressed treats like fire.
        if (c.getCommandType() == Command.OK) {
            this.keyPressed(Canvas.KEY_STAR);
        } else if (c.getCommandType() == Command.BACK) {
            this.keyPressed(Canvas.KEY_POUND);
        }
    }

    /**
     * Obsluha udalosti stisknuti klavesy.
     *
     * @param keyCode Kod klavesy, ktera byla stisknuta.
     */
    protected void keyPressed(int keyCode) {
        // 999 keeps star and pound out of getGameAction and matches no action, so they reach the
        // fire branch.
        int gameAction = 999;
        if (keyCode != Canvas.KEY_STAR && keyCode != Canvas.KEY_POUND) {
            gameAction = getGameAction(keyCode);
        }
        // Selection wraps: right from 4 goes to 0 and left from 0 goes to 4.
        if (gameAction == Canvas.RIGHT || keyCode == Canvas.KEY_NUM6) {
            if (selected < 4) {
                selected++;
            } else {
                selected = 0;
            }
            redraw();
        } else if (gameAction == Canvas.LEFT || keyCode == Canvas.KEY_NUM4) {
            if (selected > 0) {
                selected--;
            } else {
                selected = 4;
            }
            redraw();
        } else if (
            gameAction == Canvas.FIRE 
            || keyCode == Canvas.KEY_NUM5 
            || keyCode == Canvas.KEY_STAR 
            || keyCode == Canvas.KEY_POUND
        ) {
            // Each index runs the action whose image paint shows for the same index.
            switch (selected) {
                case 0:
                    MainMidlet.newGame();
                    break;
                case 1:
                    MainMidlet.showHighScores(0, 0);
                    break;
                case 2:
                    MainMidlet.showInstructions();
                    break;
                case 3:
                    MainMidlet.showAbout();
                    break;
                case 4:
                    MainMidlet.quitApp();
                    break;
            }
        }
    }

    /** Prekresli volbu menu, abych videl jaky obrazek se ma vykreslit... */
    void redraw() {
        repaint();
    }

    /**
     * Nakresli volbu v menu.
     *
     * @param g Objekt zajistujici vykreslovani grafiky na displej.
     */
    public void paint(Graphics g) {
        g.drawImage(MainMidlet.background, 0, 0, GameCanvas.ANCHOR_TOP_LEFT);
        Image selImage = null;
        switch (selected) {
            case 0:
                selImage = MainMidlet.images[1];
                break;
            case 1:
                selImage = MainMidlet.images[3];
                break;
            case 2:
                selImage = MainMidlet.images[4];
                break;
            case 3:
                selImage = MainMidlet.images[5];
                break;
            case 4:
                selImage = MainMidlet.images[6];
                break;
        }
        // The option is centred horizontally 5 pixels above the bottom: a 60 by 20 image goes at x
        // 34, y 103.
        int selX = (128 - selImage.getWidth()) / 2;
        int selY = 128 - selImage.getHeight() - 5;
        g.drawImage(selImage, selX, selY, GameCanvas.ANCHOR_TOP_LEFT);
        if (leftArrow != null && rightArrow != null) {
            // Arrows are centred vertically on the option and sit 5 pixels from its sides.
            int arrowY = (selImage.getHeight() - leftArrow.getHeight()) / 2;
            g.drawImage(leftArrow, selX - leftArrow.getWidth() - 5, 
                    selY + arrowY, GameCanvas.ANCHOR_TOP_LEFT);
            g.drawImage(rightArrow, selX + selImage.getWidth() + 5, 
                    selY + arrowY, GameCanvas.ANCHOR_TOP_LEFT);
        }
        // Image 0 is drawn through drawCentered at x 64, y selY / 2, halfway between the top and
        // the option.
        MainMidlet.drawCentered(g, MainMidlet.images[0], 64, selY/2);
    }

}
