/*
 * Builds a receiver context for a class descriptor. It passes the type and source to
 * ReceiverContext and exposes the optional name as receiver.
 */
package reflect.context

import kotlin.reflect.jvm.internal.impl.descriptors.ClassDescriptor
import kotlin.reflect.jvm.internal.impl.name.Name
import kotlin.reflect.jvm.internal.impl.types.KotlinType

class ClassContext(
    private val classDescriptor: ClassDescriptor,
    type: KotlinType,
    private val info: Name?,
    source: TypedDescriptor?
) : ReceiverContext(type, source), DescriptorContext {
    override val receiver: Name?
        get() = info

    override fun toString() = "$type: Ctx { $classDescriptor }"
}
