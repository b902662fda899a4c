import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class WalkTest {
    static int pixel(int x, int y) {
        // Paints the world at the 240 × 320 screen size and drops the alpha byte from the pixel
        // read.
        Image img = Image.createImage(240, 320);
        GameWorld.getInstance().paint(img.getGraphics());
        int[] rgb = new int[1];
        img.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }

    @Test
    public void heldKeysWalkTheHeroUntilAWallAndTheCameraFollows() throws Exception {
        WorldTest.newGame();
        Player hero = GameData.hero;
        MapManager map = MapManager.getInstance();
        int x0 = hero.x;
        Emu.hold(54, 40);
        assertEquals(3, hero.direction);
        assertTrue(hero.x > x0 + 120);
        assertTrue(GameWorld.cameraX > 0 && hero.x - GameWorld.cameraX < 240);
        // a wall tile under two free rows: walking down stops with the feet just above it
        int c = 2, r = 3;
        // Looks for a tile blocked at its centre whose two tiles above are free, scanning columns
        // 2 to width/16 - 3 row by row from row 3; for c = 2, r = 3 it tests (40, 56), (40, 40)
        // and (40, 24).
        while (!map.isBlocked(c * 16 + 8, r * 16 + 8) || map.isBlocked(c * 16 + 8, r * 16 - 8) || map.isBlocked(c * 16 + 8, r * 16 - 24)) {
            if (++c == map.width / 16 - 2) {
                c = 2;
                r++;
            }
        }
        synchronized (Input.getInstance()) {
            // Starts 12 pixels above the wall's top edge; walking down must stop with y exactly at
            // r * 16.
            hero.setPosition(c * 16 + 8, r * 16 - 12);
        }
        Emu.hold(56, 10);
        assertEquals(1, hero.direction);
        assertEquals(r * 16, hero.y);
        assertTrue(GameWorld.cameraY >= 0 && GameWorld.cameraY <= map.height - 320);
    }

    @Test
    public void theHudShowsHpEnergyAndTheQuickBarItems() throws Exception {
        WorldTest.newGame();
        Player hero = GameData.hero;
        synchronized (Input.getInstance()) {
            hero.setPosition(240, 200);
            GameWorld.followCamera(240, 200);
            GameData.energy = GameData.maxEnergy;
            // The full-stat pixels are taken under the same lock as the changes, so no frame runs
            // between the two paints.
            int[] full = {pixel(97, 8), pixel(88, 18), pixel(77, 306)};
            hero.hp = hero.getStat(3) / 10;
            GameData.energy = 0;
            GameData.getInstance().consumeItem(3, GameData.quickBar[0][1], GameData.getItemCount(3, GameData.quickBar[0][1]));
            assertTrue(full[0] != pixel(97, 8) && full[1] != pixel(88, 18) && full[2] != pixel(77, 306));
        }
    }
}
