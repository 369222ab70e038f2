package dev.ralvilin.common.util;

import java.util.Collection;
import java.util.Map;

/**
 * Null and emptiness checks. Null, empty text and empty collections or maps count as empty;
 * anything else, including the number 0, counts as not empty.
 */
public class BeanUtils {

    public static boolean isNull(Object obj) {
        return obj == null;
    }

    public static boolean isNotNull(Object obj) {
        return obj != null;
    }

    public static boolean isEmpty(Object obj) {
        if (obj == null) {
            return true;
        }
        // Covers String, StringBuilder and the like; text made only of spaces is not empty.
        if (obj instanceof CharSequence) {
            return ((CharSequence) obj).length() == 0;
        }
        if (obj instanceof Collection) {
            return ((Collection<?>) obj).isEmpty();
        }
        if (obj instanceof Map) {
            return ((Map<?, ?>) obj).isEmpty();
        }
        // Numbers, booleans and arrays are never empty here, even an array of length 0.
        return false;
    }

    public static boolean isNotEmpty(Object obj) {
        return !isEmpty(obj);
    }
}
