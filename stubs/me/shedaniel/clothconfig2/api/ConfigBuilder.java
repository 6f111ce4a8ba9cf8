// Stand-in for Cloth Config's ConfigBuilder: the title, categories and entry builder of a screen.
// The mod makes the screen itself, so the parent and the save confirmation are not kept here.
package me.shedaniel.clothconfig2.api;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public final class ConfigBuilder {
    private final ConfigEntryBuilder entryBuilder = new ConfigEntryBuilder();
    private final Map<String, ConfigCategory> categories = new LinkedHashMap<>();
    private Component title;

    public static ConfigBuilder create() {
        return new ConfigBuilder();
    }

    public ConfigBuilder setParentScreen(Screen parent) {
        return this;
    }

    public ConfigBuilder setTitle(Component value) {
        title = value;
        return this;
    }

    public Component getTitle() {
        return title;
    }

    public ConfigBuilder setDoesConfirmSave(boolean confirmSave) {
        return this;
    }

    public ConfigEntryBuilder entryBuilder() {
        return entryBuilder;
    }

    public ConfigCategory getOrCreateCategory(Component name) {
        return categories.computeIfAbsent(name.getString(), key -> new ConfigCategory());
    }

    public Identifier getDefaultBackgroundTexture() {
        return new Identifier("minecraft", "textures/gui/options_background.png");
    }
}
