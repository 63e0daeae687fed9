// Stand-in for the host platform: the F7 list of a basedata field is about to open; a cancel stops it.
package kd.bos.form.field.events;

import kd.bos.dataentity.metadata.Metadata;
import kd.bos.list.ListShowParameter;

public class BeforeF7SelectEvent {
    private final Metadata property;
    private final ListShowParameter formShowParameter;
    private boolean cancel;

    public BeforeF7SelectEvent(Metadata property, ListShowParameter formShowParameter) {
        this.property = property;
        this.formShowParameter = formShowParameter;
    }

    public Metadata getProperty() {
        return property;
    }

    public ListShowParameter getFormShowParameter() {
        return formShowParameter;
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
