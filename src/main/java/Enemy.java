import javax.microedition.lcdui.Graphics;

// Every world actor but the hero: trigger zone (2), monster (3), chest (4), NPC (5), group member (6),
// boss (8), light source (10); kind 0 = a short effect of the Dispatcher (type = effect, hp = frames left).
// Monsters and bosses of team 2 walk to the hero within 100 px and hit it; team 1 (the companion)
// follows the hero and fights the hostile ones.
public class Enemy extends Inventory {
    private static final int[] COLORS = {0xF8F8A0, 0, 0, 0xC03030, 0xB07820, 0x3050D0, 0x6070D0, 0, 0x801010, 0, 0xFFF060};
    public boolean mystery;
    public boolean opensOnTouch;
    public int type;
    private int timer;

    // row: {kind, x, y, index, id, type, subtype, team, hp, atk, flags (1 combatant, 2 mystery, 4 opensOnTouch), w, h}
    public Enemy(short[] row) {
        this.kind = row[0];
        this.x = row[1];
        this.y = row[2];
        this.index = row[3];
        this.id = row[4];
        this.type = row[5];
        this.subtype = row[6];
        // The team is read through a byte cast.
        this.team = (byte) row[7];
        this.hp = this.maxHp = row[8];
        this.atk = row[9];
        this.combatant = (row[10] & 1) != 0;
        this.mystery = (row[10] & 2) != 0;
        this.opensOnTouch = (row[10] & 4) != 0;
        this.w = row[11];
        this.h = row[12];
    }

    public void onLoad(byte[] data) {
    }

    public void update() {
        if (this.timer > 0) {
            --this.timer;
        }
        // The timer runs for every kind; only living monsters and bosses move or attack.
        if (this.kind != 3 && this.kind != 8 || this.hp <= 0) {
            return;
        }
        int t = GameWorld.findNearestTarget(this);
        // Team 2 goes for the hero whenever any target was found. Team 1 takes the monster at that
        // index.
        Inventory target = t < 0 ? null : this.team == 2 ? (Inventory) GameData.hero : GameWorld.monsters[t];
        if (target == null || !target.isAlive() || this.distanceTo(target) > 100) {
            // The companion walks back only when more than 40 px from the hero.
            if (this.team == 1 && this.distanceTo(GameData.hero) > 40) {
                this.walkTo(GameData.hero);
            }
            return;
        }
        if (this.kind == 8) {
            GameWorld.getInstance().setBar(this.hp, this.maxHp);
        }
        if (!this.inFront(target, Inventory.reachOf(this.direction))) {
            this.walkTo(target);
        } else if (this.timer == 0) {
            target.takeHit(this.atk);
            // Attacks at most once per 25 frames.
            this.timer = 25;
        }
    }

    private void walkTo(Actor target) {
        int dx = target.x - this.x;
        int dy = target.y - this.y;
        // Steps 1 px along the longer axis; a tie moves vertically.
        if (Math.abs(dx) > Math.abs(dy)) {
            this.direction = dx > 0 ? 3 : 2;
            this.moveBy(dx > 0 ? 1 : -1, 0);
        } else {
            this.direction = dy > 0 ? 1 : 0;
            this.moveBy(0, dy > 0 ? 1 : -1);
        }
    }

    // a dead monster lies 10 frames, then leaves on an odd frame (GameWorld.sortActors runs on odd frames)
    public void animate() {
        if ((this.kind == 3 || this.kind == 8) && this.hp <= 0 && this.timer == 0 && (Input.frameCount & 1) == 1) {
            GameWorld.getInstance().removeActor(this);
        }
    }

    protected void die() {
        // The same timer holds the corpse for 10 frames before animate removes it.
        this.timer = 10;
        if (this.team == 2) {
            // Only hostile units give experience, 100 per point of max HP.
            GameData.addExp(this.maxHp * 100);
        }
    }

    public void draw(Graphics g) {
        int sx = this.x - GameWorld.cameraX;
        int sy = this.y - GameWorld.cameraY;
        switch (this.kind) {
            case 0: {
                // The effect ring grows as its frames left (hp) run down: radius 26 - hp.
                int r = 26 - this.hp;
                g.setColor(this.type == 3 ? 0xFFE040 : this.type == 4 ? 0x40FF60 : 0xFFC000);
                g.drawArc(sx - r, sy - 16 - r, r << 1, r << 1, 0, 360);
                return;
            }
            case 2:
                return;
            case 4:
                // Grey once opened. A mystery chest also counts as open by its id.
                g.setColor(GameData2.chestOpened[this.index] || this.mystery && GameData2.mysteryChestOpened[this.id] ? 0x707070 : COLORS[4]);
                break;
            default:
                // Dead combatants are not drawn, except light sources. Kinds outside COLORS are
                // never drawn.
                if (this.hp <= 0 && this.combatant && this.kind != 10 || this.kind >= COLORS.length) {
                    return;
                }
                g.setColor(this.team == 1 ? 0x30C0C0 : COLORS[this.kind]);
        }
        g.fillRect(sx - (this.w >> 1), sy - this.h, this.w, this.h);
    }
}
