package utils;

/**
 * isInitialized lets callers test state without calling getValue.
 */
public interface Lazy<T> {

  /**
   * Returns the value of this {@link Lazy} instance.
   */
  T getValue();

  /**
   * Returns whether the value of this {@link Lazy} instance has been initialized.
   */
  boolean isInitialized();
}
