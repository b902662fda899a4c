/*
 * Keeps one shared tile grid that answers collision queries in pixels and paints the part under
 * the camera as flat colour squares. setTiles stores a grid and init derives the pixel size from
 * it; reset drops back to an empty 240 by 320 field; setView must be called before paint so the
 * painted window follows the camera.
 */
import javax.microedition.lcdui.Graphics;

// The tile map: 16 px tiles; 0 floor, 1 wall, 2 water (both block), 3 decor floor.
public final class MapManager {
    private static MapManager instance;
    private static final int[] COLORS = {0x5C8A3C, 0x6B5A48, 0x3060B0, 0x4A7A30};
    public int width = 240;
    public int height = 320;
    private short[][] tiles;
    private int viewX;
    private int viewY;

    public static MapManager getInstance() {
        if (instance == null) {
            instance = new MapManager();
        }
        return instance;
    }

    public final void setTiles(short[][] tiles) {
        this.tiles = tiles;
        this.init();
    }

    public final boolean isBlocked(int px, int py) {
        // Points outside the map count as blocked; with no grid, every in-bounds point is floor.
        if (px < 0 || py < 0 || px >= this.width || py >= this.height) {
            return true;
        }
        int t = this.tiles == null ? 0 : this.tiles[py >> 4][px >> 4];
        return t == 1 || t == 2;
    }

    public final void reset() {
        this.tiles = null;
        this.width = 240;
        this.height = 320;
    }

    public final void init() {
        if (this.tiles != null) {
            // The width comes from row 0 only, so the grid is taken as rectangular: 15 columns
            // give 240 px.
            this.width = this.tiles[0].length << 4;
            this.height = this.tiles.length << 4;
        }
    }

    public final void initView(int cameraX, int cameraY) {
        this.setView(cameraX, cameraY);
    }

    public final void setView(int cameraX, int cameraY) {
        this.viewX = cameraX;
        this.viewY = cameraY;
    }

    public final void paint(Graphics g, int x, int y) {
        if (this.tiles == null) {
            return;
        }
        // Each loop runs one tile past the view's far edge to cover a partly scrolled tile, and &
        // 3 keeps the colour index inside COLORS.
        for (int r = this.viewY >> 4; r <= (this.viewY + 320) >> 4 && r < this.tiles.length; r++) {
            for (int c = this.viewX >> 4; c <= (this.viewX + 240) >> 4 && c < this.tiles[r].length; c++) {
                g.setColor(COLORS[this.tiles[r][c] & 3]);
                g.fillRect(x + (c << 4) - this.viewX, y + (r << 4) - this.viewY, 16, 16);
            }
        }
    }
}
