/*
 * Holds one menu entry's label plus an optional enabled flag, value or description; each
 * constructor sets the label and at most one of these.
 */
package unnamed;

public final class MenuItem {
   String label;
   String hint;
   boolean enabled;
   int value;
   String description;

   MenuItem(String label, boolean enabled) {
      this.label = label;
      this.enabled = enabled;
   }

   MenuItem(String label, int value) {
      this.label = label;
      this.value = value;
   }

   MenuItem(String label) {
      this.label = label;
   }

   public MenuItem(String label, String description) {
      this.label = label;
      this.description = description;
   }
}
