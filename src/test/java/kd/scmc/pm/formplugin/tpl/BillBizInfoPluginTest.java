/*
 * Tests the operator, operator group and department fields of a purchase order. It checks the
 * values a new order takes from the signed-in user and how the three fields follow one another
 * when one of them changes. It also checks how their F7 lists are narrowed by isolation, invalid
 * records, the user's department and the chosen operator, and that each F7 is cancelled with a tip
 * when the order has no org.
 */
package kd.scmc.pm.formplugin.tpl;

import static kd.scmc.pm.example.Example.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mvc.FormView;
import kd.bos.servicehelper.BusinessDataServiceHelper;

class BillBizInfoPluginTest {
    private FormView order;

    @BeforeEach
    void setUp() {
        putData();
        RequestContext.signIn(U1, O);
        order = FormView.open("pm_purorderbill", null);
    }

    /**
     * Reads operator, operatorgroup and dept in that order and maps each value to its pk, keeping
     * null for an empty field, so results compare to lists such as [OP1, G1, D1].
     */
    private List<Object> operatorGroupAndDept() {
        return Arrays.asList("operator", "operatorgroup", "dept").stream().map(order.getModel()::getValue)
                .map(v -> v == null ? null : ((DynamicObject) v).getPkValue()).collect(Collectors.toList());
    }

    /**
     * Opens the F7 of key, passes it to kept and returns the pks of what that gives, in its order.
     */
    private List<Object> keptByF7(String key) {
        return kept(order.showF7(key)).stream().map(DynamicObject::getPkValue).collect(Collectors.toList());
    }

    @Test
    void aNewOrderGetsTheUsersOperatorGroupAndDepartment() {
        assertEquals(Arrays.asList(OP1, G1, D1), operatorGroupAndDept());
    }

    @Test
    void operatorGroupAndDepartmentFollowOneAnother() {
        // Choosing OP3 pulls its group G2 and department D2 along.
        order.getModel().setValue("operator", OP3);
        assertEquals(Arrays.asList(OP3, G2, D2), operatorGroupAndDept());
        // Clearing the operator clears the other two as well.
        order.getModel().setValue("operator", null);
        assertEquals(Arrays.asList(null, null, null), operatorGroupAndDept());
        order.getModel().setValue("operator", OP1);
        // Clearing the group also clears the operator and the department, even though OP1 was just
        // set.
        order.getModel().setValue("operatorgroup", null);
        assertEquals(Arrays.asList(null, null, null), operatorGroupAndDept());
    }

    @Test
    void f7ListsAreNarrowedByTheOrgAndTheOperator() {
        // With isolation on, the operator list holds only OP1 and OP2.
        isolate(true);
        assertEquals(Arrays.asList(OP1, OP2), keptByF7("operator"));
        isolate(false);
        // With isolation off, OP3 appears, while OP2 drops out once it is marked invalid.
        BusinessDataServiceHelper.loadSingle(OP2, "bd_operator").set("invalid", true);
        assertEquals(Arrays.asList(OP1, OP3), keptByF7("operator"));
        // With OP1 as operator, the group list holds only G1.
        assertEquals(Arrays.asList(G1), keptByF7("operatorgroup"));

        // Of the two new orgs, only 209, the user's department, is expected to join O, D1 and D2;
        // 208 stays out.
        BusinessDataServiceHelper.save(record("bos_org", 208L), record("bos_org", 209L));
        BusinessDataServiceHelper.loadSingle(U1, "bos_user").set("dept", 209L);
        assertEquals(Arrays.asList(O, D1, D2, 209L), keptByF7("dept"));

        // Without an operator, the group F7 lists nothing.
        order.getModel().setValue("operator", null);
        assertEquals(Collections.emptyList(), keptByF7("operatorgroup"));
    }

    @Test
    void withoutAnOrgEachF7IsCancelledWithATip() {
        order.getModel().setValue("org", null);
        for (String key : Arrays.asList("operator", "operatorgroup", "dept")) {
            assertNull(order.showF7(key));
        }
        // One tip per cancelled F7, three in all, all the same text.
        assertEquals(Collections.nCopies(3, "请选择采购组织。"), order.getTips());
    }
}
