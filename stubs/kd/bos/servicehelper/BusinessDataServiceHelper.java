// Stand-in for the host platform: the in-memory store of records per entity, filled by whoever plays the host.
package kd.bos.servicehelper;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {
    private static final Map<String, Map<Object, DynamicObject>> STORE = new HashMap<>();

    public static void save(DynamicObject... records) {
        for (DynamicObject record : records) {
            STORE.computeIfAbsent(record.getDataEntityType().getName(), k -> new LinkedHashMap<>())
                    .put(record.getPkValue(), record);
        }
    }

    public static void clear() {
        STORE.clear();
    }

    public static DynamicObject loadSingle(Object pk, String entity) {
        return records(entity).get(pk);
    }

    public static Map<Object, DynamicObject> loadFromCache(String entity, QFilter[] filters) {
        Map<Object, DynamicObject> found = new LinkedHashMap<>();
        for (DynamicObject record : records(entity).values()) {
            if (Arrays.stream(filters).allMatch(f -> f.test(record, null))) {
                found.put(record.getPkValue(), record);
            }
        }
        return found;
    }

    private static Map<Object, DynamicObject> records(String entity) {
        return STORE.getOrDefault(entity, Collections.emptyMap());
    }
}
