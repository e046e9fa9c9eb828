// Stand-in for Minecraft's AbstractSelectionList: rows of entries with one selected.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public abstract class AbstractSelectionList<E extends AbstractSelectionList.Entry<E>> extends AbstractWidget {
    protected final Minecraft minecraft;
    protected final int itemHeight;
    private final List<E> entries = new ArrayList<>();
    private E selected;

    public AbstractSelectionList(Minecraft minecraft, int width, int height, int y, int itemHeight) {
        super(0, y, width, height, Component.empty());
        this.minecraft = minecraft;
        this.itemHeight = itemHeight;
    }

    public List<E> children() {
        return Collections.unmodifiableList(entries);
    }

    protected int addEntry(E entry) {
        entry.list = this;
        entries.add(entry);
        return entries.size() - 1;
    }

    public E getSelected() {
        return selected;
    }

    public void setSelected(E entry) {
        selected = entry;
    }

    public int getRowWidth() {
        return 220;
    }

    public void updateSizeAndPosition(int width, int height, int y) {
        this.width = width;
        this.height = height;
        this.y = y;
    }

    protected void renderListSeparators(GuiGraphics guiGraphics) {
    }

    protected void renderListBackground(GuiGraphics guiGraphics) {
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        renderListBackground(guiGraphics);
        // Every entry is rendered with hovered false and no scrolling or clipping, unlike
        // Minecraft, which renders only visible rows with real hover state.
        for (E entry : entries) entry.renderContent(guiGraphics, mouseX, mouseY, false, partialTick);
        renderListSeparators(guiGraphics);
    }

    public abstract static class Entry<E extends Entry<E>> {
        AbstractSelectionList<E> list;

        public abstract void renderContent(GuiGraphics guiGraphics, int mouseX, int mouseY, boolean hovered, float partialTick);

        private int index() {
            return list.entries.indexOf(this);
        }

        public int getContentX() {
            return list.x + (list.width - list.getRowWidth()) / 2;
        }

        public int getContentRight() {
            return getContentX() + list.getRowWidth();
        }

        public int getContentYMiddle() {
            // Ignores scrolling, unlike Minecraft, whose row positions shift by the scroll amount.
            return list.y + index() * list.itemHeight + list.itemHeight / 2;
        }
    }
}
