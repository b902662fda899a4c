import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class PurchaseTest {
    @Test
    public void rightSoftKeyOfferIsRefusedUnpaidAndClosingReturnsToPlay() throws Exception {
        TitleTest.newGame();
        // Copies taken first prove that a refusal changes nothing.
        byte[] flags = (byte[]) Popup.unlockState.clone();
        int coins = GameData.coins;
        TitleTest.keys(-7);
        assertEquals(7, GameWorld.mode);
        assertTrue(Popup.getInstance().isShowing());
        TitleTest.keys(53);
        // One tap of 5 keeps the offer open; holding 5 for 5 frames closes it with result 3.
        assertTrue(Popup.getInstance().isShowing());
        Emu.hold(53, 5);
        TitleTest.playing();
        assertEquals(0, GameData.phase);
        assertEquals(3, Popup.getResult());
        assertEquals(coins, GameData.coins);
        assertArrayEquals(flags, Popup.unlockState);
    }

    @Test
    public void coinsSkillRecipeAndGeneralOffersAreRefusedAndTheSystemPageComesBack() throws Exception {
        TitleTest.newGame();
        byte[] flags = (byte[]) Popup.unlockState.clone();
        int coins = GameData.coins;
        int gold = GameData.gold;
        TitleTest.keys(-6, 50, 53);
        // Four offers down the system page, each refused with 5 then the right soft key, returning
        // to state 7, subState 0.
        for (int n = 0; n < 4; n++) {
            TitleTest.keys(53);
            assertTrue(Popup.getInstance().isShowing());
            TitleTest.keys(53, -7);
            assertFalse(Popup.getInstance().isShowing());
            assertEquals(7, GameMenu.getInstance().state);
            assertEquals(0, GameMenu.getInstance().subState);
            TitleTest.keys(56);
        }
        assertArrayEquals(flags, Popup.unlockState);
        assertEquals(coins, GameData.coins);
        assertEquals(gold, GameData.gold);
    }

    @Test
    public void aPaidReviveSetsItsStoredFlagAndTheHeroPlaysOnWithFullHp() throws Exception {
        TitleTest.newGame();
        SmsBilling.answerPaid(true);
        try {
            synchronized (Input.getInstance()) {
                // Under the lock, so hp 0 and the defeat come in before one frame.
                GameData.hero.hp = 0;
                GameData.hero.showDefeat();
            }
            TitleTest.keys(53);
            assertTrue(Popup.getInstance().isShowing());
            TitleTest.keys(53, 53);
            TitleTest.playing();
        } finally {
            // Resets to refusal even if a step above fails.
            SmsBilling.answerPaid(false);
        }
        assertEquals(GameData.hero.getStat(3), GameData.hero.hp);
        assertTrue(Popup.unlockState[Popup.revivePopup] < 0);
        RecordStore store = RecordStore.openRecordStore("dpcq2_sms", false);
        // The paid flag is stored in record 1 of "dpcq2_sms", at byte revivePopup.
        assertTrue(store.getRecord(1)[Popup.revivePopup] < 0);
        store.closeRecordStore();
    }
}
