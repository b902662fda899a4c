import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class Actor {
    public int x;
    public int y;
    public int depth;
    public int subtype;
    public int kind;
    public int index;
    public boolean done;
    public boolean looping;
    public boolean combatant;
    public boolean flagged;

    public Actor() {
    }

    public Actor(Image image, byte[][] clips, byte[][][] frameParts, byte[][] sequences, Object extra) {
    }

    public abstract void onLoad(byte[] data);

    public abstract void update();

    public boolean isIdle() {
        return false;
    }

    public void reset() {
    }

    public void draw(Graphics g) {
    }

    public final void draw(Graphics g, int frame, int x, int y) {
    }

    public final void paint(Graphics g) {
        this.draw(g);
    }

    public void animate() {
    }

    public boolean isVisible() {
        return true;
    }

    public void dispose() {
    }

    public final void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
