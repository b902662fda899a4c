import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ScreensTest {
    /**
     * Presses each code in turn; an empty list presses nothing.
     */
    private static void keys(int... codes) throws Exception {
        for (int i = 0; i < codes.length; i++) {
            Emu.key(codes[i]);
        }
    }

    // presses key 5 once a frame
    private static void mash(int n) throws Exception {
        for (int i = 0; i < n; i++) {
            Input.getInstance().keyPressed(53);
            // Holding for one frame before the release makes every press a separate press-release
            // pair, so n presses take n frames and n = 0 presses nothing.
            Emu.frames(1);
            Input.getInstance().keyReleased(53);
        }
    }

    /**
     * The needle is set and 5 goes down in one locked step, so the press is judged with the needle
     * exactly at gaugePos and no frame can move it in between.
     */
    private static void pressAt(int gaugePos) throws Exception {
        synchronized (Input.getInstance()) {
            GameMenu.getInstance().gaugePos = gaugePos;
            Input.getInstance().keyPressed(53);
        }
        Emu.frames(2);
        Input.getInstance().keyReleased(53);
    }

    @Test
    public void merchantSellsAtPriceAndAtHalfPriceAfterTheKeySequence() throws Exception {
        ScriptTest.newGame();
        ScriptTest.talk(1);
        Emu.key(53);
        assertTrue(GameWorld.showTravelShop);
        int coins = GameData.coins;
        int pills = GameData.getItemCount(3, 3);
        // 90 is the full price of one item (3, 3).
        keys(56, 53, 53, -6);
        assertEquals(coins - 90, GameData.coins);
        assertEquals(pills + 1, GameData.getItemCount(3, 3));
        keys(53, 53, 53, 53);
        Emu.frames(50);
        keys(52, 54, 50, 56, 54, 56);
        // 135 is 90 for the first item plus 45, half of 90, for the second one bought after the
        // key sequence.
        assertEquals(coins - 135, GameData.coins);
        assertEquals(pills + 2, GameData.getItemCount(3, 3));
        keys(53, -7);
        ScriptTest.mode(1);
        assertFalse(GameWorld.showTravelShop);
    }

    @Test
    public void waystoneTakesTheHeroToTheOtherMap() throws Exception {
        ScriptTest.newGame();
        ScriptTest.talk(2);
        Emu.key(53);
        assertTrue(GameWorld.showTeleport);
        Emu.frames(1);
        assertFalse(GameMenu.dirty);
        keys(56, 53);
        ScriptTest.mode(1);
        assertEquals(2, GameData2.currentMap);
        assertEquals(48, GameData.hero.x);
    }

    @Test
    public void offAWaypointTheListStartsAtTheFirstUnlockedOne() throws Exception {
        ScriptTest.newGame();
        // With waypoint 0 locked and map 3 current, the hero is off every listed waypoint; one
        // press of 8 from the first unlocked entry is expected to pick map 2.
        synchronized (Input.getInstance()) {
            GameData2.teleportUnlocked[0] = false;
            GameData2.currentMap = 3;
        }
        ScriptTest.talk(2);
        Emu.key(53);
        assertTrue(GameWorld.showTeleport);
        keys(56, 53);
        ScriptTest.mode(1);
        assertEquals(2, GameData2.currentMap);
    }

    @Test
    public void storyPageHoldsTheScriptUntilSkippedThenTheFlameRises() throws Exception {
        ScriptTest.newGame();
        int flames = GameData.unlockedFlames;
        ScriptTest.talk(3);
        Emu.frames(2);
        assertTrue(GameMenu.inputLocked);
        // Holding 5 for 8 frames must not skip the page; only -7 releases the script.
        Emu.hold(53, 8);
        assertTrue(GameMenu.inputLocked);
        Emu.key(-7);
        assertFalse(GameMenu.inputLocked);
        assertEquals(flames + 1, GameData.unlockedFlames);
        Emu.key(53);
        ScriptTest.mode(1);
    }

    @Test
    public void timedChallengeRunsItsResultWhenTimeIsUp() throws Exception {
        ScriptTest.newGame();
        ScriptTest.talk(6);
        Emu.key(53);
        ScriptTest.mode(1);
        assertTrue(GameWorld.challengeTimer[0] > 1500);
        // 1501 is the smallest value the check above accepts; time is expected to run out from
        // there within the 300 frames mode() allows.
        GameWorld.challengeTimer[0] = 1501;
        ScriptTest.mode(6);
        Emu.frames(2);
        assertTrue(GameWorld.showDialog);
        Emu.key(53);
        ScriptTest.mode(1);
    }

    @Test
    public void trainingPaysAtTheFirstLevelAndASecondOneStartsFromZero() throws Exception {
        ScriptTest.newGame();
        int coins = GameData.coins;
        for (int round = 0; round < 2; round++) {
            ScriptTest.talk(4);
            Emu.key(53);
            assertTrue(GameWorld.showTraining);
            // The sum is 0 at the start of both rounds, so the second round carries no level or
            // hits over from the first.
            assertEquals(0, GameMenu.getInstance().trainingLevel + GameMenu.getInstance().hitCount);
            // Round 0 presses 5 70 times and round 1 presses 0 times, yet coins stay at +200 after
            // both: only the first round pays.
            mash(70 - round * 70);
            // Waits at most 300 frames for the training screen to close by itself.
            for (int i = 0; i < 300 && GameWorld.showTraining; i++) {
                Emu.frames(1);
            }
            Emu.key(53);
            ScriptTest.mode(1);
            assertEquals(coins + 200, GameData.coins);
        }
    }

    @Test
    public void gaugeJudgesTheNeedleAgainstTheWindow() throws Exception {
        ScriptTest.newGame();
        int coins = GameData.coins;
        ScriptTest.talk(5);
        Emu.key(53);
        assertTrue(GameWorld.showMenu && GameWorld.menuMode == 1);
        pressAt(120);
        Emu.key(53);
        ScriptTest.mode(1);
        assertEquals(coins + 100, GameData.coins);
        ScriptTest.talk(5);
        Emu.key(53);
        // 120 pays 100 coins; 60 pays nothing, so the total stays at +100.
        pressAt(60);
        Emu.key(53);
        ScriptTest.mode(1);
        assertEquals(coins + 100, GameData.coins);
    }

    @Test
    public void flightMasterTurnsTheHeroIntoTheFlightForm() throws Exception {
        ScriptTest.newGame();
        ScriptTest.talk(7);
        Emu.key(53);
        assertTrue(GameWorld.showMessageBar);
        ScriptTest.mode(1);
        assertEquals(5, GameData.selection[0]);
        assertEquals(5, GameData.hero.form);
        assertFalse(GameData.pendingLoad || GameWorld.showMessageBar);
    }
}
