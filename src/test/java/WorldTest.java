import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class WorldTest {
    // a new game as the title starts it; returns once the first map is played
    static void newGame() throws Exception {
        Emu.start();
        synchronized (Input.getInstance()) {
            // showDialog is static, so a dialog left open by an earlier test in this JVM would
            // otherwise carry over.
            GameWorld.showDialog = false;
            GameData.create();
            GameData.selectHero(GameData.selection[0]);
            GameWorld.getInstance().initOverlay();
            Input.getInstance().setScreen(GameWorld.getInstance());
        }
        playing();
    }

    static void playing() throws Exception {
        for (int i = 0; i < 300 && GameWorld.mode != 1; i++) {
            Emu.frames(1);
        }
        assertEquals(1, GameWorld.mode);
    }

    @Test
    public void newGameLoadsTheFirstMapWithTheHeroAtItsStart() throws Exception {
        newGame();
        assertEquals(1, GameData2.currentMap);
        assertEquals(64, GameData.hero.x);
        assertEquals(96, GameData.hero.y);
        // The hero is both actor 0 and monster 0.
        assertTrue(GameWorld.actors[0] == GameData.hero && GameWorld.monsters[0] == GameData.hero);
        assertEquals(22, GameWorld.actorCount);
        assertEquals(6, GameWorld.monsterCount);
    }

    @Test
    public void aTargetMapLoadsAtTheTargetPoint() throws Exception {
        newGame();
        synchronized (Input.getInstance()) {
            GameData2.targetMap = 2;
            GameData2.targetX = 100;
            GameData2.targetY = 80;
            GameWorld.getInstance().setMode(0);
        }
        playing();
        assertEquals(2, GameData2.currentMap);
        assertEquals(100, GameData.hero.x);
        assertEquals(80, GameData.hero.y);
        // The second map holds 4 actors and does not allow saving.
        assertEquals(4, GameWorld.actorCount);
        assertTrue(GameWorld.getInstance().saveLocked);
    }
}
