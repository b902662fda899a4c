/*
 * Runs the title screens as one GameScreen whose page field decides both what update does with
 * keys and what paint draws. On the menu (page 1) each entry opens a page, and the slot page
 * starts a game through play. Pages 0, 1 and 2 handle their own keys and return early; pages 3, 4
 * and 5 fall through to a shared back check that returns to the menu. play builds fresh or loaded
 * game data and then hands control to GameWorld by switching Input's screen.
 */
import javax.microedition.lcdui.Graphics;

// The title: page 0 splash (any key), 1 menu, 2 save slots (new game or continue), 3 settings (volume), 4 help,
// 5 about.
public final class Story implements GameScreen {
    private static Story instance;
    public static boolean started;
    /**
     * Indexed by page, one entry for each page 0..5, with pages 0 and 1 sharing the game title;
     * each is stored as glyph codes for Draw.drawText.
     */
    public static short[][] titles = {glyphs("\u0110\u1ea5u Ph\u00e1 Th\u01b0\u01a1ng Khung"),
            glyphs("\u0110\u1ea5u Ph\u00e1 Th\u01b0\u01a1ng Khung"), glyphs("Ti\u1ebfp t\u1ee5c"),
            glyphs("C\u00e0i \u0111\u1eb7t"), glyphs("Tr\u1ee3 gi\u00fap"), glyphs("Gi\u1edbi thi\u1ec7u")};
    /**
     * Shown five lines at a time on page 4; with seven lines, top runs from 0 to 2.
     */
    public static String[] helpLines = {"2,4,6,8: di chuy\u1ec3n", "5: c\u00f4ng k\u00edch/\u0111\u1ed1i tho\u1ea1i",
            "1,3,7,9: k\u1ef9 n\u0103ng", "0: bi\u1ebfn h\u00ecnh", "M\u1ec1m tr\u00e1i: menu", "M\u1ec1m ph\u1ea3i: h\u1ec7 th\u1ed1ng",
            "Luy\u1ec7n \u0111an \u0111\u1ec3 m\u1ea1nh h\u01a1n"};
    // menu entries: new game, continue, settings, help, about, exit (labels GameMenu.spriteIds[10][k])
    private static final byte[] labels = {0, 1, 2, 3, 5, 4};
    /**
     * When true, the splash page moves on to the menu at its next update without waiting for a
     * key; start clears it.
     */
    public boolean skipping;
    int page;
    // the slot page picks where a new game saves; a used slot asks before it is overwritten
    private boolean fresh;
    /**
     * True while the slot page asks whether to overwrite a used slot; paint then passes mode 2 to
     * paintSaveSlots instead of 0.
     */
    private boolean confirm;
    /**
     * The cursor: menu entry 0..5 on page 1, and slot or yes/no choice 0..1 on page 2.
     */
    private int sel;
    /**
     * Scroll offset of the help page, kept in range by update.
     */
    int top;

    // the same codes as tools/hy.py glyphs()
    private static short[] glyphs(String s) {
        short[] codes = new short[s.length()];
        for (int i = 0; i < codes.length; i++) {
            codes[i] = (short) (s.charAt(i) % 512);
        }
        return codes;
    }

    public static Story getInstance() {
        if (instance == null) {
            instance = new Story();
        }
        return instance;
    }

    /**
     * Every change of page goes through here, so the cursor and the help scroll always start at 0.
     */
    public final void start(int page) {
        started = true;
        this.skipping = false;
        this.page = page;
        this.sel = 0;
        this.top = 0;
    }

    public final void update() {
        switch (this.page) {
            case 0:
                // keyState is non-zero while any key is held, so any key leaves the splash.
                if (this.skipping || Input.keyState != 0) {
                    this.start(1);
                }
                return;
            case 1:
                if (Input.isPressed(4)) {
                    this.sel = (this.sel + 1) % labels.length;
                } else if (Input.isPressed(8)) {
                    // Adding length − 1 instead of subtracting 1 keeps the value non-negative:
                    // from entry 0 this gives (0 + 6 − 1) % 6 = 5.
                    this.sel = (this.sel + labels.length - 1) % labels.length;
                } else if (Input.isPressed(4112)) {
                    switch (this.sel) {
                        case 5:
                            Midlet.instance.destroyApp(true);
                            return;
                        default:
                            this.fresh = this.sel == 0;
                            this.confirm = false;
                            // Entries 0 and 1 both open page 2, and fresh tells new game from
                            // continue; entries 2, 3 and 4 open pages 3, 4 and 5.
                            this.page = this.sel == 0 ? 2 : this.sel + 1;
                            this.sel = 0;
                    }
                }
                return;
            case 2:
                if (GameWorld.showDialog) {
                    // While a message box is open it takes every key, until 12304 closes it.
                    GameWorld.showDialog = !Input.isPressed(12304);
                } else if (Input.isPressed(12)) {
                    // 1 − sel flips between 0 and 1: the two slots on the plain page, or yes (0)
                    // and no (1) while confirming.
                    this.sel = 1 - this.sel;
                } else if (this.confirm && Input.isPressed(4112)) {
                    this.confirm = false;
                    // On yes a new game starts in the chosen slot; on no the slot is kept and the
                    // cursor goes back onto it.
                    if (this.sel == 0) {
                        this.play(-1);
                    }
                    this.sel = GameData2.saveSlot;
                } else if (this.fresh && Input.isPressed(4112)) {
                    // The slot is stored before the check so that play and any later save use it;
                    // a first slotInfo entry of 0 marks an empty slot, which starts at once.
                    GameData2.saveSlot = this.sel;
                    if (GameData2.slotInfo[this.sel][0] == 0) {
                        this.play(-1);
                        return;
                    }
                    this.confirm = true;
                    // Asking starts with the cursor on 1, the no choice.
                    this.sel = 1;
                } else if (Input.isPressed(4112)) {
                    // Continuing from an empty slot shows a message and stays on the page.
                    if (GameData2.slotInfo[this.sel][0] == 0) {
                        MessageBox.getInstance().show(5, "Ch\u01b0a c\u00f3 l\u01b0u tr\u1eef!".toCharArray());
                        return;
                    }
                    this.play(this.sel);
                } else if (Input.isPressed(8192)) {
                    this.start(1);
                }
                return;
            case 3:
                // Settings keys are handled by GameMenu.pollVolume; the break still reaches the
                // back check below.
                GameMenu.pollVolume();
                break;
            case 4:
                if (Input.isPressed(8)) {
                    this.top = Math.max(this.top - 1, 0);
                } else if (Input.isPressed(4)) {
                    // Clamped to 0..helpLines.length − 5, so the last five lines are the lowest
                    // view.
                    this.top = Math.min(this.top + 1, helpLines.length - 5);
                }
                break;
        }
        // Reached only by pages 3, 4 and 5 (page 5 has no case), which return to the menu on
        // 12304.
        if (Input.isPressed(12304)) {
            this.start(1);
        }
    }

    // a fresh game (slot -1) or a saved one, with the hero's sprites loaded; the loading screen comes first
    private void play(int slot) {
        // Leaves the title on its menu page, so whenever Story becomes the screen again it opens
        // there.
        this.start(1);
        GameWorld.getInstance().reset();
        // Fresh data is created first, so a load only overwrites what the save holds; slot 0 loads
        // the record store "dpcq2_1".
        GameData.create();
        if (slot >= 0) {
            GameData2.getInstance().loadSave("dpcq2_" + (slot + 1));
        }
        // Runs after the load, so a loaded game picks its hero from the saved selection.
        GameData.selectHero(GameData.selection[0]);
        GameWorld.getInstance().initOverlay();
        Input.getInstance().setScreen(GameWorld.getInstance());
    }

    public final void paint(Graphics g) {
        g.setColor(0x20202c);
        g.fillRect(0, 0, 240, 320);
        GameMenu menu = GameMenu.getInstance();
        Draw.drawText(g, titles[this.page], 2, 120, 30, 2);
        switch (this.page) {
            case 0:
                Draw.drawString(g, "\u0110\u1ea5u Ph\u00e1 Th\u01b0\u01a1ng Khung 2", 120, 160, Graphics.TOP | Graphics.HCENTER, 0xffffff);
                Draw.drawString(g, "Nh\u1ea5n ph\u00edm b\u1ea5t k\u1ef3", 120, 290, Graphics.TOP | Graphics.HCENTER, Draw.palette[4]);
                return;
            case 1:
                for (int i = 0; i < labels.length; i++) {
                    // Entry i is drawn at y 110 + i × 32, with sprite 23 and text colour 2 for the
                    // selected entry and sprite 24 with colour 4 for the rest.
                    GameMenu.uiSprites.draw(g, i == this.sel ? 23 : 24, 120, 110 + i * 32);
                    Draw.drawText(g, GameMenu.spriteIds[10][labels[i]], i == this.sel ? 2 : 4, 120, 99 + i * 32, 2);
                }
                // The box follows the cursor at y 89 + sel × 32; with sel 2 that is 153.
                menu.paintBox(g, 2, 74, 18, 83, 89 + this.sel * 32);
                return;
            case 2:
                // The about page draws with this same method in mode 3.
                menu.paintSaveSlots(g, this.confirm ? 2 : 0, this.sel);
                if (GameWorld.showDialog) {
                    MessageBox.getInstance().paint(g);
                }
                return;
            case 3:
                menu.paintVolume(g);
                return;
            case 4:
                menu.paintHelp(g, this.top);
                return;
            case 5:
                menu.paintSaveSlots(g, 3, 0);
                return;
        }
    }
}
