// Stand-in for the host platform: one row of a query, its values by alias.
package kd.bos.algo;

import kd.bos.dataentity.entity.DynamicObject;

public class Row {
    private final DynamicObject values;

    public Row(DynamicObject values) {
        this.values = values;
    }

    public Long getLong(String alias) {
        return values.getLong(alias);
    }
}
