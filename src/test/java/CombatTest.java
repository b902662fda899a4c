/*
 * End-to-end combat checks against the running game: each test starts a new game, changes the
 * world or the hero while holding Input's monitor, lets frames run through Emu and then asserts on
 * the game's static fields. The helpers find a monster by kind, put the hero beside it and wait
 * for GameWorld.mode to change. Key 53 is the 5 key and -7 the right soft key, the same codes as
 * MenuTest's FIRE and RSK.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CombatTest {
    static Enemy monster(int kind) {
        // The search starts at index 1, so entry 0 is never returned; with no monster of that kind
        // it returns null and the caller fails.
        for (int i = 1; i < GameWorld.monsterCount; i++) {
            if (GameWorld.monsters[i].kind == kind) {
                return (Enemy) GameWorld.monsters[i];
            }
        }
        return null;
    }

    // the hero dx px right of the monster, facing dir
    static void place(Enemy m, int dx, int dir) {
        GameData.hero.setPosition(m.x + dx, m.y);
        GameData.hero.setDirection((byte) dir);
    }

    static void waitMode(int mode) throws Exception {
        // Gives up after 300 frames; the assert then reports the mode actually reached.
        for (int i = 0; i < 300 && GameWorld.mode != mode; i++) {
            Emu.frames(1);
        }
        assertEquals(mode, GameWorld.mode);
    }

    @Test
    public void heldFiveHitsTheMonsterInFrontUntilItDiesAndGivesALevel() throws Exception {
        WorldTest.newGame();
        Player hero = GameData.hero;
        Enemy m = monster(3);
        synchronized (Input.getInstance()) {
            // Facing 3 with the monster 20 px to its left, 20 frames of 5 leave it at full hp;
            // turned to 2, the same press hurts it.
            place(m, 20, 3);
        }
        Emu.hold(53, 20);
        assertEquals(m.maxHp, m.hp);
        synchronized (Input.getInstance()) {
            place(m, 20, 2);
        }
        Emu.hold(53, 20);
        assertTrue(m.hp < m.maxHp);
        int level = GameData.playerLevel;
        synchronized (Input.getInstance()) {
            m.hp = 1;
            // With exp one short of the next level and the monster on 1 hp, one hit both kills it
            // and raises the level; starting at half hp shows that the level-up refills hp to
            // within 10 of getStat(3).
            GameData.expProgress = GameData.getExpRequired() - 1;
            hero.hp = hero.getStat(3) / 2;
        }
        Emu.hold(53, 8);
        Emu.frames(20);
        assertTrue(GameData.playerLevel == level + 1 && hero.hp > hero.getStat(3) - 10);
        // The dead monster must also be gone from the actor list.
        for (int i = 0; i < GameWorld.actorCount; i++) {
            assertTrue(GameWorld.actors[i] != m);
        }
    }

    @Test
    public void aNearMonsterComesToHitTheHeroAndTheBossShowsItsBar() throws Exception {
        WorldTest.newGame();
        Player hero = GameData.hero;
        Enemy m = monster(3);
        synchronized (Input.getInstance()) {
            // Starting 70 px apart, within 90 frames the monster has to close to under 50 px and
            // land a hit.
            place(m, 70, 2);
        }
        Emu.frames(90);
        assertTrue(hero.hp < hero.getStat(3) && m.distanceTo(hero) < 50);
        Enemy boss = monster(8);
        synchronized (Input.getInstance()) {
            place(boss, -60, 3);
            // fastMode is cleared so the assert sees it set again within 3 frames of the hero
            // standing 60 px from the boss and facing it.
            GameWorld.getInstance().fastMode = false;
        }
        Emu.frames(3);
        assertTrue(GameWorld.getInstance().fastMode);
    }

    @Test
    public void atZeroHpTheRevivePillHealsFullyWithInvulnerability() throws Exception {
        WorldTest.newGame();
        Player hero = GameData.hero;
        ScriptTest.talk(1);
        // ScriptTest.talk(1) and this key sequence must leave exactly one item (3, 22), as the
        // next assert checks.
        TitleTest.keys(53, 56, 56, 53, 53, -6, 53, -7, -7);
        waitMode(1);
        assertEquals(1, GameData.getItemCount(3, 22));
        synchronized (Input.getInstance()) {
            // Every (3, 2) pill is used up, so the low-hp pill from
            // ItemsTest.lowHpUsesAPillByItself cannot save the hero at 1 hp.
            GameData.getInstance().consumeItem(3, 2, GameData.getItemCount(3, 2));
            place(monster(3), -20, 3);
            hero.hp = 1;
        }
        waitMode(3);
        assertTrue(GameWorld.awaitingRevive && GameData.getInstance().inputLocked);
        Emu.hold(53, 5);
        waitMode(1);
        // Holding 5 uses the (3, 22) item: hp is full, stats[0][0] is above 100 and the item count
        // drops to 0.
        assertTrue(hero.hp == hero.getStat(3) && hero.stats[0][0] > 100 && GameData.getItemCount(3, 22) == 0);
        assertEquals(0, GameData.phase);
    }

    @Test
    public void whereBillingCannotBeReachedDeathIsAGameOverBackToTheTitle() throws Exception {
        WorldTest.newGame();
        // With billing unreachable, Popup.isWon is false and death leads to mode 4.
        SmsBilling.setReachable(false);
        synchronized (Input.getInstance()) {
            GameData.getInstance().consumeItem(3, 2, GameData.getItemCount(3, 2));
            place(monster(3), -20, 3);
            GameData.hero.hp = 1;
        }
        waitMode(4);
        assertTrue(GameWorld.showDialog);
        Emu.key(53);
        // Billing is switched back on before the assert, so a failure does not leave it off for
        // later tests in the same JVM.
        SmsBilling.setReachable(true);
        assertSame(Story.getInstance(), Input.getInstance().getScreen());
    }

    @Test
    public void withoutAPillTheTipThenTheUnpaidReviveOfferLoadsTheMapAgain() throws Exception {
        WorldTest.newGame();
        Player hero = GameData.hero;
        synchronized (Input.getInstance()) {
            GameData.getInstance().consumeItem(3, 2, GameData.getItemCount(3, 2));
            place(monster(3), -20, 3);
            hero.hp = 1;
        }
        waitMode(3);
        // Without the (3, 22) item, mode 3 shows a dialog but awaitingRevive stays false.
        assertTrue(GameWorld.showDialog && !GameWorld.awaitingRevive);
        Emu.key(53);
        Emu.frames(2);
        assertTrue(Popup.getInstance().isShowing());
        // Closing the offer unpaid reloads the map: hp is full and the hero stands at
        // GameData2.startX.
        Emu.key(-7);
        waitMode(1);
        assertTrue(hero.hp == hero.getStat(3) && hero.x == GameData2.startX);
    }
}
