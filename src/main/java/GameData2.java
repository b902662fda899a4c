public final class GameData2 {
    private static GameData2 instance;
    public static int currentMap;
    public static int targetMap;
    public static int targetX;
    public static int targetY;
    public static int startX;
    public static int startY;
    public static int startDirection;
    public static int levelScript;
    public static short[] levelName;
    public static short[] levelDesc;
    public static int saveSlot;
    public static short[][] slotInfo = new short[2][3];
    public static boolean[] clearedFlags;
    public static boolean[] enemyDefeated = new boolean[64];
    public static boolean[] openedChests = new boolean[64];
    public static boolean[] teleportUnlocked = new boolean[8];
    public static byte[] questState = new byte[400];
    public static byte[] recipeState = new byte[48];
    public static int[][] heroStats = new int[6][10];
    public static short[][] skillParams = new short[6][8];
    public static short[][] itemData = new short[5][7];
    public static short[][][] dropTables = new short[1][0][];
    public static short[][][] shopStock = new short[1][0][];
    public static short[][] teleports = new short[0][];
    public static short[][][] unitScripts = new short[0][][];
    public static short[][] areaNames = new short[0][];
    public static short[][] flameTexts = new short[0][];
    public static short[][] recipeTexts = new short[0][];
    public static short[][] questNames = new short[0][];
    public static short[][] questDescriptions = new short[0][];
    public static short[][] skillNames = new short[0][];
    public static short[][] skillDescriptions = new short[0][];
    public static short[][] messages = new short[0][];
    public static SpriteBank hudSprite;

    public static GameData2 getInstance() {
        if (instance == null) {
            instance = new GameData2();
        }
        return instance;
    }

    public static void initTables() {
    }

    public static void releaseResources() {
    }

    public static void loadLevel(int map) {
    }

    public static void loadActors(int map) {
        GameWorld.actors = new Actor[1];
        GameWorld.actors[0] = GameData.hero;
        GameWorld.actorCount = 1;
    }

    public static void initTriggers() {
    }

    public static void initNpcs() {
    }

    public static void initItems() {
    }

    public final void loadData() {
    }

    public final void resetState() {
    }

    public final void refresh() {
    }

    public final void update() {
    }

    public final void reset() {
        currentMap = targetMap;
        startX = targetX;
        startY = targetY;
    }

    public final void initMap() {
    }

    public final void loadScene(int map) {
    }

    public final void resetProgress() {
    }

    public final void enterScene(String name) {
    }

    public final boolean save(String name) {
        return false;
    }
}
