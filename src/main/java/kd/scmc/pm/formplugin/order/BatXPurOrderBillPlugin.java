/*
 * Runs the batch purchase-order change bill form. It defaults the header operator and operator
 * group from the organisation's default for the current user. It narrows the operator F7 list, and
 * it lets the user pick purchase-order lines from a list form opened by clicking xsbillno; the
 * picked rows come back in closedCallBack and are appended to entryentity. propertyChanged
 * recomputes the base quantity when afterqty changes, keeps h_operatorgroup in step with
 * h_operator, and clears a row's copied fields when xsbillno is blanked. State is shared through
 * the page cache. "billcretype" marks an import and suppresses defaulting and change handling.
 * "stopChange" set to "true" makes propertyChanged ignore the plugin's own setValue calls. The two
 * confirm keys hold the previous operator so confirmCallBack can restore it.
 */
package kd.scmc.pm.formplugin.order;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.EntryGridBindDataListener;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.mpscmm.msbd.business.helper.OperatorGroupFilterHelper;
import kd.mpscmm.msbd.changemodel.business.helper.BatXBillHelper;
import kd.mpscmm.msbd.changemodel.common.enums.BatChangeStatusEnum;
import kd.scmc.pm.business.helper.AppParameterHelper;
import kd.scmc.pm.business.helper.BillImportHelper;
import kd.scmc.pm.business.helper.BillQtyAndUnitHelper;
import kd.scmc.pm.business.helper.OperatorGroupHelper;
import kd.scmc.pm.enums.BizCancelStatusEnum;
import kd.scmc.pm.enums.BizCloseStatusEnum;
import kd.scmc.pm.enums.OperatorGrpTypeEnum;
import kd.scmc.pm.enums.RowCloseStatusEnum;
import kd.scmc.pm.enums.StatusEnum;
import kd.scmc.pm.utils.CommonUtils;

/**
 * The plugin registers itself as the F7 listener only on h_operator, so beforeF7Select only acts
 * for that field.
 */
public class BatXPurOrderBillPlugin extends AbstractBillPlugIn
    implements EntryGridBindDataListener, BeforeF7SelectListener{

  private final Log log = LogFactory.getLog(BatXPurOrderBillPlugin.class);
  /**
   * Used both as the callback id of the operator-switch confirmation and as the page-cache key
   * that holds the previous operator id as a string.
   */
  private static final String CONFIRM_OPERATOR = "confirm_operator";
  /**
   * Page-cache key for the previous operator group id. It is written with String.valueOf, so an
   * operator without a group is stored as the text "null".
   */
  private static final String CONFIRM_OPERATORGROUP = "confirm_operatorgroup";

  @Override
  public void registerListener(EventObject e) {
    super.registerListener(e);
    // getControl can return null when the form has no h_operator control, which is why the
    // listener is added only after a null check.
    BasedataEdit operatorEdit = this.getView().getControl("h_operator");
    if (operatorEdit != null) {
      operatorEdit.addBeforeF7SelectListener(this);
    }
    // Routes clicks on the xsbillno field to click(), which opens the order-line picker.
    addClickListeners("xsbillno");
  }
  @Override
  public void afterCreateNewData(EventObject e) {
    //设置采购员
    String billcretype = this.getPageCache().get("billcretype");
    // Imported bills keep the values they were imported with, so no operator is defaulted.
    if(BillImportHelper.isImport(billcretype)) {
      return;
    }
    IDataModel model = this.getModel();
    DynamicObject org = (DynamicObject) this.getModel().getValue("org");
    if(org == null) {
      return;
    }

    Long orgId = (Long) org.getPkValue();
    long userId = UserServiceHelper.getCurrentUserId();

    Object h_operator = model.getValue("h_operator");
    // An operator already present on the new bill is kept; defaulting happens only when the field
    // is empty.
    if(h_operator == null) {
      Map<String, DynamicObject> operatorAndGroup = OperatorGroupHelper.getDefaultOperatorAndGroupByOrg(orgId,
          userId);
      if(operatorAndGroup != null && !operatorAndGroup.isEmpty()) {
        DynamicObject operator = operatorAndGroup.get("operator");
        if(operator != null) {
          model.setValue("h_operator", operator.getPkValue());
          // The group is taken from the operator's own operatorgrpid, so the header operator and
          // group always match.
          model.setValue("h_operatorgroup", operator.get("operatorgrpid"));
        }
      }
    }
  }

  @Override
  public void beforeF7Select(BeforeF7SelectEvent e) {
    String fieldKey = e.getProperty().getName();
    IDataModel model = this.getModel();
    DynamicObject org = (DynamicObject) model.getValue("org");
    // Both operator filters below need the organisation id, so without an org the F7 list is
    // cancelled instead of opened unfiltered.
    if (org == null) {
      this.getView().showTipNotification(ResManager
          .loadKDString("请选择采购组织。", "PurOrderBatChangeBillPlugin_0", "scmc-pm-formplugin", new Object[0]));
      e.setCancel(true);
      return;
    }
    Long orgId = (Long) org.getPkValue();
    Long userId = UserServiceHelper.getCurrentUserId();
    ListShowParameter showParameter = (ListShowParameter) e.getFormShowParameter();
    switch (fieldKey) {
      case "h_operator":
        // Only operators with invalid = false are offered, and this filter is kept even when the
        // group lookup fails.
        QFilter q1 = new QFilter("invalid", "=", false);
        try {
          Object operatorGroupIsolate = AppParameterHelper.getPmAppParameter(orgId,
              "foperatorgroupisolate");
          // Isolation counts as enabled only for a Boolean true; null or any other type takes the
          // else branch.
          if(operatorGroupIsolate instanceof Boolean && (boolean) operatorGroupIsolate) {
            // With isolation on, the list is limited to the purchase-type operator groups that the
            // current user belongs to in this org.
            QFilter q2 = OperatorGroupFilterHelper.getOperatorGroupByUserForAll(
                userId, org,
                OperatorGrpTypeEnum.PURCHASEGRP.getValue());
            showParameter.getListFilterParameter().getQFilters()
                .add(q1.and(q2));
          } else {
            // Without isolation, any operator in any operator group of the org may be chosen.
            QFilter q3 = new QFilter("operatorgrpid", "in",
                OperatorGroupHelper.getOperatorGroupByOrg(orgId));
            showParameter.getListFilterParameter().getQFilters().add(q1.and(q3));
          }
        } catch (Exception ee) {
          // If the parameter or group lookup throws, the list still opens with only the
          // valid-operator filter, and the message is logged.
          showParameter.getListFilterParameter().getQFilters().add(q1);
          log.error(ee.getMessage());
        }
        break;
    }
  }

  @Override
  public void propertyChanged(PropertyChangedArgs e) {
    String billcretype = this.getPageCache().get("billcretype");
    if(BillImportHelper.isImport(billcretype)) {
      return;
    }

    // The plugin sets "stopChange" around its own bulk setValue calls, so those changes return
    // here without cascading.
    String stopChange = this.getPageCache().get("stopChange");
    if("true".equals(stopChange)) {
      return;
    }
    String fieldKey = e.getProperty().getName();
    ChangeData[] changeSet = e.getChangeSet();

    DynamicObject org = (DynamicObject) this.getModel().getValue("org");
    // With no org, the plugin shows a tip and skips all handling, including the afterqty
    // recalculation.
    if (org == null) {
      this.getView().showTipNotification(ResManager
          .loadKDString("请选择采购组织。", "PurOrderBatChangeBillPlugin_0", "scmc-pm-formplugin", new Object[0]));
      return;
    }
    Long orgId = (Long) org.getPkValue();

    // Each ChangeData is handled separately. For entry fields, rowIndex is the grid row that
    // changed.
    for (int i = 0; i < changeSet.length; i++) {
      ChangeData changeData = changeSet[i];
      Object newValue = changeData.getNewValue();
      Object oldValue = changeData.getOldValue();
      int rowIndex = changeData.getRowIndex();
      switch (fieldKey) {
        // afterqty is converted into afterbaseqty for the same row.
        case "afterqty":
          //计算变更后基本数量
          changeAfterQty((BigDecimal) newValue, rowIndex);
          break;
        case "h_operator":
          DynamicObject operator = (DynamicObject) newValue;
          if(operator != null) {
            // The header group follows the new operator and is cleared when the operator is
            // cleared.
            this.getModel().setValue("h_operatorgroup", operator.get("operatorgrpid"));
          } else {
            this.getModel().setValue("h_operatorgroup", null);
          }

          Object operatorGroupIsolate = AppParameterHelper.getPmAppParameter(orgId,
              "foperatorgroupisolate");
          // The confirmation appears only under isolation, where the existing entry rows were
          // picked under the old operator's group.
          if(operatorGroupIsolate instanceof Boolean && (boolean) operatorGroupIsolate) {
            //开启采购组隔离时，提示清空单据体
            ConfirmCallBackListener callBack = new ConfirmCallBackListener(CONFIRM_OPERATOR, this);
            // The new operator is already in the model when the box shows. confirmCallBack either
            // keeps it and empties the entries, or puts the old operator back.
            this.getView()
                .showConfirm(
                    ResManager.loadKDString("“采购员”切换，将清除当前变更明细信息，是否确认切换？",
                        "PurOrderBatChangeBillPlugin_1", "scmc-pm-formplugin"),
                    null, MessageBoxOptions.YesNo, ConfirmTypes.Default, callBack, null,
                    String.valueOf(rowIndex));

            // The old operator pk and group are saved as strings so confirmCallBack can restore
            // them; an empty previous operator is stored as null.
            this.getView().getPageCache().put(CONFIRM_OPERATOR,
                oldValue == null ? null : ((DynamicObject) oldValue).getPkValue().toString());
            this.getView().getPageCache().put(CONFIRM_OPERATORGROUP,
                oldValue == null ? null
                    : String.valueOf(((DynamicObject) oldValue).get("operatorgrpid")));
          }
          break;
        case "xsbillno":
          // Only blanking xsbillno is handled; a newly entered value is not processed here.
          if(StringUtils.isBlank(newValue)) {
            // "stopChange" is set to true so that the setValue calls below, such as afterqty, do
            // not re-enter propertyChanged; it is reset to false at the end.
            this.getPageCache().put("stopChange", "true");
            this.getModel().setValue("xsbillentryid", null, rowIndex);
            this.getModel().setValue("xsbillid", null, rowIndex);
            this.getModel().setValue("xsbillentryseq", null, rowIndex);
            this.getModel().setValue("operator", null, rowIndex);
            this.getModel().setValue("operatorgroup", null, rowIndex);
            this.getModel().setValue("supplier", null, rowIndex);
            this.getModel().setValue("auxpty", null, rowIndex);
            this.getModel().setValue("entrycomment", null, rowIndex);
            this.getModel().setValue("material", null, rowIndex);
            this.getModel().setValue("materialname", null, rowIndex);
            // The quantity fields are reset to zero instead of null.
            this.getModel().setValue("afterqty", BigDecimal.ZERO, rowIndex);
            this.getModel().setValue("baseunit", null, rowIndex);
            this.getModel().setValue("unit", null, rowIndex);
            this.getModel().setValue("baseqty", null, rowIndex);
            this.getModel().setValue("qty", BigDecimal.ZERO, rowIndex);
            this.getModel().setValue("afterbaseqty", BigDecimal.ZERO, rowIndex);
            this.getModel().setValue("baseqty", BigDecimal.ZERO, rowIndex);
            this.getModel().setValue("deliverdate", null, rowIndex);
            this.getModel().setValue("afterdeliverdate", null, rowIndex);
            this.getModel().setValue("srcbillentity", null, rowIndex);
            this.getModel().setValue("srcbillentryid", null, rowIndex);
            this.getModel().setValue("srcbillentryseq", null, rowIndex);
            this.getModel().setValue("srcbillid", null, rowIndex);
            this.getModel().setValue("srcbillnumber", null, rowIndex);
            this.getModel().setValue("entrycomment",null, rowIndex);
            this.getPageCache().put("stopChange", "false");
          }
          break;
      }
    }

  }

  @Override
  public void confirmCallBack(MessageBoxClosedEvent event) {
    // Only the operator-switch confirmation is handled here.
    if(CONFIRM_OPERATOR.equals(event.getCallBackId())) {
      // On Yes, all entry rows are deleted and one blank row is created, so the grid is not left
      // empty.
      if(event.getResult() == MessageBoxResult.Yes) {
        //删除单据体
        this.getModel().deleteEntryData("entryentity");
        this.getModel().createNewEntryRow("entryentity");
      } else {
        // On No, the operator and group saved in propertyChanged are written back. "stopChange"
        // keeps this restore from raising the confirmation again.
        String operatorId = (String) this.getView().getPageCache().get(CONFIRM_OPERATOR);
        String operatorgrpid = this.getView().getPageCache().get(CONFIRM_OPERATORGROUP);
        this.getPageCache().put("stopChange", "true");
        this.getModel().setValue("h_operator", operatorId == null ? null : Long.valueOf(operatorId));
        // "null" is checked as well as null because an old operator with no group was cached as
        // the string "null". For example, "null" becomes null, and "123" becomes 123L.
        this.getModel().setValue("h_operatorgroup",
            operatorgrpid == null || "null".equals(operatorgrpid) ? null : Long.valueOf(operatorgrpid));
        this.getPageCache().put("stopChange", "false");
      }
    }
  }

  @Override
  public void click(EventObject evt) {
    super.click(evt);
    Control c = (Control)evt.getSource();
    // The key comparison ignores case.
    if (c.getKey().equalsIgnoreCase("xsbillno")) {
      DynamicObject org = (DynamicObject) this.getModel().getValue("org");
      if (org == null) {
        this.getView().showTipNotification(ResManager
            .loadKDString("请选择采购组织。", "PurOrderBatChangeBillPlugin_0", "scmc-pm-formplugin", new Object[0]));
        return;
      }
      Long orgId = (Long) org.getPkValue();
      // Collects the order-line ids that already sit on this bill, so the picker can exclude them.
      List<Long> entryPks = new ArrayList<>(8);
      Long supplierId = null;
      DynamicObjectCollection entrys = this.getModel().getEntryEntity("entryentity");
      for (DynamicObject entry : entrys) {
        entryPks.add(entry.getLong("xsbillentryid"));
        DynamicObject supplier = entry.getDynamicObject("supplier");
        // The supplier comes from the first entry row that has one and later rows are ignored. The
        // picker is then limited to that supplier.
        if(supplier != null && supplierId == null) {
          supplierId = (Long)supplier.getPkValue();
        }
      }
      //获取“普通”采购订转批量变更中的下单明细ID
      QFilter q1 = new QFilter("id", "!=", this.getModel().getDataEntity().getPkValue());
      QFilter q2 = new QFilter("entryentity.changestatus", "=", BatChangeStatusEnum.NORMAL.getValue());
      // try-with-resources closes the DataSet after it is read.
      try (DataSet ds = QueryServiceHelper.queryDataSet(this.getClass().getName() , "pm_batxpurorderbill", "entryentity.xsbillentryid xsbillentryid", new QFilter[] {q1, q2}, null)) {
        if(ds != null) {
          for (Row row : ds) {
            entryPks.add(row.getLong("xsbillentryid"));
          }
        }
      }

      ListShowParameter listShowParameter = ShowFormHelper.createShowListForm("pm_purorderbill_bclayout", true);
      List<QFilter> filters = listShowParameter.getListFilterParameter().getQFilters();
      listShowParameter.setUseOrgId(orgId);
      listShowParameter.setUseOrgIds(Collections.singletonList(orgId));
      //已审核
      filters.add(new QFilter("billstatus", "=", StatusEnum.AUDIT.getValue()));
      //没有变更中的单据
      filters.add(new QFilter("changestatus", "not in", Arrays.asList("B", "B1")));
      //未关闭
      filters.add(new QFilter("closestatus", "!=", BizCloseStatusEnum.CLOSE.getValue()));
      //未作废
      filters.add(new QFilter("cancelstatus", "!=", BizCancelStatusEnum.CANCEL.getValue()));
      //同业务单元
      filters.add(new QFilter("org", "=", orgId));
      //物流订单不展示
      filters.add(new QFilter("isvirtualbill", "=", Boolean.FALSE));
      //非录入价税合计
      filters.add(new QFilter("inputamount", "=", Boolean.FALSE));
      //未行关闭
      filters.add(new QFilter("billentry.rowclosestatus", "!=", RowCloseStatusEnum.ROWCLOSE.getValue()));
      // Excludes the collected line ids, so one order line is not offered twice.
      filters.add(new QFilter("billentry.id", "not in", entryPks));
      // When no row has a supplier yet, the first pick may come from any supplier.
      if(supplierId != null) {
        //供应商
        filters.add(new QFilter("supplier", "=", supplierId));
      }

      //开启采购组隔离时，按采购组过滤
      Object operatorGroupIsolate = AppParameterHelper.getPmAppParameter(orgId,
          "foperatorgroupisolate");
      DynamicObject operatorGroup = (DynamicObject) this.getModel().getValue("h_operatorgroup");
      // Under isolation, the header group is used for the filter. Otherwise the group of the
      // user's default operator is used. If neither is found, no group filter is added.
      if(operatorGroupIsolate instanceof Boolean && (boolean) operatorGroupIsolate) {
        //设置默认过滤-明细采购组等于视图采购员的采购组
        if(operatorGroup != null) {
          filters.add(new QFilter("operatorgroup", "=", operatorGroup.getPkValue()));
        } else {
          long userId = UserServiceHelper.getCurrentUserId();
          Map<String, DynamicObject> operatorAndGroup = OperatorGroupHelper.getDefaultOperatorAndGroupByOrg(orgId, userId);
          if(operatorAndGroup != null && !operatorAndGroup.isEmpty()) {
            DynamicObject operator = operatorAndGroup.get("operator");
            if(operator != null) {
              filters.add(new QFilter("operatorgroup", "=", operator.get("operatorgrpid")));
            }
          }
        }
      }
      // The action id "batchange_callback" is what closedCallBack matches to receive the
      // selection.
      CloseCallBack closeCallBack = new CloseCallBack(this, "batchange_callback");
      listShowParameter.setCloseCallBack(closeCallBack);

      // Passes ismergerows = false to the opened list form as a custom parameter.
      listShowParameter.setCustomParam("ismergerows",false);
      this.getView().showForm(listShowParameter);
    }
  }

  @Override
  public void closedCallBack(ClosedCallBackEvent e) {
    super.closedCallBack(e);
    String actionId = e.getActionId();
    if("batchange_callback".equals(actionId)) {
      ListSelectedRowCollection returnData = (ListSelectedRowCollection) e.getReturnData();
      // returnData is null when the list closes without a selection, and nothing is added in that
      // case.
      if(returnData != null) {
        // The helper appends rows to the model, and updateView then redraws the entry grid.
        BatXBillHelper.addEntrysByReturnData(this.getModel(), returnData);
        this.getView().updateView("entryentity");
      }
    }
  }

  /**
   * Converts the row's afterqty from its unit into afterbaseqty, using the material's master data.
   */
  private void changeAfterQty(BigDecimal newValue, int rowIndex) {
    IDataModel model = this.getModel();
    DynamicObject material = (DynamicObject) model.getValue("material", rowIndex);
    DynamicObject unit = (DynamicObject) model.getValue("unit", rowIndex);
    DynamicObject baseUnit = (DynamicObject) model.getValue("baseunit", rowIndex);

    // The unit conversion is keyed by the material master (masterid), not by the material row
    // itself.
    DynamicObject master = material == null ? null : material.getDynamicObject("masterid");
    // A row without a base unit gets the master's base unit, which is also written back to the
    // row.
    if(baseUnit == null && master != null) {
      baseUnit = master.getDynamicObject("baseunit");
      if(baseUnit != null) {
        model.setValue("baseunit", baseUnit.getPkValue(), rowIndex);
      }
    }
    // The conversion needs the master, the unit and the base unit; if any is missing, afterbaseqty
    // is left unchanged. For example, with 1 unit equal to 12 base units, an afterqty of 10 gives
    // an afterbaseqty of 120.
    if(baseUnit != null && master != null && unit != null) {
      BigDecimal baseQty = BillQtyAndUnitHelper.getDesQtyConv((Long) master.getPkValue(), unit, newValue,
          baseUnit);
      //变更后基本数量
      model.setValue("afterbaseqty", baseQty, rowIndex);
    }

  }

  private ArrayList<Long> getOperatorGroupByUser(Long userID, Long orgID) {
    ArrayList<Long> operatorGroupList = new ArrayList<>();
    QFilter qFilter1 = new QFilter("operatorid", "=", userID);
    QFilter qFilter2 = new QFilter("opergrptype", "=", OperatorGrpTypeEnum.PURCHASEGRP.getValue());
    QFilter qFilter3 = new QFilter("operatorgrpid", "in" , OperatorGroupHelper.getOperatorGroupByOrg(orgID));
    QFilter qFilter4 = new QFilter("invalid", "=", Boolean.FALSE);
    Map<Object, DynamicObject> map =BusinessDataServiceHelper.loadFromCache("bd_operator",new QFilter[]{qFilter1, qFilter2, qFilter3, qFilter4});
    if (!CommonUtils.isNull(map)) {
      ArrayList<DynamicObject> list = new ArrayList<>(map.values());
      for (int i = 0; i < list.size(); i++) {
        operatorGroupList.add(list.get(i).getLong("operatorgrpid"));
      }
    }
    return operatorGroupList;
  }

}
