/*
 * Non-instantiable holder for one integer constant fixed at zero.
 */
package utils;

public final class DefaultValues {
  public static final int DEFAULT_VALUE = 0;

  private DefaultValues() {
  }
}
