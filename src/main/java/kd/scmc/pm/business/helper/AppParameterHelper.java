package kd.scmc.pm.business.helper;

import kd.bos.servicehelper.parameter.SystemParamServiceHelper;

public class AppParameterHelper {
    /** The purchase app, whose parameters the bill lists read too. */
    private static final String PM_APP_ID = "/JJVO8XV9MVB";

    /**
     * This reads one org's parameter of the same app whose isolation flag Example.isolate writes.
     */
    public static Object getPmAppParameter(Long orgId, String key) {
        return SystemParamServiceHelper.getAppParameter(PM_APP_ID, orgId, key);
    }
}
