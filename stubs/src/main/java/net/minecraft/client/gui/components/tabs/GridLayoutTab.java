// Stand-in for Minecraft's GridLayoutTab: a tab whose widgets sit in a grid layout.
package net.minecraft.client.gui.components.tabs;

import java.util.function.Consumer;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.layouts.GridLayout;
import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.network.chat.Component;

public class GridLayoutTab implements Tab {
    private final Component title;
    protected final GridLayout layout = new GridLayout();

    public GridLayoutTab(Component title) {
        this.title = title;
    }

    @Override
    public Component getTabTitle() {
        return title;
    }

    @Override
    public void visitChildren(Consumer<AbstractWidget> visitor) {
        layout.visitWidgets(visitor);
    }

    @Override
    public void doLayout(ScreenRectangle rectangle) {
        // Places the grid at the area's top-left corner, whereas Minecraft centres it horizontally
        // and sets it a sixth of the way down.
        layout.setPosition(rectangle.left(), rectangle.top());
        layout.arrangeElements();
    }
}
