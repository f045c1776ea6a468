/*
 * A Panel that manages two softkey widgets named lsk and rsk, each with optional children softkeys
 * and pop-sk. handleSoftKeys sets the frame of each softkeys child or hides it,
 * setSoftkeysWithLabel assigns the commands run by pop-sk and stores a line that handleEvent runs
 * on one event type, and updateSoftkeyPress mirrors input onto press states. loadAssets puts
 * skin-specific images into the screen's pending assets, which readWidget checks for type 0
 * widgets after the shared cache.
 */
package unnamed;

public class MenuScreen2 extends Panel implements Tuning {

	/**
	 * Command line run through performAction when an event of type 524288 arrives with value 1.
	 */
	protected String backCommand = "";
	/**
	 * Static, so it is shared by all instances and reflects the last handleSoftKeys call on any
	 * screen.
	 */
	public static boolean rightKeyEnabled = true;
	
	public MenuScreen2(AppController context) {
		super(context);
	}

	public void onEnter() { }
	
	/**
	 * Returns false without changes unless both lsk and rsk exist. A hidden label puts its pop-sk
	 * in press state 2; any other value becomes the label's frame, shows it and resets pop-sk to
	 * 0.
	 */
	public final boolean handleSoftKeys(int left, int right) {
		String vLeft = "lsk";
		String vRight = "rsk";
		Widget item = null;
		if (!itemsByName.containsKey(vLeft)) {
			return false;
		}
		if (!itemsByName.containsKey(vRight)) {
			return false;
		}
		Widget leftKey, rightKey;
		leftKey = (Widget) itemsByName.get(vLeft);
		item = null;
		Widget leftLabel = (Widget) leftKey.properties.get("softkeys");
		rightKey = (Widget) itemsByName.get(vRight);
		Widget rightLabel = (Widget) rightKey.properties.get("softkeys");
		// 11 hides the softkey label
		if (left == 11) {
			leftLabel.visible = false;
			if (leftLabel.parentWidget.properties.containsKey("pop-sk")) {
				item = (Widget) leftLabel.parentWidget.properties.get("pop-sk");
				item.pressState = 2;
			}
		} else {
			leftLabel.frame = (short) left;
			leftLabel.visible = true;
			if (leftLabel.parentWidget.properties.containsKey("pop-sk")) {
				item = (Widget) leftLabel.parentWidget.properties.get("pop-sk");
				item.pressState = 0;
			}
		}
		// Only the right side updates rightKeyEnabled.
		if (right == 11) {
			rightKeyEnabled = false;
			rightLabel.visible = false;
			if (rightKey.properties.containsKey("pop-sk")) {
				item = (Widget) rightKey.properties.get("pop-sk");
				item.pressState = 2;
			}
		} else {
			rightKeyEnabled = true;
			rightLabel.frame = (short) right;
			rightLabel.visible = true;
			if (rightKey.properties.containsKey("pop-sk")) {
				item = (Widget) rightKey.properties.get("pop-sk");
				item.pressState = 0;
			}
		}
		return true;
	}

	/**
	 * Ignores input unless phase is 1. Value 0 sets press state 1 and value 1 sets press state 0
	 * on the matching softkey; a type 524288 event with value 1 runs backCommand instead of
	 * reaching the base Panel.
	 */
	public boolean handleEvent(InputEvent event) {
		if (phase != 1) {
			return false;
		}
		if (event.value == 0) {
			int key;
			key = event.type;
			updateSoftkeyPress(key, 1);
		} else if (event.value == 1) {
			int key;
			key = event.type;
			updateSoftkeyPress(key, 0);
			if (event.type == 524288) {
				return (this.context.performAction(this, null, backCommand));
			}
		}
		return (super.handleEvent(event));
	}

	public boolean isSoftkeyScreen() {
		return true;
	}
	
	/**
	 * Types 32 and 64 map to lsk and rsk; any other type, a missing softkey or one that disallows
	 * focus is ignored. pop-sk follows the state only while a softkeys child exists and is
	 * visible.
	 */
	private void updateSoftkeyPress(int key, int state) {
		String name = null;
		if (key == 32) {
			name = "lsk";
		} else if (key == 64) {
			name = "rsk";
		} else {
			return;
		}
		if (!itemsByName.containsKey(name)) {
			return;
		}
		Widget softkey;
		softkey = (Widget) itemsByName.get(name);
		if (!softkey.allowFocus) {
			return;
		}
		Widget label = null;
		if (softkey.properties.containsKey("softkeys")) {
			label = (Widget) softkey.properties.get("softkeys");
			label.pressState = (short) state;
		}
		if (softkey.properties.containsKey("pop-sk")) {
			Widget label2 = (Widget) softkey.properties.get("pop-sk");
			if (label != null) {
				if (label.visible) {
					label2.pressState = (short) state;
				}
			}
		}
	}

	final void setSoftkeys(String vLeft, String vRight) {
		// The right command doubles as the line handleEvent runs.
		setSoftkeysWithLabel(vLeft, vRight, vRight);
	}

	/**
	 * Each side's command is applied as a nav_select attribute on its pop-sk, and none or an empty
	 * string disables it. Nothing changes if lsk or rsk is missing; otherwise backCommand is set
	 * even without pop-sk children.
	 */
	void setSoftkeysWithLabel(String vLeft, String vRight, String label) {
		if (!itemsByName.containsKey("lsk")) {
			return;
		}
		if (!itemsByName.containsKey("rsk")) {
			return;
		}
		Widget left = (Widget) itemsByName.get("lsk");
		Widget right = (Widget) itemsByName.get("rsk");
		if (left.properties.containsKey("pop-sk")) {
			Widget softkey = (Widget) left.properties.get("pop-sk");
			softkey.applyAttribute(new MenuItem("nav_select", vLeft));
			if(vLeft.equals("none") || vLeft.equals("")) {
				softkey.allowFocus = false;
				softkey.enabled = false;
			} else {
				softkey.allowFocus = true;
				softkey.enabled = true;
			}
		}
		if (right.properties.containsKey("pop-sk")) {
			Widget softkey = (Widget) right.properties.get("pop-sk");
			softkey.applyAttribute(new MenuItem("nav_select", vRight));
			if(vRight.equals("none") || vRight.equals("")) {
				softkey.allowFocus = false;
				softkey.enabled = false;
			} else {
				softkey.allowFocus = true;
				softkey.enabled = true;
			}
			
		}
		backCommand = label;
	}
	
	/**
	 * Uses the -bee suffix when the current level's skin is 1 and -opti otherwise.
	 */
	protected final void loadAssets() {
		String postfix;
		postfix = Unit.robotForLevel(this.context.game.getEngine().level) == 1 ? "-bee":"-opti";
		loadAsset("sk_l-over", postfix);
		loadAsset("sk_l-under", postfix);
		loadAsset("sk_r-over", postfix);
		loadAsset("sk_r-under", postfix);
		loadAsset("life-bits1", postfix);
		loadAsset("life-bits2", postfix);
		loadAsset("life-bits3", postfix);
		loadAsset("life-bits4", postfix);
		loadAsset("eng-bits1", postfix);
	}

	private void loadAsset(String identifer, String postfix) {
		int target = MathUtil.getResourceId(identifer + postfix + ".png");
		// Stored under the unsuffixed name, so widgets use the same image name for either skin.
		this.pending.put(identifer, new ResourceHolder(ResourceReader.readImage(target)));
		System.out.println((new StringBuilder()).append("Loading into local assets ").append(identifer).toString());
	}
	
	/**
	 * The icon must have base and head children; both get the same press state.
	 */
	protected static void setArrowState(Widget icon, int state) {
		Widget base;
		Widget head;
		base = (Widget) icon.properties.get("base");
		head = (Widget) icon.properties.get("head");
		base.pressState = (short) state;
		head.pressState = (short) state;
	}

	protected static void setArrowState(Widget icon, boolean active) {
		Widget head;

		head = (Widget) icon.properties.get("head");
		head.visible = active;
	}
	
	/**
	 * The controller must be a GameRoot for this cast to succeed.
	 */
	final void returnToHub() {
		((GameRoot)this.context).setReturnToHub();
	}
}
