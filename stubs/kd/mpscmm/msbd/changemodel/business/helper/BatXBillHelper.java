// Replacement for a helper of another application: fills batch change rows from the purchase order lines
// picked in a list.
package kd.mpscmm.msbd.changemodel.business.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.mpscmm.msbd.changemodel.common.enums.BatChangeStatusEnum;

public class BatXBillHelper {
    private static final String[] ORDER_FIELDS = {"supplier", "operator", "operatorgroup"};
    private static final String[] LINE_FIELDS = {"material", "materialname", "unit", "baseunit", "qty", "baseqty",
            "auxpty", "entrycomment", "deliverdate", "srcbillentity", "srcbillid", "srcbillentryid", "srcbillentryseq",
            "srcbillnumber"};

    /** Fills a blank row (one with no order line yet) first, then adds rows. */
    public static void addEntrysByReturnData(IDataModel model, ListSelectedRowCollection selectedRows) {
        for (Long entryId : selectedRows) {
            QFilter filter = new QFilter("billentry.id", QCP.equals, entryId);
            for (DynamicObject order : BusinessDataServiceHelper.loadFromCache("pm_purorderbill", new QFilter[]{filter}).values()) {
                for (DynamicObject line : order.getDynamicObjectCollection("billentry")) {
                    if (filter.test(order, line)) {
                        fill(model, blankRow(model), order, line);
                    }
                }
            }
        }
    }

    private static int blankRow(IDataModel model) {
        for (int i = 0; i < model.getEntryRowCount("entryentity"); i++) {
            if (model.getValue("xsbillentryid", i) == null) {
                return i;
            }
        }
        return model.createNewEntryRow("entryentity");
    }

    private static void fill(IDataModel model, int row, DynamicObject order, DynamicObject line) {
        model.setValue("xsbillno", order.get("billno"), row);
        model.setValue("xsbillid", order.getPkValue(), row);
        model.setValue("xsbillentryid", line.getPkValue(), row);
        model.setValue("xsbillentryseq", line.get("seq"), row);
        for (String key : ORDER_FIELDS) {
            model.setValue(key, order.get(key), row);
        }
        for (String key : LINE_FIELDS) {
            model.setValue(key, line.get(key), row);
        }
        model.setValue("afterqty", line.get("qty"), row);
        model.setValue("afterbaseqty", line.get("baseqty"), row);
        model.setValue("afterdeliverdate", line.get("deliverdate"), row);
        model.setValue("changestatus", BatChangeStatusEnum.NORMAL.getValue(), row);
    }
}
