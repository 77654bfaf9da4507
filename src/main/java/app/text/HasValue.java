/*
 * Exposes an integer value through a single getter.
 */
package app.text;

public interface HasValue {
    int getValue();
}
