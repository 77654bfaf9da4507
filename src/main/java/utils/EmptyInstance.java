/*
 * Stateless singleton reachable only through its INSTANCE constant.
 */
package utils;

public final class EmptyInstance {
  public static final EmptyInstance INSTANCE = new EmptyInstance();

  private EmptyInstance() {
  }

}
