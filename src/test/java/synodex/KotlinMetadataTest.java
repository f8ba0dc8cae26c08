package synodex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;

import kotlin.jvm.internal.Reflection;
import kotlin.reflect.jvm.internal.KClassImpl;
import kotlin.reflect.jvm.internal.impl.descriptors.ClassDescriptor;
import kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf;
import kotlin.reflect.jvm.internal.impl.protobuf.ExtensionRegistryLite;

import org.junit.Test;

import reflect.context.ClassReference;

/** Kotlin metadata parts, on kotlin-reflect's own descriptors and protobuf registry. */
public class KotlinMetadataTest {

    @Test
    public void registeredExtensionsAreFoundInTheRegistry() {
        ExtensionRegistryLite registry = ExtensionRegistryLite.newInstance();
        ProtoExtensions.registerExtensions(registry);
        assertSame(ProtoExtensions.packageExtension,
                registry.findLiteExtensionByNumber(ProtoBuf.Package.getDefaultInstance(), 151));
        assertSame(ProtoExtensions.classExtension,
                registry.findLiteExtensionByNumber(ProtoBuf.Class.getDefaultInstance(), 150));
        assertSame(ProtoExtensions.typeParameterExtension,
                registry.findLiteExtensionByNumber(ProtoBuf.TypeParameter.getDefaultInstance(), 150));
    }

    private static ClassDescriptor descriptor(Class<?> type) {
        return ((KClassImpl<?>) Reflection.getOrCreateKotlinClass(type)).getDescriptor();
    }

    @Test
    public void classReferenceStandsForItsClassDescriptor() {
        ClassReference reference = new ClassReference(descriptor(StringBuilder.class), null);
        assertEquals("Class{StringBuilder}", reference.toString());
        assertEquals(reference, new ClassReference(descriptor(StringBuilder.class), reference));
        assertEquals(reference.hashCode(), new ClassReference(descriptor(StringBuilder.class), null).hashCode());
        assertNotEquals(reference, new ClassReference(descriptor(Thread.class), null));
    }
}
