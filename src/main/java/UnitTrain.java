import javax.microedition.lcdui.Graphics;

public final class UnitTrain
extends Actor {
    /**
     * Holds the index in units of the actor that speaks the first line of the current span. It
     * wraps around the array.
     */
    private int head;
    public int colorStyle;
    /**
     * A value of -1 means each delay is the line length times 10. Any other value replaces every
     * countdown except the one-frame 208 case.
     */
    private int fixedDelay = -1;
    /**
     * Holds the script index of the last line in the current span.
     */
    private int cursor;
    /**
     * Holds how many consecutive lines, ending at cursor, are shown together.
     */
    private int span = 1;
    private int countdown = 20;
    public Actor[] units;

    /**
     * A list starting with -2 reads as {-2, count, kind, subtype} and takes the first count
     * matching actors. Any other list is read as (kind, subtype) pairs, so {3,1,4,2} yields two
     * units. Entries that find no actor stay null.
     */
    private void loadUnits(int[] unitList) {
        this.done = false;
                this.head = 0;
                this.cursor = 0;
                this.span = 1;
                if (unitList[0] == -2) {
                    this.units = new Actor[unitList[1]];
                    int count = 0;
                    for (int i = 0; i < GameWorld.actors.length; i++) {
                        if (GameWorld.actors[i].kind != unitList[2] || GameWorld.actors[i].subtype != unitList[3]) continue;
                        this.units[count] = GameWorld.actors[i];
                        if (++count >= this.units.length)
                            break;
                    }
                } else {
                    this.units = new Actor[unitList.length >> 1];
                    for (int i = 0; i < this.units.length; i++) {
                        this.units[i] = UnitTrain.findUnit(unitList[i << 1], unitList[(i << 1) + 1]);
                    }
                }
                // If the opening line is the single 208 marker, it is passed on the first update.
                if (GameData2.unitScripts[this.subtype][this.cursor].length == 1 && GameData2.unitScripts[this.subtype][this.cursor][0] == 208) {
                    this.countdown = 1;
                }
    }

    /**
     * With firstDelay -1, the first wait is the first line's length times 10, so a line of 6
     * entries waits 60 updates. Otherwise firstDelay is used and also kept as fixedDelay.
     */
    public final void start(int firstDelay, int tailMode, int[] unitList) {
        if (firstDelay != -1) {
            this.fixedDelay = firstDelay;
                    this.countdown = firstDelay;
        } else {
            this.fixedDelay = -1;
                    this.countdown = GameData2.unitScripts[this.subtype][0].length * 10;
        }
        this.colorStyle = tailMode;
                this.loadUnits(unitList);
    }

    /**
     * Returns the first actor with the given kind and subtype, or null if none matches.
     */
    private static Actor findUnit(int group, int subtype) {
        for (int i = 0; i < GameWorld.actors.length; i++) {
            if (GameWorld.actors[i].kind != group || GameWorld.actors[i].subtype != subtype) continue;
            return GameWorld.actors[i];
        }
        return null;
    }

    @Override
    public final void reset() {
    }

    @Override
    public final void onLoad(byte[] data) {
        // Stays hidden and inert until start, because loadUnits clears done.
        this.done = true;
    }

    @Override
    public final void draw(Graphics g) {
        if (this.done) {
            return;
        }
                for (int i = 0; i < this.span; i++) {
                    int index;
                    if (GameData2.unitScripts[this.subtype][this.cursor - (this.span - i - 1)][0] != GameMenu.spriteIds[11][1][0]) {
                        index = this.head + i >= this.units.length ? this.head + i - this.units.length : this.head + i;
                        int length = GameData2.unitScripts[this.subtype][this.cursor - (this.span - i - 1)].length;
                        // Lines longer than 8 entries get a fixed 99 by 28 box and are split into
                        // a first row of 8 and a second row 12 pixels lower. Shorter lines get 12
                        // pixels per entry: length 4 gives a box 51 wide starting 27 left of the
                        // unit.
                        if (length > 8) {
                            g.setColor(0xF8D878);
                            g.drawRect(this.units[index].x - GameWorld.cameraX - 24 - 3, this.units[index].y - GameWorld.cameraY - 55 - 24 - 2, 99, 28);
                        } else {
                            g.setColor(0xF8D878);
                            g.drawRect(this.units[index].x - GameWorld.cameraX - (length < 5 ? (length * 12 / 2) : (length * 12 / 2 - 24)) - 3, this.units[index].y - GameWorld.cameraY - 55 - 12 - 2, length * 12 + 3, 16);
                        }
                        // Style 0 draws white text and style 1 black text. Any other style keeps
                        // the box colour.
                        switch (this.colorStyle) {
                            case 0: {
                                g.setColor(0xFFFFFF);
                                break;
                            }
                            case 1: {
                                g.setColor(0);
                            }
                        }
                        if (length > 8) {
                            short[] codes = new short[8];
                            for (int j = 0; j < 8; j++) {
                                codes[j] = GameData2.unitScripts[this.subtype][this.cursor - (this.span - i - 1)][j];
                            }
                            Draw.drawText(g, codes, -1, this.units[index].x - GameWorld.cameraX + 24, this.units[index].y - GameWorld.cameraY - 55 - 12, 3);
                            short[] codes2 = new short[GameData2.unitScripts[this.subtype][this.cursor - (this.span - i - 1)].length - 8];
                            for (int j = 0; j < GameData2.unitScripts[this.subtype][this.cursor - (this.span - i - 1)].length - 8; j++) {
                                codes2[j] = GameData2.unitScripts[this.subtype][this.cursor - (this.span - i - 1)][8 + j];
                            }
                            Draw.drawText(g, codes2, -1, this.units[index].x - GameWorld.cameraX + 24, this.units[index].y - GameWorld.cameraY - 55, 3);
                            continue;
                        }
                        Draw.drawText(g, GameData2.unitScripts[this.subtype][this.cursor - (this.span - i - 1)], -1, this.units[index].x - GameWorld.cameraX + (length < 5 ? 0 : 24), this.units[index].y - GameWorld.cameraY - 55, 3);
                        continue;
                    }
                }
     }

    // Shows the next several script lines at once and waits as long as the longest of them needs.
    private void spanLines(int span) {
        this.span = span;
        this.cursor += this.span;
        // The wait is the longest line of the new span times 10, and the marker line itself is
        // excluded. For example, lines of 3 and 7 entries give 70.
        this.countdown = GameData2.unitScripts[this.subtype][this.cursor - this.span + 1].length * 10;
        for (int l = 0; l < this.span - 1; l++) {
            if (GameData2.unitScripts[this.subtype][this.cursor - l].length * 10 > this.countdown) {
                this.countdown = GameData2.unitScripts[this.subtype][this.cursor - l].length * 10;
            }
        }
    }

    @Override
    public final void update() {
        if (this.done) {
            return;
        }
                // On expiry, head skips past every speaker of the finished span, wrapping by
                // subtracting the array length once.
                --this.countdown;
                int i = 0;
                if (this.countdown <= 0) {
                    if (this.span > 1) {
                        this.head = this.head + this.span - 1 >= this.units.length ? this.head + this.span - 1 - this.units.length : this.head + this.span - 1;
                    }
                    this.head = this.head + 1 >= this.units.length ? 0 : this.head + 1;
                    // Wrapping to 0 sets done, but the rest of this step still runs for the
                    // restarted script.
                    this.cursor = this.cursor + 1 >= GameData2.unitScripts[this.subtype].length ? 0 : this.cursor + 1;
                    if (this.cursor == 0) {
                        this.done = true;
                    }
                    if (GameData2.unitScripts[this.subtype][this.cursor].length == 1) {
                        switch (GameData2.unitScripts[this.subtype][this.cursor][0]) {
                            case 200: {
                                this.spanLines(2);
                                i = 1;
                                break;
                            }
                            case 201: {
                                this.spanLines(3);
                                i = 1;
                                break;
                            }
                            case 202: {
                                this.spanLines(4);
                                i = 1;
                                break;
                            }
                            case 203: {
                                this.spanLines(5);
                                i = 1;
                                break;
                            }
                            case 204: {
                                this.spanLines(6);
                                i = 1;
                                break;
                            }
                            case 205: {
                                this.spanLines(7);
                                i = 1;
                                break;
                            }
                            case 206: {
                                this.spanLines(8);
                                i = 1;
                                break;
                            }
                            case 207: {
                                this.spanLines(9);
                                i = 1;
                                break;
                            }
                            case 208: {
                                this.span = 1;
                                i = 1;
                                this.countdown = 1;
                            }
                        }
                    }
                    if (i == 0) {
                        this.span = 1;
                        this.countdown = GameData2.unitScripts[this.subtype][this.cursor].length * 10;
                    }
                    // A fixed delay overrides every new countdown except the single frame set for
                    // 208.
                    if (this.fixedDelay != -1 && this.countdown != 1) {
                        this.countdown = this.fixedDelay;
                    }
                }
                // The train's position tracks the head actor, offset by 2 pixels on each axis.
                this.x = this.units[this.head].x + 2;
                this.y = this.units[this.head].y + 2;
    }
}
