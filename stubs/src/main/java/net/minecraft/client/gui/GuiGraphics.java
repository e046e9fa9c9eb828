// Stand-in for Minecraft's GuiGraphics: records the text that render draws instead of drawing pixels.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public class GuiGraphics {
    public final List<String> drawn = new ArrayList<>();

    public void drawString(Font font, String text, int x, int y, int color) {
        drawn.add(text);
    }

    public void drawString(Font font, Component text, int x, int y, int color) {
        drawString(font, text.getString(), x, y, color);
    }

    /**
     * Draws and records nothing, unlike Minecraft, which draws the texture region.
     */
    public void blit(String pipeline, Identifier texture, int x, int y, float u, float v, int width, int height, int textureWidth, int textureHeight) {
    }
}
