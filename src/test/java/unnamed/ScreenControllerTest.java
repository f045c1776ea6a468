/*
 * Checks the screen controller's rules on a GameRoot built for the test over the running game,
 * driven one frame at a time. open builds the controller and shows a screen while the game rests.
 * run passes a command line to performAction, with the focused widget as its source. settle ticks
 * until the pending screen takes over. Screen changes take two steps: "set" only fills nextScreen,
 * and the current screen stays until frames run.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** The screen controller's rules: its command lines, its two-step screen change, its widget reader. */
public class ScreenControllerTest {

	/**
	 * Replaced by every open, so run and settle act on the controller of the last open.
	 */
	private GameRoot controller;

	/** A controller of its own over the running game, driven here frame by frame. */
	private Panel open(final String name) throws Exception {
		final MathUtil game = Emulator.start();
		// The array carries the panel out of the lambda, which can only assign captured
		// effectively final locals.
		final Panel[] screen = new Panel[1];
		Emulator.whileResting(() -> {
			controller = new GameRoot(game, 240, 320);
			screen[0] = controller.loadScreen(name);
			controller.showScreen(screen[0]);
		});
		return screen[0];
	}

	private void run(final Panel screen, final String line) throws Exception {
		Emulator.whileResting(() -> controller.performAction(screen, screen.top, line));
	}

	/** Runs frames until the screen waiting to come in is current. */
	private void settle() {
		// At most 100 frames of 83 ms (about 8.3 s). If the transition never finishes, nextScreen
		// stays set and the assertion fails.
		for (int i = 0; i < 100 && controller.nextScreen != null; i++) {
			controller.tick(83, 83);
		}
		assertNull(controller.nextScreen);
	}

	@Test
	public void commandsMoveBetweenScreensInTwoSteps() throws Exception {
		Panel options = open("options");
		run(options, "set helpabout");
		assertSame("the old screen stays until it has gone out", options, controller.currentScreen);
		assertEquals("helpabout", controller.nextScreen.label);
		settle();
		assertEquals("helpabout", controller.currentScreen.label);
		// "back" pops to the screen that was current before, here the options screen.
		run(controller.currentScreen, "back");
		settle();
		assertSame(options, controller.currentScreen);
		run(options, "set helpabout");
		settle();
		run(controller.currentScreen, "set highscores");
		settle();
		// Two screens deep (options, helpabout, highscores), "back options" jumps straight to the
		// named screen without frames and empties the stack.
		run(controller.currentScreen, "back options");
		assertSame("back <name> unwinds at once", options, controller.currentScreen);
		assertTrue(controller.screenStack.isEmpty());
	}

	@Test
	public void commandsActOnWidgets() throws Exception {
		Panel options = open("options");
		Widget prompt = (Widget) options.itemsByName.get("resetprompt");
		// A line holds commands separated by commas, run in order.
		run(options, "toggle resetprompt,toggle resetprompt");
		assertTrue(prompt.visible);
		run(options, "toggle resetprompt");
		assertFalse(prompt.visible);
		// select moves the focus to language_btn, and activate runs that widget's select line,
		// which queues the language screen.
		run(options, "select language_btn,activate");
		assertEquals("language_btn", options.top.name);
		assertEquals("activate runs the focused widget's select line", "language", controller.nextScreen.label);
		Panel sound = open("soundprompt");
		assertNull(sound.top);
		// activate on a screen with no focus must not fail; the select that follows then gives it
		// one.
		run(sound, "activate,select lsk");
		assertSame("a screen with no focus takes one", sound.itemsByName.get("lsk"), sound.top);
	}

	@Test
	public void transitionsPlayOutBeforeAWidgetGoes() throws Exception {
		Panel options = open("options");
		final Widget prompt = (Widget) options.itemsByName.get("resetprompt");
		Emulator.whileResting(() -> {
			// trans_in is set with no duration, so one 83 ms tick is expected to bring alpha to
			// full 255.
			prompt.applyAttribute(new MenuItem("trans_in", 13));
			prompt.show();
			prompt.tick(83);
		});
		assertEquals("a fade of no duration ends at once", 255, prompt.alpha);
		Emulator.whileResting(() -> {
			// With a 250 ms fade-out, hide leaves the widget visible. At 83 ms a tick the fade
			// needs about 3 ticks, and the loop allows up to 10.
			prompt.applyAttribute(new MenuItem("trans_in", 0));
			prompt.applyAttribute(new MenuItem("trans_out", 13));
			prompt.applyAttribute(new MenuItem("trans_out_duration", 250));
			prompt.hide();
		});
		assertTrue("the widget stays while it fades out", prompt.visible);
		Emulator.whileResting(() -> {
			for (int i = 0; i < 10 && prompt.visible; i++) {
				prompt.tick(83);
			}
		});
		assertFalse(prompt.visible);
	}

	@Test
	public void widgetsTakeTheDefaultsThenTheirOwnValues() throws Exception {
		Panel options = open("options");
		Widget sound = (Widget) options.itemsByName.get("sound_btn");
		assertTrue(sound.visible);
		assertEquals(5, sound.type);
		assertTrue(sound.allowFocus);
		// Widgets take defaults first: here navLeft is an empty string, not null.
		assertEquals("", sound.navLeft);
		assertEquals("toggle sound", sound.navSelect);
		assertSame("the first selectable widget has the focus", sound, options.top);
		// Child widgets are also registered by name in the screen's map, as the same object.
		assertSame(sound.properties.get("SOUND"), options.itemsByName.get("SOUND"));
		Widget leftKey = (Widget) options.itemsByName.get("lsk");
		assertSame("the first of two same-named widgets keeps the name", leftKey.properties.get("softkeys"),
				options.itemsByName.get("softkeys"));
	}
}
