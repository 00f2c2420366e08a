/*
 * Builds a read-only text screen whose single Back command returns to the main menu. Given text it
 * shows that text, optionally preceded by the /l.png image; given null it builds the instructions
 * from fixed Czech paragraphs and bonus icons taken from MainMidlet.images.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.StringItem;

/**
 * Formular zobrazujici napovedu, O aplikaci atd.
 */
class HelpForm extends Form implements CommandListener {

    public HelpForm(String title, String text) {
        super(title);
        addCommand(new Command("Zpět", Command.OK, 1));
        if (title == "O hře") {
            // A logo that fails to load is ignored, leaving just the text.
            try {
                Image img = Image.createImage("/l.png");
                ImageItem imgi = new ImageItem("", img, ImageItem.LAYOUT_CENTER, "");
                append(imgi);
            } catch (Throwable e) {
            }
        }
        if (text != null) {
            append(new StringItem("", text));
        } else {
            int layoutInfo = ImageItem.LAYOUT_CENTER;
            append(new StringItem(
                null,
                "Pro pohyb použijte šipky, popř. klávesy 2 a 8. Klávesa 4 vystřelí raketu, klávesa vpravo (příp. klávesa 6) aktivuje štít. Levé funkční tlačítko pozastaví hru. Pravé funkční tlačítko ukončí hru. "
            ));
            // Icons come from the same images as the HUD: 29 is the life icon and 28 the power
            // icon drawn by GameCanvas.
            append(new ImageItem(null, MainMidlet.images[27], layoutInfo, null));
            append(new StringItem(null, "Tenhle bonus přidá energii.\n\n"));
            append(new ImageItem(null, MainMidlet.images[29], layoutInfo, null));
            append(new StringItem(null, "Bonus srdíčka doplní plus jeden život.\n\n"));
            append(new ImageItem(null, MainMidlet.images[28], layoutInfo, null));
            append(new StringItem(null, "Symbol nekonečna zaktivuje automatickou střelbu na přibližně 10 sekund.\n\n"));
            append(new ImageItem(null, MainMidlet.images[30], layoutInfo, null));
            append(new StringItem(null, "Tenhle bonus přidá štít.\n\n"));
            append(new ImageItem(null, MainMidlet.images[33], layoutInfo, null));
            append(new StringItem(null, "Velký modrý čtverec zvýší kadenci.\n\n"));
            append(new ImageItem(null, MainMidlet.images[32], layoutInfo, null));
            append(new StringItem(null, "Velký světlý čtverec zrychlí pohyb rakety.\n\n"));
            append(new ImageItem(null, MainMidlet.images[31], layoutInfo, null));
            append(new StringItem(null,
                    "Malý modrý čtverec vylepší zbraň, nebo přidá raketu.\n\n"
            ));
            append(new StringItem(
                null,
                "Za každého zničeného nepřítele nebo za každý získaný bonus sa připočítá jeden bod ke skóre. Přejeme hodně štěstí při zachraňování planety Země ! :-)"
            ));
        }
        setCommandListener(this);
    }

    /**
     * Any command returns to the menu; Back is the only one added.
     */
    public void commandAction(Command command, Displayable displayable) {
        MainMidlet.showMenu();
    }
}
