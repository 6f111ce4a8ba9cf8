/*
 * Registers the client-side `chattranslate` command tree. The bare command and `status` both
 * report status, while `toggle`, `reload` and `test` each call the matching controller method
 * through `run`.
 */
package com.belneto.chattranslator.client;

import com.mojang.brigadier.Command;

import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.ClientCommands;

final class ChatTranslatorCommands {
    private ChatTranslatorCommands() {
    }

    static void register(ClientTranslationController controller) {
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) ->
                dispatcher.register(ClientCommands.literal("chattranslate")
                        .executes(context -> run(controller::status))
                        .then(ClientCommands.literal("toggle").executes(context -> run(controller::toggle)))
                        .then(ClientCommands.literal("reload").executes(context -> run(controller::reload)))
                        .then(ClientCommands.literal("status").executes(context -> run(controller::status)))
                        .then(ClientCommands.literal("test").executes(context -> run(controller::test)))));
    }

    /**
     * Adapts a void controller action to Brigadier's int result and always reports
     * `SINGLE_SUCCESS`; exceptions thrown by the action are not caught here.
     */
    private static int run(Runnable command) {
        command.run();
        return Command.SINGLE_SUCCESS;
    }
}
