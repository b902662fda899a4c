public final class GameTables {
    public static short[][][] itemTable = new short[9][0][];
    public static short[][][] itemTexts = new short[9][0][];

    public static void init() {
    }

    public static short[] loadRow(int type, int id, int count) {
        return new short[]{(short) type, (short) id, (short) count, 0};
    }

    public static int getModifier(int column) {
        return 0;
    }

    public static int itemColor(int type, int id) {
        return 0xffffff;
    }

    public static void activate(int type, Enemy chest) {
    }
}
