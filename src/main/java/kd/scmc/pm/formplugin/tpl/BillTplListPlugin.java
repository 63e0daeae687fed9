/*
 * Adds an operator-group visibility filter to a bill list's query. This is skipped when the query
 * already has a non-null id condition, or when the form is pm_purorderbill_bclayout. Otherwise
 * OperatorGroupFilterHelper builds the filter from the list's entity, the current user, the orgs
 * of the main-org filter and the isolation parameter, matching on the operatorgroup and operator
 * fields.
 */
package kd.scmc.pm.formplugin.tpl;

import java.util.List;

import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.BillList;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.mpscmm.msbd.business.helper.OperatorGroupFilterHelper;
import kd.scmc.pm.enums.OperatorGrpTypeEnum;

/**
 * @description 单据模板列表插件类
 */
public class BillTplListPlugin extends AbstractListPlugin {
    @Override
    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);
        List<QFilter> qFilters = e.getQFilters();
        for (QFilter qf : qFilters) {
            // A non-null id condition already pins the query to specific records, so no further
            // restriction is added.
            if ("id".equals(qf.getProperty()) && null != qf.getValue()) {
                return;
            }
        }

        String billFormId = ((ListView) this.getView()).getBillFormId();
        // 业务场景模板表单，不能直接条件过滤
        if ("pm_purorderbill_bclayout".equals(billFormId)) {
            return;
        }

        List<Long> orgList = null;
        QFilter mainOrgQFilter = e.getMainOrgQFilter();
        if (mainOrgQFilter != null && mainOrgQFilter.getValue() != null) {
            // orgList stays null when no main-org filter has a value, and is passed to the helper
            // as null.
            orgList = (List<Long>) mainOrgQFilter.getValue();
        }

        QFilter operatorFilter;
        String entityId = "";
        BillList source = (BillList) e.getSource();
        if (source != null) {
            entityId = source.getEntityId();
        }
        long userId = UserServiceHelper.getCurrentUserId();

        operatorFilter = OperatorGroupFilterHelper.getQFilterForShare("/JJVO8XV9MVB", entityId, "foperatorgroupisolate", OperatorGrpTypeEnum.PURCHASEGRP.getValue(),
                "02", userId, orgList, "operatorgroup", "operator");

        // Appended to the event's own list, so it is combined with the filters already there.
        e.getQFilters().add(operatorFilter);
    }


}
