public final class Menu {
    public Menu() {
    }

    public final void open(int id) {
    }
}
