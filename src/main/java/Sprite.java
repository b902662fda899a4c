public final class Sprite {
    public static Sprite load(String name) {
        return new Sprite();
    }
}
