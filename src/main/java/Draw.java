import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Draw {
    public static void drawText(Graphics g, short[] text, int style, int x, int y, int anchor) {
    }

    public static void drawChar(Graphics g, int code, int style, int x, int y) {
    }

    public static void drawRow(Graphics g, short[] codes, int style, int x, int y, int anchor) {
    }

    public static void drawString(Graphics g, String s, int x, int y, int anchor, int color) {
    }

    public static void drawNumber(Graphics g, int value, int x, int y, int style, int anchor) {
    }

    public static void drawNumber(Graphics g, int value, int x, int y, int a, int b, int c, int d) {
    }

    public static void drawFraction(Graphics g, int value, int max, int x, int y) {
    }

    public static void drawIcon(Graphics g, int icon, int x, int y, int style, int anchor) {
    }

    public static void drawArrow(Graphics g, int x, int y, int size, int dir) {
    }

    public static void drawFrame(Graphics g, int x, int y, int w, int h, boolean inner) {
    }

    public static void drawFrames(Graphics g, short[] frames, int style, int x, int y, int anchor) {
    }

    public static void drawSlot(Graphics g, int x, int y, int w, int h, boolean selected) {
    }

    public static void fillBox(Graphics g, int color, int x, int y, int w, int h) {
    }

    public static void drawImage(Graphics g, Image img, int transform, int x, int y, int anchor) {
    }

    public static void drawRegion(Graphics g, Image img, int sx, int sy, int w, int h, int transform, int x, int y) {
    }

    public static void drawBackground(Graphics g, int index, int x, int y, int w, int h) {
    }

    public static void drawPopupEffect(Graphics g, int kind, int value, int x, int y, int age, int slot) {
    }

    public static void setClipping(boolean on) {
    }

    public static void setClip(int x, int y, int w, int h) {
    }
}
