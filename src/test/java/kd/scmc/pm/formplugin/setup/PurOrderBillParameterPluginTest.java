/*
 * Tests the confirm raised around the "enablexspurorderbill" switch of the purchase-order
 * parameter form. setUp turns the switch on, which leaves a confirm pending, and each test answers
 * it. A yes keeps true when no order is in change. A no, or a yes while an order is in change,
 * puts the value back to false and asks nothing more; the second case also shows one error.
 */
package kd.scmc.pm.formplugin.setup;

import static kd.scmc.pm.example.Example.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.mvc.FormView;
import kd.bos.servicehelper.BusinessDataServiceHelper;

class PurOrderBillParameterPluginTest {
    private FormView form;

    @BeforeEach
    void setUp() {
        putData();
        RequestContext.signIn(U1, O);
        form = FormView.open("pm_purorderbillparameter", null);
        // Each test starts here, with the switch just set to true, so getConfirm already holds the
        // question.
        form.getModel().setValue("enablexspurorderbill", true);
    }

    @Test
    void yesWithNoOrderInChangeKeepsTheValue() {
        assertEquals("确定修改“启用新采购订单变更单”？", form.getConfirm());
        form.answer(true);
        assertEquals(true, form.getModel().getValue("enablexspurorderbill"));
        assertTrue(form.getErrors().isEmpty());
    }

    @Test
    void noOrAnOrderInChangePutsTheValueBackWithoutAskingAgain() {
        form.answer(false);
        assertEquals(false, form.getModel().getValue("enablexspurorderbill"));
        // A null confirm shows that putting the value back by code does not raise the confirm a
        // second time.
        assertNull(form.getConfirm());

        // A changestatus of "B" on PO3 is the state the expected error below treats as an order in
        // change.
        BusinessDataServiceHelper.loadSingle(PO3, "pm_purorderbill").set("changestatus", "B");
        // Setting true again raises a fresh confirm, which the next line answers with yes.
        form.getModel().setValue("enablexspurorderbill", true);
        form.answer(true);
        // The yes is refused with exactly one error, and the value still ends as false.
        assertEquals(Collections.singletonList("采购订单变更中，无法修改“启用新采购订单变更单”。"), form.getErrors());
        assertEquals(false, form.getModel().getValue("enablexspurorderbill"));
        assertNull(form.getConfirm());
    }
}
