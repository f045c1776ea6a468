package unnamed;

public final class MenuScreen extends MenuScreen2 implements Tuning {
   public MenuScreen(AppController controller) {
      super(controller);
      this.initialized = true;
   }

   public final boolean canQuit() {
      return false;
   }

   public final void openMenu() {
      this.context.gameRoot.reset();
      byte[] data = ResourceReader.readBytes(432);
      ImageBuffer image = ResourceReader.readImage(433);
      ObjectHolder regularFont = new ObjectHolder(Text.decode(image, data));
      image = ResourceReader.loadImage(433, 434);
      ObjectHolder highlightFont = new ObjectHolder(Text.decode(image, data));
      Object[] items;
      (items = new Object[5])[0] = regularFont.value;
      items[2] = highlightFont.value;
      items[3] = regularFont.value;
      items[4] = regularFont.value;
      items[1] = regularFont.value;
      this.context.gameRoot.screenManager.setItems(items);
      this.context.gameRoot.screenManager.show("mnu");
   }

   public final void refreshFonts() {
      this.context.gameRoot.refresh();
      ObjectHolder font = ((ResourceHolder)this.context.resources.get("fnt_sml")).scene;
      Object fontValue = font.value;
      Object[] items;
      (items = new Object[5])[0] = fontValue;
      items[2] = fontValue;
      items[3] = fontValue;
      items[4] = fontValue;
      items[1] = fontValue;
      this.context.gameRoot.screenManager.setItems(items);
   }

   public final boolean handleEvent(InputEvent event) {
      if (this.phase != 1) {
         return false;
      } else {
         if (event.value == 1) {
            this.context.gameRoot.screenManager.handleKey(event.type);
         }

         return super.handleEvent(event);
      }
   }

   public final void update(int delta) {
      super.update(delta);
      if (this.context.gameRoot.screenManager.isShowing()) {
         this.context.gameRoot.screenManager.update();
      } else {
         if (this.phase == 1) {
            this.context.updateScreen();
         }

      }
   }

   public final void paint(GraphicsContext graphics, int x, int y, int anchor) {
      super.paint(graphics, x, y, anchor);
      if (this.context.gameRoot.screenManager.isShowing()) {
         this.context.gameRoot.screenManager.paint(graphics);
      }
   }
}
