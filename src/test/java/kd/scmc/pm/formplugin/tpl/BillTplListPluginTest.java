/*
 * Tests how the purchase-order list is filtered with isolation on. The plain list shows just PO1
 * and PO2, the orders of the user's groups. A list already fixed to one id and the "_bclayout"
 * picker get no operator filter, so PO3 shows up in both.
 */
package kd.scmc.pm.formplugin.tpl;

import static kd.scmc.pm.example.Example.*;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;

class BillTplListPluginTest {
    @BeforeEach
    void setUp() {
        putData();
        RequestContext.signIn(U1, O);
        isolate(true);
    }

    /**
     * Collects the pks of a list's rows in row order.
     */
    private static List<Object> pks(ListView list) {
        return list.getRows().stream().map(DynamicObject::getPkValue).collect(Collectors.toList());
    }

    @Test
    void isolationListsOnlyTheOrdersOfTheUsersGroups() {
        assertEquals(Arrays.asList(PO1, PO2), pks(list("pm_purorderbill")));
    }

    @Test
    void listsFixedToAnIdAndThePickerGetNoOperatorFilter() {
        // PO3 is listed here although the plain list above hides it.
        assertEquals(Arrays.asList(PO3), pks(list("pm_purorderbill", new QFilter("id", QCP.equals, PO3))));
        assertEquals(Arrays.asList(PO1, PO2, PO3), pks(list("pm_purorderbill_bclayout")));
    }
}
