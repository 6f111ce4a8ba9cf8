// Stand-in for Minecraft's font: widths in pixels, 4 for a space and 6 for any other character.
package net.minecraft.client.gui;

public final class Font {
    public int width(String text) {
        return text.codePoints().map(character -> character == ' ' ? 4 : 6).sum();
    }
}
