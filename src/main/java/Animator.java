public final class Animator {
    public int[] timers = {0, 0, 0, 0, -1};

    public Animator(Creature owner, int id) {
    }

    public final void play(byte sequence) {
    }

    public final void stop() {
    }

    public final boolean isRunning() {
        return false;
    }
}
