// Stand-in for Minecraft's LinearLayout: children in a row or a column.
package net.minecraft.client.gui.layouts;

public class LinearLayout extends AbstractLayout {
    private LinearLayout(boolean horizontal) {
        super(horizontal);
    }

    public static LinearLayout horizontal() {
        return new LinearLayout(true);
    }

    public static LinearLayout vertical() {
        return new LinearLayout(false);
    }

    public LinearLayout spacing(int spacing) {
        this.spacing = spacing;
        return this;
    }

    public <T extends LayoutElement> T addChild(T child) {
        return add(child);
    }

    /**
     * The settings are ignored here; Minecraft applies their padding and alignment to the cell.
     */
    public <T extends LayoutElement> T addChild(T child, LayoutSettings settings) {
        return add(child);
    }

    public LayoutSettings defaultCellSetting() {
        return new LayoutSettings();
    }

    public LayoutSettings newCellSettings() {
        return new LayoutSettings();
    }
}
