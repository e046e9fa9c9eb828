// Stand-in for Minecraft's TabNavigationBar: a row of tab buttons over a TabManager.
package net.minecraft.client.gui.components.tabs;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.layouts.LinearLayout;
import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.network.chat.Component;

public class TabNavigationBar extends AbstractWidget {
    private final LinearLayout layout = LinearLayout.horizontal();
    private final TabManager tabManager;
    private final List<Tab> tabs;
    private final List<Button> buttons = new ArrayList<>();

    private TabNavigationBar(int width, TabManager tabManager, List<Tab> tabs) {
        super(0, 0, width, 24, Component.empty());
        this.tabManager = tabManager;
        this.tabs = tabs;
        for (int i = 0; i < tabs.size(); i++) {
            int index = i;
            buttons.add(layout.addChild(Button.builder(tabs.get(i).getTabTitle(), _ -> selectTab(index, true)).build()));
        }
    }

    public static Builder builder(TabManager tabManager, int width) {
        return new Builder(tabManager, width);
    }

    public List<Tab> getTabs() {
        return tabs;
    }

    public void selectTab(int index, boolean playClickSound) {
        tabManager.setCurrentTab(tabs.get(index), playClickSound);
    }

    public void setTabActiveState(int index, boolean active) {
        buttons.get(index).active = active;
    }

    /**
     * Only stacks the buttons from the left at their built width; Minecraft also resizes them to
     * share the bar and centres the row.
     */
    public void arrangeElements() {
        layout.arrangeElements();
    }

    public ScreenRectangle getRectangle() {
        return new ScreenRectangle(layout.getX(), layout.getY(), width, height);
    }

    public static class Builder {
        private final TabManager tabManager;
        private final int width;
        private final List<Tab> tabs = new ArrayList<>();

        Builder(TabManager tabManager, int width) {
            this.tabManager = tabManager;
            this.width = width;
        }

        public Builder addTabs(Tab... tabs) {
            this.tabs.addAll(List.of(tabs));
            return this;
        }

        public TabNavigationBar build() {
            return new TabNavigationBar(width, tabManager, List.copyOf(tabs));
        }
    }
}
