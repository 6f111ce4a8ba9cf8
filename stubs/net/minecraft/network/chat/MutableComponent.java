// Stand-in for Minecraft's MutableComponent: styles and appends in place.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.IllegalFormatException;
import java.util.List;
import java.util.function.UnaryOperator;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

public final class MutableComponent implements Component {
    // The literal text, or the translation key when arguments is not null.
    private final String text;
    private final Object[] arguments;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    MutableComponent(String text, Object[] arguments) {
        this.text = text;
        this.arguments = arguments;
    }

    public MutableComponent append(String value) {
        return append(Component.literal(value));
    }

    public MutableComponent append(Component value) {
        siblings.add(value);
        return this;
    }

    /**
     * Any formatting, bold or underline included, is stored as the colour here, whereas
     * Minecraft's withStyle(ChatFormatting) sets bold, underline and the like as their own flags,
     * and RESET clears the style.
     */
    public MutableComponent withStyle(ChatFormatting color) {
        return withStyle(current -> current.withColor(color));
    }

    public MutableComponent withStyle(UnaryOperator<Style> change) {
        style = change.apply(style);
        return this;
    }

    @Override
    public String getString() {
        StringBuilder result = new StringBuilder(arguments == null ? text : translated());
        siblings.forEach(sibling -> result.append(sibling.getString()));
        return result.toString();
    }

    private String translated() {
        Object[] values = Arrays.stream(arguments)
                .map(argument -> argument instanceof Component component ? component.getString() : argument)
                .toArray();
        String format = Language.getOrDefault(text);
        try {
            return String.format(format, values);
        } catch (IllegalFormatException exception) {
            return format;
        }
    }

    @Override
    public Style getStyle() {
        return style;
    }

    @Override
    public List<Component> getSiblings() {
        return siblings;
    }

    @Override
    public MutableComponent copy() {
        MutableComponent copy = new MutableComponent(text, arguments);
        copy.style = style;
        copy.siblings.addAll(siblings);
        return copy;
    }
}
