// Stand-in for Cloth Config's text description entry: a line of text in its colour, nothing to edit.
package me.shedaniel.clothconfig2.gui.entries;

import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;

public class TextListEntry extends AbstractConfigListEntry<Component> {
    public TextListEntry(Component text) {
        super(text, text);
    }

    @Override
    Component parse(String text) {
        return null;
    }

    @Override
    public String toString() {
        ChatFormatting color = getValue().getStyle().color();
        return (color == null ? "" : "(" + color.name().toLowerCase(Locale.ROOT) + ") ") + getValue().getString();
    }
}
