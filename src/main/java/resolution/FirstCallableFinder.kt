/*
 * Finds the first CallableMemberDescriptor a DepthFirstSearch reaches that satisfies a predicate,
 * storing it in the Ref.ObjectRef passed in, so the caller holding that ref also sees it.
 */
package resolution

import kotlin.jvm.internal.Ref
import kotlin.reflect.jvm.internal.impl.descriptors.CallableMemberDescriptor
import traversal.DepthFirstSearch

internal class FirstCallableFinder(
    private val result: Ref.ObjectRef<CallableMemberDescriptor?>,
    private val predicate: (CallableMemberDescriptor) -> Boolean
) : DepthFirstSearch.NodeHandler<CallableMemberDescriptor, CallableMemberDescriptor?>() {

    override fun getResult() = result.element

    override fun visit(current: CallableMemberDescriptor) {
        // After a match is stored, later nodes skip the predicate; a null result means no visited
        // node matched.
        if (result.element == null && predicate.invoke(current)) {
            result.element = current
        }
    }

    /**
     * Asks the search to go on only while nothing is stored.
     */
    override fun shouldContinue(current: CallableMemberDescriptor): Boolean =
        result.element == null
}
