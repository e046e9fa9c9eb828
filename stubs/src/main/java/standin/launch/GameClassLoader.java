// Part of the stand-in host: a child-first class loader for the game, the stand-ins and the mod, passing each class through Mixin.
package standin.launch;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

public class GameClassLoader extends ClassLoader {
    private static final String[] GAME_PACKAGES = {"net.minecraft.", "com.mojang.", "net.neoforged.api.", "net.neoforged.fml.",
            "net.neoforged.neoforge.", "me.shedaniel.", "dev.architectury.", "architectury_inject", "standin.host."};

    private final IMixinTransformer transformer;
    private final String modRoot;

    GameClassLoader(ClassLoader parent, IMixinTransformer transformer, String modRoot) {
        super(parent);
        this.transformer = transformer;
        this.modRoot = modRoot;
    }

    /** The stand-ins of the game and every class of the mod (the class path entry that holds its mods.toml). */
    private boolean isGameClass(String name) {
        for (String prefix : GAME_PACKAGES) if (name.startsWith(prefix)) return true;
        URL url = getParent().getResource(name.replace('.', '/') + ".class");
        return url != null && url.toString().startsWith(modRoot);
    }

    static byte[] classBytes(String name) throws ClassNotFoundException {
        try (InputStream in = GameClassLoader.class.getClassLoader().getResourceAsStream(name.replace('.', '/') + ".class")) {
            if (in == null) throw new ClassNotFoundException(name);
            return in.readAllBytes();
        } catch (IOException e) {
            throw new ClassNotFoundException(name, e);
        }
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        if (!isGameClass(name)) return super.loadClass(name, resolve);
        synchronized (getClassLoadingLock(name)) {
            Class<?> loaded = findLoadedClass(name);
            if (loaded == null) {
                byte[] bytes = transformer.transformClassBytes(name, name, classBytes(name));
                loaded = defineClass(name, bytes, 0, bytes.length);
            }
            return loaded;
        }
    }
}
