package reflect.context

import kotlin.reflect.jvm.internal.impl.descriptors.a_2
import kotlin.reflect.jvm.internal.impl.types.b0_2
import wa.e_2

class DeclarationContext(val declarationDescriptor: a_2, type: b0_2, private val info: e_2?, source: TypedDescriptor?) : ReceiverContext(type, source), DescriptorContext {
    /**
     * Returns the info passed to the constructor, which is null when none was given.
     */
    override val receiver: e_2?
        get() = info

    /**
     * Unlike ClassContext, this string form leaves out the type.
     */
    override fun toString(): String {
        return "Cxt { $declarationDescriptor }"
    }
}
