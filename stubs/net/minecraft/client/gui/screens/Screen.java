// Stand-in for Minecraft's Screen: a titled screen that ticks and closes.
package net.minecraft.client.gui.screens;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

public class Screen {
    protected final Component title;

    protected Screen(Component title) {
        this.title = title;
    }

    public void tick() {
    }

    public void onClose() {
        Minecraft.getInstance().setScreen(null);
    }
}
