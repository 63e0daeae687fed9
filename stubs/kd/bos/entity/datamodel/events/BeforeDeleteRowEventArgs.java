// Stand-in for the host platform: the rows of an entry about to be deleted.
package kd.bos.entity.datamodel.events;

import kd.bos.dataentity.metadata.Metadata;

public class BeforeDeleteRowEventArgs {
    private final Metadata entryProp;
    private final int[] rowIndexs;

    public BeforeDeleteRowEventArgs(Metadata entryProp, int[] rowIndexs) {
        this.entryProp = entryProp;
        this.rowIndexs = rowIndexs;
    }

    public Metadata getEntryProp() {
        return entryProp;
    }

    public int[] getRowIndexs() {
        return rowIndexs;
    }
}
