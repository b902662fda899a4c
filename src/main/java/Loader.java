public final class Loader {
    public static int volume = 5;
    public static javax.microedition.media.Player player;

    public static void setVolume(javax.microedition.media.Player player) {
    }

    public static void clear() {
    }

    public static void start(int music) {
    }
}
