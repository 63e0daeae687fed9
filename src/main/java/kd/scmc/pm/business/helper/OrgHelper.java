package kd.scmc.pm.business.helper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class OrgHelper {
    /**
     * @return a new list of the orgs under the org in the org structure (bos_org_structure) of those view
     * types, with the org itself when includeSelf is true
     */
    public static List<Long> getAllToOrg(String viewType, String toViewType, Long orgId, boolean includeSelf) {
        // Only direct children of the org (parent equals orgId) are found, not deeper levels.
        QFilter[] filters = new QFilter[]{new QFilter("parent", QCP.equals, orgId),
                new QFilter("view", QCP.in, Arrays.asList(viewType, toViewType))};
        List<Long> orgIds = BusinessDataServiceHelper.loadFromCache("bos_org_structure", filters).values().stream()
                .map(link -> link.getLong("org")).collect(Collectors.toCollection(ArrayList::new));
        if (includeSelf) {
            // The org itself comes last.
            orgIds.add(orgId);
        }
        return orgIds;
    }
}
