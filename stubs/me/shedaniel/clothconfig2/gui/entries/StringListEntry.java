// Stand-in for Cloth Config's text field entry.
package me.shedaniel.clothconfig2.gui.entries;

import net.minecraft.network.chat.Component;

public class StringListEntry extends AbstractConfigListEntry<String> {
    public StringListEntry(Component fieldName, String value) {
        super(fieldName, value);
    }

    @Override
    String parse(String text) {
        return text;
    }
}
