/*
 * Declares protobuf-lite extension fields on Kotlin metadata messages and registers them, so that
 * a parser given the registry decodes these fields instead of keeping them as unknown bytes. Each
 * constant binds a containing message type to a field number, a wire type and a Java value class.
 * Most attach a repeated list of Annotation messages at field 150. The Property getter and setter
 * annotations use 152 and 153, a Property's compile-time Value uses 151, and Package carries an
 * Integer at 151. A number only has to be unique within its containing type, so 150 and 151 can
 * recur across types. The constants are built once when the class initializes. registerExtensions
 * must run on a registry before that registry is passed to a parse call, or these fields are
 * skipped.
 */
package synodex;

import kotlin.reflect.jvm.internal.impl.protobuf.ExtensionRegistryLite;
import kotlin.reflect.jvm.internal.impl.protobuf.GeneratedMessageLite;
import kotlin.reflect.jvm.internal.impl.protobuf.WireFormat;

/**
 * Protocol buffer extensions on the Kotlin metadata messages.
 */
public abstract class ProtoExtensions {
  /**
   * A singular INT32 extension, so reading it from a Package that lacks field 151 yields the
   * default 0. The two nulls are the message default and the enum map, which a scalar, non-enum
   * field does not need.
   */
  public static final GeneratedMessageLite.GeneratedExtension<kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf.Package, java.lang.Integer> packageExtension =
      GeneratedMessageLite.newSingularGeneratedExtension(
          kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf.Package.getDefaultInstance(),
          0, null, null, 151, WireFormat.FieldType.INT32, java.lang.Integer.class);

  /**
   * A repeated message extension. false means not packed, since message fields cannot be packed,
   * and the null enum map is unused for MESSAGE. Reading it yields a List of Annotation, which is
   * empty when the class has no field 150.
   */
  public static final GeneratedMessageLite.GeneratedExtension<kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf.Class, kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf.Annotation>
      classExtension = GeneratedMessageLite.newRepeatedGeneratedExtension(kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf.Class.getDefaultInstance(),
                                              kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf.Annotation.getDefaultInstance(),
                                              null, 150, WireFormat.FieldType.MESSAGE, false, kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf.Annotation.class);

  public static final GeneratedMessageLite.GeneratedExtension<kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf.Constructor, kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf.Annotation>
      constructorExtension = GeneratedMessageLite.newRepeatedGeneratedExtension(kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf.Constructor.getDefaultInstance(),
                                                    kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf.Annotation.getDefaultInstance(),
                                                    null, 150, WireFormat.FieldType.MESSAGE, false, kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf.Annotation.class);

  public static final GeneratedMessageLite.GeneratedExtension<kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf.Function, kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf.Annotation>
      functionExtension = GeneratedMessageLite.newRepeatedGeneratedExtension(kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf.Function.getDefaultInstance(),
                                                 kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf.Annotation.getDefaultInstance(),
                                                 null, 150, WireFormat.FieldType.MESSAGE, false, kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf.Annotation.class);

  /**
   * Property carries four extensions here, at 150, 151, 152 and 153, for its own annotations, its
   * compile-time value, and its getter and setter annotations. Each one needs its own number on
   * this one containing type, or the parser could not tell them apart.
   */
  public static final GeneratedMessageLite.GeneratedExtension<kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf.Property, kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf.Annotation>
      propertyExtension = GeneratedMessageLite.newRepeatedGeneratedExtension(kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf.Property.getDefaultInstance(),
                                                 kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf.Annotation.getDefaultInstance(),
                                                 null, 150, WireFormat.FieldType.MESSAGE, false, kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf.Annotation.class);

  public static final GeneratedMessageLite.GeneratedExtension<kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf.Property, kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf.Annotation>
      propertyGetterExtension = GeneratedMessageLite.newRepeatedGeneratedExtension(kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf.Property.getDefaultInstance(),
                                                       kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf.Annotation.getDefaultInstance(),
                                                       null, 152, WireFormat.FieldType.MESSAGE, false, kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf.Annotation.class);

  public static final GeneratedMessageLite.GeneratedExtension<kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf.Property, kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf.Annotation>
      propertySetterExtension = GeneratedMessageLite.newRepeatedGeneratedExtension(kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf.Property.getDefaultInstance(),
                                                       kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf.Annotation.getDefaultInstance(),
                                                       null, 153, WireFormat.FieldType.MESSAGE, false, kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf.Annotation.class);

  /**
   * A singular message extension whose Value default instance appears twice. The first is the
   * value returned when field 151 is absent, and the second is the prototype the parser uses to
   * build the nested message.
   */
  public static final GeneratedMessageLite.GeneratedExtension<kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf.Property, kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf.Annotation.Argument.Value>
      compileTimeValueExtension = GeneratedMessageLite.newSingularGeneratedExtension(kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf.Property.getDefaultInstance(),
                                                         kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf.Annotation.Argument.Value.getDefaultInstance(),
                                                         kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf.Annotation.Argument.Value.getDefaultInstance(),
                                                         null, 151, WireFormat.FieldType.MESSAGE, kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf.Annotation.Argument.Value.class);

  public static final GeneratedMessageLite.GeneratedExtension<kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf.EnumEntry, kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf.Annotation>
      enumEntryExtension = GeneratedMessageLite.newRepeatedGeneratedExtension(kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf.EnumEntry.getDefaultInstance(),
                                                  kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf.Annotation.getDefaultInstance(),
                                                  null, 150, WireFormat.FieldType.MESSAGE, false, kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf.Annotation.class);

  public static final GeneratedMessageLite.GeneratedExtension<kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf.ValueParameter, kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf.Annotation>
      parameterExtension = GeneratedMessageLite.newRepeatedGeneratedExtension(kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf.ValueParameter.getDefaultInstance(),
                                                  kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf.Annotation.getDefaultInstance(),
                                                  null, 150, WireFormat.FieldType.MESSAGE, false, kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf.Annotation.class);

  /**
   * Type and TypeParameter get the same repeated Annotation extension at 150 as declarations do.
   * Annotations on a type use are then read through the same path as those on a class or function.
   */
  public static final GeneratedMessageLite.GeneratedExtension<kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf.Type, kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf.Annotation>
      typeExtension = GeneratedMessageLite.newRepeatedGeneratedExtension(kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf.Type.getDefaultInstance(),
                                             kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf.Annotation.getDefaultInstance(),
                                             null, 150, WireFormat.FieldType.MESSAGE, false, kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf.Annotation.class);

  public static final GeneratedMessageLite.GeneratedExtension<kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf.TypeParameter, kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf.Annotation>
      typeParameterExtension = GeneratedMessageLite.newRepeatedGeneratedExtension(kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf.TypeParameter.getDefaultInstance(),
                                                      kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf.Annotation.getDefaultInstance(),
                                                      null, 150, WireFormat.FieldType.MESSAGE, false, kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf.Annotation.class);

  /**
   * The registry looks extensions up by containing type and field number, so the order of these
   * add calls does not affect parsing. Any constant left out here is still declared, but its field
   * would be parsed as unknown data.
   */
  public static void registerExtensions(ExtensionRegistryLite registry) {
    registry.add(packageExtension);
    registry.add(classExtension);
    registry.add(constructorExtension);
    registry.add(functionExtension);
    registry.add(propertyExtension);
    registry.add(propertyGetterExtension);
    registry.add(propertySetterExtension);
    registry.add(compileTimeValueExtension);
    registry.add(enumEntryExtension);
    registry.add(parameterExtension);
    registry.add(typeExtension);
    registry.add(typeParameterExtension);
  }
}
