package com.lanmetro.common.library.util;

import com.lanmetro.debugtools.DebugLog;

import java.lang.reflect.Field;

/**
 * Reads a field that object's class or one of its superclasses keeps private.
 */
public class QCL_GetPrivateMemberUtil {

    /** The value of the field named fieldName; null when no class up the chain declares it. */
    public static Object getPrivateMemberOfParent(Object object, String fieldName) {
        for (Class<?> c = object.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field.get(object);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (Exception e) {
                DebugLog.log(e);
                return null;
            }
        }
        return null;
    }
}
