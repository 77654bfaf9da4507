/*
 * Returns the same list it is given, not a copy, and does no null check.
 */
package com.brightcove.player.mediacontroller;

import java.util.List;

public final class ListUtils {

    public static List identity(List list) {
        return list;
    }

}
