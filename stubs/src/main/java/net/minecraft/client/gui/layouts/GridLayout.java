// Stand-in for Minecraft's GridLayout: children in cells (placed in a column here).
package net.minecraft.client.gui.layouts;

public class GridLayout extends AbstractLayout {
    public GridLayout() {
        super(false);
    }

    public <T extends LayoutElement> T addChild(T child, int row, int column) {
        return add(child);
    }
}
