/*
 * Declares one read-only KotlinType property; ReceiverContext supplies it through its constructor.
 */
package reflect.context

import kotlin.reflect.jvm.internal.impl.types.KotlinType

/**
 * Something that has a Kotlin type, such as a receiver.
 */
interface TypedDescriptor {
    val type: KotlinType
}
