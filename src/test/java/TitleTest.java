import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class TitleTest {
    static void keys(int... codes) throws Exception {
        for (int i = 0; i < codes.length; i++) {
            Emu.key(codes[i]);
        }
    }

    // the title menu, as after a game over
    static void title() throws Exception {
        Emu.start();
        synchronized (Input.getInstance()) {
            Input.getInstance().setScreen(Story.getInstance());
            Story.getInstance().start(1);
        }
    }

    // menu entry n: 0 new game, 1 continue, 2 settings, 3 help, 4 about, 5 exit
    static void entry(int n) throws Exception {
        for (int i = 0; i < n; i++) {
            Emu.key(56);
        }
        Emu.key(53);
    }

    static void playing() throws Exception {
        for (int i = 0; i < 300 && GameWorld.mode != 1; i++) {
            Emu.frames(1);
        }
        assertEquals(1, GameWorld.mode);
    }

    // new game on slot 1, confirming the overwrite when it is used
    static void startNew() throws Exception {
        entry(0);
        Emu.key(53);
        // Still being on the title means slot 1 holds a save and an overwrite prompt is up.
        if (Input.getInstance().getScreen() == Story.getInstance()) {
            keys(50, 53);
        }
    }

    static void newGame() throws Exception {
        title();
        startNew();
        playing();
    }

    // world -> menu -> system page, entry n (4 save, 7 quit)
    static void system(int n) throws Exception {
        // -6 opens the menu and 50, 53 enter the system page.
        keys(-6, 50, 53);
        for (int i = 0; i < n; i++) {
            Emu.key(56);
        }
        Emu.key(53);
    }

    @Test
    public void newGameShowsTheLoadingPageThenPlaysTheFirstMap() throws Exception {
        title();
        startNew();
        assertSame(GameWorld.getInstance(), Input.getInstance().getScreen());
        assertEquals(0, GameWorld.mode);
        playing();
        assertEquals(1, GameData2.currentMap);
    }

    @Test
    public void helpScrollsSettingsKeepTheVolumeInBoundsAboutReturns() throws Exception {
        title();
        entry(3);
        assertEquals(4, Story.getInstance().page);
        // Five presses of 8 must leave top at helpLines.length - 5, where scrolling stops.
        keys(56, 56, 56, 56, 56);
        assertEquals(Story.helpLines.length - 5, Story.getInstance().top);
        keys(-7);
        entry(2);
        // Volume stays within 0..8: ten rises stop at 8, ten falls at 0, and five rises from 0
        // give 5, which -7 keeps.
        for (int i = 0; i < 10; i++) {
            Emu.key(54);
        }
        assertEquals(8, Loader.volume);
        for (int i = 0; i < 10; i++) {
            Emu.key(52);
        }
        assertEquals(0, Loader.volume);
        keys(54, 54, 54, 54, 54, -7);
        assertEquals(5, Loader.volume);
        entry(4);
        assertEquals(5, Story.getInstance().page);
        keys(-7);
        assertEquals(1, Story.getInstance().page);
    }

    @Test
    public void saveQuitAndContinueResumesTheSavedGameAnEmptySlotIsRefused() throws Exception {
        newGame();
        synchronized (Input.getInstance()) {
            GameData.coins = 4321;
            GameData.hero.setPosition(80, 112);
        }
        system(4);
        keys(53);
        assertTrue(GameWorld.showDialog);
        // 53 closes the save dialog; then the system page's entry 7, three below save, quits.
        keys(53, 56, 56, 56, 53, 53);
        assertSame(Story.getInstance(), Input.getInstance().getScreen());
        entry(1);
        // Slot 2 is empty, so loading it shows a dialog and the title stays.
        keys(56, 53);
        assertTrue(GameWorld.showDialog);
        assertSame(Story.getInstance(), Input.getInstance().getScreen());
        // 53 closes the dialog, 50 moves back to slot 1, 53 loads it.
        keys(53, 50, 53);
        playing();
        assertEquals(4321, GameData.coins);
        assertEquals(80, GameData.hero.x);
        assertEquals(112, GameData.hero.y);
    }

    @Test
    public void quitToTheTitleThenANewGameStartsClean() throws Exception {
        newGame();
        int coins = GameData.coins;
        synchronized (Input.getInstance()) {
            GameData.coins += 500;
            GameData.hero.setPosition(80, 112);
        }
        system(4);
        keys(53, 53, -7, -7);
        system(7);
        keys(53);
        assertSame(Story.getInstance(), Input.getInstance().getScreen());
        entry(0);
        // The save made above means slot 1 is used, so the overwrite prompt must appear.
        Emu.key(53);
        assertSame(Story.getInstance(), Input.getInstance().getScreen());
        keys(50, 53);
        playing();
        // The extra 500 coins and the moved position must be gone after starting over.
        assertEquals(coins, GameData.coins);
        assertEquals(1, GameData2.currentMap);
        assertEquals(GameData2.startX, GameData.hero.x);
        assertFalse(GameWorld.showDialog);
    }

    // the game stops with its MIDlet, so this runs in a JVM of its own (main below)
    @Test
    public void exitEndsTheMidlet() throws Exception {
        // Runs main below in a fresh headless JVM on the same classpath, so the MIDlet's exit
        // cannot end this test run.
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Djava.awt.headless=true", "-cp",
                System.getProperty("java.class.path"), "TitleTest").inheritIO().start();
        // waitFor gives false after 60 seconds; exit code 0 means the MIDlet context was gone.
        assertTrue(p.waitFor(60, TimeUnit.SECONDS));
        assertEquals(0, p.exitValue());
    }

    public static void main(String[] args) throws Exception {
        title();
        // Five presses of 8 reach entry 5, exit.
        for (int i = 0; i < 5; i++) {
            Emu.key(56);
        }
        // No release follows, as the MIDlet is expected to end on this press.
        Input.getInstance().keyPressed(53);
        // Polls for at most 100 × 50 ms = 5 seconds.
        for (int i = 0; i < 100 && MIDletBridge.getMIDletContext(Midlet.instance) != null; i++) {
            Thread.sleep(50);
        }
        System.exit(MIDletBridge.getMIDletContext(Midlet.instance) == null ? 0 : 1);
    }
}
