package kd.scmc.pm.business.helper;

import kd.bos.servicehelper.parameter.SystemParamServiceHelper;

public class BillParameterHelper {
    /**
     * @return whether the bill's parameter allows detail rows to be changed and cancelled
     */
    public static Boolean getIsEnableDeleteLine(String entity) {
        // Anything other than Boolean.TRUE, including an unset parameter, counts as not allowed.
        return Boolean.TRUE.equals(SystemParamServiceHelper.getBillParameter(entity, "isenabledeleteline"));
    }
}
