package app.descriptors;

import kotlin.reflect.jvm.internal.impl.descriptors.r0_2;

import source.DescriptorSource;

public interface DescriptorHolder extends r0_2 {
    /**
     * Gives the DescriptorSource that belongs to the implementing object.
     */
    DescriptorSource getDescriptorSource();
}
