// Stand-in for Firebase's DataSnapshot: getChildren() gives them in Firebase's key order (integer
// keys numerically, then the others by name); getValue(type) maps an object onto a bean by its
// field names.
package com.google.firebase.database;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class DataSnapshot {

    private final Object value;

    DataSnapshot(Object value) {
        this.value = value == JSONObject.NULL ? null : value;
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            for (int i = 0; i < array.length(); i++) {
                children.add(new DataSnapshot(array.opt(i)));
            }
        } else if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            List<String> keys = new ArrayList<>();
            for (Iterator<String> it = object.keys(); it.hasNext(); ) {
                keys.add(it.next());
            }
            Collections.sort(keys, new Comparator<String>() {
                @Override
                public int compare(String left, String right) {
                    Integer l = toInt(left);
                    Integer r = toInt(right);
                    if (l != null && r != null) {
                        return l.compareTo(r);
                    }
                    if (l != null || r != null) {
                        return l != null ? -1 : 1;
                    }
                    return left.compareTo(right);
                }
            });
            for (String key : keys) {
                children.add(new DataSnapshot(object.opt(key)));
            }
        }
        return children;
    }

    public <T> T getValue(Class<T> type) {
        return type.cast(convert(value, type));
    }

    private static Integer toInt(String key) {
        try {
            return Integer.valueOf(key);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static Object convert(Object value, Class<?> type) {
        if (value == null || value == JSONObject.NULL) {
            return null;
        }
        if (type == String.class) {
            // Any value becomes its text here, while Firebase throws when a non-string value is
            // read as String.
            return String.valueOf(value);
        }
        if (value instanceof Number) {
            Number number = (Number) value;
            if (type == int.class || type == Integer.class) {
                return number.intValue();
            }
            if (type == long.class || type == Long.class) {
                return number.longValue();
            }
            if (type == double.class || type == Double.class) {
                return number.doubleValue();
            }
            if (type == float.class || type == Float.class) {
                return number.floatValue();
            }
        }
        if (value instanceof JSONObject && !type.isInstance(value)) {
            return toBean((JSONObject) value, type);
        }
        return value;
    }

    private static Object toBean(JSONObject object, Class<?> type) {
        try {
            // Fields of any visibility are written directly, with setAccessible, while Firebase's
            // mapper goes through public fields and setters.
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object bean = constructor.newInstance();
            for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    if (Modifier.isStatic(field.getModifiers()) || !object.has(field.getName())) {
                        continue;
                    }
                    Object fieldValue = convert(object.opt(field.getName()), field.getType());
                    if (fieldValue != null || !field.getType().isPrimitive()) {
                        field.setAccessible(true);
                        field.set(bean, fieldValue);
                    }
                }
            }
            return bean;
        } catch (ReflectiveOperationException e) {
            // Firebase reports a class it cannot map with a DatabaseException. This stub throws
            // IllegalArgumentException instead.
            throw new IllegalArgumentException("cannot map onto " + type.getName(), e);
        }
    }
}
