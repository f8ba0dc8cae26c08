/*
 * Gives access to one ClassDescriptor from Kotlin reflection's internal descriptor model.
 */
package reflect.context

import kotlin.reflect.jvm.internal.impl.descriptors.ClassDescriptor

/**
 * Something that stands for a class.
 */
interface ClassDescriptorHolder {
    val classDescriptor: ClassDescriptor
}
