package unnamed;

import com.ea.sdk.SDKMIDlet;

/**
 * About and in-game help screen
 */
public final class HelpScreen 
	extends MenuScreen2
	implements Layoutable
{

	private int helpShown;
	private int scrollDirection;
	private long pressTime;
	
	public HelpScreen(AppController phone) {
		super(phone);
	}

	/**
	 * Loads the help text and the HELP/ABOUT title, lays out the
	 * text's parent, resets scrolling and sets up arrows and soft keys.
	 */
	public final void onEnter() {
		super.phase = 0;
		scrollDirection = 0;

		Widget mainText = (Widget) super.itemsByName.get("fnt_sml");
		mainText.text = Text.getString(7, null);

		Widget mainLabel = (Widget) super.itemsByName.get("HELP/ABOUT");
		mainLabel.text = Text.getString(69, null);

		mainText = mainText.parentWidget;
		mainText.layout();
		
		tiledBackground = true;
		
		top = (Widget) itemsByName.get("arrows");
		top.focus();

		handleSoftKeys(11, 2);
		setSoftkeys("", "back");

		super.onEnter();
	}

	public final boolean isSoftkeyScreen() {
		if (super.context.screenStack.peek() != null) {
			return ((MenuScreen2) super.context.screenStack.peek())
				.isSoftkeyScreen();
		}

		return false;
	}

	/**
	 * Stops scrolling
	 */
	public final void resetScroll() {
		this.scrollDirection = 0;
	}

	public final boolean handleEvent(InputEvent event) {
		if (super.phase != 1) {
			return false;
		}

		if (event.type != 64 && event.type != 524288 || event.value != 1) {
			if (event.type == 1 && event.value == 0) {
				scrollDirection = 1;
				pressTime = 0;
			} else if (event.type == 2 && event.value == 0) {
				scrollDirection = -1;
				pressTime = 0;
			} else if ((event.type == 1 || event.type == 2)
				&& event.value == 1) {
				
				Widget textMask = (Widget) super.itemsByName.get("textbox");
				textMask.scrollOffset += 
					(long) ((scrollDirection * 5));
				
				scrollDirection = 0;
			}

			Widget arrowRight = (Widget) super.itemsByName.get("arrow_sm_r");
			Widget arrowLeft = (Widget) super.itemsByName.get("arrow_sm_l");
			if (event.type == 8 && event.value == 0) {
				arrowRight.focus();
			} else if (event.type == 4 && event.value == 0) {
				arrowLeft.focus();
			} else if (event.type == 8 && event.value == 1) {
				arrowRight.focus();
			} else if (event.type == 4 && event.value == 1) {
				arrowLeft.focus();
			}

			return super.handleEvent(event);
		}

		super.context.popScreen();
		return true;
	}

	/**
	 * Moves the text in the highlight box of the help 
	 * screen
	 */
	public final void update(int timeStep) {
		Widget textMask = (Widget) super.itemsByName.get("textbox");
		Widget text = (Widget) super.itemsByName.get("fnt_sml");

		if (MathUtil.fromFixed(textMask.scrollOffset) 
			>= textMask.height - text.getDisplayHeight()) {
			if (textMask.scrollOffset <= 0) {
				textMask.scrollOffset += 
					(long) ((scrollDirection * ((timeStep / 10) << 8)));
			}
		}
		
		/*
		 * The text can't be scrolled down past its top
		 */
		if (textMask.scrollOffset > 0) {
			textMask.scrollOffset = 0;
		}
		
		/*
		 * If the total height of the help text is greater than the height of
		 * the box it's in, then the bottom edge of the text should be lined
		 * up with the bottom of the box (so you can't scroll the text too far
		 * and hide it)
		 */
		if (text.getDisplayHeight() > textMask.height 
			&& MathUtil.fromFixed(textMask.scrollOffset) 
				< textMask.height - text.getDisplayHeight()) {
		
			textMask.scrollOffset = 
				-(MathUtil.toFixed(text.getDisplayHeight() 
					- textMask.height));
		}

		super.update(timeStep);
	}

	public final boolean handleCommand(Widget widget, String command) {
		if (command.equals("toggle helpabout")) {
			helpShown = (helpShown == 0) ? 1 : 0;
			Widget body = (Widget) 
				super.itemsByName.get("fnt_sml");
			Widget mainLabel = (Widget) 
				super.itemsByName.get("HELP/ABOUT");

			body.text = null;
			System.gc();
			body.text = 
				Text.getString((helpShown == 0) ? 7 : 6, null);
			
			mainLabel.text = 
				Text.getString((helpShown == 0) ? 69 : 11, null);
			
			if (helpShown == 1) {
				String version = 
					SDKMIDlet.getProperty("MIDlet-Version");
				body.text = body.text.format(new PackedString(version));
			}
			
			Widget textMask = (Widget) 
				super.itemsByName.get("textbox");
			textMask.scrollOffset = 0;
			
			textMask.layout();
			
			return true;
		}
		
		return super.handleCommand(widget, command);
	}
	
	/**
	 * Positions and sizes the scroll bar as the user scrolls through
	 * the text.
	 */
	public final void paintOverlay(Widget textMask, int x,
		int scrollOffset) {
		
		int top = scrollOffset;
		int trackHeight = scrollOffset + textMask.getHeight() - top;
		int barHeight = trackHeight * textMask.getHeight()
			/ textMask.contentHeight;
		int scrollRange = textMask.contentHeight 
			- textMask.getHeight();
		scrollOffset = top 
			+ (trackHeight - barHeight) * -(int) MathUtil.fromFixed(textMask.scrollOffset)
				/ scrollRange;
		Widget fillRect = (Widget) 
			super.itemsByName.get("fillrect");
		if (super.phase == 1) {
			fillRect.curY = (short) scrollOffset;
		}

		fillRect.height = (short) barHeight;
	}
}
