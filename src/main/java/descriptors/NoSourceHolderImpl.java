/*
 * Empty implementation behind the shared NoSourceHolder.INSTANCE constant.
 */
package descriptors;

public final class NoSourceHolderImpl implements NoSourceHolder {

}
