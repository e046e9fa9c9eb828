// Stand-in for NeoForge FML's loader: only the game folder, set by the stand-in host and tests.
package net.neoforged.fml.loading;

import java.nio.file.Path;

public class FMLLoader {
    private static FMLLoader current;
    private final Path gameDir;

    public FMLLoader(Path gameDir) {
        this.gameDir = gameDir;
    }

    public static FMLLoader getCurrent() {
        return current;
    }

    public static void setCurrent(FMLLoader loader) {
        current = loader;
    }

    public Path getGameDir() {
        return gameDir;
    }
}
