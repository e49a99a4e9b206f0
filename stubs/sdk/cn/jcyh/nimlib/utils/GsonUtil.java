// Stand-in for the doorbell cloud SDK's GsonUtil: fills an object's fields from JSON keys of the same name; not the vendor's code.
package cn.jcyh.nimlib.utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class GsonUtil {

    /** Supports String, int, long and boolean fields; a bad document throws IllegalArgumentException. */
    public static <T> T fromJson(String json, Class<T> type) {
        try {
            JSONObject object = new JSONObject(json);
            T result = type.getDeclaredConstructor().newInstance();
            for (Field f : type.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) || !object.has(f.getName())) continue;
                f.setAccessible(true);
                Class<?> c = f.getType();
                if (c == int.class) {
                    f.setInt(result, object.getInt(f.getName()));
                } else if (c == long.class) {
                    f.setLong(result, object.getLong(f.getName()));
                } else if (c == boolean.class) {
                    f.setBoolean(result, object.getBoolean(f.getName()));
                } else if (c == String.class) {
                    f.set(result, object.getString(f.getName()));
                }
            }
            return result;
        } catch (JSONException | ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
