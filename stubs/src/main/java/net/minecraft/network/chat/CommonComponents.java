// Stand-in for Minecraft's CommonComponents: shared button labels.
package net.minecraft.network.chat;

public class CommonComponents {
    public static final Component GUI_PROCEED = Component.translatable("gui.proceed");
    public static final Component GUI_CANCEL = Component.translatable("gui.cancel");
    public static final Component GUI_DONE = Component.translatable("gui.done");
}
