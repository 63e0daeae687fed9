/*
 * Opens change bill XS (source PO1, with inputamount set true) as U1 with detail row changes
 * allowed. The tests check which fields the form locks or enables, the line type confirmation, and
 * how delete and modify mark delivery rows. They also check the payment plan amounts and the
 * change types set on submit and save. getEnable results are compared with true, false or null.
 */
package kd.scmc.pm.formplugin.order;

import static kd.scmc.pm.example.Example.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.EntryGrid;
import kd.bos.mvc.FormView;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;

class XSPurorderBillPluginTest {
    private FormView xs;
    private IDataModel model;

    @BeforeEach
    void setUp() {
        putData();
        RequestContext.signIn(U1, O);
        BusinessDataServiceHelper.loadSingle(PO1, "pm_purorderbill").set("inputamount", true);
        enableDetailRowChanges(true);
        xs = FormView.open("pm_xspurorderbill", XS);
        model = xs.getModel();
    }

    /**
     * Only Boolean.TRUE counts as on in BillParameterHelper.
     */
    private static void enableDetailRowChanges(boolean on) {
        SystemParamServiceHelper.setBillParameter("pm_xspurorderbill", "isenabledeleteline", on);
    }

    /**
     * Change types of the delivery rows under goods row index 1, the UPDATE row 10012.
     */
    private List<Object> deliveryChangeTypes() {
        return values(model.getEntryEntity("billentry").get(1).getDynamicObjectCollection("purbillentry_deliver"), "delentrychangetype");
    }

    private List<Object> payValues(String key) {
        return values(model.getEntryEntity("purbillentry_pay"), key);
    }

    @Test
    void openingLocksTheSourceFieldsAndARowClickEnablesTheAmountsOfUpdateRows() {
        // Payment row index 0 is a contract prepayment and has all four fields locked; row 1 has
        // only pretimepoint locked.
        assertEquals(false, xs.getEnable("billtype", -1));
        assertEquals(true, model.getValue("inputamount"));
        assertEquals(false, xs.getEnable("inputamount", -1));
        for (String key : Arrays.asList("payrate", "payamount", "isprepay", "pretimepoint")) {
            assertEquals(false, xs.getEnable(key, 0), key);
        }
        assertEquals(false, xs.getEnable("pretimepoint", 1));
        assertNull(xs.getEnable("payrate", 1));
        assertNull(xs.getEnable("amountandtax", 1));

        // The cache flag plus a click on any goods row enables amountandtax of UPDATE row 10012,
        // not of ADDNEW row 10011.
        xs.getPageCache().put("inputamount", "1");
        xs.clickRow("billentry", 0);
        assertEquals(true, xs.getEnable("amountandtax", 1));
        assertNull(xs.getEnable("amountandtax", 0));
    }

    @Test
    void onlyAClickInThePaymentGridLocksThatPaymentRow() {
        BusinessDataServiceHelper.loadSingle(XS, "pm_xspurorderbill").set("sourcebillentity", "");
        // Reopened so the view is built from the edited record; clicks on goods and delivery rows
        // leave payment row 0 untouched.
        xs = FormView.open("pm_xspurorderbill", XS);
        xs.clickRow("billentry", 0);
        xs.clickRow("purbillentry_deliver", 0);
        assertNull(xs.getEnable("payrate", 0));
        xs.clickRow("purbillentry_pay", 0);
        assertEquals(false, xs.getEnable("payrate", 0));
    }

    @Test
    void bindingEnablesTheAmountsOfTheUpdateRowItself() {
        // Same effect as the row click, reached through updateView.
        xs.getPageCache().put("inputamount", "1");
        xs.updateView();
        assertEquals(true, xs.getEnable("amountandtax", 1));
        assertNull(xs.getEnable("amountandtax", 0));
    }

    @Test
    void aNewRowsLineTypeChangeAsksBeforeClearingItsMaterial() {
        // Row 0 is the ADDNEW goods row: yes clears its material, no restores the old line type,
        // and a null line type is ignored without a question.
        model.setValue("linetype", LINETYPE2, 0);
        assertEquals("切换“行类型”将清除当前分录物料信息，是否切换？", xs.getConfirm());
        xs.answer(true);
        assertNull(model.getValue("material", 0));

        model.setValue("linetype", LINETYPE, 0);
        xs.answer(false);
        assertEquals(LINETYPE2, ((DynamicObject) model.getValue("linetype", 0)).getPkValue());
        assertNull(xs.getConfirm());

        model.setValue("linetype", null, 0);
        assertEquals(LINETYPE2, ((DynamicObject) model.getValue("linetype", 0)).getPkValue());
        assertNull(xs.getConfirm());
    }

    @Test
    void modifyAndDeleteRowMarkTheDeliveryRowsWhenTheParameterAllows() {
        xs.<EntryGrid>getControl("billentry").selectRows(1);
        // With the parameter off, deleterow leaves both delivery types (UPDATE, ADDNEW) as they
        // were.
        enableDetailRowChanges(false);
        xs.clickItem("tbmainentry", "deleterow");
        assertEquals(Arrays.asList("B", "A"), deliveryChangeTypes());

        enableDetailRowChanges(true);
        // modifyrow turns a delivery row set to C back to B; deleterow then zeroes qty and amount,
        // drops the ADDNEW delivery row and marks the other C.
        model.getEntryEntity("billentry").get(1).getDynamicObjectCollection("purbillentry_deliver").get(0).set("delentrychangetype", "C");
        xs.clickItem("tbmainentry", "modifyrow");
        assertEquals(Arrays.asList("B", "A"), deliveryChangeTypes());
        xs.clickItem("tbmainentry", "deleterow");
        assertEquals(BigDecimal.ZERO, model.getValue("qty", 1));
        assertEquals(BigDecimal.ZERO, model.getValue("amountandtax", 1));
        assertEquals(Arrays.asList("C"), deliveryChangeTypes());
    }

    @Test
    void deliveryButtonsAreRefusedOnACancelledGoodsRow() {
        // Only row 1 is cancelled (C), so the tip appears after clicking it and not after row 0.
        model.setValue("entrychangetype", "C", 1);
        xs.clickRow("billentry", 0);
        xs.clickItem("toolbar_deliver", "addrow_deliver");
        assertTrue(xs.getTips().isEmpty());
        xs.clickRow("billentry", 1);
        xs.clickItem("toolbar_deliver", "addrow_deliver");
        assertEquals(Arrays.asList("当前物料明细行的变更方式为“取消”，不允许执行当前操作。"), xs.getTips());
    }

    @Test
    void thePaymentPlanIsRecalculatedFromTheRates() {
        // Goods amounts 500 + 1000 = 1500, so rates 30 and 70 give 450.00 and 1050.00; once row 0
        // is 100 and row 1 is deleted, row 0 gets 1500.00.
        xs.<EntryGrid>getControl("purbillentry_pay").selectRows(0);
        xs.clickItem("toolbar_pay", "modifyrow_pay");
        assertEquals(Arrays.asList(new BigDecimal("450.00"), new BigDecimal("1050.00")), payValues("payamount"));
        model.setValue("payrate", new BigDecimal(100), 0);
        xs.deleteRows("purbillentry_pay", 1);
        assertEquals(Arrays.asList(new BigDecimal("1500.00")), payValues("payamount"));
    }

    @Test
    void submitAndUnsubmitMarkThePaymentRowsOfAWhollyCancelledBill() {
        // Payment rows become C only when both goods rows are cancelled; unsubmit puts them back
        // to B.
        xs.operate("submit");
        assertEquals(Arrays.asList("B", "B"), payValues("payentrychangetype"));
        model.setValue("entrychangetype", "C", 0);
        model.setValue("entrychangetype", "C", 1);
        xs.operate("submit");
        assertEquals(Arrays.asList("C", "C"), payValues("payentrychangetype"));
        xs.operate("unsubmit");
        assertEquals(Arrays.asList("B", "B"), payValues("payentrychangetype"));
    }

    @Test
    void saveSetsTheUpperAmountOfRowsThatDoNotControlIt() {
        // Row 0 controls its upper amount and keeps 300; row 1 does not, so its 800 becomes its
        // amountandtax of 1000.
        model.setValue("iscontrolamountup", true, 0);
        model.setValue("amountup", new BigDecimal(300), 0);
        xs.operate("save");
        assertEquals(Arrays.asList(new BigDecimal(300), new BigDecimal(1000)), values(model.getEntryEntity("billentry"), "amountup"));
    }
}
