/*
 * Builds a receiver context for a callable declaration, passing type and source to ReceiverContext
 * and exposing the optional name as receiver. Unlike ClassContext, its toString omits the type.
 */
package reflect.context

import kotlin.reflect.jvm.internal.impl.descriptors.CallableDescriptor
import kotlin.reflect.jvm.internal.impl.name.Name
import kotlin.reflect.jvm.internal.impl.types.KotlinType

class DeclarationContext(val declarationDescriptor: CallableDescriptor, type: KotlinType, private val info: Name?, source: TypedDescriptor?) : ReceiverContext(type, source), DescriptorContext {
    override val receiver: Name?
        get() = info

    override fun toString(): String {
        return "Cxt { $declarationDescriptor }"
    }
}
