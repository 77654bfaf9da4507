/*
 * Defines a public-API visibility that normalizes to protected. It equals itself, ranks wider than
 * the private kinds, and ranks narrower than the rest.
 */
package visibility

import descriptors.DescriptorVisibilities
import descriptors.Visibility2

object ProtectedAndPackageVisibility : Visibility2("protected_and_package", isPublicAPI = true) {
    override fun normalize(): Visibility2 {
        return DescriptorVisibilities.Protected
    }

    override fun getDisplayName() = "protected/*protected and package*/"

    override fun compareVisibility(visibility: Visibility2): Int? {
        return when (visibility) {
            this -> 0
            // Internal and this visibility have no defined order, so null is returned instead of a
            // rank.
            DescriptorVisibilities.Internal -> null
            DescriptorVisibilities.Private, DescriptorVisibilities.PrivateToThis -> 1
            else -> -1
        }
    }
}
