// Stand-in for the host platform: the list of a bill form. Its list plugins set its filters; it shows the
// store's records that pass them and the main-org filter (org in the signed-in org).
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.FormView;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class ListView extends FormView {
    private Collection<DynamicObject> rows;

    private ListView(ListShowParameter parameter) {
        super(parameter, "listplugins");
    }

    public static ListView open(ListShowParameter parameter) {
        ListView view = new ListView(parameter);
        List<QFilter> filters = parameter.getListFilterParameter().getQFilters();
        QFilter mainOrg = new QFilter("org", QCP.in, Collections.singletonList(RequestContext.get().getOrgId()));
        SetFilterEvent e = new SetFilterEvent(new BillList(view.getEntityId()), filters, mainOrg);
        view.fire(p -> ((AbstractListPlugin) p).setFilter(e));
        List<QFilter> all = new ArrayList<>(filters);
        all.add(mainOrg);
        view.rows = BusinessDataServiceHelper.loadFromCache(view.getEntityId(), all.toArray(new QFilter[0])).values();
        return view;
    }

    public String getBillFormId() {
        return getFormShowParameter().getFormId();
    }

    public Collection<DynamicObject> getRows() {
        return rows;
    }
}
