/*
 * Checks the batch change bill as U1 in org O: picking order lines into rows, which lines the
 * picker offers, clearing rows on a buyer change, and unit conversion. setUp reloads the example
 * data and turns isolation off before each test, so status changes such as closing PO1 do not
 * carry over. Tests that need isolation turn it on themselves.
 */
package kd.scmc.pm.formplugin.order;

import static kd.scmc.pm.example.Example.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.mvc.FormView;
import kd.bos.servicehelper.BusinessDataServiceHelper;

class BatXPurOrderBillPluginTest {
    private FormView bill;
    private IDataModel model;

    @BeforeEach
    void setUp() {
        putData();
        RequestContext.signIn(U1, O);
        isolate(false);
        bill = FormView.open("pm_batxpurorderbill", null);
        model = bill.getModel();
    }

    private Object pk(String key) {
        return ((DynamicObject) model.getValue(key)).getPkValue();
    }

    private static DynamicObject order(long pk) {
        return BusinessDataServiceHelper.loadSingle(pk, "pm_purorderbill");
    }

    @Test
    void pickedOrderLinesBecomeRowsAndAreNotOfferedAgain() {
        // U1's only operator, OP1, is the default buyer.
        assertEquals(OP1, pk("h_operator"));
        pick(bill, PO1 * 10 + 1, PO2 * 10 + 1);
        assertEquals(2, model.getEntryRowCount("entryentity"));
        assertEquals("PO-2", model.getValue("xsbillno", 1));
        assertEquals(PO2 * 10 + 1, model.getValue("xsbillentryid", 1));
        assertEquals(MATERIAL, ((DynamicObject) model.getValue("material", 1)).getPkValue());
        assertEquals(new BigDecimal(2), model.getValue("afterqty", 1));
        assertEquals("A", model.getValue("changestatus", 1));
        // PO-1 and PO-2 are now in this bill, so only PO-3's line is left.
        assertEquals(Arrays.asList("PO-3"), billnos(picker(bill)));
    }

    @Test
    void thePickerLeavesOutLinesThatCannotBeChanged() {
        isolate(true);
        assertEquals(Arrays.asList("PO-1", "PO-2"), billnos(picker(bill)));
        isolate(false);
        // Another batch bill already holds PO3's line unchanged (A), so that line is left out.
        DynamicObject other = record("pm_batxpurorderbill", 1101L);
        other.getDynamicObjectCollection("entryentity").add(record("entryentity", 1111L, "xsbillentryid", PO3 * 10 + 1, "changestatus", "A"));
        BusinessDataServiceHelper.save(other);
        assertEquals(Arrays.asList("PO-1", "PO-2"), billnos(picker(bill)));
        // Closed (B), cancelled (B) and in-change (B) orders drop out one by one.
        order(PO1).set("closestatus", "B");
        assertEquals(Arrays.asList("PO-2"), billnos(picker(bill)));
        order(PO2).set("cancelstatus", "B");
        assertEquals(Collections.emptyList(), billnos(picker(bill)));
        order(PO2).set("cancelstatus", "A");
        order(PO2).set("changestatus", "B");
        assertEquals(Collections.emptyList(), billnos(picker(bill)));
    }

    @Test
    void changingTheBuyerUnderIsolationAsksBeforeClearingTheRows() {
        // Under isolation, moving the buyer to OP2 keeps G1 and asks first; yes clears the picked
        // row to one empty row.
        isolate(true);
        pick(bill, PO1 * 10 + 1);
        model.setValue("h_operator", OP2);
        assertEquals(G1, pk("h_operatorgroup"));
        assertEquals("“采购员”切换，将清除当前变更明细信息，是否确认切换？", bill.getConfirm());
        bill.answer(true);
        assertEquals(1, model.getEntryRowCount("entryentity"));
        assertNull(model.getValue("xsbillentryid", 0));

        // OP3 moves the group to G2; answering no restores both OP2 and G1 and leaves no question
        // pending.
        model.setValue("h_operator", OP3);
        assertEquals(G2, pk("h_operatorgroup"));
        bill.answer(false);
        assertEquals(Arrays.asList(OP2, G1), Arrays.asList(pk("h_operator"), pk("h_operatorgroup")));
        assertNull(bill.getConfirm());
    }

    @Test
    void afterQtyInBoxesGivesTheBaseQtyInPieces() {
        pick(bill, PO1 * 10 + 1);
        model.setValue("afterqty", new BigDecimal(5), 0);
        // 5 box × 12 pcs per box = 60 pcs.
        assertEquals(new BigDecimal(60), model.getValue("afterbaseqty", 0));
    }

    @Test
    void clearingTheOrderNumberEmptiesTheRow() {
        pick(bill, PO1 * 10 + 1);
        // Blanking the order number empties the references and zeroes every quantity.
        model.setValue("xsbillno", "", 0);
        for (String key : Arrays.asList("xsbillentryid", "supplier", "material", "unit", "baseunit", "srcbillid")) {
            assertNull(model.getValue(key, 0), key);
        }
        for (String key : Arrays.asList("qty", "baseqty", "afterqty", "afterbaseqty")) {
            assertEquals(BigDecimal.ZERO, model.getValue(key, 0), key);
        }
    }
}
