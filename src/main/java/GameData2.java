/*
 * Holds the game's shared progress and content as static fields and moves it between the packaged
 * data files, the current map and two record-store save slots. initTables reads /d/tables.hy once,
 * and loadLevel reads one map's tables, which loadScene, initMap and loadActors then use, so
 * loadLevel has to run before them. Saving and loading share one field list in exchange, which
 * writes through out when it is set and otherwise reads from in. getInstance builds the single
 * instance lazily, and its constructor reads the tables and each slot's summary.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;

public final class GameData2 {
    private static GameData2 instance;
    public static int currentMap;
    public static int targetMap;
    public static int targetX;
    public static int targetY;
    public static int startX;
    public static int startY;
    public static int startDirection;
    public static int levelMusic;
    public static short[] levelName;
    public static short[] levelDesc;
    public static int saveSlot;
    /**
     * One summary per save slot, {1, area, playerLevel} as save writes it; a slot whose store
     * cannot be read keeps the zero-filled default, so element 0 is 1 only for a slot that was
     * read or saved.
     */
    public static short[][] slotInfo = new short[2][3];
    public static boolean[] clearedFlags;
    public static boolean[] chestOpened;
    public static boolean[] mysteryChestOpened;
    public static boolean[] teleportUnlocked;
    public static byte[] questState;
    public static byte[] recipeState;
    public static short[][] heroStats;
    public static short[][] skillParams;
    public static short[][] itemData;
    public static short[][][] dropTables;
    public static short[][][] shopStock;
    public static short[][] teleports;
    public static short[][][] unitScripts;
    public static short[][] areaNames;
    public static short[][] flameTexts;
    public static short[][] recipeTexts;
    public static short[][] questNames;
    public static short[][] questDescriptions;
    public static short[][] skillNames;
    public static short[][] skillDescriptions;
    public static short[][] messages;
    public static SpriteBank hudSprite;
    /**
     * Rows of the new-game table: row 0 recipe states, row 1 teleport flags, then {quest, state}
     * pairs, all consumed by resetState.
     */
    private static short[][] newGame;
    private static short[] mapInfo;
    private static short[][] mapTiles;
    private static short[][] mapActors;
    private static int areaIndex;
    /**
     * Set only while save runs; whether it is null picks the direction of every helper below.
     */
    private static DataOutputStream out;
    /**
     * Points at the record being read, from open until the constructor or loadSave sets it back to
     * null.
     */
    private static DataInputStream in;

    private GameData2() {
        initTables();
        // Slot k lives in a store named with the digit k + 1; only its leading summary array is
        // read, so a missing or unreadable store leaves that slot's default and the loop goes on.
        for (int k = 0; k < 2; k++) {
            try {
                open("dpcq2_" + (k + 1));
                slotInfo[k] = shorts(null);
            } catch (Exception e) {
            }
        }
        in = null;
    }

    public static GameData2 getInstance() {
        if (instance == null) {
            instance = new GameData2();
        }
        return instance;
    }

    // /d/tables.hy, in order (* = 3-D: s16 count, then that many tables): heroStats, skillParams,
    // itemData (skill books), dropTables*, shopStock*, teleports, unitScripts*, areaNames, flameTexts,
    // recipeTexts, recipes (GameData.recipes), questNames, questDescriptions, skillNames,
    // skillDescriptions, messages, new game {recipe states, teleports unlocked, then {quest, state} rows}
    public static void initTables() {
        // Makes the tables load once, although the constructor and loadData both call this.
        if (heroStats != null) {
            return;
        }
        try {
            // Tables are read strictly in file order, so inserting or moving a read shifts every
            // table after it.
            DataInputStream d = new DataInputStream(GameData2.class.getResourceAsStream("/d/tables.hy"));
            heroStats = RandomUtil.readTable(d, null);
            skillParams = RandomUtil.readTable(d, null);
            itemData = RandomUtil.readTable(d, null);
            dropTables = GameTables.readTables(d);
            shopStock = GameTables.readTables(d);
            teleports = RandomUtil.readTable(d, null);
            unitScripts = GameTables.readTables(d);
            areaNames = RandomUtil.readTable(d, null);
            flameTexts = RandomUtil.readTable(d, null);
            recipeTexts = RandomUtil.readTable(d, null);
            // The recipe list is stored in GameData but still takes this position in the stream.
            GameData.recipes = RandomUtil.readTable(d, null);
            questNames = RandomUtil.readTable(d, null);
            questDescriptions = RandomUtil.readTable(d, null);
            skillNames = RandomUtil.readTable(d, null);
            skillDescriptions = RandomUtil.readTable(d, null);
            messages = RandomUtil.readTable(d, null);
            newGame = RandomUtil.readTable(d, null);
            d.close();
        } catch (IOException e) {
        }
        hudSprite = SpriteBank.load("/u/hud");
    }

    public static void releaseResources() {
        mapInfo = null;
        mapTiles = null;
        mapActors = null;
    }

    // /m/<map>.hy: info {widthTiles, heightTiles, startX, startY, startDir, music, area, saveLocked},
    // tiles [height][width], actors {kind, x, y, index, id, type, subtype, team, hp, atk, flags, w, h}
    public static void loadLevel(int map) {
        try {
            DataInputStream d = new DataInputStream(GameData2.class.getResourceAsStream("/m/" + map + ".hy"));
            mapInfo = RandomUtil.readTable(d, null)[0];
            mapTiles = RandomUtil.readTable(d, null);
            mapActors = RandomUtil.readTable(d, null);
            d.close();
        } catch (IOException e) {
        }
    }

    /**
     * Rebuilds the actor list for the loaded map: slot 0 of both actors and monsters is the hero,
     * then each map row follows in file order. It reads mapActors, so loadLevel must have run
     * first.
     */
    public static void loadActors(int map) {
        Player hero = GameData.hero;
        hero.combatant = true;
        hero.team = 1;
        hero.index = 0;
        // One slot per map row plus the hero, so a map with 5 rows gives an array of 6; monsters
        // is reused and must be large enough for every combatant.
        GameWorld.actors = new Actor[mapActors.length + 1];
        GameWorld.actors[0] = hero;
        GameWorld.monsters[0] = hero;
        GameWorld.actorCount = 1;
        GameWorld.monsterCount = 1;
        for (int i = 0; i < mapActors.length; i++) {
            short[] row = mapActors[i];
            Actor a;
            // Kind 11 rows build a UnitTrain from position, index and subtype only; every other
            // kind goes through the Enemy row constructor.
            if (row[0] == 11) {
                a = new UnitTrain();
                a.kind = 11;
                a.index = row[3];
                a.subtype = row[6];
                a.setPosition(row[1], row[2]);
                a.done = true;
            } else {
                a = new Enemy(row);
            }
            GameWorld.actors[GameWorld.actorCount++] = a;
            if (a.combatant) {
                // A combatant's index is overwritten with its slot in monsters: the first
                // combatant row gets index 1 because the hero holds 0.
                GameWorld.monsters[GameWorld.monsterCount] = (Inventory) a;
                a.index = GameWorld.monsterCount++;
            }
        }
    }

    // nothing to apply: Enemy and GameData read chestOpened/mysteryChestOpened, BattleUI its own trigger flags
    public static void initTriggers() {
    }

    public static void initNpcs() {
    }

    public static void initItems() {
    }

    public final void loadData() {
        initTables();
    }

    // a new game: quests, recipes, waypoints, chests
    public final void resetState() {
        // One state byte per recipe, copied from new-game row 0.
        recipeState = new byte[newGame[0].length];
        for (int i = 0; i < recipeState.length; i++) {
            recipeState[i] = (byte) newGame[0][i];
        }
        // Sized by the teleport table, so new-game row 1 must hold at least that many entries; any
        // nonzero entry starts unlocked.
        teleportUnlocked = new boolean[teleports.length];
        for (int i = 0; i < teleportUnlocked.length; i++) {
            teleportUnlocked[i] = newGame[1][i] != 0;
        }
        // Quest ids in the pairs must fall in 0..399; quests not listed start at state 0.
        questState = new byte[400];
        for (int i = 2; i < newGame.length; i++) {
            questState[newGame[i][0]] = (byte) newGame[i][1];
        }
        // 64 chest slots each, read by Enemy and GameTables through the chest's index, and for
        // mystery chests through its id.
        chestOpened = new boolean[64];
        mysteryChestOpened = new boolean[64];
    }

    // skill levels 1 (skillLevels[4] = Đốt Huyết Tán in the bag, [5] the Đế Viêm skill), flames, form
    public final void resetHero() {
        // The byte cast of a bag count means a hero carrying three of that item starts slot 4 at
        // level 3.
        GameData.skillLevels = new byte[]{1, 1, 1, 1, (byte) GameData.getItemCount(3, 8), 1};
        GameData.flamePoints = new int[5];
        // selection must already exist with at least two entries; only its values are reset here.
        GameData.selection[0] = 0;
        GameData.selection[1] = 1;
        GameData.flags = new int[2];
    }

    // the first map from its start point
    public final void setFirstMap() {
        // targetX of -1 makes loadScene fall back to the map's own start point.
        targetMap = 1;
        targetX = -1;
        targetY = -1;
    }

    // the target (targetX < 0: the map's start point) becomes the map to load
    public final void reset() {
        // The target is cleared after it is taken, so a later reset with no new target sets startX
        // to -1 and the map's start point is used.
        currentMap = targetMap;
        startX = targetX;
        startY = targetY;
        targetX = -1;
        targetY = -1;
    }

    public final void initMap() {
        MapManager.getInstance().setTiles(mapTiles);
    }

    public final void loadScene(int map) {
        // After setFirstMap and reset, startX is -1, so both coordinates come from mapInfo[2] and
        // mapInfo[3]; a loaded save keeps its own x and y. Direction, music, area and the save
        // lock always come from the map.
        if (startX < 0) {
            startX = mapInfo[2];
            startY = mapInfo[3];
        }
        startDirection = mapInfo[4];
        levelMusic = mapInfo[5];
        areaIndex = mapInfo[6];
        // Two rows per area, name then description: area 3 uses rows 6 and 7.
        levelName = areaNames[2 * areaIndex];
        levelDesc = areaNames[2 * areaIndex + 1];
        GameWorld.getInstance().saveLocked = mapInfo[7] != 0;
    }

    public final void resetProgress() {
        // Points the next reset at the current map's start point, dropping any saved position.
        targetMap = currentMap;
        targetX = -1;
        targetY = -1;
    }

    public final void loadSave(String name) {
        try {
            open(name);
            // The seventh character of the store name is the slot digit, so 1 gives slot 0 and 2
            // gives slot 1; the summary is read before exchange because save writes it first.
            saveSlot = name.charAt(6) - '1';
            slotInfo[saveSlot] = shorts(null);
            // Assigns each field as it is read, so a failure part-way leaves the fields read so
            // far already replaced.
            exchange();
        } catch (Exception e) {
        }
        in = null;
    }

    // record 1 of the store: slotInfo {1, area, playerLevel}, then what exchange() lists
    public final boolean save(String name) {
        try {
            // The whole record is built in memory first, so the store is opened only after every
            // field has been written.
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            out = new DataOutputStream(bytes);
            // Written through the same shorts helper the constructor and loadSave use to read it
            // back.
            short[] info = shorts(new short[]{1, (short) areaIndex, (short) GameData.playerLevel});
            exchange();
            byte[] data = bytes.toByteArray();
            RecordStore rs = RecordStore.openRecordStore(name, true);
            try {
                // A store's first added record gets id 1, the record open reads; later saves
                // overwrite record 1.
                if (rs.getNumRecords() == 0) {
                    rs.addRecord(data, 0, data.length);
                } else {
                    rs.setRecord(1, data, 0, data.length);
                }
            } finally {
                // Closed in finally so the store is released even when adding or setting the
                // record throws.
                rs.closeRecordStore();
            }
            // The cached summary changes only after the record has been stored.
            slotInfo[name.charAt(6) - '1'] = info;
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            // Clearing out puts every helper back into reading mode, after a failure too.
            out = null;
        }
    }

    private static void open(String name) throws Exception {
        RecordStore rs = RecordStore.openRecordStore(name, false);
        in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
        rs.closeRecordStore();
    }

    // one list for save and loadSave: with out set each value is written, else it is read
    private static void exchange() throws IOException {
        // This order is the save format: reading and writing both walk the same list, so a field
        // added or moved here changes how existing records decode.
        GameData.playerLevel = number(GameData.playerLevel);
        GameData.expProgress = number(GameData.expProgress);
        GameData.alchemyExp = number(GameData.alchemyExp);
        GameData.coins = number(GameData.coins);
        GameData.gold = number(GameData.gold);
        GameData.energy = number(GameData.energy);
        GameData.hero.hp = number(GameData.hero.hp);
        GameData.unlockedFlames = number(GameData.unlockedFlames);
        GameData.inventory[0] = shorts(GameData.inventory[0]);
        GameData.bag[1] = rows(GameData.bag[1]);
        GameData.quickBar = rows(GameData.quickBar);
        GameData.companions = rows(GameData.companions);
        GameData.skillLevels = bytes(GameData.skillLevels);
        // numbers fills arrays already in place, so flamePoints, selection and flags must exist
        // with their saved lengths before a load; the other helpers allocate from the stored
        // count.
        numbers(GameData.flamePoints);
        numbers(GameData.selection);
        numbers(GameData.flags);
        // Map and hero position go into locals and become the next target only when reading; while
        // writing they just record the current values.
        int map = number(currentMap);
        int x = number(GameData.hero.x);
        int y = number(GameData.hero.y);
        questState = bytes(questState);
        recipeState = bytes(recipeState);
        teleportUnlocked = flags(teleportUnlocked);
        chestOpened = flags(chestOpened);
        mysteryChestOpened = flags(mysteryChestOpened);
        clearedFlags = flags(clearedFlags);
        if (in != null) {
            targetMap = map;
            targetX = x;
            targetY = y;
        }
    }

    /**
     * A four-byte int; when reading, the argument is ignored.
     */
    private static int number(int v) throws IOException {
        if (out == null) {
            return in.readInt();
        }
        out.writeInt(v);
        return v;
    }

    private static void numbers(int[] a) throws IOException {
        for (int i = 0; i < a.length; i++) {
            a[i] = number(a[i]);
        }
    }

    private static short[] shorts(short[] a) throws IOException {
        // Reading allocates an array of the stored length; writing prefixes the array's length as
        // a short, so an array longer than 32767 entries would read back as a negative length.
        a = out == null ? new short[in.readShort()] : a;
        if (out != null) {
            out.writeShort(a.length);
        }
        for (int i = 0; i < a.length; i++) {
            if (out == null) {
                a[i] = in.readShort();
            } else {
                out.writeShort(a[i]);
            }
        }
        return a;
    }

    private static short[][] rows(short[][] a) throws IOException {
        // Each row goes through shorts with its own length, so rows may differ in size.
        a = out == null ? new short[in.readShort()][] : a;
        if (out != null) {
            out.writeShort(a.length);
        }
        for (int i = 0; i < a.length; i++) {
            a[i] = shorts(a[i]);
        }
        return a;
    }

    private static byte[] bytes(byte[] a) throws IOException {
        // One length short, then the raw bytes, read back in a single readFully.
        a = out == null ? new byte[in.readShort()] : a;
        if (out == null) {
            in.readFully(a);
        } else {
            out.writeShort(a.length);
            out.write(a);
        }
        return a;
    }

    private static boolean[] flags(boolean[] a) throws IOException {
        // Each flag takes one byte.
        a = out == null ? new boolean[in.readShort()] : a;
        if (out != null) {
            out.writeShort(a.length);
        }
        for (int i = 0; i < a.length; i++) {
            if (out == null) {
                a[i] = in.readBoolean();
            } else {
                out.writeBoolean(a[i]);
            }
        }
        return a;
    }
}
