/*
 * Non-instantiable holder for a single integer constant fixed at zero.
 */
package descriptors;

public final class DescriptorUtils {
  public static final int EMPTY_CONSTANT = 0;

  private DescriptorUtils() {
  }
}
