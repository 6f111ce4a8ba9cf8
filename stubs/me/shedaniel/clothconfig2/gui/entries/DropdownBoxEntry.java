// Stand-in for Cloth Config's dropdown entry: a pick among its selections, or, in suggestion mode,
// any typed text.
package me.shedaniel.clothconfig2.gui.entries;

import java.util.List;
import java.util.function.Function;

import net.minecraft.network.chat.Component;

public class DropdownBoxEntry<T> extends AbstractConfigListEntry<T> {
    private final Function<String, T> fromText;
    private final Function<T, Component> display;
    List<T> selections = List.of();
    boolean suggestionMode = true;

    public DropdownBoxEntry(Component fieldName, T value, Function<String, T> fromText, Function<T, Component> display) {
        super(fieldName, value);
        this.fromText = fromText;
        this.display = display;
    }

    @Override
    T parse(String text) {
        T value = fromText.apply(text);
        return suggestionMode || selections.contains(value) ? value : null;
    }

    @Override
    String describeValue() {
        String shown = display.apply(getValue()).getString();
        String value = String.valueOf(getValue());
        return value + (shown.equals(value) ? "" : " (" + shown + ")")
                + (suggestionMode ? ", suggestions: " : ", one of: ") + String.join(", ", selections.stream().map(String::valueOf).toList());
    }
}
