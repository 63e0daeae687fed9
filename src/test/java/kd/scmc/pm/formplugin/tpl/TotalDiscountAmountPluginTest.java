/*
 * Tests the total-discount dialog opened from a purchase order. The dialog carries over the
 * order's currency. On btnok, a valid amount goes back to the parent under "discountamount" and
 * the dialog closes. An empty amount, or one above 9999999999999, is refused with a tip and the
 * dialog stays open.
 */
package kd.scmc.pm.formplugin.tpl;

import static kd.scmc.pm.example.Example.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mvc.FormView;

class TotalDiscountAmountPluginTest {
    private FormView dialog;

    @BeforeEach
    void setUp() {
        putData();
        RequestContext.signIn(U1, O);
        FormView order = FormView.open("pm_purorderbill", null);
        // The currency is set before openDiscount, since the first test expects the dialog to show
        // CNY.
        order.getModel().setValue("currency", CNY);
        dialog = openDiscount(order);
    }

    @Test
    void aValidAmountReachesTheParentAndClosesTheDialog() {
        assertEquals(CNY, ((DynamicObject) dialog.getModel().getValue("currency")).getPkValue());
        dialog.getModel().setValue("discountamount", new BigDecimal("1250.50"));
        dialog.operate("btnok");
        // BigDecimal equality counts scale, so the amount must come back as 1250.50; a value of
        // 1250.5 would fail this map comparison.
        assertEquals(Collections.singletonMap("discountamount", new BigDecimal("1250.50")), dialog.getReturnData());
        assertTrue(dialog.isClosed());
    }

    @Test
    void anEmptyOrOutOfRangeAmountIsRefused() {
        dialog.getModel().setValue("discountamount", null);
        dialog.operate("btnok");
        // 10000000000000 is 9999999999999 plus one, the first value above the bound named in the
        // tip.
        dialog.getModel().setValue("discountamount", new BigDecimal("10000000000000"));
        dialog.operate("btnok");
        // Both refusals leave a tip in the order tried, and neither of them closes the dialog.
        assertEquals(Arrays.asList("请录入总折扣额。", "“总折扣额”的值超出限定范围[0,9999999999999]。"), dialog.getTips());
        assertFalse(dialog.isClosed());
    }
}
