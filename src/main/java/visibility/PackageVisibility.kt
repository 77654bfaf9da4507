/*
 * Defines package visibility, outside the public API, which normalizes to protected. Compared with
 * another visibility, it equals itself, ranks wider than the two private kinds, and ranks narrower
 * than any other.
 */
package visibility

import descriptors.DescriptorVisibilities
import descriptors.Visibility2

object PackageVisibility : Visibility2("package", isPublicAPI = false) {
    override fun normalize(): Visibility2 {
        return DescriptorVisibilities.Protected
    }

    override fun getDisplayName() = "public/*package*/"

    override fun compareVisibility(visibility: Visibility2): Int? {
        return when (visibility) {
            this -> 0
            DescriptorVisibilities.Private, DescriptorVisibilities.PrivateToThis -> 1
            else -> -1
        }
    }
}
