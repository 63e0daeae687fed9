/*
 * Fills in and constrains the operator, operatorgroup and dept fields of a bill from its "org"
 * field. On a new bill, afterCreateNewData fills them from the current user's default operator in
 * that org. It skips this when the page cache marks the bill as stopChange, API-created or
 * imported. propertyChanged keeps the three fields consistent: picking an operator sets its group
 * and its user's main department, and clearing the group clears the operator and the department.
 * beforeF7Select narrows each field's lookup list by org, by the org's operator-group isolation
 * parameter and by the operator already chosen, and refuses to open while org is empty.
 */
package kd.scmc.pm.formplugin.tpl;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.mpscmm.msbd.business.helper.OperatorGroupFilterHelper;
import kd.scmc.pm.business.helper.AppParameterHelper;
import kd.scmc.pm.business.helper.BillImportHelper;
import kd.scmc.pm.business.helper.OperatorGroupHelper;
import kd.scmc.pm.business.helper.OrgHelper;
import kd.scmc.pm.enums.OperatorGrpTypeEnum;
import kd.scmc.pm.utils.CommonUtils;

public class BillBizInfoPlugin extends AbstractBillPlugIn implements BeforeF7SelectListener {

    /**
     * Records lookup failures in beforeF7Select, which then falls back to a looser filter instead
     * of failing the dialog.
     */
    private final Log log = LogFactory.getLog(BillBizInfoPlugin.class);

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        IFormView view = getView();

        // A layout may lack any of these controls, hence the null checks; each control that is
        // present sends its lookup opening to beforeF7Select.
        BasedataEdit operatorGroupEdit = view.getControl("operatorgroup");
        if (operatorGroupEdit != null)
            operatorGroupEdit.addBeforeF7SelectListener(this);

        BasedataEdit operatorEdit = view.getControl("operator");
        if (operatorEdit != null)
            operatorEdit.addBeforeF7SelectListener(this);
        BasedataEdit deptEdit = view.getControl("dept");
        if (deptEdit != null)
            deptEdit.addBeforeF7SelectListener(this);
    }


    @Override
    public void afterCreateNewData(EventObject e) {
        // A "true" under "stopChange" in the page cache turns off all defaulting for this page.
        String stopChange = getPageCache().get("stopChange");
        if ("true".equals(stopChange)) {
            return;
        }
        // API新增或引入新增，不触发
        String billcretype = getPageCache().get("billcretype");
        if (BillImportHelper.isAPI(billcretype) || BillImportHelper.isImport(billcretype)) {
            return;
        }

        IDataModel model = this.getModel();
        DynamicObject org = (DynamicObject) this.getModel().getValue("org");
        if (org == null)
            return;
        Long orgId = (Long) org.getPkValue();

        long userId = UserServiceHelper.getCurrentUserId();
        // Only the "operator" entry of the returned map is read; an empty map means the user has
        // no default operator in this org and the fields stay blank.
        Map<String, DynamicObject> operatorAndGroup = OperatorGroupHelper.getDefaultOperatorAndGroupByOrg(orgId, userId);
        if (operatorAndGroup.isEmpty()) {
            return;
        }
        DynamicObject operator = operatorAndGroup.get("operator");
        if (operator != null) {
            model.setValue("operator", operator.getPkValue());
            // The group is taken from the operator record itself, and the department is the
            // current user's main org.
            model.setValue("operatorgroup", operator.get("operatorgrpid"));
            Long deptId = UserServiceHelper.getUserMainOrgId(userId);
            model.setValue("dept", deptId);
        }

    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String fieldName = e.getProperty().getName();
        ChangeData[] changeSet = e.getChangeSet();
        for (int i = 0; i < changeSet.length; i++) {
            ChangeData changeData = changeSet[i];
            Object newValue = changeData.getNewValue();
            Object oldValue = changeData.getOldValue();
            // These checks drop no-op changes: both values null, equal objects, base data with the
            // same primary key, or BigDecimals equal by compareTo (1.0 against 1.00 counts as
            // unchanged). A return ends the whole method, so any later entries in the change set
            // are not handled.
            if (newValue == null && oldValue == null)
                return;
            if (newValue != null && newValue.equals(oldValue))
                return;
            if (oldValue instanceof DynamicObject && newValue instanceof DynamicObject) {
                if (((DynamicObject) oldValue).getPkValue().equals(((DynamicObject) newValue).getPkValue())) {
                    return;
                }
            }
            if (oldValue instanceof BigDecimal && newValue instanceof BigDecimal) {
                if (((BigDecimal) oldValue).compareTo(((BigDecimal) newValue)) == 0) {
                    return;
                }
            }
            // Only operatorgroup and operator have follow-up logic; every other field goes to
            // default.
            switch (fieldName) {
                case "operatorgroup": // 操作员组
                    changeOperatorGroup(newValue);
                    break;
                case "operator": // 操作员
                    changeOperator(newValue);
                    break;
                default:
                    break;
            }
        }
    }

    public void beforeF7Select(BeforeF7SelectEvent e) {
        String fieldKey = e.getProperty().getName();
        IDataModel model = this.getModel();

        DynamicObject org = (DynamicObject) model.getValue("org");
        // Each of the three lookups depends on the org, so the dialog is cancelled with a tip
        // until one is chosen.
        if (org == null) {
            this.getView().showTipNotification(ResManager.loadKDString("请选择采购组织。", "BillTplPlugin_25", "scmc-pm-formplugin", new Object[0]));
            e.setCancel(true);
            return;
        }

        Long orgId = (Long) org.getPkValue();
        // userID may be replaced in the dept case by the user behind the chosen operator.
        Long userID = UserServiceHelper.getCurrentUserId();
        ListShowParameter showParameter = (ListShowParameter) e.getFormShowParameter();

        switch (fieldKey) {
            case "operator":
                // Every operator list excludes invalid operators, whichever branch below runs.
                QFilter q1 = new QFilter("invalid", QCP.equals, Boolean.FALSE);
                try {
                    Object operatorGroupIsolate = AppParameterHelper.getPmAppParameter(orgId, "foperatorgroupisolate");
                    // 采购组织是否启用操作员组隔离
                    // 若启用：只能选择当前用户所在操作组下的成员
                    // 若不启用：可选择该组织下操作组的成员
                    if (operatorGroupIsolate instanceof Boolean && (boolean) operatorGroupIsolate) {
                        QFilter q2 = OperatorGroupFilterHelper.getOperatorGroupByUserForAll(UserServiceHelper.getCurrentUserId(), org,
                                OperatorGrpTypeEnum.PURCHASEGRP.getValue());
                        showParameter.getListFilterParameter().getQFilters().add(q1.and(q2));
                    } else {
                        QFilter q = new QFilter("operatorgrpid", QCP.in, OperatorGroupHelper.getOperatorGroupByOrg(orgId));
                        showParameter.getListFilterParameter().getQFilters().add(q1.and(q));
                    }
                } catch (Exception ee) {
                    showParameter.getListFilterParameter().getQFilters().add(q1);
                    log.error(ee.getMessage());
                }

                break;
            case "operatorgroup":
                DynamicObject operator = (DynamicObject) model.getValue("operator");
                if (operator == null) {
                    // With no operator chosen, the list is limited to an id of 0 rather than
                    // offering groups unrelated to any operator.
                    showParameter.getListFilterParameter().getQFilters().add(new QFilter("id", QCP.equals, 0));
                    break;
                }
                QFilter q = new QFilter("operatorgrouptype", QCP.equals, OperatorGrpTypeEnum.PURCHASEGRP.getValue());
                // A group qualifies if it is a purchase group and its entry rows include the
                // chosen operator's id.
                QFilter q2 = new QFilter("entryentity.id", QCP.equals, operator.getPkValue());
                showParameter.getListFilterParameter().getQFilters().add(q.and(q2));
                break;
            case "dept":
                // Candidates are the org ids OrgHelper returns for this purchase org, plus the
                // main org of the chosen operator's user. The second is added even when it is not
                // among the first.
                List<Long> deptIDs = OrgHelper.getAllToOrg("15", "01", orgId, true);
                operator = (DynamicObject) model.getValue("operator");
                if (operator != null) {
                    DynamicObject user = operator.getDynamicObject("operatorid");
                    if (user != null) {
                        userID = (Long) user.getPkValue();
                        Long deptID = UserServiceHelper.getUserMainOrgId(userID);
                        deptIDs.add(deptID);
                    }
                }
                q = new QFilter("id", QCP.in, deptIDs);
                showParameter.getListFilterParameter().getQFilters().add(q);
                break;
        }
    }


    /**
     * Only a cleared group has an effect; switching to another group leaves the operator as it is.
     * The operator is cleared in init mode so changeOperator does not run, and dept is set
     * normally so its own change handling still fires.
     */
    private void changeOperatorGroup(Object newValue) {
        // 如果操作组清空，则操作员也清空
        if (newValue == null) {
            this.getModel().beginInit();
            this.getModel().setValue("operator", null);
            this.getModel().endInit();
            this.getView().updateView("operator");
            this.getModel().setValue("dept", null);
        }
    }

    /**
     * Example: an operator whose operatorgrpid is group G and whose operatorid is user U sets
     * operatorgroup to G and dept to U's main org; if the operator has no user, dept becomes null.
     * The group is written in init mode so changeOperatorGroup is not triggered, which is why its
     * control is refreshed by hand.
     */
    private void changeOperator(Object newValue) {
        // 更新操作员=此时操作组自动填入
        // 更新操作员=清空时，操作组也清空
        // 更新部门为此时操作员的业务部门
        Long deptID = null;
        this.getModel().beginInit();
        if (newValue instanceof DynamicObject) {
            DynamicObject operator = (DynamicObject) newValue;
            this.getModel().setValue("operatorgroup", operator.get("operatorgrpid"));
            Long userID = operator.get("operatorid") != null ? (Long) ((DynamicObject) operator.get("operatorid")).getPkValue() : null;
            if (userID != null) {
                deptID = UserServiceHelper.getUserMainOrgId(userID);
            }
        } else {
			this.getModel().setValue("operatorgroup", null);
        }
        this.getModel().endInit();
        this.getView().updateView("operatorgroup");
        this.getModel().setValue("dept", deptID);
    }


    /**
     * 通过用户和组织获取采购员组数据集合
     *
     * @param userID 用户
     * @param orgID  组织
     * @return 采购员组ID集合
     */
    private ArrayList<Long> getOperatorGroupByUser(Long userID, Long orgID) {
        // Collects one group id per matching bd_operator row: the user's valid purchase-group
        // operators in groups of the given org. Duplicates are kept, and the list is empty when no
        // row matches.
        ArrayList<Long> operatorGroupList = new ArrayList<>();
        QFilter qFilter1 = new QFilter("operatorid", QCP.equals, userID);
        QFilter qFilter2 = new QFilter("opergrptype", QCP.equals, OperatorGrpTypeEnum.PURCHASEGRP.getValue());
        QFilter qFilter3 = new QFilter("operatorgrpid", QCP.in, OperatorGroupHelper.getOperatorGroupByOrg(orgID));
        QFilter qFilter4 = new QFilter("invalid", QCP.equals, Boolean.FALSE);
        Map<Object, DynamicObject> map = BusinessDataServiceHelper.loadFromCache("bd_operator", new QFilter[]{qFilter1, qFilter2, qFilter3, qFilter4});
        if (!CommonUtils.isNull(map)) {
            ArrayList<DynamicObject> list = new ArrayList<DynamicObject>(map.values());
            for (int i = 0; i < list.size(); i++) {
                operatorGroupList.add(list.get(i).getLong("operatorgrpid"));
            }
        }
        return operatorGroupList;
    }


}
