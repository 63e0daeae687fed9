/*
 * Checks where the jump form leads once the new change bill parameter is on. A user with QUERY
 * permission gets the change bill list in the current form, with its caption. A user without it
 * gets a cancelled open with a message and no list.
 */
package kd.scmc.pm.formplugin.order;

import static kd.scmc.pm.example.Example.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.mvc.FormView;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

class JumpFormPluginTest {
    @BeforeEach
    void setUp() {
        putData();
        // Set in setUp, so both tests take the new change bill path.
        SystemParamServiceHelper.setBillParameter("pm_purorderbill", "enablexspurorderbill", true);
    }

    @Test
    void withThePermissionTheNewChangeBillListIsShownInTheCurrentForm() {
        RequestContext.signIn(U1, O);
        PermissionServiceHelper.grant(U1, "pm", "pm_xspurorderbill", QUERY);
        FormView jump = FormView.open(JUMP, null);
        FormShowParameter list = jump.getShownForms().get(0);
        assertEquals("pm_xspurorderbill", list.getFormId());
        assertEquals(ShowType.InCurrentForm, list.getOpenStyle().getShowType());
        assertEquals("采购订单变更单列表", jump.getFormShowParameter().getCaption());
    }

    @Test
    void withoutThePermissionTheOpenIsCancelled() {
        RequestContext.signIn(U2, O);
        // U2 holds QUERY only on the older change bill form, which does not count here.
        PermissionServiceHelper.grant(U2, "pm", "pm_xpurorderbill", QUERY);
        FormView jump = FormView.open(JUMP, null);
        assertEquals("无“采购订单变更单”的“查询”权限，请联系管理员。", jump.getCancelMessage());
        assertTrue(jump.getShownForms().isEmpty());
    }
}
