// A hero animation, ticked by Creature.animate while it plays. Id 51+form: the attack combo (15 frames,
// hits on frames 3, 8, 13 in front of the hero; held 5 at the end chains it again); id 100: the skill fx
// (20 frames, a flash and one hit on frame 8 on every hostile unit within 80 px, attack + the skill buff
// stats[0][5], which it then spends); any other id: a scripted pose of 25 frames.
public final class Animator {
    private static final byte[][] HITS = {{3, 8, 13}, {8}, {}};
    private static final byte[] LENGTHS = {15, 20, 25};
    // [0] frame, [1] sequence, [4] the repeat countdown GameData runs while busy (-1 off)
    public int[] timers = {0, 0, 0, 0, -1};
    private final Creature owner;
    private final int kind;
    private boolean running;

    public Animator(Creature owner, int id) {
        this.owner = owner;
        // Index into HITS and LENGTHS: 0 the combo for ids 51 to 56, 1 the skill fx for id 100, 2
        // any other pose.
        this.kind = id == 100 ? 1 : id >= 51 && id <= 56 ? 0 : 2;
    }

    public final void play(byte sequence) {
        this.timers[0] = 0;
        this.timers[1] = sequence;
        this.running = true;
        this.owner.animator = this;
        // Gives action 2, 3 or 4, the combo, skill fx and pose codes that Creature uses.
        this.owner.action = 2 + this.kind;
    }

    public final void stop() {
        this.running = false;
        // Clears the owner only if it still points here, so a newer animator started on the same
        // owner keeps its state.
        if (this.owner.animator == this) {
            this.owner.animator = null;
            this.owner.action = 0;
        }
    }

    public final boolean isRunning() {
        return this.running;
    }

    final void tick() {
        // Hits are matched against the frame before the increment, so the frame 3 hit lands on the
        // fourth tick.
        int f = this.timers[0]++;
        for (int i = 0; i < HITS[this.kind].length; i++) {
            if (HITS[this.kind][i] == f) {
                this.hit();
            }
        }
        if (this.timers[0] >= LENGTHS[this.kind]) {
            if (this.kind == 0 && Input.isHeld(16)) {
                ((Player) this.owner).repeatCombo();
            } else {
                if (this.kind == 1) {
                    // The skill buff is used once, by the frame 8 hit, and reset only when the
                    // skill ends.
                    this.owner.stats[0][5] = 0;
                }
                this.stop();
            }
        }
    }

    private void hit() {
        Player hero = (Player) this.owner;
        if (this.kind == 0) {
            hero.hitFront(Inventory.reachOf(hero.direction), hero.getStat(4), false);
        } else {
            hero.startFlash();
            hero.hitFront(80, hero.getStat(4) + hero.stats[0][5], true);
        }
    }
}
