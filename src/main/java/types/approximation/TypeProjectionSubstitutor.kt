package types.approximation

import app.types.g0_2
import app.types.i0_2
import app.types.k0_2
import kotlin.reflect.jvm.internal.impl.types.Variance
import kotlin.reflect.jvm.internal.impl.types.p_2
import o3.b

/** Substitutes a [b] key with its projection, or with an [Variance.OUT_VARIANCE]
 * projection of the same type where the projection's check holds; other keys are not substituted.
 */
class TypeProjectionSubstitutor : p_2() {
    override fun g(key: g0_2): i0_2? {
        // Any key that is not a [b] gets null and stays unsubstituted; otherwise its projection is
        // returned, rewrapped as out when its check holds.
        return if (key !is b) null else if (key.b().a()) {
            k0_2(Variance.OUT_VARIANCE, key.b().type)
        } else key.b()
    }
}
