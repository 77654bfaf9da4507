// Stand-in for the player SDK's one-argument function.
package com.brightcove.player.util.functional;

public interface Function<T, R> {
    R apply(T t);
}
