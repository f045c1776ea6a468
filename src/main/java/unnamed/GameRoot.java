/*
 * Top-level controller: it builds each named screen on request, paints a tiled background under
 * the current screen when that screen asks for one, and empties the screen stack when going back
 * to the main menu. Static helpers redraw an image into a new buffer through
 * GraphicsContext.drawRegion and map raw key codes to game flags. The constructor loads the tile
 * image and picks a random offset once, and paint reads scrollX and scrollY on every frame to
 * place the tiles.
 */
package unnamed;

public final class GameRoot extends AppController implements Tuning {
	
	public static ImageBuffer mirrorImage(ImageBuffer imageBuffer){
		// The whole source is drawn into a new buffer of the same size in one drawRegion pass, so
		// the caller gets a new buffer instead of the source.
		ImageBuffer result = Text.createImage(imageBuffer.image.getWidth(), imageBuffer.image.getHeight());
		GraphicsContext mirrored = result.createPainter();
		mirrored.drawRegion(imageBuffer, 0, 0, imageBuffer.image.getWidth(), imageBuffer.image.getHeight(), 
				2, 0, 0, 20);
		return result;
	}
	
	public static ImageBuffer flipImageVertically(ImageBuffer imageBuffer){
		//width and height of the new destination are reversed, of course
		ImageBuffer rotated = Text.createImage(imageBuffer.image.getHeight(), imageBuffer.image.getWidth());
		GraphicsContext rotatedGC = rotated.createPainter();
		rotatedGC.drawRegion(imageBuffer, 0, 0, imageBuffer.image.getWidth(), imageBuffer.image.getHeight(), 
				5, 0, 0, 20);

		// The second pass draws the swapped-size buffer into one of the source's size, so the
		// result has the input's dimensions again.
		ImageBuffer result = Text.createImage(imageBuffer.image.getWidth(), imageBuffer.image.getHeight());
		GraphicsContext mirrored = result.createPainter();
		mirrored.drawRegion(rotated, 0, 0, rotated.image.getWidth(), rotated.image.getHeight(), 
				4, 0, 0, 20);
		return result;
	}
	
	
	
	public boolean rewindStory = false;

	long elapsedTime;
	ImageBuffer tileImage;
	int randomOffset, scrollX, scrollY;

	public GameRoot(MathUtil posted, int w, int h) {
		super(posted, w, h);
		new Bootstrap();
		elapsedTime = 0L;
		tileImage = ResourceReader.readImage(412);
		randomOffset = MathUtil.randomRange(1, 40);
	}

	public final void paint(GraphicsContext gc) {
		ImageBuffer planeImage2 = null;
		// The caller's clip is saved here and restored at the end, because the next step widens
		// the clip to the whole screen for the tiles and the screen paint.
		int clipX = gc.graphics.getClipX();
		int clipY = gc.graphics.getClipY();
		int clipW = gc.graphics.getClipWidth();
		int clipH = gc.graphics.getClipHeight();
		gc.setClip(0, 0, screenWidth, screenHeight);
		// Tiles go down before super.paint so the screen's widgets land on top; each loop starts
		// at MathUtil.tileStart of the scroll offset and steps by the tile's size until it passes
		// the screen edge.
		if (currentScreen != null && currentScreen.tiledBackground) {
			for (int y = MathUtil.tileStart(scrollY); y < screenHeight; y += tileImage.image
					.getHeight()) {
				for (int x = MathUtil.tileStart(scrollX); x < screenWidth; x += tileImage.image
						.getWidth()) {

					gc.drawImage(tileImage, x, y, 20);
					planeImage2 = null;
				}
			}
		}
		super.paint(gc);
		gc.setClip(clipX, clipY, clipW, clipH);
	}

	public final Panel createScreen(final String which) {
		// Two pairs of names share a class: main and main_nomg, and level_intro and level_outro; a
		// null name throws NullPointerException on this first compareTo.
		if (which.compareTo("main") == 0 || which.compareTo("main_nomg") == 0) {
			return new MainMenuScreen(this);
		}

		if (which.compareTo("ingame") == 0) {
			return new IngameScreen(this);
		}

		if (which.equals("frontend")) {
			return new IntroScreen(this);
		}

		if (which.equals("hub")) {
			return new MissionSelectScreen(this);
		}

		if (which.equals("helpabout")) {
			return new HelpScreen(this);
		}

		if (which.equals("levelend")) {
			return new ResultScreen(this);
		}

		if (which.equals("pause")) {
			return new PauseMenu(this);
		}

		if (which.equals("gameover")) {
			return new GameOverScreen(this);
		}

		if (which.equals("dialog")) {
			return new DialogScreen(this);
		}

		if (which.equals("options")) {
			return new OptionsMenu(this);
		}

		if (which.equals("level_intro") || which.equals("level_outro")) {
			return new LevelScreen(this);
		}

		if (which.equals("shop")) {
			return new UpgradeMenu(this);
		}

		if (which.equals("moregames")) {
			return new MenuScreen(this);
		}

		if (which.equals("soundprompt")) {
			return new SoundMenuScreen(this);
		}

		if (which.equals("highscores")) {
			return new HighScoresScreen(this);
		}

		if (which.equals("story_intro")) {
			return new ScoreScreen(this);
		}

		if (which.equals("language")) {
			return new LanguageScreen(this);
		}
		// Any name not matched above falls back to a plain Panel, so a misspelled name gives an
		// empty screen rather than an error.
		return new Panel(this);
	}

	// Translates raw key codes to the game's key flags; other codes pass through unchanged
	public static int mapKeyCode(int keyCode) {
		// For example, 2048 becomes 4 and 131072 becomes 32, while an unlisted code such as 1 is
		// returned as it came in.
		switch (keyCode) {
		case 512:
			keyCode = 1;
			break;
		case 2048:
			keyCode = 4;
			break;
		case 4096:
			keyCode = 16;
			break;
		case 8192:
			keyCode = 8;
			break;
		case 32768:
			keyCode = 2;
			break;
		case 131072:
			keyCode = 32;
			break;
		case 262144:
			keyCode = 64;
			break;
		case 524288:
			keyCode = 524288;
			break;
		default:
			break;
		}
		return keyCode;
	}

	public final boolean canAct() {
		// True when no screen is shown or the current screen's phase is 1; any other phase blocks
		// action.
		if (currentScreen != null && ((Panel) currentScreen).phase != 1)
			return false;
		return true;
	}

	public final void goToMainMenu() {
		game.setState(2);
		// The stack is emptied before showScreen runs, so the main menu is not opened on top of
		// the old screens.
		clearScreens();
		showScreen(getMainScreenName());
	}

	public final void setReturnToHub() {
		// No screen changes here: only pendingScreenName and busy are set.
		pendingScreenName = "returnToHub";
		busy = false;
	}

	public final void clearScreens() {
		screenStack.removeAllElements();
		currentScreen = null;
		// Asks for a garbage collection right after every screen reference is dropped, so the
		// released screens can be reclaimed.
		System.gc();
	}

	public final String getMainScreenName() {
		// Both names build MainMenuScreen, so only the name passed on differs, based on the
		// settings.
		return game.settings.hasMoreGames() ? "main" : "main_nomg";
	}
}
