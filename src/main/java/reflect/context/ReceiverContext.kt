package reflect.context

import kotlin.reflect.jvm.internal.impl.types.KotlinType

/**
 * A receiver of the given type; its source is the receiver it was made from, or itself.
 */
abstract class ReceiverContext(override val type: KotlinType, source: TypedDescriptor?) : TypedDescriptor {
    val source: TypedDescriptor = source ?: this
}
