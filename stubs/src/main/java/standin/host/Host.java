// The stand-in host: constructs the mod's @Mod classes like NeoForge, posts the registration events, carries payloads between
// client and server through the registered codecs, and runs a player's or an admin's commands read one a line.
package standin.host;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.JarURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.suggestion.Suggestion;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.components.AbstractSelectionList;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.CycleButton;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.StringWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.components.tabs.TabNavigationBar;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.fml.loading.FMLLoader;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.lifecycle.ClientStoppingEvent;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import software.sava.core.accounts.PublicKey;

public class Host {
    private static final String HELP = """
            commands: screen | press LABEL | type N TEXT | key enter|escape | select N | resize W H | title | pause | config | clipboard | click
                      join [NAME] | announce NAME ADDRESS | leave [NAME] | run console|NAME COMMAND | suggest COMMAND | wait | stop""";
    private static Host current;

    private final boolean dedicated;
    private final PrintStream out;
    private final MinecraftServer server = new MinecraftServer();
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    private final IEventBus modBus = BusBuilder.builder().build();
    private final List<ModContainer> mods = new ArrayList<>();
    private final List<PayloadRegistrar.Registration<?>> payloads = new ArrayList<>();
    private Minecraft minecraft;
    private ServerPlayer localServerPlayer;
    private Component lastChat;

    private Host(boolean dedicated, PrintStream out) {
        this.dedicated = dedicated;
        this.out = out;
    }

    public static Host current() {
        return current;
    }

    public static void run(boolean dedicated, Path gameDir, InputStream in, PrintStream out) throws Exception {
        Host host = current = new Host(dedicated, out);
        FMLLoader.setCurrent(new FMLLoader(gameDir));
        FMLEnvironment.dist = dedicated ? Dist.DEDICATED_SERVER : Dist.CLIENT;
        host.loadMods();
        RegisterPayloadHandlersEvent payloadEvent = host.modBus.post(new RegisterPayloadHandlersEvent());
        host.payloads.addAll(payloadEvent.registrations);
        // The event is posted once at start-up, whereas the game posts RegisterCommandsEvent again
        // each time it rebuilds its commands, as on a reload.
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(host.dispatcher));
        out.println((dedicated ? "dedicated server" : "client") + " started in " + gameDir + " with " + host.mods.size() + " mod classes");
        if (!dedicated) {
            host.minecraft = new Minecraft();
            host.attempt(() -> host.command("title"));
        }
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        for (String line; (line = reader.readLine()) != null; ) {
            if (line.isBlank()) continue;
            String command = line.stripLeading();
            out.println("> " + command);
            if (host.attempt(() -> host.command(command)) || host.minecraft != null && !host.minecraft.isRunning()) break;
            host.attempt(host::runTasks);
        }
        if (!dedicated) NeoForge.EVENT_BUS.post(new ClientStoppingEvent());
        out.println("stopped");
    }

    private interface Step {
        Object run() throws Exception;
    }

    /** Runs a step and prints what it throws; true when the step asked to stop. */
    private boolean attempt(Step step) {
        try {
            return Boolean.TRUE.equals(step.run());
        } catch (Throwable e) {
            Throwable cause = e instanceof InvocationTargetException ite ? ite.getCause() : e;
            out.println("error: " + cause + (cause.getCause() != null ? " (caused by " + cause.getCause() + ")" : ""));
            return false;
        }
    }

    /** Constructs each @Mod class of the mod's class path entry that fits this side, as NeoForge does. */
    private void loadMods() throws Exception {
        ClassLoader loader = Host.class.getClassLoader();
        URL modsToml = loader.getResource("META-INF/neoforge.mods.toml");
        // The toml only marks the class path root to scan and its contents are never read, whereas
        // NeoForge takes mod ids and dependencies from it and matches them to @Mod values.
        String root = modsToml.toString().substring(0, modsToml.toString().length() - "META-INF/neoforge.mods.toml".length());
        List<String> classes = new ArrayList<>();
        if (modsToml.getProtocol().equals("jar")) {
            try (JarFile jar = ((JarURLConnection) modsToml.openConnection()).getJarFile()) {
                jar.stream().map(e -> e.getName()).filter(n -> n.endsWith(".class")).forEach(classes::add);
            }
        } else {
            Path dir = Path.of(URI.create(root));
            try (Stream<Path> files = Files.walk(dir)) {
                files.filter(f -> f.toString().endsWith(".class")).forEach(f -> classes.add(dir.relativize(f).toString().replace('\\', '/')));
            }
        }
        Dist side = FMLEnvironment.dist;
        for (String file : classes) {
            byte[] bytes;
            try (InputStream in = loader.getResourceAsStream(file)) {
                bytes = in.readAllBytes();
            }
            if (!new String(bytes, StandardCharsets.ISO_8859_1).contains("Lnet/neoforged/fml/common/Mod;")) continue;
            Class<?> modClass = Class.forName(file.substring(0, file.length() - 6).replace('/', '.'), false, loader);
            Mod mod = modClass.getAnnotation(Mod.class);
            if (mod == null || !List.of(mod.dist()).contains(side)) continue;
            ModContainer container = new ModContainer(mod.value());
            // The first public constructor is used, and the Dist goes to any parameter that is
            // neither ModContainer nor IEventBus; NeoForge instead refuses a mod class with more
            // than one constructor or an argument type it does not support.
            Constructor<?> constructor = modClass.getConstructors()[0];
            Object[] args = Stream.of(constructor.getParameterTypes())
                    .map(type -> type == ModContainer.class ? container : type == IEventBus.class ? modBus : side).toArray();
            constructor.newInstance(args);
            mods.add(container);
        }
    }

    private Object command(String line) throws Exception {
        String[] words = line.split(" ", 3);
        String arg = words.length > 1 ? line.substring(words[0].length() + 1) : "";
        Screen screen = minecraft == null ? null : minecraft.screen;
        switch (words[0]) {
            case "screen" -> showScreen();
            case "press" -> {
                AbstractButton button = widgets(AbstractButton.class).stream().filter(b -> b.getMessage().getString().equals(arg)).findFirst()
                        .orElseThrow(() -> new IllegalArgumentException("no button " + arg));
                if (button.active) button.onPress();
                else out.println("button " + arg + " is inactive");
            }
            case "type" -> {
                EditBox box = widgets(EditBox.class).get(Integer.parseInt(words[1]) - 1);
                box.deleteAll();
                box.insertText(words.length > 2 ? words[2] : "");
                out.println("box " + words[1] + ": " + box.getValue());
            }
            case "resize" -> screen.resize(Integer.parseInt(words[1]), Integer.parseInt(words[2]));
            case "key" -> screen.keyPressed(new KeyEvent(arg.equals("escape") ? KeyEvent.ESCAPE : KeyEvent.ENTER, 0, 0));
            case "select" -> {
                AbstractSelectionList<?> list = widgets(AbstractSelectionList.class).getFirst();
                selectRow(list, Integer.parseInt(arg) - 1);
            }
            case "title" -> minecraft.setScreen(new TitleScreen());
            case "pause" -> minecraft.setScreen(new PauseScreen(true));
            case "config" -> {
                for (ModContainer mod : mods) {
                    mod.getCustomExtension(IConfigScreenFactory.class).ifPresent(f -> minecraft.setScreen(f.createScreen(mod, screen)));
                }
            }
            case "clipboard" -> out.println("clipboard: " + minecraft.keyboardHandler.getClipboard());
            case "click" -> {
                if (lastChat != null && copyText(lastChat) != null) minecraft.keyboardHandler.setClipboard(copyText(lastChat));
                out.println("clicked: " + describe(lastChat));
            }
            case "join" -> join(arg.isEmpty() ? null : arg);
            case "announce" -> deliver(new CustomPacketPayload.Type<>(net.minecraft.resources.Identifier.fromNamespaceAndPath("craftwallet", "announce")),
                    true, PublicKey.fromBase58Encoded(words[2]).toByteArray(), player(words[1]));
            case "leave" -> leave(arg.isEmpty() ? localServerPlayer : player(arg));
            case "run" -> {
                ServerPlayer player = words[1].equals("console") ? null : player(words[1]);
                String name = player == null ? "console" : words[1];
                CommandSourceStack source = new CommandSourceStack(server, player, (success, message) -> {
                    if (player != null && player == localServerPlayer) lastChat = message;
                    out.println((success ? "feedback to " : "failure to ") + name + ": " + describe(message));
                });
                try {
                    out.println("result: " + dispatcher.execute(words[2].replaceFirst("^/", ""), source));
                } catch (com.mojang.brigadier.exceptions.CommandSyntaxException e) {
                    out.println("failure to " + name + ": " + e.getMessage());
                }
            }
            case "suggest" -> out.println("suggestions: " + dispatcher.getCompletionSuggestions(arg.replaceFirst("^/", ""),
                    new CommandSourceStack(server, null, (s, m) -> {})).join().getList().stream().map(Suggestion::getText).toList());
            case "wait" -> {
                do ForkJoinPool.commonPool().awaitQuiescence(60, TimeUnit.SECONDS); while (runTasks());
                out.println("idle");
            }
            case "stop" -> {
                return true;
            }
            default -> out.println(HELP);
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    private static <E extends AbstractSelectionList.Entry<E>> void selectRow(AbstractSelectionList<E> list, int row) {
        list.setSelected(list.children().get(row));
    }

    private boolean runTasks() {
        boolean ran = false;
        while (minecraft != null && minecraft.runTask()) ran = true;
        return ran;
    }

    private ServerPlayer player(String name) {
        ServerPlayer player = server.getPlayerByName(name);
        if (player == null) throw new IllegalArgumentException("no player " + name + " online");
        return player;
    }

    private <T> List<T> widgets(Class<T> type) {
        return minecraft.screen.children().stream().filter(type::isInstance).map(type::cast).toList();
    }

    private void showScreen() {
        Screen screen = minecraft.screen;
        if (screen == null) {
            out.println("screen: none (in game)");
            return;
        }
        out.println("screen: " + screen.getTitle().getString() + " (" + screen.getClass().getSimpleName() + ")");
        int box = 0;
        for (GuiEventListener child : screen.children()) {
            String text = switch (child) {
                case EditBox b -> "box " + ++box + ": " + b.getValue() + (b.isEditable() ? "" : " (read-only)");
                case CycleButton<?> c -> "cycle " + c.getMessage().getString() + ": " + c.getValueText().getString();
                case AbstractButton b -> "button: " + b.getMessage().getString() + (b.getTooltip() == null ? "" : " (tooltip " + b.getTooltip().message().getString() + ")")
                        + (b.active ? "" : " (inactive)");
                case StringWidget s -> "text: " + s.getMessage().getString();
                case AbstractSelectionList<?> l -> "list: " + l.children().size() + " rows" + (l.getSelected() == null ? "" : ", row " + (l.children().indexOf(l.getSelected()) + 1) + " selected");
                case TabNavigationBar t -> "tabs: " + t.getTabs().stream().map(tab -> tab.getTabTitle().getString()).toList();
                case AbstractWidget w -> w.getClass().getSimpleName();
                default -> child.getClass().getSimpleName();
            };
            out.println("  " + text);
        }
        GuiGraphics graphics = new GuiGraphics();
        screen.render(graphics, 0, 0, 0);
        out.println("  draws: " + String.join(" | ", graphics.drawn));
    }

    /** A component's text, with the text its click copies in braces. */
    private static String describe(Component component) {
        if (component == null) return "nothing";
        String copy = copyText(component);
        return component.getString() + (copy == null ? "" : " {copy: " + copy + "}");
    }

    private static String copyText(Component component) {
        if (component.getStyle().getClickEvent() instanceof ClickEvent.CopyToClipboard copy) return copy.value();
        return component.getSiblings().stream().map(Host::copyText).filter(text -> text != null).findFirst().orElse(null);
    }

    private void join(String name) {
        boolean local = name == null;
        if (local && dedicated) throw new IllegalStateException("a dedicated server has no local player: join NAME");
        if (local && localServerPlayer != null) throw new IllegalStateException("already in the game");
        String playerName = local ? "Dev" : name;
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + playerName).getBytes(StandardCharsets.UTF_8)), playerName);
        ServerPlayer player = new ServerPlayer(profile);
        server.players.put(playerName, player);
        NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(player, new Level(false)));
        if (local) {
            localServerPlayer = player;
            minecraft.player = new LocalPlayer(profile);
            minecraft.setScreen(null);
            NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(minecraft.player, new Level(true)));
        }
        out.println(playerName + " joined");
    }

    private void leave(ServerPlayer player) {
        if (player == null) throw new IllegalStateException("not in the game");
        server.players.remove(player.getGameProfile().name());
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        if (player == localServerPlayer) {
            // This is posted without the player or connection that NeoForge's LoggingOut event
            // carries.
            NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
            localServerPlayer = null;
            minecraft.player = null;
            minecraft.setScreen(null);
        }
        out.println(player.getGameProfile().name() + " left");
    }

    public void sendToServer(CustomPacketPayload payload) {
        // Encoding, decoding and the server handler all run inside this call, so the handler has
        // finished before send returns; the game instead queues the payload on the connection and
        // handles it later.
        deliver(payload.type(), true, encode(payload, true), localServerPlayer);
    }

    public void sendToClient(ServerPlayer player, CustomPacketPayload payload) {
        byte[] bytes = encode(payload, false);
        // Only the local player's client is simulated: a payload for any other player is encoded
        // through its codec and reported by size, and is never decoded or handled.
        if (player != localServerPlayer) out.println("payload to " + player.getGameProfile().name() + "'s client: " + payload.type().id() + " (" + bytes.length + " bytes)");
        else deliver(payload.type(), false, bytes, minecraft.player);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private byte[] encode(CustomPacketPayload payload, boolean toServer) {
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf();
        ((net.minecraft.network.codec.StreamCodec) registration(payload.type(), toServer).codec()).encode(buffer, payload);
        return buffer.array();
    }

    /** Decodes the bytes through the codec registered for the type and hands the payload to its handler on the receiving side. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private void deliver(CustomPacketPayload.Type<?> type, boolean toServer, byte[] bytes, Player player) {
        PayloadRegistrar.Registration registration = registration(type, toServer);
        Object payload = registration.codec().decode(new RegistryFriendlyByteBuf(bytes));
        if (registration.handler() == null) out.println("no handler for " + type.id() + " on this side");
        else try {
            // This context answers only player(), whereas NeoForge's IPayloadContext also offers
            // reply, disconnect and enqueueWork.
            registration.handler().handle(payload, () -> player);
        } catch (RuntimeException e) {
            if (!toServer) throw e;
            // As in the game, a server-side handler that throws disconnects the player who sent the payload.
            out.println(player.getGameProfile().name() + " disconnected: " + e);
            leave((ServerPlayer) player);
        }
    }

    private PayloadRegistrar.Registration<?> registration(CustomPacketPayload.Type<?> type, boolean toServer) {
        return payloads.stream().filter(r -> r.type().id().equals(type.id()) && r.toServer() == toServer).findFirst()
                .orElseThrow(() -> new IllegalStateException("payload " + type.id() + " is not registered"));
    }
}
