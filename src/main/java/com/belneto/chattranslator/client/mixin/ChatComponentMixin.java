package com.belneto.chattranslator.client.mixin;

import com.belneto.chattranslator.client.ChatTranslatorClient;

import net.minecraft.client.gui.components.ChatComponent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Drops translations in flight when the chat is cleared, so none of them lands in the new chat.
 */
@Mixin(ChatComponent.class)
public abstract class ChatComponentMixin {
    /**
     * At HEAD, jobs are dropped before the lines go, so none can finish between the clear and the
     * cancel.
     */
    @Inject(method = "clearMessages", at = @At("HEAD"))
    private void chatTranslator$onClearMessages(boolean clearSentMessageHistory, CallbackInfo callback) {
        ChatTranslatorClient.onChatCleared();
    }
}
