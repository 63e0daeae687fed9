/*
 * Treats a null map the same as an empty one.
 */
package kd.scmc.pm.utils;

import java.util.Map;

public class CommonUtils {
    public static boolean isNull(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }
}
