/*
 * Shows the saved high scores of one level at a time and lets the user step through 14 levels or
 * clear all scores. A level change sets the transition on both groups' level masks, fills
 * whichever of the two score groups matches the new index's parity, shows that group and hides the
 * other. Clearing goes through a prompt whose soft keys send confirm_reset_scores or hide
 * reset_scores_prompt; confirming clears and saves the scores and refills the visible group. Key
 * events are ignored until phase is 1.
 */
package unnamed;

import java.util.Vector;

/**
 * High score display screen
 */
public final class HighScoresScreen
	extends MenuScreen2
	implements Layoutable
{

	/**
	 * The selected level, kept within 0 to 13. It picks the row of highScores.scores and the entry
	 * of GameConstants.levelNameIds.
	 */
	private int levelIndex;

	public HighScoresScreen(AppController phone) {
		super(phone);
		tiledBackground = true;
		levelIndex = 0;
	}

	public final boolean handleCommand(Widget widget, String command) {
		if (command.equals("next_level")) {
			boolean changed = false;
			// 13 is the last level index, so next_level at the end changes nothing but still
			// refreshes the arrows.
			if (this.levelIndex < 13) {
				changed = true;
				this.levelIndex++;
			}

			if (changed) {
				// The mask transitions are set first, so the new values are already in place when
				// updateScoreGroups shows one group and hides the other.
				setLevelMask(7);
				updateScoreGroups();
			}
		
			updateArrows();

		} else if (command.equals("prev_level")) {
			boolean changed = false;
			if (this.levelIndex > 0) {
				changed = true;
				this.levelIndex--;
			}

			if (changed) {
				setLevelMask(10);
				updateScoreGroups();
			}

			updateArrows();
		} else if (command.equals("confirm_reset_scores")) {
			super.context.game.highScores.clearScores();
			super.context.game.highScores.save();

			Widget group1 = (Widget) super.itemsByName.get("Scores group 1");
			Widget group2 = (Widget) super.itemsByName.get("Scores group 2");
			
			// Only one group is visible at a time, so refilling the visible one is enough to show
			// the cleared list.
			if (group1.visible) {
				populateScores(group1);
			} else {
				populateScores(group2);
			}
			
			handleSoftKeys(8, 2);
		} else if (command.equals("hide reset_scores_prompt")) {
			handleSoftKeys(8, 2);
			setSoftkeys("show reset_scores_prompt", "back");
		} else if (command.equals("show reset_scores_prompt")) {
			handleSoftKeys(0, 1);
			setSoftkeys("confirm_reset_scores,hide reset_scores_prompt", "hide reset_scores_prompt");
		}

		// Every command, including those handled above, is still passed on to the parent handler.
		return super.handleCommand(widget, command);
	}

	/**
	 * -Sets and lays out the HIGH SCORES title and the reset prompt
	 * -Updates scores
	 * -Updates level select arrows
	 */
	public final void onEnter() {
		handleSoftKeys(8, 2);
		setSoftkeys("show reset_scores_prompt", "back");
		
		top = (Widget) itemsByName.get("arrows");
		top.focus();
		
		Widget mainLabel = (Widget) itemsByName.get("HIGH SCORES");
		mainLabel.text = Text.getString(71, null);
		
		Widget commandLabel = (Widget) itemsByName.get("RESET SCORES?");
		commandLabel.text = Text.getString(142, null);
		commandLabel.layout();
		
		populateScores((Widget) itemsByName.get("Scores group 1"));
		updateArrows();

		super.onEnter();
	}

	public final boolean handleEvent(InputEvent event) {
		if (super.phase != 1) {
			return false;
		}
		// Update arrow_l and arrow_r from the left and right keys
		Widget arrowLeft = (Widget) super.itemsByName.get("arrow_l");
		Widget arrowRight = (Widget) super.itemsByName.get("arrow_r");

		if (event.type == 4) {
			// The arrow state is 1 while the key is down (value 0) and 0 on release. It is set
			// before the parent sees the event.
			MenuScreen2.setArrowState(arrowLeft, event.value == 0 ? 1 : 0);
		}
		
		if (event.type == 8) {
			MenuScreen2.setArrowState(arrowRight, event.value == 0 ? 1 : 0);
		}

		if (super.handleEvent(event) == true) {
			return true;
		}
		
		// Type 64 with value 1 leaves the screen, but only if the parent handler did not already
		// consume the event.
		if (event.type == 64 && event.value == 1) {
			super.context.popScreen();
			return true;
		}
		
		if (event.type == 32 || event.type == 16) {
			if (event.value != 1) {
				return false;
			}

			Widget reset = (Widget) super.itemsByName.get("reset_scores_prompt");

			// The prompt opens only when it is not already the focused top widget; otherwise the
			// event falls through as unhandled.
			if (reset != top) {
				showItem("reset_scores_prompt");
				handleSoftKeys(0, 1);
				setSoftkeys("confirm_reset_scores,hide reset_scores_prompt",
					"hide reset_scores_prompt");
				return true;
			}
		}
		
		return false;
	}

	/**
	 * Updates the scores for a specific group
	 * 
	 * @param scores
	 */
	private void populateScores(Widget scores) {
		Widget levelName;
		// The level name sits inside the level mask when the group has one, and directly in the
		// group otherwise.
		if (scores.properties.containsKey("level mask")) {
			Widget levelMask = (Widget) 
				scores.properties.get("level mask");
			Object placeholder = null;

			levelName = (Widget) levelMask.properties.get("LEVEL NAME");
		} else {
			levelName = (Widget) scores.properties.get("LEVEL NAME");
		}

		levelName.text = Text.getString(GameConstants.levelNameIds[levelIndex], null);
		levelName.layout();

		Widget scoreList = (Widget) 
			scores.properties.get("scores");
		Vector scoreNames = scoreList.children;

		for (int i = 0; i < scoreNames.size(); i++) {
			
			Widget score = (Widget) scoreNames.elementAt(i);
			// Each row reads "rank. score", where rank is i + 1. For example, row 0 is "1. "
			// followed by scores[levelIndex][0].
			score.text = new PackedString(
				new StringBuffer()
					.append(i + 1)
					.append(". ")
					.append(
						super.context.game.highScores.scores[levelIndex][i])
					.toString());
			
		}
	}

	/**
	 * Updates the score group to reflect the currently selected level 
	 */
	private void updateScoreGroups() {
		Widget scoreGroupA = (Widget) super.itemsByName.get("Scores group 1");
		Widget scoreGroupB = (Widget) super.itemsByName.get("Scores group 2");

		// Odd levels use group 2 and even levels use group 1, so each step of one alternates the
		// groups.
		if ((levelIndex & 1) == 1) {
			populateScores(scoreGroupB);
			scoreGroupB.show();
			scoreGroupA.hide();
		} else {
			populateScores(scoreGroupA);
			scoreGroupA.show();
			scoreGroupB.hide();
		}
	}

	/**
	 * Updates the left and right arrows for the panel
	 */
	private void updateArrows() {
		Widget arrowLeft = (Widget) super.itemsByName.get("arrow_l");
		Widget arrowRight = (Widget) super.itemsByName.get("arrow_r");

		// The left arrow is enabled above level 0 and the right arrow below level 13.
		MenuScreen2.setArrowState(arrowLeft, (levelIndex == 0) ? false : true);
		MenuScreen2.setArrowState(arrowRight, (levelIndex == 13) ? false : true);

		MenuScreen2.setArrowState(arrowRight, 0);
		MenuScreen2.setArrowState(arrowLeft, 0);
	}

	/**
	 * Sets both transitions of the level masks of the two score groups
	 * 
	 * @param mask
	 */
	private void setLevelMask(int mask) {
		Widget scoreGroupA = (Widget) super.itemsByName.get("Scores group 1");
		Widget scoreGroupB = (Widget) super.itemsByName.get("Scores group 2");

		Widget levelMaskA = (Widget) scoreGroupA.properties.get("level mask");
		// Both masks get the same value for their in and out transitions.
		levelMaskA.transIn = (short) mask;
		levelMaskA.transOut = (short) mask;

		Widget levelMaskB = (Widget) scoreGroupB.properties.get("level mask");
		levelMaskB.transIn = (short) mask;
		levelMaskB.transOut = (short) mask;
	}
}
