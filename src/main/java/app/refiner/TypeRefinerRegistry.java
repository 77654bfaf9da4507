package app.refiner;

import descriptors.DataKey;

/**
 * Holds the single registry key under which the type refiner is stored.
 */
public final class TypeRefinerRegistry {
    public static final DataKey<RefinerKey<Object>> typeRefinerKey;

    static {
        Object key = new DataKey<>("KotlinTypeRefiner");
        // The cast is unchecked, because generic type arguments are erased at runtime.
        typeRefinerKey = (DataKey<RefinerKey<Object>>) key;

    }
}
