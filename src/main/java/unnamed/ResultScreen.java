/*
 * Shows the level-clear score breakdown. onEnter computes each category from the engine stats and
 * fills the named widgets. While phase is 1, each update then drains the first non-empty category
 * by up to 10 as the Total rises by the same amount. "result_done" skips the count if it is still
 * running. Otherwise it starts stage 14 after level 13, or shows the shop prompt with "go_shop"
 * and "go_hub".
 */
package unnamed;

public final class ResultScreen extends MenuScreen2 implements Layoutable
{
	public ResultScreen(AppController context)
	{
		super(context);
		total = 0;
		scores = new int[7];
	}

	public final void onEnter()
	{
		itemsByName.get("fnt_sml");

		GameEngine engine = super.context.game.getEngine();
		int energon = (engine.stats.score);
		int destroyed = (engine.stats.destroyedCount);
		// Each kill is worth 10 points.
		int enemies = (engine.stats.enemiesKilled) * 10;

		// Remaining health is scaled to 0..500: 30 of 60 gives 250.
		int health = ((engine.getPlayer().health * 500) / engine.getPlayer().maxHealth);

		int time = engine.getSecondsLeft();

		int level = super.context.game.getEngine().level;
		// Boss bonus comes from a per-level table, so level must be a valid index into
		// bonusScores.
		short bossBonus = (GameConstants.bonusScores[level]);

		// The field keeps the full sum. The Total widget later shows this sum minus whatever is
		// still left in scores.
		total = energon + destroyed + enemies + health + time + bossBonus;

		// Indexed by the container's child order, so "desc col" must have no more than 7 children.
		int[] descText = {59, 68, 75, 217, 58, 21, 231};
		
		Widget container = (Widget) itemsByName.get("desc col");
		for (int i = 0; i < container.children.size(); i++)
		{
			Widget component = (Widget) container.children.elementAt(i);
			component.text = Text.getString(descText[i], null);
		}

		Widget levelText = ((Widget) itemsByName.get("LEVEL X-X CLEAR"));
		levelText.text = Text.getString(84, null);

		/* Result-score table data. */
		String[] tags = {"Enemies PTS", "Health PTS", "Destruction PTS", "Time PTS", "Energon PTS", "Boss PTS", "Total PTS"};
		// tags and values line up by index. The Total slot is 0, so update never drains it.
		int[] values = {enemies, health, destroyed, time, energon, bossBonus, 0};

		for (int i = 0; i < 7; i++)
		{
			scores[i] = values[i];

			String scoreValue = Integer.toString(values[i]);
			Widget textWidget = ((Widget) itemsByName.get(tags[i]));
			textWidget.text = new PackedString(scoreValue);
			textWidget.layout();
		}

		// A zero bonus hides both the boss label and its value row.
		if (bossBonus == 0)
		{
			Widget t1 = ((Widget) itemsByName.get("[Boss] Bonus"));
			Widget t2 = ((Widget) itemsByName.get("Boss PTS"));
			t1.visible = false;
			t2.visible = false;
		}
		else
		{
			int[] levelTextId = {0, 0, 23, 0, 0, 0, 0, 0, 0, 22, 0, 0, 23, 24};
			((Widget) itemsByName.get("[Boss] Bonus")).text = Text.getString(levelTextId[level], null);
		}

		handleSoftKeys(0, 11);
		setSoftkeysWithLabel("result_done", "none", "result_done");

		if (itemsByName.containsKey("shop_prompt_text"))
		{
			Widget w = ((Widget) itemsByName.get("shop_prompt_text"));
			Text.getString(85, w.text);
			w.layout();
		}

		Widget centerBox = ((Widget) itemsByName.get("centerbox"));
		top = (centerBox);
	}

	public final boolean handleEvent(InputEvent input)
	{
		// Input is ignored unless phase is 1.
		if (phase != 1)
			return false;

		return super.handleEvent(input);
	}

	public final boolean handleCommand(Widget widget, String command)
	{
		if (command.equals("result_done"))
		{
			// Zeroing every slot makes the next update show the full total and set counting to
			// false.
			if (counting == true)
			{
				for (int i = 0; i < scores.length; i++)
				{
					scores[i] = 0;
				}
			}
			else
			{
				if (super.context.game.getEngine().level == 13)
				{
					tiledBackground = true;
					super.context.game.setStage(14);
					super.context.game.start();
				}
				else
				{
					showItem("shopprompt");
					hideItem("centerbox");
					handleSoftKeys(0, 1);
					setSoftkeys("go_shop", "go_hub");
				}
			}
		}
		else if (command.equals("go_shop"))
		{
			((GameRoot) super.context).pendingScreenName = "returnToShop";	
			((GameRoot) super.context).busy = false;
		}
		else if (command.equals("go_hub"))
		{
			returnToHub();
		}

		return super.handleCommand(widget, command);
	}

	public final void update(int dt)
	{
		if (phase == 1)
		{
			int firstScore = 0;
			// Finds the first non-zero category among the first six. If all are zero, the index
			// ends at 6 and counting stops.
			while (scores[firstScore] == 0 && firstScore < 6)
			{
				firstScore++;
			}

			if (firstScore < 6)
			{
				// A slot holding 25 drains as 15, then 5, then 0 over three updates.
				int increment = Math.min(10, scores[firstScore]);
				scores[firstScore] -= increment;
			}
			else
				counting = false;

			String[] tags = {"Enemies PTS", "Health PTS", "Destruction PTS", "Time PTS", "Energon PTS", "Boss PTS"};

			// The local copy shadows the field. With a total of 300 and 50 still in scores, the
			// widget shows 250.
			int total = this.total;
			for (int i = 0; i < tags.length; i++)
			{
				total -= scores[i];
				
				Widget textWidget = ((Widget) itemsByName.get(tags[i]));
				String eft = String.valueOf(scores[i]);
				textWidget.text = new PackedString(eft);
				textWidget.layout();
			}

			Widget textWidget = ((Widget) itemsByName.get("Total PTS"));
			String eft = String.valueOf(total);
			textWidget.text = new PackedString(eft);
			textWidget.layout();
		}

		super.update(dt);
	}

	/**
	 * Stays true until update finds all six categories drained.
	 */
	private boolean counting = true;

	private int[] scores;
	private int total;
}
