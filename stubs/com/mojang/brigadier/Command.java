// Stand-in for Brigadier's Command: what a command line runs. The mod ignores the context, so the
// stand-in hands over the command source alone.
package com.mojang.brigadier;

@FunctionalInterface
public interface Command<S> {
    int SINGLE_SUCCESS = 1;

    int run(S source);
}
