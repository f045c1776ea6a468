/*
 * Keeps a screen's widgets, advancing them, painting them and routing key input to them.
 * activateItems and deactivateItems start the visible widgets' in or out transitions and set phase
 * to 0 or 2. update then sets phase to 1 once no widget reports being active. Focus is a stack
 * linked through Widget.previousFocus with top as its head: "show "/"hide " commands push and pop
 * it, and handleEvent passes key presses to AppController.performAction with the action string of
 * the top widget.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

public class Panel implements Layoutable {
	
	/**
	 * phase is 0 while items transition in, 2 while they transition out, and 1 once update finds
	 * none active; handleEvent accepts select only in phase 1.
	 */
	public int screenWidth, phase, screenHeight;
	
	public int baseWidth;
	
	public String label;
	
	/**
	 * Painted from the last index to the first, so items[0] ends up on top.
	 */
	public Widget[] items;
	
	public Hashtable itemsByName;
	
	public Widget top;
	
	public AppController context;
	
	public boolean finished, active, tiledBackground;
	
	public int baseHeight;
	
	public Hashtable pending;
	
	public Panel(AppController view) {
		super();
		this.context = view;
		
		active = false;
		tiledBackground = false;
		
		itemsByName = new Hashtable(20);
		pending = new Hashtable(20);
	}
	
	public void onEnter() {}
	
	public void afterLoad() {}
	
	public void onLeave() {}
	
	public void beforeLoad() {}
	
	/**
	 * A single active item leaves phase untouched, so 0 or 2 persists until every transition has
	 * ended.
	 */
	public void update(int time) {
		finished = true;
		for (int i =0; i < items.length; i++) {
			if (items[i] == null) {
				System.out.println("Null item: " + label);				
			}
			items[i].tick(time);
			if (items[i].isActive()) {
				finished = false;
			}
		}
		if (finished) {
			phase = 1;
		}
	}
	
	/**
	 * Acts only on key presses (value 1) while a widget holds focus, returning what the controller
	 * reports. Key releases and unlisted types return false.
	 */
	public boolean handleEvent(InputEvent evt) {
		int type = evt.type;
		boolean handled = false;
		// value 1: key pressed
		if (evt.value == 1 && top != null) {			
			switch (type) {
			case 1: // up
				return context.performAction(this, top, top.navUp);			
			case 2: // down
				return context.performAction(this, top, top.navDown);			
			case 4: // left
				return context.performAction(this, top, top.navLeft);			
			case 8: // right
				return context.performAction(this, top, top.navRight);			
			case 16: // select, only when the item is focused and the panel has finished its transition
				if (top.state == 1 && phase == 1) {
					return context.performAction(this, top, top.navSelect);
				}
				return false;			
				
			case 32: // first softkey
				handled = context.performAction(this, top, top.softkey1);
				return handled;
			case 64: // second softkey
				if (top != null)
					return context.performAction(this, top, top.softkey2);
				else
					return false;
			}			
		}
		return false;
	}
	
	/**
	 * Strips the five-character prefix, so "show pause" acts on the widget named "pause". Unknown
	 * names are ignored, but the command still counts as handled.
	 */
	public boolean handleCommand(Widget w, String cmd) {
		
		if (cmd.startsWith("show ")) {
			showItem(cmd.substring(5));
			return true;
		} 
		else 
		if (cmd.startsWith("hide ")) {
			hideItem(cmd.substring(5));
			return true;
		} 		
		return false;
	}
	
	public final void showItem(String name) {
		Widget w = (Widget) itemsByName.get(name);
		if (w != null) pushItem(w);
	}
	
	public final void pushItem(Widget w) {
		w.show();
		w.focus();
		
		w.previousFocus = top;
		top = w;
	}
	
	public final void hideItem(String name) {
		Widget w = (Widget) itemsByName.get(name);
		if(w != null) popItem(w);
	}
	
	/**
	 * Focus returns to the widget below only when w is focused and has one; otherwise top is left
	 * unchanged, and w is hidden either way.
	 */
	public final void popItem(Widget w) {
		if (w.focused && w.previousFocus != null) {
			w.previousFocus.focus();
			top = w.previousFocus;
		}
		w.hide();
	}
	
	public final void activateItems() {
		phase = 0;
		for (int i=0; i < items.length; i++) {				
				if (items[i].visible) {
					items[i].startTransIn(0);
				}
		}
	}
	
	public final void deactivateItems() {
		phase = 2;
		for (int i=0; i < items.length; i++) {
				
			if (items[i].visible) {
				items[i].startTransOut(0);
			}
		}
	}
	
	public void onDestroy() {}	
	
	/**
	 * Resets the clip to the full screen before each item so one item's clipping cannot cut off
	 * the next, then restores the caller's clip.
	 */
	public void paint(GraphicsContext context, int originX, int originY, int parentAlpha) {
		Widget w = null;
		
		//backup clipping rect		
		int cX = context.graphics.getClipX();
		int cY = context.graphics.getClipY();
		int cW = context.graphics.getClipWidth();
		int cH = context.graphics.getClipHeight();
		
		for (int i = items.length -1; i >= 0; i--) {
			w = items[i];
			context.setClip(0, 0, this.context.screenWidth, this.context.screenHeight);
			if (w.visible)
				paintItem(context, w, originX, originY, parentAlpha);
		}
		
		//restore clipping rect
		context.setClip(cX, cY, cW, cH);
	}
	
	/**
	 * Draws w and then its visible children, recursing. An exception is printed and skips only the
	 * rest of this widget and its children, so paint carries on with the next item.
	 */
	private void paintItem(GraphicsContext gc, Widget w, int ox, int oy, int pa) {
		
		try{		
		
		int offsetX = ox + w.offsetX, offsetY = oy + w.offsetY;
		
		// Clamps negative alpha to 0 and scales by the parent's: alpha 128 under a parent at 128
		// gives 64.
		int alpha = Math.max(w.alpha, 0) * pa / 255;
		
		int px, py;
		
		px = offsetX + w.curX;
		py = offsetY + w.curY;
		
		int paintAnchor = 0;
		
			// Text types leave horizontal alignment to the anchor and adjust only py. Every other
			// type, bitmap text included, shifts px and py itself and draws from the top-left: a
			// 40-pixel-wide HCENTER picture at px 100 is drawn from 60.
			switch (w.type) {
			case 2: // text
			case 4: // wrapped text
				if ((w.alignment & Graphics.HCENTER) != 0) {
					paintAnchor = Graphics.TOP | Graphics.HCENTER;					
				} else if ((w.alignment & Graphics.RIGHT) != 0) {
					paintAnchor = Graphics.TOP | Graphics.RIGHT;
				} else {
					paintAnchor = Graphics.TOP | Graphics.LEFT;
				}
				if ((w.alignment & Graphics.VCENTER) != 0) {					 
					 int TEXT_SCALE = 1;
					 if (w.type == 4) {
						 TEXT_SCALE = w.lineWidths[0];
					 }
					 Text.setFontObject(w.font.value);
					 py -= TEXT_SCALE * Text.getLineHeight() / 2;
				} else if ((w.alignment & Graphics.BOTTOM) != 0) {					
					 Text.setFontObject(w.font.value);
					 py -= Text.getLineHeight();
				}			
				break;
			
			default:
				if ((w.alignment & Graphics.HCENTER) != 0) {
					px -= w.getWidth() / 2;
				} else if ((w.alignment & Graphics.RIGHT) != 0) {
					px -= w.getWidth();
				}
				if ((w.alignment & Graphics.VCENTER) != 0) {
					py -= w.getHeight() / 2;
				} else if ((w.alignment & Graphics.BOTTOM) != 0) {
					py -= w.getHeight();
				}			
				paintAnchor = Graphics.TOP | Graphics.LEFT;
				break;
				
			}
		
			int cX = gc.graphics.getClipX();
			int cY = gc.graphics.getClipY();
			int cW = gc.graphics.getClipWidth();
			int cH = gc.graphics.getClipHeight();
			
			if (w.drawTiled) {
				// Steps by content size until the widget's size is covered: width 100 with
				// contentWidth 32 draws at offsets 0, 32, 64 and 96. contentWidth and
				// contentHeight must be positive or these loops never advance.
				for (int jj = 0; jj < w.getHeight(); jj += w.contentHeight) {
					for (int ii = 0; ii < w.getWidth(); ii += w.contentWidth) {
						drawItemContent(gc, w, px + ii, py + jj, alpha, paintAnchor);
					}
				}
			} else 
				drawItemContent(gc, w, px, py, alpha, paintAnchor);
			
			if (w.children.size() > 0) {			
				for (int i = w.children.size() -1; i >= 0; i--) {
					Widget c = (Widget) w.children.elementAt(i);
					
					gc.setClip(cX, cY, cW, cH);
					if (c.visible) {
						if (w.mask) {
							MathUtil.clip(gc, px, py, w.getWidth(), w.getHeight());
						}
						// Children are placed from the parent's resolved top-left, shifted down by
						// scrollOffset converted through MathUtil.toPixels, and receive the
						// already combined alpha.
						paintItem(gc, c, (int)(px + MathUtil.toPixels(0L)), (int)(py + MathUtil.toPixels(w.scrollOffset)), alpha);
					}				
				}	
				gc.setClip(cX, cY, cW, cH);
				if (w.scrolling) {
					paintOverlay(w, px, py);
				}
			}
		
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Rending error " + w.name +w.text);
		}
	}
	
	private static void drawItemContent(GraphicsContext gc, Widget w, int px, int py, int alpha, int anchor) {
		// Only fully opaque content is drawn; any lower alpha, including one reduced by a parent,
		// skips it entirely.
		if (alpha < 255) return;
		try{			
		if (w.name.compareTo("fillrect") == 0) {
			gc.setColor(w.color);
			gc.fillRect(px, py, w.getWidth(), w.getHeight());
			return;
		}
		if (w.name.equals("right_triangle")) {
			gc.setColor(w.color);
			gc.fillTriangle(px, py, px, py + w.getHeight(), px + w.getWidth(), py + w.getHeight() / 2);
			return;
		}
		if (w.name.equals("left_triangle")) {
			gc.setColor(w.color);
			gc.fillTriangle(px, py + w.getHeight() / 2, px + w.getWidth(), py, px + w.getWidth(), py + w.getHeight());
			return;
		}
		if (w.name.compareTo("up_triangle") == 0) {
			gc.setColor(w.color);
			gc.fillTriangle(px + w.getWidth() / 2, py, px, py + w.getHeight(), px + w.getWidth(), py + w.getHeight());
			return;
		}
		if (w.name.compareTo("down_triangle") == 0) {
			gc.setColor(w.color);
			gc.fillTriangle(px, py, px + w.getWidth(), py, px + w.getWidth() / 2, py + w.getHeight());
			return;
		}
		
		switch (w.type) {
		
		case 0: // picture
			gc.drawRegion(w.picture, 0, 0, w.picture.image.getWidth(), w.picture.image.getHeight(), w.transform, px, py, anchor);
			break;
			
		case 2: // text
		case 3: // bitmap text
			Text.setFontObject(w.font.value);
			
			Text.drawText(w.text, px, py, anchor);
			break;
			
		case 4: // wrapped text
			Text.setFontObject(w.font.value);
			Text.drawWrappedText(w.text, w.lineWidths, 1, w.lineWidths[0], px, py, anchor);
			
			break;
		case 1: // animation
		case 5: // animated button
			// Pressed frames follow the normal ones: frame 2 with pressState 1 and columns[0] of 4
			// draws frame 6.
			int frame = w.frame + w.pressState * w.sequence.columns[0];
			w.sequence.drawAt(gc, px, py, frame, anchor);		
		}
				
		} catch (Exception e) { System.out.println(w.name); e.printStackTrace(); }
	}
	
	public void paintOverlay(Widget w, int px, int py) {
		
	}	
}
