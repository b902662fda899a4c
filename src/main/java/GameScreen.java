import javax.microedition.lcdui.Graphics;

// One screen of the game: Input calls update() then paint(g) once a frame.
public interface GameScreen {
    void update();

    void paint(Graphics g);
}
