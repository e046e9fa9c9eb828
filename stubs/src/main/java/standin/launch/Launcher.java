// The stand-in host's start: applies the mod's mixins with the real Mixin library, then runs the host in a class loader that transforms game and mod classes.
package standin.launch;

import java.io.InputStream;
import java.io.PrintStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.llamalad7.mixinextras.MixinExtrasBootstrap;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.service.MixinService;

public class Launcher {
    public static final String MODS_TOML = "META-INF/neoforge.mods.toml";
    private static IMixinTransformer transformer;
    private static String modRoot;
    private static ClassLoader gameLoader;

    /** Usage: [--server] GAME_DIR; then reads host commands from standard input. */
    public static void main(String[] args) throws Exception {
        boolean server = args.length > 0 && args[0].equals("--server");
        if (args.length != (server ? 2 : 1)) {
            System.err.println("usage: [--server] GAME_DIR");
            System.exit(2);
        }
        run(server, Path.of(args[server ? 1 : 0]), System.in, System.out);
    }

    /** Runs one game session on a fresh class loader, so each session starts with the game's and the mod's state new. */
    public static void run(boolean server, Path gameDir, InputStream in, PrintStream out) throws Exception {
        synchronized (Launcher.class) {
            if (transformer == null) bootstrap();
            gameLoader = new GameClassLoader(Launcher.class.getClassLoader(), transformer, modRoot);
        }
        gameLoader.loadClass("standin.host.Host")
                .getMethod("run", boolean.class, Path.class, InputStream.class, PrintStream.class)
                .invoke(null, server, gameDir, in, out);
    }

    public static ClassLoader gameLoader() {
        return gameLoader;
    }

    private static void bootstrap() throws Exception {
        URL mods = Launcher.class.getClassLoader().getResource(MODS_TOML);
        if (mods == null) throw new IllegalStateException("No mod on the class path: " + MODS_TOML + " is missing");
        modRoot = mods.toString().substring(0, mods.toString().length() - MODS_TOML.length());
        String modsToml;
        try (InputStream in = mods.openStream()) {
            modsToml = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        System.setProperty("mixin.service", standin.launch.MixinService.class.getName());
        MixinBootstrap.init();
        Matcher config = Pattern.compile("config\\s*=\\s*\"([^\"]+)\"").matcher(modsToml);
        while (config.find()) Mixins.addConfiguration(config.group(1));
        standin.launch.MixinService service = (standin.launch.MixinService) MixinService.getService();
        transformer = service.transformerFactory().createTransformer();
        MixinExtrasBootstrap.init();
        standin.launch.MixinService.phaseConsumer.accept(MixinEnvironment.Phase.DEFAULT);
        // The mixins in this mod are client ones; a dedicated server never loads their targets.
        MixinEnvironment.getCurrentEnvironment().setSide(MixinEnvironment.Side.CLIENT);
    }
}
