// Stand-in for Minecraft's Screen: holds its widgets and runs init, onClose, keyPressed and mouseClicked.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public abstract class Screen {
    public static final Identifier FOOTER_SEPARATOR = Identifier.withDefaultNamespace("textures/gui/footer_separator.png");

    protected final Component title;
    protected Minecraft minecraft;
    protected Font font;
    public int width, height;
    private final List<GuiEventListener> children = new ArrayList<>();
    private GuiEventListener focused;
    private boolean initialized;

    protected Screen(Component title) {
        this.title = title;
    }

    public Component getTitle() {
        return title;
    }

    public List<GuiEventListener> children() {
        return children;
    }

    /** The first time builds the screen; when it is shown again, as in the game, it only repositions its elements. */
    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        if (initialized) repositionElements();
        else init();
        initialized = true;
    }

    protected void init() {
    }

    /** The game window was resized: the screen repositions its elements, as in the game. */
    public void resize(int width, int height) {
        this.width = width;
        this.height = height;
        repositionElements();
    }

    protected void repositionElements() {
        rebuildWidgets();
    }

    protected void rebuildWidgets() {
        children.clear();
        focused = null;
        init();
    }

    public Font getFont() {
        return font;
    }

    protected <T extends GuiEventListener> T addRenderableWidget(T widget) {
        children.add(widget);
        return widget;
    }

    protected void removeWidget(GuiEventListener widget) {
        children.remove(widget);
    }

    public void setFocused(GuiEventListener listener) {
        if (focused != null) focused.setFocused(false);
        focused = listener;
        if (listener != null) listener.setFocused(true);
    }

    public void setFocused(boolean focused) {
        if (!focused) setFocused(null);
    }

    /**
     * Does nothing here; Minecraft records the dragging flag.
     */
    public void setDragging(boolean dragging) {
    }

    public boolean mouseClicked(MouseButtonEvent event, boolean isDoubleClick) {
        for (GuiEventListener child : List.copyOf(children)) {
            if (child.mouseClicked(event, isDoubleClick)) {
                setFocused(child);
                return true;
            }
        }
        return false;
    }

    public boolean keyPressed(KeyEvent event) {
        if (event.isEscape() && shouldCloseOnEsc()) {
            onClose();
            return true;
        }
        // Other keys go only to the focused child; Minecraft also moves focus with Tab and the
        // arrow keys.
        return focused != null && focused.keyPressed(event);
    }

    public boolean shouldCloseOnEsc() {
        return true;
    }

    public void onClose() {
        minecraft.setScreen(null);
    }

    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        renderMenuBackground(guiGraphics);
        for (GuiEventListener child : List.copyOf(children)) {
            if (child instanceof Renderable renderable) renderable.render(guiGraphics, mouseX, mouseY, partialTick);
        }
    }

    protected void renderMenuBackground(GuiGraphics guiGraphics) {
        renderMenuBackground(guiGraphics, 0, 0, width, height);
    }

    /**
     * Draws nothing here; Minecraft draws the menu background texture over this area.
     */
    protected void renderMenuBackground(GuiGraphics guiGraphics, int x, int y, int width, int height) {
    }
}
