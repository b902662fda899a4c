// Short effects drawn among the actors by depth: 3 level-up, 4 heal, 6 chest opening.
// Each is an Enemy of kind 0 (type = effect, hp = frames left) at the target's feet.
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
        if (this.count == this.entries.length) {
            return;
        }
        this.entries[this.count] = new Enemy(new short[]{0, (short) target.x, (short) target.y, 0, 0, (short) effect, 0, 0, 24, 0, 0, 32, 32});
        this.order[this.count] = (short) this.count;
        this.count++;
    }

    public final void init() {
        this.count = 0;
    }

    public final void update() {
        int n = 0;
        for (int i = 0; i < this.count; i++) {
            if (--((Enemy) this.entries[i]).hp > 0) {
                this.entries[n++] = this.entries[i];
            }
        }
        for (int i = n; i < this.count; i++) {
            this.entries[i] = null;
        }
        this.count = n;
    }

    // draw order by y + depth
    public final void sort() {
        for (int i = 0; i < this.count; i++) {
            short k = (short) i;
            int j = i - 1;
            for (; j >= 0 && this.entries[this.order[j]].y + this.entries[this.order[j]].depth > this.entries[k].y + this.entries[k].depth; j--) {
                this.order[j + 1] = this.order[j];
            }
            this.order[j + 1] = k;
        }
    }
}
