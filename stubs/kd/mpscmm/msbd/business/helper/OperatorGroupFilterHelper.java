// Replacement for a helper of another application: filters by the operator groups (bd_operatorgroup) that a
// user belongs to through operator records (bd_operator).
package kd.mpscmm.msbd.business.helper;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;

public class OperatorGroupFilterHelper {
    /** Keeps the operators of every group of that type in that org that the user belongs to. */
    public static QFilter getOperatorGroupByUserForAll(long userId, DynamicObject org, String groupType) {
        QFilter[] filters = new QFilter[]{new QFilter("id", QCP.in, groupsOf(operatorsOf(userId, groupType))),
                new QFilter("org", QCP.equals, org)};
        return new QFilter("operatorgrpid", QCP.in, BusinessDataServiceHelper.loadFromCache("bd_operatorgroup", filters).keySet());
    }

    /**
     * Where paramKey of the app is on for an org (the orgs of the user's groups when orgIds is null), keeps
     * the bills whose groupField is one of the user's groups or whose operatorField is one of the user's
     * operators; the bills of the other orgs are kept whole.
     */
    public static QFilter getQFilterForShare(String appId, String entityId, String paramKey, String groupType,
            String orgViewType, long userId, List<Long> orgIds, String groupField, String operatorField) {
        Collection<DynamicObject> operators = operatorsOf(userId, groupType);
        List<Object> groups = groupsOf(operators);
        Collection<Long> orgs = orgIds != null ? orgIds
                : BusinessDataServiceHelper.loadFromCache("bd_operatorgroup", new QFilter[]{new QFilter("id", QCP.in, groups)})
                        .values().stream().map(group -> group.getLong("org")).collect(Collectors.toSet());
        List<Long> isolated = orgs.stream()
                .filter(org -> Boolean.TRUE.equals(SystemParamServiceHelper.getAppParameter(appId, org, paramKey)))
                .collect(Collectors.toList());
        return new QFilter("org", "not in", isolated).or(new QFilter(groupField, QCP.in, groups))
                .or(new QFilter(operatorField, QCP.in, operators));
    }

    private static Collection<DynamicObject> operatorsOf(long userId, String groupType) {
        return BusinessDataServiceHelper.loadFromCache("bd_operator", new QFilter[]{
                new QFilter("operatorid", QCP.equals, userId), new QFilter("opergrptype", QCP.equals, groupType),
                new QFilter("invalid", QCP.equals, Boolean.FALSE)}).values();
    }

    private static List<Object> groupsOf(Collection<DynamicObject> operators) {
        return operators.stream().map(operator -> operator.get("operatorgrpid")).collect(Collectors.toList());
    }
}
