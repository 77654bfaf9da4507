/*
 * A callback interface that reports a replaced declaration descriptor. NoOpListener.INSTANCE is a
 * shared listener that ignores every call, and its private constructor makes INSTANCE the only way
 * to get one.
 */
package util.collections

import descriptors.DeclarationDescriptor

interface ChangeListener {
    fun onReplaced(descriptor: DeclarationDescriptor?, from: DeclarationDescriptor)

    class NoOpListener private constructor() : ChangeListener {
        companion object {
            val INSTANCE: ChangeListener = NoOpListener()
        }
        override fun onReplaced(descriptor: DeclarationDescriptor?, from: DeclarationDescriptor) {}
    }
}
