/*
 * Abstract visibility rule that decides isVisible within a context and gives display and
 * normalized forms.
 */
package descriptors;

public abstract class Visibility {

  public abstract String getInternalDisplayName();

  public abstract boolean isVisible(VisibilityContext visibilityContext, HasVisibility holder,
                                    DeclarationDescriptor declarationDescriptor);

  public abstract DelegateVisibility getDescriptorVisibility();

  public abstract Visibility normalize();

  /**
   * Delegates to getDescriptorVisibility, so a null result from it makes toString throw.
   */
  @Override
  public final String toString() {
    return this.getDescriptorVisibility().getDisplayName();
  }
}
