// Stand-in for the Judian music-cast SDK's JsonUtils (JSON array to objects).
package com.judian.support.jdplay.internal;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;

public class JsonUtils {
    /**
     * Turns a JSON array of objects into objects of type: each is made with the no-argument
     * constructor and each non-static field (superclasses' too) is set from the key of the same
     * name, if present. String, int, long, double, float and boolean fields are filled; other
     * fields and JSON nulls are left alone. Returns null when json is not a JSON array of objects or
     * type cannot be made.
     */
    public static <T> ArrayList<T> jsonToArrayList(String json, Class<T> type) {
        try {
            JSONArray array = new JSONArray(json);
            Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            ArrayList<T> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                T item = constructor.newInstance();
                for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
                    for (Field field : c.getDeclaredFields()) {
                        if (!Modifier.isStatic(field.getModifiers()) && object.has(field.getName())
                                && !object.isNull(field.getName())) {
                            setField(item, field, object);
                        }
                    }
                }
                list.add(item);
            }
            return list;
        } catch (JSONException e) {
            return null;
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    private static void setField(Object item, Field field, JSONObject object)
            throws JSONException, IllegalAccessException {
        String name = field.getName();
        Class<?> t = field.getType();
        field.setAccessible(true);
        if (t == String.class) {
            field.set(item, object.getString(name));
        } else if (t == int.class || t == Integer.class) {
            field.set(item, object.getInt(name));
        } else if (t == long.class || t == Long.class) {
            field.set(item, object.getLong(name));
        } else if (t == double.class || t == Double.class) {
            field.set(item, object.getDouble(name));
        } else if (t == float.class || t == Float.class) {
            field.set(item, (float) object.getDouble(name));
        } else if (t == boolean.class || t == Boolean.class) {
            field.set(item, object.getBoolean(name));
        }
    }
}
