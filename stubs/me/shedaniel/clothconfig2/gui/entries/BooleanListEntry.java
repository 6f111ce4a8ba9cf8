// Stand-in for Cloth Config's toggle entry.
package me.shedaniel.clothconfig2.gui.entries;

import net.minecraft.network.chat.Component;

public class BooleanListEntry extends AbstractConfigListEntry<Boolean> {
    public BooleanListEntry(Component fieldName, boolean value) {
        super(fieldName, value);
    }

    @Override
    Boolean parse(String text) {
        return text.equals("true") || text.equals("false") ? Boolean.valueOf(text) : null;
    }
}
