/*
 * Interface whose only member is a shared NoSourceHolderImpl constant.
 */
package descriptors;

public interface NoSourceHolder {

  NoSourceHolderImpl INSTANCE = new NoSourceHolderImpl();
}
