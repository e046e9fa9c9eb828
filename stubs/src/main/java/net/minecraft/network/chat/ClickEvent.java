// Stand-in for Minecraft's ClickEvent: what clicking a chat text does.
package net.minecraft.network.chat;

public interface ClickEvent {
    record CopyToClipboard(String value) implements ClickEvent {
    }
}
