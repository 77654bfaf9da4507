/*
 * Holds one static DataKey, named KotlinTypeRefiner, which is created once at class
 * initialization.
 */
package app.refiner;

import descriptors.DataKey;

public final class TypeRefinerRegistry {
    public static final DataKey<RefinerKey<Object>> typeRefinerKey;

    static {
        typeRefinerKey = new DataKey<>("KotlinTypeRefiner");
    }
}
