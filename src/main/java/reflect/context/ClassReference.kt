/*
 * Wraps a ClassDescriptor as a typed descriptor whose type is the class's default type.
 */
package reflect.context

import kotlin.reflect.jvm.internal.impl.descriptors.ClassDescriptor
import kotlin.reflect.jvm.internal.impl.types.SimpleType

open class ClassReference(
    final override val classDescriptor: ClassDescriptor,
    source: ClassReference?
) : TypedDescriptor, ClassDescriptorHolder {

    override val type: SimpleType
        get() = classDescriptor.defaultType

    private val self: ClassReference = source ?: this
    private val sourceDescriptor: ClassDescriptor = classDescriptor

    /**
     * Equality and hashCode depend only on the descriptor, so two references to the same class
     * compare equal even if their sources differ.
     */
    override fun equals(other: Any?): Boolean {
        return classDescriptor == (other as? ClassReference)?.classDescriptor
    }

    override fun hashCode(): Int {
        return classDescriptor.hashCode()
    }

    override fun toString(): String {
        return "Class{$type}"
    }
}
