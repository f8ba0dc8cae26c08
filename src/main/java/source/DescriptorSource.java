package source;

/**
 * Where a descriptor comes from (a source file, a class file), as a DescriptorHolder gives it.
 */
public interface DescriptorSource {
}
