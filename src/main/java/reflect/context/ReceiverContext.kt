package reflect.context

import kotlin.reflect.jvm.internal.impl.types.KotlinType

/**
 * A receiver of the given type, made from a source receiver or from none.
 */
abstract class ReceiverContext(override val type: KotlinType, source: TypedDescriptor?) : TypedDescriptor
