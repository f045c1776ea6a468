/*
 * Intro splash screen that switches to the "soundprompt" screen once it has been in phase 1 for
 * more than 12 seconds and the game reports ready. onEnter sets the subtitle, "three", team and
 * logo widgets from the language setting. beforeLoad queues the intro background plus three
 * transformed copies.
 */
package unnamed;

public final class IntroScreen extends MenuScreen2 implements Tuning {
	private int elapsed;
	private int timeout;

	public IntroScreen(AppController interpolator) {
		super(interpolator);
		// -1 means the clock has not started: the first update only sets it to 0, so that call's
		// delta is not counted.
		elapsed = -1;
		timeout = 12000;
	}

	public final void update(int delta) {
		super.update(delta);
		if (elapsed < 0) {
			elapsed = 0;
		} else {
			elapsed += delta;
		}
		// Waits for phase 1, for isReady() to return 1 and for no screen to be queued already;
		// until all hold, the check repeats on each update.
		if (phase == 1 && elapsed > timeout) {
			if (context.game.isReady() == 1 && context.nextScreen == null) {
				context.pendingScreenName = null;
				context.showScreen("soundprompt");
			}
		}
	}

	public final boolean handleEvent(InputEvent event) {
		// Every input event is reported as unhandled.
		return false;
	}

	public final void onEnter() {
		if (itemsByName.containsKey("t3subtitle")) {
			Widget subtitle = (Widget) itemsByName.get("t3subtitle");
			Object unused = null;
			// Language index plus one selects the subtitle state, e.g. language 2 gives pressState
			// 3.
			subtitle.pressState = (short) (context.game.settings.language + 1);
		}

		if (itemsByName.containsKey("three")) {
			Widget three = (Widget) itemsByName.get("three");
			int stage = context.game.settings.language;
			// Shown only for language values outside 0 to 3.
			three.visible = stage != 0 && stage != 1 && stage != 2 && stage != 3;
		}

		if (itemsByName.containsKey("teeem")) {
			Widget teeem;
			(teeem = (Widget) itemsByName.get("teeem")).pressState = 1;
			teeem.visible = context.game.teamVisible;
		}

		if (itemsByName.containsKey("logo_splash")
				|| itemsByName.containsKey("logo_splash_viet")
				|| itemsByName.containsKey("logo_splash_thai")
				|| itemsByName.containsKey("logo_splash_hindi")) {
			Widget logo = (Widget) itemsByName.get("logo_splash");
			Widget logoViet = (Widget) itemsByName.get("logo_splash_viet");
			Widget logoThai = (Widget) itemsByName.get("logo_splash_thai");
			Widget logoHindi = (Widget) itemsByName.get("logo_splash_hindi");
			int stage;
			// Exactly one of the four logos is shown for languages 0 to 3; any other value leaves
			// their visibility as it was.
			if ((stage = context.game.settings.language) == 0) {
				logo.visible = true;
				logoViet.visible = false;
				logoThai.visible = false;
				logoHindi.visible = false;
			}

			if (stage == 1) {
				logo.visible = false;
				logoViet.visible = true;
				logoThai.visible = false;
				logoHindi.visible = false;
			}

			if (stage == 2) {
				logo.visible = false;
				logoViet.visible = false;
				logoThai.visible = true;
				logoHindi.visible = false;
			}

			if (stage == 3) {
				logo.visible = false;
				logoViet.visible = false;
				logoThai.visible = false;
				logoHindi.visible = true;
			}
		}
	}

	public final void beforeLoad() {
		int imageId;
		// A negative id means the image is not packaged, and nothing is queued.
		if ((imageId = MathUtil.getResourceId("bg_intro.png")) >= 0) {
			ImageBuffer image = ResourceReader.readImage(imageId);
			pending.put("bg_intro", new ResourceHolder(image));
			pending.put("bg_intro_tr", new ResourceHolder(GameRoot
					.mirrorImage(image)));
			pending.put("bg_intro_bl", new ResourceHolder(GameRoot
					.flipImageVertically(image)));
			// The bottom-right copy applies both transforms: the vertical flip first, then
			// mirrorImage.
			ImageBuffer flipped = GameRoot.flipImageVertically(image);
			pending.put("bg_intro_br", new ResourceHolder(GameRoot
					.mirrorImage(flipped)));
		}
	}
}
