// Stand-in for Cloth Config's list entry: a named value that the player edits, handed to its save
// consumer on save, and printed as a text line by the stand-in client.
package me.shedaniel.clothconfig2.gui.entries;

import java.util.function.Consumer;

import net.minecraft.network.chat.Component;

public abstract class AbstractConfigListEntry<T> {
    private final Component fieldName;
    private T value;
    Component tooltip;
    Consumer<T> saveConsumer;

    AbstractConfigListEntry(Component fieldName, T value) {
        this.fieldName = fieldName;
        this.value = value;
    }

    public T getValue() {
        return value;
    }

    /** Sets what the player typed or picked; false when this entry does not take it. */
    public boolean input(String text) {
        T parsed = parse(text);
        if (parsed != null) {
            value = parsed;
        }
        return parsed != null;
    }

    /** The value of the typed text, or null when it is not one. */
    abstract T parse(String text);

    public void save() {
        if (saveConsumer != null) {
            saveConsumer.accept(value);
        }
    }

    String describeValue() {
        return String.valueOf(value);
    }

    @Override
    public String toString() {
        return fieldName.getString() + ": " + describeValue() + (tooltip == null ? "" : " [" + tooltip.getString() + "]");
    }
}
