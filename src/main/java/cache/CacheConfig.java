/*
 * Holds a single integer constant, INITIAL_SIZE, fixed at zero.
 */
package cache;

public final class CacheConfig {
  public static final int INITIAL_SIZE = 0;
}
