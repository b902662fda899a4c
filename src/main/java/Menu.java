// The companion (GameData.companions[0][0]): a team-1 Enemy beside the hero that follows it and fights.
public final class Menu {
    public Menu() {
    }

    public final void open(int id) {
        // The row uses the map actor format: 24 px left of the hero, team 1, 500 hp, 20 attack, a
        // 14x24 box.
        GameWorld.getInstance().addActor(new Enemy(new short[]{3, (short) (GameData.hero.x - 24), (short) GameData.hero.y, 0,
                (short) id, 0, (short) id, 1, 500, 20, 1, 14, 24}));
    }
}
