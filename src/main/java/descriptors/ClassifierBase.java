/*
 * Empty marker interface that only extends NonRootDescriptor.
 */
package descriptors;

public interface ClassifierBase extends NonRootDescriptor {
}
