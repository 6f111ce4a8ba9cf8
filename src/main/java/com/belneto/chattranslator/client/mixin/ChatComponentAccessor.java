/*
 * Mixin accessor that exposes ChatComponent's private allMessages list through a prefixed getter,
 * so the list can be read without reflection.
 */
package com.belneto.chattranslator.client.mixin;

import java.util.List;

import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.client.multiplayer.chat.GuiMessage;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(ChatComponent.class)
public interface ChatComponentAccessor {
    @Accessor("allMessages")
    List<GuiMessage> chatTranslator$getAllMessages();
}
