import java.io.DataInputStream;
import java.io.IOException;

// The item database, /d/items.hy: itemTable[type][id][] then itemTexts[type][2id name, 2id+1 description],
// each a 3-D table (s16 count, then that many RandomUtil tables). Types: 1 weapon, 2 material, 3 pill,
// 4 Viêm Tinh Thạch, 7 coins, 8 skill book. Row: {icon, 0, price, rarity, not auto-usable, n,
// (effect, value) x n, flame points, alchemy exp}.
public final class GameTables {
    /**
     * Indexed by rarity (column 3), so rarity must be 0 to 4.
     */
    private static final int[] COLORS = {0xffffff, 0x66ff66, 0x66aaff, 0xdd77ff, 0xffcc33};
    public static short[][][] itemTable;
    public static short[][][] itemTexts;

    public static void init() {
        if (itemTable != null) {
            return;
        }
        try {
            DataInputStream in = new DataInputStream(GameTables.class.getResourceAsStream("/d/items.hy"));
            itemTable = readTables(in);
            itemTexts = readTables(in);
            in.close();
        } catch (IOException e) {
        }
    }

    /**
     * An s16 count, then that many RandomUtil tables.
     */
    public static short[][][] readTables(DataInputStream in) throws IOException {
        short[][][] t = new short[in.readShort()][][];
        for (int i = 0; i < t.length; i++) {
            t[i] = RandomUtil.readTable(in, null);
        }
        return t;
    }

    public static short[] loadRow(int type, int id, int count) {
        // The fourth value is the enhancement level, and new items start at 0.
        return new short[]{(short) type, (short) id, (short) count, 0};
    }

    // the equipped weapon's value in a column, +10% per enhancement level
    public static int getModifier(int column) {
        short[] w = GameData.inventory[0];
        // Type 0 marks an empty weapon slot.
        if (w[0] == 0) {
            return 0;
        }
        int v = itemTable[w[0]][w[1]][column];
        // Integer maths: value 40 at level 3 gives 40 + 120 / 10 = 52.
        return v + v * w[3] / 10;
    }

    public static int itemColor(int type, int id) {
        return COLORS[itemTable[type][id][3]];
    }

    // the chest's drops into the bag, with their banners; the chest stays opened (a mystery chest too)
    public static void activate(int type, Enemy chest) {
        // chest.index is the chest's flag slot. Drops are added and announced in table order.
        GameData2.chestOpened[chest.index] = true;
        for (int i = 0; i < GameData2.dropTables[type].length; i++) {
            short[] d = GameData2.dropTables[type][i];
            GameData.getInstance().addItem(loadRow(d[0], d[1], d[2]));
            GameData.announceItem(d[0], d[1], d[2]);
        }
    }
}
