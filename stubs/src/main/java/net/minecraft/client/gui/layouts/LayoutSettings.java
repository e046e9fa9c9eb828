// Stand-in for Minecraft's LayoutSettings: padding and alignment of a cell (kept, not applied).
package net.minecraft.client.gui.layouts;

public class LayoutSettings {
    public LayoutSettings paddingTop(int padding) {
        return this;
    }

    public LayoutSettings paddingLeft(int padding) {
        return this;
    }

    public LayoutSettings paddingRight(int padding) {
        return this;
    }

    public LayoutSettings alignVerticallyMiddle() {
        return this;
    }

    public LayoutSettings alignHorizontallyCenter() {
        return this;
    }
}
