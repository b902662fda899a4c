/*
 * Turns key events from the platform thread into bit masks and hands them to the game loop, which
 * owns frame timing and drawing. keyPressed and keyReleased change the masks under this object's
 * lock, and run copies the new presses into keyState at the start of each frame, so isPressed sees
 * a press for exactly one frame while wasPressed keeps it until a screen reads it. paint only
 * copies the back buffer run has drawn.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// The game's Canvas and main loop: 25 frames a second, each frame runs the current
// GameScreen's update() and paint() into a back buffer while holding this object's lock.
// Key bits: 1 right, 2 left, 4 down, 8 up, 16 fire/5, 32/64/128/256 keys 1/3/7/9,
// 512 key 0, 4096 left soft key, 8192 right soft key.
public final class Input extends Canvas implements Runnable {
    private static Input instance;
    public static int frameCount;
    public static int pressed;
    public static int keyState;
    private static int held;
    private static int newKeys;
    private static boolean loading;
    public boolean waiting;
    private GameScreen screen;
    private final Image buffer = Image.createImage(240, 320);

    private Input() {
        this.setFullScreenMode(true);
        this.screen = Story.getInstance();
    }

    public static Input getInstance() {
        if (instance == null) {
            instance = new Input();
        }
        return instance;
    }

    // went down this frame; not consumed
    public static boolean isPressed(int mask) {
        return (keyState & mask) != 0;
    }

    // latched until read; reading consumes it
    public static boolean wasPressed(int mask) {
        boolean hit = (pressed & mask) != 0;
        pressed &= ~mask;
        return hit;
    }

    public static boolean isHeld(int mask) {
        return (held & mask) != 0;
    }

    // true while a map loads: keys are ignored until it is set back to false
    public static void setLoading(boolean on) {
        loading = on;
    }

    public final void clear() {
        pressed = 0;
    }

    public final void releaseKeys() {
        pressed = 0;
        keyState = 0;
        held = 0;
        newKeys = 0;
    }

    public final void setScreen(GameScreen screen) {
        this.screen = screen;
    }

    public final GameScreen getScreen() {
        return this.screen;
    }

    /**
     * Digit and soft keys are matched by code first, so they keep their own bit even when the
     * device also reports them as a game action; other codes go through getGameAction, which can
     * throw for an unknown code, and end as 0.
     */
    private int toBit(int keyCode) {
        switch (keyCode) {
            case KEY_NUM1: return 32;
            case KEY_NUM2: return 8;
            case KEY_NUM3: return 64;
            case KEY_NUM4: return 2;
            case KEY_NUM5: return 16;
            case KEY_NUM6: return 1;
            case KEY_NUM7: return 128;
            case KEY_NUM8: return 4;
            case KEY_NUM9: return 256;
            case KEY_NUM0: return 512;
            case -6: return 4096;
            case -7: return 8192;
        }
        try {
            switch (this.getGameAction(keyCode)) {
                case UP: return 8;
                case DOWN: return 4;
                case LEFT: return 2;
                case RIGHT: return 1;
                case FIRE: return 16;
            }
        } catch (Exception e) {
        }
        return 0;
    }

    protected final void keyPressed(int keyCode) {
        // Presses during loading are dropped, but keyReleased has no such check, so held still
        // clears and no key stays stuck.
        if (loading) {
            return;
        }
        int bit = this.toBit(keyCode);
        synchronized (this) {
            newKeys |= bit;
            pressed |= bit;
            held |= bit;
        }
    }

    protected final void keyReleased(int keyCode) {
        int bit = this.toBit(keyCode);
        synchronized (this) {
            held &= ~bit;
        }
    }

    protected final void paint(Graphics g) {
        g.drawImage(this.buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    public final void run() {
        while (true) {
            long start = System.currentTimeMillis();
            synchronized (this) {
                // Presses since the last frame become this frame's keyState and are cleared for
                // the next one.
                keyState = newKeys;
                newKeys = 0;
                this.screen.update();
                this.screen.paint(this.buffer.getGraphics());
                frameCount++;
                // Wakes any thread waiting on this object once the frame's update and paint are
                // done.
                this.notifyAll();
            }
            this.repaint();
            this.serviceRepaints();
            // A 40 ms budget gives 25 frames a second: a 15 ms frame sleeps 25 ms, and a 45 ms
            // frame still sleeps 1 ms so other threads get to run.
            long rest = 40 - (System.currentTimeMillis() - start);
            try {
                Thread.sleep(rest > 1 ? rest : 1);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
