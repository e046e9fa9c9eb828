// Stand-in for Minecraft's PauseScreen: the in-game menu.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public class PauseScreen extends Screen {
    /**
     * showPauseMenu is ignored; Minecraft builds no buttons when it is false.
     */
    public PauseScreen(boolean showPauseMenu) {
        super(Component.translatable("menu.game"));
    }

    @Override
    protected void init() {
        addRenderableWidget(Button.builder(Component.translatable("menu.returnToGame"), _ -> minecraft.setScreen(null)).build());
        addRenderableWidget(Button.builder(Component.translatable("menu.options"), _ -> {}).build());
        addRenderableWidget(Button.builder(Component.translatable("menu.disconnect"), _ -> {}).build());
    }
}
