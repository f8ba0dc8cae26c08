/*
 * Extends a Kotlin declaration descriptor with access to a DescriptorSource.
 */
package app.descriptors;

import kotlin.reflect.jvm.internal.impl.descriptors.DeclarationDescriptor;

import source.DescriptorSource;

public interface DescriptorHolder extends DeclarationDescriptor {
    DescriptorSource getDescriptorSource();
}
