// Stand-in for Cloth Config's ConfigEntryBuilder: starts the builders of the entry kinds the mod uses.
package me.shedaniel.clothconfig2.api;

import java.util.function.Function;

import me.shedaniel.clothconfig2.gui.entries.BooleanListEntry;
import me.shedaniel.clothconfig2.gui.entries.DropdownBoxEntry;
import me.shedaniel.clothconfig2.gui.entries.FieldBuilder;
import me.shedaniel.clothconfig2.gui.entries.StringListEntry;
import me.shedaniel.clothconfig2.gui.entries.TextListEntry;

import net.minecraft.network.chat.Component;

public final class ConfigEntryBuilder {
    public FieldBuilder<Component, TextListEntry> startTextDescription(Component text) {
        return new FieldBuilder<>(new TextListEntry(text));
    }

    public FieldBuilder<Boolean, BooleanListEntry> startBooleanToggle(Component fieldName, boolean value) {
        return new FieldBuilder<>(new BooleanListEntry(fieldName, value));
    }

    public FieldBuilder<String, DropdownBoxEntry<String>> startStringDropdownMenu(
            Component fieldName, String value, Function<String, Component> display) {
        return new FieldBuilder<>(new DropdownBoxEntry<>(fieldName, value, Function.identity(), display));
    }

    public FieldBuilder<String, StringListEntry> startStrField(Component fieldName, String value) {
        return new FieldBuilder<>(new StringListEntry(fieldName, value));
    }
}
