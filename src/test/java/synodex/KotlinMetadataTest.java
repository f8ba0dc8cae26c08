/*
 * Checks two pieces of Kotlin-metadata support against kotlin-reflect's own classes. The first
 * test registers ProtoExtensions into an empty registry, checks that each extension is found under
 * its message type and field number, and then parses kotlin-stdlib's builtins resource with that
 * registry, to see the extensions decode real data. The second builds ClassReference from
 * descriptors that kotlin-reflect creates, and checks its text, equality and hash.
 */
package synodex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import kotlin.Unit;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.jvm.internal.KClassImpl;
import kotlin.reflect.jvm.internal.impl.descriptors.ClassDescriptor;
import kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf;
import kotlin.reflect.jvm.internal.impl.protobuf.ExtensionRegistryLite;
import kotlin.reflect.jvm.internal.impl.protobuf.GeneratedMessageLite;
import kotlin.reflect.jvm.internal.impl.protobuf.MessageLite;

import org.junit.Test;

import java.io.DataInputStream;
import java.io.IOException;

import reflect.context.ClassReference;

/** Kotlin metadata parts, on kotlin-reflect's own descriptors and protobuf registry. */
public class KotlinMetadataTest {

    @Test
    public void theRegistryReadsTheExtensionsOfKotlinsBuiltInMetadata() throws IOException {
        // A fresh registry holds only what registerExtensions adds, so every lookup below tests
        // that method alone.
        ExtensionRegistryLite registry = ExtensionRegistryLite.newInstance();
        ProtoExtensions.registerExtensions(registry);
        // Each row gives the message that is extended, the field number and the expected extension
        // object. Number 150 recurs across message types, and Property alone uses 150 to 153, so
        // the message type is part of the key.
        Object[][] extensions = {
                {ProtoBuf.Package.getDefaultInstance(), 151, ProtoExtensions.packageExtension},
                {ProtoBuf.Class.getDefaultInstance(), 150, ProtoExtensions.classExtension},
                {ProtoBuf.Constructor.getDefaultInstance(), 150, ProtoExtensions.constructorExtension},
                {ProtoBuf.Function.getDefaultInstance(), 150, ProtoExtensions.functionExtension},
                {ProtoBuf.Property.getDefaultInstance(), 150, ProtoExtensions.propertyExtension},
                {ProtoBuf.Property.getDefaultInstance(), 152, ProtoExtensions.propertyGetterExtension},
                {ProtoBuf.Property.getDefaultInstance(), 153, ProtoExtensions.propertySetterExtension},
                {ProtoBuf.Property.getDefaultInstance(), 151, ProtoExtensions.compileTimeValueExtension},
                {ProtoBuf.EnumEntry.getDefaultInstance(), 150, ProtoExtensions.enumEntryExtension},
                {ProtoBuf.ValueParameter.getDefaultInstance(), 150, ProtoExtensions.parameterExtension},
                {ProtoBuf.Type.getDefaultInstance(), 150, ProtoExtensions.typeExtension},
                {ProtoBuf.TypeParameter.getDefaultInstance(), 150, ProtoExtensions.typeParameterExtension},
        };
        for (Object[] extension : extensions) {
            // assertSame requires the registry to hold the very extension objects from
            // ProtoExtensions, not equal copies.
            assertSame(extension[2], registry.findLiteExtensionByNumber((MessageLite) extension[0], (Integer) extension[1]));
        }

        // kotlin-stdlib's metadata of the package kotlin: a version header, then the package fragment
        try (DataInputStream in = new DataInputStream(Unit.class.getResourceAsStream("/kotlin/kotlin.kotlin_builtins"))) {
            // The first int gives how many version ints follow, and they are skipped. A leading 3,
            // for example, skips three more ints, and the fragment starts right after them.
            for (int ints = in.readInt(); ints > 0; ints--) {
                in.readInt();
            }
            // The registry has to be passed here; without it, protobuf keeps extension fields as
            // unknown data, and the hasExtension checks below would fail.
            ProtoBuf.PackageFragment fragment = ProtoBuf.PackageFragment.parseFrom(in, registry);
            assertTrue(fragment.getPackage().hasExtension(ProtoExtensions.packageExtension));
            int annotatedClasses = 0;
            int constants = 0;
            for (ProtoBuf.Class type : fragment.getClass_List()) {
                // Counts classes that carry at least one classExtension entry, one per class
                // however many entries it has. The raw cast fits getExtensionCount's signature.
                annotatedClasses += type.getExtensionCount((GeneratedMessageLite.GeneratedExtension) ProtoExtensions.classExtension) > 0 ? 1 : 0;
                for (ProtoBuf.Property property : type.getPropertyList()) {
                    constants += property.hasExtension(ProtoExtensions.compileTimeValueExtension) ? 1 : 0;
                }
            }
            // At least one annotated class and one compile-time constant must decode, so the
            // registration really reaches the parsed data.
            assertTrue(annotatedClasses > 0);
            assertTrue(constants > 0);
        }
    }

    private static ClassDescriptor descriptor(Class<?> type) {
        // kotlin-reflect's KClassImpl is the implementation that exposes the class descriptor.
        return ((KClassImpl<?>) Reflection.getOrCreateKotlinClass(type)).getDescriptor();
    }

    @Test
    public void classReferenceStandsForItsClassDescriptor() {
        ClassReference reference = new ClassReference(descriptor(StringBuilder.class), null);
        assertEquals("Class{StringBuilder}", reference.toString());
        // Equality ignores the second constructor argument: a reference built with a different one
        // is still equal, and so is its hash.
        assertEquals(reference, new ClassReference(descriptor(StringBuilder.class), reference));
        assertEquals(reference.hashCode(), new ClassReference(descriptor(StringBuilder.class), null).hashCode());
        assertNotEquals(reference, new ClassReference(descriptor(Thread.class), null));
    }
}
