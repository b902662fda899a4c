public final class Dispatcher {
    private static Dispatcher instance;
    public int count;
    public Actor[] entries = new Actor[8];
    public short[] order = new short[8];

    public static Dispatcher getInstance() {
        if (instance == null) {
            instance = new Dispatcher();
        }
        return instance;
    }

    public final void dispatch(Actor target, int effect) {
    }

    public final void init() {
        this.count = 0;
    }

    public final void update() {
    }

    public final void sort() {
    }
}
