/*
 * Declaration that also exposes the source element it belongs to.
 */
package descriptors;

public interface DeclarationWithSource extends DeclarationDescriptor {

  SourceElement getSource();


}
