// Stand-in for Minecraft's Style: colour, underline, click and hover of a text component.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

/**
 * Only colour, underline, click and hover are kept, whereas Minecraft's Style also holds bold,
 * italic, font and more.
 */
public record Style(ChatFormatting color, boolean underlined, ClickEvent clickEvent, HoverEvent hoverEvent) {
    public static final Style EMPTY = new Style(null, false, null, null);

    public Style withColor(ChatFormatting value) {
        return new Style(value, underlined, clickEvent, hoverEvent);
    }

    public Style withUnderlined(boolean value) {
        return new Style(color, value, clickEvent, hoverEvent);
    }

    public Style withClickEvent(ClickEvent value) {
        return new Style(color, underlined, value, hoverEvent);
    }

    public Style withHoverEvent(HoverEvent value) {
        return new Style(color, underlined, clickEvent, value);
    }
}
