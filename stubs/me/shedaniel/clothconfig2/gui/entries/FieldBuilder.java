// Stand-in for Cloth Config's entry builders: sets up one entry, which build() hands out.
package me.shedaniel.clothconfig2.gui.entries;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.network.chat.Component;

public final class FieldBuilder<T, E extends AbstractConfigListEntry<T>> {
    private final E entry;

    public FieldBuilder(E entry) {
        this.entry = entry;
    }

    public FieldBuilder<T, E> setTooltip(Component tooltip) {
        entry.tooltip = tooltip;
        return this;
    }

    public FieldBuilder<T, E> setSaveConsumer(Consumer<T> saveConsumer) {
        entry.saveConsumer = saveConsumer;
        return this;
    }

    /**
     * Only dropdown builders have this in Cloth Config; here other entries throw.
     */
    public FieldBuilder<T, E> setSelections(Iterable<T> selections) {
        List<T> list = new ArrayList<>();
        selections.forEach(list::add);
        ((DropdownBoxEntry<T>) entry).selections = list;
        return this;
    }

    public FieldBuilder<T, E> setSuggestionMode(boolean suggestionMode) {
        ((DropdownBoxEntry<T>) entry).suggestionMode = suggestionMode;
        return this;
    }

    public E build() {
        return entry;
    }
}
