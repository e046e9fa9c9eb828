// Stand-in for Minecraft's client: the current screen, the local player, the clipboard and the main-thread task queue.
package net.minecraft.client;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.player.LocalPlayer;

public class Minecraft {
    private static Minecraft instance;

    public final KeyboardHandler keyboardHandler = new KeyboardHandler();
    public final Font font = new Font();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    public Screen screen;
    public LocalPlayer player;
    private boolean running = true;

    public Minecraft() {
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    /** With no screen and no world the title screen is shown, as in the game. */
    public void setScreen(Screen screen) {
        if (screen == null && player == null) screen = new TitleScreen();
        this.screen = screen;
        if (screen != null) screen.init(this, 427, 240);
    }

    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** Runs one task queued for the main thread, if any; the host calls it between commands. */
    public boolean runTask() {
        Runnable task = tasks.poll();
        if (task != null) task.run();
        return task != null;
    }

    public void stop() {
        running = false;
    }

    public boolean isRunning() {
        return running;
    }
}
