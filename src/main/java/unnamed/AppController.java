/*
 * Drives a stack of menu screens built from binary layout resources. The constructor loads a
 * shared table of typed default variables. loadScreen then reads a screen's header and a tree of
 * widgets; each widget gets every default first, then its own overrides, found by index into that
 * table. Screen changes happen in two steps: showScreen, enterPendingScreen and popScreen only
 * park the target in nextScreen, and tick swaps it in once the current screen reports phase 1.
 * paint paints active stacked screens beneath the current one, and performAction runs the
 * comma-separated command lines that widgets carry.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

public class AppController implements Tuning {

	public MathUtil game;
	/**
	 * The current screen alone receives input and is painted last; nextScreen holds a screen
	 * waiting for tick to install it.
	 */
	public Panel currentScreen;
	public Panel nextScreen;
	/**
	 * Shared across screens by name; holds ResourceHolder values for plain images and fonts and
	 * Frame values for animated widgets, so the value type depends on which widget type first
	 * loaded the name.
	 */
	public Hashtable imageCache;
	/**
	 * Screens kept beneath the current one; render draws those flagged active, and popScreen or a
	 * back command returns to them.
	 */
	public Stack screenStack;
	public int screenWidth;
	public int screenHeight;
	public ImageBuffer sharedAssets;
	/**
	 * Defaults loaded once; an entry's position doubles as the attribute index in screen files,
	 * and its hint names the type used to read overrides.
	 */
	private MenuItem[] scriptVariables;
	public boolean busy = false;
	public int pendingKey;
	public int frameCounter, idleTicks;
	/**
	 * Set by setScreenName, then consumed and cleared by enterPendingScreen.
	 */
	public String pendingScreenName;

	/**
	 * The span from unsigned to signed is scaled and added back onto unsigned, so a zero scale
	 * result returns unsigned unchanged.
	 */
	public static int mapRange(int unsigned, int signed, int denominator) {
		return (unsigned + MathUtil.mul(signed - unsigned, denominator));
	}

	// Reads a variable-length integer stored in 7-bit groups, lowest group first.
	static int readVarInt(DataInputStream din) {
		int accum = 0;
		int shift = 0;
		byte mask = 0;
		try {
			// A set high bit means more groups follow; bytes 0x96 0x01 give 0x16, then 1 shifted
			// by 7, for 150.
			while (((mask = din.readByte()) & 0x80) != 0) {
				accum |= (mask & 0x7f) << shift;
				shift += 7;
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		// The last byte has its high bit clear and is merged at the final shift; five bytes FF FF
		// FF FF 0F fill all 32 bits and decode to -1, the marker readWidget uses to end an
		// attribute list.
		accum |= mask << shift;
		return accum;
	}

	/**
	 * The type name picks the wire format; the type is kept as the hint so later overrides of the
	 * same attribute are read in the same format.
	 */
	private static MenuItem readTypedValue(DataInputStream din, String name, String type) {
		MenuItem result = null;
		try {
			if (type.compareTo("string") == 0) {
				result = new MenuItem(name, din.readUTF().intern());
			} else if (type.compareTo("byte") == 0) {
				result = new MenuItem(name, din.readByte());
			} else if (type.compareTo("short") == 0) {
				result = new MenuItem(name, din.readShort());
			} else if (type.compareTo("int") == 0) {
				result = new MenuItem(name, din.readInt());
			} else if (type.compareTo("long") == 0) {
				// The eight bytes are consumed to keep the stream aligned, but the item is built
				// without a value.
				din.readLong();
				result = new MenuItem(name);
			} else if (type.compareTo("number") == 0) {
				result = new MenuItem(name, readVarInt(din));
			} else if (type.compareTo("boolean") == 0 || type.compareTo("bool") == 0) {
				result = new MenuItem(name, din.readBoolean());
			} else {
				result = new MenuItem(name, "");
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		result.hint = type;
		return result;
	}

	public AppController(MathUtil game, int screenWidth, int screenHeight) {
		this.game = game;
		screenStack = new Stack();
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
		// Loading the defaults here lets every later loadScreen rely on scriptVariables being
		// filled.
		loadVariables();
	}

	/**
	 * Reads a count and list of type names, then a count of entries, each a name plus a one-byte
	 * index into the type list that selects how its default is read. Resetting imageCache here
	 * also drops every cached image and frame set.
	 */
	public final void loadVariables() {
		imageCache = new Hashtable(20);
		try {
			int resId = 254;
			ResourceReader resReader = new ResourceReader(resId);
			DataInputStream din = new DataInputStream(resReader);
			String[] dataTypes = new String[readVarInt(din)];
			for (int i = 0; i < dataTypes.length; i++) {
				dataTypes[i] = din.readUTF().intern();
			}
			scriptVariables = new MenuItem[readVarInt(din)];
			for (int i = 0; i < scriptVariables.length; i++) {
				String name;
				byte typeIndex;
				name = din.readUTF().intern();
				typeIndex = din.readByte();
				scriptVariables[i] = readTypedValue(din, name, dataTypes[typeIndex]);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public Panel createScreen(String name) {
		// Hook for subclasses to return a specialised Panel per name; the base ignores the name.
		return (new Panel(this));
	}

	/**
	 * Reads the resource named after the screen with a .bin suffix: two header numbers, then a
	 * count of top-level widgets, each read with its children. beforeLoad runs before reading and
	 * afterLoad after items is filled; a read failure is printed and the partly built screen is still
	 * returned.
	 */
	public final Panel loadScreen(String screenName) {
		Vector tempWidgets;
		int resId;
		Panel screen = createScreen(screenName);
		screen.label = screenName;
		screen.beforeLoad();
		// The controller's width and height are copied into screenWidth and screenHeight.
		screen.screenWidth = this.screenWidth;
		screen.screenHeight = this.screenHeight;
		tempWidgets = new Vector();
		resId = MathUtil.getResourceId(screenName + ".bin");
		try {
			DataInputStream din;
			ResourceReader resReader;
			resReader = new ResourceReader(resId);
			din = new DataInputStream(resReader);
			screen.baseWidth = readVarInt(din);
			screen.baseHeight = readVarInt(din);
			int widgetCount = readVarInt(din);
			for (int i = 0; i < widgetCount; i++) {
				tempWidgets.addElement(readWidget(din, screen, scriptVariables, null));
			}
			screen.items = new Widget[tempWidgets.size()];
			for (int i = 0; i < tempWidgets.size(); i++) {
				Widget widget = (Widget) tempWidgets.elementAt(i);
				// arrange runs only after the whole tree is read, so each top-level widget is laid
				// out with its children present.
				widget.arrange();
				screen.items[i] = widget;
			}
			screen.afterLoad();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		if (screen.top != null) {
			screen.top.focus();
		}
		return (screen);
	}

	/**
	 * Reads one widget and then its children, depth first. Every default is applied first, so an
	 * attribute absent from the file keeps its table value; then come pairs of attribute index and
	 * value, read in that attribute's type, until an index of -1.
	 */
	private Widget readWidget(DataInputStream dataInput, Panel screen, MenuItem[] masterItems, Widget parentWidget) {
		Widget widget;
		Widget child;
		widget = new Widget("");
		widget.parent = screen;
		widget.parentWidget = parentWidget;
		for (int i = 0; i < masterItems.length; i++) {
			widget.applyAttribute(masterItems[i]);
		}
		int attributeType;
		while ((attributeType = readVarInt(dataInput)) != -1) {
			MenuItem item;
			item = masterItems[attributeType];
			widget.applyAttribute(readTypedValue(dataInput, item.label, item.hint));
		}
		// A widget with no image name gets type -1, so the switch below loads nothing for it.
		if (widget.image.length() == 0) {
			widget.type = -1;
		}
		switch (widget.type) {
			// Looks in the shared cache, then the screen's pending assets, and only then reads the
			// .png; only that last case adds to the shared cache, so pending assets stay local to
			// the screen.
			case 0:
				if (imageCache.containsKey(widget.image)) {
					widget.picture = ((ResourceHolder) imageCache.get(widget.image)).image;
				} else if (screen.pending.containsKey(widget.image)) {
					widget.picture = ((ResourceHolder) screen.pending.get(widget.image)).image;
				} else {
					widget.picture = ResourceReader.readImage(MathUtil.getResourceId(widget.image + ".png"));
					imageCache.put(widget.image, new ResourceHolder(widget.picture));
				}
				break;

			// Builds a Frame from a .png sheet plus a .pck layout and caches the Frame itself
			// under the image name.
			case 1:
			case 5:
				if (imageCache.containsKey(widget.image)) {
					widget.sequence = (Frame) imageCache.get(widget.image);
				} else {
					int pngResId = MathUtil.getResourceId(widget.image + ".png");
					int pckResId = MathUtil.getResourceId(widget.image + ".pck");
					System.out.println((new StringBuilder()).append("loading image : ").append(widget.image).toString());
					System.out.println((new StringBuilder()).append("PNG : ").append(pngResId).append(" PCK : ").append(pckResId).toString());
					widget.sequence = new Frame(pngResId, pckResId);
					imageCache.put(widget.image, widget.sequence);
				}
				break;

			// Decodes a font from the .png and .rff pair; the cache keeps both text source and
			// picture, but a cache hit sets only font.
			case 2:
			case 3:
			case 4:
				if (imageCache.containsKey(widget.image)) {
					widget.font = ((ResourceHolder) imageCache.get(widget.image)).font;
				} else {
					try {
						int pngResId = MathUtil.getResourceId(widget.image + ".png");
						int rffResId = MathUtil.getResourceId(widget.image + ".rff");
						int rffLength = 0;
						byte rffData[] = ResourceReader.readBytes(rffResId);
						widget.picture = ResourceReader.readImage(pngResId);
						widget.font = new ObjectHolder(Text.decodeFontData(widget.picture, rffData));
						imageCache.put(widget.image, new ResourceHolder(widget.font, widget.picture));
					} catch (Exception ex) {
						System.out.println((new StringBuilder()).append("error in menu ").append(screen.label).toString());
						System.out.println((new StringBuilder()).append("with image ").append(widget.image).toString());
					}
				}
				break;

			default:
				break;
		}
		// Children follow the attribute list in the stream; each is indexed by name in its
		// parent's properties, which is how lookups such as softkeys and pop-sk find them.
		int childCount = readVarInt(dataInput);
		for (int i = 0; i < childCount; i++) {
			child = readWidget(dataInput, screen, masterItems, widget);
			widget.children.addElement(child);
			widget.properties.put(child.name, child);
		}
		// The first widget read keeps a name; since children finish before their parent, a child
		// wins over its parent when both share a name.
		if (!screen.itemsByName.containsKey(widget.name)) {
			screen.itemsByName.put(widget.name, widget);
		}
		// Only type 5 widgets compete for the initial focus, and only while the screen has no top
		// yet.
		if (widget.type == 5) {
			if (screen.top == null) {
				// the first visible selectable widget whose ancestors are all visible gets the focus
				boolean isFirst = widget.visible;
				for (Widget ancestor = widget.parentWidget;
						ancestor != null;
						ancestor = ancestor.parentWidget) {
					if (!ancestor.visible) {
						isFirst = false;
						break;
					}
				}
				if (isFirst) {
					screen.top = widget;
					widget.focus();
				}
			}
		}
		
		return (widget);
	}

	/**
	 * With a current screen, that screen is stacked and the new one waits for tick; with none, the
	 * new one is shown at once. The pending name is cleared either way.
	 */
	public final void enterPendingScreen() {
		Panel screen;
		
		screen = loadScreen(this.pendingScreenName);
		
		if(this.currentScreen != null) {
			this.screenStack.push(this.currentScreen);
			this.nextScreen = screen;
			this.currentScreen.deactivateItems();
		} else {
			this.showScreen(screen);
		}
		this.pendingScreenName = null;
	}
	
	/**
	 * ingame is entered immediately; any other name is only recorded, busy is cleared and the
	 * current screen is set to phase 2 with finished cleared.
	 */
	public final void setScreenName(String name) {
		
		if(name.equals("ingame")) {
			this.pendingScreenName = name;
			this.enterPendingScreen();
		} else {
			this.pendingScreenName = name;
			this.busy = false;
			
			if(this.currentScreen != null) {
				this.currentScreen.finished = false;
				((Panel)this.currentScreen).phase = 2;
			}
		}
	}
	
	/**
	 * With a current screen, it is deactivated and stacked and the new one waits in nextScreen;
	 * with none, the new screen is entered and activated at once.
	 */
	public final void showScreen(Panel screen) {
		System.out.println((new StringBuilder()).append("Setting ").append(screen.label).toString());
		if(this.currentScreen != null) {
			this.currentScreen.deactivateItems();
			this.screenStack.push(this.currentScreen);
			this.nextScreen = screen;
		} else {
			this.currentScreen = screen;
			this.currentScreen.onEnter();
			this.currentScreen.activateItems();
		}
	}

	/**
	 * Loads the named screen and shows it as showScreen(Panel) does; the "set" command does the same.
	 */
	public final void showScreen(String name) {
		showScreen(loadScreen(name));
	}

	/**
	 * Does nothing on an empty stack. The popped screen waits in nextScreen; the outgoing one is
	 * deactivated and not stacked again, so it is dropped once tick installs the popped screen.
	 */
	public final void popScreen() {
		if (screenStack.size() > 0) {
			currentScreen.onLeave();
			nextScreen = (Panel) screenStack.pop();
			currentScreen.active = true;
			currentScreen.deactivateItems();
		}
	}

	/**
	 * Example: after showScreen stacks screen A and queues B, A keeps updating until its phase
	 * becomes 1, then B is entered and activated in that same tick.
	 */
	public final void tick(long delta, int frameTime) {
		int status;
		status = 0;
		if (this.currentScreen != null) {
			this.currentScreen.update(frameTime);
			status = this.currentScreen.phase;
			if(status == 1 && this.nextScreen != null) {
				this.currentScreen = this.nextScreen;
				this.currentScreen.onEnter();
				this.currentScreen.activateItems();
				this.nextScreen = null;
			}
		}
	}

	public void paint(GraphicsContext g) {
		// Stacked screens are drawn bottom first, each only when active, then the current screen
		// on top.
		for (int i = 0; i < screenStack.size(); i++) {
			Panel screen = (Panel) screenStack.elementAt(i);
			if (screen.active) {
				screen.paint(g, 0, 0, 255);
			}
		}
		if (currentScreen != null) {
			currentScreen.paint(g, 0, 0, 255);
		}
	}

	public final void handleInput(InputEvent input) {
		// Stacked screens never receive input.
		if (currentScreen != null) {
			currentScreen.handleEvent(input);
		}
	}

	/**
	 * Runs each command in order, letting the screen claim it first through handleCommand. Returns
	 * true if any command was acted on; play or exit returns true at once and skips the rest.
	 */
	public final boolean performAction(Panel screen, Widget widget, String line) {
		int ps = 0;
		int pe = 0;
		int pn = 1;
		String parts[];
		boolean isAction = false;
		// split the comma-separated command list
		pe = line.indexOf(',');
		while (pe > 0 && pe < line.length() - 1) {
			pn++;
			pe = line.indexOf(',', pe + 1);
		}
		parts = new String[pn];
		pe = 0;
		ps = 0;
		pe = line.indexOf(',');
		if (pe == -1) {
			pe = line.length();
		}
		for (int i = 0; i < parts.length; i++) {
			parts[i] = line.substring(ps, pe);
			ps = pe + 1;
			pe = line.indexOf(',', ps);
			if (pe == -1) {
				pe = line.length();
			}
		}
		int i = 0;
		isAction = false;
		do {
			if (i >= parts.length) {
				break;
			}
			String part = parts[i];
			
			if (screen.handleCommand(widget, part)) {
				isAction = true;
			} else {
				if (part.compareTo("play") == 0) {
					return true;
				}
				if (part.compareTo("exit") == 0) {
					return true;
				}
				// back followed by a separator and a name unwinds the stack directly, pausing each
				// screen until the one with that label is current, then activates it with no
				// queued transition; plain back queues the previous screen through popScreen.
				if (part.startsWith("back")) {
					if (part.length() > 5) {
						String name;
						name = part.substring(5);
						AppController app = this;
						while(app.screenStack.size() > 0 && app.currentScreen.label.compareTo(name) != 0) {
							app.currentScreen.onLeave();
							app.currentScreen = (Panel)app.screenStack.pop();							
						}
						app.currentScreen.activateItems();
					} else {
						popScreen();
					}
					isAction = true;
				}
				else if (part.startsWith("set ")) {
					Panel nextScreen = loadScreen(part.substring(4));
					showScreen(nextScreen);
					isAction = true;
				} else if (part.startsWith("toggle ")) {
					part = part.substring(7);
					Widget targetWidget = (Widget) screen.itemsByName.get(part);
					if (targetWidget != null) {
						if (targetWidget.hiding) {
							targetWidget.show();
						} else {
							targetWidget.hide();
						}
					}
					isAction = true;
				} else if (part.startsWith("select ")) {
					part = part.substring(7);
					Widget targetWidget = (Widget) screen.itemsByName.get(part);
					if (targetWidget != null) {
						targetWidget.previousFocus = screen.top;
						if (screen.top != null) {
							screen.top.unfocus();
						}
						targetWidget.focus();
						screen.top = targetWidget;
						if (!targetWidget.visible) {
							screen.pushItem(targetWidget);
						}
					}
				} else if (part.compareTo("activate") == 0) {
					// Reruns the focused widget's navSelect command line; its result does not
					// affect isAction.
					if (screen.top != null) {
						performAction(screen, screen.top, screen.top.navSelect);
					}
				} else if (part.startsWith("scroll_x ")) {
					Integer.parseInt(part.substring(9));
				} else if (part.startsWith("scroll_y ")) {
					// Sets the calling widget's scroll velocity from the integer after the prefix,
					// converted with MathUtil.toFixed.
					int value = Integer.parseInt(part.substring(9));
					widget.scrollVelocity = MathUtil.toFixed(value);
				}
			}
			i++;
		} while (true);
		
		return (isAction);
	}
	
	/**
	 * Preloads a .png into the shared cache under the bare name so later type 0 widgets reuse it;
	 * skipped when getResourceId returns a negative id.
	 */
	public final void cacheImage(String name) {
		int id;
		if ((id = MathUtil.getResourceId(name + ".png")) >= 0) {
			imageCache.put(name, new ResourceHolder(ResourceReader.readImage(id)));
		}
	}
}
