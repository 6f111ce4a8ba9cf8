// Stand-in for Cloth Config's screen: its categories' entries, saved together, printed as numbered
// text lines by the stand-in client.
package me.shedaniel.clothconfig2.gui;

import java.util.List;
import java.util.Map;

import me.shedaniel.clothconfig2.api.ConfigCategory;
import me.shedaniel.clothconfig2.gui.entries.AbstractConfigListEntry;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public class ClothConfigScreen extends Screen {
    protected final Screen parent;
    private final Map<String, ConfigCategory> categories;
    private Runnable savingRunnable;

    public ClothConfigScreen(Screen parent, Component title, Map<String, ConfigCategory> categories, Identifier background) {
        // The background is dropped here, while Cloth Config's screen draws it.
        super(title);
        this.parent = parent;
        this.categories = categories;
    }

    public void setSavingRunnable(Runnable value) {
        savingRunnable = value;
    }

    public List<AbstractConfigListEntry<?>> entries() {
        return categories.values().stream().flatMap(category -> category.getEntries().stream()).toList();
    }

    /** Hands each entry's value to its save consumer, then runs the saving runnable. */
    public void saveAll(boolean openOtherScreens) {
        entries().forEach(AbstractConfigListEntry::save);
        if (savingRunnable != null) {
            savingRunnable.run();
        }
        if (openOtherScreens) {
            Minecraft.getInstance().setScreen(parent);
        }
    }

    @Override
    public void onClose() {
        // Always returns to the parent here, skipping the unsaved-changes prompt Cloth Config can
        // show.
        Minecraft.getInstance().setScreen(parent);
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder("== " + title.getString() + " ==");
        List<AbstractConfigListEntry<?>> entries = entries();
        for (int index = 0; index < entries.size(); index++) {
            text.append('\n').append(index + 1).append(". ").append(entries.get(index));
        }
        return text.toString();
    }
}
