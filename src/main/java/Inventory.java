// The fighting-unit layer shared by the hero (Creature) and the world actors (Enemy).
public abstract class Inventory extends Actor {
    public int hp;
    public byte team;
    public int id;
    public int actorKind;
    public int loadState;
    public int direction;
    public int maxHp;
    public int atk;
    // hit box: w x h px with (x, y) at its bottom centre
    public int w = 16;
    public int h = 32;

    public static boolean isEnemy(byte teamA, byte teamB) {
        // Team 0 is never anyone's enemy.
        return teamA != teamB && teamA != 0 && teamB != 0;
    }

    // reach in px of a hit in front of a unit facing direction (0 up, 1 down, 2 left, 3 right)
    public static int reachOf(int direction) {
        // 28 px up or down, 36 px left or right.
        return direction < 2 ? 28 : 36;
    }

    public boolean isAlive() {
        return this.hp > 0;
    }

    public final int distanceTo(Actor other) {
        // Manhattan distance.
        return Math.abs(this.x - other.x) + Math.abs(this.y - other.y);
    }

    public final void setDirection(byte dir) {
        this.direction = dir;
    }

    // the hit box (with a 16 px margin for the sprite) is inside the camera view
    public boolean isVisible() {
        int sx = this.x - GameWorld.cameraX;
        int sy = this.y - GameWorld.cameraY;
        // With w = 16 the unit counts as visible while its centre is within 24 px of either side
        // edge.
        return sx + (this.w >> 1) + 16 > 0 && sx - (this.w >> 1) - 16 < 240 && sy + 16 > 0 && sy - this.h - 16 < 320;
    }

    public int getMaxHp() {
        return this.maxHp;
    }

    public int getDefence() {
        return 0;
    }

    public final void applyHp(int delta) {
        int before = this.hp;
        this.hp += delta;
        if (this.hp > this.getMaxHp()) {
            this.hp = this.getMaxHp();
        }
        if (this.hp <= 0) {
            this.hp = 0;
            // die() runs only on the hit that takes hp from above 0 to 0, never again for a dead
            // unit.
            if (before > 0) {
                this.die();
            }
        }
    }

    // a hit with attack power atk: damage = atk - defence / 2, at least 1; a rising number shows it
    public int takeHit(int atk) {
        // For example, atk 30 against defence 20 deals 20; against defence 70 it deals 1.
        int damage = atk - this.getDefence() / 2;
        if (damage < 1) {
            damage = 1;
        }
        this.applyHp(-damage);
        GameWorld.getInstance().addBubble(0, 1, damage, this.x, this.y - this.h - 8, 0, -1);
        return damage;
    }

    // other is within reach in front of this unit (facing direction)
    public final boolean inFront(Inventory other, int reach) {
        int dx = other.x - this.x;
        int dy = other.y - this.y;
        // Sideways tolerance is half the target's width plus 8 px.
        int side = (other.w >> 1) + 8;
        switch (this.direction) {
            case 0:
                // Reach is extended by half the target's height.
                return dy <= 0 && dy >= -reach - other.h / 2 && Math.abs(dx) <= side;
            case 1:
                return dy >= 0 && dy <= reach + other.h / 2 && Math.abs(dx) <= side;
            case 2:
                return dx <= 0 && dx >= -reach - (other.w >> 1) && Math.abs(dy) <= 16;
            default:
                return dx >= 0 && dx <= reach + (other.w >> 1) && Math.abs(dy) <= 16;
        }
    }

    // moves along one axis, 1 px at a time; stops where the feet (a 12x6 box) would touch a wall
    public final boolean moveBy(int dx, int dy) {
        MapManager map = MapManager.getInstance();
        int n = Math.abs(dx) + Math.abs(dy);
        int sx = dx > 0 ? 1 : dx < 0 ? -1 : 0;
        int sy = dy > 0 ? 1 : dy < 0 ? -1 : 0;
        for (int i = 0; i < n; i++) {
            int nx = this.x + sx;
            int ny = this.y + sy;
            // The foot box spans x-6..x+5 and y-6..y-1. A blocked step returns false, but the
            // steps already made are kept.
            if (map.isBlocked(nx - 6, ny - 6) || map.isBlocked(nx + 5, ny - 6)
                    || map.isBlocked(nx - 6, ny - 1) || map.isBlocked(nx + 5, ny - 1)) {
                return false;
            }
            this.x = nx;
            this.y = ny;
        }
        return true;
    }

    protected abstract void die();
}
