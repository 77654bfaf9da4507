package types.approximation

import app.types.u_2
import descriptors.k0_2

/** A [typeParameter] together with its in- and out-projection types.
 */
class TypeParameterProjections(
    val typeParameter: k0_2,
    val inProjection: u_2,
    val outProjection: u_2)
