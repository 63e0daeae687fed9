/*
 * Finds an org's operator groups and, from them, a user's default purchase operator and group; the
 * default lookup feeds the group ids into its operator filter.
 */
package kd.scmc.pm.business.helper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scmc.pm.enums.OperatorGrpTypeEnum;

public class OperatorGroupHelper {
    /**
     * @return 组织下的业务组ID集合
     */
    public static List<Long> getOperatorGroupByOrg(Long orgId) {
        QFilter filter = new QFilter("org", QCP.equals, orgId);
        // Only the pks of the loaded groups are kept; for O in the example these are G1 and G2.
        return BusinessDataServiceHelper.loadFromCache("bd_operatorgroup", new QFilter[]{filter}).keySet().stream()
                .map(pk -> (Long) pk).collect(Collectors.toList());
    }

    /**
     * @return the user's valid purchase operator in one of the org's groups under "operator", and that group
     * under "operatorgroup"; empty when there is none
     */
    public static Map<String, DynamicObject> getDefaultOperatorAndGroupByOrg(Long orgId, Long userId) {
        Map<String, DynamicObject> result = new HashMap<>();
        // All four filters must hold; for U1 in O only OP1 matches.
        QFilter[] filters = new QFilter[]{new QFilter("operatorid", QCP.equals, userId),
                new QFilter("invalid", QCP.equals, Boolean.FALSE),
                new QFilter("opergrptype", QCP.equals, OperatorGrpTypeEnum.PURCHASEGRP.getValue()),
                new QFilter("operatorgrpid", QCP.in, getOperatorGroupByOrg(orgId))};
        // When several operators match, whichever the loaded map yields first is taken; with none
        // the map stays empty.
        BusinessDataServiceHelper.loadFromCache("bd_operator", filters).values().stream().findFirst().ifPresent(operator -> {
            result.put("operator", operator);
            // The group is loaded from the operator's operatorgrpid.
            result.put("operatorgroup", BusinessDataServiceHelper.loadSingle(operator.get("operatorgrpid"), "bd_operatorgroup"));
        });
        return result;
    }
}
