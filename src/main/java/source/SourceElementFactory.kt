/*
 * Wraps Java elements as SourceElement objects that report no containing source file.
 * createSourceElement casts its argument to JavaElementImpl, so any other JavaElement type throws
 * ClassCastException.
 */
package source

import androidx.constraintlayout.core.state.b
import descriptors.NoSourceHolder
import reflection.JavaElementImpl
import sources.SourceElement
import sources.SourceElementProvider
import structure.JavaElement

object SourceElementFactory : SourceElementProvider {
    override fun createSourceElement(javaElement: JavaElement): JavaSourceElement =
        JavaSourceElement(javaElement as JavaElementImpl)

    class JavaSourceElement(private val javaElement: JavaElementImpl) : SourceElement {
        // Every wrapper returns the same NO_SOURCE_FILE holder.
        override fun getContainingFile(): NoSourceHolder.NoSourceHolderImpl =
            NoSourceHolder.NO_SOURCE_FILE

        override fun getJavaElement(): JavaElementImpl =
            javaElement

        override fun toString(): String {
            val builder = StringBuilder()
            // The class, the builder and ": " go to b.q before the wrapped element's own string is
            // appended.
            b.q(JavaSourceElement::class.java, builder, ": ")
            return builder.append(javaElement).toString()
        }
    }
}
