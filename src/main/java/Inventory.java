public abstract class Inventory extends Actor {
    public int hp;
    public byte team;
    public int id;
    public int actorKind;
    public int loadState;
    public int direction;

    public static boolean isEnemy(byte teamA, byte teamB) {
        return teamA != teamB && teamA != 0 && teamB != 0;
    }

    public static int getSkillValue(int direction) {
        return direction;
    }

    public boolean isAlive() {
        return this.hp > 0;
    }

    public final int distanceTo(Actor other) {
        return Math.abs(this.x - other.x) + Math.abs(this.y - other.y);
    }

    public final void setDirection(byte dir) {
        this.direction = dir;
    }
}
