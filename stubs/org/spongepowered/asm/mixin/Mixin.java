// Stand-in for Mixin's @Mixin. Mixins are not woven here: the stand-in classes they target do their part.
package org.spongepowered.asm.mixin;

public @interface Mixin {
    Class<?>[] value();
}
