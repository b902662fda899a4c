import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// A character sheet /h/<name>.png: 4 rows (directions 0 up, 1 down, 2 left, 3 right) of square frames.
public final class Sprite {
    public Image image;
    public int size;
    public int frames;

    public static Sprite load(String name) {
        Sprite sprite = new Sprite();
        sprite.image = RandomUtil.loadImage(new StringBuffer().append("/h/").append(name).toString());
        sprite.size = sprite.image.getHeight() / 4;
        sprite.frames = sprite.image.getWidth() / sprite.size;
        return sprite;
    }

    // frame of direction row dir, its bottom-centre at (x, y)
    public final void draw(Graphics g, int dir, int frame, int x, int y) {
        g.drawRegion(this.image, frame % this.frames * this.size, dir * this.size, this.size, this.size, 0, x, y,
                Graphics.BOTTOM | Graphics.HCENTER);
    }
}
