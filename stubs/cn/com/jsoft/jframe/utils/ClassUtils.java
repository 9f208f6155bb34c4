/* Stand-in for the non-public jframe utility library: only the members this project calls. */
package cn.com.jsoft.jframe.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Reflection helpers.
 */
public class ClassUtils {

    /** Names of the non-static fields declared by the class itself. */
    public static List<String> getClassFields(Class<?> cls) {
        List<String> names = new ArrayList<String>();
        for (Field f : cls.getDeclaredFields()) {
            if (!Modifier.isStatic(f.getModifiers()) && !f.isSynthetic()) {
                names.add(f.getName());
            }
        }
        return names;
    }

    /** Sets the named field (declared by the bean's class or a superclass) to the value. */
    public static void setFieldValue(Object bean, String fieldName, Object value) throws Exception {
        Class<?> c = bean.getClass();
        while (c != null) {
            try {
                Field f = c.getDeclaredField(fieldName);
                f.setAccessible(true);
                f.set(bean, value);
                return;
            } catch (NoSuchFieldException e) {
                c = c.getSuperclass();
            }
        }
        throw new NoSuchFieldException(fieldName);
    }
}
