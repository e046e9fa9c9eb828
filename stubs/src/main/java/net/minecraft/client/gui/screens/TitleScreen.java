// Stand-in for Minecraft's TitleScreen: the main menu buttons, in the shape the mod's mixin expects.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public class TitleScreen extends Screen {
    public TitleScreen() {
        super(Component.literal("Minecraft"));
    }

    @Override
    protected void init() {
        // Builds only the main buttons; Minecraft also adds more, such as the language and
        // accessibility icon buttons.
        int spacing = 24;
        int buttonWidth = 200;
        int x = this.width / 2 - buttonWidth / 2;
        int y = this.height / 4 + 48;
        addRenderableWidget(Button.builder(Component.translatable("menu.singleplayer"), _ -> {}).bounds(x, y, buttonWidth, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("menu.multiplayer"), _ -> {}).bounds(x, y + spacing, buttonWidth, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("fml.menu.mods"), _ -> {}).bounds(x, y + spacing * 2, buttonWidth, 20).build());
        y += spacing * 3 + 12;
        addRenderableWidget(Button.builder(Component.translatable("menu.options"), _ -> {}).bounds(x, y, 98, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("menu.quit"), _ -> minecraft.stop()).bounds(x + 102, y, 98, 20).build());
    }
}
