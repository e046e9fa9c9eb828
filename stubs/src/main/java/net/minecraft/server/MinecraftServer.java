// Stand-in for Minecraft's server: the players online, by name.
package net.minecraft.server;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.server.level.ServerPlayer;

public class MinecraftServer {
    public final Map<String, ServerPlayer> players = new LinkedHashMap<>();

    public ServerPlayer getPlayerByName(String name) {
        return players.get(name);
    }
}
