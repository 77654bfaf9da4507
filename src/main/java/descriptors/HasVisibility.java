/*
 * Declaration that reports its Visibility; Visibility.isVisible receives such a holder.
 */
package descriptors;

public interface HasVisibility extends DeclarationDescriptor {

  Visibility getVisibility();
}
