/*
 * Drives RootOut inside MicroEmulator's headless phone and checks its menu, game, help and garden
 * rules. launch runs once per class and stores the MIDlet, its display access, the start canvas
 * and the game canvas in static fields. Every test and helper shares these fields, so each test
 * meets whatever screen the one before left, which is why most call activateMenu or startGame
 * first. Keys and commands go in through the display access, as the phone would send them. Results
 * come back asynchronously and are polled with waitFor.
 */
package com.renberex.j2me.rootout;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** The jobs of RootOut, run in MicroEmulator's headless phone, and the rules they rest on. */
public class RootOutTest {
    /**
     * Static so ExitTest can call launch and read the same fields afterwards.
     */
    static RootOut midlet;
    static DisplayAccess host;      // how the phone hands keys and commands to the MIDlet
    static StartCanvas startCanvas;
    static GameCanvas game;

    /** Starts the MIDlet the way MicroEmulator's headless start does. */
    @BeforeClass
    public static void launch() {
        // The flag loads the MIDlet through the system class loader, the one the test runs under,
        // so the cast to RootOut below holds.
        Headless.main(new String[] {"--usesystemclassloader", RootOut.class.getName()});
        midlet = (RootOut) MIDletBridge.getCurrentMIDlet();
        host = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
        // Right after launch the start canvas is expected to be showing; if any other screen is
        // current, the cast fails.
        startCanvas = (StartCanvas) midlet.display.getCurrent();
        game = midlet.gameCanvas;
    }

    /**
     * Polls every 10 ms and fails with "never: " plus the description once 30 seconds pass, so a
     * condition that never turns true costs the full 30 seconds.
     */
    static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("never: " + what);
            pause(10);
        }
    }

    static void pause(long ms) {
        // An interrupt is swallowed, so a pause may end early.
        try { Thread.sleep(ms); } catch (InterruptedException e) { }
    }

    /**
     * Turns a game action such as Canvas.RIGHT into the key code the game canvas reports for it,
     * then sends a press and a release, like one tap on the keypad.
     */
    static void press(int gameAction) {
        int key = game.getKeyCode(gameAction);
        host.keyPressed(key);
        host.keyReleased(key);
    }

    /**
     * Picks menu item index item (0 Start, 1 Help, 2 Exit, as the menu test checks) and fires the
     * list's select command. It returns the list so callers can wait for it to show again.
     */
    static List choose(int item) {
        waitFor("the menu", () -> midlet.display.getCurrent() instanceof List);
        AtomicBoolean hidden = new AtomicBoolean(); // once the phone has hidden the screen before
        // callSerially queues the runnable behind the display's pending work, so once it has run,
        // the switch to the list has been processed and selecting cannot race it.
        midlet.display.callSerially(() -> hidden.set(true));
        waitFor("the screen before hidden", hidden::get);
        List menu = (List) midlet.display.getCurrent();
        menu.setSelectedIndex(item, true);
        host.commandAction(List.SELECT_COMMAND, menu);
        return menu;
    }

    /**
     * Starts a fresh game, then parks the monsters in a row at y 25 (x 12, 15, 18, 21 and 24 for
     * five), alternating type 0 and type 1. Each test then begins with the player alone at the
     * corner (0, 0).
     */
    static void startGame() {
        midlet.activateMenu();
        choose(0);
        waitFor("the garden", () -> midlet.display.getCurrent() == game && game.player.getHeart() == 5);
        for (int i = 0; i < game.monster_count; i++) // out of the way, far from the player
            game.monster[i].set(12 + 3 * i, 25, i % 2);
        waitFor("the player stands", () -> !game.player.isMoving());
    }

    /**
     * Sets Monster's private vine lengths in the order left, right, up, down. A length counts
     * tiles out from the root: right 2 from (5, 5) covers (6, 5) and (7, 5).
     */
    static void vines(Monster m, int left, int right, int up, int down) throws Exception {
        String[] names = {"vineLeft", "vineRight", "vineUp", "vineDown"};
        int[] values = {left, right, up, down};
        for (int i = 0; i < 4; i++) {
            Field f = Monster.class.getDeclaredField(names[i]);
            f.setAccessible(true);
            f.setInt(m, values[i]);
        }
    }

    @Test
    public void launchLoadsEveryImageThenShowsTheStartPicture() {
        assertEquals(startCanvas.STATE_STARTPICTURE, startCanvas.state);
        assertEquals(15 + 42 + 2, startCanvas.loadedValue);
        Image[][] all = {midlet.tileImage, midlet.spriteImage, midlet.statImage};
        for (Image[] images : all)
            for (Image image : images)
                assertNotEquals("a missing image stands in", 32, image.getWidth());
        Image screen = Image.createImage(startCanvas.getWidth(), startCanvas.getHeight());
        startCanvas.paint(screen.getGraphics());
        int[] middle = new int[1];
        screen.getRGB(middle, 0, 1, screen.getWidth() / 2, screen.getHeight() / 2, 1, 1);
        // Masking drops the alpha byte, so only the colour of the centre pixel is compared with
        // white.
        assertNotEquals("the start picture", 0xffffff, middle[0] & 0xffffff);
    }

    @Test
    public void anyKeyOnTheStartPictureOpensTheMenu() {
        midlet.display.setCurrent(startCanvas);
        waitFor("the start picture", startCanvas::isShown);
        host.keyPressed(Canvas.KEY_NUM5);
        host.keyReleased(Canvas.KEY_NUM5);
        waitFor("the menu", () -> midlet.display.getCurrent() instanceof List);
        List menu = (List) midlet.display.getCurrent();
        assertEquals(3, menu.size());
        assertEquals("Start", menu.getString(0));
        assertEquals("Help", menu.getString(1));
        assertEquals("Exit", menu.getString(2));
    }

    @Test
    public void startOpensLevelOneWithFullHeartsAndMonstersAndTheViewFollows() {
        midlet.activateMenu();
        choose(0);
        waitFor("the garden", () -> midlet.display.getCurrent() == game);
        assertEquals(1, game.currentLevel);
        assertEquals(5, game.player.getHeart());
        assertEquals(5, game.player.getHeartMax());
        assertEquals(5, game.monster_count);
        for (int i = 0; i < game.monster_count; i++) {
            assertTrue(game.monster[i].isAlive());
            assertFalse(game.level.isBlocked(game.monster[i].getX(), game.monster[i].getY()));
        }
        game.moveWindow(15, 15);
        // The window is width/24 columns wide and is centred on the target: on a 240-pixel canvas
        // that is 10 columns, and 15 - 5 gives windowX 10.
        assertEquals(15 - game.getWidth() / 24 / 2, game.windowX);
        assertEquals(15 - game.getHeight() / 24 / 2, game.windowY);
        game.moveWindow(31, 0); // never past the garden's edges
        // Clamped so column 31 is the window's last column: 32 - 10 = 22 on a 240-pixel canvas. y
        // 0 stays 0 rather than going negative.
        assertEquals(32 - game.getWidth() / 24, game.windowX);
        assertEquals(0, game.windowY);
    }

    @Test
    public void arrowsTurnThenWalkAndTheEdgesAndMonstersBlock() {
        startGame();
        // The first press in a new direction only turns the player and x stays 0; the second press
        // takes the step.
        press(Canvas.RIGHT);
        waitFor("turned east", () -> game.player.getDirection() == game.player.RIGHT);
        assertEquals(0, game.player.getX());
        press(Canvas.RIGHT);
        waitFor("a step east", () -> game.player.getX() == 1);
        press(Canvas.LEFT);
        press(Canvas.LEFT);
        waitFor("a step back west", () -> game.player.getX() == 0 && !game.player.isMoving());
        // At x 0 a step west would leave the board, so the player stays put.
        press(Canvas.LEFT);
        // A monster placed right below the player makes both DOWN presses end with the player
        // facing down but still at (0, 0).
        game.monster[1].set(0, 1, 1);
        press(Canvas.DOWN);
        press(Canvas.DOWN);
        pause(400);
        assertEquals(0, game.player.getX());
        assertEquals(0, game.player.getY());
        assertEquals(game.player.DOWN, game.player.getDirection());
    }

    @Test
    public void fireKillsAWalkerAndCutsVinesThenFreesTheRoot() throws Exception {
        startGame();
        Monster walker = game.monster[0], rooted = game.monster[1];
        // Monsters at (1, 1) and (0, 2) box in the walker at (0, 1), so it is still below the
        // player when FIRE lands.
        game.monster[3].set(1, 1, 1); // box the walker in under the player
        game.monster[2].set(0, 2, 1);
        walker.set(0, 1, 0);
        press(Canvas.FIRE);
        waitFor("the walker dies", () -> !walker.isAlive());

        game.monster[2].set(20, 20, 1);
        game.monster[3].set(23, 20, 1);
        // The up vine of length 2 from (0, 3) covers (0, 2) and (0, 1). The first hit at (0, 1)
        // shortens it to 1, and the hit from y 1 at (0, 2) cuts it to -1. Only then does the hit
        // from y 2 at the root turn it into a walker.
        vines(rooted, -1, -1, 2, -1);
        rooted.set(0, 3, 1);
        press(Canvas.FIRE);
        waitFor("a segment cut", () -> rooted.getVineUp() == 1);
        press(Canvas.DOWN);
        waitFor("a step down", () -> game.player.getY() == 1 && !game.player.isMoving());
        press(Canvas.FIRE);
        waitFor("the vine cut for good", () -> rooted.getVineUp() == -1);
        press(Canvas.DOWN);
        waitFor("at the root", () -> game.player.getY() == 2 && !game.player.isMoving());
        press(Canvas.FIRE);
        waitFor("the root walks", () -> rooted.getType() == 0);
        assertTrue(rooted.isAlive());
    }

    @Test
    public void walkersTakeHeartsAndRootsGrowVines() {
        startGame();
        // The walker at (0, 1) is boxed in beside the player and hurts it. The type-1 monster at
        // (1, 1) is watched until any of its vines grows.
        game.monster[3].set(1, 1, 1);
        game.monster[1].set(0, 2, 1);
        game.monster[0].set(0, 1, 0);
        Monster grower = game.monster[3];
        waitFor("the player hurt", game.player::isHurt);
        assertEquals(4, game.player.getHeart());
        waitFor("a vine", () -> grower.getVineLeft() + grower.getVineRight() + grower.getVineUp() + grower.getVineDown() > 0);
    }

    @Test
    public void noHeartsLeftIsGameOverAndFireGoesToTheMenu() {
        startGame();
        for (int i = 0; i < 5; i++) {
            // Each of the five losses waits until isHurt is false again.
            waitFor("the hurt passes", () -> !game.player.isHurt());
            game.player.decreaseHeart();
        }
        waitFor("game over", () -> game.gameState == game.GS_GAMEOVER);
        press(Canvas.FIRE);
        waitFor("the menu", () -> midlet.display.getCurrent() instanceof List);
        assertNull(game.thread);
    }

    @Test
    public void aClearedGardenLeadsToTheNextLevelWithTwoMoreMonsters() {
        startGame();
        for (int i = 0; i < game.monster_count; i++) {
            // Each monster is made a walker first, because a root with vines survives hits on its
            // own tile. Hits then repeat until it dies.
            Monster m = game.monster[i];
            m.set(m.getX(), m.getY(), 0);
            while (m.isAlive()) m.hit(m.getX(), m.getY());
        }
        waitFor("garden cleared", () -> game.gameState == game.GS_LEVELDONE);
        press(Canvas.FIRE);
        waitFor("level 2", () -> game.currentLevel == 2 && game.gameState == game.GS_PLAY);
        assertEquals(7, game.monster_count);
        assertTrue(game.monster[6].isAlive());
        assertEquals(5, game.player.getHeart());

        Thread loop = game.thread; // new levels while the game thread runs over the monsters
        for (long end = System.currentTimeMillis() + 1000; System.currentTimeMillis() < end; ) {
            // Cycles the level through 1 to 20, so 20 wraps to 1, resetting the game over and over
            // while the game thread still runs, which changes the monster count under it.
            game.currentLevel = game.currentLevel % 20 + 1;
            game.resetGame();
        }
        pause(100);
        assertTrue("the game runs on", loop.isAlive());
    }

    @Test
    public void pauseFreezesTheGardenAndAgainResumesIt() throws Exception {
        startGame();
        Monster walker = game.monster[0];
        // The pause command toggles, so the second send at 291 resumes the game. While paused, the
        // walker's frame stays the same for 700 ms.
        host.commandAction(game.pauseCommand, game);
        pause(50); // a loop already under way ends
        int frame = walker.getFrame();
        pause(700);
        assertEquals(frame, walker.getFrame());
        host.commandAction(game.pauseCommand, game);
        waitFor("the walker moves again", () -> walker.getFrame() != frame);

        MIDletAccess phone = MIDletBridge.getMIDletAccess(midlet); // the phone pauses the MIDlet, then resumes it
        phone.pauseApp();
        phone.startApp();
        assertSame("the game goes on", game, midlet.gameCanvas);
        assertSame(game, midlet.display.getCurrent());
    }

    @Test
    public void exitInTheGameGoesToTheMenuAndStartBeginsAfresh() {
        startGame();
        // Level 3 and a lost heart make it visible whether Start really resets the game.
        game.currentLevel = 3;
        game.player.decreaseHeart();
        host.commandAction(game.exitCommand, game);
        choose(0);
        waitFor("a fresh game", () -> game.currentLevel == 1 && game.player.getHeart() == 5);
        assertEquals(5, game.monster_count);
    }

    @Test
    public void helpShowsHowToPlayAndGoesBackToTheMenu() {
        midlet.activateMenu();
        List menu = choose(1);
        waitFor("the help", () -> midlet.display.getCurrent() instanceof Alert);
        Alert help = (Alert) midlet.display.getCurrent();
        assertTrue(help.getString().indexOf("FIRE hacks") >= 0);
        assertEquals(Alert.FOREVER, help.getTimeout());
        // Dismissing returns to the very same list object that choose returned.
        host.commandAction(Alert.DISMISS_COMMAND, help);
        waitFor("the menu again", () -> midlet.display.getCurrent() == menu);
    }

    @Test
    public void theGardenIsBlockedOnlyPastItsEdges() {
        Level level = new Level();
        level.reset();
        assertEquals(32, level.getWidth());
        assertEquals(32, level.getHeight());
        for (int y = 0; y < 32; y++)
            for (int x = 0; x < 32; x++) {
                // Tiles lie in 0 to 14, matching Level's fifteen ground images. Since Level blocks
                // only negative values, no tile on the board is blocked.
                assertTrue(level.getTile(x, y) >= 0 && level.getTile(x, y) < 15);
                assertFalse(level.isBlocked(x, y));
            }
        assertTrue(level.isBlocked(-1, 0));
        assertTrue(level.isBlocked(0, -1));
        assertTrue(level.isBlocked(32, 0));
        assertTrue(level.isBlocked(0, 32));
    }

    @Test
    public void hitsShortenVinesOneAtATimeAndFreeOnlyABareRoot() throws Exception {
        Monster m = new Monster(new Level(), game, 1);
        m.set(5, 5, 1);
        vines(m, 2, 1, 0, 0);
        // A vine is 2 tiles long leftward and 1 rightward. A hit at (7, 5) lies past the right
        // vine's end and changes nothing. A hit at the tip (3, 5) shortens the left vine to 1, and
        // a hit at (4, 5), next to the root, cuts it to -1.
        m.hit(5, 5); // the vines still stand: the root holds
        assertEquals(1, m.getType());
        m.hit(7, 5); // past the vine's end
        assertEquals(1, m.getVineRight());
        m.hit(3, 5);
        assertEquals(1, m.getVineLeft());
        m.hit(4, 5);
        assertEquals(-1, m.getVineLeft());
        m.hit(6, 5);
        assertEquals(-1, m.getVineRight());
        m.hit(5, 5);
        assertEquals(0, m.getType());
        m.hit(5, 6); // a walker dies only on its own tile
        assertTrue(m.isAlive());
        m.hit(5, 5);
        assertFalse(m.isAlive());
    }

    @Test
    public void vinesAndMonstersBlockAStepAndThePlayerBlocksMonsters() throws Exception {
        Monster m = new Monster(new Level(), game, 1);
        m.set(5, 5, 1);
        vines(m, 0, 2, 0, 1);
        // Blocked: the root's own tile, the right vine's tip (7, 5) and the down vine (5, 6). Not
        // blocked: one tile past the tip at (8, 5), the left side with a zero-length vine, and the
        // diagonal (6, 6).
        assertTrue(m.isBlocked(5, 5));
        assertTrue(m.isBlocked(7, 5));
        assertTrue(m.isBlocked(5, 6));
        assertFalse(m.isBlocked(8, 5));
        assertFalse(m.isBlocked(4, 5));
        assertFalse(m.isBlocked(6, 6));
        m.set(5, 5, 0);
        m.hit(5, 5);
        assertFalse(m.isBlocked(5, 5)); // the dead block nothing

        startGame(); // the far edges are the canvas's own; the player blocks only monsters
        assertTrue(game.isBlocked(0, 32));
        assertTrue(game.isBlockedEx(32, 0));
        assertFalse(game.isBlocked(0, 0));
        assertTrue(game.isBlockedEx(0, 0));
    }
}
