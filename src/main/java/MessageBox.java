/*
 * Keeps the single on-screen text box and the bottom bar with its timed banner, and picks one of
 * four layouts through form. The show methods store the content and open the box, update pages or
 * closes it on a key, and paint draws the current page or ends a timed box. Plain text is wrapped
 * once into line starts by wrap, and paintLines draws any slice of those starts.
 */
import javax.microedition.lcdui.Graphics;

// The text box. Every form sets GameWorld.showDialog, except the flight help (type 12) and the
// area banner, which ride on GameWorld.showMessageBar (painted by paintBar) and wait for no key.
public final class MessageBox {
    private static MessageBox instance;
    private int form;           // 0 string, 1 glyph speech, 2 chest contents, 3 alchemy reward
    private char[] text;
    private int[] lines;        // wrapped text: {count, start0, start1, .., end}
    private short[] glyphs;
    private String title;
    private int time;           // frames left for a timed box; 0 = until a key
    private int style;
    private int page;
    private int chest;
    private char[] rewardTitle;
    private char[] rewardLabel;
    private short[] rewardName;
    private short[] rewardSign;
    private int amount;
    private char[] barText;
    private int[] barLines;
    private short[] bannerName;
    private short[] bannerDesc;
    private int bannerTime;
    private int bannerStyle;

    public static MessageBox getInstance() {
        if (instance == null) {
            instance = new MessageBox();
        }
        return instance;
    }

    // line starts of a text wrapped at width px in the MIDP font, after the last space if the line has one
    private static int[] wrap(char[] s, int width) {
        // Sized for the worst case of one line per character, plus the count and end slots.
        int[] out = new int[s.length + 3];
        int n = 0;
        int space = -1;
        for (int i = 0; i < s.length; i++) {
            // The current line is measured from its start through character i; when it no longer
            // fits, the next line starts after the last space inside it, or at i to split a long
            // word. Because ++n runs before the right side, out[n] there is the current line's
            // start. At a width of four characters, "ab cde" breaks at i = 4 after the space at 2,
            // giving {2, 0, 3, 6}.
            if (FontMetrics.font.charsWidth(s, out[n + 1], i + 1 - out[n + 1]) > width) {
                out[++n + 1] = space > out[n] ? space + 1 : i;
            }
            if (s[i] == ' ') {
                space = i;
            }
        }
        out[0] = n + 1;
        out[n + 2] = s.length;
        return out;
    }

    private void open(int form, int time, int style) {
        this.form = form;
        this.time = time;
        this.style = style;
        this.page = 0;
        GameWorld.showDialog = true;
    }

    public final void show(int type, char[] text) {
        // The flight help goes to the bar, wrapped wider at 228 px, and leaves any open dialog as
        // it is.
        if (type == 12) {
            this.barText = text;
            this.barLines = wrap(text, 228);
            GameWorld.showMessageBar = true;
            return;
        }
        this.text = text;
        this.lines = wrap(text, 196);
        this.open(0, 0, type);
    }

    // a timed box (the NPC greeting) shows only in play
    public final void show(short[] text, String title, int time, int style) {
        // Outside play mode a timed box is dropped and nothing opens.
        if (time > 0 && GameWorld.mode != 1) {
            return;
        }
        this.glyphs = text;
        this.title = title;
        this.open(1, time, style);
    }

    public final void showChestContents(int type) {
        this.chest = type;
        this.open(2, 0, 0);
    }

    public final void showReward(char[] title, char[] label, short[] name, short[] sign, int amount, char[] line) {
        this.rewardTitle = title;
        this.rewardLabel = label;
        this.rewardName = name;
        this.rewardSign = sign;
        this.amount = amount;
        this.text = line;
        this.lines = wrap(line, 188);
        this.open(3, 0, 0);
    }

    public final void showBanner(short[] name, short[] desc, int time, int style) {
        this.bannerName = name;
        this.bannerDesc = desc;
        this.bannerTime = time;
        this.bannerStyle = style;
        this.barText = null;
        GameWorld.showMessageBar = true;
    }

    private int pageCount() {
        // Speech pages hold 68 glyphs and text pages 4 lines, rounded up: 70 glyphs give 2 pages
        // and 5 lines give 2; chest and reward boxes have one page.
        return this.form == 1 ? (this.glyphs.length + 67) / 68 : this.form == 0 ? (this.lines[0] + 3) / 4 : 1;
    }

    public final void paint(Graphics g) {
        // A timed box counts down once per paint and closes on its last frame or as soon as any
        // key went down this frame, drawing nothing then; a box opened with time 50 is drawn 49
        // times.
        if (this.time > 0 && (--this.time == 0 || Input.keyState != 0)) {
            this.time = 0;
            GameWorld.showDialog = false;
            return;
        }
        GameMenu menu = GameMenu.getInstance();
        g.setFont(FontMetrics.font);
        switch (this.form) {
            case 0:
                menu.paintFramedPanel(g, 10, 110, 220, 80, false);
                this.paintLines(g, this.text, this.lines, this.page * 4, 4, 22, 120);
                break;
            case 1:
                // speech: 17 glyphs a line, 4 lines a page
                menu.paintFramedPanel(g, 4, 232, 232, 84, false);
                g.setColor(0xffffff);
                if (this.title.length() > 0) {
                    g.drawString(this.title, 14, 220, Graphics.LEFT | Graphics.TOP);
                }
                for (int i = this.page * 68; i < this.glyphs.length && i < this.page * 68 + 68; i++) {
                    // Glyph i sits at column i % 17 and row (i % 68) / 17 of its page: glyph 20 on
                    // page 0 lands at x 54, y 260.
                    Draw.drawChar(g, this.glyphs[i], this.style, 18 + i % 17 * 12, 244 + (i % 68) / 17 * 16);
                }
                break;
            case 2:
                short[][] items = GameData2.dropTables[this.chest];
                menu.paintFramedPanel(g, 30, 110, 180, 20 + items.length * 18, false);
                for (int i = 0; i < items.length; i++) {
                    menu.paintItemName(g, items[i][0], items[i][1], 44, 126 + i * 18, items[i][2], 1);
                }
                break;
            case 3:
                menu.paintFramedPanel(g, 16, 96, 208, 124, false);
                g.setColor(0xffff00);
                g.drawChars(this.rewardTitle, 0, this.rewardTitle.length, 120, 106, Graphics.HCENTER | Graphics.TOP);
                g.setColor(0xffffff);
                g.drawChars(this.rewardLabel, 0, this.rewardLabel.length, 26, 128, Graphics.LEFT | Graphics.TOP);
                // Name glyphs are 12 px wide, so the sign follows the name and the amount starts 2
                // px after the sign: a 4-glyph name puts the sign at x 74.
                int x = 26 + this.rewardName.length * 12;
                Draw.drawText(g, this.rewardName, -1, 26, 156, 1);
                Draw.drawText(g, this.rewardSign, -1, x, 156, 1);
                Draw.drawNumber(g, this.amount, x + this.rewardSign.length * 12 + 2, 156, 1, 6);
                this.paintLines(g, this.text, this.lines, 0, 3, 26, 172);
                break;
        }
    }

    private void paintLines(Graphics g, char[] s, int[] at, int first, int count, int x, int y) {
        g.setColor(0xffffff);
        // Line i spans at[i + 1] up to at[i + 2]; lines are lineHeight + 2 px apart.
        for (int i = first; i < at[0] && i < first + count; i++) {
            g.drawChars(s, at[i + 1], at[i + 2] - at[i + 1], x, y + (i - first) * (FontMetrics.lineHeight + 2),
                    Graphics.LEFT | Graphics.TOP);
        }
    }

    public final void paintBar(Graphics g) {
        g.setFont(FontMetrics.font);
        if (this.bannerTime > 0) {
            this.bannerTime--;
            g.setColor(0);
            g.fillRect(0, 30, 240, 40);
            Draw.drawText(g, this.bannerName, this.bannerStyle, 120, 42, 2);
            Draw.drawText(g, this.bannerDesc, 0, 120, 60, 2);
        }
        // barText is set to null only by showBanner, so the flight help stays up until a banner
        // replaces it; the bar flag drops once neither text nor banner time remains.
        if (this.barText != null) {
            // The bar grows with its line count: two lines at a lineHeight of 16 make 42 px, drawn
            // from y 278 with the text 3 px below its top.
            int h = this.barLines[0] * (FontMetrics.lineHeight + 2) + 6;
            g.setColor(0);
            g.fillRect(0, 320 - h, 240, h);
            this.paintLines(g, this.barText, this.barLines, 0, this.barLines[0], 6, 323 - h);
        } else if (this.bannerTime <= 0) {
            GameWorld.showMessageBar = false;
        }
    }

    // pages on a press of LSK/RSK/5 and closes after the last page
    public final void update() {
        // 12304 is 4096 + 8192 + 16, the two soft keys and fire; wasPressed consumes the press, so
        // one press turns one page.
        if (Input.wasPressed(12304)) {
            if (this.page + 1 < this.pageCount()) {
                this.page++;
            } else {
                this.time = 0;
                GameWorld.showDialog = false;
            }
        }
    }
}
