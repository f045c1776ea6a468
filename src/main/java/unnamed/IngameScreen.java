/*
 * In-game HUD driven by the engine: onEnter runs once, reads each bar's full size from its mask
 * widget and registers the screen as engine.ingameScreen, so the engine can call the play*Effect,
 * tutorial and warning methods. Each update reads the player's deepcover meter, health and energon
 * and the active boss's health, and turns them into mask sizes and digit frames. Bars grow one
 * pixel per update and drop either at once or after a delay. The static tutorialActive flag is
 * shared with other code and is set and cleared only by showTutorial and hideTutorial.
 */
package unnamed;

public final class IngameScreen extends MenuScreen2 implements Tuning {
	private GameEngine engine;

	private int lifeMax, deepcoverMax, bossMax;
	private int lastLife;
	private int lifeCounter;

	private Widget engBar, engSquare, lifeFill, lifeSpark, deepFill;
	private Animation engEffect, lifeEffect, deepEffect;

	private boolean initialized = false;
	public static boolean tutorialActive = false;

	public IngameScreen(final AppController posted) {
		super(posted);
		engine = posted.game.getEngine();
	}

	public final void onEnter() {
		if (initialized)
			return;

		// With a dialog shown, every top-level item except the tutorial box and the boss bar has
		// transIn set to 0, down through all its children.
		if (GameEngine.dialogShown) {
			Widget w;
			for (int i = 0; i < items.length; i++) {
				w = items[i];
				if (!(w.name.equals("tutorial_box")) && !(w.name.equals("boss_bar")))
					hideRecursive(w);
			}
		}

		// Worked order: lifeCounter starts at 250, life-fill is hidden below, and addLife(1000)
		// takes the counter to 1250, which is at least 250, so the fill turns visible and the mask
		// width is set to the lastLife that updateLifeBar just computed.
		lifeCounter = 250;
		lifeMax = ((Widget) itemsByName.get("life-bar-mask")).width;
		deepcoverMax = ((Widget) itemsByName.get("deepcover-mask")).height;
		bossMax = ((Widget) itemsByName.get("boss_fill_mask")).width;
		engine.ingameScreen = this;
		engBar = (Widget) itemsByName.get("eng-bar");
		engSquare = (Widget) itemsByName.get("eng-square");
		lifeFill = (Widget) itemsByName.get("life-fill");
		lifeSpark = (Widget) itemsByName.get("life-spark");
		deepFill = (Widget) itemsByName.get("deep-fill");

		handleSoftKeys(6, 7);

		if (itemsByName.containsKey("warning_arrow_left"))
			((Widget) itemsByName.get("warning_arrow_left")).transform = 2;

		// All three effects share this one PaperDoll and the same frame ranges; they differ only
		// by the range index passed to play in playLifeEffect, playDeepEffect and playEngEffect.
		PaperDoll door2 = new PaperDoll(135);
		door2.addPart("health_lightning", new Frame(136, 137));
		engEffect = new Animation();
		engEffect.setFrames(GameConstants.hudReactionRanges, door2);
		lifeEffect = new Animation();
		lifeEffect.setFrames(GameConstants.hudReactionRanges, door2);
		deepEffect = new Animation();
		deepEffect.setFrames(GameConstants.hudReactionRanges, door2);

		backCommand = "pause";
		updateDeepcover();
		updateLifeBar();
		((Widget) itemsByName.get("life-fill")).visible = false;
		addLife(1000);
		initialized = true;
		super.onEnter();
	}

	/** Before the layout is read: the HUD images of the current skin go into the pending assets. */
	public final void beforeLoad() {
		loadAssets();
	}

	public final void unloadResources() {
		MathUtil.resetInput();
	}

	public final boolean handleCommand(final Widget visual, final String command) {

		// Both tutorial commands close the tutorial the same way, and every command, handled or
		// not, is still passed on to super.
		if (command.equals("advance_tutorial"))
			context.game.getEngine().closeTutorial();
		else if (command.equals("dismiss_tutorial"))
			context.game.getEngine().closeTutorial();
		else if (command.equals("pause")) {
			MathUtil.resetInput();
			context.game.getEngine().pauseGame();
		}
		return super.handleCommand(visual, command);
	}

	public final void update(final int delta) {
		int barPixels;
		GameRoot parent = (GameRoot) context;
		GameEngine plrPos = parent.game.getEngine();

		// The meter is full at 40000; for example, deepcoverMax 60 with meter 20000 gives 30
		// pixels.
		barPixels = deepcoverMax * plrPos.getPlayer().meter / 40000;
		final Widget deepBar = (Widget) itemsByName.get("deep-fill");

		// Only a full meter starts the deep-fill loop, and the left softkey's pressState follows
		// every second frame of deep-fill.
		if (barPixels == deepcoverMax) {
			if (!deepFill.looping && deepFill.frame == 0)
				showHud(deepFill);
			Widget softkey = (Widget) ((Widget) itemsByName.get("lsk")).properties
					.get("softkeys");
			softkey.pressState = (short) (deepFill.frame / 2);
		}

		final int engAmt = super.context.game.highScores.energon;
		Widget engOnes = (Widget) itemsByName.get("eng_ones");
		Widget engTens = (Widget) itemsByName.get("eng_tens");
		Widget engHundos = (Widget) itemsByName.get("eng_hundreds");

		// Only three digits are shown; a zero digit with a higher place still in the amount gets
		// frame 10 instead of 0. For example, 105 gives frames 5, 10, 1, and 1000 gives 10, 10,
		// 10.
		engOnes.frame = (short) (engAmt % 10);
		engTens.frame = (short) ((engAmt / 10) % 10);
		engHundos.frame = (short) ((engAmt / 100) % 10);
		if (engOnes.frame == 0 && engAmt >= 10)
			engOnes.frame = 10;
		if (engTens.frame == 0 && engAmt >= 100)
			engTens.frame = 10;
		if (engHundos.frame == 0 && engAmt >= 1000)
			engHundos.frame = 10;

		updateLifeBar();
		updateDeepcover();

		GameEngine engine = super.context.game.getEngine();
		if (!engine.isBossLevel()) {
			GameLevel level = (GameLevel) engine;
			if (phase == 1) {
				Widget bar = (Widget) itemsByName.get("boss_bar");
				if (!bar.visible && (level.activeBoss != null))
					bar.show();
				else if (bar.visible && !(level.activeBoss != null))
					bar.hide();

				if ((level.activeBoss != null)) {
					final Widget oldmask = (Widget) itemsByName.get("boss_fill_mask");
					final Widget nmask = (Widget) itemsByName.get("boss_fill_drain_mask");
					final Widget bossFill = (Widget) oldmask.children.elementAt(0);

					// For example, bossMax 50 with 1 of 100 health gives 0, which the next check
					// raises to 2 so a boss still alive keeps a visible sliver.
					barPixels = bossMax * level.activeBoss.health
							/ level.activeBoss.maxHealth;
					if (level.activeBoss.health > 0 && barPixels == 0)
						barPixels = level.activeBoss.displayedHealth = 2;

					nmask.visible = (barPixels > 0);
					bossFill.visible = (barPixels > 0);
					oldmask.width = (short) barPixels;

					// drain behind the boss bar
					if (level.activeBoss.displayedHealth > barPixels)
						--level.activeBoss.displayedHealth;
					else
						level.activeBoss.displayedHealth = barPixels;

					nmask.width = (short) level.activeBoss.displayedHealth;

					bossFill.curX = (short) barPixels;
				}
			}
		}
		// addLife must run after updateLifeBar, which may have just reset lifeCounter and hidden
		// the fill.
		addLife(delta);

		// Each of these widgets that has stopped on its last frame starts looping again from frame
		// 1.
		playFullAnim(engBar);
		playFullAnim(engSquare);
		playFullAnim(lifeFill);
		playFullAnim(lifeSpark);
		playFullAnim(deepFill);

		lifeEffect.update(delta, 0);
		deepEffect.update(delta, 0);
		engEffect.update(delta, 0);
		super.update(delta);
	}

	private void updateLifeBar() {
		int barPixels;
		GameRoot parent = (GameRoot) super.context;
		GameEngine plrPos = parent.game.getEngine();

		final Widget oldmask = (Widget) itemsByName.get("life-bar-mask");
		final Widget bossFill = (Widget) itemsByName.get("life-bar");
		// Moves the bar frame left by the share of health not yet upgraded: with lifeMax 80, max
		// health 50 and full health 100, curX is posX - 80 + 40 + 1, or posX - 39.
		bossFill.curX = (short) (bossFill.posX - lifeMax + (lifeMax
				* plrPos.getMaxHealth() / plrPos.getFullyUpgradedHealth()) + 1);

		barPixels = lifeMax * plrPos.getPlayer().health / plrPos.getFullyUpgradedHealth();

		// Uses the value from the previous call, so the mask hides one update after health reaches
		// zero.
		oldmask.visible = (lastLife > 0);
		// The mask grows one pixel per call. A drop below the last value does not shrink the mask
		// here; it hides the fill and restarts the delay, and addLife snaps the width down once
		// 250 more has built up.
		if (barPixels > oldmask.width)
			++oldmask.width;
		else if (barPixels < lastLife) {
			lifeCounter = 0;
			((Widget) itemsByName.get("life-fill")).visible = false;
		}
		lastLife = barPixels;
		oldmask.layout();
	}

	public final void refreshLife() {
		GameRoot parent = (GameRoot) super.context;
		GameEngine plrPos = parent.game.getEngine();

		final Widget oldmask = (Widget) itemsByName.get("life-bar-mask");
		// Sets the life width at once, skipping the gradual growth and the delayed drop in
		// updateLifeBar.
		oldmask.width = (short) (lifeMax * plrPos.getPlayer().health / plrPos
				.getFullyUpgradedHealth());
	}

	private void updateDeepcover() {
		GameRoot parent = (GameRoot) super.context;
		GameEngine plrPos = parent.game.getEngine();
		final Widget newmask = (Widget) itemsByName.get("deepcover-mask");
		int barPixels = deepcoverMax * plrPos.getPlayer().meter / 40000;
		newmask.visible = (barPixels > 0);
		// The height never goes below 4 and grows one pixel per call, but it drops straight to a
		// lower value; the first child is then placed at the new height.
		if (barPixels < 4)
			barPixels = 4;
		if (barPixels > newmask.height)
			++newmask.height;
		else
			newmask.height = (short) barPixels;

		((Widget) newmask.children.elementAt(0)).curY = newmask.height;
	}

	public final boolean handleEvent(final InputEvent ev) {
		return super.handleEvent(ev);
	}

	private static void showHud(Widget w) {
		if (w != null) {
			// Sets the frame period to 100 and starts a loop from frame 0 only if one is not
			// already running, so repeated calls don't restart it.
			w.period = 100;
			if (!w.looping)
				w.startLoop(0, 1);
		}
	}

	private static void playFullAnim(Widget w) {
		if (w != null && !w.looping && w.frame == w.frameCount - 1)
			w.startLoop(1, 1);
	}

	public final void paint(GraphicsContext gc, int x, int y, int w) {
		// Nothing is drawn, not even the widgets, while a pause is pending.
		if (context.game.getEngine().pendingPause != 0)
			return;

		super.paint(gc, x, y, w);
		// The effects are drawn after super.paint so they sit over the HUD widgets.
		if (lifeEffect.playing)
			lifeEffect.draw(gc, 0, 0, 20);
		if (deepEffect.playing)
			deepEffect.draw(gc, 0, 0, 20);
		if (engEffect.playing)
			engEffect.draw(gc, 0, 0, 20);
	}

	public final void playLifeEffect() {
		lifeEffect.play(0, 1, -1);
		showHud(lifeFill);
		showHud(lifeSpark);
	}

	public final void playDeepEffect() {
		deepEffect.play(1, 1, -1);
		showHud(deepFill);
	}

	public final void playEngEffect() {
		engEffect.play(2, 1, -1);
		showHud(engBar);
		showHud(engSquare);
	}

	public final void showTutorial(int tutorialID) {
		tutorialActive = true;
		MathUtil.resetInput();
		final int[] TUT_TEXT_BOSS = { 218, 221, 224, 228, 227 };
		final int[] TUT_TEXT = { 124, 127, 129, 132, 135, 136 };

		// tutorialID indexes the chosen table, so it must be within 0..4 on boss levels and 0..5
		// otherwise, or the lookup throws.
		int[] which = engine.isBossLevel() ? TUT_TEXT_BOSS : TUT_TEXT;

		Widget box = (Widget) itemsByName.get("tutorial_box");
		Widget text = (Widget) itemsByName.get("tutorial_text");

		text.text = Text.getString(which[tutorialID], null);
		text.layout();

		// The box is pushed as an item and the back command now dismisses the tutorial;
		// hideTutorial pops it and restores the pause softkeys and back command.
		pushItem(box);
		handleSoftKeys(4, 11);
		backCommand = "dismiss_tutorial";
	}

	public final void hideTutorial() {
		tutorialActive = false;
		popItem((Widget) itemsByName.get("tutorial_box"));
		handleSoftKeys(6, 7);
		backCommand = "pause";
	}

	public final void onBack() {
		context.popScreen();
	}

	final void setPendingScreen(String screen, String condition, String action) {
		// Only action is kept, as the new back command; screen and condition are ignored.
		backCommand = action;
	}

	public final void setWarningSign(int which) {
		if (itemsByName.containsKey("warning_sign")) {
			Widget lFar = (Widget) itemsByName.get("warning_arrow_left");
			Widget rFar = (Widget) itemsByName.get("warning_arrow_right");
			Widget fwd = (Widget) itemsByName.get("warning_exclaim");
			Widget back = (Widget) itemsByName.get("warning_backer");

			// 1 shows the exclamation mark, 2 the right arrow and 3 the left arrow; any non-zero
			// value shows the backer and 0 hides all four. Nothing happens unless a warning_sign
			// widget exists.
			lFar.visible = which == 3;
			rFar.visible = which == 2;
			fwd.visible = which == 1;
			back.visible = (which != 0);
		}
	}

	private void hideRecursive(Widget d) {
		d.transIn = 0;
		for (int i = 0; i < d.children.size(); i++) {
			hideRecursive((Widget) d.children.elementAt(i));
		}
	}

	private void addLife(int ms) {
		// The fill stays hidden until at least 250 has built up since updateLifeBar last reset the
		// counter, and only then does the mask take the current life width.
		lifeCounter += ms;
		Widget lifeMask = (Widget) itemsByName.get("life-fill");
		if (!lifeMask.visible)
			if (lifeCounter >= 250) {
				lifeMask.visible = true;
				((Widget) itemsByName.get("life-bar-mask")).width = (short) lastLife;
			}

		lifeMask.visible = (lifeCounter >= 250);

	}
}
