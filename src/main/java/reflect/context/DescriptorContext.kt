/*
 * Declares a single read-only property typed with Kotlin reflection's internal Name.
 */
package reflect.context

import kotlin.reflect.jvm.internal.impl.name.Name

/**
 * A context receiver: its label, or null when it has none.
 */
interface DescriptorContext {
    val receiver: Name?
}
