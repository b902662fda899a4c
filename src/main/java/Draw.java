/*
 * Static drawing helpers shared by the UI: bitmap glyph text, MIDP strings and numbers, boxes,
 * frames, slots, arrows, images and popup bubbles. Glyphs come from one 192x384 font sheet whose
 * pixels are read into `font` on first use; each distinct colour then gets its own tinted copy,
 * cached in `fonts` and reused. setClipping and setClip only store static state, which drawClipped
 * reads on each call, so the rect must be set before clipping is turned on.
 */
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Draw {
    /**
     * Colours picked by style index for glyphs, numbers, icons and popups; drawChar uses the
     * Graphics' current colour instead when style is negative.
     */
    public static final int[] palette = {0xffffff, 0xffe6a0, 0xffd24a, 0xffff40, 0xa0a0a0, 0x90ff90, 0xa0d0ff, 0xff6060};
    private static final int[] backgrounds = {0x000000, 0xffffff, 0x102040, 0x402810};
    // MIDP transforms: none, mirror, mirror+rot180 (= flip top-bottom), rot180
    private static final int[] transforms = {0, 2, 1, 3};
    private static int[] font;
    private static final Hashtable fonts = new Hashtable();
    private static boolean clipping;
    private static int clipX, clipY, clipW, clipH;

    // Glyph text anchors: 0 left/top, 1 left/vcenter, 2 hcenter/vcenter, 3 hcenter/bottom.
    public static void drawText(Graphics g, short[] text, int style, int x, int y, int anchor) {
        // Glyphs are 12 px wide, so centring moves x left by 6 per glyph: 5 glyphs start 30 px
        // left of x.
        if (anchor >= 2) {
            x -= text.length * 6;
        }
        if (anchor != 0) {
            // Bottom anchoring lifts the text by a full 12 px glyph height; anchors 1 and 2 centre
            // it vertically by lifting half that.
            y -= anchor == 3 ? 12 : 6;
        }
        for (int i = 0; i < text.length; i++) {
            drawChar(g, text[i], style, x + i * 12, y);
        }
    }

    // one 12x12 glyph of /u/font.png (16 a row), top-left at (x, y), from a copy of the sheet in the style's colour
    public static void drawChar(Graphics g, int code, int style, int x, int y) {
        // The colour is boxed as an Integer so the Hashtable keys each tinted sheet by its RGB
        // value.
        Integer colour = new Integer(style < 0 ? g.getColor() : palette[style]);
        Image sheet = (Image) fonts.get(colour);
        if (sheet == null) {
            if (font == null) {
                // 192 px across holds 16 glyphs of 12 px, and 384 px down holds 32 rows, giving
                // codes 0..511.
                font = new int[192 * 384];
                RandomUtil.loadImage("/u/font").getRGB(font, 0, 192, 0, 0, 192, 384);
            }
            int[] tinted = new int[font.length];
            for (int i = 0; i < tinted.length; i++) {
                // Each pixel keeps only its alpha and takes the style colour, so the glyph shape
                // comes from the sheet's transparency alone.
                tinted[i] = font[i] & 0xff000000 | colour.intValue();
            }
            sheet = Image.createRGBImage(tinted, 192, 384, true);
            fonts.put(colour, sheet);
        }
        // The low 4 bits pick the column and the next 5 the row: code 37 reads from (60, 24).
        g.drawRegion(sheet, (code & 15) * 12, (code >> 4 & 31) * 12, 12, 12, 0, x, y, Graphics.TOP | Graphics.LEFT);
    }

    // MIDP anchors; VCENTER (not allowed for text) is turned into TOP
    public static void drawString(Graphics g, String s, int x, int y, int anchor, int color) {
        g.setColor(color);
        g.setFont(FontMetrics.font);
        // MIDP drawString needs one horizontal anchor bit, so LEFT is the default.
        if ((anchor & (Graphics.LEFT | Graphics.HCENTER | Graphics.RIGHT)) == 0) {
            anchor |= Graphics.LEFT;
        }
        if ((anchor & Graphics.VCENTER) != 0) {
            // VCENTER is emulated by anchoring at TOP and raising y by half a line, which centres
            // the line on y.
            anchor = anchor & ~Graphics.VCENTER | Graphics.TOP;
            y -= FontMetrics.lineHeight / 2;
        } else if ((anchor & (Graphics.TOP | Graphics.BOTTOM | Graphics.BASELINE)) == 0) {
            anchor |= Graphics.TOP;
        }
        g.drawString(s, x, y, anchor);
    }

    public static void drawNumber(Graphics g, int value, int x, int y, int style, int anchor) {
        drawString(g, String.valueOf(value), x, y, anchor, palette[style]);
    }

    public static void drawFraction(Graphics g, int value, int max, int x, int y) {
        drawString(g, value + "/" + max, x, y, Graphics.HCENTER | Graphics.VCENTER, 0xffffff);
    }

    // icons: 0 plus, 1 minus, 2 slash, 3 times
    public static void drawIcon(Graphics g, int icon, int x, int y, int style, int anchor) {
        // Takes the single character at position icon; 3 is the multiplication sign.
        drawString(g, "+-/\u00d7".substring(icon, icon + 1), x, y, anchor, palette[style]);
    }

    // a triangle in the current colour pointing left (0) or right (1), centred at (x, y)
    public static void drawArrow(Graphics g, int x, int y, int size, int dir) {
        // The tip lies size px left or right of x; the base is vertical at x, spanning y - size to
        // y + size.
        int tip = dir == 0 ? x - size : x + size;
        g.fillTriangle(tip, y, x, y - size, x, y + size);
    }

    public static void drawFrame(Graphics g, int x, int y, int w, int h, boolean inner) {
        g.setColor(0xa08050);
        // drawRect covers w + 1 pixels, so w - 1 keeps the outline inside w x h; the inner rect is
        // inset 2 px on every side.
        g.drawRect(x, y, w - 1, h - 1);
        if (inner) {
            g.setColor(0x5a4630);
            g.drawRect(x + 2, y + 2, w - 5, h - 5);
        }
    }

    public static void drawSlot(Graphics g, int x, int y, int w, int h, boolean selected) {
        g.setColor(0x1a1a22);
        g.fillRect(x, y, w, h);
        g.setColor(selected ? 0xffd24a : 0x807050);
        g.drawRect(x, y, w - 1, h - 1);
    }

    public static void fillBox(Graphics g, int color, int x, int y, int w, int h) {
        g.setColor(color);
        g.fillRect(x, y, w, h);
    }

    // MIDP image anchors (0 = top-left)
    public static void drawImage(Graphics g, Image img, int transform, int x, int y, int anchor) {
        if (img != null) {
            // transform indexes the table above; anchor 0 is mapped to TOP | LEFT.
            g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transforms[transform], x, y,
                    anchor == 0 ? Graphics.TOP | Graphics.LEFT : anchor);
        }
    }

    // transforms: 0 none, 1 mirrored left-right, 2 mirrored top-bottom, 3 both
    public static void drawRegion(Graphics g, Image img, int sx, int sy, int w, int h, int transform, int x, int y) {
        g.drawRegion(img, sx, sy, w, h, transforms[transform], x, y, Graphics.TOP | Graphics.LEFT);
    }

    public static void drawBackground(Graphics g, int index, int x, int y, int w, int h) {
        g.setColor(backgrounds[index]);
        g.fillRect(x, y, w, h);
    }

    // floating bubbles: kind 1 = a number rising with age (damage, heal), others a growing ring
    public static void drawPopupEffect(Graphics g, int kind, int value, int x, int y, int age, int slot) {
        if (kind == 1) {
            // The number starts 30 px above y and rises 2 px per frame of age: at age 10 it is 50
            // px up.
            drawString(g, String.valueOf(value), x, y - 30 - age * 2, Graphics.HCENTER | Graphics.BOTTOM, palette[7]);
        } else {
            g.setColor(palette[6]);
            // A ring of radius age centred 20 px above (x, y).
            g.drawArc(x - age, y - 20 - age, age * 2, age * 2, 0, 360);
        }
    }

    // while on, SpriteBank draws are clipped to the rect given by setClip
    public static void setClipping(boolean on) {
        clipping = on;
    }

    public static void setClip(int x, int y, int w, int h) {
        clipX = x;
        clipY = y;
        clipW = w;
        clipH = h;
    }

    static void drawClipped(Graphics g, Image img, int sx, int sy, int w, int h, int x, int y) {
        if (!clipping) {
            g.drawRegion(img, sx, sy, w, h, 0, x, y, Graphics.TOP | Graphics.LEFT);
            return;
        }
        // The caller's clip is saved, intersected with the set rect for this one draw, then
        // restored so that later drawing is not clipped.
        int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
        g.clipRect(clipX, clipY, clipW, clipH);
        g.drawRegion(img, sx, sy, w, h, 0, x, y, Graphics.TOP | Graphics.LEFT);
        g.setClip(cx, cy, cw, ch);
    }
}
