// Part of a small working in-memory replacement of Cloud Firestore (not served here); see FirebaseFirestore.
package com.google.firebase.firestore;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Maps model classes to document data and back through their public getters and setters:
 * @PropertyName renames a property, @Exclude leaves it out, @ServerTimestamp writes a null Date
 * as the server's time.
 */
final class Mapper {

    private Mapper() {
    }

    /** Document data of a Map or a model object; values may still hold FieldValue sentinels. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> toData(Object object) {
        if (object instanceof Map) {
            Map<String, Object> data = new LinkedHashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) object).entrySet()) data.put(String.valueOf(e.getKey()), toValue(e.getValue()));
            return data;
        }
        Map<String, Object> data = new LinkedHashMap<>();
        // Only public getters are read here, while the real mapper also maps public fields and
        // honours @Exclude and @PropertyName on them.
        for (Method m : object.getClass().getMethods()) {
            String property = property(m, true);
            if (property == null) continue;
            try {
                Object value = m.invoke(object);
                if (value == null && m.isAnnotationPresent(ServerTimestamp.class)) value = FieldValue.serverTimestamp();
                data.put(property, toValue(value));
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("Could not read " + m, e);
            }
        }
        return data;
    }

    private static Object toValue(Object value) {
        if (value == null || value instanceof FieldValue || value instanceof String || value instanceof Boolean
                || value instanceof Number || value instanceof Date) return Values.copy(value);
        if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object o : (List<?>) value) list.add(toValue(o));
            return list;
        }
        if (value instanceof Enum) return ((Enum<?>) value).name();
        return toData(value);
    }

    static <T> T toObject(Map<String, Object> data, Class<T> type) {
        try {
            T object = type.getConstructor().newInstance();
            for (Method m : type.getMethods()) {
                String property = property(m, false);
                if (property == null || !data.containsKey(property)) continue;
                m.invoke(object, convert(data.get(property), m.getParameterTypes()[0]));
            }
            return object;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Could not map a document to " + type.getName(), e);
        }
    }

    /**
     * Strings are not turned back into enum constants here, unlike in the real mapper, so an enum
     * setter gets a String and invoke throws IllegalArgumentException.
     */
    private static Object convert(Object value, Class<?> type) {
        if (value instanceof Number) {
            Number n = (Number) value;
            // A value outside the int range is silently truncated here, while the real mapper
            // throws for a number outside the 32-bit range.
            if (type == int.class || type == Integer.class) return n.intValue();
            if (type == long.class || type == Long.class) return n.longValue();
            if (type == double.class || type == Double.class) return n.doubleValue();
            if (type == float.class || type == Float.class) return n.floatValue();
        }
        if (value == null && type.isPrimitive()) return type == boolean.class ? Boolean.FALSE : convert(0L, type);
        return value;
    }

    /** The property a getter (or setter) stands for, or null when the method is none or excluded. */
    private static String property(Method m, boolean getter) {
        if (Modifier.isStatic(m.getModifiers()) || m.getDeclaringClass() == Object.class) return null;
        String name = m.getName();
        String bare;
        if (getter) {
            if (m.getParameterCount() != 0 || m.getReturnType() == void.class) return null;
            if (name.startsWith("get") && name.length() > 3) bare = name.substring(3);
            else if (name.startsWith("is") && name.length() > 2 && m.getReturnType() == boolean.class) bare = name.substring(2);
            else return null;
        } else {
            if (m.getParameterCount() != 1 || !name.startsWith("set") || name.length() <= 3) return null;
            bare = name.substring(3);
        }
        if (m.isAnnotationPresent(Exclude.class)) return null;
        PropertyName renamed = m.getAnnotation(PropertyName.class);
        if (renamed != null) return renamed.value();
        return Character.toLowerCase(bare.charAt(0)) + bare.substring(1);
    }
}
