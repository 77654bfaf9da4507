package com.brightcove.ssai.timeline;

import androidx.annotation.NonNull;

import com.brightcove.player.data.Optional;

/**
 * Generic strategy to merge two objects of the same type.
 *
 * @param <T> Type of classes to merge.
 */
interface MergeStrategy<T> {
    /**
     * Merges two objects.
     *
     * @param first The first object to merge.
     * @param second The second object to merge.
     *
     * @return An optional result.
     */
    @NonNull
    Optional<T> merge(@NonNull T first, @NonNull T second);
}
