/*
 * Fabric client entry point that creates one `ClientTranslationController` over a
 * `ConfigurationManager` rooted at the Fabric config directory. It stores the controller in a
 * static field and wires client events to it: player chat, game messages that are not overlays,
 * server join with the current server identity, disconnect and end of each client tick. It also
 * registers the commands. The static field is shared with `onChatCleared` and `controller()`,
 * which other client code uses to reach the same instance.
 */
package com.belneto.chattranslator.client;

import com.belneto.chattranslator.config.ConfigurationManager;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.loader.api.FabricLoader;

public final class ChatTranslatorClient implements ClientModInitializer {
    private static ClientTranslationController controller;

    @Override
    public void onInitializeClient() {
        ConfigurationManager configurations = new ConfigurationManager(FabricLoader.getInstance().getConfigDir());
        controller = new ClientTranslationController(configurations);

        ClientReceiveMessageEvents.CHAT.register((message, signedMessage, sender, boundType, receivedAt) ->
                controller.receivePlayerMessage(message, signedMessage));
        ClientReceiveMessageEvents.GAME.register((message, overlay) -> {
            // Overlay (action-bar) game messages are skipped; only chat-area messages go to the
            // controller.
            if (!overlay) {
                controller.receiveSystemMessage(message);
            }
        });
        ClientPlayConnectionEvents.JOIN.register((listener, sender, client) ->
                controller.join(ServerIdentity.current(client)));
        ClientPlayConnectionEvents.DISCONNECT.register((listener, client) -> controller.disconnect());
        ClientTickEvents.END_CLIENT_TICK.register(client -> controller.tick());
        ChatTranslatorCommands.register(controller);
    }

    /**
     * Static hook that is safe to reach before initialization: when no controller exists yet, it
     * does nothing.
     */
    public static void onChatCleared() {
        if (controller != null) {
            controller.chatCleared();
        }
    }

    /**
     * Fails fast with `IllegalStateException` if called before `onInitializeClient` has set the
     * controller.
     */
    static ClientTranslationController controller() {
        if (controller == null) {
            throw new IllegalStateException("Chat Translator is not initialized");
        }
        return controller;
    }
}
