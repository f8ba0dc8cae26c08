package reflect.context

import kotlin.reflect.jvm.internal.impl.descriptors.ClassDescriptor
import kotlin.reflect.jvm.internal.impl.types.b0_2
import wa.e_2

class ClassContext(
    private val classDescriptor: ClassDescriptor,
    type: b0_2,
    private val info: e_2?,
    source: TypedDescriptor?
) : ReceiverContext(type, source), DescriptorContext {
    /**
     * Returns the info passed to the constructor, which is null when none was given.
     */
    override val receiver: e_2?
        get() = info

    override fun toString() = "$type: Ctx { $classDescriptor }"
}
