// Stand-in for Minecraft's PlayerChatMessage: the text the player signed.
package net.minecraft.network.chat;

public record PlayerChatMessage(String signedContent) {
}
