/*
 * Shows the more-games menu over a tiled background while pausing the game's music. On entry it
 * builds two fonts from the same glyph data, a regular one and a highlighted one, and gives the
 * menu five font slots with the highlight in slot 2. Key events reach the menu only in phase 1,
 * and once the menu stops showing during phase 1, update restores the small cached font, resumes
 * music and pops this screen.
 */
package unnamed;

public final class MenuScreen extends MenuScreen2 implements Tuning {
   private final MoreGames moreGames = new MoreGames();
   public MenuScreen(AppController controller) {
      super(controller);
      this.tiledBackground = true;
   }

   public final boolean isSoftkeyScreen() {
      return false;
   }

   public final void onEnter() {
      this.context.game.pauseMusic();
      byte[] data = ResourceReader.readBytes(432);
      ImageBuffer image = ResourceReader.readImage(433);
      // Both fonts share the glyph data from resource 432 and differ only in the image they are
      // drawn from.
      ObjectHolder regularFont = new ObjectHolder(Text.decodeFontData(image, data));
      image = ResourceReader.loadImage(433, 434);
      ObjectHolder highlightFont = new ObjectHolder(Text.decodeFontData(image, data));
      Object[] items;
      (items = new Object[5])[0] = regularFont.value;
      items[2] = highlightFont.value;
      items[3] = regularFont.value;
      items[4] = regularFont.value;
      items[1] = regularFont.value;
      this.moreGames.setFonts(items);
      this.moreGames.show("mnu");
   }

   public final void refreshFonts() {
      this.context.game.resumeMusic();
      // Restores the shared small font into all five slots so the menu is left with the game's
      // normal font.
      ObjectHolder font = ((ResourceHolder)this.context.imageCache.get("fnt_sml")).font;
      Object fontValue = font.value;
      Object[] items;
      (items = new Object[5])[0] = fontValue;
      items[2] = fontValue;
      items[3] = fontValue;
      items[4] = fontValue;
      items[1] = fontValue;
      this.moreGames.setFonts(items);
   }

   public final boolean handleEvent(InputEvent event) {
      if (this.phase != 1) {
         return false;
      } else {
         // Only events whose value is 1 are forwarded as keys to the menu; every phase-1 event
         // still goes to the superclass.
         if (event.value == 1) {
            this.moreGames.handleKey(event.type);
         }

         return super.handleEvent(event);
      }
   }

   public final void update(int delta) {
      super.update(delta);
      if (this.moreGames.isShowing()) {
         this.moreGames.update();
      } else {
         if (this.phase == 1) {
            this.refreshFonts();
            this.context.popScreen();
         }

      }
   }

   public final void paint(GraphicsContext graphics, int x, int y, int anchor) {
      super.paint(graphics, x, y, anchor);
      if (this.moreGames.isShowing()) {
         this.moreGames.paint(graphics);
      }
   }
}
