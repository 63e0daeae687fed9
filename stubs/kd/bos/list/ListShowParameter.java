// Stand-in for the host platform: what the list of a bill form is opened with.
package kd.bos.list;

import java.util.List;

import kd.bos.form.FormShowParameter;

public class ListShowParameter extends FormShowParameter {
    private final ListFilterParameter listFilterParameter = new ListFilterParameter();

    public void setBillFormId(String billFormId) {
        setFormId(billFormId);
    }

    public ListFilterParameter getListFilterParameter() {
        return listFilterParameter;
    }

    // The lists of the stand-in are narrowed by their filters alone; the use orgs are not kept.
    public void setUseOrgId(Long orgId) {
    }

    public void setUseOrgIds(List<Long> orgIds) {
    }
}
