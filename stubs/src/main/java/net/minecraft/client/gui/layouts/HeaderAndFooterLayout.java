// Stand-in for Minecraft's HeaderAndFooterLayout: a header, contents and a footer over a screen.
package net.minecraft.client.gui.layouts;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.components.StringWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class HeaderAndFooterLayout implements Layout {
    private final Screen screen;
    private final LinearLayout header = LinearLayout.vertical(), contents = LinearLayout.vertical(), footer = LinearLayout.horizontal();
    private final int headerHeight = 33, footerHeight = 33;

    public HeaderAndFooterLayout(Screen screen) {
        this.screen = screen;
    }

    public void addTitleHeader(Component title, Font font) {
        header.addChild(new StringWidget(title, font));
    }

    public <T extends LayoutElement> T addToContents(T child) {
        return contents.addChild(child);
    }

    public <T extends LayoutElement> T addToFooter(T child) {
        return footer.addChild(child);
    }

    public int getHeaderHeight() {
        return headerHeight;
    }

    public int getFooterHeight() {
        return footerHeight;
    }

    public int getContentHeight() {
        return screen.height - headerHeight - footerHeight;
    }

    @Override
    public void visitChildren(Consumer<LayoutElement> visitor) {
        visitor.accept(header);
        visitor.accept(contents);
        visitor.accept(footer);
    }

    @Override
    public void arrangeElements() {
        // Every part sits at the left edge here; Minecraft centres the header, contents and footer
        // across the screen's width.
        header.setPosition(0, 0);
        contents.setPosition(0, headerHeight);
        footer.setPosition(0, screen.height - footerHeight);
        visitChildren(child -> ((Layout) child).arrangeElements());
    }

    @Override
    public void setX(int x) {
    }

    @Override
    public void setY(int y) {
    }

    @Override
    public int getX() {
        return 0;
    }

    @Override
    public int getY() {
        return 0;
    }

    @Override
    public int getWidth() {
        return screen.width;
    }

    @Override
    public int getHeight() {
        return screen.height;
    }
}
