// Stand-in for Minecraft's RenderPipelines: names only, nothing is rendered.
package net.minecraft.client.renderer;

public class RenderPipelines {
    public static final String GUI_TEXTURED = "minecraft:pipeline/gui_textured";
}
