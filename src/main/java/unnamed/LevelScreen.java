package unnamed;

public final class LevelScreen extends MenuScreen2 implements Tuning {

    public LevelScreen(AppController ctx) {
        super(ctx);
    }

    public final void refreshLabels() {
        GameEngine engine = context.root.getGameEngine();
        short level = GameConstants.scoreSlots[engine.level];
        Widget lbl = (Widget)itemsByName.get("LEVEL x");
        Text.lookup(level, lbl.text);
        lbl.layout();
        if (engine.state == 1) {
            ((Widget)itemsByName.get("GET READY!")).text = Text.lookup(66, null);
        } else if (engine.state == 7) {
            ((Widget)itemsByName.get("COMPLETE!")).text = Text.lookup(51, null);
        }
    }
}
