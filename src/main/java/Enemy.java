public class Enemy extends Inventory {
    public boolean hasQuest;
    public boolean finishing;
    public int type;

    public void onLoad(byte[] data) {
    }

    public void update() {
    }
}
