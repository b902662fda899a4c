/*
 * Menu tests driven through keys on a new game: the left soft key opens the hub, DOWN moves
 * between icons and FIRE opens a page whose GameMenu.state is the icon index plus one. Each test
 * then walks one page (enhancement, alchemy, shop and bag, flames, skills, quest log, saving) and
 * asserts item counts, coins and menu state. fireWith makes a state change and presses 5 inside
 * one synchronized block, and reflection reads two private GameMenu fields.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MenuTest {
    /**
     * Phone key codes 2, 4, 5, 6 and 8 for moving and firing, with -6 and -7 as the left and right
     * soft keys.
     */
    static final int UP = 50, LEFT = 52, FIRE = 53, RIGHT = 54, DOWN = 56, LSK = -6, RSK = -7;

    static void keys(int... codes) throws Exception {
        for (int c : codes) {
            Emu.key(c);
        }
    }

    // a new game, the menu (left soft key), then the page of the hub's icon `tab`
    static GameMenu page(int tab) throws Exception {
        WorldTest.newGame();
        keys(LSK);
        for (int i = 0; i < tab; i++) {
            keys(DOWN);
        }
        keys(FIRE);
        // Icon tab opens state tab + 1, so page(1) lands on state 2.
        assertEquals(tab + 1, GameMenu.getInstance().state);
        return GameMenu.getInstance();
    }

    // 5 goes down in the same frame as the change, so that nothing runs in between
    static void fireWith(Runnable change) throws Exception {
        synchronized (Input.getInstance()) {
            change.run();
            Input.getInstance().keyPressed(FIRE);
        }
        Emu.frames(2);
        // The key is released outside the lock, after two frames have seen it held.
        Input.getInstance().keyReleased(FIRE);
        Emu.frames(1);
    }

    static int count(int type, int id) {
        return GameData.getItemCount(type, id);
    }

    @Test
    public void hubAndWeaponEnhancement() throws Exception {
        WorldTest.newGame();
        // Down, down, up on the hub leaves the cursor on tab 1 in mode 2.
        keys(LSK, DOWN, DOWN, UP);
        assertEquals(2, GameWorld.mode);
        assertEquals(1, GameMenu.getInstance().tab);
        keys(UP, FIRE, DOWN, FIRE);
        assertTrue(GameWorld.showDialog);
        assertEquals(0, GameMenu.getInstance().subState);
        keys(FIRE, UP, FIRE);
        int attack = GameData.hero.skillStats[0][4];
        keys(FIRE);
        // One enhancement raises inventory[0][3] to 1, leaves 5 of item (4, 0), sets modifier 7 to
        // 22 and adds 2 to attack.
        assertEquals(1, GameData.inventory[0][3]);
        assertEquals(5, count(4, 0));
        assertEquals(22, GameTables.getModifier(7));
        assertEquals(attack + 2, GameData.hero.skillStats[0][4]);
        // Using 4 of the 5 (4, 0) items leaves 1, so the next attempt fails with a dialog and the
        // level stays 1.
        fireWith(() -> GameData.getInstance().consumeItem(4, 0, 4));
        keys(FIRE, FIRE);
        assertEquals(1, GameData.inventory[0][3]);
        assertTrue(GameWorld.showDialog);
        keys(FIRE, RSK, RSK);
        // Two right soft presses close the page and the hub, and a third returns to play in mode
        // 1.
        assertEquals(0, GameMenu.getInstance().state);
        keys(RSK);
        assertEquals(1, GameWorld.mode);
    }

    @Test
    public void alchemy() throws Exception {
        GameMenu m = page(1);
        keys(DOWN, FIRE);
        assertEquals(1, m.subState);
        fireWith(() -> {
            // A blank slotInfo entry starts [0] at 0, so the assert below shows the brew set it to
            // 1.
            GameData2.slotInfo[GameData2.saveSlot] = new short[3];
            // A gauge at 120 with timer 1 and step 5 yields a successful brew: 7 pills, 4 of item
            // (2, 0) left and alchemyExp 2060.
            m.gaugePos = 120;
            m.gaugeTimer = 1;
            m.gaugeStep = 5;
        });
        assertEquals(7, count(3, 2));
        assertEquals(4, count(2, 0));
        assertEquals(2060, GameData.alchemyExp);
        assertEquals(1, GameData2.slotInfo[GameData2.saveSlot][0]);
        keys(FIRE, FIRE);
        fireWith(() -> {
            // A gauge at 60 moving the other way fails: pills stay 7, item (2, 0) drops from 4 to
            // 2 and alchemyExp still rises by 10 to 2070.
            m.gaugePos = 60;
            m.gaugeTimer = 1;
            m.gaugeStep = 5;
            m.gaugeDir = true;
        });
        assertEquals(7, count(3, 2));
        assertEquals(2, count(2, 0));
        assertEquals(2070, GameData.alchemyExp);
        keys(FIRE, DOWN, RIGHT, FIRE);
        assertTrue(GameWorld.showDialog);
        keys(FIRE, DOWN, FIRE);
        assertTrue(GameWorld.showDialog);
        assertEquals(0, m.subState);
        assertEquals(2, count(2, 0));
        keys(FIRE, UP, UP, UP, LEFT, FIRE, FIRE);
        // Paid answers are switched back off in finally, so later tests see unpaid billing even if
        // this one throws.
        SmsBilling.answerPaid(true);
        try {
            keys(FIRE, FIRE);
        } finally {
            SmsBilling.answerPaid(false);
        }
        // The paid purchase sets the alchemyGuide flag below zero.
        assertTrue(Popup.unlockState[Popup.alchemyGuide] < 0);
        keys(FIRE);
        assertTrue(GameWorld.showDialog);
        assertEquals(0, m.subState);
        fireWith(() -> {
            // Adds the two ingredients the next recipe uses.
            GameData.getInstance().addItem(new short[]{2, 4, 1});
            GameData.getInstance().addItem(new short[]{2, 5, 1});
        });
        keys(DOWN, DOWN, DOWN, DOWN, DOWN, UP, UP, UP, UP, FIRE);
        assertEquals(1, m.subState);
        fireWith(() -> {
            m.gaugePos = 120;
            m.gaugeTimer = 1;
            m.gaugeStep = 5;
        });
        // The new recipe yields one (3, 0), uses both added items and leaves (2, 0) at 2.
        assertEquals(1, count(3, 0));
        assertEquals(0, count(2, 4) + count(2, 5));
        assertEquals(2, count(2, 0));
    }

    @Test
    public void shopAndBag() throws Exception {
        GameMenu m = page(2);
        keys(DOWN, FIRE, FIRE, FIRE);
        // Buying drops coins to 2985 and raises (2, 0) to 7.
        assertEquals(2985, GameData.coins);
        assertEquals(7, count(2, 0));
        keys(FIRE);
        // With only 10 coins the purchase fails, coins and the count stay the same, and the next
        // FIRE opens the coin popup.
        fireWith(() -> GameData.coins = 10);
        keys(FIRE, FIRE);
        assertEquals(10, GameData.coins);
        assertEquals(7, count(2, 0));
        keys(FIRE);
        assertTrue(Popup.getInstance().isShowing());
        keys(RSK, RSK, RSK, RIGHT, DOWN, FIRE, FIRE, FIRE);
        // Selling the (4, 0) items raises coins from 10 to 610 and leaves none.
        assertEquals(610, GameData.coins);
        assertEquals(0, count(4, 0));
        keys(FIRE);
        // At 10 hp, using a pill from the bag leaves 4 pills and raises hp.
        fireWith(() -> GameData.hero.hp = 10);
        keys(DOWN, FIRE);
        assertEquals(4, count(3, 2));
        assertTrue(GameData.hero.hp > 10);
        keys(FIRE, FIRE, FIRE, RIGHT, RIGHT, FIRE);
        // The quick bar slot then holds 3 and 2, the type and id of the pill.
        assertEquals(3, GameData.quickBar[2][0]);
        assertEquals(2, GameData.quickBar[2][1]);
    }

    @Test
    public void flames() throws Exception {
        GameMenu m = page(3);
        // 14900 flame points reach 15000 after the next presses, and 5 of item (4, 0) remain.
        fireWith(() -> GameData.flamePoints[0] = 14900);
        keys(FIRE, FIRE, FIRE);
        assertEquals(15000, GameData.flamePoints[0]);
        assertEquals(5, count(4, 0));
        keys(FIRE, RIGHT, RIGHT, FIRE);
        assertTrue(GameWorld.showDialog);
        assertEquals(0, m.subState);
    }

    @Test
    public void skills() throws Exception {
        page(4);
        keys(FIRE);
        // One FIRE brings skills 0 and 4 to level 2 and leaves 2 of item (3, 8).
        assertEquals(2, GameData.skillLevels[0]);
        assertEquals(2, GameData.skillLevels[4]);
        assertEquals(2, count(3, 8));
        // With skill 4 at 0, skill 0 stays at level 2.
        fireWith(() -> GameData.skillLevels[4] = 0);
        keys(FIRE);
        assertEquals(2, GameData.skillLevels[0]);
        // At level 5 a dialog shows and the level stays 5.
        fireWith(() -> GameData.skillLevels[0] = 5);
        keys(FIRE);
        assertTrue(GameWorld.showDialog);
        assertEquals(5, GameData.skillLevels[0]);
        keys(FIRE, RIGHT, FIRE, RIGHT, RIGHT, FIRE);
        assertEquals(8, GameData.quickBar[2][0]);
        assertEquals(0, GameData.quickBar[2][1]);
        keys(FIRE, RSK, LEFT, DOWN, DOWN, DOWN, DOWN, FIRE);
        assertTrue(GameWorld.showDialog);
        keys(FIRE);
        assertTrue(Popup.getInstance().isShowing());
        keys(FIRE, FIRE, UP, UP, UP, UP);
        // The fifth-skill offer is closed without paying, so result stays 3.
        assertEquals(3, Popup.getResult());
        java.lang.reflect.Field top = GameMenu.class.getDeclaredField("pageTop");
        top.setAccessible(true);
        // After four UPs the page's private scroll is back at 0.
        assertEquals(0, top.get(GameMenu.getInstance()));
    }

    @Test
    public void questLog() throws Exception {
        GameMenu m = page(5);
        java.lang.reflect.Field list = GameMenu.class.getDeclaredField("selectedIndex");
        list.setAccessible(true);
        // The quest list shows ids 1 and 2, and RIGHT switches it to 200 and 201.
        assertArrayEquals(new short[]{1, 2}, (short[]) list.get(m));
        keys(RIGHT);
        assertArrayEquals(new short[]{200, 201}, (short[]) list.get(m));
    }

    @Test
    public void saveFromTheSystemMenu() throws Exception {
        page(6);
        // Saving writes {1, 0, 1} into the current slot's slotInfo.
        keys(DOWN, DOWN, DOWN, DOWN, FIRE, FIRE);
        assertTrue(GameWorld.showDialog);
        assertArrayEquals(new short[]{1, 0, 1}, GameData2.slotInfo[GameData2.saveSlot]);
        synchronized (Input.getInstance()) {
            GameData.coins = 1;
            // Coins and bag are overwritten, then the save is loaded back over them.
            GameData.bag[1] = new short[1][3];
            GameData2.getInstance().loadSave("dpcq2_" + (GameData2.saveSlot + 1));
        }
        // The load restores 3000 coins and 6 of item (2, 0), and targets map 1 at the hero's x.
        assertEquals(3000, GameData.coins);
        assertEquals(6, count(2, 0));
        assertEquals(1, GameData2.targetMap);
        assertEquals(GameData.hero.x, GameData2.targetX);
    }
}
