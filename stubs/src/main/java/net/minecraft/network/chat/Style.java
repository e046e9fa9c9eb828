// Stand-in for Minecraft's Style: a text's colour and click event.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

/**
 * Unlike Minecraft's Style, this has no bold, italic or hover fields.
 */
public record Style(ChatFormatting color, ClickEvent clickEvent) {
    public static final Style EMPTY = new Style(null, null);

    public Style withClickEvent(ClickEvent event) {
        return new Style(color, event);
    }

    public Style withColor(ChatFormatting formatting) {
        return new Style(formatting, clickEvent);
    }

    public ClickEvent getClickEvent() {
        return clickEvent;
    }
}
