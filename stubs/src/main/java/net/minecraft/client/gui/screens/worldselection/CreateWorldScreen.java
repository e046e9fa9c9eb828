// Stand-in for Minecraft's CreateWorldScreen: only the tab header texture the mod draws.
package net.minecraft.client.gui.screens.worldselection;

import net.minecraft.resources.Identifier;

public class CreateWorldScreen {
    public static final Identifier TAB_HEADER_BACKGROUND = Identifier.withDefaultNamespace("textures/gui/tab_header_background.png");
}
