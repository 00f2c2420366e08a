/*
 * Starts a MIDlet under the MicroEmulator headless host before each JUnit test and plays it only
 * through the host's display access: simulated key presses and releases, command dispatch and the
 * current Displayable. The MIDlet's classes come from the emulator's class loader, so the tests
 * reach them by reflection. get, set, invoke and construct look up fields, methods and
 * constructors by name, walking up the class hierarchy. Because screens and the game loop change
 * on other threads, most actions are followed by waitFor, which polls for a visible state for up
 * to 15 s. Changes that must not race the game's frames go through serially, which runs them on
 * the host's event thread and rethrows any failure in the test thread.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts MainMidlet the way the host does (MicroEmulator, headless, memory record store)
 * and plays it through the host's display: keys, soft key commands and the current screen.
 * The MIDlet's classes come from MicroEmulator's class loader, so they are reached by reflection.
 */
public class MainMidletTest {

    /**
     * Values compared with the game canvas's int state field; the comparison is Integer.equals on
     * the boxed reflected value, so only the numbers matter.
     */
    static final int STATE_READY = 0, STATE_PLAYING = 1, STATE_OVER = 2, STATE_WON = 3, STATE_QUIT = 4;

    DisplayAccess display;
    MIDlet midlet;
    /**
     * Taken from the menu's class in start and used by cls and construct; until then it is null.
     */
    ClassLoader loader;

    @Before
    public void start() {
        // Launching returns before the menu is shown, which is why start waits for MenuCanvas
        // before touching the display.
        Headless.main(new String[] {"MainMidlet"});
        // Kept so quitEndsTheMidlet can detect when the host holds a different MIDlet instance.
        midlet = MIDletBridge.getMIDletAccess().midlet;
        display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        waitFor("the menu", () -> screen().equals("MenuCanvas"));
        // Read only after the wait, because getCurrent is null until the first screen appears.
        loader = display.getCurrent().getClass().getClassLoader();
    }

    @After
    public void stop() {
        Displayable current = display.getCurrent();
        // Only a game canvas gets its exiting field set; when the menu or a form is current,
        // nothing is changed.
        if (current != null && screen().equals("GameCanvas")) {
            set(current, "exiting", true);
        }
    }

    // job 1
    @Test
    public void startShowsTheMenuAndArrowsCycleTheFiveEntries() {
        // Passing a Class to get reads a static field, so these are MainMidlet's shared image
        // array and background.
        assertEquals(34, ((Object[]) get(cls("MainMidlet"), "images")).length);
        assertNotNull(get(cls("MainMidlet"), "background"));
        Displayable menu = display.getCurrent();
        // From entry 0, one step back wraps to 4 and one step forward from 4 wraps to 0, which
        // shows there are five entries, 0 to 4.
        key(Canvas.KEY_NUM4);
        waitFor("wrap to the last entry", () -> get(menu, "selected").equals(4));
        key(Canvas.KEY_NUM6);
        waitFor("wrap to the first entry", () -> get(menu, "selected").equals(0));
        key(Canvas.KEY_NUM6);
        waitFor("the next entry", () -> get(menu, "selected").equals(1));
    }

    // job 2
    @Test
    public void newGameOpensPausedOnTheLevelOneIntro() {
        Displayable game = newGame();
        assertEquals(2, get(game.getClass(), "lives"));
        assertEquals(100, get(game.getClass(), "energy"));
        assertEquals(3, get(game.getClass(), "ammo"));
        assertEquals(1, get(game.getClass(), "level"));
        assertEquals(true, get(game, "paused"));
        // The intro is checked through the title and subtitle fields that the last paint wrote,
        // not through the pixels.
        waitFor("the intro", () -> shows(game, "Level  1", "za\u010dn\u011bte kl\u00e1vesou 0"));
        key(Canvas.KEY_NUM0);
        // Key 0 ends the intro and moves state to STATE_READY, while the game stays paused until
        // the soft key.
        waitFor("the intro to end", () -> get(game, "state").equals(STATE_READY));
        softKey("Pokra\u010dovat");
        waitFor("the game to run", () -> get(game, "paused").equals(false));
        softKey("Pauza");
        waitFor("the pause", () -> "Pauza".equals(get(game, "title")));
    }

    // job 3
    @Test
    public void playerMovesShootsFiresMissilesAndKillsEnemies() {
        Class<?> game = play().getClass();
        Object player = get(game, "player");
        int top = (Integer) get(player, "top");
        // Pressed and released separately so the player keeps moving until top drops below its
        // starting value.
        display.keyPressed(Canvas.KEY_NUM2);
        waitFor("the player to move up", () -> (Integer) get(player, "top") < top);
        display.keyReleased(Canvas.KEY_NUM2);
        Object enemy = ((Vector<?>) get(game, "enemies")).firstElement();
        // Damage 8 is applied on the event thread so the enemy vector is not changed in the middle
        // of a frame.
        serially(() -> invoke(enemy, "damage", 8));
        // The enemy leaves the vector only after its explosion, and one kill raises the score from
        // 0 to 1.
        waitFor("the explosion to end", () -> !((Vector<?>) get(game, "enemies")).contains(enemy));
        assertEquals(1, get(game, "score"));
        key(Canvas.KEY_NUM5);
        waitFor("a shot", () -> playerShots(game, 16) > 0);
        key(Canvas.KEY_NUM4);
        // One press of key 4 adds three player shots of kind 64 and lowers ammo from 3 to 2, while
        // key 5 fires kind 16.
        waitFor("three missiles", () -> playerShots(game, 64) == 3);
        assertEquals(2, get(game, "ammo"));
    }

    // job 4
    @Test
    public void damageCostsALifeAndTheLastOneEndsTheGame() {
        Displayable game = play();
        Class<?> cls = game.getClass();
        set(cls, "shotKind", 32);
        serially(() -> invoke(game, "damage", 100));
        waitFor("the lost life", () -> "Ztr\u00e1ta \u017eivota!".equals(get(game, "title")));
        // Lives go from 2 to 1 and energy is back to 100 after the hit.
        assertEquals(1, get(cls, "lives"));
        assertEquals(100, get(cls, "energy"));
        key(Canvas.KEY_NUM2);
        waitFor("the respawn", () -> get(cls, "respawning").equals(false));
        assertEquals("the weapon steps down", 16, get(cls, "shotKind"));
        set(cls, "lives", 0);
        set(cls, "score", 4);
        serially(() -> invoke(game, "damage", 100));
        waitFor("the game over after 2.5 s", () -> get(game, "state").equals(STATE_OVER));
        waitFor("the game over title", () -> shows(game, "Konec hry", "sk\u00f3re 4"));
    }

    // job 5, and the won state that paints
    @Test
    public void clearedLevelStartsTheNextAndLevel25Wins() {
        Displayable game = play();
        Class<?> cls = game.getClass();
        // Emptying the enemy vector on the event thread counts as a cleared level, so level 2
        // starts, playing, with six enemies.
        serially(() -> ((Vector<?>) get(cls, "enemies")).removeAllElements());
        waitFor("level 2", () -> get(cls, "level").equals(2));
        assertEquals(STATE_PLAYING, get(game, "state"));
        assertEquals(6, ((Vector<?>) get(cls, "enemies")).size());
        set(cls, "level", 25);
        set(cls, "score", 9);
        key(Canvas.KEY_NUM0);
        waitFor("the level to start", () -> get(game, "state").equals(STATE_READY));
        serially(() -> ((Vector<?>) get(cls, "enemies")).removeAllElements());
        waitFor("the win", () -> shows(game, "Gratulujeme!", "sk\u00f3re 9"));
        assertEquals(STATE_WON, get(game, "state"));
        key(Canvas.KEY_NUM0);
        waitFor("the score form", () -> screen().equals("HighScoreForm"));
        // After a win, the score form opens on a text field for the name.
        assertTrue(((Form) display.getCurrent()).get(0) instanceof TextField);
    }

    // job 6
    @Test
    public void menuKeyAsksToQuitAndZeroGoesToTheMenu() {
        Displayable game = play();
        softKey("Menu");
        waitFor("the question", () -> "Ukon\u010dit hru?".equals(get(game, "title")));
        key(Canvas.KEY_NUM2);
        waitFor("back in the game", () -> get(game, "state").equals(STATE_READY));
        set(game, "state", STATE_OVER);
        key(Canvas.KEY_POUND);
        waitFor("the question on the game over", () -> shows(game, "Ukon\u010dit hru?", "stiskni 0 pro ukon\u010den\u00ed"));
        key(Canvas.KEY_NUM2);
        // Declining with key 2 returns to the game over screen with its title and subtitle painted
        // again.
        waitFor("back to the game over", () -> get(game, "state").equals(STATE_OVER) && shows(game, "Konec hry", "sk\u00f3re 0"));
        key(Canvas.KEY_POUND);
        waitFor("the question again", () -> get(game, "state").equals(STATE_QUIT));
        key(Canvas.KEY_NUM0);
        waitFor("the menu", () -> screen().equals("MenuCanvas"));
    }

    // job 7
    @Test
    public void scoreAtGameOverIsEnteredStoredAndItsNameKept() {
        enterScore("ABC", 7, 3);
        // Each line has rank, name, a four-digit score and a two-digit level: score 7 and level 3
        // give 0007 and L03; empty slots show ??? with zeros.
        assertEquals("1.ABC:0007-L03\n", line(0));
        assertEquals("2.???:0000-L00\n", line(1));
        softKey("Zp\u011bt");
        waitFor("the menu", () -> screen().equals("MenuCanvas"));
        gameOver(2, 1);
        // A second game over fills the name field with the name entered last time.
        assertEquals("the last name", "ABC", ((TextField) ((Form) display.getCurrent()).get(0)).getString());
    }

    // job 8
    @Test
    public void scoreTableShowsFiveLinesAndGoesBack() {
        select(1);
        softKey("Ok");
        waitFor("the table", () -> screen().equals("HighScoreForm"));
        Form table = (Form) display.getCurrent();
        // An empty table still has five lines, one per rank.
        assertEquals(5, table.size());
        for (int i = 0; i < 5; i++) {
            assertEquals((i + 1) + ".???:0000-L00\n", line(i));
        }
        softKey("Zp\u011bt");
        waitFor("the menu", () -> screen().equals("MenuCanvas"));
    }

    // job 9
    @Test
    public void instructionsShowTheTextAndTheSevenBonuses() {
        Form help = openHelp(2, "Pokyny");
        Object[] images = (Object[]) get(cls("MainMidlet"), "images");
        int bonuses = 0;
        for (int i = 0; i < help.size(); i++) {
            if (help.get(i) instanceof ImageItem) {
                // Each image item must be the shared image at the next index in this order, so
                // seven images in any other order fail.
                assertEquals(images[new int[] {27, 29, 28, 30, 33, 32, 31}[bonuses++]],
                    ((ImageItem) help.get(i)).getImage());
            }
        }
        assertEquals(7, bonuses);
        assertTrue(((StringItem) help.get(0)).getText().startsWith("Pro pohyb"));
        softKey("Zp\u011bt");
        waitFor("the menu", () -> screen().equals("MenuCanvas"));
    }

    // job 10
    @Test
    public void aboutShowsTheLogoAndTheCredits() {
        Form about = openHelp(3, "O h\u0159e");
        assertNotNull(((ImageItem) about.get(0)).getImage());
        assertTrue(((StringItem) about.get(1)).getText().startsWith("(C) 2003-2005"));
        softKey("Zp\u011bt");
        waitFor("the menu", () -> screen().equals("MenuCanvas"));
    }

    // job 11
    @Test
    public void quitEndsTheMidlet() {
        select(4);
        key(Canvas.KEY_NUM5);
        // The check passes once the host no longer holds the instance saved in start.
        waitFor("the host to take the MIDlet back", () -> MIDletBridge.getMIDletAccess().midlet != midlet);
    }

    @Test
    public void highScoresStayTheTopFiveInOrder() {
        select(1);
        key(Canvas.KEY_NUM5);
        waitFor("the table", () -> screen().equals("HighScoreForm"));
        Object store = get(display.getCurrent(), "store");
        String[] names = {"AAA", "BBB", "CCC", "DDD", "EEE", "MID", "LOW"};
        int[] scores = {50, 40, 30, 20, 10, 35, 5};
        for (int i = 0; i < names.length; i++) {
            // Seven scores go into a table of five, so the two lowest, EEE with 10 and LOW with 5,
            // must drop out.
            invoke(store, "addScore", names[i], scores[i], 1);
        }
        // Saved and then read back by reopening the table, so the expected order comes from the
        // stored records and not from the form shown now.
        invoke(store, "saveScores");
        softKey("Zp\u011bt");
        waitFor("the menu", () -> screen().equals("MenuCanvas"));
        select(1);
        key(Canvas.KEY_NUM5);
        waitFor("the table", () -> screen().equals("HighScoreForm"));
        // MID with 35 falls between BBB with 40 and CCC with 30, which moves CCC and DDD down one
        // rank.
        String[] expected = {"1.AAA:0050-L01\n", "2.BBB:0040-L01\n", "3.MID:0035-L01\n", "4.CCC:0030-L01\n",
            "5.DDD:0020-L01\n"};
        for (int i = 0; i < 5; i++) {
            assertEquals(expected[i], line(i));
        }
    }

    @Test
    public void enemiesOfKindTwoAndThreeSplitIntoTwoOfTheNextSmallerKind() {
        Class<?> game = newGame().getClass();
        @SuppressWarnings("unchecked")
        Vector<Object> enemies = (Vector<Object>) get(game, "enemies");
        serially(() -> {
            for (int kind = 1; kind <= 3; kind++) {
                enemies.removeAllElements();
                // Each pass builds an enemy of kind 1, 2 or 3 at 60,60 in an emptied vector, so
                // the vector's size after the hit counts only new enemies.
                Object enemy = construct("Enemy", kind, new int[] {60, 60});
                enemies.addElement(enemy);
                invoke(enemy, "damage", 8);
                assertEquals(true, get(enemy, "dying"));
                // Kind 1 only dies, so size stays 1; kinds 2 and 3 add two enemies, giving size 3.
                assertEquals(kind == 1 ? 1 : 3, enemies.size());
                // Index 0 is the dying original, so the loop starts at 1 and checks that each new
                // enemy has the kind one lower.
                for (int i = 1; i < enemies.size(); i++) {
                    assertEquals(kind - 1, get(enemies.get(i), "type"));
                }
            }
        });
    }

    @Test
    public void eachPowerUpAppliesItsEffect() {
        Class<?> game = newGame().getClass();
        set(game, "energy", 50);
        serially(() -> {
            pickUp(game, 0x100);
            assertEquals("heart", 3, get(game, "lives"));
            assertEquals(49, get(game, "energy"));
            pickUp(game, 0x200);
            assertEquals("energy", 63, get(game, "energy"));
            pickUp(game, 0x300);
            assertEquals("speed", 3, get(game, "speed"));
            pickUp(game, 0x400);
            assertEquals("fire rate", 450, get(game, "fireDelay"));
            pickUp(game, 0x500);
            assertEquals("weapon", 32, get(game, "shotKind"));
            pickUp(game, 0x600);
            assertEquals("missile", 4, get(game, "ammo"));
            pickUp(game, 0x700);
            assertEquals("auto-fire", 1, get(game, "powerLevel"));
            assertEquals(true, get(game, "fireRequested"));
        });
        // Each of the seven pickups adds one point, and every collected bonus leaves the vector.
        assertEquals(7, get(game, "score"));
        assertEquals(0, ((Vector<?>) get(game, "bonuses")).size());
    }

    // --- driving the game

    Displayable newGame() {
        key(Canvas.KEY_NUM5);
        waitFor("the game", () -> screen().equals("GameCanvas"));
        return display.getCurrent();
    }

    /** A new game past the intro and the pause, with the enemies held still so that chance hurts nobody. */
    Displayable play() {
        Displayable game = newGame();
        // lastShotTime set to Long.MAX_VALUE holds back the enemies' fire, so no random hit
        // changes lives or energy.
        for (Object enemy : (Vector<?>) get(game.getClass(), "enemies")) {
            set(enemy, "lastShotTime", Long.MAX_VALUE);
        }
        // Key 0 ends the intro and the star key ends the pause, the same steps as the soft keys in
        // job 2.
        key(Canvas.KEY_NUM0);
        key(Canvas.KEY_STAR);
        waitFor("the game to run", () -> get(game, "paused").equals(false));
        return game;
    }

    /**
     * Score and level are static, so they are set on the class before the state of the canvas is
     * forced to game over.
     */
    void gameOver(int score, int level) {
        Displayable game = newGame();
        set(game.getClass(), "score", score);
        set(game.getClass(), "level", level);
        set(game, "state", STATE_OVER);
        key(Canvas.KEY_NUM0);
        waitFor("the score form", () -> screen().equals("HighScoreForm"));
    }

    void enterScore(String name, int score, int level) {
        gameOver(score, level);
        ((TextField) ((Form) display.getCurrent()).get(0)).setString(name);
        softKey("Ok");
        // The name form and the table are the same form class, so the table is recognised by its
        // five lines.
        waitFor("the table", () -> screen().equals("HighScoreForm") && ((Form) display.getCurrent()).size() == 5);
    }

    /** Whether the last paint drew this title and subtitle. */
    static boolean shows(Displayable game, String title, String subtitle) {
        return title.equals(get(game, "title")) && subtitle.equals(get(game, "subtitle"));
    }

    String line(int i) {
        return ((StringItem) ((Form) display.getCurrent()).get(i)).getText();
    }

    Form openHelp(int entry, String title) {
        select(entry);
        softKey("Ok");
        waitFor(title, () -> screen().equals("HelpForm"));
        assertEquals(title, display.getCurrent().getTitle());
        return (Form) display.getCurrent();
    }

    @SuppressWarnings("unchecked")
    void pickUp(Class<?> game, int type) {
        Object player = get(game, "player");
        // The power-up is placed at the player's top so that one update call is enough to collect
        // it, as the assertion checks.
        Object bonus = construct("PowerUp", type, 0, get(player, "top"));
        ((Vector<Object>) get(game, "bonuses")).addElement(bonus);
        invoke(bonus, "update");
        assertEquals(true, get(bonus, "collected"));
    }

    int playerShots(Class<?> game, int kind) {
        int n = 0;
        // Iterates over a copy, because the game thread can add or remove shots while the count is
        // taken.
        for (Object shot : ((Vector<?>) get(game, "shots")).toArray()) {
            if (get(shot, "fromPlayer").equals(true) && get(shot, "kind").equals(kind)) {
                n++;
            }
        }
        return n;
    }

    void select(int entry) {
        Displayable menu = display.getCurrent();
        // One step at a time, each waited for, so no key press is lost; if selected stops
        // changing, waitFor ends the test.
        while (!get(menu, "selected").equals(entry)) {
            Object before = get(menu, "selected");
            key(Canvas.KEY_NUM6);
            waitFor("the next entry", () -> !get(menu, "selected").equals(before));
        }
    }

    /** Runs in the host's event thread, between the game's frames. */
    void serially(Runnable action) {
        AtomicReference<Throwable> failure = new AtomicReference<>();
        AtomicBoolean done = new AtomicBoolean();
        // done is set after the catch, so the wait also ends when the action throws.
        display.getDisplay().callSerially(() -> {
            try {
                action.run();
            } catch (Throwable t) {
                failure.set(t);
            }
            done.set(true);
        });
        waitFor("the event thread", done::get);
        if (failure.get() != null) {
            // Failures raised on the event thread are wrapped and rethrown here so JUnit reports
            // them in the test.
            throw new AssertionError(failure.get());
        }
    }

    void key(int code) {
        display.keyPressed(code);
        display.keyReleased(code);
    }

    void softKey(String label) {
        Displayable current = display.getCurrent();
        // The command list is read by reflection and the command is dispatched straight to the
        // display, without a soft key press.
        for (Object c : (Vector<?>) invoke(current, "getCommands")) {
            if (((Command) c).getLabel().equals(label)) {
                display.commandAction((Command) c, current);
                return;
            }
        }
        // Reached only when no command on the current screen has this label.
        fail("no soft key " + label + " on " + screen());
    }

    String screen() {
        Displayable current = display.getCurrent();
        // An empty name when nothing is shown keeps the screen checks in waitFor from throwing.
        return current == null ? "" : current.getClass().getName();
    }

    static void waitFor(String what, BooleanSupplier condition) {
        // The condition is polled every 10 ms for up to 15000 ms, then the test fails with the
        // given description.
        long deadline = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    // --- reflection into the MIDlet's classes

    Class<?> cls(String name) {
        try {
            return loader.loadClass(name);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    static Field field(Object target, String name) {
        // A Class target means a static lookup on that class; otherwise the search starts at the
        // object's class, and each level is tried until one declares the name.
        for (Class<?> c = target instanceof Class ? (Class<?>) target : target.getClass(); c != null;
            c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
            }
        }
        throw new AssertionError("no field " + name);
    }

    static Object get(Object target, String name) {
        try {
            // For a static field the target is ignored, so passing the Class object works.
            return field(target, name).get(target);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    static void set(Object target, String name, Object value) {
        try {
            field(target, name).set(target, value);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    static Object invoke(Object target, String name, Object... args) {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                // Methods are matched by name and parameter count only, and the first match wins;
                // int arguments arrive boxed and are unboxed by Method.invoke.
                if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                    try {
                        m.setAccessible(true);
                        return m.invoke(target, args);
                    } catch (ReflectiveOperationException e) {
                        throw new RuntimeException(e);
                    }
                }
            }
        }
        throw new AssertionError("no method " + name);
    }

    Object construct(String name, Object... args) {
        for (Constructor<?> c : cls(name).getDeclaredConstructors()) {
            // The first declared constructor with the right number of parameters is used, whatever
            // its parameter types.
            if (c.getParameterCount() == args.length) {
                try {
                    c.setAccessible(true);
                    return c.newInstance(args);
                } catch (ReflectiveOperationException e) {
                    throw new RuntimeException(e);
                }
            }
        }
        throw new AssertionError("no constructor of " + name);
    }
}
