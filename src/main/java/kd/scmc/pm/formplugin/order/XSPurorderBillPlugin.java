/*
 * A purchase order form plugin that manages editing of the material entry ("billentry") and its
 * payment-plan ("purbillentry_pay") and delivery ("purbillentry_deliver") entries, whose rows
 * carry ChangeTypeEnum change types. Row clicks and grid binding re-enable the amount fields of
 * UPDATE rows when amount input is on, and payment rows sourced from a purchase contract are
 * locked. Toolbar clicks that modify or cancel material rows pass change types down to their
 * delivery sub-rows, and save and submit adjust payment change types and amount caps first. Shared
 * state lives in the page cache: "stopChange" guards re-entrant line-type restores, and
 * CACHE_LINETYPE carries the previous line type from changeLineType to confirmCallBack.
 */
package kd.scmc.pm.formplugin.order;

import java.math.BigDecimal;
import java.util.EventObject;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.RowDataEntity;
import kd.bos.entity.datamodel.events.BeforeDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Toolbar;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.EntryGridBindDataEvent;
import kd.bos.form.control.events.EntryGridBindDataListener;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.mpscmm.msbd.business.helper.AmountPlanHelper;
import kd.scmc.pm.business.helper.BillImportHelper;
import kd.scmc.pm.business.helper.BillParameterHelper;
import kd.scmc.pm.business.helper.PurOrderBillHelper;
import kd.scmc.pm.enums.ChangeTypeEnum;

/**
 * 【功能】采购订单<br/>
 **/

public class XSPurorderBillPlugin extends AbstractBillPlugIn implements RowClickEventListener, ClickListener, EntryGridBindDataListener {

    /**
     * Material-entry toolbar item; beforeItemClick matches it case-insensitively, unlike the other
     * keys.
     */
    private static final String MODIFYROW = "modifyrow";

    /**
     * Payment-plan toolbar item; itemClick recalculates the payment plan when it is clicked with
     * rows selected.
     */
    private static final String MODIFYPAYROW = "modifyrow_pay";

    /**
     * Material-entry toolbar item whose handler zeroes quantities and amounts on the selected rows
     * and cancels their delivery sub-rows; the rows themselves stay in the entry.
     */
    private static final String DELETEROW = "deleterow";

    /**
     * This key and the next two are delivery-toolbar items, all refused while the current material
     * row is cancelled.
     */
    private static final String ADDROW_DELIVER = "addrow_deliver";

    private static final String DELETEROW_DELIVER = "deleterow_deliver";

    private static final String MODIFYROW_DELIVER = "modifyrow_deliver";

    private static final String BIZVALID = "bizvalid";

    /**
     * Callback id of the line-type confirmation dialog; confirmCallBack acts only on this id.
     */
    private static final String CONFIRM_LINETYPE = "confirm_linetype";

    /**
     * Page-cache key holding the previous line type's primary key as a string, written by
     * changeLineType and read back and removed when the user answers No.
     */
    private static final String CACHE_LINETYPE = "cache_linetype";

    /**
     * Prepayment time-point code that, together with isprepay, decides whether a contract-sourced
     * payment row is fully locked.
     */
    private static final String PRETIMEPOINT_CONM = "A";

    /**
     * Value of paysrcbillentity that marks a payment row as coming from a purchase contract; rows
     * from any other source are never touched by setPreTimePoint.
     */
    private static final String CONM_PURCONTRACT = "conm_purcontract";


    /**
     * Per-row fields re-enabled on UPDATE rows, but only while the header inputamount is true and
     * the page cache "inputamount" entry equals "1".
     */
    private String[] entrybackfields = {"qty","auxqty", "taxrateid", "entrycomment","amount","amountandtax","iscontrolqty","receiveratedown","receiverateup","discountrate","discounttype"};

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        Toolbar toolbar = this.getView().getControl("tbmainentry");
        Toolbar payEntrytoolbar = this.getView().getControl("toolbar_pay");
        Toolbar deliverEntrytoolbar = this.getView().getControl("toolbar_deliver");

        // Each control is null-checked on its own, so a layout without one toolbar or grid still
        // registers listeners on the rest.
        if (payEntrytoolbar != null)
            payEntrytoolbar.addItemClickListener(this);
        if (deliverEntrytoolbar != null)
            deliverEntrytoolbar.addItemClickListener(this);
        if (toolbar != null) {
            toolbar.addItemClickListener(this);
        }
        // 注册分录行点击和数据绑定监听，用于控制分录字段是否可编辑
        EntryGrid entryGrid = this.getView().getControl("billentry");
        if (entryGrid != null) {
        	entryGrid.addRowClickListener(this);
        	entryGrid.addDataBindListener(this);
        }
        // The payment and delivery grids get only row-click listeners here; the payment grid's
        // bind-data listener is added in initialize.
        EntryGrid payEntryGrid = this.getView().getControl("purbillentry_pay");
        if (payEntryGrid != null) {
        	payEntryGrid.addRowClickListener(this);
        }
        EntryGrid deliverEntryGrid = this.getView().getControl("purbillentry_deliver");
        if (deliverEntryGrid != null) {
            deliverEntryGrid.addRowClickListener(this);
        }
        
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // The bill type is disabled on every bind, whatever the source of the bill.
        this.getView().setEnable(Boolean.FALSE, new String[]{"billtype"});

        /* 控制金额字段是否可以编辑*/
        Object sourcebillid  = this.getModel().getValue("sourcebillid");
        String sourcebillentity = (String)this.getModel().getValue("sourcebillentity");
        if(!sourcebillentity.isEmpty() && sourcebillid !=null){
            DynamicObject srcBill  = BusinessDataServiceHelper.loadSingle(sourcebillid,sourcebillentity);
            boolean inputamount = srcBill.getBoolean("inputamount");
            if(inputamount){
                this.getModel().setValue("inputamount",Boolean.TRUE);
                this.getView().setEnable(Boolean.FALSE, new String[]{"inputamount"});
            }
            else{
                this.getModel().setValue("inputamount",Boolean.FALSE);
                this.getView().setEnable(Boolean.FALSE, new String[]{"inputamount"});
            }
            // Only rows whose change type is UPDATE can be re-enabled; rows of any other type keep
            // the editing state the form gives them.
            int billEntryCount = this.getModel().getEntryRowCount("billentry");
            for(int i = 0;i<billEntryCount;i++){
                if(ChangeTypeEnum.UPDATE.getValue().equals(this.getModel().getValue("entrychangetype",i))){
                    Boolean inputAmount= (Boolean)this.getModel().getValue("inputamount");
                    if(inputAmount &&"1".equals(this.getPageCache().get("inputamount"))){
                        this.getView().setEnable(Boolean.TRUE, i, entrybackfields);
                    }

                }
            }
            // Payment-row locks are applied here only when a source bill was found; without one,
            // they are applied only as payment rows are clicked.
            int payEntryCount =this.getModel().getEntryRowCount("purbillentry_pay");
            for(int i = 0; i < payEntryCount; i++){
            	setPreTimePoint(i);
            }
        }
    }

    @Override
    public void initialize() {
        // Registering the bind-data listener here makes entryGridBindData also receive
        // payment-plan rows.
        EntryGrid entry = getControl("purbillentry_pay");
        // 为分录监听绑定数据事件
        if (entry != null)
            entry.addDataBindListener(this);
    }

    @Override
    public void entryRowClick(RowClickEvent evt) {
        // 更新分录字段是否可以编辑
        int billEntryCount = this.getModel().getEntryRowCount("billentry");
        for(int i = 0;i<billEntryCount;i++){
            if(ChangeTypeEnum.UPDATE.getValue().equals(this.getModel().getValue("entrychangetype",i))){
                Boolean inputAmount= (Boolean)this.getModel().getValue("inputamount");
                if(inputAmount &&"1".equals(this.getPageCache().get("inputamount"))){
                    this.getView().setEnable(Boolean.TRUE, i, entrybackfields);
                }

            }
        }
        // 获取点击的行
        int row = evt.getRow();
        // Only a click in the payment-plan grid locks that payment row.
        if ("purbillentry_pay".equals(((Control) evt.getSource()).getKey())) {
            setPreTimePoint(row);
        }
    }

    @Override
    public void entryGridBindData(EntryGridBindDataEvent e) {
        for (RowDataEntity row : e.getRows()) {
            // The bound row's index is used directly to read the material entry's
            // "entrychangetype".
            int i = row.getRowIndex();
            // 控制分录字段是否可以编辑
            if(ChangeTypeEnum.UPDATE.getValue().equals(this.getModel().getValue("entrychangetype",i))){
                Boolean inputAmount= (Boolean)this.getModel().getValue("inputamount");
                if(inputAmount &&"1".equals(this.getPageCache().get("inputamount"))){
                    this.getView().setEnable(Boolean.TRUE, i, entrybackfields);
                }

            }
        }
    }

    @Override
    public void beforeDeleteRow(BeforeDeleteRowEventArgs e) {
        // This runs before the rows are removed; it recalculates the payment plan only for
        // non-empty deletions from the payment-plan entry, using the common text that
        // PurOrderBillHelper returns for this entity.
        String entryName = e.getEntryProp().getName();
        int[] rowIndexs = e.getRowIndexs();
        if (!(rowIndexs == null || rowIndexs.length <= 0) && "purbillentry_pay".equals(entryName)) {
            if ((rowIndexs == null) || (rowIndexs.length == 0)) {
                return;
            }
            AmountPlanHelper.calAmountPlanForView(PurOrderBillHelper
                    .getPayPlanCommonText(getView().getEntityId()), getView());
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        // changeLineType sets this flag while it writes the old line type back, so the change
        // event fired by that write stops here instead of recursing.
        String stopChange = getPageCache().get("stopChange");
        if("true".equals(stopChange)) {
            return;
        }

        // 判断单据来源 (手工新增/平台)
        String billcretype = getPageCache().get("billcretype");
        if (BillImportHelper.isImport(billcretype)) {
            // 导入的单据不处理
            return;
        }
        if (BillImportHelper.isSkip(billcretype)) {
            return;
        }

        // The property name is the same for every entry in the change set; only the values and row
        // index differ.
        String fieldKey = e.getProperty().getName();
        ChangeData[] changeSet = e.getChangeSet();
        for (ChangeData changeData : changeSet) {
            Object newValue = changeData.getNewValue();
            Object oldValue = changeData.getOldValue();
            int rowIndex = changeData.getRowIndex();
            // These checks skip only the current change; later entries in the change set are
            // still processed.
            if (newValue == null && oldValue == null) {
                continue;
            }
            if (newValue != null && newValue.equals(oldValue)) {
                continue;
            }
            // Reference fields count as unchanged when both sides point to the same primary key,
            // so picking the same record again raises no prompt.
            if (oldValue instanceof DynamicObject && newValue instanceof DynamicObject) {
                if (((DynamicObject) oldValue).getPkValue().equals(((DynamicObject) newValue).getPkValue())) {
                    continue;
                }
            }
            // Only "linetype" changes are acted on; other fields pass through with no effect.
            switch (fieldKey) {
                case "linetype":
                    changeLineType(oldValue, newValue, rowIndex);
                    break;
            }
        }
    }

    /**
     * @Title: setPreTimePoint
     * @Description: 本次支付比例，本次预付款额度和预付时间点处理
     * @params @param row：付款计划行号
     */
    private void setPreTimePoint(int row) {

        // The prepayment flag, time point and payment source are read from the payment row given
        // by the caller.
        Boolean isprepay = (Boolean) this.getModel().getValue("isprepay", row);
        String pretimepoint = (String) this.getModel().getValue("pretimepoint", row);
        String paysrcbillentity = (String) this.getModel().getValue("paysrcbillentity", row);
        // Example: isprepay true and pretimepoint "A" locks payrate, payamount, isprepay and
        // pretimepoint; any other combination on a contract row locks pretimepoint alone.
        if (CONM_PURCONTRACT.equals(paysrcbillentity)) {
            // 如果本次支付来源为采购合同，且预付时间点为交货前,那么本次支付比例，本次预付款额度锁定，不允许编辑
            if (isprepay && PRETIMEPOINT_CONM.equals(pretimepoint)) {
                this.getView().setEnable(Boolean.FALSE, row, new String[]{"payrate"});
                this.getView().setEnable(Boolean.FALSE, row, new String[]{"payamount"});
                this.getView().setEnable(Boolean.FALSE, row, new String[]{"isprepay"});
                this.getView().setEnable(Boolean.FALSE, row, new String[]{"pretimepoint"});
            } else if (!isprepay || !PRETIMEPOINT_CONM.equals(pretimepoint)) {
                this.getView().setEnable(Boolean.FALSE, row, new String[]{"pretimepoint"});
            }


        }
    }

    /**
     * @Title: changeLineType
     * @Description: 切换行类型，弹框提示进行处理。
     * @params @param oldValue：原有值
     * @params @param newValue:变更为的值
     * @params @param rowIndex:行号
     */
    private void changeLineType(Object oldValue, Object newValue, int rowIndex) {
        // Clearing the line type is refused: the old primary key is written back under the
        // "stopChange" guard and no dialog is shown.
        if (oldValue != null && newValue == null) {
            getPageCache().put("stopChange", "true");
            getModel().setValue("linetype", ((DynamicObject) oldValue).getPkValue(), rowIndex);
            getPageCache().put("stopChange", "false");
            return;
        }
        // Only newly added rows ask for confirmation; on rows of any other change type the new
        // line type is kept silently.
        if (ChangeTypeEnum.ADDNEW.getValue().equals(this.getModel().getValue("entrychangetype",rowIndex))) {
            ConfirmCallBackListener callBack = new ConfirmCallBackListener(CONFIRM_LINETYPE, this);
            // The row index travels as the dialog's custom value string and is parsed back in
            // confirmCallBack.
            this.getView().showConfirm(ResManager.loadKDString("切换“行类型”将清除当前分录物料信息，是否切换？", "XSPurorderBillPlugin_0", "scmc-pm-formplugin", new Object[0]),
                    "", MessageBoxOptions.YesNo, ConfirmTypes.Default, callBack, null, String.valueOf(rowIndex));
            // The old key is cached, or null when the row had no line type yet, so that a No
            // answer can restore it.
            this.getView().getPageCache().put(CACHE_LINETYPE, (oldValue == null) ? null : ((DynamicObject) oldValue).getPkValue().toString());
        }
    }

    @Override
    public void beforeItemClick(BeforeItemClickEvent evt) {
        super.beforeItemClick(evt);
        String itemKey = evt.getItemKey();
        IDataModel bill = this.getModel();
        // The message is used only by the delivery-toolbar branch below.
        String cancelRowOpMsg = ResManager.loadKDString("当前物料明细行的变更方式为“取消”，不允许执行当前操作。",
                "XSPurorderBillPlugin_1", "scmc-pm-formplugin", new Object[0]);
        if (MODIFYROW.equalsIgnoreCase(itemKey)) {
            EntryGrid entryGrid = this.getView().getControl("billentry");
            // The selected rows drive both the field re-enabling and the delivery sub-row updates.
            int[] rows = entryGrid.getSelectRows();
            // 放开选中行的金额相关字段编辑
            Boolean inputAmount= (Boolean)this.getModel().getValue("inputamount");
            if(inputAmount &&"1".equals(this.getPageCache().get("inputamount"))){

                for(int i = 0; i<rows.length;i++){
                    this.getView().setEnable(Boolean.TRUE, rows[i], entrybackfields);
                }

            }
            // The entity-level parameter from BillParameterHelper decides whether row changes may
            // spread to delivery sub-rows; when it is off, only the field re-enabling above takes
            // effect.
            Boolean cancelDelete = BillParameterHelper.getIsEnableDeleteLine(bill.getDataEntityType().getName());
            if (!cancelDelete) { //系统参数控制，将明细行是否允许变更关闭
                return;
            }

            DynamicObjectCollection billEntryList = this.getModel().getDataEntity(true)
                    .getDynamicObjectCollection("billentry");
            // Example: delivery sub-rows typed null, ADDNEW and CANCEL become null, ADDNEW and
            // UPDATE, so only rows that already existed are marked as modified.
            for (int index : rows) {
                DynamicObject billEntry = billEntryList.get(index);
                DynamicObjectCollection purBillEntryDeliver = billEntry.getDynamicObjectCollection("purbillentry_deliver");
                if (purBillEntryDeliver == null || purBillEntryDeliver.isEmpty()) {
                    continue;
                }
                Iterator<DynamicObject> iterator = purBillEntryDeliver.iterator();
                while (iterator.hasNext()) {
                    DynamicObject subRow = iterator.next();
                    String delentrychangetype = subRow.getString("delentrychangetype");
                    //若为增行，不触发变更行的状态变更
                    if (delentrychangetype == null || ChangeTypeEnum.ADDNEW.getValue().equals(delentrychangetype)) {
                        continue;
                    } else {
                        subRow.set("delentrychangetype", ChangeTypeEnum.UPDATE.getValue());
                    }

                }
            }
            // The sub-rows were changed on the data entity, not through the model, so the delivery
            // grid must be refreshed to show them.
            this.getView().updateView("purbillentry_deliver");


        } else if (DELETEROW.equals(itemKey)) {
            //删除行逻辑-单据变更类型（取消）
            EntryGrid entryGrid = this.getView().getControl("billentry");
            DynamicObjectCollection billEntryList = this.getModel().getDataEntity(true)
                    .getDynamicObjectCollection("billentry");
            int[] rows = entryGrid.getSelectRows();

            Boolean cancelDelete = BillParameterHelper.getIsEnableDeleteLine(bill.getDataEntityType().getName());
            if (!cancelDelete) { //系统参数控制，将明细行是否允许变更关闭
                return;
            }
            // Example: selecting one UPDATE row and one ADDNEW row yields two distinct types, and
            // the handler returns without touching anything; an empty selection yields none and
            // only refreshes the delivery grid.
            Set<String> changeTypeNumber = new HashSet<>(8);
            for (int rowIndex : rows) {
                String changeType = (String) this.getModel().getValue("entrychangetype", rowIndex);
                changeTypeNumber.add(changeType);
            }
            if (changeTypeNumber.size() > 1) {
                return;
            }

            // Which fields are zeroed depends on these flags: inputamount and istax true clear
            // amountandtax, qty and discountrate; inputamount true and istax false clear amount,
            // qty and discountrate; otherwise only qty is cleared.
            Boolean isTax = (Boolean)bill.getValue("istax");
            Boolean inputAmount = (Boolean)bill.getValue("inputamount");

            // 数量清空重置
            for (int index : rows) {
                //删行时，将金额相关字段清空
                if(inputAmount==Boolean.TRUE){
                    if(isTax==Boolean.TRUE){
                        bill.setValue("amountandtax", BigDecimal.ZERO,index);
                        bill.setValue("qty", BigDecimal.ZERO,index);
                        bill.setValue("discountrate", BigDecimal.ZERO,index);
                    }else{
                        bill.setValue("amount", BigDecimal.ZERO,index);
                        bill.setValue("qty", BigDecimal.ZERO,index);
                        bill.setValue("discountrate", BigDecimal.ZERO,index);
                    }
                }else{
                    bill.setValue("qty", BigDecimal.ZERO,index);
                }

                // Newly added delivery sub-rows are removed through the iterator, which avoids
                // altering the collection mid-loop; every other sub-row, including those with no
                // change type, becomes CANCEL.
                DynamicObject billEntry = billEntryList.get(index);
                DynamicObjectCollection purBillEntryDeliver = billEntry.getDynamicObjectCollection("purbillentry_deliver");
                if (purBillEntryDeliver == null || purBillEntryDeliver.isEmpty()) {
                    continue;
                }
                Iterator<DynamicObject> iterator = purBillEntryDeliver.iterator();
                while (iterator.hasNext()) {
                    DynamicObject subRow = iterator.next();
                    String delentrychangetype = subRow.getString("delentrychangetype");
                    //若为增行，直接移除
                    //若是删行，那么交货明细的变更状态也改为取消
                    if (delentrychangetype != null && ChangeTypeEnum.ADDNEW.getValue().equals(delentrychangetype)) {
                        iterator.remove();
                        continue;
                    } else {
                        subRow.set("delentrychangetype", ChangeTypeEnum.CANCEL.getValue());
                    }

                }
            }
            this.getView().updateView("purbillentry_deliver");

        } else if (ADDROW_DELIVER.equals(itemKey) || DELETEROW_DELIVER.equals(itemKey)
                || MODIFYROW_DELIVER.equals(itemKey)) {
            // A click already cancelled by an earlier handler is left as it is.
            if (evt.isCancel()) {
                return;
            }
            // The check uses the material entry's current row, not its selection, since the
            // delivery rows shown belong to that row.
            int entryCurrentRowIndex = this.getModel().getEntryCurrentRowIndex("billentry");
            String changeType = (String) this.getModel().getValue("entrychangetype",
                    entryCurrentRowIndex);

            //若单据变更类型存在取消，则不可进行任何操作
            if (ChangeTypeEnum.CANCEL.getValue().equals(changeType)) {
                evt.setCancel(true);
                getView().showTipNotification(cancelRowOpMsg);
                return;
            }

        }

    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        String itemKey = evt.getItemKey();
        // The payment plan is recalculated only when at least one payment row is selected.
        if (MODIFYPAYROW.equals(itemKey)) {
            EntryGrid entryGrid = this.getView().getControl("purbillentry_pay");
            int[] rows = entryGrid.getSelectRows();
            if ((rows == null) || (rows.length == 0)) {
                return;
            }
            AmountPlanHelper.calAmountPlanForView(PurOrderBillHelper
                    .getPayPlanCommonText(getView().getEntityId()), getView());
        }

    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        // Payment change types are reset before submit, unsubmit and unaudit; submit also runs the
        // amount-cap sync below, after the reset.
        AbstractOperate source = (AbstractOperate) args.getSource();
        String operateKey = source.getOperateKey();
        if ("submit".equals(operateKey)
                || "unsubmit".equals(operateKey)
                || "unaudit".equals(operateKey)) {
            resetPurBillEntryPay(operateKey);
        }

        // Example: amountandtax 1130, amountup 1000 and iscontrolamountup false set amountup to
        // 1130; rows with the cap controlled, or with either value null, keep their cap.
        if("save".equalsIgnoreCase(operateKey) || "submit".equalsIgnoreCase(operateKey)){
            //保存或提交时，未控制金额上限的分录将金额上限同步为价税合计
            DynamicObject dataEntity = this.getModel().getDataEntity(true);
            DynamicObjectCollection billEntrys = dataEntity.getDynamicObjectCollection("billentry");
            if(billEntrys == null || billEntrys.isEmpty())
                return;

            for(DynamicObject entry:billEntrys){
                BigDecimal amountAndTax = entry.getBigDecimal("amountandtax");
                BigDecimal amountUp = entry.getBigDecimal("amountup");
                boolean isControlAmountUp = entry.getBoolean("iscontrolamountup");

                if(amountAndTax!=null&&amountUp!=null&&!isControlAmountUp&&amountUp.compareTo(amountAndTax)!=0)
                    entry.set("amountup", amountAndTax);
            }

        }

    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        // Only the line-type confirmation is handled; other callback ids fall through the switch.
        String key = messageBoxClosedEvent.getCallBackId();
        switch (key) {
            case CONFIRM_LINETYPE:
                String customValue = messageBoxClosedEvent.getCustomVaule();
                // A blank custom value means no row index was passed, so neither branch runs.
                if (StringUtils.isBlank(customValue)) {
                    return;
                }
                int rowIndex = Integer.parseInt(customValue);
                // Yes keeps the new line type and clears the row's material and expense item.
                if (messageBoxClosedEvent.getResult() == MessageBoxResult.Yes) {
                    getModel().setValue("material", null, rowIndex);
                    getModel().setValue("expenseitem", null, rowIndex);
                } else {
                    // No writes the cached old line type back between beginInit and endInit,
                    // refreshes that cell, and removes the cache entry so it cannot be reused on a
                    // later prompt.
                    String lineTypeId = getView().getPageCache().get(CACHE_LINETYPE);
                    this.getModel().beginInit();
                    this.getModel().setValue("linetype", (lineTypeId == null) ? null : Long.parseLong(lineTypeId),
                            rowIndex);
                    this.getModel().endInit();
                    this.getView().updateView("linetype", rowIndex);
                    this.getView().getPageCache().remove(CACHE_LINETYPE);
                }
                break;
        }
    }

    /**
     * 当整张单的明细行都为取消时，付款计划明细应该同步成取消
     * */
    private void resetPurBillEntryPay(String opSymbol) {
         DynamicObject bill = this.getModel().getDataEntity(true);
         // Payment change types are rewritten only when the same entity-level row-change parameter
         // used by the toolbar handlers is on.
         Boolean rowCancel = BillParameterHelper.getIsEnableDeleteLine(bill.getDataEntityType().getName());
         if(rowCancel){
             DynamicObjectCollection billEntry = bill.getDynamicObjectCollection("billentry");
             // An empty material entry leaves this flag true, so the payment rows are reset then
             // as well.
             boolean allRowsCancelled = true;
             for (DynamicObject row : billEntry) {
                 String entryChangeType = row.getString("entrychangetype");
                 if (!ChangeTypeEnum.CANCEL.getValue().equals(entryChangeType)) {
                     allRowsCancelled = false;
                     break;
                 }
             }
             if(allRowsCancelled){
                 DynamicObjectCollection billEntryPay = bill.getDynamicObjectCollection("purbillentry_pay");
                 int size = billEntryPay.size();
                 // Submit marks every payment row CANCEL, while unsubmit and unaudit mark them
                 // UPDATE.
                 if("submit".equals(opSymbol)){
                     //提交，付款计划明细的变更类型设为取消
                     for(int i=0;i<size;i++){
                         DynamicObject entryPay = billEntryPay.get(i);
                         entryPay.set("payentrychangetype", ChangeTypeEnum.CANCEL.getValue());
                     }
                 }
                 if("unsubmit".equals(opSymbol) || "unaudit".equals(opSymbol)){
                     //撤销提交、反审核，付款计划明细的变更类型设为修改
                     for(int i=0;i<size;i++){
                         DynamicObject entryPay = billEntryPay.get(i);
                         entryPay.set("payentrychangetype", ChangeTypeEnum.UPDATE.getValue());
                     }
                 }
                 // The payment rows were set on the data entity directly, so the payment grid is
                 // refreshed to show the new change types.
                 this.getView().updateView("purbillentry_pay");
             }
             return;
         }

    }
}
