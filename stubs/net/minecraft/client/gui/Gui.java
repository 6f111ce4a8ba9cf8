// Stand-in for Minecraft's in-game HUD: the chat and the HUD's tick count.
package net.minecraft.client.gui;

import net.minecraft.client.gui.components.ChatComponent;

public final class Gui {
    private final ChatComponent chat = new ChatComponent();
    private int tickCount;

    public ChatComponent getChat() {
        return chat;
    }

    public int getGuiTicks() {
        return tickCount;
    }

    public void tick() {
        tickCount++;
    }
}
