// Stand-in for the host platform: a field's value changed.
package kd.bos.entity.datamodel.events;

import kd.bos.dataentity.metadata.Metadata;

public class PropertyChangedArgs {
    private final Metadata property;
    private final ChangeData[] changeSet;

    public PropertyChangedArgs(Metadata property, ChangeData[] changeSet) {
        this.property = property;
        this.changeSet = changeSet;
    }

    public Metadata getProperty() {
        return property;
    }

    public ChangeData[] getChangeSet() {
        return changeSet;
    }
}
