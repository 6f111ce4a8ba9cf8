// Stand-in for Minecraft's Identifier: a namespaced resource name.
package net.minecraft.resources;

/**
 * Takes any strings; Minecraft's rejects invalid characters.
 */
public record Identifier(String namespace, String path) {
}
