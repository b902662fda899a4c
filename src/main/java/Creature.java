import javax.microedition.lcdui.Graphics;

public abstract class Creature extends Inventory {
    public Sprite[] sprites;
    public SpriteBank changeEffect;
    public Sprite extraSprite;
    public int[][] skillStats = new int[2][8];
    public int[][] stats = new int[16][2];
    public int heroType;
    public int pendingDamage;
    public int skill;
    public int targetX;
    public int targetY;
    public int action;

    public void draw(Graphics g) {
    }

    public final void draw(Graphics g, int action, int frame, int x, int y) {
    }

    public final void drawStatus(Graphics g) {
    }

    public final void applyHp(int delta) {
    }

    public final boolean isHit(int relX, int relY, Actor target) {
        return false;
    }

    public final void setSprite(int slot, Sprite sprite) {
    }

    public final void tickSprites() {
    }

    public final void loadScript(String name) {
    }

    public final void startSkill(int kind, int value, int param) {
    }

    public final int calcCost(int slot, int base) {
        return base;
    }

    public final int computeValue(int a, int b) {
        return a;
    }

    public final void addReward(int amount) {
    }

    public final void heal(int amount) {
    }

    public final void commitMove() {
    }

    public final void setSpeed(int speed) {
    }

    public final void setState(int a, int b, int frames) {
    }

    public final void refresh() {
    }

    public final void revive() {
    }

    public final void respawn() {
    }

    public final short[] getWeapon(int slot) {
        return GameData.inventory[slot];
    }

    public final void setWeapon(short[] weapon) {
    }
}
