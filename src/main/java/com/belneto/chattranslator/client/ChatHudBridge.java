/*
 * Edits the client chat HUD's message list directly through an accessor, so client-only lines can
 * be placed next to an existing message, appended, swapped or taken out. `insertBelow` returns a
 * `Handle` wrapping the exact `GuiMessage` object it added, and `replace` and `remove` find that
 * entry again by reference identity rather than by equality. Every change that alters the list
 * keeps it at or under 100 entries by dropping from the end, then calls `rescaleChat` so the
 * displayed lines are rebuilt from the edited list. Entries are created as `SYSTEM_CLIENT`
 * messages with no signature or tag.
 */
package com.belneto.chattranslator.client;

import com.belneto.chattranslator.client.mixin.ChatComponentAccessor;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.client.multiplayer.chat.GuiMessage;
import net.minecraft.client.multiplayer.chat.GuiMessageSource;
import net.minecraft.network.chat.Component;

final class ChatHudBridge {
    /**
     * Cap applied by `trim`; with 100 entries, one insert gives 101 and the last entry is dropped.
     */
    private static final int MAX_CHAT_MESSAGES = 100;

    private final Minecraft client;

    ChatHudBridge(Minecraft client) {
        this.client = client;
    }

    /**
     * Looks up `original` by reference among current message contents and inserts at its index,
     * which pushes the original one place toward the end so the new entry sits directly in front
     * of it in list order.
     */
    Handle insertBelow(Component original, Component content) {
        ChatComponent chat = client.gui.getChat();
        List<GuiMessage> messages = messages(chat);
        GuiMessage inserted = message(content);
        int originalIndex = identityIndexOf(messages, original);
        // If `original` is no longer in the list (cleared or trimmed), the new entry goes to the
        // front, the same place `show` uses.
        int insertionIndex = originalIndex < 0 ? 0 : originalIndex;
        messages.add(insertionIndex, inserted);
        trim(messages);
        // Rebuilds the wrapped display lines from the edited list; without it the HUD keeps
        // showing the previous layout.
        chat.rescaleChat();
        return new Handle(inserted);
    }

    void show(Component content) {
        ChatComponent chat = client.gui.getChat();
        List<GuiMessage> messages = messages(chat);
        messages.addFirst(message(content));
        trim(messages);
        chat.rescaleChat();
    }

    /**
     * Does nothing when the handle's message has already left the list, for example after a clear
     * or a trim. The new entry keeps the previous entry's added time instead of taking the current
     * tick.
     */
    void replace(Handle handle, Component content) {
        ChatComponent chat = client.gui.getChat();
        List<GuiMessage> messages = messages(chat);
        int index = identityIndexOf(messages, handle.message());
        if (index < 0) {
            return;
        }
        GuiMessage previous = messages.get(index);
        messages.set(index, new GuiMessage(previous.addedTime(), content, null, GuiMessageSource.SYSTEM_CLIENT, null));
        chat.rescaleChat();
    }

    void remove(Handle handle) {
        ChatComponent chat = client.gui.getChat();
        List<GuiMessage> messages = messages(chat);
        int index = identityIndexOf(messages, handle.message());
        if (index >= 0) {
            messages.remove(index);
            chat.rescaleChat();
        }
    }

    private GuiMessage message(Component content) {
        return new GuiMessage(client.gui.getGuiTicks(), content, null, GuiMessageSource.SYSTEM_CLIENT, null);
    }

    private static List<GuiMessage> messages(ChatComponent chat) {
        return ((ChatComponentAccessor) chat).chatTranslator$getAllMessages();
    }

    /**
     * Compares by reference, so a distinct but equal `Component` does not match; the first match
     * from the front wins.
     */
    private static int identityIndexOf(List<GuiMessage> messages, Component content) {
        for (int index = 0; index < messages.size(); index++) {
            if (messages.get(index).content() == content) {
                return index;
            }
        }
        return -1;
    }

    private static int identityIndexOf(List<GuiMessage> messages, GuiMessage target) {
        for (int index = 0; index < messages.size(); index++) {
            if (messages.get(index) == target) {
                return index;
            }
        }
        return -1;
    }

    /**
     * Removes from the end of the list, the side opposite to where `show` adds.
     */
    private static void trim(List<GuiMessage> messages) {
        while (messages.size() > MAX_CHAT_MESSAGES) {
            messages.removeLast();
        }
    }

    /**
     * Holds the exact inserted object; only reference identity with the list entry matters for
     * later lookups.
     */
    record Handle(GuiMessage message) {
    }
}
