/*
 * Fills the level banner on entry: the level's name string from levelNameIds, then a get-ready or
 * a complete heading for engine states 1 and 7.
 */
package unnamed;

public final class LevelScreen extends MenuScreen2 implements Tuning {

    public LevelScreen(AppController ctx) {
        super(ctx);
    }

    public final void onEnter() {
        GameEngine engine = context.game.getEngine();
        short level = GameConstants.levelNameIds[engine.level];
        Widget lbl = (Widget)itemsByName.get("LEVEL x");
        Text.getString(level, lbl.text);
        lbl.layout();
        if (engine.state == 1) {
            ((Widget)itemsByName.get("GET READY!")).text = Text.getString(66, null);
        } else if (engine.state == 7) {
            ((Widget)itemsByName.get("COMPLETE!")).text = Text.getString(51, null);
        }
    }
}
