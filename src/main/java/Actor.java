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
    private Image image;
    // Image actors (AnimationData, .hy layout in AnimationData.load): a clip is {sx, sy, w, h} in px of the
    // image, each read unsigned (0..255); a frame part is {clip (unsigned), dx, dy (signed px from the draw
    // point), MIDP Sprite transform (0 none, 2 mirror)}; a frame is drawn as all its parts.
    private byte[][] clips;
    private byte[][][] frameParts;
    private byte[][] sequences;
    private int sequence;
    private int tick;

    public Actor() {
    }

    public Actor(Image image, byte[][] clips, byte[][][] frameParts, byte[][] sequences, Object extra) {
        this.image = image;
        this.clips = clips;
        this.frameParts = frameParts;
        this.sequences = sequences;
        this.looping = true;
    }

    public abstract void onLoad(byte[] data);

    public abstract void update();

    public boolean isIdle() {
        return false;
    }

    public void reset() {
        this.tick = 0;
        this.done = false;
    }

    // image actors sit at screen coords (the pet); they play their sequence, one frame each 3 draws
    public void draw(Graphics g) {
        if (this.sequences == null || this.sequences.length == 0 || this.done) {
            return;
        }
        byte[] seq = this.sequences[this.sequence];
        this.draw(g, seq[this.tick / 3 % seq.length], this.x, this.y);
        if (++this.tick >= seq.length * 3 && !this.looping) {
            this.done = true;
        }
    }

    public final void draw(Graphics g, int frame, int x, int y) {
        if (this.image == null || frame < 0 || frame >= this.frameParts.length) {
            return;
        }
        byte[][] parts = this.frameParts[frame];
        for (int i = 0; i < parts.length; i++) {
            byte[] c = this.clips[parts[i][0] & 0xFF];
            g.drawRegion(this.image, c[0] & 0xFF, c[1] & 0xFF, c[2] & 0xFF, c[3] & 0xFF, parts[i][3],
                    x + parts[i][1], y + parts[i][2], Graphics.TOP | Graphics.LEFT);
        }
    }

    public final void paint(Graphics g) {
        if (this.image != null || this.isVisible()) {
            this.draw(g);
        }
    }

    public void animate() {
    }

    // inside the camera view (with a margin)
    public boolean isVisible() {
        int sx = this.x - GameWorld.cameraX;
        int sy = this.y - GameWorld.cameraY;
        return sx > -64 && sx < 304 && sy > -32 && sy < 384;
    }

    public void dispose() {
        this.image = null;
    }

    public final void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
