// Stand-in for Minecraft's CommandSourceStack: who runs a command, on which server, with what permission level, and where its feedback goes.
// The console has the owners' level 4; a player has level 0, as on a server with no operators.
package net.minecraft.commands;

import java.util.function.BiConsumer;
import java.util.function.Supplier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class CommandSourceStack {
    private static final SimpleCommandExceptionType NOT_PLAYER = new SimpleCommandExceptionType("A player is required to run this command here");

    private final MinecraftServer server;
    private final ServerPlayer player;
    /** Takes each message, with true for success and false for failure. */
    private final BiConsumer<Boolean, Component> output;

    public CommandSourceStack(MinecraftServer server, ServerPlayer player, BiConsumer<Boolean, Component> output) {
        this.server = server;
        this.player = player;
        this.output = output;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public boolean hasPermission(int level) {
        return (player == null ? 4 : 0) >= level;
    }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (player == null) throw NOT_PLAYER.create();
        return player;
    }

    public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) {
        output.accept(true, message.get());
    }

    public void sendFailure(Component message) {
        output.accept(false, message);
    }
}
