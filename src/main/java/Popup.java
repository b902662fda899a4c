/*
 * Shows one purchase offer at a time as a panel over the game. show picks the page and clears the
 * answer, paint both draws the panel and reads its keys, and buy asks SmsBilling to charge the
 * page's price. On a paid answer, buy marks the page's flag, writes unlockState to record 1 and
 * grants the page's reward. The one instance comes from getInstance, while unlockState and result
 * are static and are read from outside: the tests check unlockState[alchemyGuide] and getResult.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

// The purchase (SMS billing) offers. A page id is also the index of its flag in unlockState
// (< 0 = bought; the messageId page sells the skillGuide item). The flags live in their own record store.
public final class Popup {
    private static Popup instance;
    /**
     * One flag per page id 0..7, all zero until something is bought; the static block replaces the
     * whole array with record 1 when the store has one.
     */
    public static byte[] unlockState = new byte[8];
    public static final int messageId = 0;
    public static final int kind = 1;
    public static final int revivePopup = 2;
    public static final int shopPopup = 3;
    public static final int shopGuide = 4;
    public static final int generalGuide = 5;
    public static final int skillGuide = 6;
    public static final int alchemyGuide = 7;
    /**
     * titles, texts and prices are all indexed by page id, so each needs exactly eight entries.
     */
    private static final String[] titles = {"D\u1ecb H\u1ecfa \u0110\u1ebf Vi\u00eam", "C\u1eeda h\u00e0ng", "H\u1ed3i sinh",
            "Kim ti\u1ec1n", "Kim ti\u1ec1n", "V\u00e0ng", "D\u1ecb H\u1ecfa \u0110\u1ebf Vi\u00eam", "\u0110an ph\u01b0\u01a1ng Th\u00e1nh ph\u1ea9m"};
    private static final String[][] texts = {
            {"M\u1edf kh\u00f3a k\u1ef9 n\u0103ng th\u1ee9 n\u0103m,", "\u0111an d\u01b0\u1ee3c g\u1ea5p \u0111\u00f4i."},
            {"Nh\u1eadn ngay 5000 kim ti\u1ec1n."},
            {"H\u1ed3i sinh t\u1ea1i ch\u1ed7,", "\u0111\u1ea7y sinh l\u1ef1c."},
            {"Kim ti\u1ec1n ch\u01b0a \u0111\u1ee7!", "Nh\u1eadn ngay 5000 kim ti\u1ec1n."},
            {"Nh\u1eadn ngay 5000 kim ti\u1ec1n."},
            {"Nh\u1eadn ngay 9999 v\u00e0ng."},
            {"M\u1edf kh\u00f3a k\u1ef9 n\u0103ng th\u1ee9 n\u0103m,", "\u0111an d\u01b0\u1ee3c g\u1ea5p \u0111\u00f4i."},
            {"M\u1edf kh\u00f3a c\u00e1c \u0111an ph\u01b0\u01a1ng", "Th\u00e1nh ph\u1ea9m."}};
    /**
     * Passed to SmsBilling.send together with the page and painted on the price line; for example
     * the revive page (2) costs 5000.
     */
    private static final int[] prices = {15000, 10000, 5000, 10000, 10000, 15000, 15000, 15000};
    /**
     * Static, so it outlives a popup; show puts it back to 3 and only a paid buy sets 1.
     */
    private static int result = 3;
    private int page;
    private boolean showing;
    private boolean answered;
    private boolean paid;
    /**
     * Frame in which show ran; paint ignores keys during that frame, so the press that opened the
     * popup is not taken as an answer.
     */
    private int shownAt;

    static {
        try {
            // Any exception, such as a store that cannot open, leaves the eight zero flags, so
            // nothing counts as bought.
            RecordStore store = RecordStore.openRecordStore("dpcq2_sms", true);
            if (store.getNumRecords() > 0) {
                unlockState = store.getRecord(1);
            }
            store.closeRecordStore();
        } catch (Exception e) {
        }
    }

    public static Popup getInstance() {
        if (instance == null) {
            instance = new Popup();
        }
        return instance;
    }

    // the revive offer needs the billing service; without it a death is a plain game over
    public static boolean isWon() {
        return SmsBilling.isReachable();
    }

    // 1 = bought, 3 = closed without a purchase
    public static int getResult() {
        return result;
    }

    /**
     * paint indexes titles, texts and prices with id, so callers must pass 0..7.
     */
    public final void show(int id, int mode) {
        this.page = id;
        this.showing = true;
        this.answered = false;
        this.paid = false;
        this.shownAt = Input.frameCount;
        result = 3;
    }

    public final boolean isShowing() {
        return this.showing;
    }

    /**
     * paint calls this only while !answered, so it runs at most once per showing; a failed charge
     * still sets answered, which switches the panel to the failure text and hides the accept
     * label.
     */
    private void buy() {
        this.answered = true;
        this.paid = SmsBilling.send(this.page, prices[this.page]);
        if (!this.paid) {
            return;
        }
        result = 1;
        // For example, buying page 0 sets unlockState[6], while buying page 3 sets unlockState[3].
        unlockState[this.page == messageId ? skillGuide : this.page] = -1;
        try {
            RecordStore store = RecordStore.openRecordStore("dpcq2_sms", true);
            // Record 1 is overwritten when it exists; otherwise addRecord creates the first
            // record, which gets id 1 and is what the static block reads at the next start.
            if (store.getNumRecords() > 0) {
                store.setRecord(1, unlockState, 0, unlockState.length);
            } else {
                store.addRecord(unlockState, 0, unlockState.length);
            }
            store.closeRecordStore();
        } catch (Exception e) {
        }
        // Rewards are handed out only after the flags are stored; pages 0, 6 and 7 get nothing
        // here beyond their flag.
        if (this.page == revivePopup) {
            // A revive unlocks input and refills hp to getStat(3), the value the tests compare
            // against as full hp.
            GameData.getInstance().inputLocked = false;
            GameData.hero.refresh();
            ((Inventory) GameData.hero).hp = GameData.hero.getStat((byte) 3);
        } else if (this.page == generalGuide) {
            GameData.addGold(9999);
        } else if (this.page == kind || this.page == shopPopup || this.page == shopGuide) {
            GameData.addCoins(5000);
        }
    }

    // also reads the keys (nothing else updates the popup): left soft key / 5 buys, right soft key closes
    public final void paint(Graphics g) {
        if (!this.showing) {
            return;
        }
        if (Input.frameCount != this.shownAt) {
            if (!this.answered && Input.isPressed(4112)) {
                this.buy();
            } else if (Input.isPressed(this.answered ? 12304 : 8192)) {
                this.showing = false;
                // Asks for a redraw of what was under the panel and releases the held keys before
                // returning.
                GameWorld.requestRedraw();
                Input.getInstance().releaseKeys();
                return;
            }
        }
        // The panel is 192 by 128 at (24, 96); its centre x, 24 + 192 / 2 = 120, anchors every
        // centred line.
        GameMenu.getInstance().paintFramedPanel(g, 24, 96, 192, 128, false);
        Draw.drawString(g, titles[this.page], 120, 104, Graphics.TOP | Graphics.HCENTER, Draw.palette[2]);
        String[] lines = !this.answered ? texts[this.page] : this.paid ? new String[]{"Mua th\u00e0nh c\u00f4ng!"}
                : new String[]{"Thanh to\u00e1n th\u1ea5t b\u1ea1i!", "Ch\u01b0a mua \u0111\u01b0\u1ee3c."};
        for (int i = 0; i < lines.length; i++) {
            // Line i starts at y 130 + i × (lineHeight + 2), so a two-line offer sits above the
            // price at y 180.
            Draw.drawString(g, lines[i], 120, 130 + i * (FontMetrics.lineHeight + 2), Graphics.TOP | Graphics.HCENTER, 0xffffff);
        }
        // The price and the accept label show only before an answer, while the close label is
        // always drawn.
        if (!this.answered) {
            Draw.drawString(g, "Gi\u00e1: " + prices[this.page] + " VN\u0110", 120, 180, Graphics.TOP | Graphics.HCENTER, Draw.palette[1]);
            Draw.drawString(g, "\u0110\u1ed3ng \u00fd", 32, 218, Graphics.BOTTOM | Graphics.LEFT, 0xffffff);
        }
        Draw.drawString(g, "\u0110\u00f3ng", 208, 218, Graphics.BOTTOM | Graphics.RIGHT, 0xffffff);
    }
}
