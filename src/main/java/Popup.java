import javax.microedition.lcdui.Graphics;

public final class Popup {
    private static Popup instance;
    public static byte[] unlockState = new byte[8];
    public static int messageId = 0;
    public static int kind = 1;
    public static int revivePopup = 2;
    public static int shopPopup = 3;
    public static int alchemyGuide = 4;
    public static int shopGuide = 5;
    public static int skillGuide = 6;
    public static int generalGuide = 7;

    public static Popup getInstance() {
        if (instance == null) {
            instance = new Popup();
        }
        return instance;
    }

    public static boolean isWon() {
        return false;
    }

    public static int getResult() {
        return 3;
    }

    public final void show(int id, int mode) {
    }

    public final boolean isShowing() {
        return false;
    }

    public final void paint(Graphics g) {
    }
}
