// Stand-in for the host platform: permissions; only a grant made beforehand passes.
package kd.bos.servicehelper.permission;

import java.util.HashSet;
import java.util.Set;

public class PermissionServiceHelper {
    private static final Set<String> GRANTS = new HashSet<>();

    public static void grant(long userId, String appId, String entity, String permItemId) {
        GRANTS.add(userId + "|" + appId + "|" + entity + "|" + permItemId);
    }

    public static boolean checkPermission(Long userId, String orgViewType, String appId, String entity,
            String permItemId) {
        return GRANTS.contains(userId + "|" + appId + "|" + entity + "|" + permItemId);
    }
}
