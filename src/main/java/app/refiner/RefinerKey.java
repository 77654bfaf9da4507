/*
 * Empty generic class with no state; it carries only its type parameter.
 */
package app.refiner;

public final class RefinerKey<T> {
}
