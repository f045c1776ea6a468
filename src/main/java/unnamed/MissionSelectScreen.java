package unnamed;

/**
 * Mission/level select screen. Extends MenuScreen2.
 * Allows navigating the 14-level campaign map with arrow buttons.
 * Each level shows its name, description, and area variable.
 * The "higher_arrows" row switches areas, the "lower_arrows" row
 * switches levels within the current area.
 */
public final class MissionSelectScreen extends MenuScreen2 implements Layoutable {

    // Currently displayed level index (0-13)
    private int selectedLevel;
    // Currently selected area index (0-4)
    private int selectedArea;
    // Last level from the save data; the highest level that can be selected
    private int highestArea;
    // Flag for forcing an arrow widget update on next update frame
    private boolean arrowsVisible;

    public MissionSelectScreen(AppController controller) {
        super(controller);
    }

    /**
     * Unfocus and clear the focused widget.
     */
    public final void disposeArrows() {
        if (top != null) {
            top.unfocus();
            top = null;
        }
    }

    /**
     * On entering: set defaults, focus arrows, refresh labels and arrow states.
     */
    public final void onEnter() {
        // Focus the area arrows if nothing is focused yet
        if (top == null) {
            top = (Widget) itemsByName.get("higher_arrows");
            top.focus();
        }

        Widget h = null;
        h = (Widget) itemsByName.get("WHEELJACK'S");
        h.text = Text.getString(240, null);
        h.layout();
        h = (Widget) itemsByName.get("Select a Mission and roll out.");
        h.text = Text.getString(156, null);
        h.layout();
        h = (Widget) itemsByName.get("MISSION HUB");
        h.text = Text.getString(89, null);
        h.layout();

        handleSoftKeys(0, 2);
        setSoftkeys("rollout", "back");

        // Derive initial level/area from the saved unlockedLevel
        selectedLevel = context.game.highScores.unlockedLevel;
        if (selectedLevel == -1) {
            selectedLevel = 0;
        }
        highestArea = selectedLevel;
        selectedArea = GameConstants.levelGroupIndex[selectedLevel];

        refreshLabels();
        refreshArrows();
        arrowsVisible = true;
        tiledBackground = true;
        super.onEnter();
    }

    /**
     * Update: refresh arrow states if a command invalidated them,
     * then delegate to base.
     */
    public final void update(int delta) {
        if (arrowsVisible) {
            refreshArrows();
            arrowsVisible = false;
        }
        super.update(delta);
    }

    /**
     * Handle commands: rollout (commit selection),
     * next_level / prev_level (intra-area navigation),
     * next_area / prev_area (inter-area navigation).
     */
    public final boolean handleCommand(Widget widget, String command) {
        boolean handled = super.handleCommand(widget, command);
        if (command.equals("rollout")) {
            // Commit the selected level
            context.game.setStage(selectedLevel);
            context.game.start();
        } else if (command.equals("next_level")) {
            // Advance to next level within the same area (not past the area's end)
            MissionSelectScreen br1 = this;
            int min = Math.min(GameConstants.areaFirstLevels[br1.selectedArea + 1] - 1,
                    br1.highestArea);
            if (br1.selectedLevel < min) {
                br1.selectedLevel++;
            }
        } else if (command.equals("prev_level")) {
            // Go to previous level within the same area (not before the area's start)
            MissionSelectScreen br1 = this;
            if (selectedLevel > GameConstants.areaFirstLevels[br1.selectedArea]) {
                br1.selectedLevel--;
            }
        } else if (command.equals("next_area")) {
            // Advance to next area (first level of that area) if highestArea allows
            MissionSelectScreen br1 = this;
            int h = highestArea;
            byte b = GameConstants.levelGroupIndex[h];
            if (br1.selectedArea < b) {
                br1.selectedArea++;
                br1.selectedLevel = GameConstants.areaFirstLevels[br1.selectedArea];
            }
        } else if (command.equals("prev_area")) {
            // Go to previous area (first level of that area)
            MissionSelectScreen br1 = this;
            if (selectedArea > 0) {
                br1.selectedArea--;
                br1.selectedLevel = GameConstants.areaFirstLevels[br1.selectedArea];
            }
        }
        refreshLabels();
        // Flag arrow refresh for next update() call
        arrowsVisible = true;
        return handled;
    }

    /**
     * Handle input events. Key 64 goes back. Left/right keys on a
     * focused arrow row highlight the matching arrow before delegating.
     */
    public final boolean handleEvent(InputEvent event) {
        if (phase != 1) {
            return false;
        }

        // Key 64 with value 1 = back
        if (event.type == 64 && event.value == 1) {
            context.popScreen();
            return true;
        }

        // Left/right keys on an arrow row: highlight the matching arrow
        InputEvent event2 = event;
        Panel panel = this;
        if (top != null && (panel.top.name.equals("higher_arrows") || panel.top.name.equals("lower_arrows")) && (event2.type == 4 || event2.type == 8)) {
            Widget arrowRight = (Widget) panel.top.properties.get("arrow_r");
            Widget arrowLeft = (Widget) panel.top.properties.get("arrow_l");
            panel.top.name.equals("higher_arrows");
            if (event2.type == 8 && event2.value == 0) {
                // Right key: highlight the right arrow
                MenuScreen2.setArrowState(arrowRight, 2);
            } else if (event2.type == 4 && event2.value == 0) {
                // Left key: highlight the left arrow
                MenuScreen2.setArrowState(arrowLeft, 2);
            }
        }

        return super.handleEvent(event);
    }

    /**
     * Update mission name, mission description and area name variables,
     * and show/hide map cards according to selectedLevel.
     */
    private void refreshLabels() {
        if (itemsByName.containsKey("map")) {
            // Show only the selected level's map card
            Widget map = (Widget) itemsByName.get("map");
            for (int i = 0; i < 14; i++) {
                Widget h = (Widget) map.children.elementAt(i);
                boolean vis = i == selectedLevel;
                h.visible = vis;
            }

            // Show only the selected area's background
            Widget h = null;
            Widget bgGroup = (Widget) itemsByName.get("map-back");
            for (int i = 0; i < 5; i++) {
                h = (Widget) bgGroup.children.elementAt(i);
                boolean vis = i == GameConstants.levelGroupIndex[selectedLevel];
                h.visible = vis;
            }
        }

        // Mission name text IDs, one per level
        short[] missionNameIds = GameConstants.levelNameIds;
        // Mission description text IDs: one per level (0-13)
        int[] missionDescIds = { 46, 48, 50, 91, 93, 13, 15, 52, 53, 54, 29, 31, 33, 35 };
        // Area display names: one per area (0-4)
        int[] areaVariableIds = { 36, 94, 19, 236, 40 };
        Widget h;

        // Area variable — shows the current area name
        h = (Widget) itemsByName.get("AREA VARIABLE");
        h.text = Text.getString(areaVariableIds[GameConstants.levelGroupIndex[selectedLevel]], null);
        h.layout();

        // Mission description — describes the current level
        h = (Widget) itemsByName.get("Mission Description Variable");
        if (h != null) {
            h.text = Text.getString(missionDescIds[selectedLevel], null);
            h.layout();
        }

        // Mission name — displays the current level's name
        h = (Widget) itemsByName.get("Mission Name variable");
        h.text = Text.getString(missionNameIds[selectedLevel], null);
        h.layout();
    }

    /**
     * Set the state of higher_arrows (area nav) and lower_arrows
     * (level nav) child widgets based on the current selection:
     * enabled or disabled, and highlighted while their row has focus.
     */
    private void refreshArrows() {
        // Higher arrows: area navigation
        Widget higher_arrows = (Widget) itemsByName.get("higher_arrows");
        Widget lower_arrows = (Widget) itemsByName.get("lower_arrows");

        Widget arrow_l = (Widget) higher_arrows.properties.get("arrow_l");
        Widget arrow_r = (Widget) higher_arrows.properties.get("arrow_r");

        // Left arrow: disabled at area 0
        if (selectedArea == 0) {
            MenuScreen2.setArrowState(arrow_l, false);
        } else {
            MenuScreen2.setArrowState(arrow_l, true);
        }
        MenuScreen2.setArrowState(arrow_l, top.name.equals("higher_arrows") ? 1 : 0);

        // Right arrow: disabled at the area of the highest selectable level
        int area = highestArea;
        byte lastArea = GameConstants.levelGroupIndex[area];
        if (selectedArea == lastArea) {
            MenuScreen2.setArrowState(arrow_r, false);
        } else {
            MenuScreen2.setArrowState(arrow_r, true);
        }
        MenuScreen2.setArrowState(arrow_r, top.name.equals("higher_arrows") ? 1 : 0);

        // Lower arrows: level navigation within the current area
        Widget lower_arrow_l = (Widget) lower_arrows.properties.get("arrow_l");
        Widget lower_arrow_r = (Widget) lower_arrows.properties.get("arrow_r");

        // Left (prev level): disabled at area's first level
        if (selectedLevel == GameConstants.areaFirstLevels[selectedArea]) {
            MenuScreen2.setArrowState(lower_arrow_l, false);
        } else {
            MenuScreen2.setArrowState(lower_arrow_l, true);
        }
        MenuScreen2.setArrowState(lower_arrow_l, top.name.equals("lower_arrows") ? 1 : 0);

        // Right (next level): disabled at area's last level or highest selectable
        int min = Math.min(GameConstants.areaFirstLevels[selectedArea + 1] - 1, highestArea);
        if (selectedLevel == min) {
            MenuScreen2.setArrowState(lower_arrow_r, false);
        } else {
            MenuScreen2.setArrowState(lower_arrow_r, true);
        }
        MenuScreen2.setArrowState(lower_arrow_r, top.name.equals("lower_arrows") ? 1 : 0);
    }
}
