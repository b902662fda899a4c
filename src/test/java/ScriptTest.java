import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ScriptTest {
    /**
     * Unlike WorldTest.newGame this also calls reset(), and it leaves showDialog as it is.
     */
    static void newGame() throws Exception {
        Emu.start();
        synchronized (Input.getInstance()) {
            GameData.create();
            GameData.getInstance().reset();
            GameData.selectHero(GameData.selection[0]);
            GameWorld.getInstance().initOverlay();
            Input.getInstance().setScreen(GameWorld.getInstance());
        }
        mode(1);
    }

    static void mode(int m) throws Exception {
        // Returns at once when already in mode m; fails the test if m is not reached within 300
        // frames.
        for (int i = 0; i < 300 && GameWorld.mode != m; i++) {
            Emu.frames(1);
        }
        assertEquals(m, GameWorld.mode);
    }

    static Actor actor(int kind, int index) {
        // Only the first actorCount slots are searched; with no match the result is null and
        // talk() would throw.
        for (int i = 0; i < GameWorld.actorCount; i++) {
            if (GameWorld.actors[i].kind == kind && GameWorld.actors[i].index == index) {
                return GameWorld.actors[i];
            }
        }
        return null;
    }

    // stands the hero at (x, y) facing up
    static void place(int x, int y) throws Exception {
        synchronized (Input.getInstance()) {
            GameData.hero.setPosition(x, y);
            GameData.hero.setDirection((byte) 0);
        }
        // Three frames let the world react to the new position, such as a greeting or a trigger
        // zone, before the caller checks it.
        Emu.frames(3);
    }

    // faces NPC n and presses 5
    static void talk(int n) throws Exception {
        Actor npc = actor(5, n);
        // Twelve pixels below the NPC and facing up puts the hero facing it.
        place(npc.x, npc.y + 12);
        Emu.key(53);
        mode(6);
    }

    @Test
    public void levelEntryShowsTheBannerRunsTheEntryScriptAndPlayResumes() throws Exception {
        newGame();
        assertTrue(GameWorld.showMessageBar);
        assertEquals(100, GameWorld.cameraMarginX);
        int x = GameData.hero.x;
        Emu.hold(54, 6);
        assertTrue(GameData.hero.x > x);
    }

    @Test
    public void npcGreetsThenTalksAndItsChoiceBranches() throws Exception {
        newGame();
        Actor npc = actor(5, 0);
        place(npc.x, npc.y + 12);
        // The greeting shows on approach alone, before any key.
        assertTrue(GameWorld.showDialog);
        int coins = GameData.coins;
        int herbs = GameData.getItemCount(2, 0);
        Emu.key(53);
        mode(6);
        Emu.key(53);
        Emu.key(53);
        assertFalse(GameWorld.showDialog);
        Emu.key(53);
        assertTrue(GameWorld.showDialog);
        Emu.key(53);
        mode(1);
        assertEquals(1, GameData2.questState[3]);
        assertEquals(coins + 500, GameData.coins);
        assertEquals(herbs + 2, GameData.getItemCount(2, 0));
        Emu.frames(30);
        // The second talk takes the other branch (8, then 5); coins stay at +500, so the reward is
        // given once.
        talk(0);
        Emu.key(53);
        Emu.key(53);
        Emu.key(56);
        Emu.key(53);
        assertTrue(GameWorld.showDialog);
        Emu.hold(53, 5);
        assertEquals(1, GameWorld.mode);
        assertEquals(coins + 500, GameData.coins);
    }

    @Test
    public void triggerZoneDarkensShakesAndRainsOnceThenRestores() throws Exception {
        newGame();
        Actor zone = actor(2, 0);
        // Stepping onto the zone starts its script with no key press.
        place(zone.x, zone.y - 6);
        mode(6);
        assertTrue(GameWorld.showFlash && GameWorld.getInstance().flashImage != null);
        assertTrue(GameWorld.getInstance().shakeTimer > 0);
        mode(1);
        assertTrue(BattleUI.active);
        Emu.frames(110);
        assertFalse(BattleUI.active || GameWorld.showFlash);
        // Five more frames with the hero still on the zone must not start the script again.
        Emu.frames(5);
        assertEquals(1, GameWorld.mode);
    }

    @Test
    public void groupChatterMovesFromMemberToMember() throws Exception {
        newGame();
        UnitTrain train = (UnitTrain) actor(11, 0);
        assertFalse(train.done);
        assertEquals(2, train.units.length);
        Emu.frames(5);
        // The train's x sits 2 pixels right of the member that is talking.
        assertEquals(train.units[0].x + 2, train.x);
        for (int i = 0; i < 200 && train.x == train.units[0].x + 2; i++) {
            Emu.frames(1);
        }
        assertEquals(train.units[1].x + 2, train.x);
        synchronized (Input.getInstance()) {
            // Index 0 keeps the original script set; the train is restarted on the new one through
            // subtype 1.
            GameData2.unitScripts = new short[][][]{GameData2.unitScripts[0],
                    {{1}, {200}, {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1}, {1}, {1}}};
            train.subtype = 1;
            train.start(-1, 0, new int[]{6, 0, 6, 1});
        }
        Emu.frames(2);
        // Waits up to 50 frames for talk to reach member 1, then counts how long it stays there.
        for (int i = 0; i < 50 && train.x != train.units[1].x + 2; i++) {
            Emu.frames(1);
        }
        int shown = 0;
        for (; shown < 200 && train.x == train.units[1].x + 2; shown++) {
            Emu.frames(1);
        }
        assertTrue(shown > 100);
    }

    @Test
    public void fortuneTellerBringsAGuestAndACompanionForTheNextMap() throws Exception {
        newGame();
        talk(8);
        Emu.key(53);
        Emu.key(54);
        Emu.key(53);
        Emu.key(53);
        mode(1);
        assertTrue(actor(5, 9) != null);
        synchronized (Input.getInstance()) {
            // The removal is made only on an even frame count; wait() releases the Input monitor
            // so frames can run, and the loop re-checks after every wake-up.
            while ((Input.frameCount & 1) == 1) {
                Input.getInstance().wait();
            }
            GameWorld.getInstance().removeActor(actor(5, 9));
            // After the removal every visible index must still point to an existing actor.
            for (int i = 0; i < GameWorld.visibleCount; i++) {
                assertTrue(GameWorld.actors[GameWorld.getInstance().visibleActors[i]] != null);
            }
        }
        talk(8);
        Emu.key(53);
        Emu.key(53);
        Emu.key(53);
        mode(1);
        assertEquals(0, GameData.companions[0][0]);
        synchronized (Input.getInstance()) {
            GameData2.targetMap = 1;
            GameData2.targetX = GameData.hero.x;
            GameData2.targetY = GameData.hero.y;
            GameWorld.getInstance().setMode(0);
        }
        mode(0);
        mode(1);
        assertTrue(actor(5, 9) == null);
        boolean companion = false;
        // Starts at 1 because slot 0 holds the hero.
        for (int i = 1; i < GameWorld.actorCount; i++) {
            companion |= GameWorld.actors[i] instanceof Enemy && ((Enemy) GameWorld.actors[i]).team == 1;
        }
        assertTrue(companion);
    }
}
