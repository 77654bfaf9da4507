/*
 * Stateless singleton whose toString always returns the text kotlin.Unit.
 */
package utils;

public final class UnitObject {
  public static final UnitObject INSTANCE = new UnitObject();

  private UnitObject() {
  }

  @Override
  public final String toString() {
    return "kotlin.Unit";
  }
}
