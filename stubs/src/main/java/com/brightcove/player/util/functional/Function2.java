// Stand-in for the player SDK's two-argument function.
package com.brightcove.player.util.functional;

public interface Function2<T, U, R> {
    R apply(T t, U u) throws Exception;
}
