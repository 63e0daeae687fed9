// Stand-in for the host platform: queries over the store.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {
    public static boolean exists(String entity, QFilter[] filters) {
        return !BusinessDataServiceHelper.loadFromCache(entity, filters).isEmpty();
    }

    /**
     * Selects "property alias" pairs, separated by commas. Selecting an entry property gives one row per
     * entry row that passes the filters; otherwise one row per record.
     */
    public static DataSet queryDataSet(String algoKey, String entity, String selectFields, QFilter[] filters,
            String orderBy) {
        String[][] fields = Arrays.stream(selectFields.split(",")).map(f -> f.trim().split("\\s+"))
                .toArray(String[][]::new);
        String entry = Arrays.stream(fields).filter(f -> f[0].contains(".")).findFirst()
                .map(f -> f[0].substring(0, f[0].indexOf('.'))).orElse(null);
        List<Row> rows = new ArrayList<>();
        // The orderBy argument is ignored in this stub, so rows come in the store's saving order;
        // the host platform sorts the result by it.
        for (DynamicObject record : BusinessDataServiceHelper.loadFromCache(entity, new QFilter[0]).values()) {
            List<DynamicObject> entryRows = entry == null ? Collections.singletonList(null)
                    : record.getDynamicObjectCollection(entry);
            for (DynamicObject entryRow : entryRows) {
                if (Arrays.stream(filters).allMatch(f -> f.test(record, entryRow))) {
                    DynamicObject values = new DynamicObject(entity);
                    for (String[] field : fields) {
                        int dot = field[0].indexOf('.');
                        Object value = dot < 0 ? record.get(field[0]) : entryRow.get(field[0].substring(dot + 1));
                        values.set(field[field.length - 1], value);
                    }
                    rows.add(new Row(values));
                }
            }
        }
        return rows::iterator;
    }
}
