// Stand-in for the host platform: bill parameters per form and key, app parameters per app, org and key.
package kd.bos.servicehelper.parameter;

import java.util.HashMap;
import java.util.Map;

public class SystemParamServiceHelper {
    private static final Map<String, Object> PARAMETERS = new HashMap<>();

    public static Object getBillParameter(String formId, String key) {
        return PARAMETERS.get(formId + "|" + key);
    }

    public static void setBillParameter(String formId, String key, Object value) {
        PARAMETERS.put(formId + "|" + key, value);
    }

    public static Object getAppParameter(String appId, Long orgId, String key) {
        return PARAMETERS.get(appId + "|" + orgId + "|" + key);
    }

    public static void setAppParameter(String appId, Long orgId, String key, Object value) {
        PARAMETERS.put(appId + "|" + orgId + "|" + key, value);
    }
}
