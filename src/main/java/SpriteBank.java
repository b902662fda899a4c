import javax.microedition.lcdui.Graphics;

public final class SpriteBank {
    public static SpriteBank load(String path) {
        return new SpriteBank();
    }

    public final void draw(Graphics g, int frame, int x, int y) {
    }

    public final void drawAligned(Graphics g, int frame, int x, int y, int anchor) {
    }

    public final void drawPlain(Graphics g, int x, int y, int frame) {
    }

    public final void drawAt(Graphics g, int x, int y, int frame) {
    }

    public final void drawAnimation(Graphics g, int frame, int x, int y) {
    }
}
