// Stand-in for Minecraft's Component: a literal or translatable text with a style and appended parts.
package net.minecraft.network.chat;

import java.util.List;

public interface Component {
    static MutableComponent literal(String text) {
        return new MutableComponent(text, null);
    }

    static MutableComponent translatable(String key, Object... arguments) {
        return new MutableComponent(key, arguments);
    }

    /** The whole text, translations resolved through the loaded language files. */
    String getString();

    Style getStyle();

    List<Component> getSiblings();

    MutableComponent copy();
}
