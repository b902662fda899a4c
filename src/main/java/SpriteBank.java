import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// An image path + ".png" and its frame table path + ".hy" (one table, rows {sx, sy, w, h, ax, ay}):
// a frame's top-left is drawn at (x + ax, y + ay).
public final class SpriteBank {
    private Image image;
    private short[][] frames;

    /**
     * Any exception while opening or reading the table leaves an empty frame table, so every later
     * draw throws on its frame index.
     */
    public static SpriteBank load(String path) {
        SpriteBank bank = new SpriteBank();
        bank.image = RandomUtil.loadImage(path);
        try {
            DataInputStream dis = new DataInputStream(bank.getClass().getResourceAsStream(path + ".hy"));
            bank.frames = RandomUtil.readTable(dis, null);
            dis.close();
        } catch (Exception e) {
            bank.frames = new short[0][];
        }
        return bank;
    }

    public final void draw(Graphics g, int frame, int x, int y) {
        short[] f = this.frames[frame];
        // Row {0, 0, 16, 16, -8, -16} drawn at (100, 100) puts the frame's top-left at (92, 84).
        Draw.drawClipped(g, this.image, f[0], f[1], f[2], f[3], x + f[4], y + f[5]);
    }

    // top-left at (x, y), the frame's offset ignored
    public final void drawAligned(Graphics g, int frame, int x, int y, int anchor) {
        short[] f = this.frames[frame];
        Draw.drawClipped(g, this.image, f[0], f[1], f[2], f[3], x, y);
    }

    // the overlay frames follow the 7 HUD bar frames (portrait ring over the panel)
    public final void drawAnimation(Graphics g, int x, int y, int frame) {
        // Overlay frame 0 is row 7 of the table.
        this.draw(g, 7 + frame, x, y);
    }
}
