// Stand-in for Minecraft's AbstractLayout: the children of a layout, placed one after another.
package net.minecraft.client.gui.layouts;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public abstract class AbstractLayout implements Layout {
    protected final List<LayoutElement> children = new ArrayList<>();
    private final boolean horizontal;
    protected int x, y, width, height, spacing;

    protected AbstractLayout(boolean horizontal) {
        this.horizontal = horizontal;
    }

    protected <T extends LayoutElement> T add(T child) {
        children.add(child);
        return child;
    }

    @Override
    public void visitChildren(Consumer<LayoutElement> visitor) {
        children.forEach(visitor);
    }

    @Override
    public void arrangeElements() {
        int offset = 0;
        width = height = 0;
        for (LayoutElement child : children) {
            if (child instanceof Layout layout) layout.arrangeElements();
            child.setPosition(horizontal ? x + offset : x, horizontal ? y : y + offset);
            // Spacing follows every child, the last one too, so two 20-wide children with spacing
            // 4 measure 48 here but 44 in Minecraft.
            offset += (horizontal ? child.getWidth() : child.getHeight()) + spacing;
            width = horizontal ? offset : Math.max(width, child.getWidth());
            height = horizontal ? Math.max(height, child.getHeight()) : offset;
        }
    }

    @Override
    public void setX(int x) {
        this.x = x;
    }

    @Override
    public void setY(int y) {
        this.y = y;
    }

    @Override
    public int getX() {
        return x;
    }

    @Override
    public int getY() {
        return y;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }
}
