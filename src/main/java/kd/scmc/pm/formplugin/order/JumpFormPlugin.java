/*
 * Opens a purchase-order change bill list in place of this form. The list entity is
 * pm_xspurorderbill or pm_xpurorderbill, chosen by the enablexspurorderbill bill parameter of
 * pm_purorderbill. preOpenForm checks the user's query permission on the chosen entity and cancels
 * the open with a message when the permission is denied. beforeBindData then shows the chosen list
 * inside the current form. The two methods read the parameter separately.
 */
package kd.scmc.pm.formplugin.order;

import java.util.EventObject;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.list.ListShowParameter;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

/**
 * @Description 采购单跳转变更单插件
 *
 */
public class JumpFormPlugin extends AbstractBillPlugIn {
  
    /**
     * Bill-parameter key on pm_purorderbill that selects which change-bill entity is used.
     */
    public static final String ENABLEXSPURORDERBILL = "enablexspurorderbill";
    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
      FormShowParameter param = (FormShowParameter)e.getSource();
      // 根据参数决定校验普通的采购订变更单还是新版本的采购订变更单的查询权限
      boolean isHasPer = true;
      Boolean  enablexspurorderbill = (Boolean)SystemParamServiceHelper.
              getBillParameter("pm_purorderbill", ENABLEXSPURORDERBILL);
      // A null or false parameter selects pm_xpurorderbill.
      if(Boolean.TRUE.equals(enablexspurorderbill))
      {
        if (Boolean.FALSE.equals(this.isHasQueryPerm( "pm", "pm_xspurorderbill"))) {
          isHasPer = false;
        }
      }
      else
      {
        if (Boolean.FALSE.equals(this.isHasQueryPerm("pm", "pm_xpurorderbill"))) {
          isHasPer = false;
        }
      }
      // 如果有查询权限，则打开列表，否则提示操作员没有查询权限
      if (isHasPer) {
        // The caption is set only when the form is allowed to open.
        param.setCaption(ResManager.loadKDString("采购订单变更单列表", "JumpFormPlugin_0", "scmc-pm-formplugin"));
      } else {
        e.setCancel(true);
        e.setCancelMessage(ResManager.loadKDString("无“采购订单变更单”的“查询”权限，请联系管理员。", "JumpFormPlugin_1", "scmc-pm-formplugin"));
      }
    }
    
    @Override
    public void beforeBindData(EventObject e) {
      String entityId = "";
      Boolean  enablexspurorderbill = (Boolean)SystemParamServiceHelper.
              getBillParameter("pm_purorderbill", ENABLEXSPURORDERBILL);
      // This entity choice must match the one in preOpenForm, because the permission was checked
      // there.
      if(Boolean.TRUE.equals(enablexspurorderbill)){
        entityId = "pm_xspurorderbill";
      }
      else
      {
        entityId = "pm_xpurorderbill";
      }
      
      ListShowParameter listShowParam = new ListShowParameter();
      listShowParam.setBillFormId(entityId);
      // InCurrentForm shows the list inside this form's own area instead of a new page.
      listShowParam.getOpenStyle().setShowType(ShowType.InCurrentForm);
      this.getView().showForm(listShowParam);
    }
    
    /**
     * @Description 判断用户是否有查询权限
     * @param appId 应用标示
     * @param entityNum 实体编码
     * @return Boolean
     */
    private Boolean isHasQueryPerm(String appId, String entityNum) {
      // The current user comes from the request context, and the permission is checked against the
      // given app and entity with fixed permission codes.
      Long userId = RequestContext.get().getCurrUserId();
      return PermissionServiceHelper.checkPermission(userId, "02", appId, entityNum, 
              "47150e89000000ac");
    }

}
