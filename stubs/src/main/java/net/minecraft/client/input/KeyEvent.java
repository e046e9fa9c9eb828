// Stand-in for Minecraft's KeyEvent: a GLFW key code.
package net.minecraft.client.input;

public record KeyEvent(int key, int scancode, int modifiers) {
    public static final int ENTER = 257, ESCAPE = 256;

    public boolean isConfirmation() {
        return key == ENTER || key == 335;
    }

    public boolean isEscape() {
        return key == ESCAPE;
    }
}
