import javax.microedition.lcdui.Graphics;

// The hero's layer (Player). skillStats[0] base, [1] bonus, read through Player.getStat: 0 energy regained a
// second, 1 hit, 2 dodge, 3 max HP, 4 attack, 5 defence, 6 agility (raises 1 and 2), 7 critical.
// stats[k] = {frames left, value}: 0 invulnerable, 1 stunned, 2 busy (auto-skill pause), 12 auto-skill
// (value = damage), 13 regeneration (value = HP a second); stats[0][5] = the skill damage buff (GameData).
// action: 0 stand, 1 walk, 2 attack combo, 3 skill fx, 4 scripted pose, 7 dead.
public abstract class Creature extends Inventory {
    public Sprite[] sprites;
    public SpriteBank changeEffect;
    public Sprite extraSprite;
    public int[][] skillStats = new int[2][8];
    public int[][] stats = new int[14][6];
    public int heroType;
    public int pendingDamage;
    public int skill;
    public int targetX;
    public int targetY;
    public int action;
    public Animator animator;
    private int speed;
    private int frame;
    private short[] weapon;

    public Creature() {
        this.team = 1;
        this.combatant = true;
    }

    public void draw(Graphics g) {
        // Bit 2 of the invulnerability frames left toggles every 2 frames, so the hero blinks,
        // hidden on 2 of every 4.
        if ((this.stats[0][0] & 2) == 0) {
            // Each sprite frame is held for 3 animation ticks.
            this.draw(g, this.direction, this.frame / 3, this.x, this.y);
        }
    }

    // body (sprite 0) of direction dir, and the weapon (sprite 2) while a held one swings; feet at world (x, y)
    public final void draw(Graphics g, int dir, int frame, int x, int y) {
        if (this.sprites == null || this.sprites[0] == null) {
            return;
        }
        this.sprites[0].draw(g, dir, frame, x - GameWorld.cameraX, y - GameWorld.cameraY);
        // The weapon shows only during the combo, with a held weapon (first value not 0) and
        // sprite 2 loaded.
        if (this.action == 2 && this.weapon != null && this.weapon[0] != 0 && this.sprites[2] != null) {
            this.sprites[2].draw(g, dir, frame, x - GameWorld.cameraX, y - GameWorld.cameraY);
        }
    }

    public final void drawStatus(Graphics g) {
        if (this.stats[13][0] > 0) {
            g.setColor(0x40FF60);
            // A green plus above the head, 9 px arms 3 px thick, centred on x.
            g.fillRect(this.x - GameWorld.cameraX - 4, this.y - GameWorld.cameraY - this.h - 8, 9, 3);
            g.fillRect(this.x - GameWorld.cameraX - 1, this.y - GameWorld.cameraY - this.h - 11, 3, 9);
        }
    }

    public final boolean isHit(int px, int py, Actor target) {
        Inventory t = (Inventory) target;
        // Box of width w centred on x, reaching h above the feet. Left and top edges count, right
        // and bottom don't: w = 20 covers x - 10 to x + 9.
        return px >= t.x - (t.w >> 1) && px < t.x + (t.w >> 1) && py >= t.y - t.h && py < t.y;
    }

    public final void setSprite(int slot, Sprite sprite) {
        this.sprites[slot] = sprite;
    }

    // the status timers, once a frame in play; regeneration heals once a second
    public final void tickStatuses() {
        for (int k = 0; k < this.stats.length; k++) {
            if (this.stats[k][0] > 0) {
                this.stats[k][0]--;
            }
        }
        // Tested after the decrement. From heal's 250 frames this fires at 249, 224 and so on down
        // to 24, ten heals in all.
        if (this.stats[13][0] > 0 && (this.stats[13][0] + 1) % 25 == 0) {
            this.applyHp(this.stats[13][1]);
        }
    }

    public void animate() {
        this.probe();
        if (this.action == 1 || this.action == 2) {
            // The frame counter only advances while walking or attacking.
            this.frame++;
        }
        if (this.animator != null) {
            this.animator.tick();
        }
    }

    // there is no hero script data: the hero only starts standing
    public final void loadScript(String name) {
        this.action = 0;
        this.frame = 0;
        this.animator = null;
    }

    // kind 1, the auto-skill: hits the hostile units within reach in front, then pauses 10 frames
    public final void startSkill(int kind, int reach, int damage) {
        this.stats[2][0] = 10;
        this.hitFront(reach, damage, false);
    }

    // hits the living hostile units in front within reach (or all within reach around)
    public final void hitFront(int reach, int power, boolean around) {
        for (int i = 0; i < GameWorld.monsterCount; i++) {
            Inventory m = GameWorld.monsters[i];
            if (Inventory.isEnemy(this.team, m.team) && m.isAlive() && (around ? this.distanceTo(m) <= reach : this.inFront(m, reach))) {
                m.takeHit(power);
                GameWorld.getInstance().addPendingExp();
            }
        }
    }

    // a value growing with the level: a + b * level / 10
    public final int computeValue(int a, int b) {
        // With a = 10, b = 5 at level 7: 10 + 35 / 10 = 13.
        return a + b * GameData.playerLevel / 10;
    }

    public final void restoreHp(int amount) {
        this.applyHp(amount);
    }

    // regeneration: amount over 10 seconds
    public final void heal(int amount) {
        // Integer division: 25 gives 2 a heal, 20 in total.
        this.setState(13, amount / 10, 250);
    }

    public final void commitMove() {
        int d = this.direction;
        // Directions: 0 up, 1 down, 2 left, 3 right. Speed 0 still sets walking.
        this.moveBy(d == 2 ? -this.speed : d == 3 ? this.speed : 0, d == 0 ? -this.speed : d == 1 ? this.speed : 0);
        this.action = 1;
        this.probe();
    }

    public final void setSpeed(int speed) {
        this.speed = speed;
        // A walking hero is put back to standing.
        if (this.action == 1) {
            this.action = 0;
        }
        this.probe();
    }

    // the point in front of the feet that finds chests, NPCs and trigger zones (Player.findTargetAt)
    private void probe() {
        int d = this.direction;
        // The probe is 14 px to either side, 20 px above the feet going up, and 6 px below them
        // going down.
        this.targetX = this.x + (d == 2 ? -14 : d == 3 ? 14 : 0);
        this.targetY = this.y - 6 + (d == 0 ? -14 : d == 1 ? 12 : 0);
    }

    public final void setState(int status, int value, int frames) {
        this.stats[status][0] = frames;
        this.stats[status][1] = value;
    }

    // at each map load and on the revive pill: stats recomputed, statuses cleared, standing
    public final void refresh() {
        ((Player) this).applyStats();
        // Runs after applyStats and wipes every status, the skill buff stats[0][5] included.
        for (int k = 0; k < this.stats.length; k++) {
            for (int j = 0; j < this.stats[k].length; j++) {
                this.stats[k][j] = 0;
            }
        }
        this.pendingDamage = 0;
        this.speed = 0;
        this.loadScript(null);
        this.probe();
    }

    // the player declined the revive pill: the hero stays down
    public final void stayDown() {
        this.refresh();
        // Set after refresh, because loadScript resets action to 0.
        this.action = 7;
    }

    // ... and the death goes on: game over or the revive offer
    public final void finishDeath() {
        GameData.getInstance().inputLocked = true;
        ((Player) this).showDefeat();
    }

    public final short[] getWeapon(int slot) {
        return GameData.inventory[slot];
    }

    public final void setWeapon(short[] weapon) {
        this.weapon = weapon;
    }

    public int getMaxHp() {
        return ((Player) this).getStat(3);
    }

    public int getDefence() {
        return ((Player) this).getStat(5);
    }

    public int takeHit(int atk) {
        // While invulnerability frames remain, nothing is taken and 0 is returned.
        return this.stats[0][0] > 0 ? 0 : super.takeHit(atk);
    }

    // the hero's death: with a revive pill (3/22) the pill prompt (GameWorld mode 3), else Player.showDefeat()
    protected void die() {
        this.action = 7;
        GameData.getInstance().inputLocked = true;
        if (GameData.getInstance().hasItem(3, 22, 1)) {
            GameWorld.awaitingRevive = true;
            GameWorld.getInstance().setChoicePrompt("D\u00f9ng \u0111an h\u1ed3i sinh?", new String[]{"\u0110\u01b0\u1ee3c", "Kh\u00f4ng"});
            GameWorld.getInstance().setMode(3);
            GameWorld.requestRedraw();
        } else {
            ((Player) this).showDefeat();
        }
    }
}
