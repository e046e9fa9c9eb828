// Stand-in for Minecraft's LoadingTab: a tab that shows a loading text.
package net.minecraft.client.gui.components.tabs;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.components.StringWidget;
import net.minecraft.network.chat.Component;

public class LoadingTab extends GridLayoutTab {
    public LoadingTab(Font font, Component title, Component loadingText) {
        super(title);
        layout.addChild(new StringWidget(loadingText, font), 0, 0);
    }
}
