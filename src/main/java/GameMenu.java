/*
 * Runs an in-game menu system as one shared object: a hub of seven tabs and the pages behind them,
 * plus a teleport map, a typed text scene, a travelling shop with a timed key game, and a training
 * counter. The pages cover a level upgrade, alchemy with a timing gauge, a shop, feeding bag items
 * into flame slots, skills, quests and system options. Each page has an update method and a paint
 * method that share the cursor fields (state, subState, sel, row, col, pageTop, choice, quantity),
 * so what a field means depends on the page held in state. The update method reads Input masks,
 * moves the cursor and writes to GameData and GameData2; the paint method draws from the same
 * fields. update and paint dispatch on state, and changeState zeroes the cursor and builds the
 * list a page needs when pages switch. paint draws only while the static dirty flag is set and
 * then clears it, and getInstance loads the sprite banks, images and map table that the static
 * paint helpers read.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The constructor is private, so getInstance is the only way to obtain the object, and that call
 * also loads the assets the static painters need.
 */
public final class GameMenu {
    /**
     * Created on the first getInstance call and kept in this static field, so every later call
     * gets the same cursor state back.
     */
    private static GameMenu instance;
    /**
     * Page currently shown: 0 is the hub and 1 to 7 are the pages opened from hub tabs 0 to 6,
     * matching the switches in update and paint. changeState stores it through a byte cast.
     */
    public int state;
    /**
     * Step within the current page, such as browsing, an option panel, a quantity dialog or a
     * popup. Each page numbers its own steps, so one value means different things on different
     * pages. changeState resets it to 0.
     */
    public int subState;
    public static short[][] mapData;
    /**
     * Hub tab 0..6. Both keys that move it wrap around, and confirming opens page tab + 1.
     */
    public int tab;
    /**
     * Main cursor, reused per page. It is the visible list row 0..4 on the alchemy and quest
     * pages, 0..3 on the skill and flame pages, and the tab on the shop (0 stock, 1 bag). It is
     * also the system entry 0..7, the teleport entry, and button 0 or 1 on the character page.
     */
    private int sel;
    /**
     * Row within the four visible rows of a six-column item grid. It is also the yes/no row of
     * confirm dialogs, the alchemy column 0/1, the quest list kind, and the first visible line of
     * the control list.
     */
    private int row;
    /**
     * Grid column 0..5 in item grids, and quick-bar slot 0..3 on the skill page. The navigation
     * code keeps it no further right than the last item of its row.
     */
    private int col;
    /**
     * Row of menuIcons for the action panel that opens on an item: 1 buy, 2 to 4 bag actions
     * chosen by item kind, 5 the flame page's two-entry panel.
     */
    private int menuId;
    /**
     * Highlighted entry in the menuIcons row chosen by menuId. It wraps in both directions.
     */
    private int choice;
    /**
     * Amount chosen in a quantity dialog. It is 1..100 when buying, 1..stack size when selling,
     * and bounded by the 15000 cap when feeding flames.
     */
    private int quantity;
    /**
     * Total for the quantity dialog: coins paid or earned in the shops, points added on the flame
     * page. It is recomputed from the unit value each time quantity changes.
     */
    private int price;
    /**
     * What to do when the message box is dismissed. 1 opens a guide popup (alchemy, shop and skill
     * pages) and 2 returns the shop to its grid; 0 means nothing extra.
     */
    private int pendingAction;
    /**
     * Quick-bar slot 0..3 while assigning an item (subState 6). In the travelling shop's key game
     * it counts the keys already entered correctly and indexes keySequence.
     */
    private int tradeIndex;
    /**
     * In grid pages, the type of the item under the cursor, written by the paint methods for the
     * label block. In the teleport list, the map's horizontal scroll offset.
     */
    private int scrollX;
    /**
     * Same split as scrollX: the id of the item under the cursor, or the vertical scroll offset of
     * the teleport map.
     */
    private int scrollY;
    /**
     * Shared short array whose meaning follows the page. It may be the bag entry {type, id, count}
     * being acted on, which is a reference into GameData.bag, so its count follows later item use.
     * It may also be the quest ids from buildList, the skill ids from initSkillList, or the
     * teleport indices from openTeleportList.
     */
    private short[] selectedIndex;
    /**
     * Three rows of glyph codes drawn by paintSaveSlots mode 3: row 0 as a grid of 12 per line,
     * rows 1 and 2 as the two selectable lines.
     */
    public short[][] tabSkills = {{246, 247, 248, 249, 22, 250, 251, 120, 158, 253, 254, 252, 241, 25, 26, 255, 112},
            {260, 261, 262, 247, 257, 263, 264, 264, 250, 251}, {21, 256, 247, 257, 234, 110, 258, 138, 139, 259}};
    /**
     * Label table handed to Draw.drawText. The first index is a page group: 0 dialogs, 1 character
     * page, 4 skill buttons, 5 quest tabs, 6 shop tabs, 7 system entries, 8 shop actions, 9 save
     * slots, 12 alchemy rows. The second index picks a label within the group.
     */
    public static final short[][][] spriteIds;
    /**
     * Item and card images loaded from "/u/p" by loadAssets. paintItemIcon and the page painters
     * index into it.
     */
    public static AnimationData uiImages;
    /**
     * Image for the flame card at slot 4; paintFlamePage skips it while it is null.
     */
    public static AnimationData petImage;
    /**
     * Main UI sprite bank loaded by loadAssets. The painters draw fixed indexes from it, such as
     * 23 and 24 for system buttons and 25 and 26 for the corner arrows.
     */
    public static SpriteBank uiSprites;
    /**
     * Key sprites for the travelling shop's key game. Each direction code is drawn at offset 0
     * while pending, 4 once entered and 8 where the game failed.
     */
    public static SpriteBank keySprites;
    /**
     * Redraw flag shared by paint and paintTeleportMap: each draws only while it is set and then
     * clears it. Any update that changes what is shown must set it. update sets it whenever a key
     * state is present, and every frame on pages that animate.
     */
    public static boolean dirty;
    /**
     * Entries in the current list. For the bag it is the index of the last non-empty slot plus
     * one, so empty slots before that slot stay in the grid.
     */
    private int listCount = 0;
    /**
     * First visible grid row or first visible list entry. The grid index is (pageTop + row) * 6 +
     * col.
     */
    private int pageTop = 0;
    /**
     * Added to sel to pick the flame slot; changeState sets it to 0.
     */
    private int tabOffset = 0;
    /**
     * Nine x,y spawn points for the character page's return trip. Entry 0 is for maps up to 14 and
     * map 37; the rest are picked by map id ranges.
     */
    private int[][] returnPoints = {{292, 289}, {190, 220}, {192, 129}, {162, 72}, {81, 201}, {226, 108}, {261, 176},
            {109, 87}, {123, 188}};
    /**
     * Action lists. Each row lists spriteIds[8] labels, and the shop handlers also dispatch on
     * these values: 0 quick bar, 2 sell, 7 buy, 11 back, 16 use. menuId 1 is {7, 11} for stock,
     * rows 2 to 4 are for bag items, and row 5 is the flame page's panel.
     */
    private static final byte[][] menuIcons;
    /**
     * Marker x of the alchemy gauge, kept within 60..180. Success is judged against a zone centred
     * at 120.
     */
    public int gaugePos = 55;
    /**
     * Pixels the gauge marker moves per tick; it is re-rolled every fifth tick.
     */
    public int gaugeStep = 4;
    /**
     * Gauge tick counter. Every 20th tick flips the direction and every 5th re-rolls the step.
     */
    public int gaugeTimer;
    /**
     * When true the marker moves toward larger x, otherwise toward smaller x.
     */
    public boolean gaugeDir = true;
    /**
     * Hub highlight slide in pixels. It grows by 11 per update from 0 until it reaches 46 or more,
     * so it settles at 55 (0, 11, 22, 33, 44, 55).
     */
    public int slideOffset;
    /**
     * Lines shown by paintList for system option 6, five at a time, with empty strings as blank
     * lines. The 23 entries let the top line run from 0 to 18.
     */
    public final String[] menuLabels = {"<thao t\u00e1c", "N\u00f3i r\u00f5>", "", "Ph\u00edm m\u0169i t\u00ean",
            "L\u00ean xu\u1ed1ng", "Ph\u00edm s\u1ed1", "2,8,4,6", "H\u01b0\u1edbng ki\u1ec3m so\u00e1t", "",
            "Phi\u0301m trung t\u00e2m", "Ph\u00edm s\u1ed1 5", "C\u00f4ng k\u00edch/\u0111\u1ed1i tho\u1ea1i", "",
            "Khoa\u0301i ti\u00ea\u0323p lan:", "Ph\u00edm s\u1ed1", "1,3,7,9", "S\u1eed d\u1ee5ng k\u1ef9 n\u0103ng",
            "Phi\u0301m 0 bi\u00ea\u0301n hi\u0300nh", "", "Phi\u0301m m\u00ea\u0300m tra\u0301i",
            "X\u00e1c nh\u00e2\u0323n/Menu", "Phi\u0301m m\u00ea\u0300m pha\u0309i",
            "Quay la\u0323i/H\u1ec7 th\u1ed1ng"};
    /**
     * Shared tick for the flicker of paintBox types 0 and 1. It advances on every such box drawn
     * rather than once per frame, and cycles through 0..6.
     */
    private int cornerTick = 0;
    /**
     * Frame counter. It makes the quantity-dialog arrows bob (cycling 0..5) and animates the hero
     * on the character page (cycling 0..9, frame = tick / 3).
     */
    private int animTick = 0;
    /**
     * Width in pixels of the success zone centred at x 120. 130 is the full bar, and a hit means
     * 120 ± width / 2.
     */
    private int gaugeWidth = 20;
    /**
     * Stat ids passed to hero.getStat for the six character cells. Cell 4 shows gold instead, so
     * its entry is not read.
     */
    public int[] menuOrder;
    /**
     * Set by skipNextArrow. The next paintArrows or paintFooterArrows call leaves out its left
     * arrow and clears the flag, so it affects one call only.
     */
    private boolean skipArrow;
    /**
     * One row per theme for paintTheme. In themes 15, 16, 17, 19 and 26 the first entry is another
     * theme index rather than a colour.
     */
    private static final int[][] colorTable;
    /**
     * True while a text scene runs: startText sets it and stopText clears it.
     */
    public static boolean inputLocked;
    /**
     * Lines of glyph codes for the text scene; null when no text file is loaded.
     */
    private short[][] textPages;
    /**
     * Progress added per update. At 1, five updates type one glyph.
     */
    private byte textStep;
    /**
     * Progress needed to finish: five per glyph of the text, or 60 for an image-only scene.
     */
    private short textTotal;
    /**
     * Progress so far, compared with textTotal in updateText.
     */
    private short textProgress;
    /**
     * Index of the line being typed. Lines are shown five per screen.
     */
    private byte pageIndex;
    /**
     * Index of the last glyph of the current line that paintText draws.
     */
    private byte charIndex;
    /**
     * Image centred behind the text; loaded by loadText and dropped by stopText.
     */
    private Image backgroundImage;
    /**
     * When true, paintText fills the screen with Draw.fillBox before drawing the image. Only text
     * 2 sets it.
     */
    private boolean showBackdrop;
    private int areaIndex;
    /**
     * Selects the row of GameData2.shopStock that the travelling shop sells from.
     */
    private int stageIndex;
    /**
     * Calls to advanceTraining since the last mark; 21 calls give one mark.
     */
    public int hitCount;
    /**
     * Marks per training level, each held at 2 once its level completes.
     */
    public int[] trainingMarks;
    /**
     * Level being trained. It equals trainingMarks.length when training is complete.
     */
    public int trainingLevel;
    /**
     * Direction codes of the key game. Code 0 expects mask 2, code 1 mask 1, code 2 mask 8 and
     * code 3 mask 4.
     */
    private byte[] keySequence;
    /**
     * State of each key in the game: 0 pending, -1 entered, -2 the key where the game ended. A
     * fresh array replaces it whenever a game starts.
     */
    private byte[] slotState;
    /**
     * Key game clock. It starts at -47 for the countdown, counts up once per update, and the game
     * ends at 100.
     */
    private int timer;
    /**
     * Grid of five rows of four; the constructor sets the first entry of each row to -1.
     */
    private short[][] slotGrid;

    static {
        // Painters index these groups by position (for example spriteIds[1][8 + rank] and
        // spriteIds[1][15 + step]), so reordering entries changes which label appears where.
        spriteIds = new short[][][]{{{99, 100}, {113, 55, 64, 65}, {101, 102}, {110, 111, 99, 100, 112}, {110}, {111},
                {110, 111, 103, 67, 25, 26, 112}, {112, 112, 112}, {226, 23}, {186, 164}, {227, 228}, {229, 61},
                {179, 4}, {8, 9}, {230, 231}, {232, 61}, {186, 233}, {234, 235, 236}, {217, 229, 61, 19, 20}, {19, 20}},
                {{39, 36}, {96, 38}, {54, 55}, {57, 58}, {179, 18}, {59, 60}, {241, 242}, {214, 54}, {179, 185},
                {179, 245}, {179, 240}, {179, 240, 243, 244}, {179, 197}, {179, 184}, {179, 185}, {187, 178},
                {188, 178}, {189, 178}, {190, 178}, {191, 178}, {192, 178}, {193, 178}, {194, 178}, {195, 178},
                {186, 164, 181}, {187, 89}, {188, 89}, {189, 89}, {190, 89}, {191, 89}, {192, 89}, {193, 89}, {194, 89},
                {195, 89}, {219, 40, 39, 36, 220, 221}, {110, 111, 222, 223, 112}, {218}, {14}},
                {{43, 17}, {44, 45}, {46, 47}, {48, 49}, {50, 51}, {52, 47}, {53, 17}, {15, 16}, {54, 55}, {56, 54},
                {57, 58}, {59, 60}, {63, 62}, {61, 62}, {52, 62}, {53, 62}, {15, 16}},
                {{64, 65}, {66, 14}, {67, 68}, {41, 55}, {69, 70}, {64, 65, 71, 58, 30}, {42, 38, 24, 14}, {72, 73},
                {74, 75}, {76, 77, 24, 14}, {66, 14, 37, 38}, {78, 43}, {79}, {80, 81}, {39, 36}, {2, 3}},
                {{66, 14}, {64, 65}, {215, 216, 4, 5, 217, 41}}, {{209, 210, 8, 9}, {211, 210, 8, 9}},
                {{104, 105, 12, 13}, {212, 213}, {12, 13}},
                {{162, 163, 267, 212}, {197, 270}, {197, 89, 196, 271}, {268, 269, 19, 20}, {99, 100}, {64, 65},
                {101, 102}, {103, 67}},
                {{64, 65}, {66, 14}, {67, 68}, {41, 55}, {69, 70}, {64, 65, 71, 58, 30}, {42, 38, 24, 14}, {72, 73},
                {74, 75}, {76, 77, 24, 14}, {66, 14, 37, 38}, {78, 43}, {79}, {80, 81}, {39, 36}, {2, 3}, {96, 38},
                {232, 61}},
                {{114, 115, 25, 26}, {116, 117, 99, 100}, {118, 25, 26}, {116, 117, 99, 100, 112}, {119, 120}},
                {{97, 98, 10, 11}, {99, 100}, {64, 65}, {101, 102}, {103, 67}, {104, 105, 12, 13}, {106, 107, 108, 109},
                {101, 102}, {110, 111, 99, 100, 112}, {110}, {111}, {113, 55, 64, 65}, {110, 111, 103, 67, 25, 26, 112}},
                {{198}, {208}, {199}, {200}, {201}, {202}, {203}, {204}, {205}, {206}, {207}},
                {{197, 89, 196, 164}, {187, 89, 196, 164}, {188, 89, 196, 164}, {189, 89, 196, 164},
                {190, 89, 196, 164}, {191, 89, 196, 164}, {192, 89, 196, 164}, {193, 89, 196, 164}, {194, 89, 196, 164},
                {195, 89, 196, 164}}, {{119, 120}, {265, 14}, {27, 14}, {266, 14}},
                {{238, 239, 72, 73}, {92, 237, 72, 73}, {78, 43}}};
        // Starts set so the very first paint call draws the hub.
        dirty = true;
        // Indexed by menuId. Each value is both a spriteIds[8] label and a case in the shops'
        // action switch, so a new action needs both.
        menuIcons = new byte[][]{{16, 11}, {7, 11}, {0, 16, 2, 11}, {2, 11}, {16, 2, 11}, {17, 11}};
        // Read by paintTheme by position, so row k must match the case label k in that switch.
        colorTable = new int[][]{{6629906, 9000244, 12424296, 14794634, 15914139},
                {2165765, 2889999, 4008735, 4732969, 5127726}, {987146, 1318687, 1783613, 2115154, 2313820},
                {6316906, 9339775, 11246738, 13024168}, {1, 0, 7034414, 0}, {2, 0, 7034414, 0},
                {0, 11510399, 7034414, 0, 2889999, 4008735, 4732969, 5127726}, {14, 16777215, 15914139, 0},
                {8939581, 13742458, 16777215}, {3823706, 6651771, 14931887},
                {6621456, 15642240, 14507264, 11278080, 6621456}, {6621456, 16706433, 16635651, 14507264, 6621456},
                {80480, 8437998, 32989, 89249, 80480}, {3, 0, 7034414, 0},
                {5579535, 7683613, 9129767, 9129767, 9852972}, {20, 0, 7034414, 0}, {20, 0, 7034414, 0},
                {20, 0, 8158332, 0}, {269110, 402499, 602712, 736101, 802924}, {24, 0, 0, 0},
                {13277014, 11224610, 8468579, 4926052, 13277014}, {7680013, 9914628, 12083200, 13859584, 15111170},
                {21, 0, 8158332, 0}, {18, 0, 8158332, 0}, {0, 0, 0, 0, 0}, {24, 0, 8158332, 0}, {25, 0, 8158332, 0}};
        inputLocked = false;
    }

    /**
     * Returns to the hub with a cleared cursor. It leaves subState, pageTop, tab and the lists as
     * they were; changeState(0) resets more.
     */
    public final void reset() {
        this.state = 0;
        this.sel = 0;
        this.row = 0;
        this.col = 0;
    }

    /**
     * Marks the menu for redraw. Once the Popup has closed, it switches the world to mode 1, the
     * same mode the hub's 8192 mask sets; while the popup shows nothing else changes.
     */
    public static void updatePopup() {
        dirty = true;
        if (!Popup.getInstance().isShowing()) {
            GameWorld.getInstance().setMode(1);
        }
    }

    /**
     * Quit confirmation drawn over the system menu: title spriteIds[0][6] and two rows from
     * spriteIds[0][4..5], 14 px apart. The text colour follows selected and the frame follows row;
     * the system menu passes row as selected, so the two agree.
     */
    private void paintQuitConfirm(Graphics graphics, int selected) {
        this.paintFramedPanel(graphics, 58, 118, 124, 96, false);
        Draw.drawText(graphics, spriteIds[0][6], 0, 120, 139, 2);
        for (byte i = 0; i < 2; i++) {
            graphics.setColor(selected == i ? 16705972 : 10385735);
            Draw.drawText(graphics, spriteIds[0][4 + i], -1, 120, 164 + i * 14, 2);
        }
        this.paintBox(graphics, 2, 26, 14, 107, 156 + this.row * 14);
    }

    /**
     * Same layout as paintQuitConfirm with the title spriteIds[0][3], shown for the save option.
     */
    private void paintSaveConfirm(Graphics graphics, int selected) {
        this.paintFramedPanel(graphics, 58, 118, 124, 96, false);
        Draw.drawText(graphics, spriteIds[0][3], 0, 120, 139, 2);
        for (byte i = 0; i < 2; i++) {
            graphics.setColor(selected == i ? 16705972 : 10385735);
            Draw.drawText(graphics, spriteIds[0][4 + i], -1, 120, 164 + i * 14, 2);
        }
        this.paintBox(graphics, 2, 26, 14, 107, 156 + this.row * 14);
    }

    /**
     * Delegates to the Popup singleton so callers can draw it through the menu.
     */
    public static void paintPopup(Graphics graphics) {
        Popup.getInstance().paint(graphics);
    }

    /**
     * Draws two save-slot cards 65 px apart. Mode 0 lets selected pick a card. Other modes frame
     * GameData2.saveSlot and add an overlay: mode 1 a two-entry menu, mode 2 a yes/no with title
     * spriteIds[9][3], mode 3 a glyph panel with two choices 40 px apart.
     */
    public final void paintSaveSlots(Graphics graphics, int mode, int selected) {
        graphics.setColor(2237484);
        graphics.fillRect(32, 56, 176, 208);
        Draw.drawFrame(graphics, 32, 56, 176, 208, false);
        this.paintArrows(graphics, 45, 264, 150);
        uiSprites.draw(graphics, 24, 120, 96);
        Draw.drawText(graphics, spriteIds[7][4], 1, 120, 91, 3);
        for (byte i = 0; i < 2; i++) {
            graphics.setColor(2237484);
            graphics.fillRect(45, 110 + i * 65, 150, 60);
            Draw.drawFrame(graphics, 45, 110 + i * 65, 150, 60, true);
            if (mode == 0 && i == selected) {
                this.paintBox(graphics, 0, 151, 61, 44, 109 + i * 65);
            }
            if (mode != 0) {
                // In the overlay modes the gold colour marks the stored slot, not the overlay
                // cursor.
                graphics.setColor(GameData2.saveSlot == i ? 16705972 : 8164493);
            } else {
                graphics.setColor(selected == i ? 16705972 : 8164493);
            }
            // slotInfo[i][0] of 0 marks an empty slot, which shows a placeholder label and its
            // number 1 or 2.
            if (GameData2.slotInfo[i][0] == 0) {
                Draw.drawText(graphics, spriteIds[9][2], -1, 120, 138 + i * 65, 2);
                Draw.drawNumber(graphics, i + 1, 140, 138 + i * 65, 1, 6);
            } else {
                Draw.drawText(graphics, spriteIds[10][1], -1, 50, 123 + i * 65, 0);
                Draw.drawNumber(graphics, i + 1, 75, 125 + i * 65, 1, 0);
                // Rank label from the saved level slotInfo[i][2]: label 8 + (level - 1) / 9, with
                // level 29 forced to 12. Level 20 gives label 10 and level 28 gives 11.
                Draw.drawText(graphics,
                        spriteIds[1][8 + (GameData2.slotInfo[i][2] == 29 ? 4 : (GameData2.slotInfo[i][2] - 1) / 9)], 2,
                        120, 149 + i * 65, 1);
                // The step within the rank shows only up to level 27, as label 15 + (level - 1) %
                // 9; level 20 gives 16.
                if (GameData2.slotInfo[i][2] <= 27) {
                    Draw.drawText(graphics, spriteIds[1][15 + (GameData2.slotInfo[i][2] - 1) % 9], 2, 108,
                            149 + i * 65, 2);
                }
                // Area names are stored in pairs and the odd entry is drawn, so area 3 reads
                // areaNames[7].
                Draw.drawText(graphics, GameData2.areaNames[GameData2.slotInfo[i][1] * 2 + 1], -1, 95, 123 + i * 65, 0);
            }
        }
        // Drawn after both cards so this frame lies on top of the card backgrounds.
        if (mode != 0) {
            this.paintBox(graphics, 0, 151, 61, 44, 109 + GameData2.saveSlot * 65);
        }
        switch (mode) {
            case 1:
                graphics.setColor(2237484);
                graphics.fillRect(70, 118, 100, 96);
                Draw.drawFrame(graphics, 70, 118, 100, 96, false);
                for (byte i = 0; i < 2; i++) {
                    Draw.drawText(graphics, spriteIds[9][i], selected == i ? 3 : 0, 120, 150 + i * 30, 2);
                }
                this.paintBox(graphics, 2, 60, 14, 90, 142 + selected * 30);
                return;
            case 2:
                graphics.setColor(2237484);
                graphics.fillRect(70, 118, 100, 96);
                Draw.drawFrame(graphics, 70, 118, 100, 96, false);
                Draw.drawText(graphics, spriteIds[9][3], 0, 120, 139, 2);
                for (byte i = 0; i < 2; i++) {
                    Draw.drawText(graphics, spriteIds[0][4 + i], selected == i ? 3 : 0, 120, 160 + i * 20, 2);
                }
                this.paintBox(graphics, 2, 26, 14, 107, 152 + selected * 20);
                return;
            case 3:
                graphics.setColor(2237484);
                graphics.fillRect(32, 56, 176, 208);
                Draw.drawFrame(graphics, 32, 56, 176, 208, false);
                this.paintArrows(graphics, 45, 264, 150);
                for (int i = 0; i < this.tabSkills[0].length; i++) {
                    Draw.drawChar(graphics, this.tabSkills[0][i], 3, 43 + i % 12 * 13, 70 + i / 12 * 13);
                }
                Draw.drawText(graphics, this.tabSkills[1], 0, 120, 160, 3);
                Draw.drawText(graphics, this.tabSkills[2], 0, 120, 200, 3);
                this.paintBox(graphics, 2, 124, 17, 58, 145 + selected * 40);
                break;
            default:
                break;
        }
    }

    /**
     * Sets the key game's six-code sequence, a fresh six-entry slotState, and marks each slotGrid
     * row with -1 in its first entry.
     */
    private GameMenu() {
        this.menuOrder = new int[]{4, 6, 5, 7, 2, 3};
        this.skipArrow = false;
        this.textStep = 1;
        this.textTotal = 0;
        this.textProgress = 0;
        this.trainingMarks = new int[5];
        this.keySequence = new byte[]{0, 1, 2, 3, 1, 3};
        this.slotState = new byte[]{0, 0, 0, 0, 0, 0};
        this.timer = 0;
        this.slotGrid = new short[5][4];
        for (int i = 0; i < this.slotGrid.length; i++) {
            this.slotGrid[i][0] = -1;
        }
    }

    /**
     * Builds the instance on the first call and loads its assets before returning. The static
     * paint helpers read uiSprites and uiImages, so this must have run once before them.
     */
    public static GameMenu getInstance() {
        if (instance == null) {
            instance = new GameMenu();
            instance.loadAssets();
        }
        return instance;
    }

    /**
     * Reads the map table once: mapData is static, so later calls return at once. A failing read
     * prints its stack trace and leaves the method.
     */
    private void loadData() {
        if (mapData != null) {
            return;
        }
        DataInputStream stream = new DataInputStream(this.getClass().getResourceAsStream("/s/h.hy"));
        try {
            mapData = RandomUtil.readTable(stream, mapData);
            stream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs in order: map table, then the sprite banks and images, then GameData2's tables, then
     * the cursor reset. The painters depend on all of them.
     */
    private void loadAssets() {
        this.loadData();
        dirty = true;
        uiSprites = SpriteBank.load("/u/ut");
        keySprites = SpriteBank.load("/u/key");
        uiImages = AnimationData.load("/u/p");
        GameData2.getInstance();
        GameData2.initTables();
        this.clearState();
    }

    /**
     * Per-frame entry point. Any key state marks the screen dirty, then the current page's handler
     * runs. Pages 2, 3, 4, 5 and 7 also set dirty every frame because their gauge, arrows or
     * popups animate.
     */
    public final void update() {
        if (Input.keyState != 0) {
            dirty = true;
        }
        switch (this.state) {
            case 0:
                this.updateHub();
                return;
            case 1:
                this.updateCharacterPage();
                return;
            case 2:
                dirty = true;
                this.updateAlchemyPage();
                return;
            case 3:
                dirty = true;
                this.updateShopPage();
                return;
            case 4:
                dirty = true;
                this.updateFlamePage();
                return;
            case 5:
                dirty = true;
                this.updateSkillPage();
                return;
            case 6:
                this.updateQuestPage();
                return;
            case 7:
                dirty = true;
                this.updateSystemMenu();
                break;
            default:
                break;
        }
    }

    /**
     * Two buttons. sel 0 raises the level held in GameData.inventory[0][3]; sel 1 sends the player
     * to map 62. subState 1 is the upgrade dialog, and subState 2 only waits for the 8192 mask.
     */
    private void updateCharacterPage() {
        switch (this.subState) {
            case 0:
                dirty = true;
                if (GameWorld.showDialog) {
                    // While a dialog is up only the 12304 mask reacts, clearing the dialog flag;
                    // other keys do nothing that frame.
                    if (Input.isPressed(12304)) {
                        GameWorld.showDialog = false;
                        return;
                    }
                    break;
                }
                // Mask 12 toggles sel between the two buttons.
                if (Input.isPressed(12)) {
                    this.sel = this.sel == 0 ? 1 : 0;
                    return;
                }
                if (Input.isPressed(8192)) {
                    this.changeState(0);
                    return;
                }
                if (Input.isPressed(4112)) {
                    // At 9 or more no upgrade is allowed; the last permitted upgrade takes the
                    // level from 8 to 9.
                    if (this.sel == 0 && GameData.inventory[0][3] > 8) {
                        MessageBox.getInstance().show(5,
                                "\u0110\u00e3 \u0111\u1ea1t t\u01a1\u0301i c\u1ea5p cao nh\u1ea5t".toCharArray());
                        return;
                    }
                    // The return trip needs playerLevel 36 or more and GameData.paused false. Each
                    // failure shows a message and stays on the page.
                    if (this.sel == 1 && GameData.playerLevel < 36) {
                        MessageBox.getInstance().show(5,
                                "Th\u1ef1c l\u1ef1c kh\u00f4ng \u0111\u1ea1t t\u1edbi \u0110\u1ea5u V\u01b0\u01a1ng"
                                .toCharArray());
                        return;
                    }
                    if (this.sel == 1 && GameData.paused) {
                        MessageBox.getInstance().show(5,
                                "Kh\u00f4ng th\u1ec3 s\u1eed d\u1ee5ng lu\u0301c na\u0300y".toCharArray());
                        return;
                    }
                    if (this.sel == 1) {
                        // pick the return point that belongs to the current map
                        if (GameData2.targetMap > 14 && GameData2.targetMap != 37) {
                            if (GameData2.targetMap >= 15 && GameData2.targetMap <= 26
                                    || GameData2.targetMap >= 48 && GameData2.targetMap <= 54) {
                                GameData2.targetX = this.returnPoints[1][0];
                                GameData2.targetY = this.returnPoints[1][1];
                            } else if (GameData2.targetMap >= 28 && GameData2.targetMap <= 36
                                    || GameData2.targetMap == 77) {
                                GameData2.targetX = this.returnPoints[2][0];
                                GameData2.targetY = this.returnPoints[2][1];
                            } else if (GameData2.targetMap >= 40 && GameData2.targetMap <= 47) {
                                GameData2.targetX = this.returnPoints[3][0];
                                GameData2.targetY = this.returnPoints[3][1];
                            } else if (GameData2.targetMap == 55 || GameData2.targetMap == 27) {
                                GameData2.targetX = this.returnPoints[4][0];
                                GameData2.targetY = this.returnPoints[4][1];
                            } else if (GameData2.targetMap == 38 || GameData2.targetMap == 39
                                    || GameData2.targetMap == 56 || GameData2.targetMap == 57) {
                                GameData2.targetX = this.returnPoints[5][0];
                                GameData2.targetY = this.returnPoints[5][1];
                            } else if (GameData2.targetMap >= 78 && GameData2.targetMap <= 82) {
                                GameData2.targetX = this.returnPoints[6][0];
                                GameData2.targetY = this.returnPoints[6][1];
                            } else if (GameData2.targetMap >= 64 && GameData2.targetMap <= 76
                                    || GameData2.targetMap == 84) {
                                GameData2.targetX = this.returnPoints[7][0];
                                GameData2.targetY = this.returnPoints[7][1];
                            } else if (GameData2.targetMap == 83) {
                                GameData2.targetX = this.returnPoints[8][0];
                                GameData2.targetY = this.returnPoints[8][1];
                            }
                        } else {
                            GameData2.targetX = this.returnPoints[0][0];
                            GameData2.targetY = this.returnPoints[0][1];
                        }
                        // The map id is written after the coordinates, so the stored point belongs
                        // to map 62; setMode(0) then hands control back to the world.
                        GameData2.targetMap = 62;
                        GameWorld.getInstance().setMode(0);
                        return;
                    }
                    // Reached only for sel 0, because sel 1 returned above, so this opens the
                    // upgrade dialog.
                    this.subState = this.sel + 1;
                    return;
                }
                break;
            case 1:
                if (GameWorld.showDialog) {
                    if (Input.isPressed(12304)) {
                        GameWorld.showDialog = false;
                        return;
                    }
                    break;
                }
                if (Input.isPressed(8192)) {
                    this.subState = 0;
                    return;
                }
                if (Input.isPressed(4112)) {
                    // The upgrade needs level + 1 items of type 4, id 0, so going from 2 to 3
                    // takes 3. The check comes before consumeItem, so nothing is taken when the
                    // player is short.
                    if (GameData.getInstance().hasItem(4, 0, GameData.inventory[0][3] + 1)) {
                        GameData.getInstance().consumeItem(4, 0, GameData.inventory[0][3] + 1);
                        GameData.inventory[0][3]++;
                        MessageBox.getInstance().show(5, "C\u01b0\u1eddng h\u00f3a th\u00e0nh c\u00f4ng".toCharArray());
                        // Stats are reapplied after the increment so the hero reflects the new
                        // level at once.
                        GameData.hero.applyStats();
                        this.subState = 0;
                        return;
                    }
                    MessageBox.getInstance().show(5, "Vi\u00eam Tinh Th\u1ea1ch ch\u01b0a \u0111\u1ee7".toCharArray());
                    return;
                }
                break;
            case 2:
                if (Input.isPressed(8192)) {
                    this.subState = 0;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Recounts the bag and moves the grid cursor and scroll back to the start. Example: slot
     * counts 5, 0, 3, 0, 0 give listCount 3, keeping empty slot 1 in the grid.
     */
    private void resetSelection() {
        this.listCount = 0;
        for (int i = GameData.bag[1].length - 1; i >= 0; i--) {
            if (GameData.bag[1][i][2] != 0) {
                this.listCount = i + 1;
                break;
            }
        }
        this.pageTop = 0;
        this.row = 0;
        this.col = 0;
        this.scrollX = 0;
        this.scrollY = 0;
    }

    /**
     * Same count as resetSelection, but leaves the cursor where it is.
     */
    private void refreshSelectionCount() {
        this.listCount = 0;
        for (int i = GameData.bag[1].length - 1; i >= 0; i--) {
            if (GameData.bag[1][i][2] != 0) {
                this.listCount = i + 1;
                return;
            }
        }
    }

    /**
     * Recipe rows are [output amount or -1, ingredient count n, id1, need1, id2, need2, ...]. For
     * each bag entry of type 2 that matches an ingredient id, it checks the stack, and any short
     * stack fails at once. It returns true as soon as n matches have been counted. Example: the
     * row {1, 2, 5, 3, 7, 1} needs 3 of id 5 and 1 of id 7. With n = 0 the result is always true.
     */
    private static boolean hasRequirements(int index) {
        int found = 0;
        for (int i = 0; i < GameData.bag[1].length; i++) {
            for (int j = 0; j < GameData.recipes[index][1]; j++) {
                if (2 == GameData.bag[1][i][0] && GameData.recipes[index][2 + j * 2] == GameData.bag[1][i][1]) {
                    if (GameData.bag[1][i][2] < GameData.recipes[index][2 + j * 2 + 1]) {
                        return false;
                    }
                    found++;
                }
            }
            if (found == GameData.recipes[index][1]) {
                return true;
            }
        }
        // Also covers a bag with no entries, where the loop never runs.
        if (found == GameData.recipes[index][1]) {
            return true;
        }
        return false;
    }

    // the first row always shows recipes 0 and 1; the rows below scroll with pageTop
    private int selectedRecipe() {
        // Example: sel 2, pageTop 1, row 1 gives (1 + 2) * 2 + 1 = 7. sel 0 ignores pageTop and
        // gives recipe 0 or 1.
        return (this.sel == 0 ? 0 : this.pageTop + this.sel) * 2 + this.row;
    }

    /**
     * Three steps: browse (subState 0), the timing gauge (1) and the guide popup (2). The recipe
     * index is taken from the cursor once at the top, and the cursor does not move during the
     * gauge, so the outcome applies to the recipe chosen on entry.
     */
    private void updateAlchemyPage() {
        int recipe = this.selectedRecipe();
        switch (this.subState) {
            case 0:
                if (GameWorld.showDialog) {
                    if (Input.isPressed(12304)) {
                        GameWorld.showDialog = false;
                        // pendingAction 1 is set when the first row is locked, so dismissing that
                        // message opens the alchemy guide and waits in subState 2.
                        switch (this.pendingAction) {
                            case 1:
                                Popup.getInstance().show(Popup.alchemyGuide, 2);
                                GameWorld.showPopup = true;
                                this.subState = 2;
                                this.pendingAction = 0;
                                break;
                            default:
                                break;
                        }
                        return;
                    }
                    break;
                }
                if (Input.isPressed(8192)) {
                    this.changeState(0);
                    return;
                }
                if (Input.isPressed(4)) {
                    // pageTop is tested against the old sel: only a press while sel is already 4
                    // scrolls, up to 7. With five visible rows that reaches row 11, which holds
                    // recipes 22 and 23.
                    this.pageTop = this.sel == 4 && ++this.pageTop > 7 ? 7 : this.pageTop;
                    this.sel = ++this.sel > 4 ? 4 : this.sel;
                    return;
                }
                if (Input.isPressed(8)) {
                    // Mirror of the step above: it scrolls back only from sel 0 and never below 0.
                    this.pageTop = this.sel == 0 && --this.pageTop < 0 ? 0 : this.pageTop;
                    this.sel = --this.sel < 0 ? 0 : this.sel;
                    return;
                }
                if (Input.isPressed(3)) {
                    // Mask 3 switches between the two recipes of a row.
                    this.row = this.row == 1 ? 0 : 1;
                    return;
                }
                if (Input.isPressed(4112)) {
                    // -1 in column 0 marks an empty recipe slot, so the press is ignored.
                    if (GameData.recipes[recipe][0] == -1) {
                        return;
                    }
                    // recipeState -1 blocks brewing; the same value makes the painter show the
                    // recipe's third text.
                    if (GameData2.recipeState[recipe] == -1) {
                        MessageBox.getInstance().show(5, "Kh\u00f4ng \u0111\u1ea1t \u0111\u01b0\u1ee3c thu\u1ed1c!".toCharArray());
                        return;
                    }
                    // The first row is locked while Popup.unlockState[7] is 0 or more.
                    // pendingAction 1 makes the guide follow the message.
                    if (Popup.unlockState[7] >= 0 && this.sel == 0) {
                        MessageBox.getInstance().show(5, "Kh\u00f4ng \u0111\u1ea1t \u0111\u01b0\u1ee3c thu\u1ed1c!".toCharArray());
                        this.pendingAction = 1;
                        return;
                    }
                    if (this.sel == 0) {
                        // The first row always gets the full 130 px zone.
                        if (GameMenu.hasRequirements(recipe)) {
                            this.gaugeWidth = 130;
                            this.subState = 1;
                            return;
                        }
                    } else if (GameMenu.hasRequirements(recipe)) {
                        // the success window shrinks for recipes above the player's level
                        if (this.pageTop + this.sel != 0 && GameData.flags[0] <= 0) {
                            if ((this.pageTop + this.sel) / 2 + 3 - GameData.getAlchemyGrade() > 2) {
                                this.gaugeWidth = 13;
                            } else if ((this.pageTop + this.sel) / 2 + 3 - GameData.getAlchemyGrade() < -2) {
                                this.gaugeWidth = 117;
                            } else {
                                this.gaugeWidth = 130 * (50 + 15 * (GameData.getAlchemyGrade() - (this.pageTop + this.sel) / 2 - 3)) / 100;
                            }
                        } else {
                            this.gaugeWidth = 130;
                        }
                        this.subState = 1;
                        return;
                    }
                    // Reached whenever hasRequirements fails, on either branch above.
                    MessageBox.getInstance().show(5,
                            "T\u00e0i li\u1ec7u ch\u01b0a \u0111\u1ee7! (Co\u0301 th\u00ea\u0309 mua trong c\u01b0\u0309a ha\u0300ng tu\u0300y th\u00e2n!)"
                            .toCharArray());
                    this.pendingAction = 0;
                    return;
                }
                break;
            case 1:
                // Clearing the dialog here returns the page to browsing after the outcome message.
                if (GameWorld.showDialog) {
                    if (Input.isPressed(12304)) {
                        GameWorld.showDialog = false;
                        GameWorld.requestRedraw();
                        this.subState = 0;
                        return;
                    }
                    break;
                }
                // Same motion as paintGauge. The direction flips at either end or on every 20th
                // tick, so the marker does not sweep at a steady rate.
                if (this.gaugePos >= 180 || this.gaugePos <= 60 || this.gaugeTimer % 20 == 0) {
                    this.gaugeDir = !this.gaugeDir;
                }
                this.gaugeTimer++;
                // gaugeStep starts at 4, so the first roll uses RandomUtil.range(0, 20). Every
                // later step is at least 5, so later rolls use range(0, 10).
                if (this.gaugeTimer % 5 == 0) {
                    if (this.gaugeStep < 5) {
                        this.gaugeStep = 5 + RandomUtil.range(0, 20);
                    } else {
                        this.gaugeStep = 5 + RandomUtil.range(0, 10);
                    }
                }
                if (this.gaugeDir) {
                    this.gaugePos += this.gaugeStep;
                } else {
                    this.gaugePos -= this.gaugeStep;
                }
                // Clamped after moving, so the marker stays between 60 and 180 whatever the step.
                if (this.gaugePos >= 180) {
                    this.gaugePos = 180;
                }
                if (this.gaugePos <= 60) {
                    this.gaugePos = 60;
                }
                if (Input.isPressed(4112)) {
                    // Ingredients are taken before the outcome is known, so a miss still costs
                    // them.
                    for (int i = 0; i < GameData.recipes[recipe][1]; i++) {
                        GameData.getInstance().consumeItem(2, GameData.recipes[recipe][2 + i * 2],
                                GameData.recipes[recipe][2 + i * 2 + 1]);
                    }
                    // Output doubles while Popup.unlockState[6] is below 0. The experience is the
                    // last column of the recipe's item row in GameTables.
                    short amount = (short) (GameData.recipes[recipe][0] * (Popup.unlockState[6] < 0 ? 2 : 1));
                    short expGain = GameTables.itemTable[3][recipe][GameTables.itemTable[3][recipe].length - 1];
                    // A hit is a marker within half the zone of 120: width 65 gives 88..152,
                    // because 65 >> 1 is 32.
                    if (this.gaugePos >= 120 - (this.gaugeWidth >> 1) && this.gaugePos <= 120 + (this.gaugeWidth >> 1)) {
                        GameData.getInstance().addItem(new short[]{3, (short) recipe, amount});
                        GameData.addAlchemyExp(expGain);
                        MessageBox.getInstance().showReward("Luy\u1ec7n ch\u1ebf th\u00e0nh c\u00f4ng".toCharArray(),
                                "\u0110\u1ea1t \u0111\u01b0\u1ee3c".toCharArray(),
                                GameData2.recipeTexts[recipe * 3], spriteIds[11][0], amount,
                                new StringBuffer().append("\u0110a\u0323t \u0111\u01b0\u1ee3c").append(expGain)
                                .append("\u0110i\u1ec3m kinh nghi\u1ec7m ch\u1ebf thu\u1ed1c").toString().toCharArray());
                    } else {
                        // A miss gives half the experience, rounded down, so 25 gives 12.
                        GameData.addAlchemyExp(expGain / 2);
                        MessageBox.getInstance().show(5,
                                new StringBuffer()
                                .append("Luy\u1ec7n ch\u1ebf th\u1ea5t b\u1ea1i! \u0110a\u0323t \u0111\u01b0\u1ee3c")
                                .append(expGain / 2).append("\u0110i\u1ec3m kinh nghi\u1ec7m ch\u1ebf thu\u1ed1c").toString()
                                .toCharArray());
                    }
                    // flags[0] grants a full-width attempt and is cleared after any brew.
                    if (GameData.flags[0] > 0) {
                        GameData.flags[0] = 0;
                    }
                    // Saves after every brew to the file for the current slot, so the item and
                    // experience persist.
                    GameData2.getInstance().save(GameData2.saveSlot == 0 ? "dpcq2_1" : "dpcq2_2");
                    return;
                }
                if (Input.isPressed(8192)) {
                    this.subState = 0;
                    return;
                }
                break;
            case 2:
                // Waits for the guide to close, then returns to browsing and requests a world
                // redraw.
                if (!Popup.getInstance().isShowing()) {
                    GameWorld.showPopup = false;
                    GameWorld.requestRedraw();
                    this.subState = 0;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Feeds bag items into one of four flame slots through four steps: slot browse (0), an option
     * panel (1), the bag grid (2) and a quantity dialog (3). Points per slot live in
     * GameData.flamePoints and are capped at 15000.
     */
    private void updateFlamePage() {
        switch (this.subState) {
            case 0:
                if (GameWorld.showDialog) {
                    if (Input.isPressed(12304)) {
                        GameWorld.showDialog = false;
                        return;
                    }
                    break;
                }
                if (Input.isPressed(8192)) {
                    this.changeState(0);
                    return;
                }
                if (Input.isPressed(1)) {
                    // Masks 1 and 2 wrap the slot cursor through 0..3.
                    this.sel = ++this.sel > 3 ? 0 : this.sel;
                    return;
                }
                if (Input.isPressed(2)) {
                    this.sel = --this.sel < 0 ? 3 : this.sel;
                    return;
                }
                if (Input.isPressed(4112)) {
                    // Slot 2 needs unlockedFlames of 0 or more and slot 3 needs 1 or more. Slot 4
                    // never takes points, and a slot at 15000 is full.
                    if (GameData.unlockedFlames < 0 && this.tabOffset + this.sel == 2
                            || GameData.unlockedFlames < 1 && this.tabOffset + this.sel == 3) {
                        MessageBox.getInstance().show(5, "Kh\u00f4ng \u0111\u1ea1t \u0111\u01b0\u1ee3c!".toCharArray());
                        return;
                    }
                    if (this.tabOffset + this.sel == 4) {
                        MessageBox.getInstance().show(5,
                                "Di\u0323 Hoa\u0309 kh\u00f4ng n\u00ean ng\u01b0ng l\u01b0\u0309a".toCharArray());
                        return;
                    }
                    if (GameData.flamePoints[this.tabOffset + this.sel] >= 15000) {
                        MessageBox.getInstance().show(5, "Full c\u00e2\u0301p \u0111\u00f4\u0323".toCharArray());
                        return;
                    }
                    // menuId 5 selects the {17, 11} panel: row 0 goes to the grid and row 1 closes
                    // the panel.
                    this.row = 0;
                    this.menuId = 5;
                    this.subState = 1;
                    return;
                }
                break;
            case 1:
                if (GameWorld.showDialog) {
                    if (Input.isPressed(12304)) {
                        GameWorld.showDialog = false;
                        this.row = 0;
                        this.subState = 0;
                        return;
                    }
                    break;
                }
                if (Input.isPressed(4112)) {
                    if (this.row == 0) {
                        this.resetSelection();
                        this.subState = 2;
                        return;
                    }
                    this.row = 0;
                    this.subState = 0;
                    return;
                }
                if (Input.isPressed(8192)) {
                    this.subState = 0;
                    return;
                }
                if (Input.isPressed(12)) {
                    this.row = this.row == 0 ? 1 : 0;
                    return;
                }
                break;
            case 2:
                if (GameWorld.showDialog) {
                    if (Input.isPressed(12304)) {
                        GameWorld.showDialog = false;
                        this.subState = 0;
                        return;
                    }
                    break;
                }
                if (Input.isPressed(8192)) {
                    this.subState = 1;
                    return;
                }
                if (Input.isPressed(4)) {
                    if (this.listCount <= 0) {
                        this.subState = 1;
                        return;
                    }
                    // Grid step forward, with rows = ceil(listCount / 6). pageTop scrolls only
                    // when row is already 3 and rows remain below the view. row rises to at most 3
                    // and falls back if it would pass the last row, so with listCount 14 (3 rows)
                    // a press on row 2 stays on row 2.
                    this.pageTop = this.row == 3 && this.pageTop < (this.listCount % 6 == 0 ? this.listCount / 6 : this.listCount / 6 + 1) - 4 ? ++this.pageTop : this.pageTop;
                    this.row = ++this.row > 3 ? 3 : this.row < (this.listCount % 6 == 0 ? this.listCount / 6 : this.listCount / 6 + 1) ? this.row : this.row - 1;
                    // Keeps the cursor on an item: if the cell is past the end, col moves to the
                    // last item of that row. Example: listCount 14, row 2, col 5 gives col 14 - 12
                    // - 1 = 1.
                    if ((this.row + this.pageTop) * 6 + this.col > this.listCount - 1) {
                        this.col = this.listCount - (this.row + this.pageTop) * 6 - 1;
                        return;
                    }
                    break;
                }
                if (Input.isPressed(8)) {
                    // Already on the first row of the list, so nothing moves.
                    if (this.pageTop == 0 && this.row == 0) {
                        return;
                    }
                    this.pageTop = this.row == 0 && this.pageTop > 0 ? --this.pageTop : this.pageTop;
                    this.row = --this.row < 0 ? 0 : this.row;
                    if ((this.row + this.pageTop) * 6 + this.col > this.listCount - 1) {
                        this.col = this.listCount - (this.row + this.pageTop) * 6 - 1;
                        return;
                    }
                    break;
                }
                if (Input.isPressed(1)) {
                    if (this.listCount <= 0) {
                        this.subState = 1;
                        return;
                    }
                    // Masks 1 and 2 wrap col through 0..5, then the same clamp applies, so
                    // stepping past a short last row lands on its last item.
                    this.col = ++this.col > 5 ? 0 : this.col;
                    if ((this.row + this.pageTop) * 6 + this.col > this.listCount - 1) {
                        this.col = this.listCount - (this.row + this.pageTop) * 6 - 1;
                        return;
                    }
                    break;
                }
                if (Input.isPressed(2)) {
                    if (this.listCount <= 0) {
                        this.subState = 1;
                        return;
                    }
                    this.col = --this.col < 0 ? 5 : this.col;
                    if ((this.row + this.pageTop) * 6 + this.col > this.listCount - 1) {
                        this.col = this.listCount - (this.row + this.pageTop) * 6 - 1;
                        return;
                    }
                    break;
                }
                if (Input.isPressed(4112) && this.listCount > 0) {
                    // selectedIndex keeps the bag entry itself, so its count reflects the later
                    // consumeItem call.
                    this.selectedIndex = GameData.bag[1][(this.row + this.pageTop) * 6 + this.col];
                    this.quantity = 1;
                    // Points per item are the second-to-last column of the item's row; the dialog
                    // starts at one item.
                    this.price = this.quantity * GameTables.itemTable[this.selectedIndex[0]][this.selectedIndex[1]][GameTables.itemTable[this.selectedIndex[0]][this.selectedIndex[1]].length - 2];
                    this.subState = 3;
                    return;
                }
                break;
            case 3:
                if (GameWorld.showDialog) {
                    if (Input.isPressed(12304)) {
                        GameWorld.showDialog = false;
                        this.subState = 0;
                        return;
                    }
                    break;
                }
                if (Input.isPressed(2)) {
                    // Unit points are reloaded here because price holds the total.
                    this.price = GameTables.itemTable[this.selectedIndex[0]][this.selectedIndex[1]][GameTables.itemTable[this.selectedIndex[0]][this.selectedIndex[1]].length - 2];
                    // Going below 1 wraps to the largest useful amount. That is the whole stack
                    // when the unit is 0 or less; otherwise the stack is limited to ceil((15000 -
                    // points) / unit). Example: points 14000, unit 300 gives 999 / 300 + 1 = 4,
                    // since 4 items reach 15000.
                    this.quantity = --this.quantity < 1
                            ? this.price <= 0 ? this.selectedIndex[2]
                            : this.selectedIndex[2] > (15000 - GameData.flamePoints[this.sel] - 1) / this.price + 1 ? (15000 - GameData.flamePoints[this.sel] - 1) / this.price + 1
                            : this.selectedIndex[2] : this.quantity;
                    this.price *= this.quantity;
                    return;
                }
                if (Input.isPressed(1)) {
                    this.price = GameTables.itemTable[this.selectedIndex[0]][this.selectedIndex[1]][GameTables.itemTable[this.selectedIndex[0]][this.selectedIndex[1]].length - 2];
                    // Raising wraps to 1 once the current amount already reaches 15000 or would
                    // pass the stack. With points 14000 and unit 300 the amounts run 1, 2, 3, 4
                    // and back to 1.
                    this.quantity = this.quantity * this.price + GameData.flamePoints[this.tabOffset + this.sel] >= 15000 ? 1 : ++this.quantity > this.selectedIndex[2] ? 1 : this.quantity;
                    this.price *= this.quantity;
                    return;
                }
                if (Input.isPressed(4112)) {
                    MessageBox.getInstance().show(5, "T\u0103ng \u0111i\u00ea\u0309m tha\u0300nh c\u00f4ng!".toCharArray());
                    // Points rise by the total and are clamped at 15000, so any excess from the
                    // last item is dropped.
                    GameData.flamePoints[this.tabOffset + this.sel] += this.price;
                    if (GameData.flamePoints[this.tabOffset + this.sel] >= 15000) {
                        GameData.flamePoints[this.tabOffset + this.sel] = 15000;
                    }
                    GameData.getInstance().consumeItem(this.selectedIndex[0], this.selectedIndex[1], this.quantity);
                    // Recounts the bag and restarts the grid cursor, since the chosen stack may
                    // now be gone.
                    this.resetSelection();
                    return;
                }
                if (Input.isPressed(8192)) {
                    this.subState = 2;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Four slot cards 57 px apart; slot 4 uses petImage and the others use uiImages 28 + slot.
     * Below them come the slot's name, its description at 17 glyphs per line, and a two-stage
     * progress bar for slots 0..3.
     */
    private void paintFlamePage(Graphics graphics) {
        this.paintFrame(graphics, 3);
        graphics.setColor(2237484);
        for (int i = 0; i < 4; i++) {
            graphics.fillRoundRect(10 + i * 57, 58, 50, 50, 10, 10);
            if (i + this.tabOffset == 4) {
                if (petImage != null) {
                    petImage.draw(graphics, 1, 33 + i * 57, 107);
                }
            } else {
                uiImages.draw(graphics, 28 + i + this.tabOffset, 57 + i * 57, 107);
            }
            uiSprites.draw(graphics, 1, 10 + i * 57, 108);
        }
        uiSprites.draw(graphics, 36, 120, 174);
        graphics.fillRect(10, 190, 220, 85);
        Draw.drawFrame(graphics, 10, 190, 220, 85, true);
        this.paintBox(graphics, 0, 47, 47, 11 + this.sel * 57, 59);
        Draw.drawText(graphics, GameData2.flameTexts[3 * (this.tabOffset + this.sel)], 3, 20, 132, 0);
        for (int i = 0; i < GameData2.flameTexts[3 * (this.tabOffset + this.sel) + 1].length; i++) {
            Draw.drawChar(graphics, GameData2.flameTexts[3 * (this.tabOffset + this.sel) + 1][i], 3, 19 + i % 17 * 12, 197 + i / 17 * 12);
        }
        if (this.tabOffset + this.sel < 4) {
            graphics.setColor(5127240);
            graphics.fillRoundRect(23, 154, 124, 10, 4, 4);
            graphics.setColor(16733525);
            // The bar fills over 0..5000 first, then starts again over the next 10000. Example:
            // 7500 points show 2500 of 10000, which is 124 * 2500 / 10000 = 31 px.
            graphics.fillRoundRect(23, 154,
                    124 * (GameData.flamePoints[this.tabOffset + this.sel] < 5000 ? GameData.flamePoints[this.tabOffset + this.sel] : GameData.flamePoints[this.tabOffset + this.sel] - 5000)
                    / (GameData.flamePoints[this.tabOffset + this.sel] < 5000 ? 5000 : 10000), 10, 4, 4);
            Draw.drawFraction(graphics, GameData.flamePoints[this.tabOffset + this.sel] < 5000 ? GameData.flamePoints[this.tabOffset + this.sel] : GameData.flamePoints[this.tabOffset + this.sel] - 5000,
                    GameData.flamePoints[this.tabOffset + this.sel] < 5000 ? 5000 : 10000, 85, 154);
        }
        switch (this.subState) {
            case 1:
                // The panel is centred on y 160: with n entries it is n * 18 + 34 tall and starts
                // at 160 - n * 9 - 20. For two entries that is y 122, with the entries at 148 and
                // 166.
                this.paintFramedPanel(graphics, 90, 160 - menuIcons[this.menuId].length * 18 / 2 - 20, 60, menuIcons[this.menuId].length * 18 + 34, false);
                this.paintBox(graphics, 2, 26, 14, 106, 160 - menuIcons[this.menuId].length * 18 / 2 - 2 + this.row * 18);
                for (int i = 0; i < menuIcons[this.menuId].length; i++) {
                    Draw.drawText(graphics, spriteIds[8][menuIcons[this.menuId][i]], this.row == i ? 3 : 0, 120,
                            160 - menuIcons[this.menuId].length * 18 / 2 + 6 + i * 18, 2);
                }
                break;
            case 2:
            case 3: {
                graphics.setColor(2237484);
                graphics.fillRect(10, 60, 220, 135);
                graphics.fillRect(10, 197, 220, 70);
                Draw.drawFrame(graphics, 10, 60, 220, 135, false);
                Draw.drawFrame(graphics, 10, 197, 220, 70, true);
                // The scrollbar range is the index of the last grid row, so 14 items give 2.
                GameMenu.paintScrollbar(graphics, 135, this.pageTop + this.row, this.listCount % 6 == 0 ? this.listCount / 6 - 1 : this.listCount / 6, 214, 60);
                for (int i = 0; i < 4; i++) {
                    for (int j = 0; j < 6; j++) {
                        graphics.setColor(8395583);
                        graphics.drawRect(23 + j * 30, 67 + i * 30, 29, 29);
                        Draw.drawSlot(graphics, 24 + j * 30, 68 + i * 30, 28, 28, false);
                    }
                }
                // Only rows pageTop..pageTop + 3 are drawn: listEnd is the smaller of listCount
                // and (pageTop + 4) * 6.
                int listEnd = this.listCount;
                if ((this.pageTop + 4) * 6 < this.listCount) {
                    listEnd = (this.pageTop + 4) * 6;
                }
                for (int i = this.pageTop * 6; i < listEnd; i++) {
                    // Item i is placed at x 52 + (i % 6) * 30 and y 96 + (row within view) * 30.
                    // That point is the cell's lower right corner, and paintItemIcon draws up and
                    // to the left of it.
                    this.paintItemBar(graphics, GameData.bag[1][i][0], GameData.bag[1][i][1], GameData.bag[1][i][2], 52 + i % 6 * 30,
                            96 + (i / 6 - this.pageTop) * 30);
                }
                short[] selectedItem = GameData.bag[1][(this.row + this.pageTop) * 6 + this.col];
                // The item under the cursor goes into scrollX and scrollY for the label lines
                // below; an empty list only skips that label block.
                this.scrollX = selectedItem[0];
                this.scrollY = selectedItem[1];
                if (this.listCount > 0) {
                    GameMenu.paintItemLabel(graphics, this.scrollX, this.scrollY, 25, 218, 0);
                    Draw.drawText(graphics, spriteIds[8][8], 3, 120, 218, 0);
                    // Slot 0 shows column 2 scaled by 15 / 10 and other slots by 15 / 15, the same
                    // split the shop uses for buy and sell prices.
                    Draw.drawNumber(graphics, GameTables.itemTable[this.scrollX][this.scrollY][2] * 15 / (this.tabOffset + this.sel == 0 ? 10 : 15), 145, 218, 7, 0);
                    GameMenu.paintItemText(graphics, this.scrollX, this.scrollY, 19, 233, 17);
                    graphics.setColor(16711680);
                    Draw.drawText(graphics, spriteIds[0][17], -1, 19, 204, 0);
                    this.selectedIndex = GameData.bag[1][(this.row + this.pageTop) * 6 + this.col];
                    Draw.drawNumber(graphics, GameTables.itemTable[this.selectedIndex[0]][this.selectedIndex[1]][GameTables.itemTable[this.selectedIndex[0]][this.selectedIndex[1]].length - 2], 78, 204, 4, 17);
                    Draw.drawText(graphics, spriteIds[0][18], -1, 96, 204, 0);
                }
                this.paintBox(graphics, 2, 27, 27, 24 + this.col * 30, 68 + this.row * 30);
                break;
            }
            default:
                break;
        }
        // The quantity dialog is drawn over the grid. Its left arrow shows above 1 and its right
        // arrow below 100.
        if (this.subState == 3) {
            this.paintBox(graphics, 2, 27, 27, 24 + this.col * 30, 68 + this.row * 30);
            this.paintFramedPanel(graphics, 60, 104, 120, 106, true);
            Draw.drawText(graphics, spriteIds[0][15], 0, 120, 124, 2);
            Draw.drawText(graphics, spriteIds[8][3], 0, 90, 143, 2);
            Draw.drawText(graphics, spriteIds[0][19], 0, 90, 161, 2);
            Draw.drawNumber(graphics, this.quantity, 137, 143, 1, 3);
            Draw.drawNumber(graphics, this.price, 137, 161, 1, 3);
            if (this.quantity > 1) {
                Draw.drawArrow(graphics, 115 + (this.animTick % 5 == 0 ? 2 : 0), 138, 5, 0);
            }
            if (this.quantity < 100) {
                Draw.drawArrow(graphics, 157 - (this.animTick % 5 == 0 ? 2 : 0), 138, 5, 1);
            }
        }
    }

    /**
     * Two lists share this page: row 0 holds quests 1..99 and row 1 holds quests from 200 up. Five
     * rows are visible, with sel as the row and pageTop as the first entry shown.
     */
    private void updateQuestPage() {
        if (Input.isPressed(8192)) {
            this.changeState(0);
            return;
        }
        if (Input.isPressed(4)) {
            // pageTop scrolls when sel is already 4 and entries remain beyond the view. sel only
            // advances while it is below listCount - 1, so a short list stops at its last entry.
            this.pageTop = this.sel == 4 && this.pageTop < this.listCount - 5 ? ++this.pageTop : this.pageTop;
            this.sel = this.sel < this.listCount - 1 && ++this.sel > 4 ? 4 : this.sel;
            return;
        }
        if (Input.isPressed(8)) {
            this.pageTop = this.sel == 0 && this.pageTop > 0 ? --this.pageTop : this.pageTop;
            this.sel = --this.sel < 0 ? 0 : this.sel;
            return;
        }
        // Switching lists restarts at the top and rebuilds selectedIndex for the new kind.
        if (Input.isPressed(3)) {
            this.row = this.row == 1 ? 0 : 1;
            this.sel = 0;
            this.pageTop = 0;
            this.buildList(this.row);
        }
    }

    /**
     * Counts first to size selectedIndex exactly, then fills it. A quest is listed when its state
     * is 1..98 or -1. Example: states [5]=2, [7]=-1, [9]=1 give {9, 5, 7}.
     */
    private void buildList(int mode) {
        this.listCount = 0;
        for (int i = mode == 0 ? 1 : 200; i < (mode == 0 ? 100 : GameData2.questNames.length); i++) {
            if (GameData2.questState[i] > 0 && GameData2.questState[i] < 99 || GameData2.questState[i] == -1) {
                this.listCount++;
            }
        }
        this.selectedIndex = new short[this.listCount];
        int count = 0;
        // active entries first, then the ones marked -1
        for (int i = mode == 0 ? 99 : GameData2.questNames.length - 1; i > 0 + mode * 199; i--) {
            if (GameData2.questState[i] > 0 && GameData2.questState[i] < 99) {
                this.selectedIndex[count] = (short) i;
                count++;
            }
        }
        for (int i = mode == 0 ? 99 : GameData2.questNames.length - 1; i > 0 + mode * 199; i--) {
            if (GameData2.questState[i] == -1) {
                this.selectedIndex[count] = (short) i;
                count++;
            }
        }
    }

    /**
     * Stock always comes from shopStock row 0 here; openTravelShop overrides listCount with its
     * stage's row.
     */
    private void resetStock() {
        this.listCount = GameData2.shopStock[0].length;
        this.pageTop = 0;
        this.row = 0;
        this.col = 0;
        this.scrollX = 0;
        this.scrollY = 0;
    }

    /**
     * Shop page with two tabs, stock (sel 0) and bag (sel 1). Its steps are the tab bar (0), grid
     * (1), action panel (2), buy dialog (3), sell dialog (4), guide popup (5) and quick-bar
     * assignment (6). updateTravelShop repeats this flow with its own stock row and price rule.
     */
    private void updateShopPage() {
        menu:
        switch (this.subState) {
            case 0:
                if (GameWorld.showDialog) {
                    if (Input.isPressed(12304)) {
                        GameWorld.showDialog = false;
                        return;
                    }
                    break;
                }
                if (Input.isPressed(8192)) {
                    this.changeState(0);
                    return;
                }
                // Mask 3 swaps tabs and resets the grid for the new tab's list.
                if (Input.isPressed(3)) {
                    this.sel = this.sel == 1 ? 0 : 1;
                    if (this.sel == 0) {
                        this.resetStock();
                        return;
                    }
                    this.resetSelection();
                    return;
                }
                // Mask 4116 enters the grid, but only when the tab has items.
                if (Input.isPressed(4116) && this.listCount > 0) {
                    this.col = 0;
                    this.subState = 1;
                    return;
                }
                break;
            case 1:
                if (Input.isPressed(8192)) {
                    this.subState = 0;
                    return;
                }
                if (Input.isPressed(4)) {
                    this.pageTop = this.row == 3 && this.pageTop < (this.listCount % 6 == 0 ? this.listCount / 6 : this.listCount / 6 + 1) - 4 ? ++this.pageTop : this.pageTop;
                    this.row = ++this.row > 3 ? 3 : this.row < (this.listCount % 6 == 0 ? this.listCount / 6 : this.listCount / 6 + 1) ? this.row : this.row - 1;
                    if ((this.pageTop + this.row) * 6 + this.col > this.listCount - 1) {
                        this.col = this.listCount - (this.pageTop + this.row) * 6 - 1;
                        return;
                    }
                    break;
                }
                if (Input.isPressed(8)) {
                    // A press on the top row of the list also hands focus back to the tab bar; the
                    // rest of the step then changes nothing.
                    if (this.pageTop == 0 && this.row == 0) {
                        this.subState = 0;
                    }
                    this.pageTop = this.row == 0 && this.pageTop > 0 ? --this.pageTop : this.pageTop;
                    this.row = --this.row < 0 ? 0 : this.row;
                    if ((this.pageTop + this.row) * 6 + this.col > this.listCount - 1) {
                        this.col = this.listCount - (this.pageTop + this.row) * 6 - 1;
                        return;
                    }
                    break;
                }
                if (Input.isPressed(1)) {
                    this.col = ++this.col > 5 ? 0 : this.col;
                    if ((this.pageTop + this.row) * 6 + this.col > this.listCount - 1) {
                        this.col = this.listCount - (this.pageTop + this.row) * 6 - 1;
                        return;
                    }
                    break;
                }
                if (Input.isPressed(2)) {
                    this.col = --this.col < 0 ? 5 : this.col;
                    if ((this.pageTop + this.row) * 6 + this.col > this.listCount - 1) {
                        this.col = this.listCount - (this.pageTop + this.row) * 6 - 1;
                        return;
                    }
                    break;
                }
                if (Input.isPressed(4112)) {
                    // Stock always opens menu 1 (buy, back). Bag items choose by kind, column 6 of
                    // the item row. Menu 3 (sell, back) goes to any non-type-3 item, kinds 23 and
                    // 25, kind 22 above level 27, and kind 28 with gold of 9999 or more. Kinds 8
                    // and 21 get menu 2 (quick bar, use, sell, back), and the rest get menu 4
                    // (use, sell, back).
                    this.menuId = 1 + this.sel;
                    if (this.sel == 1) {
                        this.selectedIndex = GameData.bag[1][(this.row + this.pageTop) * 6 + this.col];
                        if (this.selectedIndex[0] != 3) {
                            this.menuId = 3;
                        } else if (GameTables.itemTable[this.selectedIndex[0]][this.selectedIndex[1]][6] == 23 || GameTables.itemTable[this.selectedIndex[0]][this.selectedIndex[1]][6] == 25 || GameTables.itemTable[this.selectedIndex[0]][this.selectedIndex[1]][6] == 22 && GameData.playerLevel > 27 || GameTables.itemTable[this.selectedIndex[0]][this.selectedIndex[1]][6] == 28 && GameData.gold >= 9999) {
                            this.menuId = 3;
                        } else if (GameTables.itemTable[this.selectedIndex[0]][this.selectedIndex[1]][6] == 8 || GameTables.itemTable[this.selectedIndex[0]][this.selectedIndex[1]][6] == 21) {
                            this.menuId = 2;
                        } else {
                            this.menuId = 4;
                        }
                    }
                    this.subState = 2;
                    return;
                }
                break;
            case 2:
                if (GameWorld.showDialog) {
                    if (Input.isPressed(12304)) {
                        GameWorld.showDialog = false;
                        if (this.listCount <= 0) {
                            this.subState = 0;
                            return;
                        }
                        this.choice = 0;
                        this.subState = 1;
                        return;
                    }
                    break;
                }
                if (Input.isPressed(8192)) {
                    this.choice = 0;
                    this.subState = 1;
                    return;
                }
                if (Input.isPressed(4)) {
                    // Masks 4 and 8 wrap choice through the panel's entries.
                    this.choice = ++this.choice >= menuIcons[this.menuId].length ? 0 : this.choice;
                    return;
                }
                if (Input.isPressed(8)) {
                    this.choice = --this.choice < 0 ? menuIcons[this.menuId].length - 1 : this.choice;
                    return;
                }
                if (Input.isPressed(4112)) {
                    // Dispatches on the label value, not on choice, so an action behaves the same
                    // at any position in a row.
                    switch (menuIcons[this.menuId][this.choice]) {
                        case 0:
                            this.tradeIndex = 0;
                            this.subState = 6;
                            break;
                        case 2:
                            this.selectedIndex = GameData.bag[1][(this.row + this.pageTop) * 6 + this.col];
                            this.quantity = this.selectedIndex[2];
                            // Selling starts at the whole stack, priced at column 2 per item.
                            this.price = GameTables.itemTable[this.selectedIndex[0]][this.selectedIndex[1]][2] * this.quantity;
                            this.subState = 4;
                            break menu;
                        case 7:
                            this.quantity = 1;
                            // Buying starts at one item at 1.5 times column 2, so a base of 40
                            // costs 60.
                            this.price = GameTables.itemTable[GameData2.shopStock[0][(this.row + this.pageTop) * 6 + this.col][0]][GameData2.shopStock[0][(this.row + this.pageTop) * 6 + this.col][1]][2] * 15 / 10;
                            this.subState = 3;
                            break menu;
                        case 11:
                            this.choice = 0;
                            this.subState = 1;
                            break menu;
                        case 16:
                            // Use is refused for kind 8 while hero.hp is at least getStat(3), and
                            // for kind 20 while hero.stats[13][0] is above 0.
                            if (GameTables.itemTable[this.selectedIndex[0]][this.selectedIndex[1]][6] == 8 && GameData.hero.hp >= GameData.hero.getStat(3)) {
                                MessageBox.getInstance().show(5,
                                        "Tr\u1ecb gi\u00e1 sinh ma\u0323ng \u0111\u00e3 \u0111\u1ea7y!".toCharArray());
                                break menu;
                            }
                            if (GameTables.itemTable[this.selectedIndex[0]][this.selectedIndex[1]][6] == 20 && GameData.hero.stats[13][0] > 0) {
                                MessageBox.getInstance().show(5, "\u0110ang phu\u0323c h\u00f4\u0300i!".toCharArray());
                                break menu;
                            }
                            if (!GameData.getInstance().useItem(this.selectedIndex[0], this.selectedIndex[1])) {
                                // When useItem declines, the message depends on level: 63 or more
                                // gets its own text.
                                if (GameData.playerLevel >= 63) {
                                    MessageBox.getInstance().show(5, "C\u1ea5p b\u1eadc \u0111a\u0303 full!".toCharArray());
                                    return;
                                }
                                MessageBox.getInstance().show(5,
                                        "Kh\u00f4ng th\u1ec3 s\u1eed d\u1ee5ng lu\u0301c na\u0300y!".toCharArray());
                                return;
                            }
                            // Recounts after the use, since the stack may have emptied.
                            this.listCount = 0;
                            for (int i = GameData.bag[1].length - 1; i >= 0; i--) {
                                if (GameData.bag[1][i][2] != 0) {
                                    this.listCount = i + 1;
                                    break;
                                }
                            }
                            if (this.listCount <= 0) {
                                this.choice = 0;
                                this.subState = 0;
                            } else if ((this.row + this.pageTop) * 6 + this.col >= this.listCount) {
                                this.col--;
                                if (this.col < 0) {
                                    if (this.pageTop > 0) {
                                        this.pageTop--;
                                    } else {
                                        this.row--;
                                    }
                                    this.col = 5;
                                }
                            }
                            MessageBox.getInstance().show(5,
                                    "S\u1eed d\u1ee5ng v\u00e2\u0323t ph\u00e2\u0309m th\u00e0nh c\u00f4ng!".toCharArray());
                            if (this.sel == 1) {
                                this.refreshSelectionCount();
                                break menu;
                            }
                            break;
                        default:
                            break;
                    }
                    return;
                }
                break;
            case 3:
                if (GameWorld.showDialog) {
                    if (Input.isPressed(12304)) {
                        GameWorld.showDialog = false;
                        // After a failed buy, pendingAction 1 opens the shop guide and waits in
                        // subState 5. After a purchase, pendingAction 2 returns to the grid.
                        switch (this.pendingAction) {
                            case 1:
                                this.subState = 2;
                                Popup.getInstance().show(Popup.shopGuide, 2);
                                GameWorld.showPopup = true;
                                this.pendingAction = 0;
                                this.subState = 5;
                                break menu;
                            case 2:
                                this.choice = 0;
                                this.subState = 1;
                                break;
                            default:
                                break;
                        }
                        return;
                    }
                    break;
                }
                if (Input.isPressed(2)) {
                    // Quantity wraps through 1..100, and the total is quantity * base * 15 / 10,
                    // so 3 of base 40 cost 180.
                    this.quantity = --this.quantity < 1 ? 100 : this.quantity;
                    this.price = this.quantity * GameTables.itemTable[GameData2.shopStock[0][(this.pageTop + this.row) * 6 + this.col][0]][GameData2.shopStock[0][(this.pageTop + this.row) * 6 + this.col][1]][2] * 15 / 10;
                    return;
                }
                if (Input.isPressed(1)) {
                    this.quantity = ++this.quantity > 100 ? 1 : this.quantity;
                    this.price = this.quantity * GameTables.itemTable[GameData2.shopStock[0][(this.pageTop + this.row) * 6 + this.col][0]][GameData2.shopStock[0][(this.pageTop + this.row) * 6 + this.col][1]][2] * 15 / 10;
                    return;
                }
                if (Input.isPressed(4112)) {
                    // Coins are checked against the whole total; on success they are taken before
                    // the item is added.
                    if (GameData.coins < this.price) {
                        MessageBox.getInstance().show(5, "Kim ti\u1ec1n ch\u01b0a \u0111\u1ee7!".toCharArray());
                        this.pendingAction = 1;
                        return;
                    }
                    MessageBox.getInstance().show(5, "Mua th\u00e0nh c\u00f4ng!".toCharArray());
                    GameData.getInstance();
                    GameData.addCoins(-this.price);
                    // addItem receives the row GameTables.loadRow builds from the stock entry's
                    // type and id and the chosen quantity.
                    GameData.getInstance().addItem(GameTables.loadRow(GameData2.shopStock[0][(this.pageTop + this.row) * 6 + this.col][0], GameData2.shopStock[0][(this.pageTop + this.row) * 6 + this.col][1], this.quantity));
                    this.pendingAction = 2;
                    return;
                }
                if (Input.isPressed(8192)) {
                    this.subState = 2;
                    return;
                }
                break;
            case 4:
                if (GameWorld.showDialog) {
                    if (Input.isPressed(12304)) {
                        GameWorld.showDialog = false;
                        // When the sale message is dismissed the bag is recounted: an empty bag
                        // returns to the tab bar, otherwise to the grid.
                        this.listCount = 0;
                        for (int i = GameData.bag[1].length - 1; i >= 0; i--) {
                            if (GameData.bag[1][i][2] != 0) {
                                this.listCount = i + 1;
                                break;
                            }
                        }
                        if (this.listCount <= 0) {
                            this.choice = 0;
                            this.subState = 0;
                            return;
                        }
                        this.choice = 0;
                        this.subState = 1;
                        return;
                    }
                    break;
                }
                if (Input.isPressed(2)) {
                    // Selling wraps through 1..stack and pays column 2 per item, with no markup.
                    this.quantity = --this.quantity < 1 ? this.selectedIndex[2] : this.quantity;
                    this.price = GameTables.itemTable[this.selectedIndex[0]][this.selectedIndex[1]][2] * this.quantity;
                    return;
                }
                if (Input.isPressed(1)) {
                    this.quantity = ++this.quantity > this.selectedIndex[2] ? 1 : this.quantity;
                    this.price = GameTables.itemTable[this.selectedIndex[0]][this.selectedIndex[1]][2] * this.quantity;
                    return;
                }
                if (Input.isPressed(4112)) {
                    GameData.getInstance();
                    // Coins are added before the items are removed; the count and cursor are then
                    // adjusted as after a use.
                    GameData.addCoins(this.price);
                    GameData.getInstance().consumeItem(this.selectedIndex[0], this.selectedIndex[1], this.quantity);
                    this.listCount = 0;
                    for (int i = GameData.bag[1].length - 1; i >= 0; i--) {
                        if (GameData.bag[1][i][2] != 0) {
                            this.listCount = i + 1;
                            break;
                        }
                    }
                    if (this.listCount <= 0) {
                        this.choice = 0;
                        this.subState = 0;
                    } else if ((this.row + this.pageTop) * 6 + this.col >= this.listCount) {
                        this.col--;
                        if (this.col < 0) {
                            if (this.pageTop > 0) {
                                this.pageTop--;
                            } else {
                                this.row--;
                            }
                            this.col = 5;
                        }
                    }
                    if (this.sel == 1) {
                        this.refreshSelectionCount();
                    }
                    MessageBox.getInstance().show(5, "B\u00e1n th\u00e0nh c\u00f4ng!".toCharArray());
                    return;
                }
                if (Input.isPressed(8192)) {
                    this.subState = 2;
                    return;
                }
                if (Input.isPressed(4112)) {
                    this.choice = 0;
                    this.subState = 1;
                    return;
                }
                break;
            case 5:
                // Returns to the action panel once the guide closes.
                if (!Popup.getInstance().isShowing()) {
                    GameWorld.showPopup = false;
                    GameWorld.requestRedraw();
                    this.subState = 2;
                    return;
                }
                break;
            case 6:
                if (GameWorld.showDialog) {
                    if (Input.isPressed(12304)) {
                        GameWorld.showDialog = false;
                        this.tradeIndex = 0;
                        this.subState = 1;
                        return;
                    }
                    break;
                }
                if (Input.isPressed(2)) {
                    // The slot wraps through 0..3. The 4112 mask binds the bag entry's type and id
                    // to that quick-bar slot and stays in this step.
                    this.tradeIndex = --this.tradeIndex < 0 ? 3 : this.tradeIndex;
                    return;
                }
                if (Input.isPressed(1)) {
                    this.tradeIndex = ++this.tradeIndex > 3 ? 0 : this.tradeIndex;
                    return;
                }
                if (Input.isPressed(4112)) {
                    this.selectedIndex = GameData.bag[1][(this.row + this.pageTop) * 6 + this.col];
                    GameData.getInstance();
                    GameData.setQuickBarItem(this.tradeIndex, this.selectedIndex[0], this.selectedIndex[1]);
                    MessageBox.getInstance().show(5, "Thi\u1ebft l\u1eadp th\u00e0nh c\u00f4ng!".toCharArray());
                    return;
                }
                if (Input.isPressed(8192)) {
                    this.tradeIndex = 0;
                    this.subState = 2;
                }
                break;
            default:
                break;
        }
    }

    /**
     * System menu whose eight entries wrap both ways. Entries 0..3 open guide popups and wait in
     * subState 5; entries 4 (save), 5 (volume), 6 (control list) and 7 (quit) get subStates 1..4.
     */
    private void updateSystemMenu() {
        menu:
        switch (this.subState) {
            case 0:
                if (Input.isPressed(8192)) {
                    this.changeState(0);
                    return;
                }
                if (Input.isPressed(4)) {
                    this.sel = ++this.sel > 7 ? 0 : this.sel;
                    return;
                }
                if (Input.isPressed(8)) {
                    this.sel = --this.sel < 0 ? 7 : this.sel;
                    return;
                }
                if (Input.isPressed(4112)) {
                    switch (this.sel) {
                        case 0:
                            Popup.getInstance().show(Popup.shopGuide, 2);
                            this.subState = 5;
                            break;
                        case 1:
                            Popup.getInstance().show(Popup.skillGuide, 2);
                            this.subState = 5;
                            break menu;
                        case 2:
                            Popup.getInstance().show(Popup.alchemyGuide, 2);
                            this.subState = 5;
                            break menu;
                        case 3:
                            Popup.getInstance().show(Popup.generalGuide, 2);
                            this.subState = 5;
                            break menu;
                        case 4:
                            this.subState = 1;
                            break menu;
                        case 5:
                            this.subState = 2;
                            break menu;
                        case 6:
                            this.subState = 3;
                            break menu;
                        case 7:
                            this.subState = 4;
                            break menu;
                        default:
                            break;
                    }
                    return;
                }
                break;
            case 1:
                if (GameWorld.showDialog) {
                    if (Input.isPressed(12304)) {
                        GameWorld.showDialog = false;
                        this.row = 0;
                        this.subState = 0;
                        return;
                    }
                    break;
                }
                if (Input.isPressed(8)) {
                    this.row = 0;
                    return;
                }
                if (Input.isPressed(4)) {
                    this.row = 1;
                    return;
                }
                if (Input.isPressed(4112)) {
                    switch (this.row) {
                        case 0:
                            // Saving is refused while the world's saveLocked is set, unless the
                            // current map is 41, 86, 87 or 88. The message then follows save's
                            // return value.
                            if (GameWorld.getInstance().saveLocked && GameData2.currentMap != 41 && GameData2.currentMap != 86
                                    && GameData2.currentMap != 87 && GameData2.currentMap != 88) {
                                MessageBox.getInstance().show(5,
                                        "\u0110i\u0323a \u0111i\u00ea\u0309m na\u0300y kh\u00f4ng th\u00ea\u0309 l\u01b0u tr\u01b0\u0303"
                                        .toCharArray());
                                break menu;
                            }
                            if (GameData2.getInstance().save(GameData2.saveSlot == 0 ? "dpcq2_1" : "dpcq2_2")) {
                                MessageBox.getInstance().show(5, "L\u01b0u tr\u01b0\u0303 th\u00e0nh c\u00f4ng!".toCharArray());
                                break menu;
                            }
                            MessageBox.getInstance().show(5, "L\u01b0u tr\u01b0\u0303 th\u1ea5t b\u1ea1i!".toCharArray());
                            break menu;
                        case 1:
                            this.row = 0;
                            this.subState = 0;
                            break;
                        default:
                            break;
                    }
                    return;
                }
                if (Input.isPressed(8192)) {
                    this.row = 0;
                    this.subState = 0;
                    return;
                }
                break;
            case 2:
                // pollVolume reads its own keys; only the 8192 mask is handled here.
                GameMenu.pollVolume();
                if (Input.isPressed(8192)) {
                    this.subState = 0;
                    return;
                }
                break;
            case 3:
                if (Input.isPressed(8)) {
                    this.row = --this.row < 0 ? 0 : this.row;
                    return;
                }
                if (Input.isPressed(4)) {
                    // The top line is held within 0..menuLabels.length - 5, so the last view is
                    // full: 23 lines give 18.
                    this.row = ++this.row >= this.menuLabels.length - 5 ? this.menuLabels.length - 5 : this.row;
                    return;
                }
                if (Input.isPressed(8192)) {
                    this.row = 0;
                    this.subState = 0;
                    return;
                }
                break;
            case 4:
                if (Input.isPressed(8)) {
                    this.row = 0;
                    return;
                }
                if (Input.isPressed(4)) {
                    this.row = 1;
                    return;
                }
                if (Input.isPressed(4112)) {
                    switch (this.row) {
                        case 0:
                            // Disposes the hero first, then switches the screen to Story and
                            // resets GameData.
                            GameData.hero.dispose();
                            Input.getInstance().setScreen(Story.getInstance());
                            GameData.getInstance().reset();
                            break menu;
                        case 1:
                            this.row = 0;
                            this.subState = 0;
                            break;
                        default:
                            break;
                    }
                    return;
                }
                if (Input.isPressed(8192)) {
                    this.row = 0;
                    this.subState = 0;
                }
                break;
            case 5:
                // Redraws every frame while the popup shows, then returns to the entry list.
                dirty = true;
                if (!Popup.getInstance().isShowing()) {
                    GameWorld.showPopup = false;
                    GameWorld.requestRedraw();
                    this.subState = 0;
                    return;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Eight buttons 26 px apart, with sprite 23 for the selected one and 24 for the rest, then the
     * overlay for the current step.
     */
    private void paintSystemMenu(Graphics graphics) {
        this.paintFrame(graphics, 6);
        for (int i = 0; i < 8; i++) {
            uiSprites.draw(graphics, i == this.sel ? 23 : 24, 120, 80 + i * 26);
        }
        this.paintBox(graphics, 2, 74, 18, 83, 59 + this.sel * 26);
        for (int i = 0; i < 8; i++) {
            Draw.drawText(graphics, spriteIds[7][i], this.sel == i ? 2 : 4, 120, 69 + i * 26, 2);
        }
        switch (this.subState) {
            case 1:
                this.paintSaveConfirm(graphics, this.row);
                return;
            case 2:
                this.paintVolume(graphics);
                return;
            case 3:
                this.paintList(graphics, this.row);
                return;
            case 4:
                this.paintQuitConfirm(graphics, this.row);
                return;
            case 5:
                Popup.getInstance().paint(graphics);
                break;
            default:
                break;
        }
    }

    /**
     * Lists five skills with ids 0, 1, 2, 3 and 5. Id 4 is left out, and updateSkillPage reads
     * GameData.skillLevels[4] as the check before any upgrade.
     */
    private void initSkillList() {
        this.listCount = 5;
        this.selectedIndex = new short[this.listCount];
        // Fills every slot but the last with its own index; the last is then set to 5.
        for (short i = 0; i < this.selectedIndex.length - 1; i++) {
            this.selectedIndex[i] = i;
        }
        this.selectedIndex[4] = 5;
        this.scrollX = 0;
        this.scrollY = 0;
    }

    /**
     * Four of the five skills show at once. sel 0..3 and pageTop 0..1 pick one, and row picks the
     * upgrade button (0) or the quick-bar button (1). subState 2 assigns a quick-bar slot and
     * subState 3 waits for the skill guide.
     */
    private void updateSkillPage() {
        switch (this.subState) {
            case 0:
                if (GameWorld.showDialog) {
                    if (Input.isPressed(12304)) {
                        GameWorld.showDialog = false;
                        if (this.pendingAction == 1) {
                            Popup.getInstance().show(Popup.skillGuide, 2);
                            GameWorld.showPopup = true;
                            this.pendingAction = 0;
                            this.subState = 3;
                            return;
                        }
                    }
                    break;
                }
                if (Input.isPressed(8192)) {
                    this.changeState(0);
                    return;
                }
                if (Input.isPressed(4)) {
                    // Scrolls only when sel is already 3, and pageTop goes no higher than 1.
                    this.pageTop = this.sel == 3 && ++this.pageTop > 1 ? 1 : this.pageTop;
                    this.sel = ++this.sel > 3 ? 3 : this.sel;
                    return;
                }
                if (Input.isPressed(8)) {
                    this.pageTop = this.sel == 0 && --this.pageTop < 0 ? 0 : this.pageTop;
                    this.sel = --this.sel < 0 ? 0 : this.sel;
                    return;
                }
                if (Input.isPressed(3)) {
                    this.row = this.row == 1 ? 0 : 1;
                    return;
                }
                if (Input.isPressed(4112)) {
                    // The fifth entry, skill 5, needs Popup.unlockState[6] below 0; otherwise
                    // pendingAction 1 makes the skill guide follow the message.
                    if (this.pageTop + this.sel == 4) {
                        Popup.getInstance();
                        if (Popup.unlockState[6] >= 0) {
                            MessageBox.getInstance().show(5,
                                    "K\u1ef9 n\u0103ng na\u0300y c\u1ea7n m\u1edf ra D\u1ecb H\u1ecfa \u0110\u1ebf Vi\u00eam"
                                    .toCharArray());
                            this.pendingAction = 1;
                            return;
                        }
                    }
                    this.col = 0;
                    // subState is set here first; every upgrade outcome sets it back to 0, so only
                    // row 1 stays in subState 2.
                    this.subState = this.row + 1;
                    // Skills top out at level 5.
                    if (this.row == 0 && GameData.skillLevels[this.selectedIndex[this.pageTop + this.sel]] >= 5) {
                        MessageBox.getInstance().show(5, "K\u1ef9 n\u0103ng \u0111\u00e3 full c\u00e2\u0301p".toCharArray());
                        this.subState = 0;
                        return;
                    }
                    // An upgrade needs skillLevels[4] above 0. It raises the level, calls
                    // useItem(3, 8) and reapplies the hero's stats.
                    if (this.row == 0 && GameData.skillLevels[4] > 0) {
                        GameData.skillLevels[this.selectedIndex[this.pageTop + this.sel]]++;
                        GameData.getInstance().useItem(3, 8);
                        GameData.hero.applyStats();
                        MessageBox.getInstance().show(5, "Th\u0103ng c\u1ea5p ky\u0303 n\u0103ng th\u00e0nh c\u00f4ng".toCharArray());
                        this.subState = 0;
                        return;
                    }
                    if (this.row == 0 && GameData.skillLevels[4] <= 0) {
                        MessageBox.getInstance().show(5,
                                "\u0110\u00f4\u0301t Huy\u00ea\u0301t Ta\u0301n b\u00e2\u0301t tu\u0301c, luy\u00ea\u0323n ch\u00ea\u0301 \u0110\u00f4\u0301t Huy\u00ea\u0301t Ta\u0301n"
                                .toCharArray());
                        this.subState = 0;
                        return;
                    }
                }
                break;
            case 2:
                if (GameWorld.showDialog) {
                    if (Input.isPressed(12304)) {
                        GameWorld.showDialog = false;
                        return;
                    }
                    break;
                }
                if (Input.isPressed(8192)) {
                    this.subState = 0;
                    return;
                }
                if (Input.isPressed(1)) {
                    this.col = ++this.col > 3 ? 0 : this.col;
                    return;
                }
                if (Input.isPressed(2)) {
                    this.col = --this.col < 0 ? 3 : this.col;
                    return;
                }
                if (Input.isPressed(4112)) {
                    GameData.getInstance();
                    // Skills go on the quick bar as type 8 with the skill id, the type
                    // paintItemIcon draws from GameData2.itemData.
                    GameData.setQuickBarItem(this.col, 8, this.selectedIndex[this.pageTop + this.sel]);
                    MessageBox.getInstance().show(5, "Thi\u1ebft l\u1eadp th\u00e0nh c\u00f4ng!".toCharArray());
                    return;
                }
                break;
            case 3:
                if (!Popup.getInstance().isShowing()) {
                    GameWorld.showPopup = false;
                    this.subState = 0;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Rebuilds the data a page lists without moving the cursor, unlike changeState: stock for page
     * 3, skills for 5, and the kind-0 quest list for 6. Other pages need nothing.
     */
    public final void reinitState(int newState) {
        switch (newState) {
            case 2:
                return;
            case 3:
                this.resetStock();
                break;
            case 5:
                this.initSkillList();
                return;
            case 6:
                this.buildList(0);
                return;
            default:
                break;
        }
    }

    private void updateHub() {
        // Slides the highlight in and keeps redrawing until the slide settles at 55.
        if (this.slideOffset < 46) {
            this.slideOffset += 11;
            dirty = true;
        }
        if (GameWorld.showDialog) {
            if (Input.isPressed(12304)) {
                GameWorld.showDialog = false;
                GameWorld.requestRedraw();
                return;
            }
        } else {
            // Masks 8 and 4 wrap tab through 0..6 and restart the slide.
            if (Input.isPressed(8)) {
                this.tab = --this.tab < 0 ? 6 : this.tab;
                this.slideOffset = 0;
                GameWorld.requestRedraw();
                return;
            }
            if (Input.isPressed(4)) {
                this.tab = ++this.tab > 6 ? 0 : this.tab;
                this.slideOffset = 0;
                GameWorld.requestRedraw();
                return;
            }
            if (Input.isPressed(8192)) {
                GameWorld.getInstance().setMode(1);
                return;
            }
            if (Input.isPressed(4112)) {
                // While GameWorld.ready is set no page opens; a message is shown instead.
                if (GameWorld.ready) {
                    MessageBox.getInstance().show(5, "Ch\u1ee9c n\u0103ng ch\u01b0a m\u1edf ra".toCharArray());
                    return;
                }
                this.changeState(this.tab + 1);
            }
        }
    }

    /**
     * Volume runs 0..8: mask 1 raises it and mask 2 lowers it, and each change is pushed to
     * Loader.player. Presses at either limit do nothing.
     */
    public static void pollVolume() {
        if (Input.isPressed(1)) {
            if (Loader.volume < 8) {
                Loader.volume++;
                Loader.setVolume(Loader.player);
                return;
            }
        } else if (Input.isPressed(2) && Loader.volume > 0) {
            Loader.volume--;
            Loader.setVolume(Loader.player);
        }
    }

    /**
     * Resets the page, step, slide and cursor to the hub start without touching pageTop, tabOffset
     * or the lists.
     */
    private void clearState() {
        this.state = 0;
        this.subState = 0;
        this.slideOffset = 0;
        this.tab = 0;
        this.sel = 0;
        this.row = 0;
        this.col = 0;
        this.menuId = 0;
        this.choice = 0;
    }

    /**
     * Zeroes every cursor field first so each page opens on its first entry, then prepares
     * page-specific data in the switch. dirty is set at the end so the new page is drawn on the
     * next paint.
     */
    public final void changeState(int newState) {
        this.state = (byte) newState;
        this.animTick = 0;
        this.subState = 0;
        this.sel = 0;
        this.row = 0;
        this.col = 0;
        this.menuId = 0;
        this.choice = 0;
        this.pageTop = 0;
        this.tabOffset = 0;
        switch (newState) {
            case 0:
                GameWorld.requestRedraw();
                this.slideOffset = 0;
                break;
            case 3:
                this.resetStock();
                break;
            case 4:
                // Opens the flame page on slot GameData.selection[1] - 1, or on 0 when that value
                // is negative, so selection 3 opens slot 2. A value of 4 also sets pageTop to 1.
                if (GameData.selection[1] == 4) {
                    this.pageTop = 1;
                }
                this.sel = GameData.selection[1] < 0 ? 0 : GameData.selection[1] - 1;
                break;
            case 5:
                this.initSkillList();
                break;
            case 6:
                this.buildList(0);
                break;
            default:
                break;
        }
        dirty = true;
    }

    /**
     * Seven tabs 43 px apart. The selected tab draws its highlight sprite 9 + i shifted by
     * slideOffset, clipped to x 23 and beyond, then its plain sprite at x 2 over it. The other
     * tabs sit at x 0.
     */
    private void paintHub(Graphics graphics, int selected) {
        for (int i = 0; i < 7; i++) {
            if (i == selected) {
                Draw.setClipping(true);
                Draw.setClip(23, 0, 240, 320);
                uiSprites.draw(graphics, 9 + i, 2 + this.slideOffset, 52 + 43 * i);
                Draw.setClipping(false);
                uiSprites.draw(graphics, 2 + i, 2, 52 + 43 * i);
            } else {
                uiSprites.draw(graphics, 2 + i, 0, 52 + 43 * i);
            }
        }
    }

    /**
     * Draws the current page only while dirty is set and clears the flag afterwards, so an
     * unchanged frame draws nothing.
     */
    public final void paint(Graphics graphics) {
        if (dirty) {
            switch (this.state) {
                case 0:
                    this.paintHub(graphics, this.tab);
                    break;
                case 1:
                    this.paintCharacterPage(graphics);
                    break;
                case 2:
                    this.paintAlchemyPage(graphics);
                    break;
                case 3:
                    this.paintShopPage(graphics);
                    break;
                case 4:
                    this.paintFlamePage(graphics);
                    break;
                case 5:
                    this.paintSkillPage(graphics);
                    break;
                case 6:
                    this.paintQuestPage(graphics);
                    break;
                case 7:
                    this.paintSystemMenu(graphics);
                    break;
                default:
                    break;
            }
            dirty = false;
        }
    }

    /**
     * Shows five menuLabels lines starting at top, 25 px apart. Anchor 17 is the MIDP TOP |
     * HCENTER combination, so each line is centred on x 120. skipNextArrow drops the panel's left
     * arrow.
     */
    public final void paintList(Graphics graphics, int top) {
        this.skipNextArrow();
        this.paintFramedPanel(graphics, 32, 56, 176, 208, true);
        graphics.setColor(3026497);
        graphics.fillRect(37, 92, 150, 140);
        Draw.drawFrame(graphics, 37, 92, 166, 140, false);
        // The scrollbar's range matches the largest top line updateSystemMenu allows.
        GameMenu.paintScrollbar(graphics, 140, top, this.menuLabels.length - 5, 187, 92);
        Draw.drawText(graphics, spriteIds[0][2], 1, 107, 71, 0);
        graphics.setColor(5206952);
        for (byte i = 0; i < 5; i++) {
            // Leaves rows empty when fewer than five lines remain from top.
            if (i + top < this.menuLabels.length) {
                graphics.drawString(this.menuLabels[i + top], 120, 108 + i * 25, 17);
            }
        }
    }

    /**
     * Same layout as paintList, reading Story.helpLines for the lines and Story.titles[4] for the
     * title.
     */
    public final void paintHelp(Graphics graphics, int top) {
        this.skipNextArrow();
        this.paintFramedPanel(graphics, 32, 56, 176, 208, true);
        graphics.setColor(3026497);
        graphics.fillRect(37, 92, 150, 140);
        Draw.drawFrame(graphics, 37, 92, 166, 140, false);
        GameMenu.paintScrollbar(graphics, 140, top, Story.helpLines.length - 5, 187, 92);
        Draw.drawText(graphics, Story.titles[4], 1, 107, 71, 0);
        graphics.setColor(5206952);
        for (byte i = 0; i < 5; i++) {
            if (i + top < Story.helpLines.length) {
                graphics.drawString(Story.helpLines[i + top], 120, 108 + i * 25, 17);
            }
        }
    }

    /**
     * Draws the stock or bag grid (four rows of six), the item under the cursor with its price and
     * description, the coin total, and the overlay for the current step.
     */
    private void paintShopPage(Graphics graphics) {
        this.paintFrame(graphics, 2);
        graphics.setColor(2237484);
        graphics.fillRect(10, 60, 220, 135);
        graphics.fillRect(10, 197, 220, 70);
        Draw.drawFrame(graphics, 10, 60, 220, 135, false);
        Draw.drawFrame(graphics, 10, 197, 220, 70, true);
        GameMenu.paintScrollbar(graphics, 135, this.pageTop + this.row, this.listCount % 6 == 0 ? this.listCount / 6 - 1 : this.listCount / 6, 214, 60);
        graphics.setColor(2237484);
        graphics.fillRect(12 + this.sel * 111, 40, 105, 23);
        uiSprites.draw(graphics, 34 + this.sel, 66, 61);
        uiSprites.draw(graphics, 35 - this.sel, 177, 61);
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 6; j++) {
                graphics.setColor(8395583);
                graphics.drawRect(23 + j * 30, 67 + i * 30, 29, 29);
                Draw.drawSlot(graphics, 24 + j * 30, 68 + i * 30, 28, 28, false);
            }
        }
        for (int i = 0; i < 2; i++) {
            // The inactive tab's label is shifted 2 px left and 1 px down from its active
            // position.
            Draw.drawText(graphics, spriteIds[6][i], this.sel == i ? 2 : 4, 65 + i * 111 - (this.sel == i ? 0 : 2), 51 + (this.sel == i ? 0 : 1), 2);
        }
        int listEnd = this.listCount;
        if ((this.pageTop + 4) * 6 < this.listCount) {
            listEnd = (this.pageTop + 4) * 6;
        }
        if (this.sel == 0) {
            for (int i = this.pageTop * 6; i < listEnd; i++) {
                GameMenu.paintItemIcon(graphics, GameData2.shopStock[0][i][0], GameData2.shopStock[0][i][1], 52 + i % 6 * 30, 96 + (i / 6 - this.pageTop) * 30);
            }
            // scrollX and scrollY take the item under the cursor so the label lines below describe
            // it.
            this.scrollX = GameData2.shopStock[0][(this.pageTop + this.row) * 6 + this.col][0];
            this.scrollY = GameData2.shopStock[0][(this.pageTop + this.row) * 6 + this.col][1];
        } else {
            for (int i = this.pageTop * 6; i < listEnd; i++) {
                this.paintItemBar(graphics, GameData.bag[1][i][0], GameData.bag[1][i][1], GameData.bag[1][i][2], 52 + i % 6 * 30,
                        96 + (i / 6 - this.pageTop) * 30);
            }
            short[] selectedItem = GameData.bag[1][(this.row + this.pageTop) * 6 + this.col];
            this.scrollX = selectedItem[0];
            this.scrollY = selectedItem[1];
        }
        if (this.listCount > 0) {
            GameMenu.paintItemLabel(graphics, this.scrollX, this.scrollY, 25, 205, 0);
            Draw.drawText(graphics, spriteIds[8][8], 3, 120, 205, 0);
            // The shown price is column 2 times 15 / 10 on the stock tab and times 15 / 15 on the
            // bag tab, matching what buying costs and what selling pays.
            Draw.drawNumber(graphics, GameTables.itemTable[this.scrollX][this.scrollY][2] * 15 / (this.sel == 0 ? 10 : 15), 145, 205, 7, 0);
            GameMenu.paintItemText(graphics, this.scrollX, this.scrollY, 19, 220, 17);
        }
        GameMenu.paintMoney(graphics, 107, 288);
        // animTick cycles 0..5, and on ticks 0 and 5 the dialog arrows shift, which makes them
        // bob.
        this.animTick++;
        if (this.animTick > 5) {
            this.animTick = 0;
        }
        switch (this.subState) {
            case 0:
                this.paintBox(graphics, 2, 74, 16, 27 + this.sel * 111, 42);
                return;
            case 1:
                this.paintBox(graphics, 1, 27, 27, 24 + this.col * 30, 68 + this.row * 30);
                return;
            case 2:
                this.paintBox(graphics, 2, 27, 27, 24 + this.col * 30, 68 + this.row * 30);
                // Same panel layout as the flame page: n entries centred on y 160, 18 px apart.
                this.paintFramedPanel(graphics, 90, 160 - menuIcons[this.menuId].length * 18 / 2 - 20, 60, menuIcons[this.menuId].length * 18 + 34, false);
                this.paintBox(graphics, 2, 26, 14, 106, 160 - menuIcons[this.menuId].length * 18 / 2 - 2 + this.choice * 18);
                for (int i = 0; i < menuIcons[this.menuId].length; i++) {
                    Draw.drawText(graphics, spriteIds[8][menuIcons[this.menuId][i]], this.choice == i ? 3 : 0, 120,
                            160 - menuIcons[this.menuId].length * 18 / 2 + 6 + i * 18, 2);
                }
                return;
            case 3:
                this.paintBox(graphics, 2, 27, 27, 24 + this.col * 30, 68 + this.row * 30);
                this.paintFramedPanel(graphics, 60, 104, 120, 106, true);
                Draw.drawText(graphics, spriteIds[8][7], 0, 120, 124, 2);
                Draw.drawText(graphics, spriteIds[8][3], 0, 90, 143, 2);
                Draw.drawText(graphics, spriteIds[8][4], 0, 90, 161, 2);
                Draw.drawNumber(graphics, this.quantity, 137, 143, 1, 3);
                Draw.drawNumber(graphics, this.price, 137, 161, 1, 3);
                if (this.quantity > 1) {
                    Draw.drawArrow(graphics, 115 + (this.animTick % 5 == 0 ? 2 : 0), 138, 5, 0);
                }
                if (this.quantity < 100) {
                    Draw.drawArrow(graphics, 157 - (this.animTick % 5 == 0 ? 2 : 0), 138, 5, 1);
                    return;
                }
                break;
            case 4:
                this.paintBox(graphics, 2, 27, 27, 24 + this.col * 30, 68 + this.row * 30);
                this.paintFramedPanel(graphics, 60, 104, 120, 106, true);
                Draw.drawText(graphics, spriteIds[8][2], 0, 120, 124, 2);
                Draw.drawText(graphics, spriteIds[8][3], 0, 90, 143, 2);
                Draw.drawText(graphics, spriteIds[8][4], 0, 90, 161, 2);
                Draw.drawNumber(graphics, this.quantity, 137, 143, 1, 3);
                Draw.drawNumber(graphics, this.price, 137, 161, 1, 3);
                if (this.quantity > 1) {
                    Draw.drawArrow(graphics, 115 + (this.animTick % 5 == 0 ? 5 : 0), 138, 5, 0);
                }
                // The right arrow hides once the amount equals the stack.
                if (this.quantity < this.selectedIndex[2]) {
                    Draw.drawArrow(graphics, 157 - (this.animTick % 5 == 0 ? 5 : 0), 138, 5, 1);
                    return;
                }
                break;
            case 6:
                this.paintFramedPanel(graphics, 53, 105, 135, 62, false);
                this.paintQuickBar(graphics, 148, this.tradeIndex);
                break;
            default:
                break;
        }
    }

    /**
     * Five rows 28 px apart taken from selectedIndex starting at pageTop, the selected quest's
     * description at 17 glyphs per line, and the two list tabs.
     */
    private void paintQuestPage(Graphics graphics) {
        this.skipNextArrow();
        this.paintFrame(graphics, 5);
        graphics.setColor(2237484);
        graphics.fillRect(10, 60, 220, 150);
        graphics.fillRect(10, 212, 220, 70);
        Draw.drawFrame(graphics, 10, 60, 220, 150, false);
        Draw.drawFrame(graphics, 10, 212, 220, 70, true);
        GameMenu.paintScrollbar(graphics, 150, this.pageTop + this.sel, this.listCount - 1, 214, 60);
        graphics.setColor(2237484);
        graphics.fillRect(12 + this.row * 111, 40, 105, 23);
        uiSprites.draw(graphics, 34 + this.row, 66, 61);
        uiSprites.draw(graphics, 35 - this.row, 177, 61);
        for (int i = 0; i < 5; i++) {
            graphics.setColor(8395583);
            graphics.drawRect(17, 66 + i * 28, 191, 23);
        }
        for (int i = 0; i < 2; i++) {
            Draw.drawText(graphics, spriteIds[5][i], this.row == i ? 2 : 4, 65 + i * 111 - (this.row == i ? 0 : 2), 51 + (this.row == i ? 0 : 1), 2);
        }
        graphics.setColor(16777215);
        for (int i = 0; i < 5; i++) {
            if (i + this.pageTop < this.listCount) {
                // Quests with state -1 use the grey colour and active ones white; rows past the
                // end show the placeholder spriteIds[3][12].
                if (GameData2.questState[this.selectedIndex[i + this.pageTop]] == -1) {
                    graphics.setColor(6519725);
                } else {
                    graphics.setColor(16777215);
                }
                Draw.drawText(graphics, GameData2.questNames[this.selectedIndex[i + this.pageTop]], -1, 108, 78 + i * 28, 2);
            } else {
                graphics.setColor(6519725);
                Draw.drawText(graphics, spriteIds[3][12], -1, 108, 78 + i * 28, 2);
            }
        }
        graphics.setColor(16777215);
        if (this.sel + this.pageTop < this.listCount) {
            for (int i = 0; i < GameData2.questDescriptions[this.selectedIndex[this.sel + this.pageTop]].length; i++) {
                Draw.drawChar(graphics, GameData2.questDescriptions[this.selectedIndex[this.sel + this.pageTop]][i], -1, 19 + i % 17 * 12, 224 + i / 17 * 12);
            }
        } else {
            graphics.setColor(6519725);
            Draw.drawText(graphics, spriteIds[3][12], -1, 19, 224, 0);
        }
        this.paintBox(graphics, 2, 191, 23, 17, 66 + this.sel * 28);
        this.paintBox(graphics, 2, 74, 16, 27 + this.row * 111, 42);
    }

    /**
     * Four cards 47 px apart, each with two buttons, an icon and a five-segment level bar filled
     * by clipping.
     */
    private void paintSkillPage(Graphics graphics) {
        this.paintFrame(graphics, 4);
        for (int i = 0; i < 4; i++) {
            graphics.setColor(2237484);
            graphics.fillRect(10, 40 + i * 47, 220, 44);
            Draw.drawFrame(graphics, 10, 40 + i * 47, 220, 44, false);
            for (int j = 0; j < 2; j++) {
                Draw.drawSlot(graphics, 122 + j * 56, 46 + i * 47, 40, 21, true);
                Draw.drawText(graphics, spriteIds[4][j], this.row == j && this.sel == i ? 3 : 0, 142 + j * 56, 57 + i * 47, 2);
            }
            GameData2.hudSprite.draw(graphics, 24, 49, 71 + i * 47);
            graphics.setColor(0);
            graphics.fillRect(60, 72 + i * 47, 140, 6);
            graphics.setColor(4344419);
            for (int j = 0; j < 5; j++) {
                graphics.fillRect(61 + j * 28, 73 + i * 47, 26, 4);
            }
            // Entries 0..3 use icon 45 + entry, and the fifth entry reuses icon 46.
            uiImages.draw(graphics, 45 + (this.pageTop + i < 4 ? this.pageTop + i : 1), 52, 75 + i * 47);
            GameData2.hudSprite.draw(graphics, 23, 52, 74 + i * 47);
        }
        for (int i = 0; i < 4; i++) {
            Draw.setClipping(true);
            // The clip width is 140 * level / 5, so level 3 shows 84 px of the fill sprite.
            Draw.setClip(60, 72 + i * 47, 140 * GameData.skillLevels[this.selectedIndex[this.pageTop + i]] / 5, 6);
            uiSprites.draw(graphics, 33, 130, 77 + i * 47);
            Draw.setClipping(false);
        }
        uiSprites.draw(graphics, 36, 120, 282);
        for (int i = this.pageTop; i < this.pageTop + 4; i++) {
            Draw.drawText(graphics, GameData2.skillNames[this.selectedIndex[i]], this.pageTop + this.sel == i ? 3 : 0, 84, 57 + (i - this.pageTop) * 47, 2);
        }
        for (int i = 0; i < GameData2.skillDescriptions[this.selectedIndex[this.pageTop + this.sel]].length; i++) {
            Draw.drawChar(graphics, GameData2.skillDescriptions[this.selectedIndex[this.pageTop + this.sel]][i], 3, 19 + i % 17 * 12, 240 + i / 17 * 12);
        }
        // Box type 1 while browsing and type 2 while a step is open.
        this.paintBox(graphics, this.subState == 0 ? 1 : 2, 40, 21, 122 + this.row * 56, 46 + this.sel * 47);
        switch (this.subState) {
            case 1:
                this.paintFramedPanel(graphics, 40, 80, 160, 160, true);
                return;
            case 2:
                this.paintFramedPanel(graphics, 53, 105, 135, 62, false);
                this.paintQuickBar(graphics, 148, this.col);
                break;
            default:
                break;
        }
    }

    /**
     * Standalone gauge with a fixed 50 px zone (95..145). It also runs the alchemy motion on each
     * call, so every call both draws the marker and moves it.
     */
    public final void paintGauge(Graphics graphics) {
        this.gaugeWidth = 50;
        this.paintFramedPanel(graphics, 40, 80, 160, 160, true);
        graphics.setColor(11346242);
        graphics.fillRect(55, 190, 130, 8);
        graphics.setColor(6519725);
        graphics.drawRect(55, 190, 130, 8);
        uiSprites.draw(graphics, 37, 72, 177);
        graphics.setColor(65280);
        // The zone starts at 120 - width / 2, which is 95 for width 50.
        graphics.fillRect(120 - (this.gaugeWidth >> 1), 191, this.gaugeWidth, 7);
        uiSprites.draw(graphics, 0, this.gaugePos, 200);
        if (this.gaugePos >= 180 || this.gaugePos <= 60 || this.gaugeTimer % 20 == 0) {
            this.gaugeDir = !this.gaugeDir;
        }
        this.gaugeTimer++;
        if (this.gaugeTimer % 5 == 0) {
            if (this.gaugeStep < 5) {
                this.gaugeStep = 5 + RandomUtil.range(0, 20);
            } else {
                this.gaugeStep = 5 + RandomUtil.range(0, 10);
            }
        }
        if (this.gaugeDir) {
            this.gaugePos += this.gaugeStep;
        } else {
            this.gaugePos -= this.gaugeStep;
        }
        if (this.gaugePos >= 180) {
            this.gaugePos = 180;
        }
        if (this.gaugePos <= 60) {
            this.gaugePos = 60;
        }
    }

    /**
     * Five rows 35 px apart. Row 0 always shows recipes 0 and 1; rows 1..4 show recipes (pageTop +
     * i) * 2 + j. Below them come the chosen recipe's text and ingredients (red when short), and
     * the gauge overlay in subState 1.
     */
    private void paintAlchemyPage(Graphics graphics) {
        this.paintFrame(graphics, 1);
        graphics.setColor(2237484);
        graphics.fillRect(10, 40, 220, 188);
        graphics.fillRect(10, 235, 220, 54);
        // Scroll positions run 0..11, the range sel + pageTop covers.
        GameMenu.paintScrollbar(graphics, 188, this.sel + this.pageTop, 11, 214, 40);
        Draw.drawFrame(graphics, 10, 40, 220, 188, false);
        Draw.drawFrame(graphics, 10, 235, 220, 54, true);
        for (int i = 0; i < 5; i++) {
            graphics.setColor(8395583);
            graphics.drawRect(15, 48 + i * 35, 197, 30);
            graphics.drawLine(70, 48 + i * 35, 70, 78 + i * 35);
        }
        for (int i = 0; i < 2; i++) {
            graphics.setColor(6519725);
            graphics.drawRect(75 + i * 67, 50, 25, 25);
            Draw.drawText(graphics, GameData2.recipeTexts[i * 3], this.sel == 0 && this.row == i ? 3 : 0, 103 + i * 67, 56, 0);
            if (GameData.recipes[i][0] != -1) {
                GameMenu.paintItemIcon(graphics, 3, i, 102 + i * 67, 77);
            }
        }
        Draw.drawText(graphics, spriteIds[12][0], this.sel == 0 ? 3 : 0, 17, 58, 0);
        for (int i = 1; i < 5; i++) {
            for (int j = 0; j < 2; j++) {
                graphics.setColor(6519725);
                graphics.drawRect(75 + j * 67, 50 + i * 35, 25, 25);
                Draw.drawText(graphics, GameData2.recipeTexts[(this.pageTop * 2 + j + i * 2) * 3], this.sel == i && this.row == j ? 3 : 0, 103 + j * 67, 56 + i * 35, 0);
                if (GameData.recipes[(this.pageTop + i) * 2 + j][0] != -1) {
                    GameMenu.paintItemIcon(graphics, 3, this.pageTop * 2 + j + i * 2, 102 + j * 67, 77 + i * 35);
                }
            }
            // Side labels cover pairs of rows and are drawn on the row where pageTop + i is odd,
            // using label (pageTop + i) / 2 + 4. With pageTop 0, rows 1 and 2 share label 4 and
            // rows 3 and 4 share label 5.
            if ((this.pageTop + i) % 2 == 1) {
                // A label is highlighted when the selected row's pair starts on row i, computed as
                // sel - (sel + pageTop - 1) % 2; with pageTop 0, sel 2 gives 1.
                Draw.drawText(graphics, spriteIds[12][(this.pageTop + i) / 2 + 4], this.sel != 0 && this.sel - (this.sel + this.pageTop - 1) % 2 == i ? 3 : 0, 17, 58 + i * 35, 0);
            }
        }
        int recipe = this.selectedRecipe();
        // While the first row is locked (Popup.unlockState[7] of 0 or more with sel 0), only the
        // locked text spriteIds[0][7] shows.
        if (Popup.unlockState[7] < 0 || this.sel != 0) {
            // Each recipe owns three texts starting at recipe * 3. recipeState -1 shows the third;
            // otherwise the second, which holds the description, is shown.
            if (GameData2.recipeState[recipe] == -1) {
                for (int i = 0; i < GameData2.recipeTexts[recipe * 3 + 2].length; i++) {
                    Draw.drawChar(graphics, GameData2.recipeTexts[recipe * 3 + 2][i], 3, 19 + i % 17 * 12, 238 + i / 17 * 12);
                }
            } else if (this.sel == 0) {
                for (int i = 0; i < GameData2.recipeTexts[(this.row + this.sel * 2) * 3 + 1].length; i++) {
                    Draw.drawChar(graphics, GameData2.recipeTexts[(this.row + this.sel * 2) * 3 + 1][i], 3, 19 + i % 17 * 12, 238 + i / 17 * 12);
                }
            } else {
                for (int i = 0; i < GameData2.recipeTexts[(this.pageTop * 2 + this.row + this.sel * 2) * 3 + 1].length; i++) {
                    Draw.drawChar(graphics, GameData2.recipeTexts[(this.pageTop * 2 + this.row + this.sel * 2) * 3 + 1][i], 3, 19 + i % 17 * 12, 238 + i / 17 * 12);
                }
            }
        } else {
            Draw.drawText(graphics, spriteIds[0][7], 3, 19, 238, 0);
        }
        // Ingredients run three per line, 62 px apart, starting one line below the description. A
        // 30-glyph description (last index 29, and 29 / 17 = 1) puts the first ingredient line at
        // y 262.
        for (int i = 0; i < GameData.recipes[recipe][1]; i++) {
            if ((Popup.unlockState[7] < 0 || this.sel != 0) && GameData2.recipeState[recipe] != -1) {
                if (this.sel == 0) {
                    if (GameData.getInstance().hasItem(2, GameData.recipes[this.sel * 2 + this.row][2 + i * 2], GameData.recipes[this.sel * 2 + this.row][3 + i * 2])) {
                        int last = GameData2.recipeTexts[(this.row + this.sel * 2) * 3 + 1].length - 1;
                        Draw.drawText(graphics, GameTables.itemTexts[2][GameData.recipes[this.sel * 2 + this.row][2 + i * 2] * 2], 3, 19 + i % 3 * 62,
                                160 + last / 17 * 12 + 78 + 12 + i / 3 * 12, 0);
                        Draw.drawText(graphics, spriteIds[11][0], 3, 59 + i % 3 * 62, 238 + last / 17 * 12 + 12 + i / 3 * 12, 0);
                        Draw.drawNumber(graphics, GameData.recipes[this.sel * 2 + this.row][3 + i * 2], 67 + i % 3 * 62,
                                238 + last / 17 * 12 + 12 + i / 3 * 12, 7, 0);
                    } else {
                        // Ingredients the bag cannot cover are drawn in red.
                        graphics.setColor(16711680);
                        int last = GameData2.recipeTexts[(this.row + this.sel * 2) * 3 + 1].length - 1;
                        Draw.drawText(graphics, GameTables.itemTexts[2][GameData.recipes[this.sel * 2 + this.row][2 + i * 2] * 2], -1, 19 + i % 3 * 62,
                                160 + last / 17 * 12 + 78 + 12 + i / 3 * 12, 0);
                        Draw.drawText(graphics, spriteIds[11][0], -1, 59 + i % 3 * 62, 238 + last / 17 * 12 + 12 + i / 3 * 12, 0);
                        Draw.drawNumber(graphics, GameData.recipes[this.sel * 2 + this.row][3 + i * 2], 67 + i % 3 * 62,
                                238 + last / 17 * 12 + 12 + i / 3 * 12, 7, 0);
                    }
                } else if (GameData.recipes[(this.pageTop + this.sel) * 2 + this.row][0] != -1) {
                    if (GameData.getInstance().hasItem(2, GameData.recipes[(this.pageTop + this.sel) * 2 + this.row][2 + i * 2], GameData.recipes[(this.pageTop + this.sel) * 2 + this.row][3 + i * 2])) {
                        int last = GameData2.recipeTexts[(this.pageTop * 2 + this.row + this.sel * 2) * 3 + 1].length - 1;
                        Draw.drawText(graphics, GameTables.itemTexts[2][GameData.recipes[(this.pageTop + this.sel) * 2 + this.row][2 + i * 2] * 2], 3, 19 + i % 3 * 62,
                                160 + last / 17 * 12 + 78 + 12 + i / 3 * 12, 0);
                        Draw.drawText(graphics, spriteIds[11][0], 3, 59 + i % 3 * 62, 238 + last / 17 * 12 + 12 + i / 3 * 12, 0);
                        Draw.drawNumber(graphics, GameData.recipes[(this.pageTop + this.sel) * 2 + this.row][3 + i * 2], 67 + i % 3 * 62,
                                238 + last / 17 * 12 + 12 + i / 3 * 12, 7, 0);
                    } else {
                        graphics.setColor(16711680);
                        int last = GameData2.recipeTexts[(this.pageTop * 2 + this.row + this.sel * 2) * 3 + 1].length - 1;
                        Draw.drawText(graphics, GameTables.itemTexts[2][GameData.recipes[(this.pageTop + this.sel) * 2 + this.row][2 + i * 2] * 2], -1, 19 + i % 3 * 62,
                                160 + last / 17 * 12 + 78 + 12 + i / 3 * 12, 0);
                        Draw.drawText(graphics, spriteIds[11][0], -1, 59 + i % 3 * 62, 238 + last / 17 * 12 + 12 + i / 3 * 12, 0);
                        Draw.drawNumber(graphics, GameData.recipes[(this.pageTop + this.sel) * 2 + this.row][3 + i * 2], 67 + i % 3 * 62,
                                238 + last / 17 * 12 + 12 + i / 3 * 12, 7, 0);
                    }
                }
            }
        }
        // Box type 0 animates while browsing and type 2 shows when the gauge is open. A second box
        // frames the side label of the selected pair.
        this.paintBox(graphics, this.subState == 0 ? 0 : 2, 26, 26, 75 + this.row * 67, 50 + this.sel * 35);
        if (this.sel == 0) {
            this.paintBox(graphics, 2, 55, 30, 15, 48);
        } else if (this.sel - (this.sel + this.pageTop - 1) % 2 != 0) {
            this.paintBox(graphics, 2, 55, 30, 15, 48 + (this.sel - (this.sel + this.pageTop - 1) % 2) * 35);
        }
        switch (this.subState) {
            case 1:
                this.paintFramedPanel(graphics, 40, 80, 160, 160, true);
                graphics.setColor(11346242);
                graphics.fillRect(55, 190, 130, 8);
                graphics.setColor(6519725);
                graphics.drawRect(55, 190, 130, 8);
                uiSprites.draw(graphics, 37, 72, 177);
                graphics.setColor(65280);
                // The green zone is drawn from gaugeWidth, the same value updateAlchemyPage tests
                // against.
                graphics.fillRect(120 - (this.gaugeWidth >> 1), 191, this.gaugeWidth, 7);
                uiSprites.draw(graphics, 0, this.gaugePos, 200);
                break;
            default:
                break;
        }
    }

    /**
     * Four quick-bar slots 28 px apart over bar sprite 22. Types 0 and 8 draw a bare icon; other
     * types add the count from GameData.getItemCount. The highlight box is drawn between sprites 5
     * and 6, so sprite 6 overlays it.
     */
    private void paintQuickBar(Graphics graphics, int y, int selected) {
        GameData2.hudSprite.draw(graphics, 22, 120, y);
        for (int i = 0; i < 4; i++) {
            switch (GameData.quickBar[i][0]) {
                case 0:
                case 8: {
                    GameMenu.getInstance();
                    GameMenu.paintItemIcon(graphics, GameData.quickBar[i][0], GameData.quickBar[i][1], 91 + i * 28, y);
                    break;
                }
                default: {
                    GameMenu menu = GameMenu.getInstance();
                    short type = GameData.quickBar[i][0];
                    short id = GameData.quickBar[i][1];
                    GameData.getInstance();
                    menu.paintItemBar(graphics, type, id, GameData.getItemCount(GameData.quickBar[i][0], GameData.quickBar[i][1]), 92 + i * 28, y + 1);
                    break;
                }
            }
        }
        GameData2.hudSprite.draw(graphics, 5, 120, y);
        this.paintBox(graphics, 0, 24, 24, 66 + selected * 28, y - 25);
        GameData2.hudSprite.draw(graphics, 6, 120, y);
    }

    /**
     * (x, y) is the icon's lower right corner. Type 0 draws nothing, and type 8 draws image
     * GameData2.itemData[id][5]. Other types fill a 24 px square in their rarity colour from (x -
     * 26, y - 26) and then draw image column 0 of the item row.
     */
    public static void paintItemIcon(Graphics graphics, int type, int id, int x, int y) {
        switch (type) {
            case 0:
                return;
            case 8:
                uiImages.draw(graphics, GameData2.itemData[id][5], x, y);
                return;
            default:
                graphics.setColor(FontMetrics.rarityColors[GameTables.itemTable[type][id][3]]);
                graphics.fillRect(x - 26, y - 26, 24, 24);
                uiImages.draw(graphics, GameTables.itemTable[type][id][0], x, y);
                return;
        }
    }

    /**
     * A count of 0 or less draws as an empty cell through type 0.
     */
    public final void paintItemBar(Graphics graphics, int type, int id, int count, int x, int y) {
        if (count > 0) {
            GameMenu.paintItemIcon(graphics, type, id, x, y);
            Draw.drawNumber(graphics, count, x - 6, y - 12, 5, 24);
            return;
        }
        GameMenu.paintItemIcon(graphics, 0, 0, x, y);
    }

    /**
     * The coin sprite 48 sits 10 px left of and below the number.
     */
    private static void paintMoney(Graphics graphics, int x, int y) {
        uiSprites.draw(graphics, 48, x - 10, y + 10);
        Draw.drawNumber(graphics, GameData.coins, x, y, 1, 20);
    }

    /**
     * Three bars, each filled by clipping a full sprite to the filled width. Type 0 is experience
     * over 138 px, type 1 is alchemy experience within the current grade, and type 2 is a 140 px
     * experience bar drawn with anchored sprites.
     */
    private static void paintBar(Graphics graphics, int type, int x, int y) {
        switch (type) {
            case 0:
                graphics.setColor(0);
                graphics.fillRect(x - 69, y - 6, 138, 6);
                Draw.setClipping(true);
                // Both values are divided by 100 before the ratio, so 2500 of 10000 gives 138 * 25
                // / 100 = 34 px.
                Draw.setClip(x - 69, y - 6, 138 * (GameData.expProgress / 100) / (GameData.getExpRequired() / 100), 10);
                uiSprites.draw(graphics, 31, x, y);
                Draw.setClipping(false);
                Draw.drawFraction(graphics, GameData.expProgress, GameData.getExpRequired(), x, y);
                return;
            case 1:
                graphics.setColor(0);
                graphics.fillRect(x - 69, y - 6, 138, 6);
                Draw.setClipping(true);
                // Progress counts from the grade threshold: alchemyExp 1300 with threshold 1000
                // and a next step of 600 gives 138 * 300 / 600 = 69 px.
                Draw.setClip(x - 69, y - 6, 138 * (GameData.alchemyExp - GameData.getGradeThreshold()) / GameData.getNextGradeExp(), 10);
                uiSprites.draw(graphics, 32, x, y);
                Draw.setClipping(false);
                Draw.drawFraction(graphics, GameData.alchemyExp - GameData.getGradeThreshold(), GameData.getNextGradeExp(), x, y);
                return;
            case 2:
                uiSprites.drawAligned(graphics, 28, x, y, 0);
                Draw.drawFraction(graphics, GameData.expProgress, GameData.getExpRequired(), x + 34, y + 1);
                Draw.setClipping(true);
                Draw.setClip(x, y + 2, 140 * GameData.expProgress / GameData.getExpRequired(), 10);
                uiSprites.drawAligned(graphics, 30, x, y, 0);
                Draw.setClipping(false);
                break;
            default:
                break;
        }
    }

    /**
     * Draws the rank and alchemy grade header, the item box from itemTexts[1] with four modifiers,
     * both experience bars, the animated hero, six stat cells and the coin total. subState 1 adds
     * the upgrade dialog.
     */
    private void paintCharacterPage(Graphics graphics) {
        this.paintFrame(graphics, 0);
        uiSprites.draw(graphics, 36, 120, 185);
        Draw.drawSlot(graphics, 169, 149, 53, 23, true);
        Draw.drawSlot(graphics, 22, 141, 38, 38, false);
        Draw.drawText(graphics, spriteIds[1][0], 1, 196, 161, 2);
        uiImages.draw(graphics, 27, 57, 176);
        // Same rank rule as the save slots, 8 + (level - 1) / 9 with level 29 forced to 12; the
        // label for level 28 is moved 24 px left.
        Draw.drawText(graphics, spriteIds[1][8 + (GameData.playerLevel == 29 ? 4 : (GameData.playerLevel - 1) / 9)], 2, 106 - (GameData.playerLevel == 28 ? 24 : 0), 55, 1);
        if (GameData.playerLevel <= 27) {
            Draw.drawText(graphics, spriteIds[1][15 + (GameData.playerLevel - 1) % 9], 2, 94, 55, 2);
        }
        Draw.drawText(graphics, spriteIds[1][24], 2, 124, 85, 2);
        Draw.drawText(graphics, spriteIds[1][24 + GameData.getAlchemyGrade()], 2, 94, 85, 2);
        this.paintBox(graphics, 1, 53, 23, 169, 149);
        for (int i = 0; i < 2; i++) {
            for (int j = 0; j < 3; j++) {
                graphics.setColor(2237484);
                graphics.fillRoundRect(10 + j * 75, 220 + i * 36, 70, 23, 23, 23);
                graphics.setColor(12434894);
                Draw.drawText(graphics, spriteIds[1][2 + i * 3 + j], -1, 32 + j * 75, 232 + i * 36, 2);
                // Cell 4 shows GameData.gold; the other cells show hero stats in menuOrder order.
                Draw.drawNumber(graphics, i * 3 + j == 4 ? GameData.gold : GameData.hero.getStat(this.menuOrder[i * 3 + j]), 62 + j * 75,
                        232 + i * 36, 2, 3);
            }
        }
        // Text 2 once the level field passes 8, otherwise text 0.
        Draw.drawText(graphics, GameTables.itemTexts[1][GameData.inventory[0][3] > 8 ? 2 : 0], 6, 60, 141, 0);
        for (int i = 0; i < GameTables.itemTexts[1][1].length; i++) {
            Draw.drawChar(graphics, GameTables.itemTexts[1][1][i], 6, 60 + i % 9 * 12, 154 + i / 9 * 12);
        }
        for (int i = 0; i < 4; i++) {
            Draw.drawText(graphics, spriteIds[1][2 + i], 6, 60 + i % 2 * 52, 153 + i / 2 * 12, 0);
            Draw.drawNumber(graphics, GameTables.getModifier(7 + 2 * i), 85 + i % 2 * 52, 156 + i / 2 * 12, 2, 0);
        }
        uiSprites.draw(graphics, 1, 19, 102);
        GameMenu.paintBar(graphics, 0, 150, 70);
        GameMenu.paintBar(graphics, 1, 150, 100);
        if (GameData.hero != null) {
            // Action 7 holds the hero on frame 0. Otherwise frames 0..3 come from animTick / 3,
            // with animTick cycling 0..9.
            if (GameData.hero.action == 7) {
                this.animTick = 0;
            }
            GameData.hero.draw(graphics, 1, this.animTick / 3, 43 + GameWorld.cameraX, 100 + GameWorld.cameraY);
            this.animTick++;
            if (this.animTick > 9) {
                this.animTick = 0;
            }
        }
        switch (this.subState) {
            case 1:
                this.paintFramedPanel(graphics, 40, 80, 160, 160, true);
                Draw.drawText(graphics, GameTables.itemTexts[1][0], 3, 122, 115, 0);
                Draw.drawSlot(graphics, 85, 89, 38, 38, false);
                uiImages.draw(graphics, 27, 120, 124);
                uiImages.draw(graphics, 32, 132, 146);
                for (int i = 0; i < 4; i++) {
                    Draw.drawText(graphics, spriteIds[1][2 + i], 3, 55 + i % 2 * 65, 152 + i / 2 * 15, 0);
                    uiImages.draw(graphics, 32, 95 + i % 2 * 65, 166 + i / 2 * 15);
                    // Each bonus is the item row's column 7 + 2i times (level + 1) times 10 / 100,
                    // so a base of 50 at level field 2 shows 15.
                    Draw.drawNumber(graphics, GameTables.itemTable[1][0][7 + 2 * i] * (GameData.inventory[0][3] + 1) * 10 / 100, 97 + i % 2 * 65,
                            155 + i / 2 * 15, 1, 0);
                }
                Draw.drawText(graphics, spriteIds[1][34], 3, 70, 185, 0);
                graphics.setColor(16711680);
                // The current level is shown as field + 1 and the next as field + 2. The cost line
                // repeats field + 1, the count updateCharacterPage checks with hasItem.
                Draw.drawNumber(graphics, GameData.inventory[0][3] + 1, 92, 134, 7, 0);
                Draw.drawNumber(graphics, GameData.inventory[0][3] + 2, 144, 134, 7, 17);
                Draw.drawNumber(graphics, GameData.inventory[0][3] + 1, 144, 185, 7, 0);
                Draw.drawText(graphics, spriteIds[1][36], 3, 152, 185, 0);
                Draw.drawText(graphics, GameTables.itemTexts[4][0], 3, 62, 197, 0);
                Draw.drawText(graphics, spriteIds[1][35], 3, 110, 197, 0);
                for (int i = 0; i < 2; i++) {
                    Draw.drawText(graphics, spriteIds[1][37], 3, 104 + i * 48, 134, 0);
                }
                break;
            case 2:
                this.paintFramedPanel(graphics, 40, 80, 160, 160, true);
                break;
            default:
                break;
        }
        GameMenu.paintMoney(graphics, 107, 298);
    }

    /**
     * Filled rectangle with Draw.drawFrame's border. When arrows is true, the corner arrows are
     * added 8 px inside the bottom edge.
     */
    public final void paintFramedPanel(Graphics graphics, int x, int y, int width, int height, boolean arrows) {
        graphics.setColor(3026497);
        graphics.fillRect(x, y, width, height);
        Draw.drawFrame(graphics, x, y, width, height, true);
        if (arrows) {
            this.paintArrows(graphics, x + 8, y + height - 8, width - 16);
        }
    }

    /**
     * Back to the hub start with a forced redraw.
     */
    public final void restart() {
        this.clearState();
        dirty = true;
    }

    /**
     * Draws the standard 176 by 208 panel at (32, 56) with its arrows.
     */
    public final void paintHeaderBox(Graphics graphics, int y) {
        this.paintFramedPanel(graphics, 32, 56, 176, 208, true);
    }

    /**
     * Eight volume bars 10 px apart. Bar i is (1 + i) * 2 px tall and placed so every bar ends at
     * y 162, and bars below Loader.volume are lit. The arrows hide at volumes 0 and 8.
     */
    public final void paintVolume(Graphics graphics) {
        this.skipNextArrow();
        this.paintFramedPanel(graphics, 32, 56, 176, 208, true);
        Draw.drawText(graphics, spriteIds[0][1], 1, 96, 76, 0);
        for (int i = 0; i < 8; i++) {
            Draw.fillBox(graphics, i < Loader.volume ? 16776960 : 0, 80 + i * 10 + 4, 146 + (7 - i) * 2, 9, (1 + i) * 2);
        }
        graphics.setColor(16711680);
        if (Loader.volume != 0) {
            Draw.drawArrow(graphics, 52, 147, 8, 0);
        }
        if (Loader.volume != 8) {
            Draw.drawArrow(graphics, 188, 147, 8, 1);
        }
    }

    /**
     * Clears the whole screen, then draws title sprite 16 + title and the footer arrows; every
     * page painter starts with it.
     */
    private void paintFrame(Graphics graphics, int title) {
        graphics.setColor(3026497);
        graphics.fillRect(0, 0, 240, 320);
        uiSprites.draw(graphics, 16 + title, 120, 36);
        this.paintFooterArrows(graphics);
    }

    private void skipNextArrow() {
        this.skipArrow = true;
    }

    /**
     * The right arrow is always drawn at x + width - 12, and the left one at x + 12 unless a skip
     * was requested.
     */
    private void paintArrows(Graphics graphics, int x, int y, int width) {
        if (!this.skipArrow) {
            uiSprites.draw(graphics, 25, x + 12, y);
        } else {
            this.skipArrow = false;
        }
        uiSprites.draw(graphics, 26, x + width - 12, y);
    }

    /**
     * Same one-shot skip as paintArrows, placed at the screen's bottom corners.
     */
    private void paintFooterArrows(Graphics graphics) {
        if (!this.skipArrow) {
            uiSprites.draw(graphics, 25, 23, 310);
        } else {
            this.skipArrow = false;
        }
        uiSprites.draw(graphics, 26, 214, 310);
    }

    /**
     * Cursor frames. Type 0 is a white and gold box that pulses with cornerTick. On ticks 0 and 6
     * its outer edge is a tight rounded outline; otherwise an extra rectangle is drawn plus an
     * outline 1 px further out. Type 1 adds gold and darker inner rings, and type 2 is a plain
     * gold rounded outline.
     */
    public final void paintBox(Graphics graphics, int type, int width, int height, int x, int y) {
        switch (type) {
            case 0:
                graphics.setColor(16777215);
                graphics.drawRect(x + 1, y + 1, width - 2, height - 2);
                if (this.cornerTick % 6 == 0) {
                    graphics.setColor(16772897);
                    graphics.drawRoundRect(x, y, width, height, 2, 2);
                } else {
                    graphics.drawRect(x, y, width, height);
                    graphics.setColor(16772897);
                    graphics.drawRoundRect(x - 1, y - 1, width + 2, height + 2, 2, 2);
                }
                graphics.drawRect(x + 2, y + 2, width - 4, height - 4);
                this.cornerTick++;
                if (this.cornerTick > 6) {
                    this.cornerTick = 0;
                    return;
                }
                break;
            case 1:
                graphics.setColor(16777215);
                graphics.drawRect(x + 1, y + 1, width - 2, height - 2);
                if (this.cornerTick % 6 == 0) {
                    graphics.setColor(16772897);
                    graphics.drawRoundRect(x, y, width, height, 2, 2);
                } else {
                    graphics.drawRect(x, y, width, height);
                    graphics.setColor(16772897);
                    graphics.drawRoundRect(x - 1, y - 1, width + 2, height + 2, 2, 2);
                }
                graphics.setColor(16772897);
                graphics.drawRect(x + 2, y + 2, width - 4, height - 4);
                graphics.setColor(12999168);
                graphics.drawRect(x + 3, y + 3, width - 6, height - 6);
                this.cornerTick++;
                if (this.cornerTick > 6) {
                    this.cornerTick = 0;
                    return;
                }
                break;
            case 2:
                graphics.setColor(16772897);
                graphics.drawRoundRect(x, y, width, height, 2, 2);
                break;
            default:
                break;
        }
    }

    /**
     * Draws two rails, a centre track and end sprites 27 and 47. The thumb, sprite 28, appears
     * only when maxPosition is above 1, at y + 35 + position * (length - 62) / maxPosition.
     * Example: length 135, position 2, max 4 puts it at y + 71.
     */
    private static void paintScrollbar(Graphics graphics, int length, int position, int maxPosition, int x, int y) {
        graphics.setColor(8395583);
        graphics.drawLine(x, y + 5, x, y + length - 5);
        graphics.drawLine(x + 12, y + 5, x + 12, y + length - 5);
        graphics.setColor(13511234);
        graphics.drawRoundRect(x + 5, y + 27, 2, length - 54, 3, 3);
        graphics.setColor(8395583);
        graphics.drawLine(x + 6, y + 28, x + 6, y + length - 28);
        uiSprites.draw(graphics, 27, x, y);
        uiSprites.draw(graphics, 47, x, y + length);
        if (maxPosition > 1) {
            uiSprites.draw(graphics, 28, x + 2, y + 35 + position * (length - 62) / maxPosition);
        }
    }

    /**
     * Themed boxes indexed into colorTable, in groups. Stacked insets are themes 0..3, 14, 18, 21
     * and 24; a framed panel is 4, 5, 7, 13, 20, 22, 23 and 25. Theme 6 is a bevel, 8 and 9
     * stripes, 10..12 slanted lines, 15, 16, 17 and 19 a border around a nested theme, and 26 an
     * alias. Themes 100 and 101 are centred double outlines.
     */
    public final void paintTheme(Graphics graphics, int theme, int x, int y, int width, int height) {
        switch (theme) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 14:
            case 18:
            case 21:
            case 24:
                // The first two colours are 1 px lines at the top. Each later colour k fills a
                // rectangle starting on line k, inset k - 2 px on each side. Example: theme 3 at
                // width 100 fills colour 2 across the full width from y + 2, and colour 3 98 px
                // wide from (x + 1, y + 3).
                graphics.setColor(colorTable[theme][0]);
                graphics.fillRect(x, y, width, 1);
                graphics.setColor(colorTable[theme][1]);
                graphics.fillRect(x, y + 1, width, 1);
                for (int k = 2; k < colorTable[theme].length; k++) {
                    graphics.setColor(colorTable[theme][k]);
                    graphics.fillRect(x + (k - 2), y + k, width - 2 * (k - 2), height - k);
                }
                return;
            case 4:
            case 5:
            case 7:
            case 13:
            case 20:
            case 22:
            case 23:
            case 25:
                this.paintFramedPanel(graphics, x, y, width, height, false);
                return;
            case 6:
                // Bevel: a base fill, a light edge on the top and left, a shadow on the bottom and
                // right, then the inner face and its highlight line. Colours from index 5 onward
                // add further insets.
                graphics.setColor(colorTable[theme][0]);
                graphics.fillRect(x, y, width, height);
                graphics.setColor(colorTable[theme][1]);
                graphics.fillRect(x + 1, y + 1, width - 2, 1);
                graphics.fillRect(x + 1, y + 1, 1, height - 2);
                graphics.setColor(colorTable[theme][2]);
                graphics.fillRect(x + 2, y + height - 2, width - 3, 1);
                graphics.fillRect(x + width - 2, y + 2, 1, height - 3);
                graphics.setColor(colorTable[theme][3]);
                graphics.fillRect(x + 3, y + 3, width - 6, height - 6);
                graphics.setColor(colorTable[theme][4]);
                graphics.fillRect(x + 4, y + 4, width - 8, 1);
                for (int k = 5; k < colorTable[theme].length; k++) {
                    graphics.setColor(colorTable[theme][k]);
                    graphics.fillRect(x + (k - 5) + 3, y + 3 + (k - 5), width - 2 * (k - 5) - 6, height - 6 - (k - 5));
                }
                return;
            case 8:
            case 9:
                // One 1 px row per colour, from the top down.
                for (int k = 0; k < colorTable[theme].length; k++) {
                    graphics.setColor(colorTable[theme][k]);
                    graphics.fillRect(x, y + k, width, 1);
                }
                return;
            case 10:
            case 11:
            case 12:
                if (width <= 0) {
                    return;
                }
                for (int k = 0; k < colorTable[theme].length; k++) {
                    graphics.setColor(colorTable[theme][k]);
                    // Each row starts one pixel further left, which gives a slanted band.
                    graphics.drawLine(x + 5 - k, y + k, x - k + 4 + width, y + k);
                }
                return;
            case 15:
            case 16:
            case 17:
            case 19:
                // Trims 7 px from the top and 6 from the bottom, then draws one inset border per
                // colour after the first. With the shown table the nested themes are 20 and 24,
                // which draw directly, so the recursion stops after one level.
                y += 7;
                height -= 13;
                for (int k = 0; k < colorTable[theme].length - 1; k++) {
                    graphics.setColor(colorTable[theme][k + 1]);
                    graphics.fillRect(x + k, y + k, width - (k << 1), height - (k << 1));
                }
                // the first entry names the theme painted inside the border
                this.paintTheme(graphics, colorTable[theme][0], x + (colorTable[theme].length - 1), y + (colorTable[theme].length - 1),
                        width - 2 * (colorTable[theme].length - 1), height - 2 * (colorTable[theme].length - 1));
                return;
            case 26:
                // Draws the theme named in the first entry; for theme 26 that is 25, a framed
                // panel.
                this.paintTheme(graphics, colorTable[theme][0], x, y, width, height);
                return;
            case 100:
                graphics.setColor(16777215);
                // Centred on (x, y): a white outer outline and a gold inner one.
                graphics.drawRect(x - (width >> 1), y - (height >> 1), width - 1, height - 1);
                graphics.setColor(15914139);
                graphics.drawRect(x - (width >> 1) + 1, y - (height >> 1) + 1, width - 3, height - 3);
                return;
            case 101:
                graphics.setColor(38539);
                graphics.drawRect(x - (width >> 1), y - (height >> 1), width - 1, height - 1);
                graphics.setColor(7077876);
                graphics.drawRect(x - (width >> 1) + 1, y - (height >> 1) + 1, width - 3, height - 3);
                break;
            default:
                break;
        }
    }

    /**
     * Item names sit at even indexes of itemTexts[type] and descriptions at odd ones. Type 0 is an
     * empty cell and draws nothing.
     */
    public static void paintItemLabel(Graphics graphics, int type, int id, int x, int y, int align) {
        if (type == 0) {
            return;
        }
        graphics.setColor(GameTables.itemColor(type, id));
        Draw.drawText(graphics, GameTables.itemTexts[type][id << 1], -1, x, y, align);
    }

    /**
     * Draws the item description wrapped at perLine glyphs, 12 px apart in each direction.
     */
    private static void paintItemText(Graphics graphics, int type, int id, int x, int y, int perLine) {
        if (type == 0) {
            return;
        }
        graphics.setColor(GameTables.itemColor(type, id));
        for (int i = 0; i < GameTables.itemTexts[type][(id << 1) + 1].length; i++) {
            Draw.drawChar(graphics, GameTables.itemTexts[type][(id << 1) + 1][i], -1, x + i % perLine * 12, y + i / perLine * 12);
        }
    }

    /**
     * Draws the name, then a count icon and number 12 px after its end. align 1 raises the row 6
     * px, and align 2 also moves x back by half the name width. Example: a 4-glyph name at x 100
     * with align 0 puts the count at x 160.
     */
    public final void paintItemName(Graphics graphics, int type, int id, int x, int y, int count, int align) {
        GameMenu.paintItemLabel(graphics, type, id, x, y, align);
        switch (align) {
            case 1:
                y -= 6;
                break;
            case 2:
                y -= 6;
                x -= GameTables.itemTexts[type][id << 1].length * 6;
                break;
            default:
                break;
        }
        int right = x + GameTables.itemTexts[type][id << 1].length * 12;
        y += 6;
        right += 12;
        Draw.drawIcon(graphics, 3, right, y, 1, 10);
        Draw.drawNumber(graphics, count, right, y, 1, 6);
    }

    /**
     * Loading screen: a black fill, the current tip centred and wrapped within 234 px, and a line
     * in the lower right that ends with progress * 10 and a percent sign.
     */
    public static void paintLoading(Graphics graphics, int progress) {
        Draw.fillBox(graphics, 0, 0, 0, 240, 320);
        graphics.setColor(16777215);
        // Glyphs per line are 234 / charWidth, so 12 px glyphs give 19.
        byte perLine = (byte) (234 / FontMetrics.charWidth);
        for (byte i = 0; i < GameWorld.tips[GameWorld.tipIndex].length; i++) {
            // A tip narrower than 234 px is centred on x 120; a wider one starts at x 3, wraps,
            // and is raised 8 px. Anchor 20 is the MIDP TOP | LEFT combination.
            graphics.drawChar(GameWorld.tips[GameWorld.tipIndex][i],
                    120 - (GameWorld.tips[GameWorld.tipIndex].length * FontMetrics.charWidth < 234 ? GameWorld.tips[GameWorld.tipIndex].length * FontMetrics.charWidth / 2 : 117) + FontMetrics.charWidth * (i % perLine),
                    160 - (GameWorld.tips[GameWorld.tipIndex].length / perLine >= 1 ? 8 : 0) + FontMetrics.lineHeight * (i / perLine), 20);
        }
        Draw.drawString(graphics,
                new StringBuffer().append("Vi\u00ea\u0323t hoa\u0301 b\u01a1\u0309i SampleTeam.").append(progress * 10)
                .append("%").toString(), 235, 317 - FontMetrics.lineHeight, 24, 16777215);
    }

    /**
     * Loads the line table "/s/tt<textId>.hy" and sets the goal to five progress units per glyph,
     * so lines of 10 and 8 glyphs give 90. A negative textId shows no text and runs a fixed 60
     * units. A non-negative imageId loads "/u/tt<imageId>" as the background.
     */
    private void loadText(byte textId, byte imageId) {
        if (textId >= 0) {
            DataInputStream stream = new DataInputStream(this.getClass()
                    .getResourceAsStream(new StringBuffer().append("/s/tt").append(textId).append(".hy").toString()));
            try {
                this.textPages = RandomUtil.readTable(stream, this.textPages);
                stream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            this.textTotal = 0;
            for (int i = 0; i < this.textPages.length; i++) {
                this.textTotal += this.textPages[i].length * 5;
            }
            this.pageIndex = 0;
            this.charIndex = 0;
        } else {
            this.textTotal = 60;
        }
        this.textProgress = 0;
        if (imageId >= 0) {
            this.backgroundImage = RandomUtil.loadImage(new StringBuffer().append("/u/tt").append(imageId).toString());
        }
        switch (textId) {
            // Only text 2 turns on the backdrop fill.
            case 2:
                this.showBackdrop = true;
                break;
            default:
                break;
        }
    }

    /**
     * Builds the teleport list from unlocked waypoints, with the chosen head first and the rest in
     * index order, then centres the map on the head.
     */
    public final void openTeleportList() {
        dirty = true;
        GameWorld.showTeleport = true;
        this.listCount = 0;
        this.sel = -1;
        // the current map's waypoint heads the list, else the first unlocked one
        for (int i = 0; i < GameData2.teleports.length; i++) {
            if (GameData2.teleportUnlocked[i]) {
                this.listCount++;
                // Once sel is set, only a waypoint on the current map replaces it, so the last
                // such waypoint wins.
                if (GameData2.teleports[i][0] == GameData2.currentMap || this.sel == -1) {
                    this.sel = i;
                }
            }
        }
        this.selectedIndex = new short[this.listCount];
        if (this.sel == -1) {
            this.selectedIndex[0] = 0;
        } else {
            this.selectedIndex[0] = (short) this.sel;
        }
        this.listCount = 1;
        for (short i = 0; i < GameData2.teleports.length; i++) {
            if (GameData2.teleportUnlocked[i] && i != this.selectedIndex[0]) {
                this.selectedIndex[this.listCount] = i;
                this.listCount++;
            }
        }
        this.sel = 0;
        // Moves the centre of the map rectangle at half scale (x / 2 + width / 4) to screen x 120,
        // and likewise to y 176. Example: the rectangle (400, 300, 200, 100) gives scrollX 130.
        this.scrollX = -120 + (mapData[GameData2.teleports[this.selectedIndex[0]][0]][0] >> 1) + (mapData[GameData2.teleports[this.selectedIndex[0]][0]][2] >> 2);
        this.scrollY = -176 + (mapData[GameData2.teleports[this.selectedIndex[0]][0]][1] >> 1) + (mapData[GameData2.teleports[this.selectedIndex[0]][0]][3] >> 2);
    }

    /**
     * Returns the chosen map id when a waypoint on another map is confirmed, after storing its
     * target point. Confirming the current map, leaving with 8192, or any other frame returns -1.
     * Masks 8 and 4 step through the list, clamped at both ends, and recentre the map.
     */
    public final int updateTeleportList() {
        if (Input.keyState != 0) {
            dirty = true;
        }
        if (Input.isPressed(8)) {
            this.sel = --this.sel < 0 ? 0 : this.sel;
            this.scrollX = -120 + (mapData[GameData2.teleports[this.selectedIndex[this.sel]][0]][0] >> 1) + (mapData[GameData2.teleports[this.selectedIndex[this.sel]][0]][2] >> 2);
            this.scrollY = -176 + (mapData[GameData2.teleports[this.selectedIndex[this.sel]][0]][1] >> 1) + (mapData[GameData2.teleports[this.selectedIndex[this.sel]][0]][3] >> 2);
        } else if (Input.isPressed(4)) {
            this.sel = ++this.sel >= this.listCount ? this.listCount - 1 : this.sel;
            this.scrollX = -120 + (mapData[GameData2.teleports[this.selectedIndex[this.sel]][0]][0] >> 1) + (mapData[GameData2.teleports[this.selectedIndex[this.sel]][0]][2] >> 2);
            this.scrollY = -176 + (mapData[GameData2.teleports[this.selectedIndex[this.sel]][0]][1] >> 1) + (mapData[GameData2.teleports[this.selectedIndex[this.sel]][0]][3] >> 2);
        } else {
            if (Input.isPressed(4112)) {
                GameWorld.showTeleport = false;
                if (GameData2.teleports[this.selectedIndex[this.sel]][0] != GameData2.currentMap) {
                    GameData2.targetX = GameData2.teleports[this.selectedIndex[this.sel]][1];
                    GameData2.targetY = GameData2.teleports[this.selectedIndex[this.sel]][2];
                    GameData2.targetMap = GameData2.teleports[this.selectedIndex[this.sel]][0];
                    return GameData2.teleports[this.selectedIndex[this.sel]][0];
                }
                return -1;
            }
            if (Input.isPressed(8192)) {
                GameWorld.showTeleport = false;
            }
        }
        return -1;
    }

    // the world map behind the teleport list: the maps' rects at half size, centred on the selected waypoint
    public final void paintTeleportMap(Graphics graphics) {
        // Skips unchanged frames. The markers drawn below are 12 px boxes centred on each listed
        // waypoint's map, with type 1 for the selected one.
        if (!dirty) {
            return;
        }
        dirty = false;
        graphics.setColor(2237484);
        graphics.fillRect(0, 0, 240, 320);
        graphics.setColor(8164493);
        for (int i = 0; i < mapData.length; i++) {
            graphics.drawRect((mapData[i][0] >> 1) - this.scrollX, (mapData[i][1] >> 1) - this.scrollY, mapData[i][2] >> 1, mapData[i][3] >> 1);
        }
        for (int i = 0; i < this.listCount; i++) {
            short[] rect = mapData[GameData2.teleports[this.selectedIndex[i]][0]];
            this.paintBox(graphics, i == this.sel ? 1 : 2, 12, 12, (rect[0] >> 1) + (rect[2] >> 2) - this.scrollX - 6,
                    (rect[1] >> 1) + (rect[3] >> 2) - this.scrollY - 6);
        }
        this.paintFooterArrows(graphics);
    }

    /**
     * inputLocked is set before the text and image load; stopText clears it.
     */
    public final void startText(byte textId, byte imageId) {
        inputLocked = true;
        this.loadText(textId, imageId);
    }

    public final void paintText(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);
        if (this.showBackdrop) {
            Draw.fillBox(graphics, 0, 0, 0, 240, 320);
        }
        if (this.backgroundImage != null) {
            Draw.drawImage(graphics, this.backgroundImage, 0, 120, 160, 3);
        }
        if (this.textPages != null) {
            // listCount and pageTop are reused here as the current line's row on screen and the
            // screen's first line.
            this.listCount = this.pageIndex % 5;
            this.pageTop = this.pageIndex / 5 * 5;
            graphics.setColor(0);
            for (int i = 0; i <= this.listCount; i++) {
                if (i == this.listCount) {
                    for (int k = 0; k <= this.charIndex; k++) {
                        graphics.setColor(16777215);
                        Draw.drawChar(graphics, this.textPages[this.pageTop + i][k], -1, 120 - this.textPages[this.pageTop + i].length * 12 / 2 + k * 12, 112 + i * 20);
                    }
                } else {
                    for (int k = 0; k < this.textPages[this.pageTop + i].length; k++) {
                        graphics.setColor(16777215);
                        Draw.drawChar(graphics, this.textPages[this.pageTop + i][k], -1, 120 - this.textPages[this.pageTop + i].length * 12 / 2 + k * 12, 112 + i * 20);
                    }
                }
            }
        }
        graphics.setColor(16777215);
        Draw.drawText(graphics, spriteIds[13][0], -1, 214, 307, 0);
    }

    /**
     * Advances the scene by one frame. A text scene ends as soon as progress passes its goal,
     * while an image-only scene waits for the 4112 mask; 8192 ends either early. Holding 16 during
     * text types one glyph per frame at four times the step; otherwise one glyph appears every
     * five units.
     */
    public final void updateText() {
        if (this.textProgress > this.textTotal) {
            if (this.textPages != null) {
                this.stopText();
                return;
            }
            if (Input.isPressed(4112)) {
                this.stopText();
                return;
            }
        } else {
            if (Input.isPressed(8192)) {
                this.stopText();
            } else if (Input.isHeld(16) && this.textPages != null) {
                this.textProgress += this.textStep << 2;
                this.charIndex++;
            } else {
                this.textProgress += this.textStep;
                if (this.textProgress % 5 == 0) {
                    this.charIndex++;
                }
            }
            // At the end of a line the next one starts. On every fifth line, or at the end of the
            // text, the frame pauses; the end also stops the scene.
            if (this.textPages != null && this.charIndex >= this.textPages[this.pageIndex].length) {
                this.charIndex = 0;
                this.pageIndex++;
                if (this.pageIndex % 5 == 0 || this.pageIndex >= this.textPages.length) {
                    if (this.pageIndex >= this.textPages.length) {
                        this.stopText();
                    }
                    // hold the finished page on screen for a moment
                    try {
                        // Thread.sleep blocks the calling thread for one second, so nothing else
                        // on that thread runs meanwhile.
                        Thread.sleep(1000L);
                        return;
                    } catch (Exception e) {
                        return;
                    }
                }
            }
        }
    }

    /**
     * Unlocks input and drops the text, the image and the backdrop so the next scene starts
     * without them.
     */
    private void stopText() {
        inputLocked = false;
        this.backgroundImage = null;
        this.showBackdrop = false;
        this.textPages = null;
    }

    /**
     * listCount is set from the stage's stock after resetStock, and clearState then resets the
     * cursor without changing listCount.
     */
    public final void openTravelShop(int area, int stage) {
        this.areaIndex = area;
        this.stageIndex = stage;
        this.resetStock();
        this.listCount = GameData2.shopStock[stage].length;
        this.clearState();
        GameWorld.showTravelShop = true;
        this.subState = 0;
    }

    /**
     * Starts with no hits, level 0 and every mark cleared.
     */
    public final void startTraining(int area, int stage) {
        this.areaIndex = area;
        this.stageIndex = stage;
        this.clearState();
        GameWorld.showTraining = true;
        this.hitCount = 0;
        this.trainingLevel = 0;
        for (int i = 0; i < this.trainingMarks.length; i++) {
            this.trainingMarks[i] = 0;
        }
    }

    /**
     * Called once per hit. Every 21st call adds a mark to the current level; a third mark is held
     * at 2 and moves training to the next level. Each level takes 63 calls, so with five levels
     * the 315th call returns false.
     */
    public final boolean advanceTraining() {
        this.hitCount++;
        if (this.hitCount > 20) {
            this.trainingMarks[this.trainingLevel]++;
            this.hitCount = 0;
            if (this.trainingMarks[this.trainingLevel] > 2) {
                this.trainingMarks[this.trainingLevel] = 2;
                this.trainingLevel++;
            }
        }
        if (this.trainingLevel == this.trainingMarks.length) {
            return false;
        }
        return true;
    }

    /**
     * Travelling shop with the same steps as updateShopPage. Stock comes from
     * shopStock[stageIndex], and prices drop 20 percent on map 37 once questState[306] is 3.
     * subState 7 is a timed key game that can lower the price paid.
     */
    public final void updateTravelShop() {
        menu:
        switch (this.subState) {
            case 0:
                if (GameWorld.showDialog) {
                    if (Input.isPressed(12304)) {
                        GameWorld.showDialog = false;
                        return;
                    }
                    break;
                }
                if (Input.isPressed(8192)) {
                    GameWorld.showTravelShop = false;
                    return;
                }
                if (Input.isPressed(3)) {
                    this.sel = this.sel == 1 ? 0 : 1;
                    if (this.sel == 0) {
                        this.resetStock();
                        this.listCount = GameData2.shopStock[this.stageIndex].length;
                        return;
                    }
                    this.resetSelection();
                    return;
                }
                if (Input.isPressed(4116) && this.listCount > 0) {
                    this.col = 0;
                    this.subState = 1;
                    return;
                }
                break;
            case 1:
                if (Input.isPressed(8192)) {
                    this.subState = 0;
                    return;
                }
                if (Input.isPressed(4)) {
                    // Same grid step as the shop: scroll only from row 3, and never pass the last
                    // row.
                    this.pageTop = this.row == 3 && this.pageTop < (this.listCount % 6 == 0 ? this.listCount / 6 : this.listCount / 6 + 1) - 4 ? ++this.pageTop : this.pageTop;
                    this.row = ++this.row > 3 ? 3 : this.row < (this.listCount % 6 == 0 ? this.listCount / 6 : this.listCount / 6 + 1) ? this.row : this.row - 1;
                    if ((this.row + this.pageTop) * 6 + this.col > this.listCount - 1) {
                        this.col = this.listCount - (this.row + this.pageTop) * 6 - 1;
                        return;
                    }
                    break;
                }
                if (Input.isPressed(8)) {
                    if (this.pageTop == 0 && this.row == 0) {
                        this.subState = 0;
                    }
                    this.pageTop = this.row == 0 && this.pageTop > 0 ? --this.pageTop : this.pageTop;
                    this.row = --this.row < 0 ? 0 : this.row;
                    if ((this.row + this.pageTop) * 6 + this.col > this.listCount - 1) {
                        this.col = this.listCount - (this.row + this.pageTop) * 6 - 1;
                        return;
                    }
                    break;
                }
                if (Input.isPressed(1)) {
                    this.col = ++this.col > 5 ? 0 : this.col;
                    if ((this.row + this.pageTop) * 6 + this.col > this.listCount - 1) {
                        this.col = this.listCount - (this.row + this.pageTop) * 6 - 1;
                        return;
                    }
                    break;
                }
                if (Input.isPressed(2)) {
                    this.col = --this.col < 0 ? 5 : this.col;
                    if ((this.row + this.pageTop) * 6 + this.col > this.listCount - 1) {
                        this.col = this.listCount - (this.row + this.pageTop) * 6 - 1;
                        return;
                    }
                    break;
                }
                if (Input.isPressed(4112)) {
                    // Same menu choice by item kind as updateShopPage.
                    this.menuId = 1 + this.sel;
                    if (this.sel == 1) {
                        this.selectedIndex = GameData.bag[1][(this.row + this.pageTop) * 6 + this.col];
                        if (this.selectedIndex[0] != 3) {
                            this.menuId = 3;
                        } else if (GameTables.itemTable[this.selectedIndex[0]][this.selectedIndex[1]][6] == 23 || GameTables.itemTable[this.selectedIndex[0]][this.selectedIndex[1]][6] == 25 || GameTables.itemTable[this.selectedIndex[0]][this.selectedIndex[1]][6] == 22 && GameData.playerLevel > 27 || GameTables.itemTable[this.selectedIndex[0]][this.selectedIndex[1]][6] == 28 && GameData.gold >= 9999) {
                            this.menuId = 3;
                        } else if (GameTables.itemTable[this.selectedIndex[0]][this.selectedIndex[1]][6] == 8 || GameTables.itemTable[this.selectedIndex[0]][this.selectedIndex[1]][6] == 21) {
                            this.menuId = 2;
                        } else {
                            this.menuId = 4;
                        }
                    }
                    this.subState = 2;
                    return;
                }
                break;
            case 2:
                if (GameWorld.showDialog) {
                    if (Input.isPressed(12304)) {
                        GameWorld.showDialog = false;
                        if (this.listCount <= 0) {
                            this.subState = 0;
                            return;
                        }
                        this.choice = 0;
                        this.subState = 1;
                        return;
                    }
                    break;
                }
                if (Input.isPressed(8192)) {
                    this.choice = 0;
                    this.subState = 1;
                    return;
                }
                if (Input.isPressed(4)) {
                    this.choice = ++this.choice >= menuIcons[this.menuId].length ? 0 : this.choice;
                    return;
                }
                if (Input.isPressed(8)) {
                    this.choice = --this.choice < 0 ? menuIcons[this.menuId].length - 1 : this.choice;
                    return;
                }
                if (Input.isPressed(4112)) {
                    // Dispatches on the label value, as in updateShopPage.
                    switch (menuIcons[this.menuId][this.choice]) {
                        case 0:
                            this.tradeIndex = 0;
                            this.subState = 6;
                            break;
                        case 2:
                            this.selectedIndex = GameData.bag[1][(this.row + this.pageTop) * 6 + this.col];
                            this.quantity = this.selectedIndex[2];
                            this.price = GameTables.itemTable[this.selectedIndex[0]][this.selectedIndex[1]][2] * this.quantity;
                            this.subState = 4;
                            break menu;
                        case 7:
                            this.quantity = 1;
                            this.price = GameTables.itemTable[GameData2.shopStock[this.stageIndex][(this.row + this.pageTop) * 6 + this.col][0]][GameData2.shopStock[this.stageIndex][(this.row + this.pageTop) * 6 + this.col][1]][2] * 15 / 10
                                    * (GameData2.currentMap == 37 && GameData2.questState[306] == 3 ? 8 : 10) / 10;
                            this.subState = 3;
                            break menu;
                        case 11:
                            this.choice = 0;
                            this.subState = 1;
                            break menu;
                        case 16:
                            if (GameTables.itemTable[this.selectedIndex[0]][this.selectedIndex[1]][6] == 8 && GameData.hero.hp >= GameData.hero.getStat(3)) {
                                MessageBox.getInstance().show(5,
                                        "Tr\u1ecb gi\u00e1 sinh ma\u0323ng \u0111\u00e3 \u0111\u1ea7y!".toCharArray());
                                break menu;
                            }
                            if (GameTables.itemTable[this.selectedIndex[0]][this.selectedIndex[1]][6] == 20 && GameData.hero.stats[13][0] > 0) {
                                MessageBox.getInstance().show(5, "\u0110ang phu\u0323c h\u00f4\u0300i!".toCharArray());
                                break menu;
                            }
                            // Same use rules as the shop, with the same recount and cursor step
                            // back afterwards.
                            if (!GameData.getInstance().useItem(this.selectedIndex[0], this.selectedIndex[1])) {
                                if (GameData.playerLevel >= 63) {
                                    MessageBox.getInstance().show(5, "C\u1ea5p b\u1eadc \u0111a\u0303 full!".toCharArray());
                                    return;
                                }
                                MessageBox.getInstance().show(5,
                                        "Kh\u00f4ng th\u1ec3 s\u1eed d\u1ee5ng lu\u0301c na\u0300y!".toCharArray());
                                return;
                            }
                            this.listCount = 0;
                            for (int i = GameData.bag[1].length - 1; i >= 0; i--) {
                                if (GameData.bag[1][i][2] != 0) {
                                    this.listCount = i + 1;
                                    break;
                                }
                            }
                            if (this.listCount <= 0) {
                                this.choice = 0;
                                this.subState = 0;
                            } else if ((this.row + this.pageTop) * 6 + this.col >= this.listCount) {
                                this.col--;
                                if (this.col < 0) {
                                    if (this.pageTop > 0) {
                                        this.pageTop--;
                                    } else {
                                        this.row--;
                                    }
                                    this.col = 5;
                                }
                            }
                            MessageBox.getInstance().show(5,
                                    "S\u1eed d\u1ee5ng v\u00e2\u0323t ph\u00e2\u0309m th\u00e0nh c\u00f4ng!".toCharArray());
                            if (this.sel == 1) {
                                this.refreshSelectionCount();
                                break menu;
                            }
                            break;
                        default:
                            break;
                    }
                    return;
                }
                break;
            case 3:
                if (GameWorld.showDialog) {
                    if (Input.isPressed(12304)) {
                        GameWorld.showDialog = false;
                        switch (this.pendingAction) {
                            case 1:
                                this.subState = 2;
                                Popup.getInstance().show(Popup.shopGuide, 2);
                                GameWorld.showPopup = true;
                                this.subState = 5;
                                break menu;
                            case 2:
                                this.choice = 0;
                                this.subState = 1;
                                break;
                            default:
                                break;
                        }
                        return;
                    }
                    break;
                }
                if (Input.isPressed(2)) {
                    this.quantity = --this.quantity < 1 ? 100 : this.quantity;
                    // The total is recomputed with the discount for every quantity change.
                    this.price = this.quantity * GameTables.itemTable[GameData2.shopStock[this.stageIndex][(this.pageTop + this.row) * 6 + this.col][0]][GameData2.shopStock[this.stageIndex][(this.pageTop + this.row) * 6 + this.col][1]][2] * 15 / 10
                            * (GameData2.currentMap == 37 && GameData2.questState[306] == 3 ? 8 : 10) / 10;
                    return;
                }
                if (Input.isPressed(1)) {
                    this.quantity = ++this.quantity > 100 ? 1 : this.quantity;
                    this.price = this.quantity * GameTables.itemTable[GameData2.shopStock[this.stageIndex][(this.pageTop + this.row) * 6 + this.col][0]][GameData2.shopStock[this.stageIndex][(this.pageTop + this.row) * 6 + this.col][1]][2] * 15 / 10
                            * (GameData2.currentMap == 37 && GameData2.questState[306] == 3 ? 8 : 10) / 10;
                    return;
                }
                // Mask 16 starts the key game when the coins cover the full price: a 47-frame
                // countdown, no keys entered yet, and every slot pending.
                if (Input.isPressed(16) && GameData.coins >= this.price) {
                    this.timer = -47;
                    this.tradeIndex = 0;
                    this.slotState = new byte[this.keySequence.length];
                    this.subState = 7;
                    return;
                }
                // The plain purchase works as in updateShopPage, using the stage's stock and
                // discounted price.
                if (Input.isPressed(4112)) {
                    if (GameData.coins < this.price) {
                        MessageBox.getInstance().show(5, "Kim ti\u1ec1n ch\u01b0a \u0111\u1ee7!".toCharArray());
                        this.pendingAction = 1;
                        return;
                    }
                    MessageBox.getInstance().show(5, "Mua th\u00e0nh c\u00f4ng!".toCharArray());
                    GameData.getInstance();
                    GameData.addCoins(-this.price);
                    GameData.getInstance().addItem(GameTables.loadRow(GameData2.shopStock[this.stageIndex][(this.pageTop + this.row) * 6 + this.col][0], GameData2.shopStock[this.stageIndex][(this.pageTop + this.row) * 6 + this.col][1], this.quantity));
                    this.pendingAction = 2;
                    return;
                }
                if (Input.isPressed(8192)) {
                    this.subState = 2;
                    return;
                }
                break;
            case 4:
                if (GameWorld.showDialog) {
                    if (Input.isPressed(12304)) {
                        GameWorld.showDialog = false;
                        this.listCount = 0;
                        for (int i = GameData.bag[1].length - 1; i >= 0; i--) {
                            if (GameData.bag[1][i][2] != 0) {
                                this.listCount = i + 1;
                                break;
                            }
                        }
                        if (this.listCount <= 0) {
                            this.choice = 0;
                            this.subState = 0;
                            return;
                        }
                        this.choice = 0;
                        this.subState = 1;
                        return;
                    }
                    break;
                }
                if (Input.isPressed(2)) {
                    // Selling wraps through 1..stack at the base price per item, without the
                    // travel discount.
                    this.quantity = --this.quantity < 1 ? this.selectedIndex[2] : this.quantity;
                    this.price = GameTables.itemTable[this.selectedIndex[0]][this.selectedIndex[1]][2] * this.quantity;
                    return;
                }
                if (Input.isPressed(1)) {
                    this.quantity = ++this.quantity > this.selectedIndex[2] ? 1 : this.quantity;
                    this.price = GameTables.itemTable[this.selectedIndex[0]][this.selectedIndex[1]][2] * this.quantity;
                    return;
                }
                if (Input.isPressed(4112)) {
                    GameData.getInstance();
                    // Coins are added before the items are removed; the cursor then steps back
                    // like after a use.
                    GameData.addCoins(this.price);
                    GameData.getInstance().consumeItem(this.selectedIndex[0], this.selectedIndex[1], this.quantity);
                    this.listCount = 0;
                    for (int i = GameData.bag[1].length - 1; i >= 0; i--) {
                        if (GameData.bag[1][i][2] != 0) {
                            this.listCount = i + 1;
                            break;
                        }
                    }
                    if (this.listCount <= 0) {
                        this.choice = 0;
                        this.subState = 0;
                    } else if ((this.row + this.pageTop) * 6 + this.col >= this.listCount) {
                        this.col--;
                        if (this.col < 0) {
                            if (this.pageTop > 0) {
                                this.pageTop--;
                            } else {
                                this.row--;
                            }
                            this.col = 5;
                        }
                    }
                    if (this.sel == 1) {
                        this.refreshSelectionCount();
                    }
                    MessageBox.getInstance().show(5, "B\u00e1n th\u00e0nh c\u00f4ng!".toCharArray());
                    return;
                }
                if (Input.isPressed(8192)) {
                    this.subState = 2;
                    return;
                }
                if (Input.isPressed(4112)) {
                    this.choice = 0;
                    this.subState = 1;
                    return;
                }
                break;
            case 5:
                // Returns to the action panel once the guide closes.
                if (!Popup.getInstance().isShowing()) {
                    GameWorld.showPopup = false;
                    GameWorld.requestRedraw();
                    this.subState = 2;
                    return;
                }
                break;
            case 6:
                if (GameWorld.showDialog) {
                    if (Input.isPressed(12304)) {
                        GameWorld.showDialog = false;
                        this.tradeIndex = 0;
                        this.subState = 1;
                        return;
                    }
                    break;
                }
                if (Input.isPressed(2)) {
                    // Slot wraps through 0..3 before binding, as in the shop.
                    this.tradeIndex = --this.tradeIndex < 0 ? 3 : this.tradeIndex;
                    return;
                }
                if (Input.isPressed(1)) {
                    this.tradeIndex = ++this.tradeIndex > 3 ? 0 : this.tradeIndex;
                    return;
                }
                if (Input.isPressed(4112)) {
                    this.selectedIndex = GameData.bag[1][(this.row + this.pageTop) * 6 + this.col];
                    GameData.getInstance();
                    GameData.setQuickBarItem(this.tradeIndex, this.selectedIndex[0], this.selectedIndex[1]);
                    MessageBox.getInstance().show(5, "Thi\u1ebft l\u1eadp th\u00e0nh c\u00f4ng!".toCharArray());
                    return;
                }
                if (Input.isPressed(8192)) {
                    this.tradeIndex = 0;
                    this.subState = 2;
                    return;
                }
                break;
            case 7: {
                // timed key sequence: the further the player gets, the bigger the discount
                if (GameWorld.showDialog) {
                    if (Input.isPressed(12304)) {
                        GameWorld.showDialog = false;
                        this.choice = 0;
                        this.subState = 0;
                        return;
                    }
                    break;
                }
                // finished becomes 1 on a timeout, a wrong key, or the last key.
                int finished = 0;
                // During the countdown no input is read until timer climbs back to 0.
                if (this.timer < 0) {
                    this.timer++;
                    return;
                }
                this.timer++;
                // After 100 frames the game ends; paintTravelShop's bar grows 1 px per frame up to
                // that width.
                if (this.timer >= 100) {
                    finished = 1;
                }
                if (Input.keyState != 0) {
                    // A key press is judged against the expected code: the right key marks its
                    // slot -1 and advances, anything else ends the game.
                    switch (this.keySequence[this.tradeIndex]) {
                        case 0:
                            if (Input.isPressed(2)) {
                                this.slotState[this.tradeIndex] = -1;
                                this.tradeIndex++;
                                break;
                            }
                            finished = 1;
                            break;
                        case 1:
                            if (Input.isPressed(1)) {
                                this.slotState[this.tradeIndex] = -1;
                                this.tradeIndex++;
                                break;
                            }
                            finished = 1;
                            break;
                        case 2:
                            if (Input.isPressed(8)) {
                                this.slotState[this.tradeIndex] = -1;
                                this.tradeIndex++;
                                break;
                            }
                            finished = 1;
                            break;
                        case 3:
                            if (Input.isPressed(4)) {
                                this.slotState[this.tradeIndex] = -1;
                                this.tradeIndex++;
                                break;
                            }
                            finished = 1;
                            break;
                        default:
                            break;
                    }
                    if (this.tradeIndex >= this.keySequence.length) {
                        finished = 1;
                    }
                    // When the game ends, a completed sequence keeps its last slot at -1;
                    // otherwise the slot reached is marked -2 to show the failed sprite. A timeout
                    // with no key this frame leaves the slots as they are.
                    if (finished != 0) {
                        if (this.tradeIndex >= this.keySequence.length) {
                            this.slotState[this.tradeIndex - 1] = -1;
                        } else {
                            this.slotState[this.tradeIndex] = -2;
                        }
                    }
                }
                if (finished != 0) {
                    // Price factor in tenths, chosen from how many keys were entered. With the
                    // six-key sequence, all six give 5 (half price) and fewer give 10. Example: 4
                    // correct pays the full price, and the message shows 4 * 100 / 6 = 66 percent.
                    int rate = this.tradeIndex >= this.slotState.length ? 5 : this.tradeIndex >= 12 ? 7 : this.tradeIndex >= 6 ? 9 : 10;
                    if (rate == 10) {
                        MessageBox.getInstance().show(5,
                                new StringBuffer().append("T\u1ef7 l\u1ec7 th\u00e0nh c\u00f4ng")
                                .append(this.tradeIndex * 100 / this.slotState.length)
                                .append("%,L\u00e2\u0300n \u0111\u00e2\u0300u mua tha\u0300nh c\u00f4ng!")
                                .toString().toCharArray());
                    } else {
                        MessageBox.getInstance().show(5,
                                new StringBuffer().append("T\u1ef7 l\u1ec7 th\u00e0nh c\u00f4ng")
                                .append(this.tradeIndex * 100 / this.slotState.length).append("%,").append(rate)
                                .append("Mua nhanh th\u00e0nh c\u00f4ng!").toString().toCharArray());
                    }
                    GameData.getInstance();
                    // The total is scaled by rate / 10, so a price of 120 at rate 5 costs 60.
                    GameData.addCoins(-this.price * rate / 10);
                    GameData.getInstance().addItem(GameTables.loadRow(GameData2.shopStock[this.stageIndex][(this.pageTop + this.row) * 6 + this.col][0], GameData2.shopStock[this.stageIndex][(this.pageTop + this.row) * 6 + this.col][1], this.quantity));
                    this.pendingAction = 2;
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Same grid as paintShopPage, using the stage's stock and discounted prices, plus the key game
     * panel for subState 7.
     */
    public final void paintTravelShop(Graphics graphics) {
        graphics.setColor(2237484);
        graphics.fillRect(10, 60, 220, 135);
        graphics.fillRect(10, 197, 220, 70);
        Draw.drawFrame(graphics, 10, 60, 220, 135, false);
        Draw.drawFrame(graphics, 10, 197, 220, 70, true);
        GameMenu.paintScrollbar(graphics, 135, this.pageTop + this.row, this.listCount % 6 == 0 ? this.listCount / 6 - 1 : this.listCount / 6, 214, 60);
        graphics.setColor(2237484);
        graphics.fillRect(12 + this.sel * 111, 40, 105, 23);
        uiSprites.draw(graphics, 34 + this.sel, 66, 61);
        uiSprites.draw(graphics, 35 - this.sel, 177, 61);
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 6; j++) {
                graphics.setColor(8395583);
                graphics.drawRect(23 + j * 30, 67 + i * 30, 29, 29);
                Draw.drawSlot(graphics, 24 + j * 30, 68 + i * 30, 28, 28, false);
            }
        }
        for (int i = 0; i < 2; i++) {
            // Tab labels come from spriteIds[6][2] and spriteIds[6][1], in that order.
            Draw.drawText(graphics, spriteIds[6][2 - i], this.sel == i ? 2 : 4, 65 + i * 111 - (this.sel == i ? 0 : 2), 51 + (this.sel == i ? 0 : 1), 2);
        }
        int listEnd = this.listCount;
        if ((this.pageTop + 4) * 6 < this.listCount) {
            listEnd = (this.pageTop + 4) * 6;
        }
        if (this.sel == 0) {
            for (int i = this.pageTop * 6; i < listEnd; i++) {
                GameMenu.paintItemIcon(graphics, GameData2.shopStock[this.stageIndex][i][0], GameData2.shopStock[this.stageIndex][i][1], 52 + i % 6 * 30, 96 + (i / 6 - this.pageTop) * 30);
            }
            this.scrollX = GameData2.shopStock[this.stageIndex][(this.row + this.pageTop) * 6 + this.col][0];
            this.scrollY = GameData2.shopStock[this.stageIndex][(this.row + this.pageTop) * 6 + this.col][1];
        } else {
            for (int i = this.pageTop * 6; i < listEnd; i++) {
                this.paintItemBar(graphics, GameData.bag[1][i][0], GameData.bag[1][i][1], GameData.bag[1][i][2], 52 + i % 6 * 30,
                        96 + (i / 6 - this.pageTop) * 30);
            }
            short[] selectedItem = GameData.bag[1][(this.row + this.pageTop) * 6 + this.col];
            this.scrollX = selectedItem[0];
            this.scrollY = selectedItem[1];
        }
        if (this.listCount > 0) {
            GameMenu.paintItemLabel(graphics, this.scrollX, this.scrollY, 25, 205, 0);
            Draw.drawText(graphics, spriteIds[8][8], 3, 120, 205, 0);
            // The price includes the map 37 discount; on the bag tab the 15 / 15 factor leaves the
            // base value.
            Draw.drawNumber(graphics, GameTables.itemTable[this.scrollX][this.scrollY][2] * 15 / (this.sel == 0 ? 10 : 15) * (GameData2.currentMap == 37 && GameData2.questState[306] == 3 ? 8 : 10) / 10,
                    145, 205, 7, 0);
            GameMenu.paintItemText(graphics, this.scrollX, this.scrollY, 19, 220, 17);
        }
        this.animTick++;
        if (this.animTick > 5) {
            this.animTick = 0;
        }
        switch (this.subState) {
            case 0:
                this.paintBox(graphics, 2, 74, 16, 27 + this.sel * 111, 42);
                return;
            case 1:
                this.paintBox(graphics, 1, 27, 27, 24 + this.col * 30, 68 + this.row * 30);
                return;
            case 2:
                this.paintBox(graphics, 2, 27, 27, 24 + this.col * 30, 68 + this.row * 30);
                this.paintFramedPanel(graphics, 90, 160 - menuIcons[this.menuId].length * 18 / 2 - 20, 60, menuIcons[this.menuId].length * 18 + 34, false);
                this.paintBox(graphics, 2, 26, 14, 106, 160 - menuIcons[this.menuId].length * 18 / 2 - 2 + this.choice * 18);
                for (int i = 0; i < menuIcons[this.menuId].length; i++) {
                    Draw.drawText(graphics, spriteIds[8][menuIcons[this.menuId][i]], this.choice == i ? 3 : 0, 120,
                            160 - menuIcons[this.menuId].length * 18 / 2 + 6 + i * 18, 2);
                }
                return;
            case 3:
                this.paintBox(graphics, 2, 27, 27, 24 + this.col * 30, 68 + this.row * 30);
                this.paintFramedPanel(graphics, 60, 104, 120, 106, true);
                Draw.drawText(graphics, spriteIds[8][7], 0, 120, 124, 2);
                Draw.drawText(graphics, spriteIds[8][3], 0, 90, 143, 2);
                Draw.drawText(graphics, spriteIds[8][4], 0, 90, 161, 2);
                Draw.drawNumber(graphics, this.quantity, 137, 143, 1, 3);
                Draw.drawNumber(graphics, this.price, 137, 161, 1, 3);
                if (this.quantity > 1) {
                    Draw.drawArrow(graphics, 115 + (this.animTick % 5 == 0 ? 2 : 0), 138, 5, 0);
                }
                if (this.quantity < 100) {
                    Draw.drawArrow(graphics, 157 - (this.animTick % 5 == 0 ? 2 : 0), 138, 5, 1);
                    return;
                }
                break;
            case 4:
                this.paintBox(graphics, 2, 27, 27, 24 + this.col * 30, 68 + this.row * 30);
                this.paintFramedPanel(graphics, 60, 104, 120, 106, true);
                Draw.drawText(graphics, spriteIds[8][2], 0, 120, 124, 2);
                Draw.drawText(graphics, spriteIds[8][3], 0, 90, 143, 2);
                Draw.drawText(graphics, spriteIds[8][4], 0, 90, 161, 2);
                Draw.drawNumber(graphics, this.quantity, 137, 143, 1, 3);
                Draw.drawNumber(graphics, this.price, 137, 161, 1, 3);
                if (this.quantity > 1) {
                    Draw.drawArrow(graphics, 115 + (this.animTick % 5 == 0 ? 5 : 0), 138, 5, 0);
                }
                if (this.quantity < this.selectedIndex[2]) {
                    Draw.drawArrow(graphics, 157 - (this.animTick % 5 == 0 ? 5 : 0), 138, 5, 1);
                    return;
                }
                break;
            case 6:
                this.paintFramedPanel(graphics, 53, 105, 135, 62, false);
                this.paintQuickBar(graphics, 148, this.tradeIndex);
                return;
            case 7:
                this.paintFramedPanel(graphics, 10, 65, 220, 190, false);
                graphics.setColor(16777215);
                graphics.drawString("Trong th\u1eddi gian quy \u0111\u1ecbnh,", 120, 72, 17);
                graphics.drawString("\u4f9d\u6b21\u6309\u5b8c\u65b9\u5411\u952e\uff1a", 120, 92, 17);
                // Six keys per row, 30 px apart. Each key's sprite follows its slot state: code +
                // 0 pending, code + 4 entered, code + 8 failed.
                for (int i = 0; i < this.keySequence.length; i++) {
                    if (this.slotState[i] == -1) {
                        keySprites.draw(graphics, 4 + this.keySequence[i], 40 + i % 6 * 30, 140 + i / 6 * 30);
                    } else if (this.slotState[i] == -2) {
                        keySprites.draw(graphics, 8 + this.keySequence[i], 40 + i % 6 * 30, 140 + i / 6 * 30);
                    } else {
                        keySprites.draw(graphics, 0 + this.keySequence[i], 40 + i % 6 * 30, 140 + i / 6 * 30);
                    }
                }
                graphics.setColor(0);
                graphics.drawRect(70, 240, 100, 5);
                graphics.setColor(16711680);
                // The bar stays empty during the countdown.
                graphics.fillRect(70, 240, this.timer < 0 ? 0 : this.timer, 5);
                if (this.timer < 0) {
                    this.paintFramedPanel(graphics, 90, 130, 60, 60, false);
                    // Countdown digits are -timer / 16 + 1, giving 3 at -47, 2 at -31 and 1 at
                    // -15.
                    Draw.drawNumber(graphics, -this.timer / 16 + 1, 120, 160, 0, 3);
                }
                break;
            default:
                break;
        }
    }
}
