// Stand-in for Minecraft's ClickEvent: the run-command action.
package net.minecraft.network.chat;

public interface ClickEvent {
    record RunCommand(String command) implements ClickEvent {
    }
}
