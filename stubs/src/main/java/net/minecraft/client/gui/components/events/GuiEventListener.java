// Stand-in for Minecraft's GuiEventListener: what a screen hands input to.
package net.minecraft.client.gui.components.events;

import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;

public interface GuiEventListener {
    default boolean mouseClicked(MouseButtonEvent event, boolean isDoubleClick) {
        return false;
    }

    default boolean keyPressed(KeyEvent event) {
        return false;
    }

    default boolean isMouseOver(double x, double y) {
        return false;
    }

    void setFocused(boolean focused);

    boolean isFocused();
}
