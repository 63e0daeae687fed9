/*
 * Asks the user to confirm any edit of the "enablexspurorderbill" switch, and handles the answer
 * in confirmCallBack. The two methods are linked by the callback id
 * "changeenablexspurorderbillcallback". On Yes, it looks for purchase orders that are still being
 * changed; if any exist, it shows an error and flips the field back. On No, it always flips the
 * field back. Each revert is written between beginInit and endInit, so the write does not raise
 * propertyChanged again or open a second confirmation.
 */
package kd.scmc.pm.formplugin.setup;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scmc.pm.enums.StatusEnum;

public class PurOrderBillParameterPlugin extends AbstractFormPlugin {

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String fieldName = e.getProperty().getName();
        ChangeData[] changeSet = e.getChangeSet();
        // The prompt is raised once for each entry in the change set; a plain edit of the field
        // produces one entry.
        for (int i = 0; i < changeSet.length; i++) {
            // 【启用新采购订单变更】数据修改之前，先判断是否存在变更中的订单
            if ("enablexspurorderbill".equals(fieldName)) {
                // The listener's callback id must match the string tested in confirmCallBack, or
                // the user's answer is dropped.
                this.getView()
                        .showConfirm(
                                ResManager.loadKDString("确定修改“启用新采购订单变更单”？", "PurOrderBillParameterPlugin_0",
                                        "scmc-pm-formplugin", new Object[0]),
                                ResManager.loadKDString(
                                        "\r 1.推荐新用户系统上线时即开启此参数。（注：此参数一经开启则无法关闭） \n 2.系统已上线用户开启此参数，将无法查看采购订单历史变更详情。 \n 3.系统已上线用户请慎重开启此参数且尽量在非业务使用时间段开启。  \n 4.新采购订单变更单改用变更方案方式生成，支持配置变更字段。 \n 5.存在变更中的采购订单时，此参数不允许开启。",
                                        "PurOrderBillParameterPlugin_1", "scmc-pm-formplugin", new Object[0]),
                                MessageBoxOptions.YesNo, null,
                                new ConfirmCallBackListener("changeenablexspurorderbillcallback"));
            }
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent e) {
        String key = e.getCallBackId();
        String resultValue = e.getResultValue();
        // Callbacks with any other id from this form are left alone.
        if ("changeenablexspurorderbillcallback".equals(key)) {
            // “是”
            if ("Yes".equals(resultValue)) {
                // Any audited order with changestatus B blocks the switch, matching the error text
                // shown to the user.
                QFilter q1 = new QFilter("billstatus", "=", StatusEnum.AUDIT.getValue());
                QFilter q2 = new QFilter("changestatus", "=", "B");
                QFilter[] qFilters = new QFilter[]{q1, q2};
                // True as soon as one pm_purorderbill row meets both filters.
                boolean exists = QueryServiceHelper.exists("pm_purorderbill", qFilters);
                if (exists) {
                    this.getView().showErrorNotification(
                            ResManager.loadKDString("采购订单变更中，无法修改“启用新采购订单变更单”。", "PurOrderBillParameterPlugin_2",
                                    "scmc-pm-formplugin", new Object[0]));
                    // The model already holds the value the user just chose, so negating it
                    // restores the earlier one: ticking the box (true) is written back as false.
                    Boolean newValue = (Boolean) this.getModel().getValue("enablexspurorderbill");
                    this.getModel().beginInit();
                    // 赋相反值
                    this.getModel().setValue("enablexspurorderbill", !newValue);
                    this.getModel().endInit();
                    // Redraws the form so the reverted value shows in the control.
                    getView().updateView();
                }
            } else if ("No".equals(resultValue)) {
                Boolean newValue = (Boolean) this.getModel().getValue("enablexspurorderbill");
                this.getModel().beginInit();
                // 赋相反值
                this.getModel().setValue("enablexspurorderbill", !newValue);
                this.getModel().endInit();
                getView().updateView();
            }
        }
    }

}
