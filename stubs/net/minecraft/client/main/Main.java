// Stand-in for the Minecraft client's start, with the host's part of Fabric Loader and Mod Menu:
// loads the mods on the classpath as the loader would, fires the game's events from typed input
// lines, ticks 20 times a second on this thread (the client thread) and prints the chat and the
// open screen as text.
package net.minecraft.client.main;

import com.mojang.brigadier.CommandDispatcher;
import com.terraformersmc.modmenu.api.ModMenuApi;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.time.Instant;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.shedaniel.clothconfig2.gui.ClothConfigScreen;
import me.shedaniel.clothconfig2.gui.entries.AbstractConfigListEntry;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.multiplayer.chat.GuiMessageSource;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.PlayerChatMessage;

/**
 * Runs the whole client on the one starting thread: each mod entrypoint is called once, then every
 * 50 ms tick first handles the queued input lines, held back while a :wait deadline lies ahead,
 * and then ticks. The game's events are fired with null in place of network handlers, senders,
 * registries and command sources, where the game passes real objects.
 */
public final class Main {
    private static final String END_OF_INPUT = "\0";
    private static final Pattern PLAYER_CHAT = Pattern.compile("<([^>]+)> (.*)", Pattern.DOTALL);

    private final Minecraft client = Minecraft.getInstance();
    private final CommandDispatcher<FabricClientCommandSource> dispatcher = new CommandDispatcher<>();
    private List<ModMenuApi> modMenuEntrypoints;
    private Screen shownScreen;
    private long resumeAt;

    public static void main(String[] args) throws Exception {
        new Main().run(Path.of(args.length > 0 ? args[0] : "run"));
        System.exit(0);
    }

    private void run(Path gameDir) throws Exception {
        FabricLoader loader = FabricLoader.start(gameDir);
        for (ClientModInitializer initializer : loader.getEntrypoints("client", ClientModInitializer.class)) {
            initializer.onInitializeClient();
        }
        modMenuEntrypoints = loader.getEntrypoints("modmenu", ModMenuApi.class);
        // Fired once at start with a null build context, whereas Fabric fires it per connection
        // with the game's command build context.
        ClientCommandRegistrationCallback.EVENT.invoker().register(dispatcher, null);
        System.out.println("Game folder " + gameDir.toAbsolutePath() + ". Type :join ADDRESS, <Name> text, "
                + ":system text, :overlay text, /command, :leave, :clear, :config, :set N VALUE, :save, :close, :wait SECONDS.");

        LinkedBlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                in.lines().forEach(lines::add);
            } catch (Exception exception) {
                System.out.println("Input failed: " + exception);
            }
            lines.add(END_OF_INPUT);
        }, "input");
        reader.setDaemon(true);
        reader.start();

        for (boolean quit = false; !quit; ) {
            long tickStart = System.currentTimeMillis();
            while (System.currentTimeMillis() >= resumeAt && !lines.isEmpty()) {
                String line = lines.poll();
                quit = line.equals(END_OF_INPUT);
                if (quit) {
                    break;
                }
                try {
                    handle(line.strip().replace("\\n", "\n"));
                } catch (RuntimeException exception) {
                    System.out.println(exception.getMessage());
                }
            }
            tick();
            Thread.sleep(Math.max(0, 50 - (System.currentTimeMillis() - tickStart)));
        }
    }

    private void tick() {
        client.runAllTasks();
        client.gui.tick();
        // The end-of-tick event fires here, before the screen ticks, whereas Fabric fires it at
        // the end of the game's whole tick, after the screen has ticked.
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
        if (client.screen != null) {
            client.screen.tick();
        }
        client.gui.getChat().render();
        if (client.screen != shownScreen) {
            shownScreen = client.screen;
            System.out.println(shownScreen == null ? "== no screen ==" : shownScreen);
        }
    }

    /** A "\n" typed in a message stands for a line break. */
    private void handle(String line) {
        String[] words = line.split(" ", 2);
        String rest = words.length > 1 ? words[1] : "";
        Matcher chat = PLAYER_CHAT.matcher(line);
        if (chat.matches()) {
            Component message = Component.literal(line);
            // The sender and bound chat type are null, and the signed message holds only the text
            // after the name, where the game gives a full profile, chat type and signed message.
            ClientReceiveMessageEvents.CHAT.invoker().onReceiveChatMessage(
                    message, new PlayerChatMessage(chat.group(2)), null, null, Instant.now());
            client.gui.getChat().addMessage(message, GuiMessageSource.PLAYER);
        } else if (line.startsWith("/")) {
            dispatcher.execute(line.substring(1), null);
        } else {
            switch (words[0]) {
                case ":join" -> {
                    client.setCurrentServer(rest.isBlank() ? null : new ServerData(rest.strip()));
                    ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(null, null, client);
                }
                case ":leave" -> {
                    ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(null, client);
                    client.setCurrentServer(null);
                }
                case ":system" -> {
                    Component message = Component.literal(rest);
                    ClientReceiveMessageEvents.GAME.invoker().onReceiveGameMessage(message, false);
                    client.gui.getChat().addMessage(message, GuiMessageSource.SYSTEM_SERVER);
                }
                case ":overlay" -> ClientReceiveMessageEvents.GAME.invoker().onReceiveGameMessage(Component.literal(rest), true);
                case ":clear" -> client.gui.getChat().clearMessages(false);
                case ":wait" -> resumeAt = System.currentTimeMillis() + (long) (Double.parseDouble(rest) * 1000);
                case ":config" -> modMenuEntrypoints.forEach(api -> client.setScreen(api.getModConfigScreenFactory().create(client.screen)));
                case ":set" -> set(rest);
                case ":save" -> configScreen().saveAll(true);
                case ":close" -> configScreen().onClose();
                default -> System.out.println("Unknown input: " + line);
            }
        }
    }

    private void set(String numberAndValue) {
        String[] parts = numberAndValue.split(" ", 2);
        List<AbstractConfigListEntry<?>> entries = configScreen().entries();
        int index = Integer.parseInt(parts[0]) - 1;
        if (index < 0 || index >= entries.size() || !entries.get(index).input(parts.length > 1 ? parts[1] : "")) {
            System.out.println("Entry " + parts[0] + " does not take that value");
            return;
        }
        System.out.println(parts[0] + ". " + entries.get(index));
    }

    private ClothConfigScreen configScreen() {
        if (client.screen instanceof ClothConfigScreen screen) {
            return screen;
        }
        throw new IllegalStateException("No settings screen is open; type :config first");
    }
}
