import javax.microedition.lcdui.Graphics;

public final class Story implements GameScreen {
    private static Story instance;
    public static boolean started;
    public static short[][] titles = new short[6][];
    public static String[] helpLines = {};
    public boolean skipping;

    public static Story getInstance() {
        if (instance == null) {
            instance = new Story();
        }
        return instance;
    }

    public final void start(int page) {
    }

    public final void update() {
    }

    public final void paint(Graphics g) {
    }
}
