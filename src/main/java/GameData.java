/*
 * Keeps the player's global state in static fields: level, experience, alchemy experience, energy,
 * gold, coins, equipped items, bag contents and quick-bar slots. A single lazily created instance
 * owns the hero's animators and the per-frame input handling. Construction runs GameTables.init
 * and then loadInitData, which reads starting values from the /d/init.hy resource and passes
 * control to GameData2 for further setup. Each update call handles input first (movement, attack,
 * quick-bar), then an auto-heal check every 51 frames, cooldown countdowns, the attack timer and
 * touch interactions. The phase value decides which animator input waits on, and bag[1] holds
 * items as {type, id, count} rows sorted with empty type-0 rows last.
 */
import java.io.DataInputStream;
import java.io.IOException;

public final class GameData {

    /**
     * While set, skill use is refused with message 7, equipping a type-1 item keeps the current
     * combo animator, and update counts down the attack timer.
     */
    public static boolean busy = false;
    /**
     * 0 accepts movement and actions, 1 waits on the attack animator, 2 on effectAnimator, 3 on
     * fxAnimator; setPhase assigns it and prepares the matching animator.
     */
    public static byte phase = 0;
    public static int lastLevel;
    /**
     * Indexed by the skill id stored in quick-bar slots; entry 4 also rises and falls with item
     * type 3 id 8. addItem skips that update while this is null.
     */
    public static byte[] skillLevels = null;
    /**
     * Both entries are zeroed by reset; item effect code 26 sets flags[0] to 1.
     */
    public static int[] flags = new int[2];
    /**
     * Four rows of three; loadInitData puts -1 in column 0 of every row, and setCompanion writes
     * row 0.
     */
    public static short[][] companions;
    public static int unlockedFlames;
    /**
     * Read from the init resource; levelUp and addExp stop raising it at 29.
     */
    public static int playerLevel;//cap  này
    public static int gold = 1;
    /**
     * Five slots of {type, id, remaining cooldown frames}; type 3 is a consumable, type 8 a skill,
     * and slot 4 is the transform skill, which costs full energy.
     */
    public static short[][] quickBar = new short[5][3];
    private static GameData instance;
    public static Player hero;
    /**
     * Equipped rows indexed by item type, since equipItem uses item[0] as the slot index.
     */
    public static short[][] inventory = new short[1][];
    /**
     * Eight categories, but the item methods here only read and write bag[1].
     */
    public static short[][][] bag = new short[8][1][];
    /**
     * Balance for item type 7; addCoins refuses any change that would make it negative.
     */
    public static int coins = 1000;
    /**
     * selection[0] is the hero or destination index and selection[1] equal to -1 blocks quick-bar
     * slot 4; reset restores {0, 1}.
     */
    public static int[] selection = new int[]{0, 1};
    /**
     * Set by startTravel and consumed by resumeGame.
     */
    public static boolean pendingLoad;
    public static int energy = 0;
    /**
     * Upper bound used by addEnergy and the energy cost of quick-bar slot 4.
     */
    public static int maxEnergy = 200;
    /**
     * Experience gathered toward the next level; addExp subtracts getExpRequired for each level
     * gained.
     */
    public static int expProgress;
    public static short[][] recipes;
    /**
     * Attack animation for the current hero, rebuilt by setComboAnimator; effectAnimator serves
     * phase 2 and fxAnimator serves phase 3.
     */
    public Animator animator;
    public Animator effectAnimator;
    public Animator fxAnimator;
    /**
     * Frames left until the next auto-heal check in update.
     */
    private int cooldown = 0;
    /**
     * True after an auto-heal, so the next check that finds no potion shows message 6 once and
     * clears it.
     */
    private boolean alertShown;
    public static int[] flamePoints = {0, 0, 0, 0, 0};
    /**
     * transformed or bossDefeated set blocks quick-bar slot 4; onSale makes skills free of energy
     * cost.
     */
    public static boolean transformed;
    public static int alchemyExp;
    public static boolean bossDefeated;
    public static boolean onSale;
    public static boolean paused;
    /**
     * startTravel sets it so that the next resumeGame call only clears it and applies nothing.
     */
    public boolean skipNextUpdate;
    /**
     * inputLocked makes updateInput return at once; menuLocked still allows movement but skips
     * attack and the quick bar.
     */
    public boolean inputLocked;
    public boolean menuLocked;

    /**
     * Private; instances come from create or getInstance.
     */
    private GameData() {
        this.inputLocked = false;
        this.menuLocked = false;
        this.setup();
    }

    private void setup() {
        // The table must be initialised before loadInitData, which builds item rows through
        // GameTables.loadRow.
        GameTables.init();
        this.loadInitData();
    }

    /**
     * Unlike getInstance, always replaces the instance, which reruns loadInitData on the shared
     * static fields.
     */
    public static GameData create() {
        instance = new GameData();
        return instance;
    }

    public static GameData getInstance() {
        if (instance == null) {
            instance = new GameData();
        }
        return instance;
    }

    /**
     * Only the upper bound is enforced: 9990 plus 20 gives 9999, while a negative number can lower
     * gold without limit.
     */
    public static void addGold(int number) {

        gold += number;
        if (gold >= 9999) {
            gold = 9999;
        }
    }

    /**
     * Reinitialises the existing hero object under the name "hero" plus the index, so index 2
     * gives "hero2", and returns that same object.
     */
    public static Player selectHero(int index) {
        Player.setUp(hero, new StringBuffer().append("hero").append(index).toString(), index);
        return hero;
    }

    /**
     * Restores selection to {0, 1} and clears flags, transformation, the boss flag, both locks,
     * several GameWorld display fields and the map state; level, items and currencies stay as they
     * are.
     */
    public final void reset() {
        int i;
        for (i = 0; i < selection.length; i++) {
            selection[i] = 0;
            if (i == 1) {
                selection[i] = 1;
            }
            pendingLoad = false;
        }
        flags[1] = 0;
        flags[0] = 0;
        MapManager.getInstance().reset();
        GameWorld.cameraFollow = false;
        transformed = false;
        GameWorld.showFlash = false;
        GameWorld.getInstance().flashImage = null;
        GameWorld.challengeTimer[0] = 0;
        GameWorld.challengeTimer[1] = 0;
        GameWorld.showMenu = false;
        GameWorld.menuMode = 0;
        bossDefeated = false;
        this.inputLocked = false;
        this.menuLocked = false;
    }

    /**
     * The hero object is created only once, so a reload keeps the same Player. The resource holds
     * a short level, an int coin count, then three groups, each led by a signed byte count:
     * equipped entries of two shorts, bag entries of three shorts, and quick-bar entries of two
     * shorts.
     */
    private void loadInitData() {
        int i;
        if (hero == null) {
            hero = new Player();
        }

        bag = new short[8][1][3];
        companions = new short[4][3];
        expProgress = 0;
        alchemyExp = 2040;
        hero.hp = 30000;
        energy = 30000;

        for (i = 0; i < companions.length; i++) {
            companions[i][0] = -1;
        }

        unlockedFlames = -1;
        GameData2.clearedFlags = new boolean[10];
        GameWorld.slots = new short[5][4];
        DataInputStream ds = new DataInputStream(this.getClass().getResourceAsStream("/d/init.hy"));

        try {
            playerLevel = ds.readShort();
            coins = ds.readInt();
            gold = 1;
            // Gold starts at 1, or at the 9999 cap when Popup.unlockState[6] is negative.
            if (Popup.unlockState[6] < 0) {
                gold = 9999;
            }

            i = ds.readByte();

            byte itemid;
            short itemcount;
            for (itemid = 0; itemid < i; itemid++) {
                itemcount = ds.readShort();
                short itemcat = ds.readShort();
                inventory[0] = GameTables.loadRow(itemcount, itemcat, 1);
            }

            // Gives each empty inventory slot a zeroed row, so equipItem can read
            // inventory[type][0] without a null row.
            for (itemid = 0; itemid < inventory.length; itemid++) {
                if (inventory[itemid] == null) {
                    inventory[itemid] = new short[4];
                }
            }

            i = ds.readByte();

            for (itemid = 0; itemid < i; itemid++) {
                itemcount = ds.readShort();
                short itemcat = ds.readShort();
                short quantity = ds.readShort();
                // Goes through addItem, so repeated type and id entries merge into one bag row.
                this.addItem(
                        GameTables.loadRow(itemcount,
                                itemcat,
                                quantity));
            }

            // At most five quick-bar entries fit; a larger count in the resource would index past
            // the array.
            quickBar = new short[5][3];
            i = ds.readByte();

            for (itemid = 0; itemid < i; itemid++) {
                quickBar[itemid][0] = ds.readShort();
                quickBar[itemid][1] = ds.readShort();
            }

            // Slot 4 is always set to skill type 8, id 4, whatever the resource held.
            quickBar[4][0] = 8;
            quickBar[4][1] = 4;
            ds.close();
        } catch (IOException ex) {
        }

        // Runs after the read whether it finished or an IOException stopped it part way; fields
        // not yet read keep the defaults set above.
        GameData2.getInstance().loadData();
        GameData2.getInstance().resetState();
        GameData2.getInstance().resetHero();
        GameData2.getInstance().setFirstMap();
    }

    public static void setCompanion(short small) {
        companions[0][0] = small;
    }

    /**
     * The cap is checked only before adding, so levelUp(2) at level 28 gives 30; negative changes
     * are always applied. Stats are recomputed, hp is set to stat 3, and energy is topped up by
     * maxEnergy (clamped). A gain also dispatches event 3 and queues message 3, while a loss
     * resets expProgress.
     */
    public static void levelUp(int addLevel) {
        if (playerLevel >= 29 && addLevel > 0) {
            return;
        }

        playerLevel += addLevel;
        hero.applyStats();
        hero.hp = hero.getStat(3);
        addEnergy(maxEnergy);
        if (addLevel > 0) {
            Dispatcher.getInstance().dispatch(hero, 3);
            GameWorld.getInstance().addMessage(new short[]{3});

        } else if (addLevel < 0) {
            expProgress = 0;
        }
    }

    /**
     * Cumulative thresholds: the starting value 2040 is not below 2040 but is below 4120, so it
     * gives grade 4.
     */
    public static int getAlchemyGrade() {
        if (alchemyExp < 280) {
            return 1;
        } else if (alchemyExp < 960) {
            return 2;
        } else if (alchemyExp < 2040) {
            return 3;
        } else if (alchemyExp < 4120) {
            return 4;
        } else if (alchemyExp < 7200) {
            return 5;
        } else if (alchemyExp < 11480) {
            return 6;
        } else if (alchemyExp < 17160) {
            return 7;
        } else if (alchemyExp < 24440) {
            return 8;
        } else {
            return 9;
        }
    }

    /**
     * exp cần cho    lv tiếp theo
     */
    public static int getNextGradeExp() {
        // Width of the current grade, g*g*100 + 100*g + 80: grade 1 gives 280 and grade 4 gives
        // 2080, which is 4120 minus 2040; grade 9 keeps the grade-8 width of 7280.
        return getAlchemyGrade() >= 9 ? 7280
                : getAlchemyGrade() * getAlchemyGrade() * 100 + 100 * getAlchemyGrade() + 80;
    }

    /**
     * Lower bound of the current grade (0 for grade 1), so alchemyExp minus this value, out of
     * getNextGradeExp, is the progress inside the grade.
     */
    public static int getGradeThreshold() {
        switch (getAlchemyGrade()) {
            case 2:
                return 280;
            case 3:
                return 960;
            case 4:
                return 2040;
            case 5:
                return 4120;
            case 6:
                return 7200;
            case 7:
                return 11480;
            case 8:
                return 17160;
            case 9:
                return 24440;
            default:
                return 0;
        }
    }

    /**
     * Reaching 24440 jumps to 31720, which is 24440 plus the full grade-9 width of 7280; negative
     * additions have no floor.
     */
    public static void addAlchemyExp(int additional) {
        alchemyExp += additional;
        if (alchemyExp >= 24440) {
            alchemyExp = 31720;
        }
    }

    /**
     * Negative additions are floored at 0. The loop spends the requirement for each level gained
     * and reads it again, because levelUp raises playerLevel and so the next requirement.
     */
    public static void addExp(int additional) {
        if (playerLevel >= 29) {
            return;
        }
        expProgress += additional;
        if (expProgress < 0) {
            expProgress = 0;
        }

        while (true) {
            if (expProgress >= getExpRequired()) {
                expProgress -= getExpRequired();
                 levelUp(1);
                continue;
            }
            return;
        }
    }

    /**
     * cấp mới exp cap nay
     */
    public static int getExpRequired() {
        // The factor (level/9+1) squared steps up at levels 9, 18 and 27: level 1 needs (45 + 5 +
        // 2000) * 100 = 205000, and level 9 needs (4*45*81 + 45 + 2000) * 100 = 1662500.
        return ((playerLevel / 9 + 1) * (playerLevel / 9 + 1) * 45 * playerLevel * playerLevel + 5 * playerLevel + 2000) * 100;
    }

    /**
     * Keeps energy within 0 to maxEnergy.
     */
    public static void addEnergy(int value) {
        energy += value;
        if (energy > maxEnergy) {
            energy = maxEnergy;
        } else if (energy < 0) {
            energy = 0;
        }

    }

    /**
     * The whole change is rejected if the result would be negative: with 50 coins, adding -80
     * leaves 50.
     */
    public static void addCoins(int add) {
        int result;
        if ((result = coins + add) >= 0) {

            coins = result;
        }
    }

    public static void setQuickBarItem(int i, int type, int id) {
        quickBar[i][0] = (short) type;
        quickBar[i][1] = (short) id;
        // A newly assigned slot starts with no cooldown, so it can be used at once.
        quickBar[i][2] = 0;
    }

    /**
     * Acts on the first pressed quick-bar key, one per slot. A ready consumable slot uses one
     * item, and a ready skill slot spends energy, starts a cooldown and plays its effect. A slot
     * still cooling down gives message 1 for a skill and nothing for a consumable.
     */
    private void useQuickBar() {

        int index = 0;

        boolean found = false;

        // Keys are checked in slot order, so the lowest pressed slot wins.
        for (int i = 0; i < quickBarKeys.length; i++) {

            if (Input.wasPressed( quickBarKeys[i])) {

                index = i;
                found = true;
                break;
            }
        }
        // Slot 4 is ignored while selection[1] is -1, while transformed, or once the boss is
        // defeated.
        if (index == 4 && (selection[1] == -1
                || transformed)) {
            return;
        }

        if (index == 4 && bossDefeated) {
            return;
        }
        if (index == 5) {
            Popup.getInstance();
            byte[] data = Popup.unlockState;
            Popup.getInstance();
            if (data[6] >= 0) {
                if (Popup.getInstance().isShowing()) {
                    Popup.getInstance().show(Popup.messageId, 2);
                }
                return;
            }
        }

        if (found) {
            // Column 2 holds the remaining cooldown; only a slot at 0 can fire.
            if (quickBar[index][2] == 0) {
                switch (quickBar[index][0]) {

                    case 3:

                        if (getInstance().hasItem(3,
                                quickBar[index][1],
                                1)) {

                            // Effect code 8 in column 6 is handled here: restore hp by column 7,
                            // consume one item and dispatch event 4. Other consumables go through
                            // useItem, which also consumes one.
                            if (GameTables.itemTable[3][quickBar[index][1]][6] == 8) {
                                hero.restoreHp(GameTables.itemTable[3][quickBar[index][1]][7]);

                                getInstance().consumeItem(3, quickBar[index][1], 1);
                                Dispatcher.getInstance().dispatch(hero, 4);
                            } else {
                                getInstance().useItem(3, quickBar[index][1]);
                            }

                            // With none left the slot's cooldown stays 0; otherwise every
                            // consumable slot shares a 50-frame cooldown.
                            if (getItemCount(3, quickBar[index][1]) == 0) {

                                quickBar[index][2] = 0;
                                return;
                            } else {
                                for (int j = 0; j < quickBar.length; j++) {
                                    if (quickBar[j][0] == 3) {
                                        quickBar[j][2] = 50;
                                    }


                                }
                            }

                        }
                        return;
                    case 8: {
                        if (busy) {
                            GameWorld.getInstance().addMessage(new short[]{7});
                            return;
                        }

                        //enough energy for the skill
                        if (energy >= (index == 4 ? maxEnergy
                                : GameData2.itemData[quickBar[index][1]][4])) {
                            //set cooldown all skills book
                            for (int i = 0; i < quickBar.length; i++) {

                                // Any other slot holding the same skill gets the same cooldown
                                // from itemData column 6.
                                if (quickBar[i][0] == 8
                                        && quickBar[i][1] == quickBar[index][1]) {
                                    quickBar[i][2] = GameData2.itemData[quickBar[index][1]][6];
                                }
                            }
                           //trừ energy
                            if (index != 4) {
                                // Regular skills cost itemData column 4 unless onSale is set; slot
                                // 4 was checked against full maxEnergy but spends none here.
                                if (!onSale) {
                                    energy -= GameData2.itemData[quickBar[index][1]][4];
                                }


                            } else {
                                // Slot 4 toggles the hero's transformation instead of paying
                                // energy.
                                hero.toggleTransform();
                            }
                            // Bonus is column 2 plus column 3 for each level above 1: with 10, 5
                            // and skill level 3, the bonus is 10 + 2*5 = 20. Phase 3 reapplies
                            // stats once the animation ends.
                            hero.stats[0][5] += GameData2.itemData[quickBar[index][1]][2] + (skillLevels[quickBar[index][1]] - 1) * GameData2.itemData[quickBar[index][1]][3];
                            //cooldown this skill book
                            quickBar[index][2] = GameData2.itemData[quickBar[index][1]][6];
                            //play animation
                            setPhase((byte) 3);
                            // setPhase(3) runs first because it creates fxAnimator when it is
                            // missing.
                            fxAnimator.play((byte) GameData2.itemData[quickBar[index][1]][0]);
                            return;


                        }
                       
                        // Reached when energy is too low; message 0 is queued and nothing else
                        // changes.
                        GameWorld.getInstance().addMessage(new short[]{0});
                        return;
                    }
                }


            } else {
                switch (quickBar[index][0]) {
                    case 8:
                        GameWorld.getInstance().addMessage(new short[]{1});
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Item type 3 id 8 only lowers skillLevels[4], which addItem raises. Otherwise effect codes
     * below 20 in column 6 mean column 5 holds a count of (code, amount) pairs starting at column
     * 6, so a count of 2 reads columns 6/7 and 8/9. Codes 20 and above are a single effect. One
     * item is always consumed and true is returned whatever consumeItem reports.
     */
    public final boolean useItem(int type, int id) {
        if (type == 3 && id == 8) {
            skillLevels[4]--;
        } else {
            if (GameTables.itemTable[type][id][6] < 20) {
                for (int i = 0; i < GameTables.itemTable[type][id][5]; i++) {
                    // Pair i sits at columns 6+2i and 7+2i; code 8 restores hp and any other code
                    // becomes a stat bonus.
                    switch ((short) GameTables.itemTable[type][id][6 + (i << 1)]) {
                        case 8:
                            hero.restoreHp(GameTables.itemTable[type][id][7 + (i << 1)]);
                            break;
                        default:
                            hero.addBonus(GameTables.itemTable[type][id][6 + (i << 1)], GameTables.itemTable[type][id][7 + (i << 1)]);


                            break;
                    }
                }
            } else {
                switch (GameTables.itemTable[type][id][6]) {
                    case 20:
                        hero.heal(GameTables.itemTable[type][id][7]);
                        break;
                    case 21:

                        // Clears the flagged mark on every present actor.
                        for (int i = 0; i < GameWorld.actors.length; i++) {
                            if (GameWorld.actors[i] != null
                                    && GameWorld.actors[i].flagged) {
                                GameWorld.actors[i].flagged = false;
                            }
                        }

                        break;
                    case 22:

                        levelUp(1);
                        break;
                    case 26:

                        flags[0] = 1;
                        break;
                    case 28:
                        addGold(GameTables.itemTable[type][id][7]);
                        break;
                    case 29:
                        GameData.addEnergy(GameTables.itemTable[type][id][7]);
                        break;
                }
            }
        }

        consumeItem(type, id, 1);
        return true;
    }

    /**
     * Selection sort of bag[1] by type descending, then by id ascending, so type-0 empty rows sink
     * below all positive types: {3,5}, {3,2}, {0,0} becomes {3,2}, {3,5}, {0,0}.
     */
    private static void sortBag(int type) {
        for (int i = 0; i < bag[1].length - 1; i++) {
            int index = i;
            for (int j = i + 1; j < bag[1].length; j++) {
                if (bag[1][j][0] > bag[1][index][0]
                        || bag[1][j][0] == bag[1][index][0]
                        && bag[1][j][1] < bag[1][index][1]) {
                    index = j;
                }
            }
            if (index != i) {
                short[] temp = bag[1][i];
                bag[1][i] = bag[1][index];
                bag[1][index] = temp;
            }
        }
    }

    /**
     * Type 7 goes to coins. A row with the same type and id gets the count added and the passed
     * array is not stored. Otherwise the array itself is stored in the empty last slot, or the bag
     * grows by five zeroed rows and the item takes the first new one, before sorting.
     */
    public final void addItem(short[] item) {
        int kind = 1;

        if (7 == item[0]) {
            kind = 7;
        }
        // Skill book type 3 id 8 raises skillLevels[4] by its count, and it is still stored in the
        // bag as well.
        if (3 == item[0]
                && item[1] == 8
                && skillLevels != null) {
            skillLevels[4] += item[2];
        }
        switch (kind) {
            default:
                for (int i = 0; i < bag[kind].length; i++) {
                    if (item[0] == bag[kind][i][0]
                            && item[1] == bag[kind][i][1]) {
                        bag[kind][i][2] += item[2];
                        return;
                    }
                }
                // Sorting keeps empty rows at the end, so an empty last row means a free slot
                // exists.
                if (bag[kind][bag[kind].length - 1][0] == 0) {
                    bag[kind][bag[kind].length - 1] = item;
                    sortBag(kind);
                } else {
                    // A full bag of length 1 becomes length 6, with the item at index 1 and four
                    // empty rows.
                    short[][] newSlot = new short[bag[kind].length + 5][3];
                    System.arraycopy(bag[kind], 0, newSlot, 0, bag[kind].length);
                    newSlot[bag[kind].length] = item;
                    bag[kind] = newSlot;
                    sortBag(kind);
                }
                break;
            case 7:
                addCoins(item[2]);
                break;
        }
    }

    /**
     * Asks whether at least count are held, using getItemCount, so type 7 compares against coins.
     */
    public final boolean hasItem(int type, int id, int count) {
        if (count <= getItemCount(type, id)) {
            return true;
        }
        return false;
    }

    /**
     * Returns the count of the first bag[1] row matching type and id, coins for type 7, or 0 when
     * nothing matches.
     */
    public static int getItemCount(int type, int id) {
        switch (type) {

            case 7:
                return coins;
            default:
                for (int k = 0; k < bag[1].length; k++) {
                    if (type == bag[1][k][0]
                            && id == bag[1][k][1]) {
                        return bag[1][k][2];
                    }
                }
        }
        return 0;
    }

    /**
     * equals on arrays compares identity, so only the very row object held in bag[1] matches. That
     * row loses one from its count, or becomes an empty row and the bag is re-sorted.
     */
    private boolean removeItem(short[] item) {

        for (int k = 0; k < bag[1].length; k++) {

            if (bag[1][k].equals(item)) {

                if (bag[1][k][2] > 1) {
                    bag[1][k][2]--;
                } else {

                    bag[1][k] = new short[4];
                    sortBag(1);
                }

                return true;
            }
        }

        return false;
    }

    /**
     * Type 7 draws from coins. Other types take the whole count from the first matching row that
     * holds at least count, and a row that reaches zero is blanked and sorted away; counts are
     * never split across rows.
     */
    public final boolean consumeItem(int type, int id, int count) {
        switch (type) {

            case 7:
                if (coins >= count) {
                    addCoins(-count);
                    return true;
                }
                return false;
            default:
                for (int k = 0; k < bag[1].length; k++) {
                    if (type == bag[1][k][0]
                            && id == bag[1][k][1]
                            && count <= bag[1][k][2]) {

                        bag[1][k][2] -= count;
                        if (bag[1][k][2] == 0) {
                            bag[1][k] = new short[4];
                            sortBag(1);
                        }
                        return true;
                    }
                }
        }

        return false;
    }

    /**
     * The slot is the item's type. An occupied slot's item goes back into the bag first, and the
     * equipped copy always has count 1. One unit then leaves the bag through removeItem, which
     * needs the bag's own row object, and stats are recomputed.
     */
    public final void equipItem(short[] item) {
        if (inventory[item[0]][0] != 0) {
            addItem(inventory[item[0]]);
        }

        short[] copy = new short[item.length];

        for (int k = 0; k < item.length; k++) {
            if (k != 2) {
                copy[k] = item[k];
            } else {
                copy[k] = 1;
            }
        }

        inventory[item[0]] = copy;
        switch (inventory[item[0]][0]) {
            case 1:
                if (!busy) {
                    // Equipping a type-1 item rebuilds the combo animator for the current hero
                    // unless busy.
                    setComboAnimator(selection[0]);
                }

                break;
        }
        removeItem(item);
        hero.applyStats();
    }

    /**
     * Called once per frame.
     */
    public final void update() {

        updateInput();

        if (cooldown <= 0) {

            // Triggers below 30 percent of stat 3: with 1000, at hp 299 or less.
            if (hero.hp < hero.getStat(3) * 3 / 10) {
                short foundId = -1;
                int bestPrice = 300000;

                // Picks the type-3 effect-8 item with column 4 equal to 0 and the smallest
                // column-7 amount, below an initial bound of 300000; the scan stops at the first
                // empty row, since sorting keeps empties last.
                for (int i = 0; i < bag[1].length; i++) {

                    if (bag[1][i][0] == 0) {
                        break;
                    }

                    if (bag[1][i][0] == 3
                            && GameTables.itemTable[3][bag[1][i][1]][6] == 8
                            && GameTables.itemTable[bag[1][i][0]][bag[1][i][1]][4] == 0
                            && GameTables.itemTable[bag[1][i][0]][bag[1][i][1]][7] < bestPrice) {

                        bestPrice = GameTables.itemTable[bag[1][i][0]][bag[1][i][1]][7];
                        foundId = bag[1][i][1];

                    }
                }

                if (foundId != -1) {
                    hero.restoreHp(bestPrice);

                    consumeItem(3, foundId, 1);

                    Dispatcher.getInstance().dispatch(hero, 4);

                    GameWorld.getInstance().addMessage(new short[]{2});
                    alertShown = true;
                } else if (alertShown) {
                    GameWorld.getInstance().addMessage(new short[]{6});
                    alertShown = false;
                }
            }

            // Checks happen on the first frame and then every 51 frames, as the counter runs 50
            // down to 0.
            cooldown = 50;
        } else {

            cooldown--;
        }

        // Every running quick-bar cooldown drops by one frame, stopping at 0.
        for (int i = 0; i < quickBar.length; i++) {
            if (quickBar[i][2] > 0) {
                quickBar[i][2]--;
            }
        }


        if (busy && animator.timers[4] > -1) {

            // Counts timer 4 down and clamps it at -1; reaching -1 restarts the attack phase and
            // skips the touch checks this frame.
            animator.timers[4] = --animator.timers[4] < -1 ? -1 : animator.timers[4];
            if (animator.timers[4] == -1) {
                setPhase((byte) 1);
                return;
            }
        }

        // Touch interactions: a ranged target is handed to BattleUI. A touched chest (kind 4) that
        // opens on touch and is not yet opened is activated once and marked opened, unless a
        // dialog is shown or it is a mystery. A kind-5 actor shows its message.
        if (hero.findTargetAt(hero.targetX, hero.targetY)) {

            if (hero.rangedTarget != null) {
                BattleUI.getInstance().trigger(hero.rangedTarget.index);
            }

            if (hero.meleeTarget != null) {
                Enemy enemy;
                switch (hero.meleeTarget.kind) {
                    case 4:
                        //only when no dialog is shown
                        if (!GameWorld.showDialog) {
                            // phải hoàn thành quest đó trước
                            if ((enemy = (Enemy) hero.meleeTarget).mystery) {
                                return;
                            }
                            if (enemy.opensOnTouch && !GameData2.chestOpened[enemy.index]) {

                                GameTables.activate(enemy.type, enemy);

                                Dispatcher.getInstance().dispatch(enemy, 6);


                                GameData2.chestOpened[enemy.index] = true;
                            }
                        }
                        break;
                    case 5:
                        if (!GameWorld.showDialog) {
                            MessageBox.getInstance().show(GameData2.messages[hero.meleeTarget.index], "", 10, 0);
                        }
                        break;
                }
            }
        }
    }

    /**
     * The first call after startTravel only clears skipNextUpdate. A later call with pendingLoad
     * set rebuilds the hero, combo animator, form, stats and skill for selection[0], then clears
     * the travel state and closes BattleUI.
     */
    public final void resumeGame() {

        if (this.skipNextUpdate) {

            this.skipNextUpdate = false;
            return;
        }

        if (pendingLoad) {
            GameData.selectHero(selection[0]);
            setComboAnimator(selection[0]);
            hero.form = selection[0];
            hero.applyStats();
            animator.play((byte) 0);
            hero.skill = hero.computeSkill(3);
            pendingLoad = false;
            GameWorld.showMessageBar = false;
            skipNextUpdate = false;
            BattleUI.getInstance().close();
        }
    }

    /**
     * Starts only the first actor of kind 11 whose index equals type, among the first actorCount
     * actors; if none matches, nothing happens.
     */
    public static void startChatter(int type, int asset,
            int duration, int[] transforms) {

        for (int i = 0; i < GameWorld.actorCount; i++) {

            if (GameWorld.actors[i].kind == 11
                    && GameWorld.actors[i].index == type) {

                ((UnitTrain) GameWorld.actors[i]).start(asset, duration, transforms);
                return;
            }
        }
    }

    /**
     * Key 4096 switches GameWorld to mode 2 unless Input is waiting, and key 8192 opens the menu
     * in mode 7; both act even when stats[1][0] is positive, which blocks everything after them.
     */
    private void updateInput() {

        if (inputLocked) {
            return;
        }

        if (Input.wasPressed(4096) && !Input.getInstance().waiting) {

            GameWorld.getInstance().setMode(2);
            return;
        }

        if (Input.wasPressed(8192)) {

            GameMenu.getInstance().reset();

            Popup.getInstance().show(Popup.kind, 0);
            GameWorld.getInstance().setMode(7);
            return;
        }

        if (hero.stats[1][0] > 0) {
            return;
        }

        switch (phase) {
            case 1:

                // Input is cleared on each frame of the attack animation, so presses made during
                // it are dropped.
                Input.getInstance().clear();

                if (!animator.isRunning()) {
                    this.setPhase((byte) 0);
                    // Once an animation ends, the phase returns to 0 and input is handled again in
                    // the same frame; phase 3 also reapplies stats to apply the skill bonus.
                    this.updateInput();
                    return;
                }
                break;
            case 2:

                if (!effectAnimator.isRunning()) {
                    this.setPhase((byte) 0);
                    this.stopEffect();
                    this.updateInput();
                    return;
                }
                break;
            case 3:

                if (!fxAnimator.isRunning()) {
                    this.setPhase((byte) 0);
                    hero.applyStats();
                    this.updateInput();

                }
                break;
            case 0:

                /**
                 * di chuyển
                 */
                if (Input.isHeld(8)) {

                    // Keys 8, 4, 2 and 1 give directions 0 to 3, the first held key winning;
                    // moving uses computeSkill(1) as speed and standing still uses
                    // computeSkill(0).
                    hero.setDirection((byte) 0);

                    int skill = hero.computeSkill(1);

                    hero.setSpeed(skill);
                    hero.commitMove();
                } else if (Input.isHeld(4)) {

                    hero.setDirection((byte) 1);

                    int skill = hero.computeSkill(1);

                    hero.setSpeed(skill);
                    hero.commitMove();
                } else if (Input.isHeld(2)) {

                    hero.setDirection((byte) 2);

                    int skill = hero.computeSkill(1);

                    hero.setSpeed(skill);
                    hero.commitMove();
                } else if (Input.isHeld(1)) {

                    hero.setDirection((byte) 3);

                    int skill = hero.computeSkill(1);

                    hero.setSpeed(skill);
                    hero.commitMove();
                } else {

                    int skill = hero.computeSkill(0);

                    hero.setSpeed(skill);
                }

                if ( this.menuLocked) {
                    return;
                }

                /**
                 * tấn công 5
                 */
                if (Input.isHeld(16)) {

                    // An unopened chest is never attacked: a mystery chest is offered through
                    // GameWorld, one that does not open on touch is opened here once, and one that
                    // opens on touch is left to update. An opened chest is attacked, and a kind-5
                    // actor starts a talk.
                    boolean attackMelee = true;

                    if (hero.meleeTarget != null) {

                        switch (hero.meleeTarget.kind) {
                            case 4:
                                attackMelee = false;
                                if (!GameData2.chestOpened[hero.meleeTarget.index]) {
                                    // phải hoàn thành quest đó trước
                                    Enemy enemy;
                                    if ((enemy = (Enemy) hero.meleeTarget).mystery) {

                                        GameWorld.getInstance().offerChest(enemy);
                                        return;
                                    }

                                    if (!enemy.opensOnTouch) {

                                        GameTables.activate(enemy.type, enemy);

                                        Dispatcher.getInstance().dispatch(enemy, 6);


                                        GameData2.chestOpened[enemy.index] = true;

                                    }
                                    break;
                                }
                                attackMelee = true;
                                break;
                            case 5:

                                attackMelee = false;

                                BattleUI.getInstance().talk(hero.meleeTarget.kind, hero.meleeTarget.index);
                                break;
                        }
                    }

                    if (attackMelee) {
                        this.setPhase((byte) 1);
                        return;
                    }

                    Input.wasPressed(16);
                    return;
                }
                /**
                 * chọn
                 */
                if (selection[0] < 5) {

                    // The quick bar works only while selection[0] is below 5.
                    useQuickBar();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Command 7 (coins) queues {5, param2}; any other command queues {4, command, param1, param2}.
     */
    public static void announceItem(int command, int param1, int param2) {
        switch (command) {

            case 7:

                GameWorld.getInstance().addMessage(new short[]{5, (short) param2});
                break;
            default:
                GameWorld.getInstance().addMessage(new short[]{4, (short) command, (short) param1, (short) param2});
                break;
        }
    }

    /**
     * Phase 3 creates fxAnimator with id 100 if it is missing, and phase 1 restarts the attack
     * animation from frame 0.
     */
    public final void setPhase(byte newPhase) {
        phase = newPhase;

        switch (phase) {
            case 3:
                if (fxAnimator == null) {
                    fxAnimator = new Animator(hero, 100);
                }
                break;
            case 1:

                resetAnimator();
                break;
        }
        return;
    }

    public final void resetAnimator() {
        this.animator.play((byte) 0);
    }

    /**
     * The old animator is stopped before being replaced; the animation id is 51 plus the offset,
     * so hero 2 uses 53.
     */
    public final void setComboAnimator(int offset) {
        if (animator != null) {
            animator.stop();
            animator = null;
        }

        animator = new Animator(hero, 51 + offset);
    }

    /**
     * Replaces effectAnimator and enters phase 2, where updateInput waits until it stops running
     * and then calls stopEffect.
     */
    public final void startEffect(int eventOffset) {

        effectAnimator = new Animator(hero, eventOffset);

        effectAnimator.play((byte) 0);
        this.setPhase((byte) 2);
    }

    private void stopEffect() {
        this.effectAnimator.stop();
        this.effectAnimator = null;
    }

    /**
     * Stores the destination in selection[0] and sets pendingLoad and skipNextUpdate, so
     * resumeGame applies it on its second call; message box 12 shows a fixed text.
     */
    public final void startTravel(int destinationIndex) {

        pendingLoad = true;
        this.skipNextUpdate = true;
        selection[0] = destinationIndex;
        hero.skill = hero.computeSkill(0);

        MessageBox.getInstance().show(12,
                "Va\u0300o tra\u0323ng tha\u0301i bay. Phi\u0301m 2468 \u0111\u00ea\u0309 di chuy\u00ea\u0309n. Phi\u0301m 5 \u0111\u00ea\u0309 t\u00e2\u0301n c\u00f4ng".toCharArray());
    }
    /**
     * Key codes for quick-bar slots 0 to 4, in slot order.
     */
    private static final short[] quickBarKeys = new short[]{32, 64, 128, 256, 512};
}
