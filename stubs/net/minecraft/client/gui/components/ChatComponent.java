// Stand-in for Minecraft's chat: the message history, newest first, printed as text lines when it
// has changed. It implements the mod's ChatComponentAccessor and calls its clear hook itself,
// standing in for the weaving of the mod's mixins by the real loader.
package net.minecraft.client.gui.components;

import com.belneto.chattranslator.client.ChatTranslatorClient;
import com.belneto.chattranslator.client.mixin.ChatComponentAccessor;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.chat.GuiMessage;
import net.minecraft.client.multiplayer.chat.GuiMessageSource;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;

public class ChatComponent implements ChatComponentAccessor {
    private static final int SHOWN_MESSAGES = 10;
    private static final int MAX_MESSAGES = 100;

    private final List<GuiMessage> allMessages = new ArrayList<>();
    private boolean changed;

    public void addMessage(Component message, GuiMessageSource source) {
        allMessages.addFirst(new GuiMessage(Minecraft.getInstance().gui.getGuiTicks(), message, null, source, null));
        while (allMessages.size() > MAX_MESSAGES) {
            allMessages.removeLast();
        }
        rescaleChat();
    }

    /** Rebuilds the shown lines from the history; here, marks them to be printed again. */
    public void rescaleChat() {
        changed = true;
    }

    public void clearMessages(boolean clearSentMessageHistory) {
        ChatTranslatorClient.onChatCleared();
        allMessages.clear();
        rescaleChat();
    }

    @Override
    public List<GuiMessage> chatTranslator$getAllMessages() {
        return allMessages;
    }

    /** Prints the newest messages, oldest first, when the history has changed since last time. */
    public void render() {
        if (!changed) {
            return;
        }
        changed = false;
        System.out.println("== chat ==");
        for (int index = Math.min(SHOWN_MESSAGES, allMessages.size()) - 1; index >= 0; index--) {
            Component content = allMessages.get(index).content();
            StringBuilder line = new StringBuilder(content.getString());
            appendEvents(content, line);
            System.out.println(line);
        }
    }

    /** Hover texts in [brackets] and click commands in {braces}, of the component and its parts. */
    private static void appendEvents(Component component, StringBuilder line) {
        if (component.getStyle().hoverEvent() instanceof HoverEvent.ShowText(Component text)) {
            line.append(" [").append(text.getString()).append(']');
        }
        if (component.getStyle().clickEvent() instanceof ClickEvent.RunCommand(String command)) {
            line.append(" {").append(command).append('}');
        }
        component.getSiblings().forEach(sibling -> appendEvents(sibling, line));
    }
}
