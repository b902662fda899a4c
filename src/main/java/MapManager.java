import javax.microedition.lcdui.Graphics;

public final class MapManager {
    private static MapManager instance;
    public int width = 240;
    public int height = 320;

    public static MapManager getInstance() {
        if (instance == null) {
            instance = new MapManager();
        }
        return instance;
    }

    public final void reset() {
    }

    public final void init() {
    }

    public final void initView(int cameraX, int cameraY) {
    }

    public final void setView(int cameraX, int cameraY) {
    }

    public final void paint(Graphics g, int x, int y) {
    }
}
