/*
 * Drives the hero creature. Each draw can paint a shrinking flash band along the facing axis, and
 * while transformed it drains the shared energy and reverts the form when energy runs out. Static
 * GameData fields (transformed, energy, selection, playerLevel) are shared between draw,
 * toggleTransform and applyStats. Each form change rebuilds skillStats row 0 from the hero tables,
 * the level and the first inventory item. setUp must run before drawing so that the script and the
 * sprite slots exist.
 */
import javax.microedition.lcdui.Graphics;

public final class Player
extends Creature {
    /**
     * Selects the row of GameData2.heroStats and skillParams. It is set from GameData.selection[0]
     * or selection[1].
     */
    public int form = 0;
    /**
     * Counts draws while transformed. Every fifth draw charges energy.
     */
    public int frameTick;
    /**
     * Holds the number of draws left for the flash band. startFlash sets it to 6 and draw counts
     * it down.
     */
    public int flashTimer;
    public Actor meleeTarget;
    public Actor rangedTarget;

    public Player() {
        this.actorKind = 1;
    }

    @Override
    public final void onLoad(byte[] data) {
        this.loadState = 1;
    }

    public final void startFlash() {
        this.flashTimer = 6;
    }

    @Override
    public final void draw(Graphics g) {
        // The band narrows as the timer falls: 31, then 17, then 6 pixels wide for timer values
        // 6-5, 4-3 and 2-1. Directions 0 and 1 give a full-height vertical strip around x.
        // Directions 2 and 3 give a full-width horizontal strip above y.
        if (this.flashTimer > 0) {
            g.setColor(0xFFFFAA);
            switch (this.direction) {
                case 0:
                case 1: {
                    if (this.flashTimer > 4) {
                        g.fillRect(this.x - GameWorld.cameraX - 16 + 5, 0, 31, 320);
                        break;
                    }
                    if (this.flashTimer > 2) {
                        g.fillRect(this.x - GameWorld.cameraX - 12 + 5, 0, 17, 320);
                        break;
                    }
                    g.fillRect(this.x - GameWorld.cameraX - 10 + 5, 0, 6, 320);
                    break;
                }
                case 2: 
                case 3: {
                    if (this.flashTimer > 4) {
                        g.fillRect(0, this.y - GameWorld.cameraY - 31 - 5, 240, 31);
                        break;
                    }
                    if (this.flashTimer > 2) {
                        g.fillRect(0, this.y - GameWorld.cameraY - 24 - 5, 240, 17);
                        break;
                    }
                    g.fillRect(0, this.y - GameWorld.cameraY - 19 - 5, 240, 6);
                }
            }
            --this.flashTimer;
        }
        super.draw(g);
        if (GameData.transformed) {
            if (this.changeEffect != null) {
                this.changeEffect.draw(g, 0, this.x - GameWorld.cameraX, this.y - GameWorld.cameraY);
            }
            // Unless onSale is set, energy drops by 3 every five draws. For example, energy 10
            // becomes 7, 4, 1 and then -2, which is clamped to 0 and reverts the form after 20
            // draws.
            ++this.frameTick;
            if (this.frameTick >= 5) {
                this.frameTick = 0;
                if (!GameData.onSale) {
                    GameData.energy -= 3;
                }
                if (GameData.energy <= 0 && GameData.transformed) {
                    GameData.energy = 0;
                    this.toggleTransform();
                }
            }
        }
        this.drawStatus(g);
    }

    /**
     * Loses damageBonus HP through applyHp, but only while stats[0][0] is at or below zero.
     */
    private void applyHealthLoss(int damageBonus) {
        if (this.stats[0][0] <= 0) {
            this.applyHp(-damageBonus);
        }
    }

    @Override
    public final void update() {
        if (this.stats[12][0] > 0 && this.stats[2][0] == 0) {
            this.startSkill(1, Inventory.reachOf(this.direction), this.stats[12][1]);
        }
        this.tickStatuses();
        // Runs once every 25 frames. Pending damage costs 20 only when the world is loaded, and
        // energy grows by slot 0 of the combined stats.
        if (Input.frameCount % 25 == 0) {
            if (GameWorld.loaded && this.pendingDamage > 0) {
                this.applyHealthLoss(20);
            }
            GameData.addEnergy(this.getStat(0));
        }
    }

    /**
     * Returns the base value from row 0 plus the bonus from row 1. At player level 29 every slot
     * reads 99999.
     */
    public final int getStat(int slot) {
        if (GameData.playerLevel == 29) {
            return 99999;
        }
        return this.skillStats[0][slot] + this.skillStats[1][slot];
    }

    /**
     * Both targets are cleared, then the visible actors are scanned in order and the scan stops at
     * the first hit. Kind 2 sets rangedTarget and kinds 4 and 5 set meleeTarget, so at most one
     * target is set. The method returns false when nothing is hit.
     */
    public final boolean findTargetAt(int relX, int relY) {
        GameWorld world = GameWorld.getInstance();
        this.meleeTarget = null;
        this.rangedTarget = null;
        int n = 0;
        while (n < GameWorld.visibleCount) {
            switch (GameWorld.actors[world.visibleActors[n]].kind) {
                case 2: {
                    if (this.isHit(relX, relY, GameWorld.actors[world.visibleActors[n]])) {
                        this.rangedTarget = GameWorld.actors[world.visibleActors[n]];
                        return true;
                    }
                    break;
                }
                case 4: 
                case 5: {
                    if (this.isHit(relX, relY, GameWorld.actors[world.visibleActors[n]])) {
                        this.meleeTarget = GameWorld.actors[world.visibleActors[n]];
                        return true;
                    }
                }
            }
            ++n;
        }
        return false;
    }

    /**
     * Loads the script before the sprites. The array is given six slots, and loadSprites fills
     * slots 0 to 4.
     */
    public static void setUp(Player player, String scriptPath, int hero) {
        player.loadScript(scriptPath);
        player.sprites = new Sprite[6];
        player.loadSprites(hero);
    }

    public static void activateBoost() {
        GameData.transformed = true;
    }

    /**
     * When selection[1] is -1 there is no second form and the call does nothing. Otherwise it
     * swaps between selection[1] and selection[0]. form is assigned before applyStats because
     * applyStats reads it.
     */
    public final void toggleTransform() {
        if (GameData.selection[1] == -1) {
            return;
        }
        if (!GameData.transformed) {
            this.form = GameData.selection[1];
            this.applyStats();
            Player.activateBoost();
            return;
        }
        this.form = GameData.selection[0];
        this.applyStats();
        GameData.transformed = false;
    }

    /**
     * Slot 0 always gets "h" plus the form. Form 5 uses s5 and h0 for slots 1 and 2, and every
     * other form uses s0 and w0. e0 goes into slot 3 and is also kept as extraSprite. The
     * transform flag is cleared, and the change effect is loaded only when a second form exists.
     */
    private void loadSprites(int form) {
        GameData.transformed = false;
        if (GameData.selection[1] != -1) {
            this.changeEffect = SpriteBank.load("/c/change");
        }
        this.setSprite(0, Sprite.load(new StringBuffer().append("h").append(form).toString()));
        Sprite sprite = null;
        if (form == 5) {
            sprite = Sprite.load("s5");
        } else {
            sprite = Sprite.load("s0");
        }
        this.setSprite(1, sprite);
        sprite = form == 5 ? Sprite.load("h0") : Sprite.load("w0");
        this.setSprite(2, sprite);
        sprite = Sprite.load("e0");
        this.extraSprite = sprite;
        this.setSprite(3, sprite);
        sprite = Sprite.load("y0");
        this.setSprite(4, sprite);
    }

    /**
     * Adds to row 1, which applyStats never rewrites, so bonuses persist across form changes.
     */
    public final void addBonus(int stat, int amount) {
        this.skillStats[1][stat] = this.skillStats[1][stat] + amount;
    }

    /**
     * Energy is clamped to maxEnergy first in both branches. Level 29 sets slots 0 to 7 to 99999
     * and skips the item. Otherwise slots 0 to 2 copy heroStats columns 1, 3 and 4, and slots 3 to
     * 7 scale columns 5 to 9 by level.
     */
    public final void applyStats() {
        if (GameData.playerLevel == 29) {
            if (GameData.energy > GameData.maxEnergy) {
                GameData.energy = GameData.maxEnergy;
            }
            this.skillStats[0][0] = 99999;
            this.heroType = GameData2.heroStats[this.form][2];
            this.skillStats[0][1] = 99999;
            this.skillStats[0][2] = 99999;
            this.skillStats[0][3] = 99999;
            this.skillStats[0][4] = 99999;
            this.skillStats[0][5] = 99999;
            this.skillStats[0][6] = 99999;
            this.skillStats[0][7] = 99999;
        } else {
            if (GameData.energy > GameData.maxEnergy) {
                GameData.energy = GameData.maxEnergy;
            }
            this.skillStats[0][0] = GameData2.heroStats[this.form][1];
            this.heroType = GameData2.heroStats[this.form][2];
            this.skillStats[0][1] = GameData2.heroStats[this.form][3];
            this.skillStats[0][2] = GameData2.heroStats[this.form][4];
            this.skillStats[0][3] = RandomUtil.scaleByLevel(GameData2.heroStats[this.form][5], GameData.playerLevel);
            this.skillStats[0][4] = RandomUtil.scaleByLevel(GameData2.heroStats[this.form][6], GameData.playerLevel);
            this.skillStats[0][5] = RandomUtil.scaleByLevel(GameData2.heroStats[this.form][7], GameData.playerLevel);
            this.skillStats[0][6] = RandomUtil.scaleByLevel(GameData2.heroStats[this.form][8], GameData.playerLevel);
            this.skillStats[0][7] = RandomUtil.scaleByLevel(GameData2.heroStats[this.form][9], GameData.playerLevel);
            // This must follow the slot 6 assignment. For example, slot 6 = 170 adds (170+30)/100
            // = 2 to slot 2 and (170+20)/200 = 0 to slot 1.
            this.skillStats[0][2] = this.skillStats[0][2] + (this.skillStats[0][6] + 30) / 100;
            this.skillStats[0][1] = this.skillStats[0][1] + (this.skillStats[0][6] + 20) / 200;
            this.applyModifiers(GameData.inventory[0]);
        }
        this.applyHp(0);
    }

    /**
     * An item type of 0 adds nothing. Column 5 of the item row counts the modifiers. Modifier i
     * targets the slot in column 6+2i, and its amount comes from getModifier(7+2i).
     */
    private void applyModifiers(short[] item) {
        if (item[0] != 0) {
            for (int i = 0; i < GameTables.itemTable[item[0]][item[1]][5]; ++i) {
                int n = GameTables.itemTable[item[0]][item[1]][6 + i * 2];
                this.skillStats[0][n] = this.skillStats[0][n] + GameTables.getModifier(7 + i * 2);
            }
        }
    }

    /**
     * If Popup.isWon() is false, the method shows message type 1 and switches the world to mode 4.
     * Otherwise, unless the world is already in mode 3, it shows a type 3 message, waits for a
     * choice and requests a redraw.
     */
    public final void showDefeat() {
        if (!Popup.isWon()) {
            MessageBox.getInstance().show(1, "Khi\u00eau chi\u1ebfn th\u1ea5t b\u1ea1i!".toCharArray());
            GameWorld.getInstance().setMode(4);
            return;
        }
        if (GameWorld.mode != 3) {
            MessageBox.getInstance().show(3, "S\u01b0\u0309 du\u0323ng ca\u0301c loa\u0323i \u0111an d\u01b0\u01a1\u0323c, se\u0303 giu\u0301p ba\u0323n t\u0103ng th\u00eam s\u01b0\u0301c ma\u0323nh.".toCharArray());
            GameWorld.awaitingChoice = true;
            GameWorld.getInstance().setMode(3);
            GameWorld.requestRedraw();
        }
    }

    public final void repeatCombo() {
        GameData.getInstance().resetAnimator();
    }

    /**
     * Negative skill types pass through unchanged. Skill k reads the pair at 2k and 2k+1 of the
     * form's skillParams row; for example, skill 3 reads entries 6 and 7.
     */
    public final int computeSkill(int skillType) {
        if (skillType < 0) {
            return skillType;
        }
        return this.computeValue(GameData2.skillParams[this.form][skillType << 1], GameData2.skillParams[this.form][(skillType << 1) + 1]);
    }
}
