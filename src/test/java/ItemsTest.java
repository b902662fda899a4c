/*
 * Tests of the number-key shortcuts and the chests on a new game: 1 uses a (3, 2) pill, 3 casts a
 * skill, 0 transforms, and chests open on touch, on 5, or for coins. State is changed while
 * holding Input's monitor, and results are read after Emu runs frames. The helpers find a chest by
 * index and stand the hero below it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ItemsTest {
    @Test
    public void keyOneUsesThePillOnceAndKeyThreeSpendsEnergyOnTheSkill() throws Exception {
        WorldTest.newGame();
        Player hero = GameData.hero;
        Enemy m = CombatTest.monster(3);
        int pills = GameData.getItemCount(3, 2);
        synchronized (Input.getInstance()) {
            hero.hp = 20;
        }
        // From 20 hp the 1 key must raise hp above 200 and use exactly one pill.
        Emu.key(49);
        assertTrue(hero.hp > 200 && GameData.getItemCount(3, 2) == pills - 1);
        synchronized (Input.getInstance()) {
            hero.hp = 100;
        }
        // A second press straight away at 100 hp leaves hp at 100.
        Emu.key(49);
        assertEquals(100, hero.hp);
        synchronized (Input.getInstance()) {
            CombatTest.place(m, 30, 2);
            // The monster is 30 px to the hero's left with the hero facing 2, and energy is full.
            GameData.energy = GameData.maxEnergy;
        }
        Emu.key(51);
        Emu.frames(20);
        // The skill must cost more than 30 energy, leave quickBar[1][2] above 0 and take more than
        // 50 hp.
        assertTrue(GameData.energy < GameData.maxEnergy - 30 && GameData.quickBar[1][2] > 0 && m.hp < m.maxHp - 50);
        synchronized (Input.getInstance()) {
            GameData.quickBar[1][2] = 0;
            // With quickBar[1][2] at 0 and no energy, the 3 key must leave quickBar[1][2] at 0.
            GameData.energy = 0;
        }
        Emu.key(51);
        assertEquals(0, GameData.quickBar[1][2]);
    }

    @Test
    public void lowHpUsesAPillByItself() throws Exception {
        WorldTest.newGame();
        int pills = GameData.getItemCount(3, 2);
        synchronized (Input.getInstance()) {
            GameData.hero.hp = 20;
        }
        // No key is pressed: within 55 frames the game uses one pill on its own.
        Emu.frames(55);
        assertTrue(GameData.hero.hp > 200 && GameData.getItemCount(3, 2) == pills - 1);
    }

    @Test
    public void keyZeroAtFullEnergyTransformsUntilTheEnergyRunsOut() throws Exception {
        WorldTest.newGame();
        Player hero = GameData.hero;
        synchronized (Input.getInstance()) {
            // One short of maxEnergy, the 0 key must not transform.
            GameData.energy = GameData.maxEnergy - 1;
        }
        Emu.key(48);
        assertFalse(GameData.transformed);
        synchronized (Input.getInstance()) {
            GameData.energy = GameData.maxEnergy;
        }
        Emu.key(48);
        assertTrue(GameData.transformed && hero.form == GameData.selection[1]);
        Emu.frames(30);
        assertTrue(GameData.energy < GameData.maxEnergy - 10);
        synchronized (Input.getInstance()) {
            // With 3 energy left, 10 frames are enough to drain it and turn back to selection[0].
            GameData.energy = 3;
        }
        Emu.frames(10);
        assertTrue(!GameData.transformed && hero.form == GameData.selection[0]);
    }

    static Enemy chest(int index) {
        for (int i = 0; i < GameWorld.actorCount; i++) {
            // Chests are actors of kind 4, told apart by index.
            if (GameWorld.actors[i].kind == 4 && GameWorld.actors[i].index == index) {
                return (Enemy) GameWorld.actors[i];
            }
        }
        return null;
    }

    static void below(Enemy chest) {
        // 16 px below the chest, facing 0.
        GameData.hero.setPosition(chest.x, chest.y + 16);
        GameData.hero.setDirection((byte) 0);
    }

    @Test
    public void chestsOpenOnTouchOrWithFiveAndTheMysteryChestAsksForCoins() throws Exception {
        WorldTest.newGame();
        int coins = GameData.coins;
        synchronized (Input.getInstance()) {
            below(chest(0));
        }
        Emu.frames(3);
        // Chest 0 opens on touch within 3 frames, adding coins and starting a Dispatcher entry.
        assertTrue(GameData2.chestOpened[0] && Dispatcher.getInstance().count > 0 && GameData.coins > coins);
        int crystals = GameData.getItemCount(4, 0);
        synchronized (Input.getInstance()) {
            below(chest(1));
        }
        Emu.frames(3);
        // Chest 1 stays shut on touch and opens only with 5.
        assertFalse(GameData2.chestOpened[1]);
        Emu.key(53);
        assertTrue(GameData2.chestOpened[1] && GameData.getItemCount(4, 0) > crystals);
        synchronized (Input.getInstance()) {
            below(chest(2));
            // With no coins, the mystery chest leads through mode 3 and a dialog to the coin offer
            // popup.
            coins = GameData.coins = 0;
        }
        Emu.frames(15);
        Emu.key(53);
        assertEquals(3, GameWorld.mode);
        Emu.key(53);
        assertTrue(GameWorld.showDialog);
        Emu.key(53);
        assertTrue(Popup.getInstance().isShowing());
        // Closing the offer with the right soft key returns to mode 1.
        Emu.key(-7);
        CombatTest.waitMode(1);
        synchronized (Input.getInstance()) {
            // With 5000 coins, a tap and a one-frame hold of 5 open the mystery chest and spend
            // coins.
            GameData.coins = 5000;
        }
        Emu.key(53);
        Emu.hold(53, 1);
        CombatTest.waitMode(1);
        assertTrue(GameData2.mysteryChestOpened[0] && GameData.coins < 5000);
    }
}
