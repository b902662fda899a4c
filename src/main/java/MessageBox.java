import javax.microedition.lcdui.Graphics;

public final class MessageBox {
    private static MessageBox instance;

    public static MessageBox getInstance() {
        if (instance == null) {
            instance = new MessageBox();
        }
        return instance;
    }

    public final void show(int type, char[] text) {
        GameWorld.showDialog = true;
    }

    public final void show(short[] text, String title, int time, int style) {
        GameWorld.showDialog = true;
    }

    public final void showInfo(int type) {
        GameWorld.showDialog = true;
    }

    public final void showReward(char[] title, char[] label, short[] name, short[] sign, int amount, char[] line) {
        GameWorld.showDialog = true;
    }

    public final void open(short[] name, short[] desc, int time, int style) {
    }

    public final void paint(Graphics g) {
    }

    public final void paintBar(Graphics g) {
    }

    public final void update() {
        if (Input.wasPressed(12304)) {
            GameWorld.showDialog = false;
        }
    }
}
