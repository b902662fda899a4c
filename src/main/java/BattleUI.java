import javax.microedition.lcdui.Graphics;

public final class BattleUI {
    private static BattleUI instance;
    public static boolean active;

    public static BattleUI getInstance() {
        if (instance == null) {
            instance = new BattleUI();
        }
        return instance;
    }

    public final void init() {
    }

    public final void update() {
        GameWorld.getInstance().setMode(1);
    }

    public final void step() {
    }

    public final void paint(Graphics g) {
    }

    public final void select(int index) {
    }

    public final void open(int kind, int index) {
    }

    public final void close() {
    }

    public final void showResult(int mode) {
    }
}
