// Stand-in for the host platform: the rows bound to a grid.
package kd.bos.form.control.events;

import java.util.List;

import kd.bos.entity.datamodel.RowDataEntity;

public class EntryGridBindDataEvent {
    private final List<RowDataEntity> rows;

    public EntryGridBindDataEvent(List<RowDataEntity> rows) {
        this.rows = rows;
    }

    public List<RowDataEntity> getRows() {
        return rows;
    }
}
