/*
 * Runs a dialog for entering a total discount amount that a parent form opens. On creation it
 * copies the opener's "currency" custom parameter into the form and shows a warning text. On the
 * btnok operation it validates the amount; only a valid amount is returned to the parent, as a map
 * under "discountamount", after which the dialog closes. An invalid amount shows a tip and keeps
 * the dialog open.
 */
package kd.scmc.pm.formplugin.tpl;

import java.math.BigDecimal;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * @description 总折扣额(分摊规则生效)
 */
public class TotalDiscountAmountPlugin extends AbstractFormPlugin {
    private static final String BTNOK = "btnok";

    @Override
    public void afterCreateNewData(EventObject e) {
        super.beforeBindData(e);
        Object currencyId = this.getView().getFormShowParameter().getCustomParam("currency");
        this.getModel().setValue("currency", currencyId);

        String tipMsg = ResManager.loadKDString(
                "注意：“确定”后将清除明细行已有“折扣方式”、“单位折扣(率)”、“折扣额”，并按价税合计的比例对总折扣额进行分摊。", "TotalDiscountAmountPlugin_2",
                "scmc-pm-formplugin");
        this.getModel().setValue("textareafield", tipMsg);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        FormOperate operate = (FormOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        // Operations with other keys pass through without checks.
        if (BTNOK.equals(operateKey)) {
            if (isCheckAmtRules()) {
                // 填充数据
                Map<String, Object> resultMap = new HashMap<String, Object>();
                resultMap.put("discountamount", this.getModel().getValue("discountamount"));
                this.getView().returnDataToParent(resultMap);
                this.getView().close();
            }
        }
    }

    /**
     * 检查总折扣额
     *
     * @return 总折扣额是否有效
     */
    public boolean isCheckAmtRules() {
        // Zero is tested first, so 0 gets the "please enter" tip even though the range text
        // includes 0. Examples: null or 0 fails as missing, -5 or 10000000000000 fails the range
        // check, and 0.01 passes.
        BigDecimal discountAmt = (BigDecimal) this.getModel().getValue("discountamount");
        if (discountAmt == null || discountAmt.compareTo(BigDecimal.ZERO) == 0) {
            this.getView().showTipNotification(
                    ResManager.loadKDString("请录入总折扣额。", "TotalDiscountAmountPlugin_0", "scmc-pm-formplugin"));
            return false;
        } else if (discountAmt.compareTo(BigDecimal.ZERO) < 0 || discountAmt.compareTo(new BigDecimal("9999999999999")) > 0) {
            this.getView().showTipNotification(ResManager.loadKDString("“总折扣额”的值超出限定范围[0,9999999999999]。",
                    "TotalDiscountAmountPlugin_1", "scmc-pm-formplugin"));
            return false;
        }
        return true;
    }
}
