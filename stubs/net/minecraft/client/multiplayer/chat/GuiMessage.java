// Stand-in for Minecraft's GuiMessage: one chat history entry. The mod passes null for the
// signature and the tag, so the stand-in leaves their types open.
package net.minecraft.client.multiplayer.chat;

import net.minecraft.network.chat.Component;

public record GuiMessage(int addedTime, Component content, Object signature, GuiMessageSource source, Object tag) {
}
