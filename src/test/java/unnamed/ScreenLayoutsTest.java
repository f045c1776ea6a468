/*
 * Loads each screen layout listed in SCREENS through the game's own screen manager and resolves
 * every widget path given for it. The game thread is paused while the layouts are read, because
 * they share text and image state. A mission stage is started first so the HUD layout finds its
 * images. Each path is resolved by a name lookup in the screen's map, then one properties lookup
 * per further segment. The finally block restores the game state and resumes the MIDlet whether or
 * not an assertion failed.
 */
package unnamed;

import static org.junit.Assert.*;

import com.ea.sdk.SDKMIDlet;
import org.junit.Test;

/** Every screen layout, read by the game's own controller, holds the widgets its screen class looks up. */
public class ScreenLayoutsTest {

	/**
	 * The soft keys are children of a "softkeys" widget.
	 */
	private static final String LSK = "lsk>softkeys", RSK = "rsk>softkeys";

	/** The screen, then the widgets its code looks up; "a>b" is the child b of widget a. */
	private static final String[][] SCREENS = {
		{ "main", "exitprompt", "exit_prompt_text", "EXIT GAME?", "newgame_btn", "moregames_btn", "options_btn",
			"helpabout_btn", "highscore_btn", "exit_btn", "title", LSK, RSK },
		{ "main_nomg", "exitprompt", "exit_prompt_text", "EXIT GAME?", "newgame_btn", "options_btn", "helpabout_btn",
			"highscore_btn", "exit_btn", "title", LSK, RSK },
		{ "frontend" },
		{ "soundprompt", "soundprompt_text", "SOUND", LSK, RSK },
		{ "language", "English", "viet", "thai", "hindi", "LANGUAGE", "btn_english", LSK, RSK },
		{ "options", "OPTIONS", "RESET GAME", "RESET GAME?", "reset_prompt_text", "SOUND", "VIBRATION", "LANGUAGE",
			"sound_btn", "resetprompt", LSK, RSK },
		{ "helpabout", "HELP/ABOUT", "arrows", "textbox>fnt_sml", "arrow_sm_l", "arrow_sm_r", "fillrect", LSK, RSK },
		{ "highscores", "arrows", "HIGH SCORES", "RESET SCORES?", "reset_scores_prompt",
			"Scores group 1>level mask>LEVEL NAME", "Scores group 1>scores", "Scores group 2>level mask>LEVEL NAME",
			"Scores group 2>scores", "arrow_l>base", "arrow_l>head", "arrow_r>base", "arrow_r>head", LSK, RSK },
		{ "moregames" },
		{ "hub", "MISSION HUB", "Select a Mission and roll out.", "WHEELJACK'S", "AREA VARIABLE", "Mission Name variable",
			"Mission Description Variable", "higher_arrows>arrow_l>base", "higher_arrows>arrow_l>head",
			"higher_arrows>arrow_r>base", "higher_arrows>arrow_r>head", "lower_arrows>arrow_l>base",
			"lower_arrows>arrow_l>head", "lower_arrows>arrow_r>base", "lower_arrows>arrow_r>head", LSK, RSK },
		{ "story_intro", "textbox>storyintro_text", LSK, RSK },
		{ "shop", "arrows", "BUY?", "buy_text", "WHEELJACK'S", "NOT ENOUGH ENERGON!", "req_missing_text",
			"ALREADY PURCHASED!", "jak_gauge", "jak_upgrade", "jak_protoform_flipped", "arrow_l>base", "arrow_l>head",
			"arrow_r>base", "arrow_r>head", "dots", "Item name variable", "Item Description Variable", "Cost:",
			"TOTAL ENERGON:", "protoform", "force", "life", "shield", "gun", "right-arm", "weapon", "already_purchased",
			"req_missing_prompt", "not_enough_energon", "buy_item_prompt", LSK, RSK },
		{ "level_intro", "LEVEL x", "GET READY!", "COMPLETE!" },
		{ "level_outro", "LEVEL x", "GET READY!", "COMPLETE!" },
		{ "ingame", "life-bar-mask", "life-bar", "life-fill", "life-spark", "deepcover-mask>deep-fill",
			"boss_bar>boss_fill_mask>boss_fill", "boss_fill_drain_mask", "eng-bar", "eng-square", "eng_ones", "eng_tens",
			"eng_hundreds", "tutorial_box>tutorial_text", "warning_sign", "warning_arrow_left", "warning_arrow_right",
			"warning_exclaim", "warning_backer", LSK, RSK },
		{ "pause", "btn_resume", "btn_restart", "btn_sound", "btn_vibration", "btn_help", "btn_exit", "PAUSED",
			"restartprompt>RESTART?", "restartprompt>restart_text", "quitprompt>QUIT", "quitprompt>quit_text", "Sound",
			"Vibration", "bg_scroller", LSK, RSK },
		{ "dialog", "top_box>text>fnt_sml", "top_box>pictures", "bottom_box>text>fnt_sml", "bottom_box>pictures",
			"narrator_box>text>fnt_sml", LSK, RSK },
		{ "gameover", "centerbox", "GAME OVER", "Retry?", LSK, RSK },
		{ "levelend", "centerbox", "desc col", "LEVEL X-X CLEAR", "Enemies PTS", "Health PTS", "Destruction PTS",
			"Time PTS", "Energon PTS", "Boss PTS", "Total PTS", "[Boss] Bonus", "shopprompt>shop_prompt_text", LSK, RSK },
	};

	@Test
	public void everyScreenHoldsTheWidgetsItsCodeLooksUp() throws Exception {
		MathUtil game = Emulator.start();
		// the game thread rests while the layouts are read, as they share the text and image state
		SDKMIDlet.instance.pause();
		Thread.sleep(700);
		try {
			// the HUD takes its images from the level being played
			game.setStage(0);
			game.start();
			for (int i = 0; i < SCREENS.length; i++) {
				String[] layout = SCREENS[i];
				Panel screen = game.screenManager.loadScreen(layout[0]);
				// An entry that names only a screen checks just this: that the layout reads to its
				// end.
				assertNotNull(layout[0] + " was read to its end", screen.items);
				for (int k = 1; k < layout.length; k++) {
					String[] path = layout[k].split(">");
					Widget widget = (Widget) screen.itemsByName.get(path[0]);
					// The walk stops at the first missing segment, leaving null for the assertion
					// to report with the full path.
					for (int p = 1; widget != null && p < path.length; p++) {
						widget = (Widget) widget.properties.get(path[p]);
					}
					assertNotNull(layout[0] + ": " + layout[k], widget);
				}
			}
		} finally {
			// Puts the game back in a menu state and lets its thread run again, so later tests
			// find it running.
			game.setState(2);
			SDKMIDlet.instance.resume();
		}
	}
}
